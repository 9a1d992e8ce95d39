/*
 * Callback with two outcomes: success carries a code and a typed result, failure only a code.
 */
package com.ixralin.BasicSDK;

/**
 * SDK回调, retCode为0表示成功
 */
public interface ResponseMethod<T> {
	public void success(int retCode, T retObject);

	public void failure(int retCode);
}
