/*
 * Runs one HTTP request in the background through its HttpHelper, either downloading to a file
 * with progress updates or executing it for a response, then routes the outcome to an
 * HttpCallback. String responses are parsed into responseType with Gson when one is set, and
 * HttpResponseFailureException results go to onFailure. cancelTask drops the callback and raises a
 * flag so no later result or progress reaches the caller.
 */
package com.base.util.callback;

import com.base.model.HttpResponseFailureException;
import com.base.task.BaseTask;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;
import com.google.gson.Gson;

import org.apache.http.client.methods.HttpUriRequest;

public class HttpTask extends BaseTask<Object, Object, Object> {

	private HttpHelper helper;
	private HttpUriRequest request;
	private HttpCallback listener = null;
	protected final String exceptionTag = "HttpResponseFailureException";
	/**
	 * Set only by cancelTask; checked before every callback.
	 */
	private boolean cancelled = false;
	private String fileName = null;
	private boolean resumeDownload = false;
	private String taskName = null;
	private Class<?> responseType = null;

	/**
	 * Used for GET: reportFlag becomes the target file name, and callbacks receive the task name
	 * "download".
	 */
	public HttpTask(HttpHelper helper, HttpCallback callback,
			String reportFlag, boolean resumeDownload,
			HttpUriRequest request) {
		this.helper = helper;
		this.listener = callback;
		this.fileName = reportFlag;
		this.resumeDownload = resumeDownload;
		this.request = request;
		this.taskName = "download";
	}

	/**
	 * fileName stays null here, so doInBackground executes instead of downloading. HttpManager
	 * passes the request path as taskName.
	 */
	public HttpTask(String taskName, Class<?> responseType, HttpHelper helper,
			HttpCallback callback, HttpUriRequest request) {
		this.taskName = taskName;
		this.helper = helper;
		this.listener = callback;
		this.request = request;
		this.responseType = responseType;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		if (helper != null) {
			// An empty fileName selects a plain execute. A null helper leaves result null.
			if (!StringUtils.isEmpty(fileName)) {
				result = helper.download(fileName, resumeDownload, request,
						new ProgressListener() {
							@Override
							public void onProgress(long progress, long length,
												   boolean finished) {

								if (listener != null) {
									// The leading 1 selects the loading case in onProgressUpdate.
									publishProgress(1, taskName, progress, length);
								}

							}
						});
			} else {
				result = helper.execute(request);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (LogUtil.DEBUG) {
			LogUtil.debug("强制终止联网线程 isCancel " + isCancelled() + ", isStop "
					+ cancelled + "==" + this);

		}
		if (LogUtil.DEBUG) {
		}

		if (listener != null) {
			if (result instanceof HttpResponseFailureException) {
				HttpResponseFailureException error = (HttpResponseFailureException) result;
				if (!cancelled) {
					listener.onFailure(taskName, error, error.getErrorCode(),
							error.getErrorMsg());
				}
			} else if (result instanceof String) {
				if (responseType != null) {
					Gson gson = new Gson();
					Object object = null;

					try {
						// Gson returns null for an empty body; that is reported as a parse failure
						// too.
						object = gson.fromJson((String) result, responseType);
						// A null from Gson is turned into an exception so that it takes the same
						// failure path as malformed JSON.
						if (object == null) {
							throw new IllegalStateException("empty response");
						}
					} catch (Exception e) {
						object = null;
						if (LogUtil.DEBUG) {
							e.printStackTrace();
							LogUtil.info("error json :" + (String) result);
						}
						if (!cancelled) {
							// 1021: json解析出错
							listener.onFailure(taskName, e,
									1021, "gson解析出错:" + e.toString());
						}

					}
					// After a parse failure, object is null, so only onFailure is reported, never
					// both.
					if (!cancelled) {
						if (object != null) {
							listener.onSuccess(taskName, object);
						}
					}
				} else {
					if (!cancelled) {
						listener.onSuccess(taskName, result);
					}
				}
			} else {
				// Any other result, null included, reaches onSuccess unchanged.
				if (!cancelled) {
					listener.onSuccess(taskName, result);
				}
			}
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (LogUtil.DEBUG) {
			LogUtil.debug("强制终止联网线程 onCancelled " + isCancelled() + "==" + this);
		}
	}

	/**
	 * 终止任务
	 */
	public void cancelTask() {
		// Nulled first so that progress or completion arriving afterwards finds no listener.
		listener = null;

		cancelled = true;
		cancel(true);

		if (helper != null) {
			// Besides cancelling the task, this asks the helper to stop the HTTP work itself.
			helper.cancel(true);
		}

		if (LogUtil.DEBUG) {
			LogUtil.debug("强制终止联网线程 cancel " + isCancelled() + "==" + this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// values[0] is converted through its string form. For example, (1, "download", 512L,
		// 2048L) leads to onLoading("download", 512, 2048).
		switch (Integer.valueOf(String.valueOf(values[0]))) {
		case 1:
			if (listener != null && !cancelled) {
				listener.onLoading(String.valueOf(values[1]),
						Long.valueOf(String.valueOf(values[2])),
						Long.valueOf(String.valueOf(values[3])));
			}
			break;
		default:
			break;
		}
		super.onProgressUpdate(values);
	}
}
