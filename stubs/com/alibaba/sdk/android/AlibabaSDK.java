/*
 * Replacement for the Alibaba SDK entry point (not served): called members only. Init always
 * succeeds, and at once, so the SDK's request builder exists before the first request.
 */
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.cchannel.plugin.CloudPushService;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.cloud.api.CloudApiService;

public class AlibabaSDK {
	private static final CloudApiService cloudApiService = new CloudApiService();
	private static final CloudPushService cloudPushService = new CloudPushService();

	public static void asyncInit(Context context, InitResultCallback callback) {
		callback.onSuccess();
	}

	public static <T> T getService(Class<T> type) {
		if (type == CloudApiService.class) {
			return type.cast(cloudApiService);
		}
		if (type == CloudPushService.class) {
			return type.cast(cloudPushService);
		}
		return null;
	}
}
