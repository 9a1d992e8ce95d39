/*
 * Drives automatic paging of MainActivity's viewPager. MSG_UPDATE_IMAGE advances one page and
 * reposts itself after MSG_DELAY, MSG_KEEP_SILENT pauses by not reposting, MSG_BREAK_SILENT
 * restarts the cycle, and MSG_PAGE_CHANGED copies the shown page from arg1 into currentItem.
 */
package syretro.delan.app.com.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import syretro.delan.app.com.syretro.MainActivity;

/**
 * 广告轮播适配器，处理服务
 *伪静态处理Handler，避免内存泄露
 *
 */


public class HandlerUtil {

	public static class ServiceHandler extends Handler {

		public static final int MSG_UPDATE_IMAGE  = 1;
		public static final int MSG_KEEP_SILENT   = 2;
		public static final int MSG_BREAK_SILENT  = 3;
		public static final int MSG_PAGE_CHANGED  = 4;
		
		//轮播间隔时间
		public static final long MSG_DELAY = 3000;
		
		//使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等
		private WeakReference<MainActivity> weakReference;
		private int currentItem = 0;
		
		public ServiceHandler(WeakReference<MainActivity> wk) {
			weakReference = wk;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainActivity activity = weakReference.get();
			if (activity == null) {
				//Activity已经回收，无需再处理UI了
				return ;
			}
			//检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
			if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				// Every incoming message first cancels a queued update, so a repost below replaces
				// it instead of adding a second one. KEEP_SILENT and PAGE_CHANGED leave none
				// queued, and paging stays stopped until BREAK_SILENT.
				activity.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
				case MSG_UPDATE_IMAGE:
					//设置当前广告条目

					currentItem ++;
					// currentItem only grows here; after PAGE_CHANGED with arg1 2, the next update
					// shows page 3.
					activity.viewPager.setCurrentItem(currentItem);
					//准备下一次延时消息
					activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
					break;
				case MSG_KEEP_SILENT:
					//只要不发送消息就暂停了
					break;
				case MSG_BREAK_SILENT:
					activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
					break;
				case MSG_PAGE_CHANGED:
					//记录当前的页号，避免播放的时候页面显示不正确。
					currentItem = msg.arg1;
					break;
				default:
					break;
			}
		}
		
	}

}
