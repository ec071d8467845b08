/*
 * Reads and writes app settings in the application's default SharedPreferences through a lazily
 * created shared instance. Each getter falls back to a fixed default when its key is absent: false
 * for the shortcut flag, true for the client-init flag, "0" for the force-guide flag, and 900 and
 * 30 for the two loop intervals. Each setter returns false without writing when no editor is
 * available, and otherwise returns the result of a synchronous commit.
 */
package com.app.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.app.LookApplication;
import com.base.AppStateManager;

/**
 * 项目相关的系统级别参数存取接口
 *
 */
public class SettingsPreferences extends AppStateManager {
    /**
     * 是否已创建桌面快捷方式,v1.2标记
     */
    private final String shortcutCreatedKey = "isShortcutCreated_v1_2_0";

    private final String initClientKey = "initClient";


    /**
     * 铃声
     */
    private final String ringToneKey = "ringTone";

    /**
     * 新邮件振动
     */
    private final String newMailVibrateKey = "newMailVibrate";

    /**
     * 上次登录时间
     */
    private final String lastLoginTimeKey = "lastLoginTime";

    private final String strongTimeKey = "stongTime";

    /**
     * 后台循环间隔
     */
    private final String bgLoopTimeKey = "bgLoopTime";

    /**
     * 循环间隔
     */
    private final String loopTimeKey = "loopTime";

    /**
     * 循环间隔默认值
     */
    private final long loopTimeDefault = 30L;

    /**
     * 后台循环间隔默认值
     */
    private final long bgLoopTimeDefault = 900L;

    private final String expirationTimeKey = "expirationTime";

    private final String stopTimeKey = "stopTime";

    private static String imageUrlKey = "imageUrl";

    /**
     * 欢迎页图片
     */
    private final String welcomeImgKey = "welcomeImg";

    private final String provinceIdKey = "provinceId";


    /**
     * 强制引导
     */
    private final String forceGuideFlagKey = "forceGuideFlag";


    private static SettingsPreferences instance;

    public SettingsPreferences() {
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static SettingsPreferences getInstance() {
        if (instance == null) {
            instance = new SettingsPreferences();
        }
        return instance;
    }

    /**
     * Returns null when no SharedPreferences is available; every setter checks for that and
     * reports false.
     */
    private SharedPreferences.Editor getEditor() {
        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.edit();
        }

        return null;
    }

    /**
     * Always the application's default preferences file, so values written here are visible to any
     * other code that uses that file.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager
                .getDefaultSharedPreferences(LookApplication.getInstance());
    }


    /**
     * 是否已创建过桌面快捷方式
     */
    public boolean isShortcutCreated() {
        // Stays false unless a true value was committed under the shortcut key.
        boolean ret = false;

        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences != null) {
            ret = sharedPreferences.getBoolean(shortcutCreatedKey, ret);
        }

        return ret;
    }

    /**
     * 设置是否已创建桌面快捷方式
     */
    public boolean setShortcutCreated(boolean created) {
        boolean ret = false;

        SharedPreferences.Editor editor = this.getEditor();
        if (editor != null) {
            // commit writes synchronously and returns whether the write reached storage.
            ret = editor.putBoolean(shortcutCreatedKey, created).commit();
        }

        return ret;
    }


    public boolean isInitClient() {
        // Defaults to true, so the flag reads true until setInitClient(false) is committed.
        boolean ret = true;
        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences != null) {
            ret = sharedPreferences.getBoolean(initClientKey, ret);
        }
        return ret;
    }

    public boolean setInitClient(boolean initClient) {
        boolean ret = false;
        SharedPreferences.Editor editor = this.getEditor();
        if (editor != null) {
            ret = editor.putBoolean(initClientKey, initClient).commit();
        }
        return ret;
    }

    /**
     * Stores the text as given, without parsing it.
     */
    public boolean setLastLoginTime(String lastLoginTime) {
        boolean ret = false;
        SharedPreferences.Editor editor = this.getEditor();
        if (editor != null) {
            ret = editor.putString(lastLoginTimeKey, lastLoginTime).commit();
        }
        return ret;
    }


    public long getBgLoopTime() {
        // Falls back to 900 from bgLoopTimeDefault when nothing was stored under bgLoopTime.
        long ret = getPreferences().getLong(bgLoopTimeKey, bgLoopTimeDefault);
        return ret;
    }

    public long getLoopTime() {
        // Falls back to 30 from loopTimeDefault when nothing was stored under loopTime.
        long ret = getPreferences().getLong(loopTimeKey, loopTimeDefault);
        return ret;
    }

    public String getForceGuideFlag() {
        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences != null) {
            // A missing key and missing preferences both give "0".
            return sharedPreferences.getString(forceGuideFlagKey, "0");
        }
        return "0";
    }

    public boolean setForceGuideFlag(String forceGuideFlag) {
        boolean ret = false;
        SharedPreferences.Editor editor = this.getEditor();
        if (editor != null) {
            ret = editor.putString(forceGuideFlagKey, forceGuideFlag).commit();
        }
        return ret;
    }
}
