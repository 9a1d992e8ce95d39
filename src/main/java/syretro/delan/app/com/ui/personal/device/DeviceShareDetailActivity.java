/*
 * Lists the accounts that one device is shared with, and lets the owner add or remove shares. The
 * appliance arrives as the "EXAR_DATA" intent extra, and onResume fetches its share list. Each SDK
 * reply goes to setHandlerCallBack with a function id (15 for fetch, 17 for add, 18 for delete),
 * and sdkCallBack dispatches on that id. A successful fetch refills the list view. A successful
 * add or delete starts a new fetch, so the list is reloaded from the server rather than edited
 * locally.
 */
package syretro.delan.app.com.ui.personal.device;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.app.Util.ToastUtil;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartAppliance;

import java.util.List;

import syretro.delan.app.com.adapter.DeviceShare2Adapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.DialogUtils;
import syretro.delan.app.com.utils.GlobalStatic;

public class DeviceShareDetailActivity extends BaseActivity {
    private ListView listview;
    private TextView hintText, readText,hintText2;
    private List<ShareUserBean> list;
    private DeviceShare2Adapter adapter;
    private SmartAppliance appliance;
    private String curUserName;

    @Override
    protected void initView() {
        // The extra is read before the layout is set, and every later SDK call takes devParent and
        // devSerial from it. It must therefore be present before any request is sent.
        appliance = (SmartAppliance) getIntent().getSerializableExtra("EXAR_DATA");
        setView(R.layout.activity_device_share2);
        super.initView();
        hintText = (TextView) findViewById(R.id.hint_text);
        listview = (ListView) findViewById(R.id.listview);
        readText = (TextView) findViewById(R.id.read_text);
        findViewById(R.id.confirm_button).setOnClickListener(this);
    }

    private EditText getUsernameEdit() {
        return (EditText) findViewById(R.id.username_edit);
    }

    private void clearUsernameEdit() {
        ((EditText) findViewById(R.id.username_edit)).setText("");
    }

    private CheckBox getReadChecked() {
        return (CheckBox) findViewById(R.id.read_checked);
    }

    @Override
    protected void fillView() {
        setActionBarTitle(R.string.device_share);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        // If this runs before the fetch has answered, the adapter is built with list still null.
        // The fetch's success branch in sdkCallBack calls setListView again with the result.
        setListView();
    }

    @Override
    protected void onResume() {
        // Fetching here rather than once at creation reloads the shares each time the screen comes
        // back to the front.
        super.onResume();
        obtainMineShare();
    }

    private void obtainMineShare() {
        showProgressDialog(R.string.control_prompt_getting_my_share_list);
        // Success stores the returned list before reporting, so the setListView call made from
        // sdkCallBack sees the new data. Failure leaves the previous list in place.
        sdk.obtainMineShare(appliance.devParent, appliance.devSerial, new ResponseMethod<List<ShareUserBean>>() {
            @Override
            public void failure(int i) {
                setHandlerCallBack(15, i);
            }

            @Override
            public void success(int i, List<ShareUserBean> shareUserBeen) {
                list = shareUserBeen;
                setHandlerCallBack(15, i);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                addShare();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void addShare() {
        // Share type 1 is sent by default, and 3 is sent when the read_checked box is ticked.
        int shareType = 1;
        if (getReadChecked().isChecked()) {
            shareType = 3;
        }

        curUserName = getUsernameEdit().getText().toString().trim();
        // The checks run in this order: empty name, a name already in the adapter's rows (exact
        // match on destUser after the input is trimmed), then the logged-in user's own name. The
        // first check that fails shows a message and nothing is sent. For example, "  bob "
        // becomes "bob" and is refused if a row with destUser "bob" exists.
        if (curUserName == null || "".equals(curUserName)) {
            ToastUtil.showShort(this, getString(R.string.the_user_name_cannot_be_empty));
            return;
        }
        for (ShareUserBean user : adapter.getData()) {
            if (curUserName.equals(user.getDestUser())) {
                showMsg(getString(R.string.share_to_user_repeat));
                return;
            }
        }
        if (curUserName.equals(GlobalStatic.getLoginUser(this))) {
            showMsg(R.string.share_to_mine_error);
            return;
        }
        showProgressDialog(R.string.control_prompt_adding_share);
        // The two trailing arguments are sent as empty strings. Success and failure both report id
        // 17, so sdkCallBack alone decides between the success toast and the error prompt.
        sdk.addShare(
                curUserName,
                appliance.devParent,
                appliance.devSerial,
                shareType,
                "",
                "", new ResponseMethod<Object>() {

                    @Override
                    public void success(int i, Object o) {
                        setHandlerCallBack(17, i);
                    }

                    @Override
                    public void failure(int i) {
                        setHandlerCallBack(17, i);
                    }
                });
    }


    private void setListView() {
        // The adapter is created once and later calls only hand it the new list. However, the list
        // view's adapter and the delete listener are set again on every call.
        if (adapter == null) {
            adapter = new DeviceShare2Adapter(this, list);
        } else {
            adapter.notify(list);
        }

        listview.setAdapter(adapter);
        adapter.setOnDeleteClickListener(new DeviceShare2Adapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClickListener(final int position) {
                DialogUtils.confirmDialog(getString(R.string.control_prompt_remove_share), DeviceShareDetailActivity.this, new DialogUtils.DialogCallBack() {
                    @Override
                    public void onPositiveButton(Object t) {
                        delShare(adapter.getItem(position));
                    }
                });

            }
        });
    }

    private void delShare(ShareUserBean user) {
        showProgressDialog(R.string.control_prompt_deleting_share);
        // The share is removed by its sId, and both outcomes report id 18.
        sdk.delShare(user.getsId(), new ResponseMethod<Object>() {
            @Override
            public void success(int i, Object o) {
                setHandlerCallBack(18, i);
            }

            @Override
            public void failure(int i) {
                setHandlerCallBack(18, i);
            }
        });
    }

    @Override
    public void doClickLeftAction() {
        // The back arrow closes this screen after the base action has run.
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // Any non-zero code, whatever the request, goes to the shared error prompt and leaves the
        // screen as it was.
        if (errorCode == 0) {
            if (funId == 15) {
                setListView();
            }
            if (funId == 18) {
                obtainMineShare();
            }
            // After a successful add, the name field is cleared and the list is fetched again so
            // the new share appears.
            if (funId == 17) {
                ToastUtil.showLong(this, getString(R.string.device_share_success));
                clearUsernameEdit();
                obtainMineShare();

            }
        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);
        }
    }
}
