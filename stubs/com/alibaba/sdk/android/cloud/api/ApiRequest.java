/* Replacement for the Alibaba cloud API's request (not served): called members only. */
package com.alibaba.sdk.android.cloud.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {
	final String region;
	String domain;
	String apiName;
	String version;
	int timeout;
	final Map<String, String> parameters = new LinkedHashMap<String, String>();

	private ApiRequest(String region) {
		this.region = region;
	}

	public static ApiRequest getRequest(String region) {
		return new ApiRequest(region);
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addStringParameter(String name, String value) {
		parameters.put(name, value);
	}
}
