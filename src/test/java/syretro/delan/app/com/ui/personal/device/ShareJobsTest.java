/*
 * Tests the device share list and share detail screens with two accounts on a local CloudServer.
 * setUp registers one device, logs in as OWNER and binds the device, so every test starts with the
 * owner holding one unshared device. The tests switch accounts through login to see the receiving
 * side. They reach screens through openList and openDetail, which let each activity settle before
 * it is read. The checks combine toasts, list adapters and direct SDK calls such as
 * obtainDeviceList.
 */
package syretro.delan.app.com.ui.personal.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.bean.SmartAppliance;
import com.ixralin.bean.SmartDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.CloudServer;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.utils.GlobalStatic;
import testsupport.Reply;
import testsupport.Screens;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * OWNER binds the device and shares it, while OTHER only receives shares.
     */
    private static final String OWNER = "13800000001";
    private static final String OTHER = "13900000002";
    private CloudServer cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        app = RuntimeEnvironment.getApplication();
        cloud.addUser(OWNER, "pw1");
        cloud.addUser(OTHER, "pw2");
        // The device is registered with the cloud before binding, under the parent serial
        // WIFI00ABCDEF and the serial APC00123456 that addShare uses below.
        cloud.registerDevice(4321, "WIFI00ABCDEF", "127.0.0.1", "APC00123456", "10012", 0x61, "1.0.2");
        login(OWNER, "pw1");
        Reply<Object> bound = new Reply<Object>();
        MyApplication.sdk.bindDevice("ABCDEF", "WIFI00ABCDEF", "12345678", bound);
        // Every test relies on this bind, so a failed reply stops the test here.
        assertTrue(bound.await().ok);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** logs in as the app does at start, with the account it saved */
    private void login(String user, String pwd) {
        Reply<Object> login = new Reply<Object>();
        MyApplication.sdk.login(user, pwd, "", login);
        assertTrue(login.await().ok);
        // Both the SDK session and the saved account are switched, so screens opened after a later
        // login act as that user.
        GlobalStatic.savaLoginUserConfig(app, user, pwd);
    }

    private void shareWithOther() {
        Reply<Object> shared = new Reply<Object>();
        // Shares with level 3, which the receiving side reads back as devBelong 3.
        MyApplication.sdk.addShare(OTHER, "WIFI00ABCDEF", "APC00123456", 3, "", "", shared);
        assertTrue(shared.await().ok);
    }

    /** the list screen as the personal page opens it, once its device list has come */
    private ListView[] openList() {
        DeviceShareListActivity list = Screens.open(DeviceShareListActivity.class, new Intent(app, DeviceShareListActivity.class));
        // Settling lets the screen's device requests finish. Index 0 of the returned array is the
        // own-devices page and index 1 the received page.
        Screens.settle(list);
        return new ListView[] { (ListView) list.findViewById(R.id.device_share_list), (ListView) list.findViewById(R.id.device_received_list) };
    }

    private DeviceShareDetailActivity openDetail() {
        ListView mine = openList()[0];
        // Clicking the share icon on the first own device opens the share detail screen for that
        // device.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.share_img).performClick();
        DeviceShareDetailActivity detail = Screens.follow(DeviceShareDetailActivity.class);
        Screens.settle(detail);
        return detail;
    }

    /**
     * Each call types one name, confirms and settles, then returns the latest toast, so that one
     * outcome of the share form is checked per call.
     */
    private String toastAfterSharingWith(DeviceShareDetailActivity detail, String user) {
        ((EditText) detail.findViewById(R.id.username_edit)).setText(user);
        detail.findViewById(R.id.confirm_button).performClick();
        Screens.settle(detail);
        return ShadowToast.getTextOfLatestToast();
    }

    private String userAt(ListView list, int position) {
        // Builds the row without a recycled view, so any position can be read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.share_user_text)).getText().toString();
    }

    @Test
    public void ownDevicesOnTheFirstPageAndSharedOnesOnTheSecond() {
        shareWithOther();
        ListView[] pages = openList();
        // As owner the device shows on the own page only. After switching to OTHER it moves to the
        // received page, with devBelong 3.
        assertEquals(1, pages[0].getAdapter().getCount());
        assertEquals(0, pages[1].getAdapter().getCount());

        login(OTHER, "pw2");
        pages = openList();
        assertEquals(0, pages[0].getAdapter().getCount());
        assertEquals(1, pages[1].getAdapter().getCount());
        assertEquals(3, ((SmartAppliance) pages[1].getAdapter().getItem(0)).devBelong);
        assertEquals("123456", ((TextView) pages[1].getAdapter().getView(0, null, pages[1]).findViewById(R.id.receive_name_text)).getText().toString());
    }

    @Test
    public void sharingChecksTheNameThenSharesReadOnly() {
        DeviceShareDetailActivity detail = openDetail();
        // A name of a single space counts as empty.
        assertEquals(app.getString(R.string.the_user_name_cannot_be_empty), toastAfterSharingWith(detail, " "));
        // Sharing to the owner's own account is refused with its own toast.
        assertEquals(app.getString(R.string.share_to_mine_error), toastAfterSharingWith(detail, OWNER));
        ((CheckBox) detail.findViewById(R.id.read_checked)).setChecked(true);
        // With the read box checked the share succeeds. The user list then holds OTHER and the
        // input is cleared, and a second share to OTHER gives the repeat toast.
        assertEquals(app.getString(R.string.device_share_success), toastAfterSharingWith(detail, OTHER));
        ListView users = (ListView) detail.findViewById(R.id.listview);
        assertEquals(1, users.getAdapter().getCount());
        assertEquals(OTHER, userAt(users, 0));
        assertEquals("", ((EditText) detail.findViewById(R.id.username_edit)).getText().toString());
        assertEquals(app.getString(R.string.share_to_user_repeat), toastAfterSharingWith(detail, OTHER));

        login(OTHER, "pw2");
        // The share made through the screen shows on the receiving side as devBelong 3, the same
        // value that level 3 gives through the SDK.
        assertEquals(3, ((SmartAppliance) openList()[1].getAdapter().getItem(0)).devBelong);
    }

    @Test
    public void stoppingAShareAsksThenTheUserLosesTheDevice() {
        shareWithOther();
        DeviceShareDetailActivity detail = openDetail();
        ListView users = (ListView) detail.findViewById(R.id.listview);
        // The delete icon on the first shared user asks for confirmation before anything is
        // removed.
        users.getAdapter().getView(0, null, users).findViewById(R.id.share_delete_img).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.control_prompt_remove_share), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(detail);
        // Confirming empties the user list. Logging in as OTHER then shows through the SDK that
        // the cloud no longer lists the device for that user.
        assertEquals(0, users.getAdapter().getCount());

        login(OTHER, "pw2");
        Reply<List<SmartDevice>> devices = new Reply<List<SmartDevice>>();
        MyApplication.sdk.obtainDeviceList(devices);
        assertEquals(0, devices.await().value.size());
    }
}
