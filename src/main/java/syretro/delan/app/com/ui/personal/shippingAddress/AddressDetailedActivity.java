/*
 * Shows one saved shipping address for editing and sends either an update or a delete request for
 * it. initView reads the AddressBean passed in the intent and fills the fields from it. The area
 * picker and the save button both write back into that same bean, so the update request carries
 * whatever the bean holds at that moment. Save and delete each go through sdk.commonSend and
 * report under ids 56 and 57. When the code is 0, sdkCallBack sets RESULT_OK and closes the screen
 * so the caller can refresh; any other code shows an error prompt.
 */
package syretro.delan.app.com.ui.personal.shippingAddress;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.app.Util.ToastUtil;

import java.util.HashMap;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.bean.AddressBean;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.CheckTools;
import syretro.delan.app.com.utils.DialogUtils;
import syretro.delan.app.com.widget.wheel.adapters.WheelPopupWindowUtil;

/**
 * [收货地址详细]
 */
public class AddressDetailedActivity extends BaseActivity {
    private EditText modifyContacts;
    private EditText modifyPhone;
    private EditText modifyDetailed;
    private TextView cityText;
    /**
     * Area picker created in initView with this activity as its host; cityLocation opens it.
     */
    WheelPopupWindowUtil popupWindowUtil;
    private RelativeLayout modifyCity;
    private LinearLayout deleteAddress;
    /**
     * The address being edited, taken from the intent. Field edits, area picks and the update
     * request all read and write this one object.
     */
    private AddressBean address;

    private String province = "";
    private String cityStr = "";
    private String county = "";

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_address_detailed);
        popupWindowUtil = new WheelPopupWindowUtil(this);
        modifyContacts = (EditText) findViewById(R.id.modify_edit_contacts);
        modifyPhone = (EditText) findViewById(R.id.modify_edit_phone);
        modifyDetailed = (EditText) findViewById(R.id.modify_edit_detailed);

        cityText = (TextView) findViewById(R.id.city_text);
        modifyCity = (RelativeLayout) findViewById(R.id.location_city_rl);
        deleteAddress = (LinearLayout) findViewById(R.id.delete_address_ll);

        modifyCity.setOnClickListener(this);
        deleteAddress.setOnClickListener(this);
        // Requires the launching screen to have put an AddressBean under the EXAR_DATA key; the
        // lines below dereference it straight away.
        address = (AddressBean) getIntent().getSerializableExtra("EXAR_DATA");

        modifyContacts.setText(address.getLink_name());
        modifyPhone.setText(address.getMobile());
        modifyDetailed.setText(address.getAddress());
        // Shows the area as province, city and county joined by hyphens, the same format
        // cityLocation uses after a new pick.
        cityText.setText(address.getProvince() + "-" + address.getCity() + "-" + address.getCounty());

    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(R.string.address_detailed);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        setActionBarRightText(getString(R.string.receive_save));
        rightTV.setTextColor(getResources().getColor(R.color.title_save));
        doHiddenRightAction();
    }

    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void doClickRightTextAction() {
        super.doClickRightTextAction();
        // The save text in the action bar runs validation and then the update request.
        modifyUserInfo();
    }

    /**
     * Copies the trimmed field text into the bean before validating, so a name of only spaces
     * counts as empty. The bean keeps these edits even when a check fails and nothing is sent.
     * Checks run in order: name, phone present, phone format, street address. Only the first
     * failure is toasted.
     */
    private void modifyUserInfo() {
        address.setAddress(modifyDetailed.getText().toString().trim());
        address.setLink_name(modifyContacts.getText().toString().trim());
        address.setMobile(modifyPhone.getText().toString().trim());
        if (TextUtils.isEmpty(address.getLink_name())) {
            ToastUtil.showLong(this, getString(R.string.name_no_null));
        } else if (TextUtils.isEmpty(address.getMobile())) {
            ToastUtil.showLong(this, getString(R.string.phone_code_no_null));
        } else if (!CheckTools.isMobileNO(address.getMobile())) {
            ToastUtil.showLong(this, getString(R.string.phone_code_form_error));

        } else if (TextUtils.isEmpty(address.getAddress())) {
            ToastUtil.showLong(this, getString(R.string.detailed_address_no_null));
        } else {

            String url = "/third/wmall";
            String funName = "updateConsignee";
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("link_name", address.getLink_name());
            m.put("mobile", address.getMobile());
            m.put("address", address.getAddress());

            // Area values come from the bean: the intent's values, or the ones cityLocation wrote
            // after a pick.
            m.put("province", address.getProvince());
            m.put("city", address.getCity());
            m.put("county", address.getCounty());

            m.put("plat", 1);
            // is_default and consigneeId are passed through from the bean unchanged, so the update
            // keeps the address's default flag and targets the same record.
            m.put("is_default", address.getIs_default());
            m.put("consigneeId", address.getConsigneeId());


            showProgressDialog(getString(R.string.submit));
            // Success and failure both report under id 56 with their code, so sdkCallBack decides
            // from the code alone whether the save worked.
            sdk.commonSend(url, funName, "", m, null, new ResponseMethod<ResponseObject>() {

                @Override
                public void success(int retCode, ResponseObject retObject) {

                    setHandlerCallBack(56, retCode);
                }


                @Override
                public void failure(int errorCode) {
                    setHandlerCallBack(56, errorCode);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.location_city_rl:// 选择信息
                cityLocation();
                break;
            case R.id.delete_address_ll:
                deleteAddress();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation first. Only the positive button builds and sends the delete request.
     */
    private void deleteAddress() {

        DialogUtils.confirmDialog(getString(R.string.address_commit_to_delete), this,
                new DialogUtils.DialogCallBack<Object>() {
                    @Override
                    public void onPositiveButton(Object select) {
                        super.onPositiveButton(select);
                        showProgressDialog(getString(R.string.delete_address));
                        String url = "/third/wmall";
                        String funName = "delConsignee";
                        HashMap<String, Object> m = new HashMap<String, Object>();
                        m.put("plat", 1);
                        // The delete sends only the platform flag and the record id; no other
                        // field of the bean is used.
                        m.put("consigneeId", address.getConsigneeId());

                        // Both outcomes report under id 57, the case sdkCallBack treats as the
                        // delete.
                        sdk.commonSend(url, funName, "", m, null, new ResponseMethod<ResponseObject>() {

                            @Override
                            public void success(int retCode, ResponseObject retObject) {

                                setHandlerCallBack(57, retCode);
                            }


                            @Override
                            public void failure(int errorCode) {
                                setHandlerCallBack(57, errorCode);
                            }
                        });
                    }
                });
    }

    /**
     * Opens the area picker. On confirm, the trimmed province, city and district go straight into
     * the bean and the label, so the next save sends the new area. For example, picks of " A ",
     * "B" and "C " show "A-B-C".
     */
    private void cityLocation() {
        popupWindowUtil.showArea(new WheelPopupWindowUtil.PopupCallBack<String>() {

            @Override
            public void onPositiveButton(String provinceName, String cityName, String districtName) {
                super.onPositiveButton(provinceName, cityName, districtName);
                String cityText = provinceName.trim() + "-" + cityName.trim() + "-" + districtName.trim();
                address.setCity(cityName.trim());
                address.setProvince(provinceName.trim());
                address.setCounty(districtName.trim());
                // Qualified with the outer class because the local string cityText shadows the
                // field of the same name.
                AddressDetailedActivity.this.cityText.setText(cityText);
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // A code of 0 means success. Any other value, whether it arrived through success or
        // failure, goes to the shared error prompt.
        if (errorCode == 0) {
            switch (funId) {
                case 56:// 修改收货地址
                    // RESULT_OK makes AddressListActivity fetch its list again.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 57://删除
                    setResult(RESULT_OK);
                    // Only the delete shows a success toast; the update just closes the screen.
                    ToastUtil.showShort(this, getString(R.string.address_delete_success));
                    finish();
                    break;

                default:
                    break;
            }
        } else {
            ToastErrorCode.showErrorPrompt(getApplicationContext(), errorCode);
        }
    }

}
