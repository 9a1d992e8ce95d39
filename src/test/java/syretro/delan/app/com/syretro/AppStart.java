package syretro.delan.app.com.syretro;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.CloudServer;
import standin.DeviceStandIn;
import syretro.delan.app.com.utils.GlobalStatic;
import testsupport.Screens;
import testsupport.TestCloud;

/**
 * The start (README): the stand-in cloud and appliance, then the app from its launcher,
 * WelcomeActivity, to MainActivity; prints what the screen shows and saves it as target/start.png. With
 * -Dstart.login=phone:password that account exists at the cloud and is the saved login, so the
 * splash runs its auto-login chain. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudServer cloud = TestCloud.start();
        DeviceStandIn device = new DeviceStandIn("WIFI00ABCDEF", "APC00123456").start();
        Application app = RuntimeEnvironment.getApplication();
        String login = System.getProperty("start.login");
        if (login != null && !login.isEmpty()) {
            String[] account = login.split(":", 2);
            cloud.addUser(account[0], account[1]);
            GlobalStatic.savaLoginUserConfig(app, account[0], account[1]);
        }
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity main = Screens.follow(MainActivity.class);
        Screens.idle(500);

        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== saved " + png.getAbsolutePath());
        device.stop();
        cloud.stop();
    }

    /** the texts the screen shows, top to bottom */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
