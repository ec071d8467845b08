/*
 * Wraps the Tencent QQ SDK in a lazily created singleton that shares ShareData either to a QQ chat
 * or to Qzone, chosen by shareType. share checks for the QQ package, fills a Bundle with the SDK's
 * keys and hands it to the SDK with a new QqShareListener. The host activity must forward its
 * onActivityResult here so the SDK can deliver the outcome. QqShareListener shows toasts for
 * success, error and cancel.
 */
package com.app.third.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.app.common.AppUtils;
import com.app.entity.model.ShareData;
import com.base.util.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QqShareHelper {
    private Tencent tencent;
    /**
     * This id is passed to Tencent.createInstance once, when the singleton is built.
     */
    public final String appId = "YOUR_QQ_APP_ID";
    private static QqShareHelper instance = null;

    public synchronized static QqShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QqShareHelper(context.getApplicationContext());
        }
        return instance;
    }


    private QqShareHelper(Context context) {
        tencent = Tencent.createInstance(appId, context);
    }

    /**
     * shareType 1 sends to a QQ chat with imageUrl as a single string, and 2 sends to Qzone with
     * imageUrl as a string list. Any other value builds nothing, sends nothing and shows no toast.
     */
    public void share(Activity activity, ShareData shareData, int shareType) {
        if (isQqInstalled(activity) && shareData != null) {
            Bundle params = new Bundle();
            switch (shareType) {
                case 1:
                    params.putInt("req_type", 1);
                    params.putString("title", shareData.getTitle());
                    params.putString("summary", shareData.getText());
                    params.putString("targetUrl", shareData.getUrl());
                    params.putString("imageUrl", shareData.getImage());
                    params.putString("appName", "");
                    params.putInt("cflag", 0);
                    tencent.shareToQQ(activity, params, new QqShareListener());
                    break;
                case 2:
                    params.putInt("req_type", 1);
                    params.putString("title", shareData.getTitle());
                    params.putString("summary", shareData.getText());
                    params.putString("targetUrl", shareData.getUrl());
                    // Qzone takes a list even for one image, so the single image is wrapped in an
                    // ArrayList.
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(shareData.getImage());
                    params.putStringArrayList("imageUrl", imageUrls);
                    tencent.shareToQzone(activity, params, new QqShareListener());
                    break;
            }
        } else {
            AppUtils.showToast("您尚未安装QQ客户端");
        }
    }

    /**
     * 判断QQ是否已安装
     */
    public static boolean isQqInstalled(Context context) {
        // Scans every installed package for the QQ package name; a null list from the package
        // manager counts as not installed.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        if (null != installedPackages) {
            for (PackageInfo packageInfo : installedPackages) {
                if (packageInfo.packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result intents are routed through the SDK, which reports them to a new QqShareListener
        // that shows the toasts.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
    }

    public class QqShareListener implements IUiListener {
        @Override
        public void onComplete(final Object response) {
            // The response is parsed again as JSON via toString. Only ret == 0 shows the success
            // toast, and because optInt defaults to 0, a missing ret also counts as success.
            if (null != response) {
                LogUtil.log("Test", "onComplete:" + response.toString());
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    int ret = obj.optInt("ret");
                    if (ret == 0) {
                        AppUtils.showToast("分享成功");
                    }
                } catch (JSONException e) {
                    LogUtil.logException(e);
                }
            }
        }

        @Override
        public void onError(UiError e) {
            if (null!=e){
                AppUtils.showToast(e.errorMessage);
            }
            LogUtil.log("Test", "onError:" + "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            LogUtil.log("Test", "onCancel");
            AppUtils.showToast("取消分享");
        }
    }

}
