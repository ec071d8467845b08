/*
 * Holds static app settings computed once when the class loads: the API host is chosen from the
 * "api_host" property, and the log, encoded-host and uninstall URLs are all built from it.
 */
package com.app.config;

import android.text.TextUtils;

import com.app.common.AppUtils;
import com.base.util.text.StringUtils;

public class AppConfig {
	public static String MAIN_ACTIVITY = "com.app.ui.activity.MainActivity";
	public static String APP_NAME = "lookApp";
	public static final boolean LOG_ENABLED = isLogEnabled();
	/**
	 * Static fields initialize in textual order, so this must stay above the fields that
	 * concatenate apiHost; moved below them, they would embed the string "null".
	 */
	public static String apiHost = resolveApiHost();
	public static String logUrl = apiHost + "/sys/log.do?app=" +APP_NAME + "&log_version=2.3";
	public static String apiHostEncoded = StringUtils.encode(apiHost);
	public static String uninstallPath = "netsend/app/uninstallStat.jsp";
    public static boolean statEnabled = false;
	public static String uninstallUrl = apiHost + "/" + uninstallPath;
	//ip number
	public static String ipAddress = "203.0.113.10";

	public static String activationPath = "/sys/clientActivation";



	private static String resolveApiHost() {
		String apiHostTest = "http://test.api.example";
		String apiHostPro = "http://api.example";


		String env = AppUtils.getProperty("api_host");
		// Only the exact value "test" picks the test host; a missing, empty or other value keeps
		// the production host.
		if (!TextUtils.isEmpty(env) && env.equals("test")) {
			apiHostPro = apiHostTest;
		}
		return apiHostPro;
	}

	private static boolean isLogEnabled() {
		return AppUtils.getBooleanProperty("logFlag");
	}
}
