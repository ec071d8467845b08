/*
 * Sends HTTP GET and POST requests through one shared Apache HttpClient and runs each request as
 * an HttpTask on a fixed pool of background threads. GET calls build the query with buildUrl and
 * hand the request to a download-style task. POST calls flow postMultipart → buildEntity and
 * buildUrl → executePost → buildPostRequest → execute. A request interceptor adds gzip acceptance
 * and every entry of the shared headers map to each outgoing request, and a response interceptor
 * swaps gzip bodies for a decompressing wrapper. getInstance lazily creates one shared instance
 * bound to the application.
 */
package com.base.util.callback;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.base.AppStateManager;
import com.base.BaseApplication;
import com.base.config.ApiConstants;
import com.base.model.HttpResponseFailureException;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Http管理器 回调线程池 http连接池 json解析
 */
public class HttpManager {

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static HttpManager instance;

	private static int maxConnectionsPerRoute = 10;
	/**
	 * 40000 ms (40 s) serves three limits: waiting for a pooled connection, connecting, and each
	 * socket read.
	 */
	private static int timeout = 40000;
	private static int retryCount = 3;
	/**
	 * Read only once, when the static executor below is built, so changing it after class
	 * initialization does not resize the pool.
	 */
	private static int threadPoolSize = 3;

	private static final ThreadFactory threadFactory = new ThreadFactory() {

		private final AtomicInteger counter = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			// Threads are named "LookHttp #1", "LookHttp #2", and so on, with priority
			// NORM_PRIORITY - 1 (4), just below normal.
			Thread t = new Thread(r, "LookHttp #" + counter.getAndIncrement());
			t.setPriority(Thread.NORM_PRIORITY - 1);
			return t;
		}

	};

	/**
	 * Static, so every HttpManager instance shares these three threads; tasks beyond three wait in
	 * the fixed pool's queue.
	 */
	private static final Executor executor = Executors.newFixedThreadPool(
			threadPoolSize, threadFactory);

	private String charset = "utf-8";
	/**
	 * Reassigned by each get() call; each task keeps the helper it was built with, so overwriting
	 * this field leaves earlier tasks unaffected.
	 */
	private HttpHelper httpHelper = null;
	private Context context;

	private final HttpContext httpContext;
	private final DefaultHttpClient httpClient;

	/**
	 * Read by the request interceptor on pool threads and written by addHeader, so every access
	 * synchronizes on the map itself.
	 */
	private final Map<String, String> headers;
	private boolean failureReported = false;

	public HttpManager(Context context) {
		this.context = context;
		// Configure HttpClient
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, timeout);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
				new ConnPerRouteBean(maxConnectionsPerRoute));
		// The total cap equals the per-route cap, so a single host can take the whole pool of 10.
		ConnManagerParams.setMaxTotalConnections(httpParams, 10);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		// Register standard protocols.
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		ThreadSafeClientConnManager httpccm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);

		// The synchronized context lets one HttpContext be shared by tasks running on several pool
		// threads.
		this.httpContext = new SyncBasicHttpContext(new BasicHttpContext());

		this.httpClient = new DefaultHttpClient(httpccm, httpParams);

		// Support for analyzing compressed responses
		this.httpClient.addRequestInterceptor(
				new HttpRequestInterceptor() {

					// Runs before every request is sent. It reads headers even though that field
					// is assigned only at the end of the constructor; this works because requests
					// run only after construction. A caller-set Accept-Encoding is left untouched.
					public void process(HttpRequest request, HttpContext context) {
						// compress
						if (!request.containsHeader("Accept-Encoding")) {
							request.addHeader("Accept-Encoding", "gzip");
						}
						synchronized (headers) {
							for (String key : headers.keySet()) {
								if (LogUtil.DEBUG) {
									LogUtil.info("addheader=== " + key);
								}
								request.addHeader(key, headers.get(key));
							}
						}
					}
				});
		this.httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(final HttpResponse response,
					final HttpContext context) {
				final HttpEntity entity = response.getEntity();

				// Bodiless responses have nothing to decompress.
				if (entity == null) {
					return;
				}
				final Header encoding = entity.getContentEncoding();
				if (LogUtil.DEBUG) {
					LogUtil.info("使用encoding " + encoding);
				}
				if (encoding != null) {
					for (HeaderElement element : encoding.getElements()) {
						if (LogUtil.DEBUG) {
							LogUtil.info("使用gzip压缩了 " + element.getName());
						}
						// The first gzip element wraps the entity and stops the loop; other
						// encodings leave the body as it is.
						if (element.getName().equalsIgnoreCase("gzip")) {
							response.setEntity(new GzipResponseEntity(response
									.getEntity()));
							return;
						}
					}
				}
			}
		});

		// Retry failed requests up to retryCount times
		this.httpClient.setHttpRequestRetryHandler(new RetryHandler(retryCount));

		this.headers = new HashMap<String, String>();
		// Sent on every request by default; it asks the server to close the connection after each
		// response.
		headers.put("Connection", "Close");
	}

	/**
	 * The method is synchronized so that concurrent first calls still create only one instance,
	 * which is built with the application context.
	 */
	public synchronized static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager(BaseApplication.getApp());
		}
		return instance;
	}

	/**
	 * Applies to every later request of this instance, including ones already queued but not yet
	 * sent. A repeated name replaces the earlier value.
	 */
	public void addHeader(String header, String value) {
		synchronized (headers) {
			headers.put(header, value);
		}
	}

	/**
	 * json post
	 */
	public HttpTask post(String url, RequestParams params,
			Class<?> responseeType, HttpCallback callback) {
		return post(url, params, responseeType, null, callback);
	}

	/**
	 * json post
	 * 
	 * @param reportFlag
	 *            contentType
	 */
	public HttpTask post(String url, RequestParams params,
			Class<?> responseeType, String reportFlag, HttpCallback callback) {
		// A null httpHost makes buildPostRequest fall back to the application's base URL.
		return postMultipart(null, url, params, responseeType, reportFlag,
				callback);
	}

	/**
	 * 文件/mutipar post
	 * 
	 * @param httpHost
	 *            地址
	 * @param urlHost
	 *            链接
	 * @param params
	 *            提交参数，可以上传二进制文件
	 * @param reportFlag
	 *            contentType
	 */
	public HttpTask postMultipart(String httpHost, String urlHost,
			RequestParams params, Class<?> responseType, String reportFlag,
			HttpCallback callback) {
		LogUtil.log("Test", "postFile--url=======================>" + urlHost);
		HttpEntity entity = null;
		// For the two voice paths, text fields go inside the multipart body, because buildUrl
		// skips the query string for the same paths.
		if (urlHost.contains("/msg/sendVoiceMsg")
				|| urlHost.contains("/drift/sendDriftVoice")) {
			entity = buildEntity(params, true);
		} else {
			entity = buildEntity(params, false);
		}
		// urlRest is null, so buildPostRequest falls back to DEFAULT_SUFFIX. That suffix already
		// ends the path here and is not appended twice. May return null when the network check
		// fails.
		return executePost(httpHost, buildUrl(urlHost
				+ ApiConstants.DEFAULT_SUFFIX, params), null, responseType,
				entity, reportFlag, callback);
	}

	/**
	 * 提交数据 get
	 * 
	 * @param url
	 *            Url
	 */
	public HttpTask get(String url, RequestParams params, String reportFlag,
			boolean isNeedCache, int dayCount, HttpCallback callback) {
		// reportFlag fills HttpTask's file-name slot and isNeedCache its resume flag, so a
		// non-empty reportFlag makes the task download to that file. dayCount goes only to
		// HttpHelper.
		HttpGet httpGet = new HttpGet(buildUrl(url, params));
		httpHelper = new HttpHelper(httpClient, httpContext, charset, dayCount);
		HttpTask downloadTask = new HttpTask(this.httpHelper, callback,
				reportFlag, isNeedCache, httpGet);
		downloadTask.executeOnExecutor(executor);
		return downloadTask;
	}

	/**
	 * reportFlag becomes the Content-Type header here. onResponeStart fires on the calling thread
	 * before the task is queued.
	 */
	protected HttpTask execute(String httpHost, Class<?> responseType,
			DefaultHttpClient client, HttpContext httpContext,
			HttpUriRequest request, String reportFlag, HttpCallback callback) {
		HttpTask httpTask = null;
		if (!TextUtils.isEmpty(reportFlag)) {
			request.addHeader(HTTP.CONTENT_TYPE, reportFlag);
		}
		if (callback != null) {
			callback.onResponeStart(httpHost);
		}
		HttpHelper helper = new HttpHelper(httpClient, httpContext, charset);
		httpTask = new HttpTask(httpHost, responseType, helper,
				callback, request);
		httpTask.executeOnExecutor(executor);

		return httpTask;
	}

	/**
	 * Null params give a null entity, which attachEntity skips, so the POST is sent without a
	 * body.
	 */
	private synchronized HttpEntity buildEntity(RequestParams params,
			boolean isVoice) {
		return params != null ? BaseApplication.getApp().buildEntity(params,
				isVoice) : null;
	}

	/**
	 * Example: host "/a/b", params x=1, token "t" → "/a/b?x=1&token=t". With null params, the URL
	 * is returned unchanged and no token is added. The two voice paths are also returned
	 * unchanged.
	 */
	public static String buildUrl(String host, RequestParams params) {
		String url = host;
		String token = AppStateManager.getInstance().getToken();
		LogUtil.log("Test", "url=======================>" + url);
		if ((!url.contains("/msg/sendVoiceMsg") && !url
				.contains("/drift/sendDriftVoice"))) {
			if (params != null) {
				String temp = url + "?" + params.encode();
				// Pages ending in ".html" never get the token.
				if (!StringUtils.isEmpty(token) && (!host.endsWith(".html"))) {
					url = temp + "&token=" + token;
				} else {
					url = temp;
				}
			}
			if (LogUtil.DEBUG) {
				LogUtil.log("Test", "tempUrl=======================>" + url);
			}
		}
		return url;
	}

	/**
	 * Prefixes the base URL, appends the suffix and token when missing, checks connectivity,
	 * records the session id, and returns the HttpPost.
	 */
	private HttpUriRequest buildPostRequest(String httpHost, String host,
			String urlRest, HttpEntity entity, HttpCallback callback) {
		// POST 提交
		AppStateManager stateManager = AppStateManager.getInstance();
		String sessionId = stateManager.getSessionId();
		String httpHostUrl = StringUtils.isEmpty(httpHost) ? BaseApplication
				.getApp().getBaseUrl() : httpHost;
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(httpHostUrl).append(host);

		if (StringUtils.isEmpty(urlRest))
			urlRest = ApiConstants.DEFAULT_SUFFIX;
		// indexOf matches the suffix anywhere in host, not only at its end.
		if (host.indexOf(urlRest) == -1) {
			urlBuilder.append(urlRest);
		}

		String token = stateManager.getToken();
		// A host from buildUrl already carries "&token=", so the token is not added twice. Without
		// a token in host, for example "/a/bS" gives "base/a/bS?token=t".
		if (!StringUtils.isEmpty(token) && host.indexOf("token=") == -1) {
			urlBuilder.append("?token=").append(token);
		}

		if (LogUtil.DEBUG) {
			LogUtil.debug("URL=" + urlBuilder.toString());
			LogUtil.debug("request<=======================");
		}
		// 支持网络检测 上传失败
		NetworkHelper networkHelper = new NetworkHelper(BaseApplication.getApp());
		if (LogUtil.DEBUG) {
			LogUtil.info("网络连接是否可用isNetworkConnected = "
					+ networkHelper.isNetworkConnected() + ", isAvailable "
					+ networkHelper.isAvailable()
					+ ", isAvailable(mContext) "
					+ NetworkHelper.isAvailable(context));
		}
		// When offline on SDK level 10 or above, failure 10002 is built. With a callback and
		// failureReported false, onFailure fires and the error is thrown. With no callback, it is
		// only thrown. With a callback and failureReported true, the method carries on and builds
		// the request.
		if (!networkHelper.isNetworkConnected()
				&& Build.VERSION.SDK_INT > 9) {
			HttpResponseFailureException error = new HttpResponseFailureException(
					10002, "网络连接失败，请检查网络是否可用",
					"网络连接失败，请检查网络是否可用", false);
			if (callback != null) {
				if (!failureReported) {
					callback.onFailure(host, error, error.getErrorCode(),
							error.getErrorMsg());
					throw error;

				}
			} else
				throw error;
		}

		if (!StringUtils.isEmpty(sessionId)) {
			// The session id is stored in the shared header map, so it is also sent on all later
			// requests, GETs included.
			addHeader("sessionId", sessionId);
		}
		HttpPost request = null;
		if (!LogUtil.DEBUG) {
			request = (HttpPost) attachEntity(
					new HttpPost(urlBuilder.toString()), entity);

		} else {
			if (host.startsWith("http://192.")) {
				request = (HttpPost) attachEntity(new HttpPost(host), entity);
			} else {
				request = (HttpPost) attachEntity(new HttpPost(urlBuilder
						.toString()), entity);
			}
		}
		return request;
	}

	private HttpEntityEnclosingRequestBase attachEntity(
			HttpEntityEnclosingRequestBase requestBase, HttpEntity entity) {
		if (entity != null) {
			requestBase.setEntity(entity);
		}
		return requestBase;
	}

	/**
	 * Returns null when buildPostRequest throws. In that case the failure callback has already
	 * fired, if a callback was given.
	 */
	private HttpTask executePost(String httpHost, String urlStr,
			String urlRest, Class<?> responseType, HttpEntity entity,
			String reportFlag, HttpCallback callback) {
		HttpTask httpTask = null;
		try {
			HttpUriRequest request = buildPostRequest(httpHost, urlStr,
					urlRest, entity, callback);
			httpTask = execute(urlStr, responseType, httpClient, httpContext,
					request, reportFlag, callback);
		} catch (HttpResponseFailureException e) {
			httpTask = null;
		}
		return httpTask;
	}

	/**
	 * Readers of the response body get the decompressed bytes instead of the raw gzip stream.
	 */
	private static class GzipResponseEntity extends HttpEntityWrapper {

		public GzipResponseEntity(final HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() throws IOException {
			// Each call opens a new GZIPInputStream over the wrapped content.
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			// -1 means the length is unknown: the compressed Content-Length does not give the
			// decompressed size.
			return -1;
		}
	}

}
