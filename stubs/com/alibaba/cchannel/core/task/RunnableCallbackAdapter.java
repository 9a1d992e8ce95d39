/* Replacement for the Alibaba push SDK's callback (not served): called members only. */
package com.alibaba.cchannel.core.task;

public abstract class RunnableCallbackAdapter<T> {
	public abstract void onSuccess(T result);

	public abstract void onFailed(Exception exception);
}
