package com.base;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用与会话状态, kept in the app's default SharedPreferences, the file SettingsPreferences uses
 * too: what is set through SettingsPreferences.getInstance() is read back here and the other way
 * round. The screen size is the display's; the foreground state lives while the process does.
 */
public class AppStateManager {
	private static final String SESSION_ID = "sessionId";
	private static final String TOKEN = "token";
	private static final String MEMBER_ID = "memberId";
	/** written by login (isShowVipInfo of the reply), read as the VIP status */
	private static final String SHOW_VIP_INFO = "isShowVipInfo";
	private static final String FIRST_LAUNCH_HANDLED = "firstLaunchHandled";
	private static final String LAUNCH_FLAG = "launchFlag";
	private static final String LOGIN_INFO = "loginInfo";
	private static final String LOGIN_MARK = "loginMark";
	private static final String SEX = "sex";

	private static AppStateManager instance;
	private static volatile boolean foreground;

	public static synchronized AppStateManager getInstance() {
		if (instance == null) {
			instance = new AppStateManager();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
	}

	private void put(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public String getSessionId() {
		return prefs().getString(SESSION_ID, "");
	}

	public void setSessionId(String sessionId) {
		put(SESSION_ID, sessionId);
	}

	/**
	 * The token HttpManager appends to its URLs; null until one is stored.
	 */
	public String getToken() {
		return prefs().getString(TOKEN, null);
	}

	public String getMemberId() {
		return prefs().getString(MEMBER_ID, "");
	}

	public void setMemberId(String memberId) {
		put(MEMBER_ID, memberId);
	}

	public int getScreenWidth() {
		return BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return BaseApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	public boolean isForeground() {
		return foreground;
	}

	public void setForeground(boolean isForeground) {
		foreground = isForeground;
	}

	/**
	 * 0 (the default) hides the VIP features.
	 */
	public int getVipStatus() {
		return prefs().getInt(SHOW_VIP_INFO, 0);
	}

	public void setShowVipInfo(int isShowVipInfo) {
		prefs().edit().putInt(SHOW_VIP_INFO, isShowVipInfo).commit();
	}

	public boolean isFirstLaunchHandled() {
		return prefs().getBoolean(FIRST_LAUNCH_HANDLED, false);
	}

	public void setFirstLaunchHandled(boolean handled) {
		prefs().edit().putBoolean(FIRST_LAUNCH_HANDLED, handled).commit();
	}

	public void setLaunchFlag(boolean flag) {
		prefs().edit().putBoolean(LAUNCH_FLAG, flag).commit();
	}

	public void setLoginInfo(String loginInfo) {
		put(LOGIN_INFO, loginInfo);
	}

	public void setLoginMark(String loginMark) {
		put(LOGIN_MARK, loginMark);
	}

	public void setSex(int sex) {
		prefs().edit().putInt(SEX, sex).commit();
	}
}
