/*
 * Entry point the app uses for account, device, sharing and weather calls. Most methods forward
 * straight to the AliDeLanSDK instance. The rest pick the registration type, turn user-info values
 * into strings, adapt ResponseObject callbacks to Object callbacks, or build a request for
 * commonSend. commonSend takes a ready body or packs data with XMLProduct, then calls commSend.
 */
package com.ixralin.DeLanSDK;

import android.content.Context;

import com.ixralin.AliDeLanSDK.AliDeLanSDK;
import com.ixralin.AliDeLanSDK.AliDeLanSDK.HTTP_INNER_COMMAND;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.Charset.StringUtils;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;
import com.ixralin.java.Util.XMLProduct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用使用的SDK入口, 转交给AliDeLanSDK; 回调的retCode为0表示成功
 */
public class DeLanSDK {
	private final AliDeLanSDK aliSDK;

	public DeLanSDK(Context context) {
		aliSDK = AliDeLanSDK.getInstance(context);
	}

	/**
	 * 连接服务, 区域、域名、API名和版本用默认值
	 */
	public void connect(String appId, String appKey, ResponseMethod<Object> response) {
		aliSDK.connect(appId, appKey, "", "", "", "", response);
	}

	public void login(String username, String password, String code, ResponseMethod<Object> response) {
		aliSDK.login(username, password, code, response);
	}

	public void loginWithThird(String type, String appId, String code, ResponseMethod<ResponseObject> response) {
		aliSDK.loginWithThird(type, appId, code, toObject(response));
	}

	public void logout(ResponseMethod<Object> response) {
		aliSDK.logout(response);
	}

	/**
	 * 注册: 手机号注册时类型为1, 否则为邮箱注册2
	 */
	public void registerUser(String username, String password, String mobile, String authCode, String email, String authMethod, ResponseMethod<Object> response) {
		// The type depends on mobile alone: null or empty gives "2" even if email is also empty,
		// and any non-empty mobile gives "1". email is passed along either way.
		aliSDK.registerUser(username, password, StringUtils.isEmpty(mobile) ? "2" : "1", authMethod, mobile, email, authCode, response);
	}

	public void obtainSMSAuthCode(int operType, String phoneNumber, String imgCode, ResponseMethod<Object> response) {
		aliSDK.obtainSMSAuthCode(operType, phoneNumber, imgCode, response);
	}

	public void bsdkVerifySmsCode(String phoneNumber, String smsCode, ResponseMethod<ResponseObject> response) {
		aliSDK.verifySmsCode(phoneNumber, smsCode, toObject(response));
	}

	public void resetPasswordByPhone(String userName, String newPasswd, String phoneNumber, String verifyCode, ResponseMethod<Object> response) {
		aliSDK.resetPasswordByPhone(userName, newPasswd, phoneNumber, verifyCode, response);
	}

	public void obtainUserInfo(ResponseMethod<UserBean> response) {
		aliSDK.obtainUserInfo(response);
	}

	public void modiUserInfo(String password, HashMap<String, Object> userInfo, ResponseMethod<Object> response) {
		HashMap<String, String> info = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : userInfo.entrySet()) {
			// String.valueOf turns every value into text, so a null value arrives as "null".
			info.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		aliSDK.modiUserInfo(password, info, response);
	}

	public void updateUserAvatar(String picType, byte[] picBuf, ResponseMethod<Object> response) {
		aliSDK.updateUserAvatar(picType, picBuf, response);
	}

	public void modifyUserPwd(String username, String oldPassword, String newPassword, ResponseMethod<Object> response) {
		aliSDK.modifyUserPwd(username, oldPassword, newPassword, response);
	}

	public void obtainDeviceList(ResponseMethod<List<SmartDevice>> response) {
		aliSDK.obtainDeviceList(response);
	}

	public void bindDevice(String deviceName, String deviceSerial, String devicePasswd, ResponseMethod<Object> response) {
		aliSDK.bindDevice(deviceName, deviceSerial, devicePasswd, response);
	}

	/**
	 * 把配网时用randomKey向云端登记的设备绑定到当前用户; 设备还没登记时失败
	 */
	public void asyncBindDeviceByKey(int randomKey, final ResponseMethod<Object> response) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("key", randomKey);
		// Sends no raw bytes, so commonSend packs {"key": randomKey} under the function name
		// asyncBindDev, with empty uriParams. The wrapper only passes the ResponseObject on as an
		// Object.
		commonSend(AliDeLanSDK.getUrlLocation(HTTP_INNER_COMMAND.HTTP_BIND), "asyncBindDev", "", data, null, new ResponseMethod<ResponseObject>() {
			@Override
			public void success(int retCode, ResponseObject retObject) {
				response.success(retCode, retObject);
			}

			@Override
			public void failure(int retCode) {
				response.failure(retCode);
			}
		});
	}

	public void unbindDevice(String deviceSerial, ResponseMethod<Object> response) {
		aliSDK.unbindDevice(deviceSerial, response);
	}

	public void modifyDeviceName(String newDeviceName, String deviceSerial, ResponseMethod<Object> response) {
		aliSDK.modifyDeviceName(newDeviceName, deviceSerial, response);
	}

	public void obtainMineShare(String deviceSerial, String applianceSerial, ResponseMethod<List<ShareUserBean>> response) {
		aliSDK.obtainMineShare(deviceSerial, applianceSerial, response);
	}

	public void addShare(String toUser, String deviceSerial, String applianceSerial, int shareType, String startTime, String endTime, ResponseMethod<Object> response) {
		aliSDK.addShare(toUser, deviceSerial, applianceSerial, shareType, startTime, endTime, response);
	}

	public void delShare(String shareId, ResponseMethod<Object> response) {
		aliSDK.delShare(shareId, response);
	}

	public void queryWeather(String province, String city, String district, ResponseMethod<WeatherBean> response) {
		aliSDK.queryWeather(province, city, district, response);
	}

	/**
	 * 通用请求: 有bytes时发送bytes, 否则发送打包成XML的data
	 */
	public void commonSend(String uri, String funName, String uriParams, HashMap<String, Object> data, byte[] bytes, ResponseMethod<ResponseObject> response) {
		// bytes take priority; when they are non-null, data is ignored and funName is still passed
		// to commSend.
		byte[] body = bytes != null ? bytes : XMLProduct.packageParmasData(funName, data).getBytes();
		aliSDK.commSend(uri, body, uriParams, funName, response);
	}

	public void commonSendUnLogin(String uri, String funName, String uriParams, HashMap<String, Object> data, ResponseMethod<ResponseObject> response) {
		// Unlike commonSend, data goes to commSendUnLogin unpacked, and raw bytes cannot be
		// supplied.
		aliSDK.commSendUnLogin(uri, data, uriParams, funName, response);
	}

	private static ResponseMethod<Object> toObject(final ResponseMethod<ResponseObject> response) {
		return new ResponseMethod<Object>() {
			@Override
			public void success(int retCode, Object retObject) {
				// The result is cast: null passes through, and any type other than ResponseObject
				// throws ClassCastException here.
				response.success(retCode, (ResponseObject) retObject);
			}

			@Override
			public void failure(int retCode) {
				response.failure(retCode);
			}
		};
	}
}
