/*
 * Pairs a request URL with its body bytes; the constructor keeps the array itself, not a copy.
 */
package com.ixralin.bean;

/**
 * 一个请求: url为路径加查询参数, datas为请求体
 */
public class ParamsBean {
	private String url;
	private byte[] datas;

	public ParamsBean(String url, byte[] datas) {
		this.url = url;
		this.datas = datas;
	}

	public String getUrl() {
		return url;
	}

	public byte[] getDatas() {
		return datas;
	}
}
