package com.base.util.callback;

/**
 * 请求回调. apiName is the API path (or the URL) the call was made for.
 */
public interface HttpCallback {

	void onResponeStart(String apiName);

	/**
	 * Download progress: the file's whole size and what has arrived so far, in bytes.
	 */
	void onLoading(String apiName, long totalSize, long currentSize);

	void onSuccess(String apiName, Object result);

	void onFailure(String apiName, Throwable error, int errorNo, String strMsg);
}
