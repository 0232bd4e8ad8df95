/*
 * Receives either an error code with its exception or a result object.
 */
package com.pc.android.core.callback;

/**
 * SDK 网络请求的结果
 */
public interface RequestCallback {

	void onError(int errorCode, Exception e);

	void onSuccess(Object result);
}
