package syretro.delan.app.com.base;

import com.ixralin.AliDeLanSDK.AliDeLanSDK;

import java.lang.reflect.Field;

import syretro.delan.app.com.bean.PlugUpDateBean;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.ui.DeviceAPI;
import syretro.delan.app.com.ui.groupManagement.GroupAPI;

/**
 * Robolectric uses this in place of MyApplication for every test: the app's static state, and the
 * SDK singleton, start fresh as they would in a new process.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            Field instance = AliDeLanSDK.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Common.IS_LOGIN = false;
        PlugUpDateBean.updateNum = 0;
        DeviceAPI.devList = null;
        GroupAPI.groupSimpleBeans = null;
        GroupAPI.isShown = null;
        super.onCreate();
    }
}
