/*
 * Receives SDK callbacks. onCreate and onNewIntent hand the delivered intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp forwards a
 * successful SendAuth response as message 0 to a static handler on the screen picked by the static
 * state, then finishes, so the activity only passes results through.
 */
package com.delan.app.syretro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.ui.loginRegister.LoginActivity;
import syretro.delan.app.com.ui.personal.personalCenter.PersonalDetailsActivity;

/**
 * 微信回调: 授权成功后把SendAuth.Resp作为消息0交给登录(state 1)或绑定(state 2)界面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Must be 1 or 2 when the response arrives; any other value drops it.
     */
    public static int state;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Common.WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failed or cancelled authorizations, and any other response type, are not forwarded, yet
        // the activity still closes.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = resp;
            if (state == 1) {
                LoginActivity.wechatHandler.sendMessage(msg);
            } else if (state == 2) {
                PersonalDetailsActivity.wechatHandler.sendMessage(msg);
            }
        }
        finish();
    }
}
