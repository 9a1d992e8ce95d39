/* Replacement for the Alibaba cloud API's callback (not served): called members only. */
package com.alibaba.sdk.android.cloud.api;

public interface ApiRequestCallBack {
	void onSuccess(ApiResponse response);

	void onFailed(ApiInvokeException e);

	void networkError();
}
