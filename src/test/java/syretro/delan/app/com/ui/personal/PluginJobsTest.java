/*
 * Drives the plugin list screen of the personal tab against a local CloudServer that is started
 * fresh for each test and stopped after it. Each test installs a plugin folder at version 1.0.0
 * and may add sibling folders beside it. It then uses open to enter the app and reach the loaded
 * list. The tests click rows and their delete controls, then check the dialogs, toasts, version
 * file on disk, static PlugUpDateBean.updateNum counter and adapter count.
 */
package syretro.delan.app.com.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.DeviceHome.row;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.delan.app.syretro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import standin.CloudServer;
import syretro.delan.app.com.bean.PlugUpDateBean;
import syretro.delan.app.com.syretro.MainActivity;
import testsupport.DeviceHome;
import testsupport.Screens;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** the plugin at 1.0.0 (the cloud serves 1.0.1) and these other folders, listed on the plugin screen */
    private ListView open(File plugin, String... others) {
        // The storage state is set before the app is entered, so that it is already in place when
        // the plugin screen reads the folders under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = new DeviceHome(cloud).enter();
        for (String other : others) {
            // Each extra name becomes a directory beside the plugin. It is made before the plugin
            // screen opens, so the first listing already includes it.
            new File(plugin.getParentFile(), other).mkdirs();
        }
        final MyPluginActivity plugins = DeviceHome.fromPersonal(main, R.id.my_insert_rl, MyPluginActivity.class);
        final ListView list = (ListView) plugins.findViewById(R.id.list_view);
        // Returns only after the adapter is set and the progress indicator is gone, so callers
        // read a finished list rather than one still loading.
        Screens.await(() -> list.getAdapter() != null && !plugins.isProgressVisible());
        return list;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name_text)).getText().toString();
    }

    @Test
    public void installedPluginsAreNamedUpdatedWhenFlaggedAndDeleted() throws Exception {
        File plugin = DeviceHome.installPlugin("1.0.0");
        ListView list = open(plugin);
        View row = row(list, 0);
        assertEquals("空调", name(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.update_plug_tv).getVisibility());

        // With the update mark showing, a row click asks whether to update rather than doing
        // anything else; answering yes starts the download.
        list.performItemClick(null, 0, 0);
        assertEquals(list.getContext().getString(R.string.plug_should_update), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        DeviceHome.answer(true);
        DeviceHome.toast(R.string.plug_update_success);
        // Reading the version file back proves that the 1.0.1 archive was unpacked over the
        // folder, not just reported by the toast.
        assertEquals("1.0.1", new String(Files.readAllBytes(new File(plugin, "version.txt").toPath()), "UTF-8").trim());
        // updateNum is static and counts pending updates; after the only one succeeds it is 0, and
        // the mark on the row is hidden.
        assertEquals(0, PlugUpDateBean.updateNum);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.update_plug_tv).getVisibility());

        row(list, 0).findViewById(R.id.delete_layout).performClick();
        // Deleting the only row removes the folder from disk and leaves the adapter empty.
        assertFalse(plugin.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aBrokenDownloadLeavesThePluginToUpdate() throws Exception {
        // The served zip is fetched and then replaced with its first half. For example, a
        // 1000-byte archive is served as 500 bytes, so the download ends but cannot be unpacked.
        String zip = "/files/plugins/" + DeviceHome.PLUGIN + ".zip";
        byte[] served = new URL(cloud.address() + zip).openStream().readAllBytes();
        cloud.putFile(zip, Arrays.copyOf(served, served.length / 2));
        ListView list = open(DeviceHome.installPlugin("1.0.0"));
        list.performItemClick(null, 0, 0);
        DeviceHome.answer(true);
        DeviceHome.toast(R.string.plug_update_failure);
        // After the failed update the counter stays at 1 and the row keeps its update mark.
        assertEquals(1, PlugUpDateBean.updateNum);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.update_plug_tv).getVisibility());
    }

    @Test
    public void aFolderWithoutItsDeviceIsListedAndEachRowDeletesItsOwn() throws Exception {
        File plugin = DeviceHome.installPlugin("1.0.0");
        // This folder name has no bound device behind it, yet the list shows it under its folder
        // name.
        File other = new File(plugin.getParentFile(), "X_10012_98");
        ListView list = open(plugin, other.getName());
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not fixed, so the plugin's row is found by its display name, and the other
        // row is 1 - mine: 0 gives 1, and 1 gives 0.
        int mine = "空调".equals(name(row(list, 0))) ? 0 : 1;
        assertEquals(other.getName(), name(row(list, 1 - mine)));
        // Deleting the plugin's row must remove only its own folder and leave the sibling on disk.
        row(list, mine).findViewById(R.id.delete_layout).performClick();
        assertFalse(plugin.exists());
        assertTrue(other.exists());
    }
}
