/*
 * Lists the user's shipping addresses and leads to adding, editing and choosing a default.
 * fillView creates an empty list shared with AddressListAdapter and loads it with getConsignee.
 * That request's success handler clears and refills the same list from the parsed response, and
 * sdkCallBack under id 54 tells the adapter to redraw. Tapping a row opens AddressDetailedActivity
 * and the add button opens ReceiveAddressActivity; either one returning RESULT_OK triggers a
 * reload. Tapping an item's default area sends an update marking that address as default, and on
 * success (id 55) the list is reloaded.
 */
package syretro.delan.app.com.ui.personal.shippingAddress;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.app.Util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.bean.AddressBean;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.XmlParser;

/**
 * [地址列表]
 */
public class AddressListActivity extends BaseActivity implements AddressListAdapter.OnClickDefaultListener {
    private TextView btnAdd;
    private ListView listView;
    private AddressListAdapter adapter;
    /**
     * Backing list owned here and shared by reference with the adapter. It is refilled in place
     * and never replaced, so the adapter always reads the current rows.
     */
    private List<AddressBean> list;

    @Override
    protected void initView() {
        setView(R.layout.activity_address_list);
        super.initView();
        listView = (ListView) findViewById(R.id.list_view);
        btnAdd = (TextView) findViewById(R.id.btn_add);
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.address_shipping));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        btnAdd.setOnClickListener(this);
        list = new ArrayList<AddressBean>();
        adapter = new AddressListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the tapped AddressBean to the detail screen with request code 1. position
                // indexes the same list the adapter draws from.
                gotoActivityForResult(AddressListActivity.this, AddressDetailedActivity.class, list.get(position), 1);
            }
        });

        getConsignee();
    }

    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add:// 新增收货地址
                gotoActivityForResult(this, ReceiveAddressActivity.class, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child screen returning RESULT_OK causes a reload.
        // Other results, such as leaving with the back button, keep the list as it is.
        if (resultCode == RESULT_OK) {
            getConsignee();
        }
    }

    private void getConsignee() {
        showProgressDialog(getString(R.string.query_user_info));

        String uri = "/third/wmall";
        String funcName = "getConsignee";
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("plat", 1);
        sdk.commonSend(uri, funcName, "", m, null, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int msgId, ResponseObject retObject) {
                // Clears before parsing so a reload replaces the rows instead of appending
                // duplicates. The adapter is notified only later, in sdkCallBack.
                list.clear();
                Log.e("AddressList", new String(retObject.retData));
                XmlParser.parseAddressList(retObject.retData, list);
                setHandlerCallBack(54, msgId);
            }

            @Override
            public void failure(int errorId) {
                setHandlerCallBack(54, errorId);
            }
        });
    }

    private void editConsignee(AddressBean address) {
        showProgressDialog(getString(R.string.query_user_info));

        String uri = "/third/wmall";
        String funcName = "updateConsignee";
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("consigneeId", address.getConsigneeId());
        m.put("plat", 1);
        // Sends only the id, the platform flag and is_default of 1. The list is then fetched again
        // so the rows show the default flags that getConsignee returns.
        m.put("is_default", 1);
        sdk.commonSend(uri, funcName, "", m, null, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int msgId, ResponseObject retObject) {
                setHandlerCallBack(55, msgId, 1);
            }

            @Override
            public void failure(int errorId) {
                setHandlerCallBack(55, errorId);
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {
            switch (funId) {
                // Id 54 is the list load, which redraws from the refilled list. Id 55 is the
                // default change, which confirms and fetches the list again.
                case 54:
                    adapter.notifyDataSetChanged();
                    break;
                case 55:
                    ToastUtil.showShort(this, getString(R.string.address_edit_success));
                    getConsignee();
                    break;
            }
        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);
        }
    }

    @Override
    public void onClickDefault(AddressBean address) {
        editConsignee(address);
    }
}
