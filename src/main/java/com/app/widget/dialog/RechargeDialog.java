/*
 * Shows a recharge amount and lets the user pick WeChat or Alipay. A pick sends a pay-order
 * request for the service id and closes the dialog, and this instance receives the HTTP callbacks.
 * The amount and service id travel in the argument bundle set by newInstance and are read back in
 * onCreateView. onResponeStart shows a loading dialog on the host activity and onSuccess or
 * onFailure close it. onSuccess then routes the reply to the WeChat helper, an in-app web view or
 * the Alipay helper, so the host activity must be set by showDialog or onCreate before any
 * callback runs.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.request.PayOrderRequest;
import com.app.entity.response.PayAlipayResponse;
import com.app.entity.response.PayWXResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.third.alipay.AliPayHelper;
import com.app.third.wx.WeChatHelper;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;

/**
 * Description 充值弹窗
 */
public class RechargeDialog extends FixedDialogFragment implements View.OnClickListener,
        HttpCallback {

    /**
     * Compared with the channel type in the WeChat pay reply; "1" selects the WeChat SDK and
     * alipayChannelCode ("2") selects the web view.
     */
    private final String wxChannelCode = "1";
    private final String alipayChannelCode = "2";
    /**
     * Overwritten from the "amount" argument in onCreateView, so this default is not what the view
     * displays.
     */
    private String amount = "188";// 充值金额
    /**
     * Empty until read from the arguments; onClick sends no order while it is empty.
     */
    private String serviceId = "";
    private TextView amountText;
    private LinearLayout wxLayout;
    private LinearLayout alipayLayout;
    /**
     * Notified right after an order request is queued, not when the payment completes.
     */
    private OnPayClickListener listener;
    /**
     * Assigned in showDialog, and in onCreate when the system recreates this dialog. The HTTP
     * callbacks and payWithWeChat dereference it.
     */
    private LookBaseActivity activity;

    public interface OnPayClickListener {
        void onWeixinClick();
        void onAlipayClick();
    }

    /**
     * Bound to the looper of the thread that constructs the dialog; it runs the click-lock resets
     * and the WeChat payment step.
     */
    public Handler handler = new Handler();

    public RechargeDialog() {
        super();
    }

    /**
     * Storing the values in arguments lets a fragment recreated by the system read them again in
     * onCreateView.
     */
    public static RechargeDialog newInstance(String amount, String serviceId) {
        RechargeDialog reMyCameraDialog = new RechargeDialog();
        Bundle args = new Bundle();
        args.putString("amount", amount);
        args.putString("serviceId", serviceId);
        reMyCameraDialog.setArguments(args);
        return reMyCameraDialog;
    }

    public void setListener(OnPayClickListener listener) {
        this.listener = listener;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Precondition: the dialog must come from newInstance, because with the bare constructor
        // getArguments is null and the next line throws.
        Bundle bundle = getArguments();
        amount = bundle.getString("amount");
        serviceId = bundle.getString("serviceId");

        View rootView = inflater.inflate(AppResources.LayoutRes.recharge_select_dialog, container, false);

        amountText = (TextView) rootView.findViewById(AppResources.IdRes.tv_recharge_amount);
        wxLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_recharge_select_wx);
        alipayLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_recharge_select_alipay);
        wxLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        amountText.setText(amount + "元");

        // 开启或者隐藏不同的充值支付方式
        if (LookApplication.getInstance().isWxPayEnabled()) {
            wxLayout.setVisibility(View.VISIBLE);
        } else {
            wxLayout.setVisibility(View.GONE);
        }

        // Each payment row is shown or hidden from application-wide flags read on every view
        // creation; with both flags off, no payment row is visible.
        if (LookApplication.getInstance().isAlipayEnabled()) {
            alipayLayout.setVisibility(View.VISIBLE);
        } else {
            alipayLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == AppResources.IdRes.ll_recharge_select_wx) {
            // checkClickAllowed is evaluated first, so even a click with an empty service id arms
            // the 500 ms lock; both conditions must pass before a request goes out.
            if (checkClickAllowed() && !StringUtils.isEmpty(serviceId)) {
                // Both payment branches build the request with the same second argument.
                PayOrderRequest request = new PayOrderRequest(serviceId, 16);
                // This dialog is the callback, so onSuccess and onFailure still handle the reply
                // after onClick has dismissed the dialog.
                RequestManager.getInstance()
                        .payWxpay(request, PayWXResponse.class, this);

                if (listener != null) {
                    listener.onWeixinClick();
                }
            }

        } else if (viewId == AppResources.IdRes.ll_recharge_select_alipay) {
            if (checkClickAllowed() && !StringUtils.isEmpty(serviceId)) {
                PayOrderRequest request = new PayOrderRequest(serviceId, 16);
                RequestManager.getInstance()
                        .payAlipay(request, PayAlipayResponse.class, this);

                if (listener != null) {
                    listener.onAlipayClick();
                }
            }
        }

        // Runs for every click, including one blocked by the lock or lacking a service id, so the
        // dialog closes whether or not an order was sent.
        RechargeDialog.this.dismiss();

    }

    // 微信支付
    private void payWithWeChat(final String wxjsonStr) {
        // Posted rather than run inline, so the WeChat step executes on the handler's looper after
        // the current HTTP callback returns.
        handler.post(new Runnable() {
            @Override public void run() {
                activity.showLoadingDialog("加载中...");

                // The payload is only logged when non-empty, but it is passed to pay either way.
                if (!StringUtils.isEmpty(wxjsonStr)) {
                    LogUtil.d("Test", "wxjsonStr:" + wxjsonStr);
                }

                WeChatHelper wxPay = WeChatHelper.getInstance(activity);

                int wxState = wxPay.checkWxState();

                LogUtil.i("wxPay.check()=" + wxState);

                // State 0 goes on to pay, and states 1 and 2 show the not-installed and too-old
                // toasts. The loading dialog is closed here in every case.
                if (wxState == 0) {
                    boolean pay = wxPay.pay(wxjsonStr);
                    if (pay) {
                        activity.dismissLoadingDialog();
                    } else {
                        activity.dismissLoadingDialog();
                    }
                } else if (wxState == 1) {
                    AppUtils.showToast("未安装微信", Toast.LENGTH_LONG);
                    activity.dismissLoadingDialog();
                } else if (wxState == 2) {
                    AppUtils.showToast("微信版本太低", Toast.LENGTH_LONG);
                    activity.dismissLoadingDialog();
                }
            }
        });

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that is not a LookBaseActivity leaves the field null.
        if (activity == null && getActivity() instanceof LookBaseActivity) {
            activity = (LookBaseActivity) getActivity();
        }
        // Style is set in onCreate, before the dialog window is built, giving a frameless
        // translucent dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void dismiss() {
        // Prefers the state-loss variant; if it throws, the stack trace is printed and the plain
        // dismiss is tried.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    /**
     * Set by each call to checkClickAllowed and cleared by the delayed resets that call posts.
     */
    private boolean clickPending = false;

    /**
     * Every call sets the flag and schedules its own reset 500 ms later, so the flag clears 500 ms
     * after the earliest call, not the latest. Example: calls at 0, 300 and 600 ms return true,
     * false and true.
     */
    protected boolean checkClickAllowed() {
        boolean wasClickPending = clickPending;
        clickPending = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickPending = false;
            }
        }, 500);
        return !wasClickPending;
    }

    /**
     * Both pay endpoints show the same loading text; other API names are ignored.
     */
    @Override public void onResponeStart(String apiName) {
        if ("/pay/wxpayClient".equals(apiName)) {

            activity.showLoadingDialog("下单中...");

        } else if ("/pay/alipayClient".equals(apiName)) {

            activity.showLoadingDialog("下单中...");

        }
    }

    @Override public void onLoading(String apiName, long total, long current) {

    }

    /**
     * The loading dialog is closed first, for every API name, before the reply type is checked.
     */
    @Override public void onSuccess(String apiName, Object jsonObj) {
        activity.dismissLoadingDialog();

        LogUtil.d("Test", "onSuccess--apiName:" + apiName);

        if ("/pay/wxpayClient".equals(apiName)) {
            if (jsonObj instanceof PayWXResponse) {
                PayWXResponse wxResponse = (PayWXResponse) jsonObj;
                if (wxResponse != null) {
                    int isSucceed = wxResponse.getIsSucceed();
                    String msg = wxResponse.getMsg();
                    // For the WeChat endpoint an isSucceed of 0 shows the server message and any
                    // other value proceeds; the Alipay branch below instead requires exactly 1.
                    if (isSucceed == 0) {
                        AppUtils.showToast(msg);
                    } else {
                        String data = wxResponse.getData();
                        String wxChannelType = wxResponse.getWxChannelType();

                        if (!StringUtils.isEmpty(data)) {
                            LogUtil.d("Test", "调起WXSDK:" + data);
                            // Channel type "1" hands data to the WeChat SDK, "2" treats data as a
                            // URL for the web view, and any other value does nothing.
                            if (wxChannelCode.equals(wxChannelType)) {
                                payWithWeChat(data);
                            } else if (alipayChannelCode.equals(wxChannelType)) {
                                // 打开URL
                                openPayWebView(data);
                            }

                        } else {
                            LogUtil.d("Test", "data== null");
                        }
                    }
                } else {
                    LogUtil.d("Test", "wxResponse== null");
                }
            }
        } else if ("/pay/alipayClient".equals(apiName)) {
            if (jsonObj instanceof PayAlipayResponse) {
                PayAlipayResponse payAlipayResponse = (PayAlipayResponse) jsonObj;

                if (payAlipayResponse != null) {
                    String msg = payAlipayResponse.getMsg();
                    int i = payAlipayResponse.getIsSucceed();
                    // Only isSucceed equal to 1 continues, and both the order string and the order
                    // id must be non-empty before the Alipay helper starts.
                    if (i == 1) {
                        String str = payAlipayResponse.getResult();
                        String orderId = payAlipayResponse.getOrderId();

                        LogUtil.d("Test", "调起支付宝SDK:" + str);

                        if (!StringUtils.isEmpty(str) && !StringUtils.isEmpty(orderId)) {
                            AliPayHelper.getInstance(activity).pay2(activity, str, orderId);
                        } else {
                            AppUtils.showToast("支付失败");
                        }
                    } else {
                        AppUtils.showToast(msg);
                    }

                } else {
                    LogUtil.d("Test", "alipayResponse== null");
                    AppUtils.showToast("下单失败");
                }
            }

        }
    }

    /**
     * Only the loading dialog is closed for the two pay endpoints; no message is shown on failure.
     */
    @Override public void onFailure(String api, Throwable error, int errorNo, String strMsg) {
        LogUtil.d("Test", "onFailure--apiName:" + api);

        if ("/pay/wxpayClient".equals(api)) {

            activity.dismissLoadingDialog();

        } else if ("/pay/alipayClient".equals(api)) {

            activity.dismissLoadingDialog();

        }
    }

    /**
     * 打开一个webview，以便支付
     */
    private void openPayWebView(String linkUrl) {

        if (StringUtils.isEmpty(linkUrl)) {
            AppUtils.showToast("支付异常，请稍后重试");
            return;
        }

        // Opening the page is delegated to the host activity.
        activity.startNewWebView(linkUrl);
    }

    public void showDialog(FragmentManager fm, Context context) {
        // The cast throws ClassCastException for a context that is not a LookBaseActivity; a null
        // context passes the cast and returns at the next check.
        activity = (LookBaseActivity) context;

        if (activity == null || activity.isFinishing() || fm == null) {
            return;
        }
        try {
            // The isAdded check keeps a repeated call from adding the same fragment twice.
            if (!this.isAdded()) {
                this.show(fm, "dialog");
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            if (!this.isAdded()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(this, "dialog");
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * If the normal show throws IllegalStateException, the fragment is added with
     * commitAllowingStateLoss instead, and any exception from that commit is printed and dropped.
     */
    @Override public void show(FragmentManager fm, String tag) {
        try {
            super.show(fm, tag);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    /**
     * Returns the back-stack id from DialogFragment.show, or -1 when it throws
     * IllegalStateException.
     */
    @Override public int show(FragmentTransaction transaction, String tag) {
        int i = -1;
        try {
            i = super.show(transaction, tag);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        return i;
    }

}
