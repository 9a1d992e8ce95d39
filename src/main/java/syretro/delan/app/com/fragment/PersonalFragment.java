/*
 * Personal-center page showing the user's nickname, avatar and a plugin update badge, with rows
 * that open profile, device, plugin, address, help, settings, feedback and about screens. refresh
 * reads the application's userBean and PlugUpDateBean.updateNum and runs on every resume. Without
 * login, seven of the rows redirect to LoginActivity instead of opening. After a successful login,
 * queryUserInfo fetches the user from the SDK and stores it in MyApplication. It hands the code to
 * setHandlerCallBack with funId 14, and sdkCallBack then refreshes the view or shows the error.
 */
package syretro.delan.app.com.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.Charset.StringUtils;
import com.ixralin.app.Util.ToastUtil;
import com.ixralin.bean.UserBean;

import java.util.HashMap;
import java.util.Map;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.base.BaseFragment;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.bean.PlugUpDateBean;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.ui.loginRegister.LoginActivity;
import syretro.delan.app.com.ui.personal.AboutWeActivity;
import syretro.delan.app.com.ui.personal.FeedbackResultActivity;
import syretro.delan.app.com.ui.personal.HelpCenterWebActivity;
import syretro.delan.app.com.ui.personal.MyPluginActivity;
import syretro.delan.app.com.ui.personal.SystemSettingsActivity;
import syretro.delan.app.com.ui.personal.device.DeviceManageActivity;
import syretro.delan.app.com.ui.personal.device.DeviceShareListActivity;
import syretro.delan.app.com.ui.personal.personalCenter.PersonalDetailsActivity;
import syretro.delan.app.com.ui.personal.shippingAddress.AddressListActivity;

/**
 * 个人
 *
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cast once in onViewCreated; the host must be a BaseActivity for gotoActivity,
     * gotoActivityForResult and simpleLoadImage.
     */
    private BaseActivity activity;
    private RelativeLayout deviceManage, deviceShare, myIcsert, myInsert, myMarket, receiveAddressRL;
    private RelativeLayout issueFeedback;
    private RelativeLayout systemSetting, aboutWe, helpCenter, mySetting, citySwitch;
    private TextView textNamePersonal, plugNumTV;
    private ImageView personalImg;
    private String plugNum;

    /**
     * Request code checked in onActivityResult to start the user-info query after login.
     */
    private final int GO_TO_LOGIN = 1;

    @Override
    public int getContentViewRes() {
        return R.layout.fragment_personal;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (BaseActivity) getActivity();
        leftIv.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        rightIv1.setVisibility(View.GONE);
        titleText.setText("个人");
        personalImg = (ImageView) view.findViewById(R.id.personal_image);
        textNamePersonal = (TextView) view.findViewById(R.id.text_name_personal);
        deviceManage = (RelativeLayout) view.findViewById(R.id.device_manage_rl);
        deviceShare = (RelativeLayout) view.findViewById(R.id.device_share_rl);
        helpCenter = (RelativeLayout) view.findViewById(R.id.help_center_rl);
        myInsert = (RelativeLayout) view.findViewById(R.id.my_insert_rl);
        receiveAddressRL = (RelativeLayout) view.findViewById(R.id.receive_address_rl);
        systemSetting = (RelativeLayout) view.findViewById(R.id.system_stting);
        issueFeedback = (RelativeLayout) view.findViewById(R.id.issue_feedback);
        aboutWe = (RelativeLayout) view.findViewById(R.id.about_we);
        plugNumTV = (TextView) view.findViewById(R.id.plug_num_text);
        //监听
        receiveAddressRL.setOnClickListener(this);
        personalImg.setOnClickListener(this);
        textNamePersonal.setOnClickListener(this);
        deviceManage.setOnClickListener(this);
        deviceShare.setOnClickListener(this);
        myInsert.setOnClickListener(this);
        systemSetting.setOnClickListener(this);
        helpCenter.setOnClickListener(this);
        issueFeedback.setOnClickListener(this);
        systemSetting.setOnClickListener(this);
        aboutWe.setOnClickListener(this);
    }

    /**
     * The badge shows the count as text when it is non-zero and is hidden at zero. For example, 3
     * shows "3", and 0 hides the badge.
     */
    private void getPlugNumData() {
        plugNum = PlugUpDateBean.updateNum + "";
        if (PlugUpDateBean.updateNum != 0) {
            plugNumTV.setText(plugNum);
            plugNumTV.setVisibility(View.VISIBLE);
        } else {
            plugNumTV.setVisibility(View.GONE);
        }
    }


    private void refresh() {

        //设置用户名
        String nickname = ((MyApplication) activity.getApplication()).userBean.getNickName();
        // An empty nickname falls back to the string resource R.string.nickname.
        if (StringUtils.isEmpty(nickname)) {
            nickname = getResources().getString(R.string.nickname);
        }
        textNamePersonal.setText(nickname);
        //设置用户头像
        String imgUrl = ((MyApplication) activity.getApplication()).userBean.getImageIcon();
        // Without an avatar URL, the bundled default image is stretched to fill the view.
        // Otherwise the URL is loaded through the activity.
        if (StringUtils.isEmpty(imgUrl)) {
            personalImg.setScaleType(ImageView.ScaleType.FIT_XY);
            personalImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.my_user_default));
        } else {
            activity.simpleLoadImage(imgUrl, personalImg);
        }
        getPlugNumData();

    }


    /**
     * 查询用户信息
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void queryUserInfo() {
        // The progress dialog opens before the asynchronous SDK call.
        showProgressDialog(getString(R.string.query_user_info));
        Map<String, String> map = new HashMap<>();
        sdk.obtainUserInfo(new ResponseMethod<UserBean>() {
            @Override
            public void success(int code, UserBean data) {
                ((MyApplication) activity.getApplication()).userBean = data;
                // Success and failure both report to sdkCallBack under funId 14. A zero code there
                // refreshes the view, and any other code is shown as an error toast.
                setHandlerCallBack(14, code);
            }

            @Override
            public void failure(int code) {
                setHandlerCallBack(14, code);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the seven listed rows need login. About, help center and system settings fall
        // through to the second switch and open even while logged out.
        if (!Common.IS_LOGIN) {
            switch (v.getId()) {
                case R.id.personal_image:
                case R.id.text_name_personal:
                case R.id.device_manage_rl:
                case R.id.device_share_rl:
                case R.id.my_insert_rl:
                case R.id.issue_feedback:
                case R.id.receive_address_rl:
                    ToastUtil.showShort(activity, R.string.request_login);
                    activity.gotoActivityForResult(activity, LoginActivity.class, GO_TO_LOGIN);
                    // Returning here keeps the second switch from also opening the target screen
                    // behind the login screen.
                    return;
                default:
                    break;
            }
        }
        // Reached when logged in, or for rows that need no login. Ids without a case do nothing.
        switch (v.getId()) {
            case R.id.about_we:
                activity.gotoActivity(activity, AboutWeActivity.class);
                break;

            case R.id.receive_address_rl:
                activity.gotoActivity(activity, AddressListActivity.class);
                break;

            case R.id.personal_image:
            case R.id.text_name_personal:
                activity.gotoActivity(activity, PersonalDetailsActivity.class);
                break;
            case R.id.device_manage_rl:
                activity.gotoActivity(activity, DeviceManageActivity.class);
                break;
            case R.id.device_share_rl:
                activity.gotoActivity(activity, DeviceShareListActivity.class);
                break;
            case R.id.my_insert_rl:
                activity.gotoActivity(activity, MyPluginActivity.class);
                break;
            case R.id.help_center_rl:
                activity.gotoActivity(activity, HelpCenterWebActivity.class);
                break;
            case R.id.system_stting:
                activity.gotoActivity(activity, SystemSettingsActivity.class);
                break;
            case R.id.issue_feedback:
                activity.gotoActivity(activity, FeedbackResultActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GO_TO_LOGIN:
                // Only a successful login reloads user data; a cancelled login leaves the shown
                // values as they were.
                if (resultCode == Activity.RESULT_OK) {
                    queryUserInfo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // Other funIds with code 0 are ignored. A non-zero code shows ToastErrorCode's message,
        // where -1 means network loss and other codes are looked up in Common.errors.
        if (errorCode == 0) {
            switch (funId) {
                case 14:
                    refresh();
                    break;
            }
        } else {
            ToastErrorCode.showErrorPrompt(activity, errorCode);
        }
    }

}
