/*
 * Lists the user's groups for editing and lets the user add one through an input dialog or delete
 * one from the list. Adding and deleting go through GroupAPI, and the outcome comes back in
 * sdkCallBack. On success it marks a result for the caller and reloads the groups. On code 20007
 * it refreshes the adapter from the static GroupAPI.groupSimpleBeans.
 */
package syretro.delan.app.com.ui.groupManagement;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.delan.app.syretro.R;
import com.ixralin.app.Util.ToastUtil;

import java.util.ArrayList;

import syretro.delan.app.com.adapter.GroupEditAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.DialogUtils;

public class EditGroupActivity extends BaseActivity implements GroupEditAdapter.OnDeleteListener {

    private ListView listView;
    private ViewGroup layoutAddGroup;
    private GroupEditAdapter adapter;
    private ArrayList<GroupSimpleBean> list;
    private GroupAPI groupAPI;

    @Override
    protected void initView() {
        setView(R.layout.activity_group_edit);
        super.initView();
        listView = (ListView) findViewById(R.id.list_view);
        layoutAddGroup = (ViewGroup) findViewById(R.id.layout_add_group);
        groupAPI = new GroupAPI(this);
    }

    @Override
    protected void fillView() {
        setActionBarTitle(R.string.group_edit);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        layoutAddGroup.setOnClickListener(this);
        // list refers to the same object GroupAPI holds, not a copy.
        list = GroupAPI.groupSimpleBeans;
        adapter = new GroupEditAdapter(this, list);
        listView.setAdapter(adapter);
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_add_group:
                //添加分组
                DialogUtils.showInputDialog(EditGroupActivity.this, getString(R.string.group_edit_hint), new DialogUtils.DialogCallBack<String>() {
                    @Override
                    public void onPositiveButton(String s) {
                        super.onPositiveButton(s);
                        // Names of up to 14 chars are accepted and a 15-char name only shows the
                        // too-long toast. The duplicate check is exact and case-sensitive, so
                        // "Home" and "home" can both exist.
                        if (s.length() <= 14) {
                            for (int i = 0; i < GroupAPI.groupSimpleBeans.size(); i++) {
                                if (s.equals(GroupAPI.groupSimpleBeans.get(i).getGrpName())) {
                                    ToastUtil.showShort(EditGroupActivity.this, R.string.group_name_exit);
                                    // Leaves the dialog callback without calling addGroup.
                                    return;
                                }
                            }
                            groupAPI.addGroup(s);
                        } else {
                            ToastUtil.showShort(EditGroupActivity.this, getString(R.string.group_edit_too_long));
                        }

                    }
                });
                break;
        }
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {
            switch (funId) {
                case 20001:
                    // The starting activity receives RESULT_OK, and then the group list is
                    // requested again.
                    setResult(RESULT_OK);
                    groupAPI.obtainGroupList();
                    break;
                case 20002:
                    setResult(RESULT_OK);
                    groupAPI.obtainGroupList();
                    break;
                case 20007:
                    // Reads GroupAPI.groupSimpleBeans at this moment rather than the field saved
                    // in fillView.
                    adapter.notify(GroupAPI.groupSimpleBeans);
                    break;
            }
        } else {
            // Any nonzero code, whatever the call, only shows the error prompt and changes nothing
            // else.
            ToastErrorCode.showErrorPrompt(EditGroupActivity.this, errorCode);
        }
    }

    @Override
    public void onDelete(int id) {
        // Closes the adapter's open menu before the delete request is sent.
        adapter.closeMenu();
        groupAPI.deleteGroup(id);
    }
}
