/*
 * Shows an about screen with a fixed website, a fixed phone number and this app's version name
 * read from the package manager.
 */
package syretro.delan.app.com.ui.personal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.delan.app.syretro.R;

import syretro.delan.app.com.base.BaseActivity;

public class AboutWeActivity extends BaseActivity {

    //网址
    private TextView textWeb;
    //电话号码
    private TextView textPhone;
    //版本
    private TextView textVersion;

    @Override
    protected void initView() {
        setView(R.layout.activity_about_we);
        super.initView();
        textWeb = (TextView) findViewById(R.id.text_website);
        textPhone = (TextView) findViewById(R.id.text_phone);
        textVersion = (TextView) findViewById(R.id.text_version);

    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.about_we));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        textWeb.setText("www.vendor.example");
        textPhone.setText("0000-00000000");
        // The label is followed by the installed versionName, or by a fallback string resource
        // when the lookup fails.
        textVersion.setText("版本号："+getVersion());
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public String getVersion() {
        // Reads this package's own PackageInfo with no extra flags. Any exception falls back to
        // the can_not_find_version_name string instead of propagating.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.can_not_find_version_name);
        }
    }
}
