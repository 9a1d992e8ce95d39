/* Replacement for the Alibaba cloud API's reply (not served): the reply body as text. */
package com.alibaba.sdk.android.cloud.api;

public class ApiResponse {
	private final String jsonResult;

	public ApiResponse(String jsonResult) {
		this.jsonResult = jsonResult;
	}

	public String getJsonResult() {
		return jsonResult;
	}
}
