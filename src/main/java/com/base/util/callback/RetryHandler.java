package com.base.util.callback;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 重试: a request that failed on the way is sent again, up to maxRetries times, unless the host is
 * unknown, the connection timed out or was refused by TLS, or the request had already been sent
 * whole (so an upload is not made twice).
 */
public class RetryHandler implements HttpRequestRetryHandler {
	private final int maxRetries;

	public RetryHandler(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		if (executionCount > maxRetries || exception instanceof UnknownHostException
				|| exception instanceof InterruptedIOException || exception instanceof SSLException) {
			return false;
		}
		Object sent = context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
		return !Boolean.TRUE.equals(sent);
	}
}
