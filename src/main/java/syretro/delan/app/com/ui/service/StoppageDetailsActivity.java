/*
 * Collects an after-sales repair request and submits it. The scan icon opens CaptureActivity,
 * whose result fills the product code in onActivityResult. The purchase-time and city fields open
 * wheel pickers from WheelPopupWindowUtil, and the commit button runs sendCommand. sendCommand
 * checks the fields in a fixed order, shows the first failure as a toast and otherwise posts a
 * parameter map through sdk.commonSend. Both outcomes are reported under function id 53, which
 * sdkCallBack treats as success when the error code is 0.
 */
package syretro.delan.app.com.ui.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.app.Util.ToastUtil;

import java.util.Date;
import java.util.HashMap;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.widget.wheel.adapters.WheelPopupWindowUtil;

public class StoppageDetailsActivity extends BaseActivity {


    private WheelPopupWindowUtil popupWindowUtil;
    private EditText editProductCode, editContacts, editPhone,editCode, editNumber, editShoppingMarket, editDetailsLocation;//产品条形码，联系人，电话， 验证码， 购物市场, 详细地址
    private TextView ShoppingTimeText, CityText;// 购买时间， 城市
    private ImageView editCodeIV;// 验证码
    private Button commitBnt;
    private String decorateDate = "";
    /**
     * onActivityResult compares against this request code to recognise the scanner's reply.
     */
    private final int captureRequestCode = 10087;
    private final int decorateCode = 1089;
    private final int citySelectRequestCode = 10086;

    /**
     * String.matches must match the whole input, so only 11-digit numbers starting 13, 15, 17 or
     * 18 pass. For example "13812345678" is accepted, while "14812345678" and any 12-digit number
     * are rejected.
     */
    private String Mobile_regex = "^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}";

    @Override
    protected void initView() {
        setView(R.layout.activity_install_details);
        popupWindowUtil = new WheelPopupWindowUtil(this);
        editProductCode = (EditText) findViewById(R.id.service_input_product_code);
        editContacts = (EditText) findViewById(R.id.service_edit_contacts);
        editPhone = (EditText) findViewById(R.id.service_edit_phone);
        editCode = (EditText) findViewById(R.id.service_edit_code);
        ShoppingTimeText = (TextView) findViewById(R.id.shopping_time_text);
        editDetailsLocation = (EditText) findViewById(R.id.service_address);
        CityText = (TextView) findViewById(R.id.service_city_text);
        editCodeIV = (ImageView) findViewById(R.id.service_code_iv);
        commitBnt = (Button) findViewById(R.id.service_commit_bnt);
        ShoppingTimeText.setOnClickListener(this);
        CityText.setOnClickListener(this);
        editCodeIV.setOnClickListener(this);
        commitBnt.setOnClickListener(this);

        super.initView();
    }

    @Override
    protected void fillView() {
        setActionBarTitle(getString(R.string.repair));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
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
            case R.id.service_code_iv://扫码
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, captureRequestCode);
                break;

            case R.id.shopping_time_text://选择购买时间
                shoppingTime();
                break;

            case R.id.service_city_text: //选择城市
                selectArea();
                break;

            case R.id.service_commit_bnt: //提交
                sendCommand();
                break;
        }
    }

    /**
     * 选择购买时间
     */
    private void shoppingTime() {
        // The picker opens on the current date. The chosen string is shown here, and sendCommand
        // later sends it as "appoitDate".
        popupWindowUtil.showDate(new Date(), new WheelPopupWindowUtil.PopupCallBack<String>() {
            @Override
            public void onPositiveButton(String date) {
                super.onPositiveButton(date);
                ShoppingTimeText.setText(date);
            }
        });
    }

    /**
     * CityText only holds the joined display string, so the three picked parts are kept separately
     * for the request map in sendCommand.
     */
    private String provinceStr = "";
    private String cityStr = "";
    private String districtStr = "";

    /**
     * 选择城市
     */
    public void selectArea() {
        popupWindowUtil.showArea(new WheelPopupWindowUtil.PopupCallBack<String>() {
            @Override
            public void onPositiveButton(String province, String city, String district) {
                super.onPositiveButton(province, city, district);
                // Each part is trimmed before joining, so province " P ", city "C" and district
                // "D" display as "P-C-D".
                String address = province.trim() + "-" + city.trim() + "-" + district.trim();
                provinceStr = province.trim();
                cityStr = city.trim();
                districtStr = district.trim();
                CityText.setText(address);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == captureRequestCode) {
            super.onActivityResult(requestCode, resultCode, data);
            // A scan is accepted only for result code 1 with non-null data; the scanned text comes
            // from the "result" extra.
            if (resultCode == 1 && data != null) {
                editProductCode.setText(data.getStringExtra("result"));
            }
        }
    }

    /**
     * 提交申请
     */
    private void sendCommand() {

        String productCode = editProductCode.getText().toString().trim();
        String contacts = editContacts.getText().toString().trim();
        String mobile = editPhone.getText().toString().trim();
        String code = editCode.getText().toString().trim();
        String shoppingTime = ShoppingTimeText.getText().toString().trim();
        String city = CityText.getText().toString().trim();
        String detailsLocation = editDetailsLocation.getText().toString().trim();

        // Each check runs only when all earlier ones passed, so at most one toast appears and
        // nothing is sent until every check passes. The limits apply to trimmed text: a
        // 13-character contact name or a 31-character address is rejected.
        if (TextUtils.isEmpty(productCode)) {
            ToastUtil.showShort(this, getString(R.string.install_product_no_null));
        } else if (TextUtils.isEmpty(contacts)) {
            ToastUtil.showShort(this, getString(R.string.install_contacts_no_null));
        } else if (contacts.length() > 12) {
            ToastUtil.showShort(this, getString(R.string.install_contacts_too_long));
        } else if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShort(this, getString(R.string.install_phone_no_null));
        } else if (!mobile.matches(Mobile_regex)) {
            ToastUtil.showShort(this, getString(R.string.install_phone_error));
            return;
        } else if (TextUtils.isEmpty(shoppingTime)) {
            ToastUtil.showShort(this, getString(R.string.install_about_time_no_null));
        } else if (TextUtils.isEmpty(city)) {
            ToastUtil.showShort(this, getString(R.string.install_city_no_null));
        } else if (TextUtils.isEmpty(detailsLocation)) {
            ToastUtil.showShort(this, getString(R.string.install_detailsLocation_no_null));
        } else if (detailsLocation.length() > 30) {
            ToastUtil.showShort(this, getString(R.string.install_detailsLocation_too_long));
        } else {
            // Reached only when every field passed validation; the values below become the request
            // parameters.
            String uri = "/service/general/afterSales";
            String funName = "createRepairReport";
            HashMap<String, Object> map = new HashMap<>();
            //接口文档参数
            map.put("category", 2);
            map.put("sendMail", 1);//推送邮件
            map.put("address", detailsLocation);//详细地址
            map.put("SN1", productCode);
            map.put("name", contacts);//姓名
            map.put("phone", code);//电话
            map.put("province", provinceStr);//省
            map.put("city", cityStr);//市
            map.put("district", districtStr);//区/县
            map.put("mobile", mobile);
            map.put("appoitDate", shoppingTime);//预约时间
            // The progress dialog is shown before the asynchronous send starts.
            showProgressDialog(getString(R.string.submit));
            // Success and failure both report under id 53, so sdkCallBack can tell this request
            // apart by that id and judge the outcome by the code alone.
            sdk.commonSend(uri, funName, "", map, null, new ResponseMethod<ResponseObject>() {
                @Override
                public void success(int retCode, ResponseObject responseObject) {
                    setHandlerCallBack(53,retCode);
                }

                @Override
                public void failure(int errorCode) {
                    setHandlerCallBack(53,errorCode);
                }
            });
        }
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // Error code 0 only acts for id 53, where it shows the success toast and closes with
        // RESULT_OK. Any non-zero code, whatever the id, goes to ToastErrorCode.
        if(errorCode == 0){
            if(funId == 53){
                ToastUtil.showShort(this,getString(R.string.install_commit_succeed));
                setResult(Activity.RESULT_OK);
                finish();
            }
        }else {
            ToastErrorCode.showErrorPrompt(this,errorCode);
        }
    }
}
