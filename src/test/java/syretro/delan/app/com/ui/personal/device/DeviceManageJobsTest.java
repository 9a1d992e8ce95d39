/*
 * Tests the personal tab's device management and device detail screens against a local
 * CloudServer. setUp starts the cloud and a DeviceHome on it. Each test binds a device through
 * home before entering the app, so the first list load already holds it. manage opens the screen
 * and waits for its progress indicator to clear, while name and value read text out of rows.
 * Assertions check both what the screens show and the cloud's own records, such as the appliance
 * name and the device owner.
 */
package syretro.delan.app.com.ui.personal.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.DeviceHome.row;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.bean.SmartAppliance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.CloudServer;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.syretro.MainActivity;
import syretro.delan.app.com.ui.DeviceAPI;
import testsupport.DeviceHome;
import testsupport.Reply;
import testsupport.Screens;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageJobsTest {
    private CloudServer cloud;
    private DeviceHome home;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        home = new DeviceHome(cloud);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** the personal tab's device management, its list loaded */
    private DeviceManageActivity manage(MainActivity main) {
        final DeviceManageActivity manage = DeviceHome.fromPersonal(main, R.id.device_manage_rl, DeviceManageActivity.class);
        // Rows are read only after the progress indicator is gone, since the device list arrives
        // asynchronously.
        Screens.await(() -> !manage.isProgressVisible());
        return manage;
    }

    /**
     * Reads only row 0, because each test binds a single device.
     */
    private static String name(ListView list) {
        return ((TextView) row(list, 0).findViewById(R.id.name_text)).getText().toString();
    }

    @Test
    public void aDeviceIsRenamedAndUnboundFromItsSwipeMenu() {
        // The returned cloud record is kept so that renames and unbinding can be checked on the
        // cloud's side, not only on screen.
        final CloudServer.Device device = home.bind("APC001", 97);
        DeviceManageActivity manage = manage(home.enter());
        final ListView list = (ListView) manage.findViewById(R.id.list_device_manage);
        assertEquals("APC001", name(list));

        row(list, 0).findViewById(R.id.modify_layout).performClick();
        // The long name is refused with the too-long toast and nothing changes, so the edit is
        // opened again with a short name.
        DeviceHome.input("客厅里那台用了很多年的老式空调");
        DeviceHome.toast(R.string.device_name_too_long);
        row(list, 0).findViewById(R.id.modify_layout).performClick();
        DeviceHome.input("客厅空调");
        // The rename is applied asynchronously, so the test polls until the single row shows the
        // new name, then checks that the cloud stored it on the first appliance.
        Screens.await(() -> list.getAdapter().getCount() == 1 && "客厅空调".equals(name(list)));
        assertEquals("客厅空调", device.appliances.get(0).name);

        row(list, 0).findViewById(R.id.delete_layout).performClick();
        assertEquals(manage.getString(R.string.device_commit_unbind), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        DeviceHome.answer(true);
        // Once the device is unbound the list shows its empty text, and the cloud record's owner
        // becomes null.
        Screens.await(() -> manage.findViewById(R.id.text_no_device).getVisibility() == View.VISIBLE);
        assertNull(device.owner);
    }

    @Test
    public void detailsShowTheDeviceAndTheUsersItIsSharedWith() {
        // A second account is needed so that the device can later be shared with it.
        cloud.addUser("13900000002", "pw2");
        home.bind("APC001", 97);
        DeviceManageActivity manage = manage(home.enter());
        ListView list = (ListView) manage.findViewById(R.id.list_device_manage);
        list.performItemClick(null, 0, 0);
        DeviceDetailActivity detail = Screens.follow(DeviceDetailActivity.class);
        ListView rows = (ListView) detail.findViewById(R.id.list_view);
        // Waits for row 5 to read 0. The six values in rows 0 to 5 are then compared as one list,
        // so a mismatch shows them all.
        Screens.await(() -> !detail.isProgressVisible() && "0".equals(value(rows, 5)));
        assertEquals(Arrays.asList("APC001", "APC001", "1.0.2", "是", "在线", "0"), Arrays.asList(value(rows, 0), value(rows, 1), value(rows, 2), value(rows, 3), value(rows, 4), value(rows, 5)));
        rows.performItemClick(null, 5, 5);
        // With no shares, clicking row 5 only gives the share-personal toast.
        DeviceHome.toast(R.string.device_share_personal);

        // The share is made directly through the SDK, using the device's parent and serial from
        // DeviceAPI.devList. The reply is awaited so that the cloud holds the share before the
        // detail screen is opened again.
        SmartAppliance apc = DeviceAPI.devList.get(0);
        Reply<Object> share = new Reply<Object>();
        MyApplication.sdk.addShare("13900000002", apc.devParent, apc.devSerial, 1, "", "", share);
        share.await();
        list.performItemClick(null, 0, 0);
        // A new detail activity loads the share count afresh. It shows 1, and clicking that row
        // lists the shared account first.
        DeviceDetailActivity again = Screens.follow(DeviceDetailActivity.class);
        ListView shared = (ListView) again.findViewById(R.id.list_view);
        Screens.await(() -> "1".equals(value(shared, 5)));
        shared.performItemClick(null, 5, 5);
        assertEquals("13900000002", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
    }

    private static String value(ListView rows, int i) {
        // Builds the row from the adapter with no recycled view, so rows can be read even when the
        // list has not laid them out.
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.detail_value_text)).getText().toString();
    }
}
