package com.base.model;

/**
 * 请求失败: the error code and message handed to HttpCallback.onFailure. detail is the text
 * for the log; the flag, true for a failure of the transport, is not kept as nothing reads it.
 */
public class HttpResponseFailureException extends RuntimeException {
	private static final long serialVersionUID = -1155007880480590140L;

	private final int errorCode;
	private final String errorMsg;

	public HttpResponseFailureException(int errorCode, String errorMsg, String detail, boolean networkError) {
		super(detail);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
