package syretro.delan.app.com.ui.groupManagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.DeviceHome.row;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.delan.app.syretro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.CloudServer;
import syretro.delan.app.com.syretro.MainActivity;
import testsupport.DeviceHome;
import testsupport.Screens;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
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

    private static groupManagementActivity groups(MainActivity main) {
        main.findViewById(R.id.layout_grouping).performClick();
        return Screens.follow(groupManagementActivity.class);
    }

    /** the devices of each group, the ungrouped last */
    private static String members() {
        // Joins each group's name with its devices as getDevSN prints them, so 客厅 holding APC002
        // gives 客厅[APC002]; the ungrouped entry comes last.
        StringBuilder sb = new StringBuilder();
        for (GroupSimpleBean g : GroupAPI.groupSimpleBeans) {
            sb.append(g.getGrpName()).append(g.getDevSN()).append(' ');
        }
        return sb.toString().trim();
    }

    private static void touch(ListView list, int action, int y) {
        // Goes through dispatchTouchEvent so the list's own touch handling, which does the
        // dragging, receives it.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void groupsAreAddedWithTheirChecksAndDeletedBySwipe() {
        home.group("客厅");
        groupManagementActivity manage = groups(home.enter());
        // rightTV opens the group editor.
        manage.rightTV.performClick();
        final EditGroupActivity edit = Screens.follow(EditGroupActivity.class);
        final ListView list = (ListView) edit.findViewById(R.id.list_view);
        edit.findViewById(R.id.layout_add_group).performClick();
        // A name that is too long toasts group_edit_too_long, and an existing name toasts
        // group_name_exit; only 卧室 is added.
        DeviceHome.input("客厅卧室厨房书房阳台餐厅衣帽间");
        DeviceHome.toast(R.string.group_edit_too_long);
        edit.findViewById(R.id.layout_add_group).performClick();
        DeviceHome.input("客厅");
        DeviceHome.toast(R.string.group_name_exit);
        edit.findViewById(R.id.layout_add_group).performClick();
        DeviceHome.input("卧室");
        // The add counts as done only when the second row is shown and the progress view has
        // hidden.
        Screens.await(() -> list.getAdapter().getCount() == 2 && !edit.isProgressVisible());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        View first = row(list, 0);
        assertEquals("客厅", ((TextView) first.findViewById(R.id.txt_group_name)).getText().toString());
        // Deleting takes two taps, the delete button and then the commit.
        first.findViewById(R.id.btn_delete_edit).performClick();
        first.findViewById(R.id.txt_commit_delete_edit).performClick();
        Screens.await(() -> list.getAdapter().getCount() == 1 && !edit.isProgressVisible());
        assertEquals("卧室[] 未分组[]", members());
    }

    @Test
    public void devicesMovedByWheelDeleteAndDragAreSavedOrDiscarded() {
        home.bind("APC001", 97);
        home.bind("APC002", 97);
        home.group("客厅", "APC001");
        home.group("卧室");
        MainActivity main = home.enter();
        final groupManagementActivity manage = groups(main);
        ListView list = (ListView) manage.findViewById(R.id.pinned_section_list_view);
        // 卧室 takes the ungrouped APC002 from the wheel
        list.performItemClick(null, 1, 1);
        row(list, 1).findViewById(R.id.layout_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.one_wheel_confirm).performClick();
        // 客厅's APC001 is deleted to the ungrouped devices
        list.performItemClick(null, 0, 0);
        View apc001 = row(list, 1);
        apc001.findViewById(R.id.btn_delete).performClick();
        apc001.findViewById(R.id.txt_commit_delete).performClick();
        // APC002 (row 2, under 卧室) is dragged above 卧室 (row 1), into 客厅
        Screens.idle(100);
        View from = list.getChildAt(2), to = list.getChildAt(1);
        // Pressing the row's middle and holding for one second starts the drag; moving to just
        // under 卧室's top drops APC002 above it, into 客厅.
        touch(list, MotionEvent.ACTION_DOWN, (from.getTop() + from.getBottom()) / 2);
        Screens.idle(1000);
        touch(list, MotionEvent.ACTION_MOVE, to.getTop() + 1);
        touch(list, MotionEvent.ACTION_UP, to.getTop() + 1);
        assertEquals("客厅[APC002] 卧室[] 未分组[APC001]", members());

        // Back asks whether to save; answering yes saves and toasts 修改成功.
        manage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DeviceHome.answer(true);
        Screens.await(manage::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("客厅[APC002] 卧室[] 未分组[APC001]", members());

        final groupManagementActivity again = groups(main);
        // 客厅 is still expanded
        View apc002 = row((ListView) again.findViewById(R.id.pinned_section_list_view), 1);
        apc002.findViewById(R.id.btn_delete).performClick();
        apc002.findViewById(R.id.txt_commit_delete).performClick();
        assertEquals("客厅[] 卧室[] 未分组[APC001, APC002]", members());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Answering no discards the change, so the list returns to the saved state.
        DeviceHome.answer(false);
        Screens.await(again::isFinishing);
        assertEquals("客厅[APC002] 卧室[] 未分组[APC001]", members());
    }
}
