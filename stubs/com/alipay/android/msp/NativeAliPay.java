/*
 * Stand-in for the Alipay payment component (not served): billing is not rebuilt. Every payment
 * ends unpaid: the listener hears, on the main thread, that the user did not pay (status 6001),
 * never the paid status 9000.
 */
package com.alipay.android.msp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class NativeAliPay {
    private static final String STATUS_USER_CANCELLED = "6001";
    private static NativeAliPay instance;

    private AliPayListener listener;

    public interface AliPayListener {
        void alipayResult(String resultStatus, String errorMsg);
    }

    private NativeAliPay() {
    }

    public static synchronized NativeAliPay getInstance(Activity activity) {
        if (instance == null) {
            instance = new NativeAliPay();
        }
        return instance;
    }

    public void setListener(AliPayListener listener) {
        this.listener = listener;
    }

    /** The result comes after this returns, to the listener set by then. */
    public void pay(final String orderId, String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.alipayResult(STATUS_USER_CANCELLED, "订单 " + orderId + " 未支付");
                }
            }
        });
    }
}
