package syretro.delan.app.com.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.nio.file.Files;

import standin.CloudServer;
import syretro.delan.app.com.bean.PlugUpDateBean;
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

    @Test
    public void installedPluginsAreNamedUpdatedWhenFlaggedAndDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File plugin = DeviceHome.installPlugin("1.0.0");
        DeviceHome home = new DeviceHome(cloud);
        final MyPluginActivity plugins = DeviceHome.fromPersonal(home.enter(), R.id.my_insert_rl, MyPluginActivity.class);
        final ListView list = (ListView) plugins.findViewById(R.id.list_view);
        Screens.await(() -> list.getAdapter() != null && !plugins.isProgressVisible());
        View row = row(list, 0);
        assertEquals("空调", ((TextView) row.findViewById(R.id.name_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.update_plug_tv).getVisibility());

        list.performItemClick(null, 0, 0);
        assertEquals(plugins.getString(R.string.plug_should_update), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        DeviceHome.answer(true);
        DeviceHome.toast(R.string.plug_update_success);
        assertEquals("1.0.1", new String(Files.readAllBytes(new File(plugin, "version.txt").toPath()), "UTF-8").trim());
        assertEquals(0, PlugUpDateBean.updateNum);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.update_plug_tv).getVisibility());

        row(list, 0).findViewById(R.id.delete_layout).performClick();
        assertFalse(plugin.exists());
        assertEquals(0, list.getAdapter().getCount());
    }
}
