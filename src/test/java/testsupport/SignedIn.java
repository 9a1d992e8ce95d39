package testsupport;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.utils.GlobalStatic;

/** A seeded account, logged in and saved the way the app's login screen leaves it. */
public class SignedIn {
	public static CloudServer.User as(CloudServer cloud, String phone, String pwd) {
		CloudServer.User user = cloud.addUser(phone, pwd);
		Reply<Object> login = new Reply<Object>();
		MyApplication.sdk.login(phone, pwd, "", login);
		assertTrue(login.await().ok);
		GlobalStatic.savaLoginUserConfig(RuntimeEnvironment.getApplication(), phone, pwd);
		Common.IS_LOGIN = true;
		return user;
	}
}
