/*
 * Wraps the Alipay native SDK as a lazily created singleton. pay2 starts a payment for an order
 * and registers a listener that turns a "9000" result status into EventPaySuccess(2) on the app
 * event bus. Any exception from the SDK calls is logged and swallowed, so the caller gets no
 * failure signal.
 */
package com.app.third.alipay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.android.msp.NativeAliPay;
import com.app.common.EventBusHelper;
import com.app.event.EventPaySuccess;
import com.base.util.LogUtil;

/**
 * 支付宝sdk调用帮助类
 *
 */
public class AliPayHelper {
    private static AliPayHelper instance = null;
    private static Context context;

    /**
     * It is synchronized so that concurrent first calls create one instance. The constructor
     * stores the application context, so the check after it finds the static context already set.
     */
    public synchronized static AliPayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AliPayHelper(context.getApplicationContext());
            if (AliPayHelper.context == null) {
                AliPayHelper.context = context;
            }
        }
        return instance;
    }

    private AliPayHelper(Context context) {
        if (AliPayHelper.context == null) {
            AliPayHelper.context = context;
        }
    }

    public void pay2(Activity mActivity, String url, String orderId) {

        try {
            NativeAliPay.getInstance(mActivity).pay(orderId, url);

            NativeAliPay.getInstance(mActivity).setListener(new NativeAliPay.AliPayListener() {
                @Override
                public void alipayResult(String resultStatus , String errorMsg) {
                    if (TextUtils.equals(resultStatus, "9000")) {

                        EventBusHelper.getInstance().post(new EventPaySuccess(2));
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.logException(e);
        }



    }

}
