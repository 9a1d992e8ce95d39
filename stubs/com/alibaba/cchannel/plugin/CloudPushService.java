/* Replacement for the Alibaba push service (not served): registration always succeeds. */
package com.alibaba.cchannel.plugin;

import android.content.Context;

import com.alibaba.cchannel.core.task.RunnableCallbackAdapter;

public class CloudPushService {
	public void register(Context context, RunnableCallbackAdapter<Void> callback) {
		callback.onSuccess(null);
	}
}
