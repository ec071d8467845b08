package com.base;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.app.LookApplication;
import com.app.entity.model.User;
import com.app.entity.response.GetConfigInfoResponse;
import com.app.network.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.base.location.RequestCallback;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.cache.CacheUtil;
import com.base.util.callback.RequestParams;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 应用基类: the application singleton (set in onCreate), its request queue and image loader,
 * the location client whose fixes go to the listeners added, the count of started activities and
 * the screen density. The app gives its host, suffix and platform through the abstract hooks.
 */
public abstract class BaseApplication extends Application {
	public static BaseApplication instance;
	public static Object sharedLock;

	private int backgroundFlag;
	private int densityDpi;
	private float density;
	private int strongState;
	private int callState;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private LocationClient locationClient;
	private final List<RequestCallback> listeners = new CopyOnWriteArrayList<RequestCallback>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		LogUtil.setEnabled(isLogEnabled());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		densityDpi = metrics.densityDpi;
		density = metrics.density;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static void setInstance(BaseApplication application) {
		instance = application;
	}

	public static LookApplication getApp() {
		return (LookApplication) instance;
	}

	public static BaseApplication getBaseApplication() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Context I() {
		return instance;
	}

	// ------------------------------------------------------------------ the app's hooks

	public abstract String getAppName();

	public abstract String getLogUrl();

	public abstract JSONObject getPlatformJson();

	public abstract Object getPlatformInfo();

	/**
	 * The url with the platform parameters added; req adds the device ones too.
	 */
	public abstract String buildUrl(boolean req, String url);

	public abstract String getUrlSuffix();

	public abstract String getApiHost();

	public abstract String getMainActivity();

	public abstract boolean isLogEnabled();

	public abstract String getActivationPath();

	/**
	 * A reply whose errorCode header is this number is no error.
	 */
	public abstract int getAppType();

	// ------------------------------------------------------------------ network

	public String getBaseUrl() {
		return getApiHost();
	}

	/**
	 * The host relative file URLs are under.
	 */
	public String getServerUrl() {
		return getApiHost();
	}

	public HttpEntity buildEntity(RequestParams params, boolean isVoice) {
		return params.buildEntity(isVoice);
	}

	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
			requestQueue.start();
		}
		return requestQueue;
	}

	public synchronized ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(getRequestQueue());
		}
		return imageLoader;
	}

	/**
	 * The image loader, which holds the image caches.
	 */
	public ImageLoader getCacheManager() {
		return getImageLoader();
	}

	public void clearImageCache() {
		getImageLoader().clearMemoryCache();
	}

	public void clearFileCache() {
		CacheUtil.clearFileCache();
	}

	// ------------------------------------------------------------------ location

	public synchronized LocationClient getLocationClient() {
		if (locationClient == null) {
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					for (RequestCallback listener : listeners) {
						listener.update(location);
					}
				}
			});
		}
		return locationClient;
	}

	public void addListener(RequestCallback listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(RequestCallback listener) {
		listeners.remove(listener);
	}

	public void addLocationListener(RequestCallback listener) {
		addListener(listener);
	}

	public void removeLocationListener(RequestCallback listener) {
		removeListener(listener);
	}

	public void clearListeners() {
		listeners.clear();
	}

	// ------------------------------------------------------------------ app state

	public int getBackgroundFlag() {
		return backgroundFlag;
	}

	public void setBackgroundFlag(int backgroundFlag) {
		this.backgroundFlag = backgroundFlag;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public User getCurrentUser() {
		return getApp().getUser();
	}

	public GetConfigInfoResponse getConfigInfo() {
		return getApp().getConfigInfoResponse();
	}

	/**
	 * 1 WeChat, 2 Alipay, 3 both; 0 without pay config.
	 */
	public int getWithdrawChannelType() {
		return getApp().getWithdrawType();
	}

	/**
	 * 视频聊天开关 (setting videoChat; on unless it is 0): 0 hides the profile's video button.
	 */
	public int getVideoChatSwitch() {
		return "0".equals(PermissionUtil.getProperty("videoChat")) ? 0 : 1;
	}

	/**
	 * The same switch for the video item of the home feed.
	 */
	public int getVideoChatState() {
		return getVideoChatSwitch();
	}

	/**
	 * 2 during a call, 0 when none.
	 */
	public void setCallState(int callState) {
		this.callState = callState;
	}

	/**
	 * 强推 state of the current user: 1 while a promotion runs, 0 when none.
	 */
	public int getStrongState() {
		return strongState;
	}

	public void setStrongState(int strongState) {
		this.strongState = strongState;
	}
}
