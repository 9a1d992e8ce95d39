package syretro.delan.app.com.base;

import com.ixralin.AliDeLanSDK.AliDeLanSDK;
import com.ixralin.MQTT.MQTTManager;

import java.lang.reflect.Field;

import syretro.delan.app.com.bean.PlugUpDateBean;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.ui.DeviceAPI;
import syretro.delan.app.com.ui.groupManagement.GroupAPI;

/**
 * Robolectric uses this in place of MyApplication for every test: the app's static state, and the
 * SDK and MQTT singletons, start fresh as they would in a new process.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        reset(AliDeLanSDK.class);
        reset(MQTTManager.class);
        Common.IS_LOGIN = false;
        PlugUpDateBean.updateNum = 0;
        DeviceAPI.devList = null;
        GroupAPI.groupSimpleBeans = null;
        GroupAPI.isShown = null;
        super.onCreate();
    }

    /** drops the singleton's instance, so the next getInstance makes a new one */
    public static void reset(Class<?> singleton) {
        try {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
