/*
 * Robolectric tests drive DeLanSDK, and where needed AliDeLanSDK, against a cloud server that
 * TestCloud starts before each test and stops after it. Each SDK call reports into a Reply, and
 * the assertions read that Reply's ok, code and value through await. The helpers chain the steps
 * most tests need: request an SMS code, register with the code the server recorded, log in, and
 * bind a device the server was told about. Assertions compare what the SDK reports with the
 * server's recorded state and named error codes.
 */
package com.ixralin.DeLanSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.cloud.api.CloudApiService;
import com.ixralin.AliDeLanSDK.AliDeLanSDK;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartAppliance;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import standin.CloudServer;
import syretro.delan.app.com.base.TestMyApplication;
import testsupport.Reply;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class DeLanSDKTest {
	/**
	 * The main account; OTHER is the second account used for shares, the phone-number change and
	 * unknown-user checks.
	 */
	private static final String PHONE = "13800000001";
	private static final String OTHER = "13900000002";
	private CloudServer cloud;
	private DeLanSDK sdk;

	@Before
	public void setUp() throws Exception {
		// A new server per test, so users, devices and shares never carry over between tests.
		cloud = TestCloud.start();
		sdk = new DeLanSDK(RuntimeEnvironment.getApplication());
		Reply<Object> connected = new Reply<Object>();
		// Connect must succeed before any account call; the login-before-connect test expects -1
		// without it.
		sdk.connect("1", "key", connected);
		assertTrue(connected.await().ok);
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	private Reply<Object> register(String phone, String pwd) {
		assertTrue(sms(1, phone).ok);
		Reply<Object> r = new Reply<Object>();
		// Uses the SMS code the server recorded for this phone after the op 1 request.
		sdk.registerUser("", pwd, phone, cloud.smsCode(phone), "", "", r);
		return r.await();
	}

	private Reply<Object> sms(int op, String phone) {
		Reply<Object> r = new Reply<Object>();
		sdk.obtainSMSAuthCode(op, phone, "", r);
		return r.await();
	}

	private Reply<Object> login(String user, String pwd) {
		Reply<Object> r = new Reply<Object>();
		sdk.login(user, pwd, "", r);
		return r.await();
	}

	private UserBean userInfo() {
		Reply<UserBean> r = new Reply<UserBean>();
		sdk.obtainUserInfo(r);
		assertTrue(r.await().ok);
		return r.value;
	}

	private List<SmartDevice> devices() {
		Reply<List<SmartDevice>> r = new Reply<List<SmartDevice>>();
		sdk.obtainDeviceList(r);
		assertTrue(r.await().ok);
		return r.value;
	}

	/**
	 * Lets a test await an anonymous Reply whose instance initializer issues the SDK call with
	 * itself as the callback.
	 */
	private Reply<Object> call(Reply<Object> r) {
		return r.await();
	}

	/** a registered user, logged in, with a device bound through its provisioning key */
	private SmartAppliance boundDevice() {
		register(PHONE, "pw1");
		login(PHONE, "pw1");
		// Tells the server about a gateway and sub-device reachable under key 4321, which
		// asyncBindDeviceByKey then binds. The helper returns the first sub-device of the first
		// listed device.
		cloud.registerDevice(4321, "WIFI00ABCDEF", "127.0.0.1", "APC00123456", "10012", 0x61, "1.0.2");
		Reply<Object> bind = new Reply<Object>();
		sdk.asyncBindDeviceByKey(4321, bind);
		assertTrue(bind.await().ok);
		return devices().get(0).subDeviceList.get(0);
	}

	@Test
	public void registerWithSmsCodeThenLoginAndReadUserInfo() {
		assertEquals(0, register(PHONE, "pw1").code);
		Reply<Object> login = login(PHONE, "pw1");
		assertTrue(login.ok);
		assertEquals(0, login.code);
		UserBean user = userInfo();
		assertEquals(PHONE, user.getMobile());
		assertFalse(user.getSessionId().isEmpty());
	}

	@Test
	public void accountErrorsComeBackWithTheCloudsCodes() {
		Reply<Object> badCode = new Reply<Object>();
		sms(1, PHONE);
		// Picks a code certain to differ from the one the server recorded.
		sdk.registerUser("", "pw1", PHONE, "000000".equals(cloud.smsCode(PHONE)) ? "111111" : "000000", "", "", badCode);
		assertEquals(CloudServer.ERR_AUTH_CODE, badCode.await().code);
		register(PHONE, "pw1");
		// An op 1 request for a phone that is already registered is refused with ERR_USER_EXISTS.
		assertEquals(CloudServer.ERR_USER_EXISTS, sms(1, PHONE).code);
		Reply<Object> wrong = login(PHONE, "nope");
		assertFalse(wrong.ok);
		assertEquals(CloudServer.ERR_PASSWORD, wrong.code);
		assertEquals(CloudServer.ERR_NO_USER, login(OTHER, "pw1").code);
	}

	@Test
	public void callsThatNeedLoginAreRefusedBeforeIt() {
		assertTrue(sms(1, PHONE).ok);
		// Before login this returns -5; after login the last test expects 2.
		assertEquals(-5, AliDeLanSDK.getInstance(RuntimeEnvironment.getApplication()).checkUserInfoIntact());
		Reply<List<SmartDevice>> list = new Reply<List<SmartDevice>>();
		sdk.obtainDeviceList(list);
		assertEquals(-5, list.await().code);
		Reply<Object> pwd = new Reply<Object>();
		sdk.modifyUserPwd("", "a", "b", pwd);
		assertEquals(-5, pwd.await().code);
	}

	@Test
	public void loginCallbackIsLoggedInAndLoginBeforeConnectIsRefused() throws Exception {
		cloud.addUser(PHONE, "pw1");
		Reply<List<SmartDevice>> list = new Reply<List<SmartDevice>>();
		// The device list is requested from inside the login success callback, so the test only
		// passes if the session is already usable there.
		sdk.login(PHONE, "pw1", "", new Reply<Object>() {
			@Override
			public void success(int retCode, Object retObject) {
				sdk.obtainDeviceList(list);
			}
		});
		assertTrue(list.await().ok);

		// Resets the AliDeLanSDK singleton so the DeLanSDK built next has never connected.
		TestMyApplication.reset(AliDeLanSDK.class);
		DeLanSDK unconnected = new DeLanSDK(RuntimeEnvironment.getApplication());
		assertEquals(-1, call(new Reply<Object>() {{ unconnected.login(PHONE, "pw1", "", this); }}).code);
	}

	@Test
	public void noCloudAnswersWithMinus12() {
		cloud.stop();
		// Points the client at an address with no server behind it.
		System.setProperty(CloudApiService.ADDRESS_PROPERTY, "http://127.0.0.1:1");
		Reply<Object> login = login(PHONE, "pw1");
		assertFalse(login.ok);
		assertEquals(-12, login.code);
	}

	@Test
	public void userInfoAndPasswordChange() {
		register(PHONE, "pw1");
		login(PHONE, "pw1");
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("nickName", "小明");
		info.put("sex", 1);
		// modiUserInfo takes the current password along with the changed fields.
		assertTrue(call(new Reply<Object>() {{ sdk.modiUserInfo("pw1", info, this); }}).ok);
		UserBean user = userInfo();
		assertEquals("小明", user.getNickName());
		assertEquals(1, user.getSex());

		// A wrong old password is refused with ERR_PASSWORD. After the real change, only the new
		// password logs in.
		assertEquals(CloudServer.ERR_PASSWORD, call(new Reply<Object>() {{ sdk.modifyUserPwd("", "bad", "pw2", this); }}).code);
		assertTrue(call(new Reply<Object>() {{ sdk.modifyUserPwd("", "pw1", "pw2", this); }}).ok);
		assertFalse(login(PHONE, "pw1").ok);
		assertTrue(login(PHONE, "pw2").ok);
	}

	@Test
	public void passwordResetByPhone() {
		register(PHONE, "pw1");
		// Op 2 (the reset flow) is refused for a phone with no account.
		assertEquals(CloudServer.ERR_NO_USER, sms(2, OTHER).code);
		assertTrue(sms(2, PHONE).ok);
		String smsCode = cloud.smsCode(PHONE);
		Reply<ResponseObject> verify = new Reply<ResponseObject>();
		// Verifies the SMS code before using it for the reset.
		sdk.bsdkVerifySmsCode(PHONE, smsCode, verify);
		assertTrue(verify.await().ok);
		assertTrue(call(new Reply<Object>() {{ sdk.resetPasswordByPhone(PHONE, "new1", PHONE, smsCode, this); }}).ok);
		assertTrue(login(PHONE, "new1").ok);
		assertFalse(login(PHONE, "pw1").ok);
	}

	@Test
	public void deviceBoundListedRenamedAndUnbound() throws Exception {
		register(PHONE, "pw1");
		login(PHONE, "pw1");
		cloud.registerDevice(4321, "WIFI00ABCDEF", "127.0.0.1", "APC00123456", "10012", 0x61, "1.0.2");
		// A key the server never registered is refused with ERR_NOT_REGISTERED.
		assertEquals(CloudServer.ERR_NOT_REGISTERED, call(new Reply<Object>() {{ sdk.asyncBindDeviceByKey(1111, this); }}).code);
		assertTrue(call(new Reply<Object>() {{ sdk.asyncBindDeviceByKey(4321, this); }}).ok);
		List<SmartDevice> list = devices();
		assertEquals(1, list.size());
		SmartAppliance apc = list.get(0).subDeviceList.get(0);
		assertEquals("APC00123456", apc.devSerial);
		assertEquals("WIFI00ABCDEF", apc.devParent);
		assertEquals("10012", apc.devBrand);
		assertEquals(0x61, apc.devType);
		// The owner sees devBelong 0. The receiver in the share test sees the level that addShare
		// passed.
		assertEquals(0, apc.devBelong);

		assertTrue(call(new Reply<Object>() {{ sdk.modifyDeviceName("客厅空调", "APC00123456", this); }}).ok);
		// The name comes back URL-encoded, so it is decoded as UTF-8 before comparing.
		assertEquals("客厅空调", URLDecoder.decode(devices().get(0).subDeviceList.get(0).devName, "UTF-8"));

		assertTrue(call(new Reply<Object>() {{ sdk.unbindDevice("APC00123456", this); }}).ok);
		assertTrue(devices().isEmpty());
		// Binding again by gateway serial restores the single device after the unbind.
		assertTrue(call(new Reply<Object>() {{ sdk.bindDevice("ABCDEF", "WIFI00ABCDEF", "12345678", this); }}).ok);
		assertEquals(1, devices().size());
	}

	@Test
	public void deviceSharedListedAndCancelled() {
		register(OTHER, "pw2");
		SmartAppliance apc = boundDevice();
		assertTrue(call(new Reply<Object>() {{ sdk.addShare(OTHER, apc.devParent, apc.devSerial, 3, "", "", this); }}).ok);
		// A second share of the same device to the same user is refused with ERR_SHARE, even at a
		// different level.
		assertEquals(CloudServer.ERR_SHARE, call(new Reply<Object>() {{ sdk.addShare(OTHER, apc.devParent, apc.devSerial, 1, "", "", this); }}).code);
		Reply<List<ShareUserBean>> shares = new Reply<List<ShareUserBean>>();
		sdk.obtainMineShare(apc.devParent, apc.devSerial, shares);
		assertEquals(1, shares.await().value.size());
		ShareUserBean share = shares.value.get(0);
		assertEquals(OTHER, share.getDestUser());

		// Logging in as OTHER switches the session, so the device list is the receiver's.
		login(OTHER, "pw2");
		assertEquals(3, devices().get(0).subDeviceList.get(0).devBelong);

		login(PHONE, "pw1");
		// Deleting by the share's sId empties both the owner's share list and the receiver's
		// device list.
		assertTrue(call(new Reply<Object>() {{ sdk.delShare(share.getsId(), this); }}).ok);
		Reply<List<ShareUserBean>> after = new Reply<List<ShareUserBean>>();
		sdk.obtainMineShare(apc.devParent, apc.devSerial, after);
		assertTrue(after.await().value.isEmpty());
		login(OTHER, "pw2");
		assertTrue(devices().isEmpty());
	}

	@Test
	public void weatherForAPlace() {
		register(PHONE, "pw1");
		login(PHONE, "pw1");
		Reply<WeatherBean> r = new Reply<WeatherBean>();
		sdk.queryWeather("广东省", "深圳市", "南山区", r);
		WeatherBean weather = r.await().value;
		assertEquals("南山区", weather.getCity());
		// The temperature comes back as digits only.
		assertTrue(weather.getT().matches("\\d+"));
		assertFalse(weather.getWeather().isEmpty());
	}

	@Test
	public void commonSendAndUnLoginRoundTrips() {
		SmartAppliance apc = boundDevice();
		String params = "devSN=" + apc.devParent + "&subSN=" + apc.devSerial + "&productId=00016100";
		Reply<ResponseObject> control = new Reply<ResponseObject>();
		// The control payload is stored by the server, and the query that follows must return it
		// byte for byte.
		sdk.commonSend("/apc/control", "cmdRequest", params, null, "{\"power\":1}".getBytes(), control);
		assertEquals(0, control.await().code);
		Reply<ResponseObject> query = new Reply<ResponseObject>();
		sdk.commonSend("/apc/query", "queryApcStatus", params, null, "{}".getBytes(), query);
		assertEquals("{\"power\":1}", new String(query.await().value.retData));

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("type", 2);
		Reply<ResponseObject> help = new Reply<ResponseObject>();
		sdk.commonSendUnLogin("/public/info", "getInfoList", "", data, help);
		String xml = new String(help.await().value.retData);
		// The unlogged list for type 2 must contain one entry and must not contain the other.
		assertTrue(xml.contains("如何添加设备"));
		assertFalse(xml.contains("新品空调上市"));

		Reply<ResponseObject> unknown = new Reply<ResponseObject>();
		sdk.commonSendUnLogin("/public/info", "noSuchThing", "", data, unknown);
		assertFalse(unknown.await().ok);
		// An unknown function name fails with ERR_UNKNOWN_FUNCTION.
		assertEquals(CloudServer.ERR_UNKNOWN_FUNCTION, unknown.code);
	}

	@Test
	public void emailCallsReachTheCloudWhileLoggedOut() {
		AliDeLanSDK ali = AliDeLanSDK.getInstance(RuntimeEnvironment.getApplication());
		// addUser returns the stored user, whose email is set directly here.
		cloud.addUser(PHONE, "pw1").email = "a@b.c";
		assertTrue(call(new Reply<Object>() {{ ali.resetPasswordByEmail(PHONE, "a@b.c", this); }}).ok);
		// An email that does not match the account is refused with ERR_NO_USER.
		assertEquals(CloudServer.ERR_NO_USER, call(new Reply<Object>() {{ ali.resetPasswordByEmail(PHONE, "x@b.c", this); }}).code);
		assertTrue(call(new Reply<Object>() {{ ali.reActiveByEmail(PHONE, "a@b.c", this); }}).ok);
	}

	@Test
	public void callsNoScreenReachesAnswerFromTheCloud() {
		AliDeLanSDK ali = AliDeLanSDK.getInstance(RuntimeEnvironment.getApplication());
		register(PHONE, "pw1");
		login(PHONE, "pw1");
		assertEquals(2, ali.checkUserInfoIntact());
		assertTrue(call(new Reply<Object>() {{ ali.networkTest(this); }}).ok);
		assertTrue(call(new Reply<Object>() {{ ali.obtainImageAuthCode("corp", "1", this); }}).ok);

		// Op 3 sends a code to the new number, which modiPhoneNumber then uses.
		sms(3, OTHER);
		String smsCode = cloud.smsCode(OTHER);
		assertTrue(call(new Reply<Object>() {{ ali.modiPhoneNumber(PHONE, "pw1", OTHER, smsCode, this); }}).ok);
		assertEquals(OTHER, userInfo().getMobile());

		Reply<AppVersionBean> version = new Reply<AppVersionBean>();
		ali.checkAppVersion("com.delan.app.syretro", version);
		assertTrue(version.await().value.verCode > 0);
		Reply<List<ShareDeviceBean>> others = new Reply<List<ShareDeviceBean>>();
		ali.obtainOthersShare(others);
		assertTrue(others.await().value.isEmpty());

		HashMap<String, String> advice = new HashMap<String, String>();
		advice.put("content", "很好用");
		assertTrue(call(new Reply<Object>() {{ ali.submitAdvise(advice, this); }}).ok);
		assertEquals("很好用", cloud.opinions.get(0).get("content"));
		Reply<ResponseObject> upload = new Reply<ResponseObject>();
		ali.uploadImages(cloud.address(), "/v2/usr/info", new byte[] { 1, 2, 3 }, "imagesType=jpg", "baseUploadImage", upload);
		// The upload response must carry an images attribute pointing under the server's
		// /files/upload/ path.
		assertTrue(new String(upload.await().value.retData).contains("images=\"" + cloud.address() + "/files/upload/"));
		Reply<Object> logout = new Reply<Object>();
		sdk.logout(logout);
		assertTrue(logout.await().ok);
		assertTrue(call(new Reply<Object>() {{ ali.diconnect(this); }}).ok);
		// After logout and disconnect, login fails with -1, the same code as before any connect.
		assertEquals(-1, login(PHONE, "pw1").code);
	}
}
