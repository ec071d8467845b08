package com.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.Toast;

import com.app.common.AppUtils;
import com.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * 系统工具: permissions, toasts, click debouncing, the app's settings file and other small device
 * helpers. The settings are the assets file config.properties.
 */
public class PermissionUtil {
	private static final String CONFIG_FILE = "config.properties";

	private static Properties config;
	private static long lastClickTime;
	private static int loginType;

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean checkPermission(Context context, String permission) {
		return hasPermission(context, permission);
	}

	/**
	 * A setting of config.properties, null when it is not there.
	 */
	public static synchronized String getProperty(String key) {
		if (config == null) {
			config = new Properties();
			try {
				InputStream in = BaseApplication.getInstance().getAssets().open(CONFIG_FILE);
				config.load(in);
				in.close();
			} catch (IOException e) {
				LogUtil.logException(e);
			}
		}
		return config.getProperty(key);
	}

	public static boolean getBooleanProperty(String key) {
		return Boolean.parseBoolean(getProperty(key));
	}

	public static String getConfigValue(String key) {
		return getProperty(key);
	}

	/**
	 * The build's channel (setting "channel"), or def.
	 */
	public static String getBuildVariant(String def) {
		String channel = getProperty("channel");
		return channel == null || channel.length() == 0 ? def : channel;
	}

	public static int dp2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Whether a process of this app is in the foreground.
	 */
	public static boolean isRunningForeground() {
		Context context = BaseApplication.getInstance();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& context.getPackageName().equals(process.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public static void showToastWithDuration(String msg, int duration) {
		showToast(msg, duration);
	}

	/**
	 * Shows the text on the main thread, from any thread.
	 */
	public static void showToast(final String msg, final int duration) {
		final Context context = BaseApplication.getInstance();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}

	/**
	 * True when a click comes within ms of the last one that passed: the caller then ignores it.
	 */
	public static synchronized boolean isFastClick(long ms) {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < ms) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static boolean isFastDoubleClick(long ms) {
		return isFastClick(ms);
	}

	public static boolean isClickAllowed(int ms) {
		return isFastClick(ms);
	}

	public static void hideSoftInput(EditText editText) {
		AppUtils.hideKeyboard(editText);
	}

	public static void showSoftInput(EditText editText) {
		AppUtils.showKeyboard(editText);
	}

	/**
	 * Whether the internal storage has under 10 MB left; with checkSdcard only when external
	 * storage is there to take its place.
	 */
	public static boolean isInternalMemoryFull(Context context, boolean checkSdcard) {
		boolean full = context.getFilesDir().getUsableSpace() < 10L * 1024 * 1024;
		if (full && checkSdcard) {
			return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
		}
		return full;
	}

	/**
	 * Opens the SMS app with the number and text filled in, for the user to send.
	 */
	public static void sendSms(Context context, String tel, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel));
		intent.putExtra("sms_body", text);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void vibrate(Context context, long ms) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(ms);
		}
	}

	/**
	 * 首次启动: puts a shortcut of the app on the home screen.
	 */
	public static void handleFirstLaunch(Activity activity) {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (launch == null) {
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		int icon = activity.getApplicationInfo().icon;
		if (icon != 0) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, icon));
		}
		activity.sendBroadcast(shortcut);
	}

	/**
	 * 登录方式 (0 after logout).
	 */
	public static void setLoginType(int type) {
		loginType = type;
	}
}
