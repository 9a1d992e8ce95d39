package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;

import standin.CloudServer;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.syretro.MainActivity;
import syretro.delan.app.com.syretro.WelcomeActivity;
import syretro.delan.app.com.ui.groupManagement.GroupSimpleBean;
import syretro.delan.app.com.utils.GlobalStatic;
import syretro.delan.app.com.utils.XmlParser;

/**
 * A user whose appliances registered at the stand-in cloud and are bound to them; enter() reaches
 * MainActivity the app's way, the saved login running the splash's auto-login.
 */
public class DeviceHome {
	public static final String PHONE = "13800000001";
	public static final String PLUGIN = "X_10012_97";
	private final CloudServer cloud;
	private int keys = 4000;

	public DeviceHome(CloudServer cloud) {
		this.cloud = cloud;
		cloud.addUser(PHONE, "pw1");
		Reply<Object> login = new Reply<Object>();
		MyApplication.sdk.login(PHONE, "pw1", "", login);
		assertTrue(login.await().ok);
	}

	/** an appliance of brand 10012 and this type registers (in Wi-Fi module "W" + sn) and is bound */
	public CloudServer.Device bind(String sn, int type) {
		CloudServer.Device device = cloud.registerDevice(++keys, "W" + sn, "127.0.0.1", sn, "10012", type, "1.0.2");
		Reply<Object> bind = new Reply<Object>();
		MyApplication.sdk.asyncBindDeviceByKey(keys, bind);
		assertTrue(bind.await().ok);
		return device;
	}

	/** a group at the cloud holding these appliances */
	public void group(String name, String... sns) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		assertTrue(send("addGroup", params).ok);
		ArrayList<GroupSimpleBean> groups = new ArrayList<GroupSimpleBean>();
		XmlParser.parseGroupList(send("listGroup", new HashMap<String, Object>()).value.retData, groups);
		for (String sn : sns) {
			params.put("grpId", groups.get(groups.size() - 1).getGrpId());
			params.put("devSN", "W" + sn);
			params.put("subSN", sn);
			assertTrue(send("addMember", params).ok);
		}
	}

	private Reply<ResponseObject> send(String fun, HashMap<String, Object> params) {
		Reply<ResponseObject> r = new Reply<ResponseObject>();
		MyApplication.sdk.commonSend("/v2/dev/group", fun, "", params, null, r);
		return r.await();
	}

	/** the served plugin, installed in the app's plugin folder with this version */
	public static File installPlugin(String version) throws Exception {
		File served = new File(System.getProperty(CloudServer.PLUGINS_PROPERTY, "stubs/plugins"), PLUGIN);
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "PlugFilePath/" + PLUGIN);
		dir.mkdirs();
		for (File f : served.listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.write(new File(dir, "version.txt").toPath(), version.getBytes("UTF-8"));
		return dir;
	}

	/** row i of a list as its adapter draws it (headers left out) */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** types into the latest dialog's input box (DialogUtils puts it in a frame) and confirms */
	public static void input(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** answers the latest dialog with its positive or negative button */
	public static void answer(boolean yes) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** waits for this toast */
	public static void toast(final int text) {
		Screens.await(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** the screen an entry of the personal tab opens */
	public static <T extends Activity> T fromPersonal(MainActivity main, int entry, Class<T> screen) {
		((RadioButton) ((RadioGroup) main.findViewById(R.id.main_rg)).getChildAt(3)).setChecked(true);
		Screens.idle(100);
		main.findViewById(entry).performClick();
		return Screens.follow(screen);
	}

	public MainActivity enter() {
		Application app = RuntimeEnvironment.getApplication();
		GlobalStatic.savaLoginUserConfig(app, PHONE, "pw1");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return Screens.follow(MainActivity.class);
	}
}
