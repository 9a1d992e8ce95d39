/*
 * Shows and edits the logged-in user's profile: sex, address, avatar, WeChat binding and logout,
 * plus links to the nickname, email and password screens. Each SDK call opens a progress dialog
 * and posts its result code with an id that sdkCallBack switches on: 4 logout, 7 profile update,
 * 14 profile query, 32 avatar upload, 50 WeChat bind. Updates and uploads are followed by a fresh
 * query. The query result is kept in the application's userBean, which refresh copies into the
 * views. The avatar comes from the camera or the gallery through onActivityResult. WeChat binding
 * returns through the static wechatHandler, which reaches this screen only through the static
 * fields set in initView.
 */
package syretro.delan.app.com.ui.personal.personalCenter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.delan.app.syretro.wxapi.WXEntryActivity;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.app.Util.ToastUtil;
import com.ixralin.bean.UserBean;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.ui.DeviceAPI;
import syretro.delan.app.com.ui.groupManagement.GroupAPI;
import syretro.delan.app.com.ui.loginRegister.LoginActivity;
import syretro.delan.app.com.utils.BitmapUtil;
import syretro.delan.app.com.utils.DialogUtils;
import syretro.delan.app.com.utils.GlobalStatic;
import syretro.delan.app.com.widget.wheel.adapters.WheelPopupWindowUtil;

/**
 * 修改用户信息
 */

public class PersonalDetailsActivity extends BaseActivity {
    /**
     * Rows of the profile list; the clicks bound in initView are routed through onClick.
     */
    private RelativeLayout headLayout, nickname, sex, bindChat, amendPSW;
    private Button btnExit;
    private TextView nicknameText, sexText, addressText, emailText;
    private ImageView headIV;
    /**
     * Three-part area picker, created in fillView and used by selectArea.
     */
    private WheelPopupWindowUtil popupWindowUtil;
    private Object context;
    public String headUrl;

    private RelativeLayout layoutAddress,layoutEmail;

    /**
     * The static wechatHandler reaches the screen and SDK through these fields. bindWX needs
     * deLanSDK, set once an instance has run initView, and reports to activity only while it is
     * set; onDestroy sets it to null.
     */
    public static PersonalDetailsActivity activity;
    public static DeLanSDK deLanSDK;

    @Override
    protected void initView() {
        setView(R.layout.activity_user);
        super.initView();
        btnExit = (Button) findViewById(R.id.exit_btn);
        headLayout = (RelativeLayout) findViewById(R.id.layout_head_img);
        nickname = (RelativeLayout) findViewById(R.id.layout_nickname);
        sex = (RelativeLayout) findViewById(R.id.layout_sex);
        bindChat = (RelativeLayout) findViewById(R.id.layout_bind_chat);
        amendPSW = (RelativeLayout) findViewById(R.id.layout_amend_psw);
        headIV = (ImageView) findViewById(R.id.head_iv);
        nicknameText = (TextView) findViewById(R.id.text_nickname);
        sexText = (TextView) findViewById(R.id.text_unknown);
        addressText = (TextView) findViewById(R.id.text_address);
        emailText = (TextView) findViewById(R.id.text_email);
        layoutAddress = (RelativeLayout) findViewById(R.id.layout_address);
        layoutEmail = (RelativeLayout) findViewById(R.id.layout_email);

        layoutAddress.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);

        btnExit.setOnClickListener(this);
        headIV.setOnClickListener(this);
        nickname.setOnClickListener(this);
        sex.setOnClickListener(this);
        bindChat.setOnClickListener(this);
        amendPSW.setOnClickListener(this);

        // These statics belong to the class, so the static wechatHandler can reach the newest
        // screen and its SDK. A second instance overwrites them.
        activity = this;
        deLanSDK = sdk;
    }

    @Override
    protected void onResume() {
        // Fetches the profile each time the screen resumes, including on return from the nickname,
        // email or password screens, so edits made there show up here.
        super.onResume();
        queryUserInfo();
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.personal_center));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        popupWindowUtil = new WheelPopupWindowUtil(this);
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    /**
     * 刷新用户名及头像信息
     */
    private void refresh() {
        // Every value comes from the application's userBean. Sex 0 shows the woman label and any
        // other value shows the man label, so 1 and 2 both show man.
        sexText.setText(((MyApplication) getApplication()).userBean.getSex() == 0 ? getString(R.string.woman) : getString(R.string.man));
        nicknameText.setText(((MyApplication) getApplication()).userBean.getNickName());
        addressText.setText(((MyApplication) getApplication()).userBean.getAddress());
        emailText.setText(((MyApplication) getApplication()).userBean.getEmail());
        // A null icon, or the literal text "null", first gets the loading placeholder.
        // simpleLoadImage is still called afterwards with the same value.
        if (((MyApplication) getApplication()).userBean.getImageIcon() == null ||
                ((MyApplication) getApplication()).userBean.getImageIcon().trim().equals("null")) {
            headIV.setImageResource(R.mipmap.image_loading);
        }
        simpleLoadImage(((MyApplication) getApplication()).userBean.getImageIcon(), headIV);
    }

    /**
     * 选择拍照方式的dialog
     */
    private void showBottomDialogPhoto() {
        DialogUtils.showBottomDialogPhoto(this);
    }

    /**
     * 选择性别
     */
    int women = 0, men = 1;

    /**
     * The picked Integer is sent as the sex value unchanged; refresh shows 0 as woman and anything
     * else as man.
     */
    private void showBottomDialogSex() {
        DialogUtils.showBottomDialogSex(this, new DialogUtils.DialogCallBack<Integer>() {
            @Override
            public void onPositiveButton(Integer integer) {
                super.onPositiveButton(integer);
                perfectUserInfo(integer);
            }
        });
    }

    /**
     * Sends a one-key map {sex: value} with the stored login password. Both outcomes post id 7,
     * and on res 0 sdkCallBack queries the profile again, so the displayed value comes from the
     * fresh query.
     */
    private void perfectUserInfo(int sex) {
        showProgressDialog(getString(R.string.modify_user_info));
        HashMap<String, Object> map = new HashMap<>();
        map.put("sex", sex);
        sdk.modiUserInfo(GlobalStatic.getLoginPassword(this), map, new ResponseMethod<Object>() {
            @Override
            public void success(int res, Object param) {
                setHandlerCallBack(7, res);
                Log.e("图片修改成功", "5555555555");
            }

            @Override
            public void failure(int res) {
                setHandlerCallBack(7, res);
            }
        });
    }

    /**
     * Same request as perfectUserInfo, but with the address key. The string arrives from
     * selectArea already joined.
     */
    private void perfectUserAddress(String address) {
        showProgressDialog(getString(R.string.modify_user_info));
        HashMap<String, Object> map = new HashMap<>();
        map.put("address", address);
        sdk.modiUserInfo(GlobalStatic.getLoginPassword(this), map, new ResponseMethod<Object>() {
            @Override
            public void success(int res, Object param) {
                setHandlerCallBack(7, res);
            }

            @Override
            public void failure(int res) {
                setHandlerCallBack(7, res);
            }
        });
    }

    /**
     * 获取用户基本信息
     */
    private void queryUserInfo() {
        showProgressDialog(getString(R.string.query_user_info));
        // The application's userBean is replaced only on success. On failure the previous bean
        // stays, and sdkCallBack shows an error for id 14 instead of refreshing.
        sdk.obtainUserInfo(new ResponseMethod<UserBean>() {
            @Override
            public void success(int res, UserBean param) {
                ((MyApplication) getApplication()).userBean = param;
                setHandlerCallBack(14, res);
            }

            @Override
            public void failure(int res) {
                setHandlerCallBack(14, res);
            }
        });
    }

    /**
     * 上传用户头像
     */
    private void updateUserAvatar(byte[] bytes) {
        // Uploads the bytes as jpg. Success posts id 32 with an extra argument 1, failure posts it
        // without one. On res 0 sdkCallBack queries the profile again, so the new icon is
        // reloaded.
        this.showProgressDialog(getString(R.string.uploading_user_head));
        sdk.updateUserAvatar("jpg", bytes, new ResponseMethod<Object>() {
            @Override
            public void success(int res, Object param) {
                setHandlerCallBack(32, res, 1);
                Log.e("update", res + "+");
            }

            @Override
            public void failure(int res) {
                setHandlerCallBack(32, res);
                Log.e("res", res + " ");
            }
        });
    }

    private void logout() {
        // The SDK logout is sent only after the confirm dialog's positive button is pressed; its
        // outcome posts id 4.
        DialogUtils.confirmDialog(getString(R.string.commit_to_logout), this, new DialogUtils.DialogCallBack<Object>() {
            @Override
            public void onPositiveButton(Object value) {
                super.onPositiveButton(value);
                showProgressDialog(getString(R.string.logout));
                sdk.logout(new ResponseMethod<Object>() {
                    @Override
                    public void success(int res, Object param) {
                        setHandlerCallBack(4, res);
                    }

                    @Override
                    public void failure(int res) {
                        setHandlerCallBack(4, res);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // selectPhotoBtn and playCameraBtn are not bound in initView. Those cases run only when
        // the photo dialog, which is given this activity, sends its clicks here.
        switch (v.getId()) {
            case R.id.head_iv:
                showBottomDialogPhoto();
                break;
            case R.id.layout_nickname:
                gotoActivity(this, EditInfoActivity.class);
                break;
            case R.id.layout_sex:
                showBottomDialogSex();
                break;
            case R.id.layout_email:
                gotoActivity(this, EditEmailActivity.class);
                break;
            case R.id.layout_address:
                selectArea();
                break;
            case R.id.layout_bind_chat:
                bindWeChat();
                break;
            case R.id.layout_amend_psw:
                gotoActivity(this, ModifyUserPswActivity.class);
                break;
            case R.id.exit_btn:
                logout();
                break;
            case R.id.selectPhotoBtn:
                systemPhoto();
                break;
            case R.id.playCameraBtn:
                systemCamera();
                break;
        }
    }

    private void selectArea() {
        popupWindowUtil.showArea(new WheelPopupWindowUtil.PopupCallBack<String>() {
            @Override
            public void onPositiveButton(String p, String c, String d) {
                super.onPositiveButton(p, c, d);
                // Trims each part and joins them with dashes: " Guangdong ", "Shenzhen", "Nanshan
                // " becomes "Guangdong-Shenzhen-Nanshan".
                perfectUserAddress(p.trim() + "-" + c.trim() + "-" + d.trim());
            }
        });
    }

    AlertDialog alertDialog;

    /**
     * 选择相机
     */
    private void systemCamera() {
        // 启动系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 照相
        // The camera writes its photo to image.jpg at the external storage root. onActivityResult
        // reads that same path under request code 43, so the file name and the code must stay in
        // step.
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 43); // 第二个参数为请求码，可以根据业务需求自己编号
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * 选择相册
     */
    private void systemPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 42 makes onActivityResult read the picked image from the returned intent's
        // URI.
        startActivityForResult(intent, 42); // 打开相册
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    private Button selectPhotoBtn, playCameraBtn;


    /**
     * 绑定微信
     */
    private void bindWeChat() {
        // A new WeChat API object is made on each tap. The auth request is sent only if WeChat is
        // installed and supports the API; otherwise a distinct error prompt is shown for each
        // case.
        api = WXAPIFactory.createWXAPI(this, Common.WX_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            ToastErrorCode.showErrorPrompt(this, R.string.login_install_we_chat);
        } else if (!api.isWXAppSupportAPI()) {
            ToastErrorCode.showErrorPrompt(this, R.string.login_update_we_chat);
        } else {
            api.registerApp(Common.WX_APP_ID);
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_bind";
            WXEntryActivity.state = 2;
            // The auth response is expected back through wechatHandler, as a message with what 0
            // whose obj is the SendAuth.Resp.
            api.sendReq(req);
        }
    }

    private IWXAPI api;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera or gallery changes nothing. The
        // progress dialog opens before the request code is checked, so each error branch below
        // must dismiss it.
        if (resultCode == RESULT_OK) {
            showProgressDialog(getString(R.string.edit_head_pic_ing));
            switch (requestCode) {
                case 43: {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // Decodes the camera file, zooms it to 400x400, rotates it 90 degrees and
                        // zooms it to 400x400 again before converting it to bytes and uploading.
                        // The rotation is applied to every camera photo.
                        Bitmap bitmap = BitmapFactory.decodeFile(Environment
                                .getExternalStorageDirectory() + "/image.jpg");
                        updateUserAvatar(BitmapUtil.bitmap2Bytes(BitmapUtil
                                .zoomImage(BitmapUtil.rotateBitmapByDegree(BitmapUtil.zoomImage(bitmap, 400, 400), 90), 400, 400)));
                    } else {
                        dismissProgressDialog();
                        ToastUtil.showShort(this, R.string.no_sd_card);
                    }
                    break;
                }
                case 42: {
                    ContentResolver resolver = getContentResolver();
                    // The picked image's URI comes from the returned intent. An unreadable image
                    // closes the dialog and shows a toast.
                    Uri originalUri = data.getData();
                    try {
                        updateUserAvatar(BitmapUtil.bitmap2Bytes(BitmapUtil
                                .zoomImage(MediaStore.Images.Media.getBitmap(resolver, originalUri), 400, 400)));
                    } catch (IOException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        ToastUtil.showShort(this, getString(R.string.select_pic_error));
                    } catch (Exception e) {
                        dismissProgressDialog();
                        ToastUtil.showShort(this, getString(R.string.select_pic_error));
                    }
                    break;
                }
                default:
                    // Any other request code with RESULT_OK queries the profile again instead of
                    // uploading.
                    queryUserInfo();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void sdkCallBack(int funId, int res) {
        // Any non-zero res shows an error prompt whatever the funId; on success, ids without a
        // case are ignored.
        if (res == 0) {
            switch (funId) {
                case 4:
                    // Logout clears local state. The saved login config is rewritten for the
                    // current user with an empty last argument, and the user bean, device list and
                    // group list are replaced with empty ones. IS_LOGIN is cleared before the
                    // login screen opens and this one finishes.
                    GlobalStatic.savaLoginUserConfig(this, GlobalStatic.getLoginUser(this), "");
                    ((MyApplication) getApplication()).userBean = new UserBean();
                    DeviceAPI.devList = new ArrayList<>();
                    Common.IS_LOGIN = false;
                    GroupAPI.groupSimpleBeans = new ArrayList<>();
                    gotoActivity(this, LoginActivity.class);
                    finish();
                    break;
                // Avatar upload (32) and profile update (7) both end in a fresh query, whose id 14
                // result then refreshes the views.
                case 32:
                    queryUserInfo();
                    break;
                case 7:
                    queryUserInfo();
                    break;
                case 14:
                    ((MyApplication) getApplication()).setUserBean(((MyApplication) getApplication()).userBean);
                    refresh();
                    break;
                case 50:
                    ToastUtil.showShort(this, getString(R.string.bind_success));
                    break;
            }
        } else {
            ToastErrorCode.showErrorPrompt(this, res);
        }
    }

    /**
     * A single static handler shared by all instances. Null messages, and any message whose what
     * is not 0, are ignored.
     */
    public static Handler wechatHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // For what 0 the obj is cast to SendAuth.Resp, and its code is what bindWX
                        // posts to the server.
                        SendAuth.Resp resp = (SendAuth.Resp) msg.obj;
                        bindWX(resp.code);
                        break;
                }
            }
        }

        public void bindWX(String code) {
            // The code and app id are posted to /third/login. Success and failure both post id 50,
            // and on res 0 sdkCallBack toasts bind success. After onDestroy the bind still goes
            // through, with no screen to show progress or result.
            String uri = "/third/login";
            String funName = "";
            HashMap<String, Object> map = new HashMap<>();
            map.put("wxAppId", Common.WX_APP_ID);
            map.put("code", code);
            if (activity != null) {
                activity.showProgressDialog(activity.getString(R.string.bind_chat_code));
            }
            deLanSDK.commonSend(uri, funName, "", map, null, new ResponseMethod<ResponseObject>() {
                @Override
                public void success(int res, ResponseObject param) {
                    if (activity != null) {
                        activity.setHandlerCallBack(50, res);
                    }
                }

                @Override
                public void failure(int res) {
                    if (activity != null) {
                        activity.setHandlerCallBack(50, res);
                    }
                }
            });
        }
    };


    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy; from here on, bind callbacks find no screen and post
        // nothing.
        activity = null;
        super.onDestroy();
    }
}
