/*
 * Sends multipart/form-data POST requests to endpoints under AppConfig.apiHost. The endpoint
 * methods pass to postSingleFile or postFiles, and both of these end in postMultipart.
 * postMultipart checks connectivity and files, reports early failures through the caller's
 * Callback with an IOException whose message is a numeric code, builds the form fields plus one
 * part per file, and enqueues the request on a shared OkHttpClient.
 */
package com.app.api;

import android.os.Build;

import com.app.config.AppConfig;
import com.app.storage.SettingsPreferences;
import com.base.BaseApplication;
import com.base.model.HttpResponseFailureException;
import com.base.util.callback.NetworkHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MediaApi
{

	private static final String REGISTER_URL = AppConfig.apiHost + "/user/mobileReg.do";
	private static final String PUBLISH_VIDEO_URL = AppConfig.apiHost + "/trends/publishTrendsVideo.do";
	private static final String PUBLISH_IMAGE_URL = AppConfig.apiHost + "/trends/publishTrendsImg.do";


	///上传图片URL
	public static final String UPLOAD_IMAGE_URL = AppConfig.apiHost + "/media/uploadImg.do";
	///上传视频URL
	public static final String UPLOAD_VIDEO_URL = AppConfig.apiHost + "/media/uploadVideo.do";
	///上传头像URL
	public static final String UPLOAD_ICON_URL = AppConfig.apiHost + "/media/uploadIcon.do";


	/**
	 * One static client is shared by every upload; its connect, read and write timeouts are each
	 * 60 seconds.
	 */
	private static final OkHttpClient httpClient = new OkHttpClient.Builder().writeTimeout(60, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).build();


	public static void register(Map<String, Object> paramsMap, String fileUrl, Callback callback)
	{
		postSingleFile(REGISTER_URL, paramsMap, fileUrl, callback);
	}

	public static void publishVideoTrend(Map<String, Object> paramsMap, List<String> fileUrls, Callback callback)
	{
		postFiles(PUBLISH_VIDEO_URL, paramsMap, fileUrls, callback);
	}

	public static void publishImageTrend(Map<String, Object> paramsMap, List<String> fileUrls, Callback callback)
	{
		postFiles(PUBLISH_IMAGE_URL, paramsMap, fileUrls, callback);
	}

	///上传图片
	public static void uploadImage(Map<String, Object> paramsMap, String fileUrl, Callback callback)
	{
		postSingleFile(UPLOAD_IMAGE_URL, paramsMap, fileUrl, callback);
	}

	///上传视频
	public static void uploadVideos(Map<String, Object> paramsMap, List<String> fileUrls, Callback callback)
	{
		postFiles(UPLOAD_VIDEO_URL, paramsMap, fileUrls, callback);
	}

	///上传头像
	public static void uploadIcon(Map<String, Object> paramsMap, String fileUrl, Callback callback)
	{
		postSingleFile(UPLOAD_ICON_URL, paramsMap, fileUrl, callback);
	}


	/**
	 * 上传单文件
	 */
	public static void postSingleFile(String url, Map<String, Object> paramsMap, String fileUrl, Callback callback)
	{
		List<String> fileUrls = new ArrayList<>();
		// A null path becomes an empty string, so the list still holds one entry and no null
		// reaches the File constructor below.
		fileUrls.add(fileUrl == null ? "" : fileUrl);
		postMultipart(url, paramsMap, fileUrls, callback);
	}

	/**
	 * 上传多文件
	 */
	public static void postFiles(String url, Map<String, Object> paramsMap, List<String> fileUrls, Callback callback)
	{
		postMultipart(url, paramsMap, fileUrls, callback);
	}

	/**
	 * multipart/form-data请求
	 */
	public static void postMultipart(String url, Map<String, Object> paramsMap, List<String> fileUrls,
									 final Callback callback)
	{
        /*
        判断网络连接是否失败
         */
		if (!new NetworkHelper(BaseApplication.getInstance()).isNetworkAvailable() && Build.VERSION.SDK_INT > 10)
		{
			new HttpResponseFailureException(10002, "网络连接失败，请检查网络是否可用", "网络连接失败，请检查网络是否可用", false);
			if (callback != null)
			{
				// Early failures pass a null Call and a code such as 10002 as the IOException
				// message, unlike failures from the enqueued call.
				callback.onFailure(null, new IOException("10002"));
				return;
			}
		}

		// A null or empty list fails with code 10003 and returns, with or without a callback.
		if (fileUrls == null || fileUrls.isEmpty())
		{
			new HttpResponseFailureException(10003, "请选择文件", "文件为空", false);
			if (callback != null)
			{
				callback.onFailure(null, new IOException("10003"));
			}

			return;
		}

		List<File> files = new ArrayList<>();
		for (String fileUrl : fileUrls)
		{
			File file = new File(fileUrl);
			// Every path must name an existing regular file; the first one that does not ends the
			// call with code 10004 before any request is built, so nothing partial is sent.
			if (!file.exists() || !file.isFile())
			{
				if (callback != null)
				{
					new HttpResponseFailureException(10004, "文件出错", "文件出错", false);
					callback.onFailure(null, new IOException("10004"));
				}

				return;
			}

			files.add(file);
		}

		// 创建RequestBody
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

		if (paramsMap != null)
		{
			// platformInfo is written into the caller's own map, replacing any entry with that
			// key, and is sent only when a map is given.
			paramsMap.put("platformInfo", BaseApplication.getInstance().getPlatformInfo());
			addFormParams(paramsMap, builder);
		}

		for (int i = 0; i < files.size(); i++)
		{
			File file = files.get(i);
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
			// Files become parts named file0, file1 and so on in list order, each sent as
			// application/octet-stream under its own file name.
			builder.addFormDataPart("file" + i, file.getName(), requestBody);
		}

		RequestBody requestBody = builder.build();

		// The stored session id is sent as a sessionId header on every upload.
		Request request = new Request.Builder().url(url).post(requestBody)
				.addHeader("sessionId", SettingsPreferences.getInstance().getSessionId()).build();

		Call call = httpClient.newCall(request);
		// enqueue returns at once, and OkHttp runs both callbacks on its own background thread, so
		// view updates in them need a switch to the main thread.
		call.enqueue(new okhttp3.Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				if (callback != null)
				{
					callback.onFailure(call, e);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				if (callback != null)
				{
					callback.onResponse(call, response);
				}
			}
		});
	}

	/**
	 * 设置表单数据（当使用multipart/form-data上传时需要使用）
	 */
	private static void addFormParams(Map<String, Object> paramsMap, MultipartBody.Builder builder)
	{
		if (paramsMap == null)
			return;

		for (Map.Entry<String, Object> entry : paramsMap.entrySet())
		{
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value == null)
			{
				value = "";
			}

			// Null values are sent as empty fields and other values by their toString, with one
			// plain form field per entry.
			builder.addPart(MultipartBody.Part.createFormData(key, value.toString()));
		}
	}

}
