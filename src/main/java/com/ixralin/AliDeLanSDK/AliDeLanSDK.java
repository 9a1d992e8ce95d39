/*
 * Wraps a cloud API gateway reached through the Alibaba mobile SDK as a process-wide singleton.
 * Each account, device, sharing and lookup operation becomes one asynchronous request. connect
 * must finish first: it initialises the SDK, then registers the push channel, and only then sets
 * isInitOK, which registerUser and login require. login stores the parsed session in loginInfo and
 * sets isLogin, which send and the list and info queries check before building their request. Most
 * remote calls go through callApi, which hex-encodes a path and payload into the shared ApiRequest
 * and decodes the hex reply into a ResponseObject. Results reach the caller only through
 * ResponseMethod success or failure, with -1 for no init, -5 for no login and -12 for transport,
 * init or empty-reply errors.
 */
package com.ixralin.AliDeLanSDK;

import android.content.Context;

import com.alibaba.cchannel.core.task.RunnableCallbackAdapter;
import com.alibaba.cchannel.plugin.CloudPushService;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.cloud.api.ApiInvokeException;
import com.alibaba.sdk.android.cloud.api.ApiRequest;
import com.alibaba.sdk.android.cloud.api.ApiRequestCallBack;
import com.alibaba.sdk.android.cloud.api.ApiResponse;
import com.alibaba.sdk.android.cloud.api.CloudApiService;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.Charset.CharTools;
import com.ixralin.Charset.StringUtils;
import com.ixralin.app.Util.LogUtil;
import com.ixralin.app.Util.NetWorkUtil;
import com.ixralin.app.Util.SharePreferenceUtil;
import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.ParamsBean;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;
import com.ixralin.java.Util.XMLProduct;
import com.ixralin.xml.parser.SDKFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AliDeLanSDK {
	/**
	 * Lock held only for the second null check in getInstance.
	 */
	private static Object key = new Object();
	private static AliDeLanSDK instance = null;
	/**
	 * Created in connect's SDK-init success callback. registerUser and login reach it only after
	 * isInitOK is set, which happens later in that same callback chain.
	 */
	private ParamsProduct product;
	private String appId = "";
	private String appKey = "";

	/**
	 * Gateway settings saved by connect. callApi reads them only when it first builds request, and
	 * setCommParams puts a default in place of each empty one.
	 */
	public String REGION = "";
	public String DOMAIN = "";
	public String API_NAME = "";
	public String VERSION = "";

	/**
	 * Built by the first callApi and reused by every later call; each call adds its url and data
	 * parameters to this same object.
	 */
	private ApiRequest request;
	private ResponseObject objResponse = null;
	private Context hostContext = null;
	private Boolean isInitOK = false;
	/**
	 * Set by a successful login or loginWithThird and cleared by logout. Several pre-login methods
	 * set it briefly so that send() accepts their request.
	 */
	private Boolean isLogin = false;

	/**
	 * Session parsed from the login reply; send and the query methods pass it to
	 * product.sendParams for every request.
	 */
	private UserBean loginInfo = null;

	/**
	 * Each command maps to a server path in getUrlLocation. Several map to the same path, so the
	 * function name passed with the data is what differs between those requests.
	 */
	public enum HTTP_INNER_COMMAND {
		HTTP_LOGIN, HTTP_CHECKED_CODE, HTTP_REGISTER, HTTP_QUERY_DEVICE_LIST, HTTP_ADD_DEVICE, HTTP_ADD_SUB_DEVICE, HTTP_MODI_SUB_DEVICE, HTTP_QUERY_ONLINE, HTTP_QUERY_POWER, HTTP_QUERY_ORDER_TIME, HTTP_SET_ORDER_TIME, HTTP_RESETPWDBYEMAIL, HTTP_REACTIVEBYEMAIL, HTTP_NETWORK_TEST, HTTP_LOGOUT, HTTP_QUERY_USER_INFO, HTTP_MODI_USER_INFO, HTTP_UPDATE_USER_AVATAR, HTTP_BIND, HTTP_UNBIND, HTTP_OBTAIN_MINE_SHARE, HTTP_OBTAIN_OTHER_SHARE, HTTP_SHARE_DEVICE, HTTP_DELETE_SHARE, HTTP_MODI_USER_PWD, HTTP_MODI_USER_PHONE, HTTP_MODI_USERNAME, HTTP_QUERY_WEATHER, HTTP_CHECK_APP_VERSION, HTTP_OBTAIN_IMAGE_AUTH_CODE, HTTP_OBTAIN_SMS_AUTH_CODE, HTTP_RESETPWDBYPHONE, HTTP_SUBMIT_ADVISE, HTTP_LOGIN_WITH_THIRD
	};

	/**
	 * isInitOK starts as false, so every -1 check fails until connect() has finished. A failed SDK
	 * init, a failed push registration or diconnect() clears it again.
	 */
	private AliDeLanSDK(Context context) {
		hostContext = context;
		objResponse = new ResponseObject(255, -65535, null);
		isInitOK = false;
	}

	/**
	 * Double-checked creation under key. The first caller's Context becomes hostContext for the
	 * life of the process, and contexts passed on later calls are ignored.
	 */
	public static AliDeLanSDK getInstance(Context context) {
		if (instance == null) {
			synchronized (key) {
				if (instance == null) {
					instance = new AliDeLanSDK(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 连接服务
	 * 
	 * @param region
	 * @param domain
	 * @param apiName
	 * @param version
	 * @param response
	 */
	public void connect(String appID, String appKEY, String region, String domain, String apiName, String version, final ResponseMethod<Object> response) {
		// Settings are stored before asyncInit, so they are in place when the init callback reads
		// appId and appKey and when the first callApi reads the gateway fields.
		REGION = region;
		DOMAIN = domain;
		API_NAME = apiName;
		VERSION = version;
		appId = appID;
		appKey = appKEY;
		AlibabaSDK.asyncInit(hostContext, new InitResultCallback() {
			@Override
			public void onSuccess() {
				LogUtil.e("AliDeLanSDK>>>>LOG", "init onesdk success");
				// The parameter builder needs the app id and key, so it is made only once the SDK
				// reports init success. Push registration then decides isInitOK.
				product = new ParamsProduct(appId, appKey);
				openPushService(response);
			}

			@Override
			public void onFailure(int code, String message) {
				LogUtil.e("AliDeLanSDK>>>>LOG", "init onesdk failed : " + message);
				response.failure(-12);
				isInitOK = false;
			}
		});
	}

	/**
	 * 开启消息推送sesvice服务
	 */
	private void openPushService(final ResponseMethod<Object> response) {
		// A missing push service and a failed registration both report -12 and leave isInitOK
		// false. Only a successful register sets it and reports success(0, 0).
		CloudPushService cloudPushService = AlibabaSDK.getService(CloudPushService.class);
		if (cloudPushService != null) {
			LogUtil.e("AliDeLanSDK>>>>LOG", "initCloudPushService");
			cloudPushService.register(hostContext, new RunnableCallbackAdapter<Void>() {

				@Override
				public void onSuccess(Void result) {
					LogUtil.e("AliDeLanSDK>>>>LOG", "init cloudchannel success");
					isInitOK = true;
					response.success(0, 0);
				}

				@Override
				public void onFailed(Exception exception) {
					LogUtil.e("AliDeLanSDK>>>>LOG", "init cloudchannel failed");
					isInitOK = false;
					response.failure(-12);
				}
			});
		} else {
			isInitOK = false;
			LogUtil.e("AliDeLanSDK>>>>LOG", "CloudPushService is null");
			response.failure(-12);
		}
	}

	/**
	 * 断开服务
	 * 
	 * @param response
	 */
	public void diconnect(ResponseMethod<Object> response) {
		// Only isInitOK is cleared. isLogin and loginInfo are kept, so methods that check only
		// isLogin still send after this call.
		isInitOK = false;
		response.success(0, null);
	}

	// ===================HTTP API===================

	public void registerUser(String username, String password, String type, String authMethod, String mobile, String email, String authCode, final ResponseMethod<Object> response) {
		// Registration needs the SDK ready but no session, so it checks isInitOK rather than
		// isLogin. The reply carries only a result code, so success passes null.
		if (!isInitOK) {
			response.failure(-1);
		} else {
			callApi(product.registerParams(username, password, type, authMethod, mobile, email, authCode), new ResponseMethod<ResponseObject>() {
				@Override
				public void success(int retCode, ResponseObject retObject) {
					// The status comes from parsing retData, not from callApi's retCode, and any
					// nonzero value is reported as failure.
					int errCode = SDKFunctions.parseResultCode(retObject.retData);
					if (errCode != 0) {
						response.failure(errCode);
					} else {
						response.success(retCode, null);
					}
				}

				@Override
				public void failure(int retCode) {
					response.failure(retCode);
				}
			});
		}
	}

	public void login(String username, String password, String code, final ResponseMethod<Object> response) {
		LogUtil.e("AliDeLanSDK>>>>LOG", "login" + isInitOK);
		if (!isInitOK) {
			response.failure(-1);
			return;
		}
		callApi(product.loginParams(username, password, code), new ResponseMethod<ResponseObject>() {
			@Override
			public void success(int retCode, ResponseObject retObject) {
				int errCode = SDKFunctions.parseResultCode(retObject.retData);
				if (errCode != 0) {
					response.failure(errCode);
				} else {
					// A fresh UserBean is filled from the reply with the typed username and
					// password and appKey. userId goes to shared preferences before errCode from
					// this parse is checked.
					loginInfo = new UserBean();
					errCode = SDKFunctions.parseLoginInfo(retObject.retData, username, password, appKey, loginInfo);
					SharePreferenceUtil.put(hostContext, "userId", loginInfo.getId());
					if (errCode != 0) {
						response.failure(errCode);
					} else {
						// isLogin is set before response.success, so a login-only call made from
						// inside that callback is not refused with -5.
						isLogin = true;
						response.success(retCode, null);
					}
				}
			}

			@Override
			public void failure(int retCode) {
				response.failure(retCode);
			}
		});
	}

	public void logout(final ResponseMethod<Object> response) {
		LogUtil.e("AliDeLanSDK>>>>LOG", "logout");
		// Without a session it reports failure(0) and sends nothing. After a successful server
		// logout the session fields are cleared, so later send calls get -5.
		if (!isLogin) {
			response.failure(0);
		} else {
			callApi(product.logoutParams(loginInfo), new ResponseMethod<ResponseObject>() {
				@Override
				public void success(int retCode, ResponseObject retObject) {
					int errCode = SDKFunctions.parseResultCode(retObject.retData);
					if (errCode != 0) {
						response.failure(errCode);
					} else {
						isLogin = false;
						loginInfo = null;
						response.success(errCode, null);
					}
				}

				@Override
				public void failure(int retCode) {
					response.failure(retCode);
				}
			});
		}
	}

	/**
	 * Shared path for the simple commands. It refuses with -5 unless isLogin is true at the moment
	 * of the call, builds the request from loginInfo, and on success hands back the raw
	 * ResponseObject once its parsed code is 0. The check runs synchronously before callApi, which
	 * is what lets callers set isLogin just around this call.
	 */
	private void send(String url, byte[] datas, String aes, String deviceSerial, String funName, final ResponseMethod<Object> response) {
		LogUtil.e("AliDeLanSDK>>>>LOG", "send");
		if (!isLogin) {
			response.failure(-5);
		} else {
			callApi(product.sendParams(loginInfo, url, aes, deviceSerial, funName, datas), new ResponseMethod<ResponseObject>() {
				@Override
				public void success(int retCode, ResponseObject retObject) {
					int errCode = SDKFunctions.parseResultCode(retObject.retData);
					if (errCode != 0) {
						response.failure(errCode);
					} else {
						response.success(errCode, retObject);
					}
				}

				@Override
				public void failure(int retCode) {
					response.failure(retCode);
				}
			});
		}
	}

	public void commSendUnLogin(String url, HashMap<String, Object> infos, String param, final String funName, final ResponseMethod<ResponseObject> response) {
		// The device-serial slot carries "public:" plus param, so param "abc" gives "public:abc".
		// infos is packed by XMLProduct under funName, and an empty UserBean replaces loginInfo,
		// so no session check is made.
		String params = "public:" + param;
		String data = XMLProduct.packageParmasData(funName, infos);
		callApi(product.sendParams(new UserBean(), url, "0", params, funName, data.getBytes()), new ResponseMethod<ResponseObject>() {
			@Override
			public void success(int retCode, ResponseObject retObject) {
				// An XML reply is read as a status reply and goes to failure with its parsed code.
				// Any other reply is treated as payload and goes to success unchanged.
				if (new String(retObject.retData).contains("<?xml version='1.0' encoding='utf-8'")) {
					int errCode = SDKFunctions.parseResultCode(retObject.retData);
					response.failure(errCode);
				} else {
					response.success(retCode, retObject);
				}
			}

			@Override
			public void failure(int retCode) {
				response.failure(retCode);
			}
		});
	}

	/**
	 * Same reply rule as commSendUnLogin, but with the current loginInfo and caller-supplied
	 * bytes, and with no isLogin check.
	 */
	public void commSend(String url, byte[] datas, String param, final String funName, final ResponseMethod<ResponseObject> response) {
		String deviceSerial = "public:" + param;
		callApi(product.sendParams(loginInfo, url, "0", deviceSerial, funName, datas), new ResponseMethod<ResponseObject>() {
			@Override
			public void success(int retCode, ResponseObject retObject) {
				if (new String(retObject.retData).contains("<?xml version='1.0' encoding='utf-8'")) {
					int errCode = SDKFunctions.parseResultCode(retObject.retData);
					response.failure(errCode);
				} else {
					response.success(retCode, retObject);
				}
			}

			@Override
			public void failure(int retCode) {
				response.failure(retCode);
			}
		});
	}

	/**
	 * Posts directly to http plus the built url through NetWorkUtil instead of callApi. The result
	 * is delivered on the caller's thread, before this method returns.
	 */
	public void uploadImages(String http, String url, byte[] datas, String param, final String funName, final ResponseMethod<ResponseObject> response) {
		String deviceSerial = "public:" + param;
		ParamsBean bean = product.sendParams(loginInfo, url, "0", deviceSerial, funName, datas);
		String result = null;
		// An exception leaves result null, and a null or empty result is reported below as -12.
		try {
			result = NetWorkUtil.sendPostRequest(http + bean.getUrl(), bean.getDatas());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!StringUtils.isEmpty(result)) {
			LogUtil.e("devuser======uploadImages", result);
			int errCode = SDKFunctions.parseResultCode(result.getBytes());
			if (errCode != 0) {
				response.failure(errCode);
			} else {
				// Both code fields get errCode, here 0, and the reply text becomes the data bytes.
				ResponseObject retObject = new ResponseObject(errCode, errCode, result.getBytes());
				response.success(errCode, retObject);
			}
		} else {
			response.failure(-12);
		}
	}

	/**
	 * Query methods like this one call callApi directly instead of send, so they can hand a parsed
	 * list or bean to the caller. Each reply fills a new list, and the parser's errCode decides
	 * between success and failure.
	 */
	public void obtainDeviceList(final ResponseMethod<List<SmartDevice>> response) {
		if (!isLogin) {
			response.failure(-5);
		} else {
			final String funName = "lstSmartDeivce";
			callApi(product.sendParams(loginInfo, getUrlLocation(HTTP_INNER_COMMAND.HTTP_QUERY_DEVICE_LIST), "0", null, funName, product.funNameParams(funName)), new ResponseMethod<ResponseObject>() {
				@Override
				public void success(int retCode, ResponseObject retObject) {
					List<SmartDevice> deviceList = new ArrayList<SmartDevice>();
					int errCode = SDKFunctions.parseDeviceList(retObject.retData, deviceList);
					if (errCode != 0) {
						response.failure(errCode);
					} else {
						LogUtil.e("AliDeLanSDK>>>>LOG", deviceList.size() + "=deviceList.size()");
						response.success(errCode, deviceList);
					}
				}

				@Override
				public void failure(int retCode) {
					response.failure(retCode);
				}
			});
		}
	}

	public void modifyUserPwd(String username, String oldPassword, String newPassword, final ResponseMethod<Object> response) {
		final String funName = "modiPassword";
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_MODI_USER_PWD), product.modifyUserPwdParams(funName, username, oldPassword, newPassword), "1", null, funName, response);
	}

	/**
	 * No function name is passed; the device serial identifies the target instead.
	 */
	public void modifyDeviceName(String newDeviceName, String deviceSerial, final ResponseMethod<Object> response) {
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_MODI_SUB_DEVICE), product.modifyDeviceNameParams(newDeviceName), "0", deviceSerial, null, response);
	}

	public void bindDevice(final String deviceName, final String deviceSerial, String devicePasswd, final ResponseMethod<Object> response) {
		final String funName = "bindDev";
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_BIND), product.bindDeviceParams(funName, deviceName, deviceSerial, devicePasswd), "1", deviceSerial, funName, response);
	}

	public void unbindDevice(final String deviceSerial, final ResponseMethod<Object> response) {
		final String funName = "unBindDev";
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_UNBIND), product.unbindDeviceParams(funName, deviceSerial), "1", deviceSerial, funName, response);
	}

	/**
	 * Same pattern as obtainDeviceList: the parsed share-user list goes to success only when the
	 * parser returns 0.
	 */
	public void obtainMineShare(String deviceSerial, String applianceSerial, final ResponseMethod<List<ShareUserBean>> response) {
		if (!isLogin) {
			response.failure(-5);
		} else {
			final String funName = "getMineShareApc";
			callApi(product.sendParams(loginInfo, getUrlLocation(HTTP_INNER_COMMAND.HTTP_OBTAIN_MINE_SHARE), "0", null, funName, product.obtainMineShareParams(funName, deviceSerial, applianceSerial)), new ResponseMethod<ResponseObject>() {
				@Override
				public void success(int retCode, ResponseObject retObject) {
					List<ShareUserBean> shareUsers = new ArrayList<ShareUserBean>();
					int errCode = SDKFunctions.parseMineShareList(retObject.retData, shareUsers);
					if (errCode != 0) {
						response.failure(errCode);
					} else {
						response.success(errCode, shareUsers);
					}
				}

				@Override
				public void failure(int retCode) {
					response.failure(retCode);
				}
			});
		}
	}

	public void obtainOthersShare(final ResponseMethod<List<ShareDeviceBean>> response) {
		if (!isLogin) {
			response.failure(-5);
		} else {
			final String funName = "shareContorlApcList";
			callApi(product.sendParams(loginInfo, getUrlLocation(HTTP_INNER_COMMAND.HTTP_OBTAIN_OTHER_SHARE), "0", null, funName, product.funNameParams(funName)), new ResponseMethod<ResponseObject>() {
				@Override
				public void success(int retCode, ResponseObject retObject) {
					List<ShareDeviceBean> deviceList = new ArrayList<ShareDeviceBean>();
					int errCode = SDKFunctions.parseOtherShareList(retObject.retData, deviceList);
					if (errCode != 0) {
						response.failure(errCode);
					} else {
						response.success(errCode, deviceList);
					}
				}

				@Override
				public void failure(int retCode) {
					response.failure(retCode);
				}
			});
		}
	}

	public void addShare(String toUser, String deviceSerial, String applianceSerial, int shareType, String startTime, String endTime, final ResponseMethod<Object> response) {
		final String funName = "shareApc";
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_SHARE_DEVICE), product.addShareParams(funName, toUser, deviceSerial, applianceSerial, shareType, startTime, endTime), "0", deviceSerial, funName, response);
	}

	public void delShare(String shareId, final ResponseMethod<Object> response) {
		final String funName = "cancelShareApc";
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_DELETE_SHARE), product.delShareParams(funName, shareId), "0", null, funName, response);
	}

	/**
	 * The weather reply is parsed into a new WeatherBean; a nonzero parser code goes to failure
	 * instead.
	 */
	public void queryWeather(String province, String city, String district, final ResponseMethod<WeatherBean> response) {
		if (!isLogin) {
			response.failure(-5);
		} else {
			final String funName = "queryWeather";
			callApi(product.sendParams(loginInfo, getUrlLocation(HTTP_INNER_COMMAND.HTTP_QUERY_WEATHER), "0", null, funName, product.queryWeatherParams(funName, province, city, district)), new ResponseMethod<ResponseObject>() {
				@Override
				public void success(int retCode, ResponseObject retObject) {
					WeatherBean weathers = new WeatherBean();
					int errCode = SDKFunctions.parseWeather(retObject.retData, weathers);
					if (errCode != 0) {
						response.failure(errCode);
					} else {
						response.success(errCode, weathers);
					}
				}

				@Override
				public void failure(int retCode) {
					response.failure(retCode);
				}
			});
		}
	}

	public void resetPasswordByEmail(String userName, String email, final ResponseMethod<Object> response) {
		final String funName = "resetPaswordByEmail";
		// As in obtainSMSAuthCode: who resets a forgotten password is not logged in.
		Boolean wasLogin = isLogin;
		isLogin = true;
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_RESETPWDBYEMAIL), product.resetByEmailParams(funName, userName, email), "0", null, funName, response);
		// Restored as soon as send returns; the flag only has to be true for send's synchronous
		// check, not while the reply is pending.
		isLogin = wasLogin;
	}

	/**
	 * Same temporary isLogin change as resetPasswordByEmail, and it reuses the email reset
	 * parameter builder with its own function name.
	 */
	public void reActiveByEmail(String userName, String email, final ResponseMethod<Object> response) {
		final String funName = "reActiveByEmail";
		Boolean wasLogin = isLogin;
		isLogin = true;
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_REACTIVEBYEMAIL), product.resetByEmailParams(funName, userName, email), "0", null, funName, response);
		isLogin = wasLogin;
	}

	public void checkAppVersion(String packageName, final ResponseMethod<AppVersionBean> response) {
		if (!isLogin) {
			response.failure(-5);
		} else {
			final String funName = "getAppVer";
			// The function-name slot carries funName and packageName joined by a colon, e.g.
			// "getAppVer:pkg", while the payload is built from both separately.
			String funNameParam = funName + ":" + packageName;
			callApi(product.sendParams(loginInfo, getUrlLocation(HTTP_INNER_COMMAND.HTTP_CHECK_APP_VERSION), "0", null, funNameParam, product.checkAppVersionParams(funName, packageName)), new ResponseMethod<ResponseObject>() {
				@Override
				public void success(int retCode, ResponseObject retObject) {
					AppVersionBean versionDict = new AppVersionBean();
					int errCode = SDKFunctions.parseVersonInfo(retObject.retData, versionDict);
					if (errCode != 0) {
						response.failure(errCode);
					} else {
						response.success(errCode, versionDict);
					}
				}

				@Override
				public void failure(int retCode) {
					response.failure(retCode);
				}
			});
		}
	}

	public void networkTest(final ResponseMethod<Object> response) {
		final String funName = "networkCheck";
		// Needs a session like the other send-based commands; the payload is just the function
		// name.
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_NETWORK_TEST), product.funNameParams(funName), "0", null, funName, response);
	}

	/**
	 * No payload is sent: corp id and operation type travel in the function-name slot as
	 * "corpId:operType". It does not change isLogin, so before login it gets -5.
	 */
	public void obtainImageAuthCode(String corpId, String operType, final ResponseMethod<Object> response) {
		String funName = corpId + ":" + operType;
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_OBTAIN_IMAGE_AUTH_CODE), null, "0", null, funName, response);
	}

	public void obtainSMSAuthCode(int operType, String phoneNumber, String imgCode, final ResponseMethod<Object> response) {
		// Sets isLogin for send(), so this request is not rejected with -5 when nobody has
		// logged in, and puts it back once the request is sent.
		Boolean wasLogin = isLogin;
		isLogin = true;
		final String funName = "getVerifyCode";
		// For operType 1 and imgCode "x7" this gives "1:getVerifyCode:x7".
		String funNameParams = operType + ":" + funName + ":" + imgCode;
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_OBTAIN_SMS_AUTH_CODE), product.obtainSMSAuthCodeParams(funName, phoneNumber), "0", null, funNameParams, response);
		isLogin = wasLogin;
	}

	public void resetPasswordByPhone(String userName, String newPasswd, String phoneNumber, String verifyCode, final ResponseMethod<Object> response) {
		final String funName = "resetPasswordByMobile";
		// For verifyCode "1234" this gives "resetPasswordByMobile:1234".
		String funNameParams = funName + ":" + verifyCode;
		// As in obtainSMSAuthCode: who resets a forgotten password is not logged in.
		Boolean wasLogin = isLogin;
		isLogin = true;
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_RESETPWDBYPHONE), product.resetPasswordByPhoneParams(funName, userName, newPasswd, phoneNumber), "1", null, funNameParams, response);
		isLogin = wasLogin;
	}

	public void modiPhoneNumber(String userName, String password, String phoneNumber, String verifyCode, final ResponseMethod<Object> response) {
		final String funName = "updateMobile";
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_MODI_USER_PHONE), product.modiPhoneNumberParams(funName, userName, password, phoneNumber, verifyCode), "0", null, funName, response);
	}

	/*
	 * 获取用户具体信息
	 */
	public void obtainUserInfo(final ResponseMethod<UserBean> response) {
		if (!isLogin) {
			response.failure(-5);
		} else {
			final String funName = "queryUserBasic";
			callApi(product.sendParams(loginInfo, getUrlLocation(HTTP_INNER_COMMAND.HTTP_QUERY_USER_INFO), "0", null, funName, product.funNameParams(funName)), new ResponseMethod<ResponseObject>() {
				@Override
				public void success(int retCode, ResponseObject retObject) {
					UserBean userInfo = new UserBean();
					int errCode = SDKFunctions.parseUserInfo(retObject.retData, userInfo);
					if (errCode != 0) {
						response.failure(errCode);
					} else {
						response.success(errCode, userInfo);
					}
				}

				@Override
				public void failure(int retCode) {
					response.failure(retCode);
				}
			});
		}
	}

	/**
	 * Synchronous check of the cached loginInfo, with no server call: -5 without a session, 3 when
	 * mobile and email are both empty, 1 when only mobile is empty, 2 when only email is empty,
	 * and 0 when both are set.
	 */
	public int checkUserInfoIntact() {
		int errCode = 0;
		if (!isLogin) {
			errCode = -5;
		} else {
			if (StringUtils.isEmpty(loginInfo.getMobile()) && StringUtils.isEmpty(loginInfo.getEmail())) {
				errCode = 3;
			} else if (StringUtils.isEmpty(loginInfo.getMobile())) {
				errCode = 1;
			} else if (StringUtils.isEmpty(loginInfo.getEmail())) {
				errCode = 2;
			} else {
				errCode = 0;
			}
		}
		return errCode;
	}

	public void modiUserInfo(String password, HashMap<String, String> userInfo, final ResponseMethod<Object> response) {
		final String funName = "modUserInfo";
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_MODI_USER_INFO), product.modiUserInfoParams(funName, password, userInfo), "0", null, funName, response);
	}

	public void updateUserAvatar(String picType, byte[] picBuf, final ResponseMethod<Object> response) {
		final String funName = "modiImageName";
		// picBuf is sent as the data payload as it is, with no parameter builder around it.
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_UPDATE_USER_AVATAR), picBuf, "0", null, funName, response);
	}

	public void submitAdvise(HashMap<String, String> adviseInfo, final ResponseMethod<Object> response) {
		final String funName = "submitOpinion";
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_SUBMIT_ADVISE), product.submitAdviseParams(funName, adviseInfo), "0", null, funName, response);
	}

	public void verifySmsCode(String phoneNumber, String smsCode, final ResponseMethod<Object> response) {
		final String funName = "validateAuthcode";
		// For smsCode "5678" this gives "validateAuthcode:5678".
		String funNames = funName + ":" + smsCode;
		// As in obtainSMSAuthCode: the code is checked before anyone is logged in.
		Boolean wasLogin = isLogin;
		isLogin = true;
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_CHECKED_CODE), product.verifySmsCodeParams(funName, phoneNumber, smsCode), "0", null, funNames, response);
		isLogin = wasLogin;
	}

	public void loginWithThird(String loginAccountType, String loginAuthID, String loginAuthCode, final ResponseMethod<Object> response) {
		final String funName = "wechatLogin";
		// As in obtainSMSAuthCode, the request must pass send()'s login check; the reply carries
		// the session the way login's does, and it becomes loginInfo. Only a reply that parses
		// leaves the user logged in.
		Boolean wasLogin = isLogin;
		isLogin = true;
		send(getUrlLocation(HTTP_INNER_COMMAND.HTTP_LOGIN_WITH_THIRD), product.loginWithThirdParams(funName, loginAuthID, loginAuthCode), "0", null, funName, new ResponseMethod<Object>() {
			@Override
			public void success(int retCode, Object retObject) {
				loginInfo = new UserBean();
				// Username and password are passed as empty strings, since this login has none;
				// the session is read from the reply's retData.
				int errCode = SDKFunctions.parseLoginInfo(((ResponseObject) retObject).retData, "", "", appKey, loginInfo);
				if (errCode != 0) {
					response.failure(errCode);
				} else {
					isLogin = true;
					response.success(retCode, retObject);
				}
			}

			@Override
			public void failure(int retCode) {
				response.failure(retCode);
			}
		});
		// Puts back the flag value seen before the call once send returns.
		isLogin = wasLogin;
	}

	// ========================CLOUDAPI=============================================
	private ApiRequest setCommParams(String region, String domain, String apiName, String version) {
		if (StringUtils.isEmpty(region)) {
			request = ApiRequest.getRequest("cn-hangzhou");
		} else {
			request = ApiRequest.getRequest(region);
		}
		if (StringUtils.isEmpty(domain)) {
			request.setDomain("delanAPITest");
		} else {
			request.setDomain(domain);
		}
		if (StringUtils.isEmpty(apiName)) {
			request.setApiName("mobileCall");
		} else {
			request.setApiName(apiName);
		}
		if (StringUtils.isEmpty(version)) {
			request.setVersion("1.0.0");
		} else {
			request.setVersion(version);
		}
		return request;
	}

	/**
	 * Packs the bean's url and data as hex strings into the shared request and maps every outcome
	 * to responseCb. A decoded reply goes to success with its code; a gateway failure or a network
	 * error goes to failure with -12. A null bean or null field adds no parameter.
	 */
	private void callApi(ParamsBean bean, final ResponseMethod<ResponseObject> responseCb) {
		CloudApiService cloudApiService = AlibabaSDK.getService(CloudApiService.class);
		if (request == null) {
			request = setCommParams(REGION, DOMAIN, API_NAME, VERSION);
		}
		if (bean != null) {
			if (bean.getUrl() != null) {
				request.addStringParameter("url", CharTools.toHexString(bean.getUrl()));
			}
			if (bean.getDatas() != null) {
				request.addStringParameter("data", CharTools.toHex(bean.getDatas(), 0, bean.getDatas().length));
			}
		}
		// 15000 ms, i.e. 15 seconds, applied to every call.
		request.setTimeout(15000);
		cloudApiService.call(request, new ApiRequestCallBack() {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				LogUtil.e("AliDeLanSDK>>>>LOG", "cloudApiService==onSuccess");
				// Each reply gets its own objResponse, so a retObject kept after its callback
				// returns is not changed by the next reply.
				ResponseObject objResponse = new ResponseObject(-1, -65535, null);
				String result = apiResponse.getJsonResult();
				// The gateway reply is a hex string; decoding it first lets an XML status reply be
				// told apart from a binary one.
				String resultStr = CharTools.hexToString(result);
				LogUtil.e("AliDeLanSDK>>>>LOG", "===result===:" + resultStr);
				if (!StringUtils.isEmpty(resultStr) && resultStr.startsWith("<?xml")) {
					objResponse.retData = CharTools.hexToBytes(result);
					objResponse.retCode = SDKFunctions.parseResultCode(objResponse.retData);
				} else {
					// first 4 bytes (8 hex chars) carry the result code, the rest is payload
					objResponse.retCode = CharTools.hexToBytes(result.substring(0, 8))[0];
					objResponse.retData = CharTools.hexToBytes(result.substring(8, result.length()));
				}
				responseCb.success(objResponse.retCode, objResponse);
			}

			@Override
			public void onFailed(ApiInvokeException e) {
				LogUtil.e("AliDeLanSDK>>>>LOG", "cloudApiService==onFailed>>>" + e.getErrorMessage());
				responseCb.failure(-12);
			}

			@Override
			public void networkError() {
				LogUtil.e("AliDeLanSDK>>>>LOG", "cloudApiService==networkError");
				responseCb.failure(-12);
			}
		});
	}

	/**
	 * Maps a command to its server path. Cases with no body fall through to the next assignment,
	 * so several commands share one path. HTTP_ADD_DEVICE has no case and returns an empty string,
	 * and a null value throws NullPointerException from the switch.
	 */
	public static String getUrlLocation(HTTP_INNER_COMMAND value) {
		String s = "";
		switch (value) {
		case HTTP_LOGIN:
			s = "/v2/user/login";
			break;
		case HTTP_CHECKED_CODE:
			s = "/v2/code/validateAuthcode";
			break;
		case HTTP_REGISTER:
			s = "/v2/pub/register";
			break;
		case HTTP_QUERY_DEVICE_LIST:
			s = "/v2/user/devicelist";
			break;
		case HTTP_ADD_SUB_DEVICE:
			s = "/v2/dev/control";
			break;
		case HTTP_MODI_SUB_DEVICE:
			s = "/v2/dev/control_local";
			break;
		case HTTP_QUERY_ONLINE:
			s = "/v2/dev/control_child";
			break;
		// HTTP_QUERY_POWER, HTTP_QUERY_ORDER_TIME and HTTP_SET_ORDER_TIME have no body and fall
		// through, so they get the same path as HTTP_RESETPWDBYEMAIL.
		case HTTP_QUERY_POWER:
		case HTTP_QUERY_ORDER_TIME:
		case HTTP_SET_ORDER_TIME:
		case HTTP_RESETPWDBYEMAIL:
			s = "/v2/pub/resetPaswordByEmail";
			break;
		case HTTP_REACTIVEBYEMAIL:
			s = "/v2/pub/reActiveByEmail";
			break;
		case HTTP_NETWORK_TEST:
			s = "/v2/qualitytest";
			break;
		case HTTP_LOGOUT:
			s = "/v2/user/logout";
			break;
		// All eight user-account commands here share the user info path.
		case HTTP_QUERY_USER_INFO:
		case HTTP_MODI_USER_INFO:
		case HTTP_UPDATE_USER_AVATAR:
		case HTTP_BIND:
		case HTTP_UNBIND:
		case HTTP_MODI_USER_PWD:
		case HTTP_MODI_USER_PHONE:
		case HTTP_MODI_USERNAME:
			s = "/v2/user/info";
			break;
		// All four share commands use the device info path.
		case HTTP_OBTAIN_MINE_SHARE:
		case HTTP_OBTAIN_OTHER_SHARE:
		case HTTP_SHARE_DEVICE:
		case HTTP_DELETE_SHARE:
			s = "/v2/dev/info";
			break;
		case HTTP_QUERY_WEATHER:
			s = "/v2/user/application";
			break;
		case HTTP_CHECK_APP_VERSION:
			s = "/app/version";
			break;
		case HTTP_OBTAIN_IMAGE_AUTH_CODE:
			s = "/v2/code/imgCode";
			break;
		case HTTP_OBTAIN_SMS_AUTH_CODE:
			s = "/v2/code/smsCode";
			break;
		case HTTP_RESETPWDBYPHONE:
			s = "/v2/pub/resetPassword";
			break;
		case HTTP_SUBMIT_ADVISE:
			s = "/service/general/advise";
			break;
		case HTTP_LOGIN_WITH_THIRD:
			s = "/third/login";
			break;
		}
		return s;
	}
}
