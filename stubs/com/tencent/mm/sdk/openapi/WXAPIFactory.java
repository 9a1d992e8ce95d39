/*
 * Stand-in for the WeChat sign-in service (the old com.tencent.mm.sdk package is not served).
 * WeChat counts as installed. sendReq(SendAuth.Req) answers the way WeChat does: it gets a sign-in
 * code from the stand-in cloud (GET <syretro.cloud>/wechat/code?openid=..., the open id from the
 * system property "syretro.wechat.openid") and starts the app's own
 * com.delan.app.syretro.wxapi.WXEntryActivity with a SendAuth.Resp, which handleIntent hands on.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				final String state = ((SendAuth.Req) req).state;
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Intent intent = new Intent();
						intent.setClassName(context.getPackageName(), "com.delan.app.syretro.wxapi.WXEntryActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("_wxapi_state", state);
						try {
							String openId = System.getProperty("syretro.wechat.openid", "o_standin_user");
							URL url = new URL(System.getProperty("syretro.cloud", "http://127.0.0.1:8360") + "/wechat/code?openid=" + URLEncoder.encode(openId, "UTF-8"));
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
							intent.putExtra("_wxapi_code", in.readLine());
							in.close();
							intent.putExtra("_wxapi_errcode", BaseResp.ErrCode.ERR_OK);
						} catch (Exception e) {
							intent.putExtra("_wxapi_errcode", -1);
						}
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								context.startActivity(intent);
							}
						});
					}
				}).start();
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("_wxapi_errcode")) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("_wxapi_errcode", -1);
				resp.code = intent.getStringExtra("_wxapi_code");
				resp.state = intent.getStringExtra("_wxapi_state");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
