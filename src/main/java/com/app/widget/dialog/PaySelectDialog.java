/*
 * Shows a payment picker: a seven-page auto-scrolling promo pager with page dots, a grid of VIP
 * plans, and WeChat and Alipay buttons whose visibility follows app-wide flags. The caller passes
 * the plan list through showWithConfigs, which also stores the activity used for loading dialogs
 * and the grid adapter. onCreateView builds the views and preselects a plan. A pay tap sends an
 * order with the chosen plan's service id and the source code. This dialog receives the reply as
 * the HttpCallback, then launches the WeChat SDK, a web page or the Alipay SDK and closes. One
 * Handler drives the carousel, the WeChat launch and the click unlock, and onDismiss clears its
 * queue.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.ServiceConfig;
import com.app.entity.model.User;
import com.app.entity.request.PayOrderRequest;
import com.app.entity.response.PayAlipayResponse;
import com.app.entity.response.PayWXResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.GiftViewPagerAdapter;
import com.app.lookUI.adapter.ServiceVipAdapter;
import com.app.third.alipay.AliPayHelper;
import com.app.third.wx.WeChatHelper;
import com.app.widget.ReleaseThemeImageGridView;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.image.ImageDisplayHelper;
import com.base.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择支付类型
 */
public class PaySelectDialog extends FixedDialogFragment implements View.OnClickListener,
        HttpCallback {
    /**
     * Set only in showWithConfigs, and read by the grid adapter, the loading dialogs and the pay
     * launches, so the dialog is meant to be shown through that method.
     */
    private LookBaseActivity activity;
    /**
     * Read from the "src" argument and sent with every order request as PayOrderRequest's second
     * value.
     */
    private int source;
    /**
     * Starting page of the carousel, read from the "showIndex" argument; it also seeds currentPage
     * and dotIndex.
     */
    private int showIndex;
    private ViewPager viewPager;
    private List<View> viewPageList;
    private LinearLayout bottomLLayout;
    /**
     * Number of carousel pages; onCreateView adds exactly this many views and initDots inflates
     * this many dots.
     */
    private int pageCount;
    /**
     * Grows by one on each auto-scroll tick and is never reduced; the page shown is currentPage %
     * pageCount.
     */
    private int currentPage;
    /**
     * Index of the dot now drawn as selected, so onPageSelected knows which dot to reset.
     */
    private int dotIndex;
    private LayoutInflater inflater;
    /**
     * Told which pay button went through; it is called only when tryClick accepted the tap and a
     * plan is selected.
     */
    private PaySelectListener listener;
    private ImageView closeButton;
    private LinearLayout wxLayout;
    private LinearLayout alipayLayout;
    private ReleaseThemeImageGridView vipGrid;
    private ServiceVipAdapter vipAdapter;
    /**
     * Plan list handed to showWithConfigs; onCreateView loads it into the grid.
     */
    private List<ServiceConfig> serviceConfigs;
    /**
     * Its service id goes into the order request; onCreateView sets a default and each grid tap
     * replaces it.
     */
    private ServiceConfig selectedConfig;//选中的VIP

    /**
     * Compared with the WeChat reply's channel type: this value launches the WeChat SDK,
     * webChannelCode opens a web view, and any other value does nothing.
     */
    private final String wxChannelCode = "1";// 微信
    private final String webChannelCode = "2";// web页面


    /** 时间间隔 */
    private int autoScrollDelay = 3000;

    /**
     * Shared by the carousel runnable, startWxPay and the tryClick unlock; it binds to the looper
     * of the thread that creates the dialog, so its runnables run there.
     */
    public Handler handler = new Handler();

    /**
     * Stays true for 500 ms after an accepted tap; tryClick sets it and a delayed runnable clears
     * it.
     */
    private boolean clickLocked = false;

    /**
     * The arguments are stored in a Bundle so they survive the fragment being recreated;
     * onCreateView reads them back.
     */
    public static PaySelectDialog newInstance(int src, int showIndex) {
        PaySelectDialog dialog = new PaySelectDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("src", src);
        bundle.putInt("showIndex", showIndex);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 根据传入的Id来确定是哪种充值
        source = getArguments().getInt("src");
        showIndex = getArguments().getInt("showIndex");
        View view = inflater.inflate(AppResources.LayoutRes.pay_select_dialog, container, false);
        viewPager = (ViewPager)view.findViewById(AppResources.IdRes.vp_pay_dialog);
        bottomLLayout = (LinearLayout)view.findViewById(AppResources.IdRes.ll_dot_pay_dialog);
        this.inflater = LayoutInflater.from(getActivity());
        // Must match the seven views added below, because both the carousel modulo and the dot
        // count depend on it.
        pageCount = 7;
        viewPageList = new ArrayList<View>();
        View view1 = this.inflater.inflate(AppResources.LayoutRes.pay_dialog_viewpage_1, null);
        ImageView headImg = (ImageView)view1.findViewById(AppResources.IdRes.iv_pay_dialog_viewp_1_head);
        TextView nameText = (TextView)view1.findViewById(AppResources.IdRes.tv_pay_dialog_viewp_1_name);
        User user = LookApplication.getInstance().getUser();
        if (user != null) {
            String headUrl = user.getIconUrl();
            if (!StringUtils.isEmpty(headUrl)) {
                headImg.setTag(headUrl);
                LookApplication.getInstance().getImageLoader().display(headUrl, ImageDisplayHelper.callbackFor(headImg), 0, 0, true);
            }
            String name = user.getNickName();
            nameText.setText(name);
        }
        viewPageList.add(view1);
        viewPageList.add(this.inflater.inflate(AppResources.LayoutRes.pay_dialog_viewpage_2, null));
        viewPageList.add(this.inflater.inflate(AppResources.LayoutRes.pay_dialog_viewpage_3, null));
        viewPageList.add(this.inflater.inflate(AppResources.LayoutRes.pay_dialog_viewpage_4, null));
        viewPageList.add(this.inflater.inflate(AppResources.LayoutRes.pay_dialog_viewpage_5, null));
        viewPageList.add(this.inflater.inflate(AppResources.LayoutRes.pay_dialog_viewpage_7, null));
        viewPageList.add(this.inflater.inflate(AppResources.LayoutRes.pay_dialog_viewpage_8, null));
        viewPager.setAdapter(new GiftViewPagerAdapter(viewPageList));
        // The dot is picked with showIndex unreduced as a child index, so showIndex must be in
        // 0..pageCount-1; only the pager item is taken modulo pageCount.
        dotIndex = showIndex;
        currentPage = showIndex;
        viewPager.setCurrentItem(currentPage%pageCount);
		
        // Must run after viewPager and inflater are set, since it adds the dots and attaches the
        // page listener.
        initDots();
		
        // 处理定时回调，自动轮播
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Reposting before setCurrentItem keeps the loop alive even if the page change
                // throws. For example, showIndex 5 shows pages 6, 0 and 1 on the next ticks, as
                // currentPage becomes 6, 7 and 8, and 7 % 7 is 0. The loop runs until onDismiss
                // clears the handler.
                try {
                    currentPage++;
                    handler.postDelayed(this, autoScrollDelay);
                    viewPager.setCurrentItem(currentPage % pageCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, autoScrollDelay);


        vipGrid = (ReleaseThemeImageGridView)view.findViewById(AppResources.IdRes.gird_pay_vip);
        // The adapter is built once per dialog instance and reused if the view is recreated; it
        // receives the activity stored by showWithConfigs.
        if (vipAdapter == null) {
            vipAdapter = new ServiceVipAdapter(activity, this);
        }
        vipGrid.setAdapter(vipAdapter);

        vipGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View view, final int position, long arg3) {
                // The tapped plan comes from the row's ViewHolder tag; a missing or wrong tag
                // leaves vipConfig null, and the tap is ignored.
                ServiceConfig vipConfig = null;
                try {
                    ServiceVipAdapter.ViewHolder vh = (ServiceVipAdapter.ViewHolder) view.getTag();
                    vipConfig = vh.vipConfig;
                } catch(Exception e) {
                    vipConfig = null;
                }
                if (vipConfig != null) {
                    LogUtil.d("Test", "currentConfig:" + selectedConfig.getServiceDesc());
                    selectedConfig = vipConfig;
                    // Highlights the tapped row and redraws the grid.
                    vipAdapter.setItemPositionUpdate(position);
                    vipAdapter.notifyDataSetChanged();
                }
            }
        });
        closeButton = (ImageView)view.findViewById(AppResources.IdRes.iv_pay_dialog_close);
        wxLayout = (LinearLayout)view.findViewById(AppResources.IdRes.ll_pay_select_wx);
        alipayLayout = (LinearLayout)view.findViewById(AppResources.IdRes.ll_pay_select_alipay);
        
        closeButton.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        // Each pay row is hidden when the app-wide flag for that method is off.
        if (LookApplication.getInstance().isWxPayEnabled()) {
            wxLayout.setVisibility(View.VISIBLE);
        } else {
            wxLayout.setVisibility(View.GONE);
        }

        if (LookApplication.getInstance().isAlipayEnabled()) {
            alipayLayout.setVisibility(View.VISIBLE);
        } else {
            alipayLayout.setVisibility(View.GONE);
        }

        // The grid is cleared first, so a recreated view starts empty. With two or more plans, the
        // second one (index 1) is preselected; with exactly one plan, that plan is selected. With
        // none, the grid stays empty and selectedConfig is left unchanged.
        vipAdapter.clearData();
        if (serviceConfigs != null && serviceConfigs.size() != 0) {
            if (serviceConfigs.size() > 1) {
                selectedConfig = serviceConfigs.get(1);
                vipAdapter.setData(serviceConfigs);
                vipAdapter.setItemPositionUpdate(1);
                vipAdapter.notifyDataSetChanged();
            } else {
                selectedConfig = serviceConfigs.get(0);
                vipAdapter.setData(serviceConfigs);
                vipAdapter.setItemPositionUpdate(0);
                vipAdapter.notifyDataSetChanged();
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Pay buttons act only when tryClick allows the tap and a plan is selected; otherwise the
        // tap does nothing and the dialog stays open.
        int id = view.getId();
        if (id == AppResources.IdRes.ll_pay_select_wx) {
            if (tryClick()) {
                if (selectedConfig != null) {
                    // The reply comes back to this dialog's HttpCallback methods, which branch on
                    // the API name.
                    PayOrderRequest payRequest = new PayOrderRequest(selectedConfig.getServiceId(), source);
                    RequestManager.getInstance().payWxpay(payRequest, PayWXResponse.class, this);
                    if (listener != null) {
                        listener.onWxPaySelected();
                    }
                }
            }
        } else if (id == AppResources.IdRes.ll_pay_select_alipay) {
            if (tryClick()) {
                if (selectedConfig != null) {
                    PayOrderRequest payRequest = new PayOrderRequest(selectedConfig.getServiceId(), source);
                    RequestManager.getInstance().payAlipay(payRequest, PayAlipayResponse.class, this);
                    if (listener != null) {
                        listener.onAlipaySelected();
                    }
                }
            }
        } else if (id == AppResources.IdRes.iv_pay_dialog_close) {
            dismiss();
        }
    }

    /**
     * Runs on the handler's thread. checkWxState: 0 means pay, 1 means WeChat is missing, 2 means
     * it is too old. On 0 the dialog closes whether or not pay() succeeds, and loading is
     * dismissed either way.
     */
    private void startWxPay(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 要显示loading
                activity.showLoadingDialog("加载中...");
                if (!StringUtils.isEmpty(data)) {
                    LogUtil.d("Test", "wxjsonStr:" + data);
                }
                WeChatHelper wxPay = WeChatHelper.getInstance(activity);
                int status = wxPay.checkWxState();
                LogUtil.i("wxPay.check()=" + status);

                if (status== 0) {
                    boolean success = wxPay.pay(data);
                    LogUtil.i("wxPay.pay()=" + success);
                    activity.dismissLoadingDialog();
                    // 自己关闭掉自己
                    dismiss();

                } else if (status == 1) {
                    AppUtils.showToast("未安装微信", Toast.LENGTH_LONG);
                    activity.dismissLoadingDialog();

                } else if (status == 2) {
                    AppUtils.showToast("微信版本太低", Toast.LENGTH_LONG);
                    activity.dismissLoadingDialog();
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless translucent style, so only the inflated layout is drawn.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void dismiss() {
        // dismissAllowingStateLoss does not throw when the activity state is already saved; if it
        // throws anyway, plain dismiss is tried.
        try {
            super.dismissAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
            super.dismiss();
        }
    }

    protected boolean tryClick() {
        // Returns true only for the first tap in a window. Every call, even a rejected one, posts
        // its own unlock. For example, a tap at 0 ms is accepted and a tap at 400 ms is rejected;
        // the first unlock fires at 500 ms, so a tap at 600 ms is accepted.
        boolean wasLocked = this.clickLocked;
        this.clickLocked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 500);

        return !wasLocked;
    }

    @Override
    public void onResponeStart(String apiName) {
        // Both order calls show the same loading text; onSuccess and onFailure hide it.
        if ("/pay/wxpayClient".equals(apiName)) {
            activity.showLoadingDialog("下单中...");

        } else if ("/pay/alipayClient".equals(apiName)) {
            activity.showLoadingDialog("下单中...");
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object obj) {
        // Loading is hidden first, for every reply, before the reply is checked.
        activity.dismissLoadingDialog();
        LogUtil.d("Test", "onSuccess--apiName:" + apiName);
        if ("/pay/wxpayClient".equals(apiName)) {
            if (obj instanceof PayWXResponse) {
                PayWXResponse wxResponse = (PayWXResponse)obj;
                if (wxResponse != null) {
                    int isSuccess = wxResponse.getIsSucceed();
                    String msg = wxResponse.getMsg();
                    // For WeChat, getIsSucceed 0 means the order was refused and msg is shown; any
                    // other value is treated as an order. An empty data string is only logged, and
                    // the dialog stays open.
                    if (isSuccess == 0) {
                        // 显示错误
                        AppUtils.showMessage(msg);
                    } else {
                        String data = wxResponse.getData();
                        String channel = wxResponse.getWxChannelType();
                        if (StringUtils.isEmpty(data)) {
                            LogUtil.d("Test", "data== null");
                        } else {
                            LogUtil.d("Test", "调起WXSDK:" + data);
                            if (wxChannelCode.equals(channel)) {
                                // 微信SDK支付
                                startWxPay(data);
                            } else if (webChannelCode.equals(channel)) {
                                startWebPay(data);
                            }
                        }

                    }
                } else {
                    LogUtil.d("Test", "wxResponse== null");
                }
            }
        } else if ("/pay/alipayClient".equals(apiName)) {
            if (obj instanceof PayAlipayResponse) {
                PayAlipayResponse aliResponse = (PayAlipayResponse)obj;
                if (aliResponse != null) {
                    String msg = aliResponse.getMsg();
                    int isSucceed = aliResponse.getIsSucceed();
                    // For Alipay, only 1 counts as success and any other value shows the server
                    // message. Both the order string and the order id must be non-empty before
                    // pay2 is called, and the dialog closes right after it.
                    if (isSucceed == 1) {
                        String result = aliResponse.getResult();
                        String orderId = aliResponse.getOrderId();
                        LogUtil.d("Test", "调起支付宝SDK:" + result);
                        if (StringUtils.isEmpty(result) || StringUtils.isEmpty(orderId)) {
                            AppUtils.showMessage("支付失败");
                        } else {
                            AliPayHelper aliPay = AliPayHelper.getInstance(activity);
                            aliPay.pay2(activity, result, orderId);
                            dismiss();
                        }
                    } else {
                        AppUtils.showMessage(msg);
                    }
                } else {
                    LogUtil.d("Test", "alipayResponse== null");
                    AppUtils.showMessage("下单失败");
                }
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        LogUtil.d("Test", "onFailure--apiName:" + apiName);
        // For the two pay calls, a failure only hides the loading dialog, and this dialog stays
        // open.
        if ("/pay/wxpayClient".equals(apiName)) {
            activity.dismissLoadingDialog();
        } else if ("/pay/alipayClient".equals(apiName)) {
            activity.dismissLoadingDialog();
        }
    }

    private void startWebPay(final String data) {
        // The data string is passed unchanged to startNewWebView as the page to open; an empty
        // value shows an error message and keeps the dialog open.
        if (!StringUtils.isEmpty(data)) {
            activity.startNewWebView(data);
            // 隐藏dialog
            dismiss();
        } else {
            AppUtils.showMessage("支付异常，请稍后重试");
        }
    }


    public void showWithConfigs(FragmentManager manager, Context context,
                                List<ServiceConfig> serviceConfigs) {
        // The activity and the plan list are stored before any check, so even a call that returns
        // early replaces them. A null list means the dialog is not shown.
        activity = (LookBaseActivity)context;
        this.serviceConfigs = serviceConfigs;
        if (serviceConfigs == null) {

            return;
        }

        if (activity == null || activity.isFinishing() || manager == null) {
            return;
        }
        // Shows the dialog under tag "dialog" unless it is already added. If show still throws
        // IllegalStateException, the fragment is added in a transaction committed with state loss
        // allowed.
        try {
            if (!isAdded()) {
                show(manager, "dialog");
            }
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
            if (!isAdded()) {
                FragmentTransaction fragmentTransaction = manager.beginTransaction();

                fragmentTransaction.add(this, "dialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            try {
                // Skips the call when the dialog is already added, being removed or visible. Any
                // fragment already under the same tag is removed first, in a commit that allows
                // state loss.
                if (!isAdded() && !isRemoving() && !isVisible()) {
                    Fragment fragment = manager.findFragmentByTag(tag);
                    if (fragment != null) {
                        manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }

                    super.show(manager, tag);
                }
            }catch (IllegalStateException e){
                e.printStackTrace();
                // On IllegalStateException from super.show, the fragment is added through its own
                // transaction committed with state loss allowed. Any other exception is printed
                // and dropped by the outer catch.
                if (!isAdded() && !isRemoving() && !isVisible()) {
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();

                    fragmentTransaction.add(this, tag);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            // Returns the commit id from super.show, or -1 when it throws IllegalStateException.
            return super.show(transaction, tag);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        return -1;
    }

    /**初始化dot状态 **/
    public void initDots() {
        // One dot per page, added in page order, so dot i matches page i.
        for (int i = 0; i < pageCount; i++) {
            View view = inflater.inflate(AppResources.LayoutRes.pay_viewpage_dot, null);
            bottomLLayout.addView(view);
        }
        bottomLLayout.getChildAt(dotIndex).findViewById(AppResources.IdRes.v_dot)
                .setBackgroundResource(AppResources.DrawableRes.pay_viewpage_dot_selected);// 默认选中当前页
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Moves the highlight from the previous dot to the new page's dot, then records
                // the new index. This runs for both swipes and auto-scroll, since setCurrentItem
                // also fires onPageSelected.
                bottomLLayout.getChildAt(dotIndex).findViewById(AppResources.IdRes.v_dot)
                        .setBackgroundResource(AppResources.DrawableRes.pay_viewpage_dot_normal);// 原选中项恢复普通状态
                bottomLLayout.getChildAt(position).findViewById(AppResources.IdRes.v_dot)
                        .setBackgroundResource(AppResources.DrawableRes.pay_viewpage_dot_selected);// 设置新的选中项
                dotIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (handler != null) {
            // Drops every pending runnable: the carousel tick, any queued WeChat launch and any
            // pending unlock. clickLocked is reset by hand because its unlock may have just been
            // removed.
            handler.removeCallbacksAndMessages(null);
        }
        clickLocked = false;
        dotIndex = 0;
    }


    /**
     * 点击的监听回调
     */
    public interface PaySelectListener {
        /**
         * Called right after the matching order request is sent, before the server replies.
         */
        public void onWxPaySelected();
        public void onAlipaySelected();
    }

}
