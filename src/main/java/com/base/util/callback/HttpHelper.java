package com.base.util.callback;

import com.base.model.HttpResponseFailureException;
import com.base.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 执行请求: sends a request on the shared client and returns its reply, or the failure as an
 * HttpResponseFailureException value (never thrown): the errorCode/errorMsg headers of a reply,
 * an HTTP status other than 200/206, or 10002 when no reply came.
 */
public class HttpHelper {
	private final DefaultHttpClient client;
	private final HttpContext context;
	private final String charset;
	private volatile HttpUriRequest current;

	public HttpHelper(DefaultHttpClient client, HttpContext context, String charset) {
		this.client = client;
		this.context = context;
		this.charset = charset;
	}

	/**
	 * dayCount, the days a reply may be kept, is taken for the callers' sake: nothing is cached here.
	 */
	public HttpHelper(DefaultHttpClient client, HttpContext context, String charset, int dayCount) {
		this(client, context, charset);
	}

	/**
	 * The reply's body as text, or the failure.
	 */
	public Object execute(HttpUriRequest request) {
		current = request;
		try {
			HttpResponse response = client.execute(request, context);
			HttpResponseFailureException failure = failureOf(response);
			if (failure != null) {
				EntityUtils.consumeQuietly(response.getEntity());
				return failure;
			}
			HttpEntity entity = response.getEntity();
			return entity == null ? "" : EntityUtils.toString(entity, charset);
		} catch (IOException e) {
			return networkFailure(e);
		}
	}

	/**
	 * Saves the reply's body to filePath and returns the File, or the failure. With resume and a
	 * partly saved file, only the rest is asked for (Range); a 416 reply means the file is whole.
	 */
	public Object download(String filePath, boolean resume, HttpUriRequest request, ProgressListener listener) {
		current = request;
		File file = new File(filePath);
		long saved = resume && file.exists() ? file.length() : 0;
		if (saved > 0) {
			request.addHeader("Range", "bytes=" + saved + "-");
		}
		try {
			HttpResponse response = client.execute(request, context);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (status == 416) {
				EntityUtils.consumeQuietly(entity);
				listener.onProgress(saved, saved, true);
				return file;
			}
			HttpResponseFailureException failure = failureOf(response);
			if (failure != null || entity == null) {
				EntityUtils.consumeQuietly(entity);
				return failure != null ? failure : new HttpResponseFailureException(status, "下载失败", "no body", false);
			}
			boolean append = status == 206;
			long current = append ? saved : 0;
			long total = entity.getContentLength() < 0 ? -1 : current + entity.getContentLength();
			InputStream in = entity.getContent();
			OutputStream out = null;
			try {
				out = new FileOutputStream(file, append);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					listener.onProgress(total, current, false);
				}
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} finally {
					in.close();
				}
			}
			listener.onProgress(total, current, true);
			return file;
		} catch (IOException e) {
			return networkFailure(e);
		}
	}

	/**
	 * Aborts the request under way.
	 */
	public void cancel(boolean mayInterrupt) {
		HttpUriRequest request = current;
		if (request != null) {
			request.abort();
		}
	}

	private static HttpResponseFailureException failureOf(HttpResponse response) {
		Header code = response.getFirstHeader("errorCode");
		Header msg = response.getFirstHeader("errorMsg");
		if (code != null && msg != null) {
			String text = msg.getValue();
			try {
				text = URLDecoder.decode(text, "UTF-8");
			} catch (Exception e) {
				// the text as it came
			}
			int errorCode;
			try {
				errorCode = Integer.parseInt(code.getValue());
			} catch (NumberFormatException e) {
				errorCode = 10001;
			}
			return new HttpResponseFailureException(errorCode, text, text, false);
		}
		int status = response.getStatusLine().getStatusCode();
		if (status != 200 && status != 206) {
			return new HttpResponseFailureException(status, "请求失败(" + status + ")", response.getStatusLine().toString(), true);
		}
		return null;
	}

	private static HttpResponseFailureException networkFailure(IOException e) {
		LogUtil.logException(e);
		return new HttpResponseFailureException(10002, "网络连接失败，请检查网络是否可用", String.valueOf(e), true);
	}
}
