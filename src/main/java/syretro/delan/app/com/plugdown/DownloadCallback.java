/*
 * Forwards each xUtils download lifecycle event to a Handler as a message whose what field is one
 * of the DOWN_* codes. The receiving handler switches on these codes. DOWN_CANCEL is sent both
 * when cancel() is called and when the library reports cancellation. All events except loading
 * progress are sent as empty messages.
 */
package syretro.delan.app.com.plugdown;

import android.os.Handler;
import android.os.Message;

import java.io.File;

import org.xutils.common.Callback;

public class DownloadCallback implements Callback.CommonCallback<File>,
		Callback.ProgressCallback<File>, Callback.Cancelable {
	public final static int DOWN_ERROR = 111;
	public final static int DOWN_LOADING = 222;
	public final static int DOWN_CANCEL = 333;
	public final static int DOWN_WAIT = 444;
	public final static int DOWN_STARTED = 555;
	public final static int DOWN_SUCCESS = 666;
	public final static int DOWN_FINISHED = 777;
	private Handler handler;

	public DownloadCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void cancel() {
		handler.sendEmptyMessage(DOWN_CANCEL);
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void onWaiting() {
		handler.sendEmptyMessage(DOWN_WAIT);
	}

	@Override
	public void onStarted() {
		handler.sendEmptyMessage(DOWN_STARTED);
	}

	@Override
	public void onLoading(long total, long current, boolean isDownloading) {
		// Total and current byte counts are cast to int into arg1 and arg2, and the isDownloading
		// flag is boxed into obj.
		Message msg = new Message();
		msg.what = DOWN_LOADING;
		msg.arg1 = (int) total;
		msg.arg2 = (int) current;
		msg.obj = isDownloading;
		handler.sendMessage(msg);
	}

	@Override
	public void onSuccess(File result) {// 下载成功
		handler.sendEmptyMessage(DOWN_SUCCESS);
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		handler.sendEmptyMessage(DOWN_ERROR);
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
		handler.sendEmptyMessage(DOWN_CANCEL);
	}

	@Override
	public void onFinished() {
		handler.sendEmptyMessage(DOWN_FINISHED);
	}

}
