/*
 * Lists the plugin folders found on storage, names each one from a server-supplied code list, and
 * lets the user delete a plugin or download an update for it. initView reads the folders into
 * list, syncs Common.plugUpDateBeans to them, and requests the code list. When that request
 * succeeds, sdkCallBack builds the rows. Four lists are matched by row index: list, pluginList,
 * the adapter's rows and Common.plugUpDateBeans. Deleting or updating a row has to change all of
 * them at the same position. A download is handed to xUtils, and its result comes back through
 * downloadHandler, which unzips the archive and clears the update flag.
 */
package syretro.delan.app.com.ui.personal;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.HttpManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

import syretro.delan.app.com.adapter.PluginAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.bean.PlugUpDateBean;
import syretro.delan.app.com.bean.PluginCodeBean;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.plugdown.DownloadCallback;
import syretro.delan.app.com.utils.DialogUtils;
import syretro.delan.app.com.utils.FileUtil;
import syretro.delan.app.com.utils.SDCardUtil;
import syretro.delan.app.com.utils.XmlParser;
import syretro.delan.app.com.utils.ZipUtils;

public class MyPluginActivity extends BaseActivity  {

    private List<PlugUpDateBean> plugUpDateBeanList;
    private ListView listView;
    private PluginAdapter adapter;
    private ArrayList<String> list;
    /**
     * Static, so the codes parsed by obtainPluginCode stay in place across instances of this
     * activity.
     */
    public static List<PluginCodeBean> codeList;
    private HttpManager httpManager;
    /**
     * downloadPosition, fileName and filePath are set when a download starts and read by
     * downloadHandler when it ends, so a second download started before the first finishes
     * overwrites them.
     */
    private int downloadPosition;
    private String fileName;
    private String filePath;
    private ArrayList<String> pluginList;
    private int index;
    
    @Override
    protected void initView() {
        setView(R.layout.activity_my_insert);
        super.initView();
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        // The folder list is filled before the code request goes out, so setListView has folder
        // names to match when the response arrives.
        getFileList();
        if (codeList == null) {
            codeList = new ArrayList<>();
        }
        obtainPluginCode();
    }

    /**
     * Rebuilds list from the subfolders of the plugin directory. Folders whose names start with
     * "_" and plain files are skipped. It then inserts placeholder entries into
     * Common.plugUpDateBeans so that entry i lines up with folder i.
     */
    public void getFileList() {
        list.clear();
        File file = new File(SDCardUtil.getSdcardPath(MyPluginActivity.this) + "PlugFilePath");
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    if (!f.getName().startsWith("_")) {
                        list.add(f.getName());
                    }
                }
            }
        }
        // With no plugin folders the empty-state text is shown and Common.plugUpDateBeans is left
        // as it is.
        if (list.isEmpty()) {
            findViewById(R.id.text_no_plug).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.text_no_plug).setVisibility(View.GONE);
            // The sync only runs when the counts differ. Example: list [A,B,C] and beans [A,C]. At
            // i=1, B differs from C, so B is inserted, giving [A,B,C]. At i=2, C matches.
            if (list.size() != Common.plugUpDateBeans.size()) {
                for (int i = 0; i < list.size(); i++) {
                    if (i >= Common.plugUpDateBeans.size()) {
                        // Placeholders have an empty local version and are not flagged for update,
                        // so tapping their rows never offers a download.
                        PlugUpDateBean plugUpDateBean = new PlugUpDateBean();
                        plugUpDateBean.setVerName(list.get(i));
                        plugUpDateBean.setLocalVer("");
                        plugUpDateBean.setShouldUpdate(false);

                        Common.plugUpDateBeans.add(i, plugUpDateBean);
                    } else {
                        if (!list.get(i).equals(Common.plugUpDateBeans.get(i).getVerName())) {
                            PlugUpDateBean plugUpDateBean = new PlugUpDateBean();
                            plugUpDateBean.setVerName(list.get(i));
                            plugUpDateBean.setLocalVer("");
                            plugUpDateBean.setShouldUpdate(false);

                            Common.plugUpDateBeans.add(i, plugUpDateBean);
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void fillView() {
        setActionBarTitle(R.string.my_inset);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        httpManager = x.http();

    }


    /**
     * Builds one display name per folder. A folder is named by the text of the first code that
     * equals the last three characters of its name, e.g. folder "plug123" matches code "123".
     */
    private void setListView() {
        pluginList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < codeList.size(); j++) {
                if (list.get(i).substring(list.get(i).length() - 3).equals(codeList.get(j).getCode())) {
                    pluginList.add(codeList.get(j).getText());
                    break;
                }
            }
            // A folder with no matching code is listed by its own name, so each row stays at its
            // folder's position in list and Common.plugUpDateBeans.
            if (pluginList.size() == i) {
                pluginList.add(list.get(i));
            }
        }
        adapter = new PluginAdapter(MyPluginActivity.this, pluginList);
        adapter.setOnRightMenuListener(new PluginAdapter.OnRightMenuListener() {
            @Override
            public void onRightMenuListener(int index, int position) {
                // Deletes the folder from disk, then removes the same position from each parallel
                // list so the rows stay aligned.
                FileUtil.delete(new File(SDCardUtil.getSdcardPath(MyPluginActivity.this) + "PlugFilePath" + File.separator + list.get(position)));
                list.remove(position);
                pluginList.remove(position);
                // The global update counter is lowered only if the removed plugin was still
                // flagged, so the count keeps matching the flagged entries.
                if (Common.plugUpDateBeans.get(position).isShouldUpdate())
                PlugUpDateBean.updateNum--;
                Common.plugUpDateBeans.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Only rows the adapter reports as needing an update react to a tap. The user must
            // confirm before the download starts.
            if (adapter.shouldUpdate(position)) {
                DialogUtils.confirmDialog(getString(R.string.plug_should_update), MyPluginActivity.this, new DialogUtils.DialogCallBack<Object>() {
                            @Override
                            public void onPositiveButton(Object obj) {
                                super.onPositiveButton(obj);
                                // The position is saved so that downloadHandler knows which entry
                                // to clear once the download ends.
                                downloadPosition = position;
                                downPlug(Common.plugUpDateBeans.get(position).getDownUrl());
                            }
                        }
                );
            }
        }
    };
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DownloadCallback.DOWN_SUCCESS:
                    try {
                        // The archive is unpacked into the same directory it was saved to.
                        new ZipUtils().UnZipFolder(filePath +File.separator+ fileName, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A broken archive is a failed update: the plugin stays flagged.
                        downloadHandler.sendEmptyMessage(DownloadCallback.DOWN_ERROR);
                        break;
                    }
                    // Reached only after a clean unzip. The flag and the counter are both lowered,
                    // so a failed attempt can be retried later.
                    Common.plugUpDateBeans.get(downloadPosition).setShouldUpdate(false);
                    PlugUpDateBean.updateNum--;
                    adapter.notifyDataSetChanged();
                    dismissProgressDialog();
                    ToastErrorCode.showToast(MyPluginActivity.this, R.string.plug_update_success);
                    break;
                case DownloadCallback.DOWN_ERROR:
                    dismissProgressDialog();
                    ToastErrorCode.showToast(MyPluginActivity.this, R.string.plug_update_failure);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {
            setListView();
        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);
        }
    }


    /**
     * If external storage is not mounted, nothing happens: no dialog and no toast.
     */
    private void downPlug(final String url) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File savDir = getExternalFilesDir("PlugFilePath");
            httpDownLoad(url, savDir.toString());
        }
    }

    /**
     * 实现文件下载
     */
    private void httpDownLoad(String url, String filePath) {
        Log.e("wyk", url + ";" + filePath);
        String[] urls = url.split("/");

        RequestParams params = new RequestParams(url);
        params.setUseCookie(false);
        params.setAutoResume(true);// 设置是否在下载是自动断点续传
        fileName = "null.zip";
        if (urls != null && urls.length > 0) {
            fileName = urls[urls.length - 1];
        }
        this.filePath = filePath;
        params.setSaveFilePath(this.filePath + File.separator + fileName); // 设置文件保存全路径
        showProgressDialog(getString(R.string.plug_is_update_ing));
        // DownloadCallback posts DOWN_SUCCESS or DOWN_ERROR to downloadHandler, which dismisses
        // the progress dialog opened here.
        httpManager.get(params, new DownloadCallback(downloadHandler));
    }

    private void obtainPluginCode() {
        showProgressDialog(getString(R.string.query_user_info));
        final String uri = "/v2/dev/info";
        final String funcName = "getDevicelist";
        HashMap<String, Object> post_data = new HashMap<>();
        sdk.commonSend(uri, funcName, "", post_data, null, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int refId, ResponseObject responseObject) {
                // The response XML is parsed into the static codeList before the result is
                // reported with id 51.
                XmlParser.parseCodeList(responseObject.retData, codeList);
                setHandlerCallBack(51, refId);

            }

            @Override
            public void failure(int errId) {
                setHandlerCallBack(51, errId);
            }
        });

    }

}
