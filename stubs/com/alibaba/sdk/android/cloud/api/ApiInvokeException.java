/* Replacement for the Alibaba cloud API's error (not served): called members only. */
package com.alibaba.sdk.android.cloud.api;

public class ApiInvokeException extends Exception {
	public ApiInvokeException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
