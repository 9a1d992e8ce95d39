/*
 * Screen that hosts the drag-sort group list and decides what happens when the user leaves.
 * fillView builds a GroupAdapter from GroupAPI.getData() and wires the drop, remove and row-click
 * listeners, which edit through the adapter. Leaving by the back key or the left action calls
 * close. It finishes at once when nothing changed and otherwise asks whether to save, calling
 * modifyDevice for yes and reloading the group list for no. Results come back in sdkCallBack: a
 * successful save triggers a reload, and a loaded list finishes the screen.
 */
package syretro.delan.app.com.ui.groupManagement;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.delan.app.syretro.R;
import com.ixralin.app.Util.ToastUtil;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.DialogUtils;
import syretro.delan.app.com.widget.dslv.DragSortListView;

public class groupManagementActivity extends BaseActivity {

    private DragSortListView listView;
    private GroupAdapter adapter;
    private GroupAPI groupAPI;

    @Override
    protected void initView() {
        setView(R.layout.activity_group_management);
        super.initView();
        listView = (DragSortListView) this.findViewById(R.id.pinned_section_list_view);
    }


    @Override
    protected void fillView() {
        setActionBarTitle(R.string.group_management);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        doHiddenRightAction();
        setActionBarRightText(getString(R.string.group_edit));
        super.fillView();
        listView.setAdapter(null);
        listView.setDropListener(onDrop);
        listView.setRemoveListener(onRemove);
        listView.setDragListener(onDrag);
        adapter = new GroupAdapter(this, GroupAPI.getData());
        listView.setAdapter(adapter);
        listView.setDragEnabled(true);
        listView.setOnItemClickListener(getListenerForListView());
        // Created after the adapter; close and sdkCallBack call it, so fillView has to run before
        // the user can leave.
        groupAPI = new GroupAPI(this);
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        close();
    }

    @Override
    public void doClickRightTextAction() {
        super.doClickRightTextAction();
        gotoActivityForResult(this, EditGroupActivity.class, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The edit screen may have changed the shared data, so the rows are rebuilt. This
            // refresh leaves the adapter's changed flag as it was.
            adapter.refresh(GroupAPI.getData());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            close();
            // Back is consumed so the save prompt in close runs instead of a plain finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {
            switch (funId) {
                // device changes saved
                case 20003:
                    ToastUtil.showShort(this, "修改成功");
                    // Reloads the groups after a save, and the 20007 callback for that reload then
                    // finishes the screen.
                    groupAPI.obtainGroupList();
                    break;
                // group list obtained
                case 20007:
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);
        }
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Row 0 is refused because insert reads the row above the target; dropping a row onto
            // itself changes nothing.
            if (to == 0 || from == to) {
                return;
            }
            // The bean is read before remove because remove replaces the adapter's rows, and to
            // then indexes the rows left after that removal.
            GroupBean item = adapter.getItem(from);
            adapter.remove(from);
            adapter.insert(item, to);
        }
    };

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            adapter.remove(which);
        }
    };

    private DragSortListView.DragListener onDrag = new DragSortListView.DragListener() {

        @Override
        public void drag(int from, int to) {
        }
    };

    private AdapterView.OnItemClickListener getListenerForListView() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GroupBean bean = adapter.getItem(position);
                // Only header rows react. Any open swipe menu is closed, the group's expanded flag
                // is flipped, and the rows are rebuilt.
                if (bean.type != GroupBean.ITEM) {
                    adapter.closeMenu();
                    GroupAPI.isShown.set(bean.sectionPosition, !GroupAPI.isShown.get(bean.sectionPosition));
                    adapter.refresh(GroupAPI.getData());
                }
            }
        };
    }

    public void close() {
        // Saving leads to modifyDevice, then a reload on 20003, then finish on 20007. Declining
        // goes straight to the reload, whose 20007 callback finishes the screen.
        if (!adapter.isChanged()) {
            finish();
        } else {
            DialogUtils.confirmDialog("是否保存修改？", this, new DialogUtils.DialogCallBack<Object>() {
                @Override
                public void onPositiveButton(Object o) {
                    super.onPositiveButton(o);
                    groupAPI.modifyDevice();
                }

                @Override
                public void onNegativeButton(Object o) {
                    super.onNegativeButton(o);
                    groupAPI.obtainGroupList();
                }
            });

        }
    }
}
