package com.base.util.callback;

import com.android.volley.Request;
import com.android.volley.RequestError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonStringRequest;
import com.android.volley.RequestQueue;
import com.base.AppStateManager;
import com.base.BaseApplication;
import com.base.config.ApiConstants;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求: posts the request object as a JSON body to the base URL + path + ".do" on the app's
 * request queue, with the session id header, and hands the reply, parsed into responseType, to the
 * callback under the path's name. A reply with the errorCode/errorMsg headers, or no reply, reaches
 * onFailure with its code and message. Requests are tagged with their task key
 * ("CallbackClass-path") for the cancel methods.
 */
public class RequestSender {

	private static final Gson gson = new Gson();

	public static void send(String path, Object request, Class<?> responseType, HttpCallback callback, String taskKey) {
		send(path, request, responseType, callback, taskKey, Request.Priority.NORMAL);
	}

	public static void send(final String path, Object request, final Class<?> responseType,
			final HttpCallback callback, String taskKey, Request.Priority priority) {
		BaseApplication app = BaseApplication.getInstance();
		String url = app.getBaseUrl() + path + ApiConstants.DEFAULT_SUFFIX;
		Map<String, String> headers = new HashMap<String, String>();
		String sessionId = AppStateManager.getInstance().getSessionId();
		if (!StringUtils.isEmpty(sessionId)) {
			headers.put("sessionId", sessionId);
		}
		String body = request != null ? gson.toJson(request) : null;
		if (LogUtil.DEBUG) {
			LogUtil.debug("RequestSender", url + " " + body);
		}
		if (callback != null) {
			callback.onResponeStart(path);
		}
		JsonStringRequest volleyRequest = new JsonStringRequest(Request.Method.POST, url, body, headers, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				deliver(path, response, responseType, callback);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (callback != null) {
					RequestError error = RequestError.from(volleyError);
					callback.onFailure(path, error, error.getErrorCode(), error.getErrorMsg());
				}
			}
		}, priority);
		volleyRequest.setTag(taskKey);
		app.getRequestQueue().add(volleyRequest);
	}

	/**
	 * The reply parsed into responseType goes to onSuccess (the text itself without a type); a reply
	 * that is no such JSON goes to onFailure with 1021, as in HttpTask.
	 */
	private static void deliver(String path, String response, Class<?> responseType, HttpCallback callback) {
		if (callback == null) {
			return;
		}
		if (responseType == null) {
			callback.onSuccess(path, response);
			return;
		}
		Object result;
		try {
			result = gson.fromJson(response, responseType);
		} catch (Exception e) {
			callback.onFailure(path, e, 1021, "gson解析出错:" + e.toString());
			return;
		}
		if (result != null) {
			callback.onSuccess(path, result);
		} else {
			Exception e = new IllegalStateException("empty response");
			callback.onFailure(path, e, 1021, "gson解析出错:" + e.toString());
		}
	}

	/**
	 * Cancels the requests of the callback class of that simple name.
	 */
	public static void cancelByName(final String callbackName) {
		BaseApplication.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				Object tag = request.getTag();
				return tag instanceof String && ((String) tag).startsWith(callbackName + "-");
			}
		});
	}

	public static void cancelByKey(String taskKey) {
		BaseApplication.getInstance().getRequestQueue().cancelAll(taskKey);
	}
}
