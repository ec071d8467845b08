package com.app.third.wx;

import com.app.LookApplication;

/**
 * 微信常量定义类
 *
 */


public class WXConstants extends LookApplication {

    private static WXConstants instance;

    /**
     * Lazily creates one shared instance. The check is not synchronized.
     */
    public static WXConstants initOkHttp() {
        if (instance == null) {
            instance = new WXConstants();
        }
        return instance;
    }

    /**
     * Returns the app id only for package "com.ralvavia.weiliao". Any other package gets null.
     */
    public String getPlatform() {
        String platform = null;
        String name = LookApplication.getInstance().getPackageName();
        if (name.equals("com.ralvavia.weiliao")) {
            platform = "YOUR_WX_APP_ID";
        }

        return platform;
    }
}
