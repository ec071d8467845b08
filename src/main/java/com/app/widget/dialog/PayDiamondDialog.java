/*
 * A dialog fragment that shows a grid of diamond service packages and starts payment for the
 * selected one through WeChat Pay or Alipay. showDialog stores the host activity and the package
 * list, then shows the fragment. onCreateView builds the adapter from that activity and preselects
 * the first package. A pay click sends an order request carrying the service id and the src
 * argument, and this class receives the result as the HttpCallback. onSuccess then opens the
 * WeChat SDK, a web page or the Alipay helper, depending on the API and the response fields. A
 * shared handler runs UI work and clears a 500 ms click lock.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.ServiceConfig;
import com.app.entity.request.PayOrderRequest;
import com.app.entity.response.PayAlipayResponse;
import com.app.entity.response.PayWXResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.ServiceDiamondAdapter;
import com.app.third.alipay.AliPayHelper;
import com.app.third.wx.WeChatHelper;
import com.app.widget.ReleaseThemeImageGridView;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;

import java.util.List;

public class PayDiamondDialog extends FixedDialogFragment implements View.OnClickListener, HttpCallback {

    private ImageView closeButton;

    private LinearLayout wxPayLayout;

    private LinearLayout alipayLayout;

    private ReleaseThemeImageGridView diamondGrid;

    private ServiceDiamondAdapter adapter;

    private List<ServiceConfig> serviceConfigs;

    private ServiceConfig currentConfig;

    private LookBaseActivity activity;

    private PayActionListener payListener;

    /**
     * Read from the arguments set by newInstance and sent with every order request.
     */
    private int src;

    /**
     * Compared with the channel type in a WeChat order response: this value launches the WeChat
     * SDK, and the other constant opens the returned data as a web page.
     */
    private final String wxChannelValue = "1";

    private final String alipayChannelValue = "2";

    /**
     * Bound to the looper of the thread that constructs the dialog; it runs the WeChat launch and
     * the click-lock reset.
     */
    public Handler handler = new Handler();

    /**
     * Notified right after an order request has been sent.
     */
    public interface PayActionListener {
        void onWxPayClick();

        void onAlipayClick();
    }

    public static PayDiamondDialog newInstance(int src) {
        PayDiamondDialog dialog = new PayDiamondDialog();
        Bundle args = new Bundle();
        args.putInt("src", src);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the arguments from newInstance; without them getArguments() is null here.
        src = getArguments().getInt("src");
        LogUtil.log("Test", "pay-src:" + src);
        View view = inflater.inflate(AppResources.LayoutRes.pay_diamond_dialog, container, false);
        diamondGrid = (ReleaseThemeImageGridView) view.findViewById(AppResources.IdRes.gird_pay_diamond);
        if (adapter == null) {
            // Uses the activity stored by showDialog, so showDialog must run before the view is
            // created.
            adapter = new ServiceDiamondAdapter(activity);
        }
        diamondGrid.setAdapter(adapter);
        diamondGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServiceConfig s = null;
                try {
                    // Takes the package from the row's ViewHolder tag; if the tag is missing or of
                    // another type, s stays null and the click is ignored.
                    ServiceDiamondAdapter.ViewHolder holder = (ServiceDiamondAdapter.ViewHolder) view.getTag();
                    s = holder.diamondConfig;
                } catch (Exception e) {
                }
                if (s != null) {
                    LogUtil.log("Test", "currentConfig:" + currentConfig.getServiceDesc());
                    currentConfig = s;
                    adapter.setItemPositionUpdate(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        closeButton = (ImageView) view.findViewById(AppResources.IdRes.iv_pay_diamond_dialog_close);
        wxPayLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_pay_diamond_wx);
        alipayLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_pay_diamond_alipay);

        closeButton.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        if (LookApplication.getInstance().isWxPayEnabled()) {
            wxPayLayout.setVisibility(View.VISIBLE);
        } else {
            wxPayLayout.setVisibility(View.GONE);
        }

        if (LookApplication.getInstance().isAlipayEnabled()) {
            alipayLayout.setVisibility(View.VISIBLE);
        } else {
            alipayLayout.setVisibility(View.GONE);
        }
        // Rebuilds the grid on each view creation and marks position 0 as selected, keeping
        // currentConfig in step with the highlighted item.
        adapter.clearData();
        if (serviceConfigs != null && serviceConfigs.size() != 0) {
            currentConfig = serviceConfigs.get(0);
            adapter.setData(serviceConfigs);
            adapter.setItemPositionUpdate(0);
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == AppResources.IdRes.ll_pay_diamond_wx) {
            // The WeChat branch dismisses before sending the request, while the Alipay branch
            // dismisses afterwards; both need the lock and a selected package.
            dismiss();
            // acquireClickLock runs first, so the lock is taken even when no package is selected.
            if (acquireClickLock() && currentConfig != null) {
                PayOrderRequest orderRequest = new PayOrderRequest(currentConfig.getServiceId(), src);
                RequestManager.getInstance().payWxpay(orderRequest, PayWXResponse.class, this);

                if (payListener != null) {
                    payListener.onWxPayClick();
                }
            }
        } else if (id == AppResources.IdRes.ll_pay_diamond_alipay) {

            if (acquireClickLock() && currentConfig != null) {
                PayOrderRequest orderRequest = new PayOrderRequest(currentConfig.getServiceId(), src);
                RequestManager.getInstance().payAlipay(orderRequest, PayAlipayResponse.class, this);
                if (payListener != null) {
                    payListener.onAlipayClick();
                }
            }
            dismiss();
        } else if (id == AppResources.IdRes.iv_pay_diamond_dialog_close) {
            dismiss();
        }
    }

    private void launchWxPay(final String payData) {
        // Posted to the handler so the SDK calls run on its looper; the loading dialog is closed
        // in each of the three checked result branches.
        handler.post(new Runnable() {

            @Override
            public void run() {
                activity.showLoadingDialog("");
                if (!StringUtils.isEmpty(payData)) {
                    LogUtil.log("Test", "" + payData);
                }

                WeChatHelper wxPay = WeChatHelper.getInstance(activity);
                int result = wxPay.checkWxState();
                LogUtil.logMessage("wxPay.check()=" + result);
                if (result == 0) {
                    wxPay.pay(payData);
                    activity.dismissLoadingDialog();
                } else if (result == 1) {
                    AppUtils.showToast("", Toast.LENGTH_LONG);
                    activity.dismissLoadingDialog();
                } else if (result == 2) {
                    AppUtils.showToast("微信版本太低", Toast.LENGTH_LONG);
                    activity.dismissLoadingDialog();
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless translucent style, so the layout itself draws the whole dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void dismiss() {
        try {
            // Same pattern as the other dialog: dismiss without state checks first, plain dismiss
            // only if that throws.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    /**
     * True while a click lock is held; it is cleared only by the delayed runnable.
     */
    private boolean submitting = false;

    /**
     * 防止500毫秒内重复点击，返回是否可以继续处理本次点击
     */
    protected boolean acquireClickLock() {
        boolean tmp = submitting;
        submitting = true;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                submitting = false;
            }
        }, 500);
        return !tmp;
    }

    @Override
    public void onResponeStart(String apiName) {
        // Shows the loading dialog for either order API; onSuccess and onFailure close it.
        if ("/pay/wxpayClient".equals(apiName)) {
            activity.showLoadingDialog("");
        } else if ("/pay/alipayClient".equals(apiName)) {
            activity.showLoadingDialog("");
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {
        // Closes the loading dialog before any branching, so every response for any API hides it.
        activity.dismissLoadingDialog();
        LogUtil.log("Test", "onSuccess--apiName:" + apiName);
        if ("/pay/wxpayClient".equals(apiName)) {
            if (object instanceof PayWXResponse) {
                PayWXResponse wxResponse = (PayWXResponse) object;
                if (wxResponse != null) {
                    int isSucceed = wxResponse.getIsSucceed();
                    String msg = wxResponse.getMsg();
                    // For WeChat orders, 0 means failure and any other value is treated as
                    // success; the Alipay branch below instead requires exactly 1.
                    if (isSucceed == 0) {
                        AppUtils.showMessage(msg);
                    } else {
                        String data = wxResponse.getData();
                        String channel = wxResponse.getWxChannelType();
                        if (!StringUtils.isEmpty(data)) {
                            LogUtil.log("Test", "" + data);
                            // A channel type equal to neither constant does nothing, apart from
                            // the log line above.
                            if (wxChannelValue.equals(channel)) {
                                launchWxPay(data);
                            } else if (alipayChannelValue.equals(channel)) {
                                openWebView(data);
                            }
                        } else {
                            LogUtil.log("Test", "data== null");
                        }
                    }
                } else {
                    LogUtil.log("Test", "wxResponse== null");
                }
            }
        } else if ("/pay/alipayClient".equals(apiName)) {
            if (object instanceof PayAlipayResponse) {
                PayAlipayResponse alipayResponse = (PayAlipayResponse) object;
                if (alipayResponse != null) {
                    String msg = alipayResponse.getMsg();
                    int isSucceed = alipayResponse.getIsSucceed();
                    if (isSucceed == 1) {
                        String data = alipayResponse.getResult();
                        String orderId = alipayResponse.getOrderId();
                        LogUtil.log("Test", "" + data);
                        // Alipay payment starts only when both the order string and the order id
                        // are non-empty.
                        if (!StringUtils.isEmpty(data) && !StringUtils.isEmpty(orderId)) {
                            AliPayHelper.getInstance(activity).pay2(activity, data, orderId);
                        } else {
                            AppUtils.showMessage("");
                        }
                    } else {
                        AppUtils.showMessage(msg);
                    }
                } else {
                    LogUtil.log("Test", "alipayResponse== null");
                    AppUtils.showMessage("");
                }
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        LogUtil.log("Test", "onFailure--apiName:" + apiName);
        // Only the two order APIs close the loading dialog on failure, matching the APIs that
        // opened it in onResponeStart.
        if ("/pay/wxpayClient".equals(apiName)) {
            activity.dismissLoadingDialog();
        } else if ("/pay/alipayClient".equals(apiName)) {
            activity.dismissLoadingDialog();
        }
    }

    private void openWebView(String url) {
        if (StringUtils.isEmpty(url)) {
            AppUtils.showMessage("");
        } else {
            activity.startNewWebView(url);
        }
    }

    public void showDialog(FragmentManager manager, Context context, List<ServiceConfig> serviceConfigs) {
        // The cast requires the context to be a LookBaseActivity; any other context throws
        // ClassCastException here.
        activity = (LookBaseActivity) context;
        this.serviceConfigs = serviceConfigs;
        // Nothing is shown when the list is null, the activity is finishing or the manager is
        // null, but activity and serviceConfigs are still stored.
        if (serviceConfigs != null && activity != null && !activity.isFinishing()) {
            if (manager == null) {
                return;
            }
            try {
                // Calls the overridden show, which already handles IllegalStateException itself,
                // so this catch is a second layer.
                if (!isAdded())
                    show(manager, "dialog");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (!isAdded()) {
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.add(this, "dialog");
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Unlike showDialog, this override does not check isAdded before falling back to a
            // state-loss commit.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            try {
                // Even the state-loss commit is guarded; a failure there is only printed, and the
                // dialog is not shown.
                ft.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Returns -1 when showing fails with IllegalStateException; otherwise it returns the value
        // from super.show.
        int ret = -1;
        try {
            ret = super.show(transaction, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
