/*
 * Runs once per process, before any activity. It initialises xUtils, installs the crash handler,
 * loads the error-code table into Common.errors, and creates the shared DeLanSDK held in the
 * static sdk field. It then starts the SDK connection; the outcome is only logged here.
 */
package syretro.delan.app.com.base;

import android.app.Application;
import android.util.Log;

import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;

import org.xutils.x;

import java.io.InputStream;

import syretro.delan.app.com.bean.ErrorCode;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.error.XmlErrorCodeParser;
import syretro.delan.app.com.utils.CustomCrashHandler;

/**
 * 应用入口: 连接SDK, 加载错误码表, 初始化xUtils和崩溃处理
 */
public class MyApplication extends Application {
    public static DeLanSDK sdk;
    /**
     * Starts as an empty UserBean rather than null. setUserBean replaces it without any check.
     */
    public UserBean userBean = new UserBean();
    public WeatherBean weatherBean;
    public CustomCrashHandler mCustomCrashHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        mCustomCrashHandler = new CustomCrashHandler();
        mCustomCrashHandler.setUp();
        // The table loads on the main thread before the SDK is created. A missing or malformed
        // error_code.xml throws out of onCreate, so the app does not start.
        Common.errors = loadErrors();
        sdk = new DeLanSDK(this);
        sdk.connect(String.valueOf(Common.AppId), Common.AppKey, new ResponseMethod<Object>() {
            @Override
            public void success(int retCode, Object retObject) {
                Log.e("MyApplication", "sdk connected");
            }

            @Override
            public void failure(int retCode) {
                Log.e("MyApplication", "sdk connect failed: " + retCode);
            }
        });
    }

    /**
     * 错误码表: assets/error_code.xml
     */
    private ErrorCode loadErrors() {
        try {
            InputStream in = getAssets().open("error_code.xml");
            try {
                return new XmlErrorCodeParser().parse(in);
            } finally {
                // The finally block closes the asset stream whether parsing returns or throws.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, whether I/O or parsing, is rethrown unchecked with the asset name as
            // the message.
            throw new IllegalStateException("error_code.xml", e);
        }
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }
}
