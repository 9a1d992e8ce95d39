/*
 * Form for adding a new shipping address, with contact name, phone, an area picked from a wheel
 * popup, a street address and a default toggle. fillView stamps the creation time. cityLocation
 * stores the picked province, city and district in fields and sets isChooseArea. The save text
 * runs perfectUserInfo, which validates the inputs in order and sends an insertConsignee request.
 * A zero code reported under id 54 sets RESULT_OK and closes the screen so the list reloads; other
 * codes show an error prompt.
 */
package syretro.delan.app.com.ui.personal.shippingAddress;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.app.Util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.CheckTools;
import syretro.delan.app.com.widget.wheel.adapters.WheelPopupWindowUtil;

/**
 * [新增收货地址详情]
 */
public class ReceiveAddressActivity extends BaseActivity {
    private EditText contacts;
    private EditText phone;
    private EditText detailed;
    private TextView cityText;
    WheelPopupWindowUtil popupWindowUtil;
    private RelativeLayout locationCityRL;
    private ToggleButton toggleIsDefault;
    /**
     * Formatted creation timestamp, set once in fillView. It therefore records when the form was
     * opened, not when it was saved.
     */
    private String createTime;
    private String province = "";
    private String cityStr = "";
    private String county = "";
    /**
     * Set only by a confirmed area pick. Validation refuses to submit until it is true, because
     * the area strings start empty.
     */
    private boolean isChooseArea = false;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_news_address);

        popupWindowUtil = new WheelPopupWindowUtil(this);
        contacts = (EditText) findViewById(R.id.address_edit_contacts);
        phone = (EditText) findViewById(R.id.address_edit_phone);
        detailed = (EditText) findViewById(R.id.address_edit_detailed);
        locationCityRL = (RelativeLayout) findViewById(R.id.location_city_rl);
        cityText = (TextView) findViewById(R.id.city_text);
        toggleIsDefault = (ToggleButton) findViewById(R.id.toggle_is_default);
        locationCityRL.setOnClickListener(this);
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(R.string.news_address);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        setActionBarRightText(getString(R.string.receive_save));
        rightTV.setTextColor(getResources().getColor(R.color.title_save));
        doHiddenRightAction();
        // The pattern gives the date and a 24-hour time down to seconds, in the device's default
        // time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        createTime = formatter.format(curDate);
    }

    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void doClickRightTextAction() {
        super.doClickRightTextAction();
        perfectUserInfo();
    }

    /**
     * 提交用户信息
     */
    private void perfectUserInfo() {
        // All three inputs are trimmed, so text of only spaces counts as empty.
        String mContacts = contacts.getText().toString().trim();
        String mPhone = phone.getText().toString().trim();
        String mDetailed = detailed.getText().toString().trim();
        // Checks run in order: name, phone present, phone format, area chosen, street address.
        // Only the first failure is toasted and nothing is sent.
        if (TextUtils.isEmpty(mContacts)) {
            ToastUtil.showLong(this, getString(R.string.name_no_null));
        } else if (TextUtils.isEmpty(mPhone)) {
            ToastUtil.showLong(this, getString(R.string.phone_code_no_null));
        } else if (!CheckTools.isMobileNO(mPhone)) {
            ToastUtil.showLong(this, getString(R.string.phone_code_form_error));

        } else if (!isChooseArea) {
            ToastUtil.showLong(this, getString(R.string.area_is_not_select));
        } else if (TextUtils.isEmpty(mDetailed)) {
            ToastUtil.showLong(this, getString(R.string.detailed_address_no_null));
        } else {

            String url = "/third/wmall";
            String funName = "insertConsignee";
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("link_name", mContacts);
            m.put("mobile", mPhone);
            m.put("address", mDetailed);

            // The area comes from the fields set in cityLocation, not from the label text.
            m.put("province", province);
            m.put("city", cityStr);
            m.put("county", county);

            m.put("plat", 1);
            // A checked toggle sends 1 and an unchecked one sends 0. The list adapter treats only
            // 1 as the default.
            m.put("is_default", toggleIsDefault.isChecked() ? 1 : 0);
            m.put("create_time", createTime);

            showProgressDialog(getString(R.string.submit));
            // Both outcomes report under id 54 with their code, and sdkCallBack decides from the
            // code.
            sdk.commonSend(url, funName, "", m, null, new ResponseMethod<ResponseObject>() {

                @Override
                public void success(int retCode, ResponseObject retObject) {

                    setHandlerCallBack(54, retCode);
                }


                @Override
                public void failure(int errorCode) {
                    setHandlerCallBack(54, errorCode);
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
            default:
                break;
        }
    }

    /**
     * On confirm, the trimmed names go into the fields and the label shows them joined by hyphens.
     * For example, "A ", " B" and "C" show as "A-B-C".
     */
    private void cityLocation() {
        popupWindowUtil.showArea(new WheelPopupWindowUtil.PopupCallBack<String>() {
            @Override
            public void onPositiveButton(String provinceName, String cityName, String districtName) {
                super.onPositiveButton(provinceName, cityName, districtName);
                String cityText = provinceName.trim() + "-" + cityName.trim() + "-" + districtName.trim();
                ReceiveAddressActivity.this.province = provinceName.trim();
                ReceiveAddressActivity.this.cityStr = cityName.trim();
                ReceiveAddressActivity.this.county = districtName.trim();
                // Qualified with the outer class because the local string cityText shadows the
                // field.
                ReceiveAddressActivity.this.cityText.setText(cityText);
                isChooseArea = true;
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {
            switch (funId) {
                case 54:
                    // RESULT_OK makes AddressListActivity fetch its list again.
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        } else {
            // Any nonzero code, from either callback branch, is shown through the shared error
            // prompt and the form stays open for another try.
            ToastErrorCode.showErrorPrompt(getApplicationContext(), errorCode);
        }
    }

}
