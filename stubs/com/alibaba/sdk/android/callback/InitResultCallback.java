/* Replacement for the Alibaba SDK's init callback (the SDK is not served): called members only. */
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {
	void onSuccess();

	void onFailure(int code, String message);
}
