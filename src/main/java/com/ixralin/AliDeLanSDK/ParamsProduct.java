/*
 * Builds request URLs and bodies for account and device calls. url assembles the query string, and
 * body turns alternating key/value arguments into a map that XMLProduct packs under a function
 * name. login, register and logout return both parts together in a ParamsBean. The other body
 * methods return only the packed bytes, and sendParams pairs caller-supplied bytes with a URL.
 */
package com.ixralin.AliDeLanSDK;

import com.ixralin.AliDeLanSDK.AliDeLanSDK.HTTP_INNER_COMMAND;
import com.ixralin.bean.ParamsBean;
import com.ixralin.bean.UserBean;
import com.ixralin.java.Util.XMLProduct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 组装请求: url = 路径?appId=..&amp;uid=..&amp;session=..&amp;aes=..&amp;sn=..&amp;fun=..(值均URL编码, 空值不带),
 * 请求体为XMLProduct打包的参数, 见XMLProduct
 */
public class ParamsProduct {
	private final String appId;

	public ParamsProduct(String appId, String appKey) {
		this.appId = appId;
	}

	/**
	 * UTF-8 support is required on every Java platform, so the checked exception is rethrown
	 * unchecked rather than declared.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private String url(String path, UserBean loginInfo, String aes, String deviceSerial, String funName) {
		StringBuilder sb = new StringBuilder(path).append("?appId=").append(encode(appId));
		// uid and session are added together, and only when a session id exists; login and
		// register pass null and send neither.
		if (loginInfo != null && loginInfo.getSessionId() != null) {
			sb.append("&uid=").append(encode(String.valueOf(loginInfo.getId()))).append("&session=").append(encode(loginInfo.getSessionId()));
		}
		// aes is always present; the fixed login, register and logout calls pass "0".
		sb.append("&aes=").append(aes);
		// sn and fun are left out when null. Example: appId "a1", no login info, aes "0", serial
		// "ABC" and fun "f" give "path?appId=a1&aes=0&sn=ABC&fun=f".
		if (deviceSerial != null) {
			sb.append("&sn=").append(encode(deviceSerial));
		}
		if (funName != null) {
			sb.append("&fun=").append(encode(funName));
		}
		return sb.toString();
	}

	private static byte[] body(String funName, Object... keyValues) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Arguments must alternate a String key and its value. An odd count throws
		// ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException. As a
		// HashMap, a repeated key keeps its last value and entries carry no order.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		// getBytes without a charset uses the platform default.
		return XMLProduct.packageParmasData(funName, params).getBytes();
	}

	public ParamsBean loginParams(String user, String pwd, String code) {
		// Login puts no user details in the URL; the credentials travel only in the body.
		return new ParamsBean(url(AliDeLanSDK.getUrlLocation(HTTP_INNER_COMMAND.HTTP_LOGIN), null, "0", null, "login"), body("login", "user", user, "pwd", pwd, "code", code));
	}

	public ParamsBean registerParams(String user, String pwd, String type, String authMethod, String mobile, String email, String authCode) {
		return new ParamsBean(url(AliDeLanSDK.getUrlLocation(HTTP_INNER_COMMAND.HTTP_REGISTER), null, "0", null, "register"),
				body("register", "user", user, "pwd", pwd, "type", type, "authMethod", authMethod, "mobile", mobile, "email", email, "authCode", authCode));
	}

	public ParamsBean logoutParams(UserBean loginInfo) {
		return new ParamsBean(url(AliDeLanSDK.getUrlLocation(HTTP_INNER_COMMAND.HTTP_LOGOUT), loginInfo, "0", null, "logout"), body("logout"));
	}

	public ParamsBean sendParams(UserBean loginInfo, String url, String aes, String deviceSerial, String funName, byte[] datas) {
		return new ParamsBean(url(url, loginInfo, aes, deviceSerial, funName), datas);
	}

	public byte[] funNameParams(String funName) {
		return body(funName);
	}

	public byte[] modifyUserPwdParams(String funName, String user, String oldPwd, String newPwd) {
		return body(funName, "user", user, "oldPwd", oldPwd, "newPwd", newPwd);
	}

	public byte[] modifyDeviceNameParams(String newName) {
		return body("modiDevName", "name", newName);
	}

	public byte[] bindDeviceParams(String funName, String name, String sn, String pwd) {
		return body(funName, "name", name, "sn", sn, "pwd", pwd);
	}

	public byte[] unbindDeviceParams(String funName, String sn) {
		return body(funName, "sn", sn);
	}

	public byte[] obtainMineShareParams(String funName, String devSn, String apcSn) {
		return body(funName, "devSN", devSn, "apcSN", apcSn);
	}

	public byte[] addShareParams(String funName, String toUser, String devSn, String apcSn, int shareType, String start, String end) {
		// shareType is boxed to an Integer in the map; XMLProduct decides how it is written.
		return body(funName, "toUser", toUser, "devSN", devSn, "apcSN", apcSn, "shareType", shareType, "start", start, "end", end);
	}

	public byte[] delShareParams(String funName, String shareId) {
		return body(funName, "sId", shareId);
	}

	public byte[] queryWeatherParams(String funName, String province, String city, String district) {
		return body(funName, "province", province, "city", city, "district", district);
	}

	public byte[] resetByEmailParams(String funName, String user, String email) {
		return body(funName, "user", user, "email", email);
	}

	public byte[] checkAppVersionParams(String funName, String packageName) {
		return body(funName, "packageName", packageName);
	}

	public byte[] obtainSMSAuthCodeParams(String funName, String phone) {
		return body(funName, "mobile", phone);
	}

	public byte[] resetPasswordByPhoneParams(String funName, String user, String newPwd, String phone) {
		return body(funName, "user", user, "newPwd", newPwd, "mobile", phone);
	}

	public byte[] modiPhoneNumberParams(String funName, String user, String pwd, String phone, String code) {
		return body(funName, "user", user, "pwd", pwd, "mobile", phone, "code", code);
	}

	public byte[] modiUserInfoParams(String funName, String pwd, HashMap<String, String> userInfo) {
		// The copy leaves the caller's map untouched; a "pwd" entry in userInfo is replaced by the
		// pwd argument.
		HashMap<String, Object> params = new HashMap<String, Object>(userInfo);
		params.put("pwd", pwd);
		return XMLProduct.packageParmasData(funName, params).getBytes();
	}

	public byte[] submitAdviseParams(String funName, HashMap<String, String> adviseInfo) {
		return XMLProduct.packageParmasData(funName, new HashMap<String, Object>(adviseInfo)).getBytes();
	}

	public byte[] verifySmsCodeParams(String funName, String phone, String code) {
		return body(funName, "mobile", phone, "code", code);
	}

	public byte[] loginWithThirdParams(String funName, String authId, String authCode) {
		return body(funName, "authId", authId, "authCode", authCode);
	}
}
