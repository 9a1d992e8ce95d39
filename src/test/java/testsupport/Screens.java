package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import syretro.delan.app.com.base.BaseActivity;

/** Drives the app's screens: lets the main looper and the clock run while the stand-ins answer. */
public class Screens {
	/** runs the main looper (and its clock) until the condition holds, 20 s at most */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			idle(50);
		}
	}

	/** lets the app's clock run for ms, with the looper serving what the stand-ins sent */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** lets a screen's requests run until its progress dialog is gone */
	public static void settle(final BaseActivity screen) {
		idle(50);
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !screen.isProgressVisible();
			}
		});
	}

	/** the next activity the app starts, once it is of this class */
	public static Intent awaitStarted(final Class<? extends Activity> cls) {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Intent next = app.peekNextStartedActivity();
				while (next != null && !cls.getName().equals(next.getComponent().getClassName())) {
					app.getNextStartedActivity();
					next = app.peekNextStartedActivity();
				}
				return next != null;
			}
		});
		return app.getNextStartedActivity();
	}

	/** starts the screen the intent names, as the system would */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** follows the app to the next screen of this class */
	public static <T extends Activity> T follow(Class<T> cls) {
		return open(cls, awaitStarted(cls));
	}
}
