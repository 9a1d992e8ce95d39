/*
 * Settings screen. initView inflates the layout and registers this activity as the click listener
 * on four entries. onClick then opens the matching screen through gotoActivity, and the left
 * action-bar button finishes this one.
 */
package syretro.delan.app.com.ui.personal;

import android.view.View;

import com.delan.app.syretro.R;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.ui.personal.personalCenter.BindChatAccountActivity;

/**
 * 系统设置: 城市切换、官方消息、帮助中心、绑定微信
 */
public class SystemSettingsActivity extends BaseActivity {

    @Override
    protected void initView() {
        setView(R.layout.activity_system_settings);
        super.initView();
        // The listeners are attached after setView and super.initView, so the ids resolve in this
        // screen's layout.
        findViewById(R.id.settings_city_switch).setOnClickListener(this);
        findViewById(R.id.settings_official_message).setOnClickListener(this);
        findViewById(R.id.settings_help_center).setOnClickListener(this);
        findViewById(R.id.settings_bind_chat).setOnClickListener(this);
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.system_settings));
        setActiongBarLeft(R.mipmap.date_arrow_1);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs before the switch, so base handling applies to every click. Ids not
        // listed fall to default and do nothing more here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.settings_city_switch:
                gotoActivity(this, CitySwitchActivity.class);
                break;
            case R.id.settings_official_message:
                gotoActivity(this, OfficialMessageActivity.class);
                break;
            case R.id.settings_help_center:
                gotoActivity(this, HelpCenterActivity.class);
                break;
            case R.id.settings_bind_chat:
                gotoActivity(this, BindChatAccountActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        // Finishing here returns to the previous screen.
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }
}
