/*
 * Collects feedback text, an optional device and up to nine pictures, then submits them. On
 * submit, uploadingPicture checks the text and uploads the chosen pictures one at a time. Each
 * upload callback advances index, appends the returned image URL and a comma to stringBuilder on
 * success, and reports id 50. sdkCallBack then uploads the next picture or calls submitAdvice.
 * submitAdvice drops the trailing comma, adds device and app details, and reports id 34, which
 * closes the screen with RESULT_OK. index and stringBuilder are shared by these callbacks and are
 * reset on each submit.
 */
package syretro.delan.app.com.ui.personal;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.app.Util.ToastUtil;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;

import syretro.delan.app.com.adapter.HorizontalListImgAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.ui.DeviceAPI;
import syretro.delan.app.com.utils.BitmapUtil;
import syretro.delan.app.com.utils.DialogUtils;
import syretro.delan.app.com.utils.GlobalStatic;
import syretro.delan.app.com.utils.XmlParser;
import syretro.delan.app.com.widget.HorizontalListView;

/**
 * 问题反馈
 */
public class IssueFeedbackActivity extends BaseActivity {
    private TextView suggestTypeText;
    private RelativeLayout suggestType;
    //  建议信息；
    private EditText editSuggest;
    private Button submitBtn;
    //phone type
    private String system, systemType, addType;
    private TextView deviceTypeText;
    private RelativeLayout deviceTypeRL;
    private int deviceType;
    //选择返回的images集合
    private ArrayList<String> images;
    //    图片拍照；
    private ImageView addPicture;
    //    图片适配器；
    private HorizontalListImgAdapter adapter;
    //    图片展示
    private HorizontalListView horizontalLV;
//    动态上传图片,第一次index为0
    private int index = 0;
    /**
     * Uploaded image URLs, each followed by a comma until submitAdvice removes the last one.
     */
    private StringBuilder stringBuilder;

    private String suggest;
    private int type;
    /**
     * Serial of the device picked in the dialog; cleared when the chosen text is the "not have"
     * string.
     */
    private String sn;

    private String deviceText;

    @Override
    protected void initView() {
        setView(R.layout.activity_issue_feedback);
        super.initView();
        suggestType = ((RelativeLayout) findViewById(R.id.suggest_type_rl));
        suggestTypeText = ((TextView) findViewById(R.id.suggest_type_text));
        editSuggest = ((EditText) findViewById(R.id.edit_suggest));
        submitBtn = ((Button) findViewById(R.id.btn_submit));
        addPicture =  (ImageView) findViewById(R.id.add_picture);
        horizontalLV = (HorizontalListView) findViewById(R.id.horizontal_lv);
        adapter = new HorizontalListImgAdapter(this);
        horizontalLV.setAdapter(adapter);

//        phone type ;
        system = Build.MODEL;
        systemType = Build.VERSION.RELEASE;
        // The app's own versionName becomes addType.
        PackageManager pm = this.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(this.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        addType  = packInfo.versionName;
    }

    @Override
    protected void fillView() {
        setActionBarTitle(getString(R.string.issue_feedback));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        submitBtn.setOnClickListener(this);
        suggestType.setOnClickListener(this);
        addPicture.setOnClickListener(this);
        editSuggest.setOnClickListener(this);
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.suggest_type_rl:
                showDialogSuggest();
                break;
            case R.id.add_picture:
                // The selection comes back through onActivityResult with
                // ImageSelectorActivity.REQUEST_IMAGE.
                ImageSelectorActivity.start(this, 9, 1, true, false, true);
                break;
            case R.id.btn_submit:
                // Each submit uploads every picture again, so a resent feedback keeps their URLs.
                index = 0;
                stringBuilder = new StringBuilder();
                uploadingPicture();
                break;
            default:
                break;
        }
    }

    //    动态展示devlist；
    public ArrayList<String> devList;
    /**
     * Names are copied in DeviceAPI.devList order, so the position picked in the dialog indexes
     * both lists.
     */
    private void showDialogSuggest(){
        devList = new ArrayList<String>();
        for(int i = 0; i< DeviceAPI.devList.size(); i++){
            devList.add(DeviceAPI.devList.get(i).devName);
        }
        DialogUtils.showDialogDevice(this, devList,
        new DialogUtils.DialogCallBack<Integer>(){
            @Override
            public void onPositiveButton(Integer integer) {
                super.onPositiveButton(integer);
                suggestTypeText.setText(devList.get(integer));
                // The serial is taken from the same position as the displayed name.
                sn = DeviceAPI.devList.get(integer).devSerial;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored entirely.
        if(resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE){
            ArrayList<String> mImages = (ArrayList<String>) data.getSerializableExtra("outputList");
            if(images == null){
                // The first selection becomes the list itself; later selections are merged into
                // it.
                images = mImages;
            }else {
                // With 7 held and 4 picked, 11 exceeds 9, so the toast shows, num is 2 and only
                // the first two new pictures are added, for a total of 9.
                if(images.size()+mImages.size()>9){
                    ToastUtil.showShort(this, getString(R.string.issue_pic_less_then_9));
                    int num = 9- images.size();
                    for(int i= 0; i<num; i++){
                        images.add(mImages.get(i));
                    }
                }else {
                    images.addAll(mImages);
                }
            }
            adapter.setImages(images);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 上传建议图片
     */
    private void uploadingPicture(){
        // Re-read on every pass, so each upload step and the final submit see the current text.
        deviceText = suggestTypeText.getText().toString().trim();
        suggest = editSuggest.getText().toString().trim();
        // Empty or whitespace-only text stops the submit before any upload or request.
        if(TextUtils.isEmpty(suggest)){
            ToastUtil.showShort(this,R.string.suggest_no_empty );
        }else {
            if(deviceText.equals(getString(R.string.not_have))){
                sn = "";
            }

                    // With no pictures selected, the feedback is sent directly.
                    if(images != null){
                        // index equal to the list size means every picture has been attempted.
                        if(index >= images.size()){
                            submitAdvice();
                        }else {
                            // The message shows the picture number counted from one, so index 0
                            // displays picture 1.
                            showProgressDialog("正在上传：第"+(index+1)+"张",false);
                            // Each picture is shrunk by getSmallBitmap before being turned into
                            // bytes.
                            byte[] mBytes = BitmapUtil.bitmap2Bytes(BitmapUtil.getSmallBitmap(images.get(index)));
                            String url = "/v2/usr/info";
                            String funName = "baseUploadImage";
                            HashMap<String,Object> map = new HashMap<>();
                            String urlParam = "imagesType=jpg&appId="+ Common.AppId;
                            sdk.commonSend(url, funName, urlParam, map, mBytes, new ResponseMethod<ResponseObject>() {
                                @Override
                                public void success(int i,ResponseObject o) {
                                    // Advanced in both callbacks, so a failed picture is skipped
                                    // rather than retried.
                                    index++;
                                    // Each URL gets a trailing comma, so three uploads give
                                    // "a,b,c," until submitAdvice trims it.
                                    stringBuilder.append(XmlParser.parseImageUrl(o.retData)).append(",");
                                    setHandlerCallBack(50,i,1);
                                }
                                @Override
                                public void failure(int i) {
                                    // A failed upload appends nothing, so only successful pictures
                                    // reach the image field.
                                    index++;
                                    setHandlerCallBack(50, i);
                                }
                            });
                        }
                    }else {
                        submitAdvice();
                    }
        }
    }

    /**
     * 提交建议
     */
    private void submitAdvice(){
        HashMap<String,Object> addMap = new HashMap<>();
        String url = "/advise/submit";
        String funName = "submitOpinion";
        addMap.put("type",type);
        addMap.put("content",suggest);
        addMap.put("linktype", 0);
        // Both user and mobile carry the logged-in user value.
        addMap.put("user", GlobalStatic.getLoginUser(this));
        addMap.put("mobile", GlobalStatic.getLoginUser(this));
        addMap.put("system", system);
        addMap.put("systemType", systemType);
        addMap.put("addType", addType);
        // The image field is sent only if at least one upload succeeded; "a,b," becomes "a,b".
        if((stringBuilder.length()) != 0){
            Log.e("stringBuilder",stringBuilder.toString());
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
            addMap.put("image",stringBuilder.toString());
        }

        // TextUtils.isEmpty treats null and "" alike, so sn is omitted when no device was chosen
        // or "not have" was picked.
        if(!TextUtils.isEmpty(sn)){
            addMap.put("sn",sn);
        }
        sdk.commonSend(url, funName, "", addMap, null, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int i,ResponseObject o) {
                setHandlerCallBack(34, i);
            }

            @Override
            public void failure(int i) {
                setHandlerCallBack(34,i);
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
            if(errorCode == 0){
                switch (funId){
                    case 34:
                        // setResult runs before finish so the calling screen receives RESULT_OK.
                        setResult(RESULT_OK);
                        ToastUtil.showLong(this, getString(R.string.issue_send_succeed));
                        finish();
                        break;
                    case 50:
                        // Picture uploads chain here: while pictures remain the next upload
                        // starts, and otherwise the feedback is submitted.
                        if(index<images.size()){
                            uploadingPicture();
                        }else {
                            submitAdvice();
                        }
                        break;
                }
            }else {
                // A failed upload still moves on to the next picture or to submission, and the
                // prompt is shown as well; a failed submit (id 34) only shows the prompt and keeps
                // the screen open.
                if(funId ==50){
                    if(index<images.size()){
                        uploadingPicture();
                    }else {
                        submitAdvice();
                    }
                }
                ToastErrorCode.showErrorPrompt(this,errorCode);
            }

    }
}
