/*
 * Collects an appliance installation request and submits it to the after-sales service. Clicks on
 * the scan icon, the purchase-date label, the area label and the submit button all arrive in
 * onClick, which opens the scanner, a date wheel or an area wheel, or starts submitting. The
 * pickers write their choices into the labels and into the province, city and district fields,
 * which sendCommand reads later, so those must be picked before submitting. sendCommand validates
 * the form, sends createInstallReport and tags the reply with 53. sdkCallBack then closes the
 * screen with RESULT_OK on success, or shows the prompt for the error code.
 */
package syretro.delan.app.com.ui.service;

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
import syretro.delan.app.com.utils.CheckTools;
import syretro.delan.app.com.widget.wheel.adapters.WheelPopupWindowUtil;

/**
 * 申请家电安装页面
 */

public class InstallDetailsActivity extends BaseActivity {
    private EditText editProductCode;//请输入商品型号
    private EditText editContacts;//请输入联系人
    private EditText editPhone;//请输入手机号
    private EditText editCode;//联系电话
    private EditText editNumber;

    private ImageView editCodeIV;

    private TextView ShoppingTimeText;//选择购机时间
    private TextView CityText;

    private EditText editShoppingMarket;
    private EditText editDetailsLocation;//请输入您的详细地址
    private Button commitBnt;

    private WheelPopupWindowUtil popupWindowUtil;

    private String decorateDate = "";

    /**
     * Request code passed when starting the scanner; onActivityResult handles only results that
     * carry this value.
     */
    private final int captureRequestCode = 10087;//二维码扫描
    private final int decorateCode = 1089;
    private final int citySelectRequestCode = 10086;

    /**
     * These three fields are filled by the selectArea callback together with CityText and are sent
     * as separate province, city and district parameters. They stay empty until an area has been
     * picked.
     */
    private String provinceStr = "";//省
    private String cityStr = "";//市
    private String districtStr = "";//区

    @Override
    protected void initView() {
        super.initView();
        // The layout must be set before the findViewById calls below, otherwise they return null.
        setView(R.layout.activity_install_details);

        // One popup helper serves both the date wheel and the area wheel.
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

        // All four views use this activity as their listener, so every click is dispatched by view
        // id through onClick.
        ShoppingTimeText.setOnClickListener(this);
        CityText.setOnClickListener(this);
        editCodeIV.setOnClickListener(this);
        commitBnt.setOnClickListener(this);
    }

    @Override
    protected void fillView() {
        setActionBarTitle(getString(R.string.install));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();


    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // A zero error code means success. Only funId 53, the tag that sendCommand attaches, leads
        // to the toast, RESULT_OK and closing, so a caller that started this screen for a result
        // can tell the request went through. Any non-zero code, whatever the funId, becomes an
        // error prompt.
        if (errorCode == 0) {
            //成功处理
            if (funId == 53) {
                ToastUtil.showShort(this, getString(R.string.install_commit_succeed));
                setResult(RESULT_OK);
                finish();
            }

        } else {
            //错误提示
            ToastErrorCode.showErrorPrompt(InstallDetailsActivity.this, errorCode);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base handler runs first; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.service_code_iv:
                //点击二维码扫描
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, captureRequestCode);
                break;
            case R.id.shopping_time_text:
                //点击时间选择器
                shoppingTime();
                break;
            case R.id.service_city_text:
                selectArea();
                break;
            case R.id.service_commit_bnt:
                //提交申请
                sendCommand();
                break;
        }
    }

    /**
     * 弹出日期选择器
     */
    private void shoppingTime() {
        // The date wheel opens at the current time. The chosen string goes straight into the
        // label, and sendCommand later sends that label as appoitDate.
        popupWindowUtil.showDate(new Date(), new WheelPopupWindowUtil.PopupCallBack<String>() {
            @Override
            public void onPositiveButton(String select) {
                super.onPositiveButton(select);
                ShoppingTimeText.setText(select);
            }
        });
    }

    /**
     * 三级联动--选择区域
     */
    public void selectArea() {
        popupWindowUtil.showArea(new WheelPopupWindowUtil.PopupCallBack<String>() {
            @Override
            public void onPositiveButton(String one, String two, String three) {
                super.onPositiveButton(one, two, three);
                // The label joins the trimmed parts with spaces, e.g. " Guangdong", "Shenzhen ",
                // "Nanshan" gives "Guangdong Shenzhen Nanshan", while each trimmed part is also
                // kept separately for the request.
                String city = one.trim() + " " + two.trim() + " " + three.trim();

                provinceStr = one.trim();
                cityStr = two.trim();
                districtStr = three.trim();
                CityText.setText(city);
            }
        });
    }


    /**
     * 二维码扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned text replaces the product code only when the scanner returns result code 1
        // with data, so a cancelled scan leaves the field unchanged.
        if (requestCode == captureRequestCode) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == 1 && data != null) {
                editProductCode.setText(data.getStringExtra("result"));
            }
        }

    }

    /**
     * 提交申请指令
     */
    private void sendCommand() {
        // Every value is trimmed, so input made only of spaces counts as empty in the checks
        // below.
        String productCode = editProductCode.getText().toString().trim();//请输入商品型号
        String contacts = editContacts.getText().toString().trim();//请输入联系人
        String phone = editPhone.getText().toString().trim();//请输入手机号
        String code = editCode.getText().toString().trim();//联系电话
        String shoppingTime = ShoppingTimeText.getText().toString().trim();//选择购机时间
        String city = CityText.getText().toString().trim();
        String detailsLocation = editDetailsLocation.getText().toString().trim();//请输入您的详细地址


        // The checks run in a fixed order, and only the first failure is shown; nothing is sent
        // until all of them pass. For example, a 13-character contact name stops at the length
        // check even if the phone is also wrong. A trimmed address of 31 characters is rejected by
        // the last check.
        if (TextUtils.isEmpty(productCode)) {
            ToastUtil.showShort(InstallDetailsActivity.this, getString(R.string.install_product_no_null));
        } else if (TextUtils.isEmpty(contacts)) {
            ToastUtil.showShort(InstallDetailsActivity.this, getString(R.string.install_contacts_no_null));
        } else if (contacts.length() > 12) {
            ToastUtil.showShort(InstallDetailsActivity.this, getString(R.string.install_contacts_too_long));
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(InstallDetailsActivity.this, getString(R.string.install_phone_no_null));
        } else if (!CheckTools.isMobileNO(phone)) {
            ToastUtil.showShort(InstallDetailsActivity.this, getString(R.string.install_phone_error));
        } else if (TextUtils.isEmpty(shoppingTime)) {
            ToastUtil.showShort(InstallDetailsActivity.this, getString(R.string.install_about_time_no_null));
        } else if (TextUtils.isEmpty(city)) {
            ToastUtil.showShort(InstallDetailsActivity.this, getString(R.string.install_city_no_null));
        } else if (TextUtils.isEmpty(detailsLocation)) {
            ToastUtil.showShort(InstallDetailsActivity.this, getString(R.string.install_detailsLocation_no_null));
        } else if (detailsLocation.length() > 30) {
            ToastUtil.showShort(InstallDetailsActivity.this, getString(R.string.install_detailsLocation_too_long));
        } else {

            // The landline from editCode goes out as phone without any check, so it may be empty;
            // the validated mobile number goes out as mobile.
            String path = "/service/general/afterSales";    //接口地址
            String method = "createInstallReport";    //接口名字
            HashMap<String, Object> parameter = new HashMap<>();
            parameter.put("category", 1);    //报修类型
            parameter.put("sendMail", 1);    //是否需要发送邮件
            parameter.put("address", detailsLocation);    //地址
            parameter.put("SN1", productCode);    //设备SN
            parameter.put("name", contacts);    //联系人
            parameter.put("phone", code);    //联系电话
            parameter.put("province", provinceStr);   //省
            parameter.put("city", cityStr);    //城市
            parameter.put("district", districtStr);   //县
            parameter.put("mobile", phone);    //手机号码
            parameter.put("appoitDate", shoppingTime);   //购买日期

            // The dialog is shown before the request starts. Success and failure both report
            // through setHandlerCallBack with the same tag 53, so sdkCallBack tells them apart
            // only by the returned code.
            showProgressDialog(getString(R.string.submit));
            sdk.commonSend(path, method, "", parameter, null, new ResponseMethod<ResponseObject>() {
                @Override
                public void success(int code, ResponseObject responseObject) {
                    //成功
                    setHandlerCallBack(53, code);
                }

                @Override
                public void failure(int code) {
                    //失败
                    setHandlerCallBack(53, code);
                }
            });
        }
    }

}
