/*
 * Launch screen that reads the local plugin directories, logs in with the saved credentials and,
 * on success, chains SDK calls through sdkCallBack: user info, device list, group list, then one
 * cloud version query per local plugin. The plugin queries run one at a time and use the shared
 * index to find the entry that each response belongs to; newer cloud versions mark the entry and
 * raise PlugUpDateBean.updateNum. Every path ends by posting getNext, which opens MainActivity and
 * finishes this screen.
 */
package syretro.delan.app.com.syretro;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.bean.UserBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.bean.PlugInfo;
import syretro.delan.app.com.bean.PlugUpDateBean;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.ui.DeviceAPI;
import syretro.delan.app.com.ui.groupManagement.GroupAPI;
import syretro.delan.app.com.utils.GlobalStatic;
import syretro.delan.app.com.utils.SDCardUtil;
import syretro.delan.app.com.utils.XmlParser;

public class WelcomeActivity extends BaseActivity{
    ImageView welcome;
    private List<PlugUpDateBean> list;

    private List<PlugInfo> plugInfos;

    private int index;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_welcome);

        welcome = (ImageView) findViewById(R.id.welcome_iv);
        list = new ArrayList<PlugUpDateBean>();
        // Common.plugUpDateBeans refers to this same list, so entries added and flagged later here
        // can also be seen through Common.
        Common.plugUpDateBeans = list;

    }



    @Override
    protected void fillView() {
        doHiddenActionBar();
        super.fillView();

        getLocalFileList();
        login();
    }

    private void getLocalFileList(){
        list.clear();

        // The folder name is appended directly to the SD card path, so any separator must already
        // end the string that getSdcardPath returns.
        File file = new File(SDCardUtil.getSdcardPath(this)+"PlugFilePath");
        File[] files=file.listFiles();
        if (files!= null)
        {
            for(File plugDir:files)
            {
                if(plugDir.isDirectory()){
                    // Directories whose names start with "_" are skipped; every other directory
                    // becomes an entry named after its folder.
                    if(!plugDir.getName().startsWith("_")){
                        PlugUpDateBean plugUpDateBean = new PlugUpDateBean();
                        plugUpDateBean.setVerName(plugDir.getName());
                        File verFile = new File(plugDir.getAbsolutePath()+"/"+"version.txt");
                        try {
                            String content = "";
                            InputStreamReader read = new InputStreamReader(new FileInputStream(verFile),"UTF-8");//考虑到编码格式
                            BufferedReader bufferedReader = new BufferedReader(read);
                            String lineTxt ;
                            // Lines are joined with no separator and the joined text so far is
                            // saved after each line. For example, lines "1.0" and "2" give a local
                            // version of "1.02".
                            while((lineTxt = bufferedReader.readLine()) != null){
                                content += lineTxt;
                                plugUpDateBean.setLocalVer(content);

                            }
                            // The entry is added only after version.txt has been read. A missing
                            // or unreadable file throws before this step, so that directory gets
                            // no entry.
                            list.add(plugUpDateBean);
                            read.close();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void getCloudPlugInfo(String devBrand , int devType){

        HashMap<String,Object> data = new HashMap<String,Object>();
        data.put("appId",Common.AppId);
        data.put("packageName", "");
        data.put("clientType", 2);
        data.put("companyid", devBrand);
        data.put("typecode", devType);
        data.put("apptype", 1);

        sdk.commonSend("/app/version", "getAppVer", "", data, null, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int id, ResponseObject data) {
                plugInfos = new ArrayList<PlugInfo>();
                XmlParser.parsePlugInfos(data.retData, plugInfos);
                // A plugin the cloud no longer serves gets no item and keeps its local version.
                String verName = plugInfos.isEmpty() ? null : plugInfos.get(0).getVurVer();

                // The result is applied to list.get(index), the entry whose query was sent last.
                // This matches only because queries run one after another, each sent after the
                // previous result.
                if(verName != null && !list.get(index).getLocalVer().equals(verName)){

                    list.get(index).setShouldUpdate(true);
                    list.get(index).setDownUrl(plugInfos.get(0).getDownURL());
                    PlugUpDateBean.updateNum++;
                }

                // Success and failure are both reported under funId 57, so the query loop in
                // sdkCallBack moves on either way.
                setHandlerCallBack(57, id);
            }

            @Override
            public void failure(int id) {
                setHandlerCallBack(57, id);
            }
        });
    }

    private void queryUserInfo() {
        sdk.obtainUserInfo(new ResponseMethod<UserBean>() {
            @Override
            public void success(int id, UserBean data) {
                ((MyApplication) getApplication()).userBean = data;
                setHandlerCallBack(14, id, 1);
            }

            @Override
            public void failure(int id) {
                setHandlerCallBack(14, id);
            }
        });
    }

    Handler handler = new Handler();
    Runnable getNext = new Runnable() {
        @Override
        public void run() {
            // A failed plugin query posts this early and the loop posts it again at its end; only
            // the first run, before finish, opens MainActivity.
            if (!isFinishing()) {
                startActivity();
            }
        }
    };
    private void login() {
        String user = GlobalStatic.getLoginUser(this);
        String passwd = GlobalStatic.getLoginPassword(this);
        // With no saved password, login and the whole query chain are skipped, and MainActivity
        // opens after one second.
        if (TextUtils.isEmpty(passwd)) {
            handler.postDelayed(getNext, 1000);
        } else {
            sdk.login(user, passwd, "", new ResponseMethod<Object>() {

                @Override
                public void success(int id, Object data) {
                    setHandlerCallBack(3,id, 1);
                }

                @Override
                public void failure(int id) {
                    setHandlerCallBack(3,id);
                }
            });
        }
    }


    private void queryPlugVersion(){
        if(list.size() > 0){
            index = 0;
            // 插件目录名以"_"分隔，第2段为厂商编号，第3段为设备类型
            String [] name = list.get(index).getVerName().split("_");
            getCloudPlugInfo(name[1], Integer.parseInt(name[2]));
        }else {
            handler.post(getNext);
        }
    }
    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // 57：插件版本查询结果
        if(funId == 57){
            if (errorCode != 0) {
                handler.post(getNext);
                ToastErrorCode.showErrorPrompt(this, errorCode);
            }
            // The loop moves to the next plugin even after a failed query, so one failure does not
            // stop checks for the rest.
            index ++ ;
            if(index<list.size()){
                String [] name = list.get(index).getVerName().split("_");
                getCloudPlugInfo(name[1], Integer.parseInt(name[2]));

            }else {
                index = 0;
                handler.post(getNext);
            }
        }else {
            if (errorCode == 0) {
                switch (funId) {
                    case 3:


                        queryUserInfo();
                        break;
                    case 11:


                        new GroupAPI(this).obtainGroupList(true);
                        break;
                    case 14:


                        new DeviceAPI(this).getDevlist(true);
                        break;
                    // The user counts as logged in only once the group list has loaded;
                    // MainActivity reads Common.IS_LOGIN to decide on its login prompts.
                    case GroupAPI.ObtainGroupList:
                        Common.IS_LOGIN = true;

                        queryPlugVersion();
                        break;



                }
            } else {


                // Any failure in the login chain clears the user, device list and groups to empty
                // objects and skips the plugin check, so MainActivity opens after one second with
                // no account data.
                ToastErrorCode.showErrorPrompt(this, errorCode);
                ((MyApplication) getApplication()).userBean = new UserBean();
                DeviceAPI.devList = new ArrayList<>();
                GroupAPI.groupSimpleBeans = new ArrayList<>();
                handler.postDelayed(getNext, 1000);
            }
        }

    }

    public void startActivity(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Left empty, so progress-dialog requests from this screen show nothing.
     */
    @Override
    public void showProgressDialog(CharSequence message) {

    }

    @Override
    public void finish() {
        // Removes any pending getNext, so a delayed post cannot start MainActivity again after
        // this screen has finished.
        super.finish();
        if(handler != null){
            handler.removeCallbacks(getNext);
        }
    }
}
