/*
 * Collects the outcome of one asynchronous SDK call through its success and failure callbacks, and
 * lets a test block on it with await(), which keeps running the main looper so answers posted
 * there arrive.
 */
package testsupport;

import static org.junit.Assert.fail;

import com.ixralin.BasicSDK.ResponseMethod;

import org.robolectric.shadows.ShadowLooper;

/** Records one SDK answer; await() runs the main looper until it comes. */
public class Reply<T> implements ResponseMethod<T> {
	/**
	 * Volatile so a value set on another thread is seen by the polling loop in await.
	 */
	public volatile boolean done;
	public boolean ok;
	public int code;
	public T value;

	@Override
	public void success(int retCode, T retObject) {
		code = retCode;
		value = retObject;
		ok = true;
		done = true;
	}

	@Override
	public void failure(int retCode) {
		code = retCode;
		done = true;
	}

	public Reply<T> await() {
		long end = System.currentTimeMillis() + 20000;
		while (!done) {
			ShadowLooper.idleMainLooper();
			if (System.currentTimeMillis() > end) {
				fail("no answer from the SDK");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return this;
	}
}
