/*
 * Shows the user's diamond balance and a grid of recharge options, and opens a payment dialog for
 * a tapped option. Each onResume sends a service-config request with this fragment as the
 * HttpCallback. onSuccess then fills both the balance text and the grid adapter from the reply. It
 * also handles /pay/getDiamondCount replies, which set the balance alone and are the only calls
 * that show a cancelable loading dialog. The host must be a LookBaseActivity, because of the casts
 * in onAttach and onCreate.
 */
package com.app.lookUI.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.ServiceConfig;
import com.app.entity.request.ServiceConfigRequest;
import com.app.entity.response.DiamondBalanceResponse;
import com.app.entity.response.ServiceConfigResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.activity.RechargeCenterActivity;
import com.app.lookUI.adapter.BalanceRecharCenterAdapter;
import com.app.widget.ReleaseThemeImageGridView;
import com.app.widget.dialog.RechargeDialog;
import com.base.ui.fragment.MyFragment;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

import java.util.List;

public class MyBalanceFragment extends MyFragment implements View.OnClickListener, HttpCallback {
    private View view;
    private LayoutInflater inflater = null;
    /**
     * Set in both onAttach and onCreate; it supplies the loading dialog that the HTTP callbacks
     * show and dismiss.
     */
    private LookBaseActivity mActivity;
    private TextView tv_balance_count;
    private Button btn_balance_recharge;
    private ReleaseThemeImageGridView gird_recharge_center;
    /**
     * Created once and kept across view recreation, so the same adapter and its data are attached
     * to each new grid.
     */
    private BalanceRecharCenterAdapter recharCenterAdapter;

    private Handler handler = new Handler() {

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (LookBaseActivity) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        // Assigned before super.onAttach so the field is ready for anything that runs during
        // attachment.
        mActivity = (LookBaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    protected void onVisible(boolean isInit) {
        LogUtil.debug("Test", "MyBalanceFragment--isInit:" + isInit);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.debug("Test", "MyBalanceFragment--isVisibleToUser:" + isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug("Test", "MyBalanceFragment--onResume");
        // Requested on every resume, so the balance and the options refresh after returning from
        // RechargeCenterActivity.
        getServiceConfig();
    }

    private void getServiceConfig() {
        ServiceConfigRequest request = new ServiceConfigRequest("2");
        RequestManager.getInstance().getServiceConfigs(request, ServiceConfigResponse.class, this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            LogUtil.debug("Test", "MyBalanceFragment--隐藏");
        } else {
            LogUtil.debug("Test", "MyBalanceFragment--显示");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        if (view == null) {
            // Inflated only once; later calls detach and return the cached view, because a view
            // may have only one parent.
            view = inflater.inflate(LayoutRes.frame_my_balance_layout, null);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private void initView(LayoutInflater inflater, View view) {
        tv_balance_count = (TextView) view.findViewById(IdRes.tv_balance_count);
        btn_balance_recharge = (Button) view.findViewById(IdRes.btn_balance_recharge);
        btn_balance_recharge.setOnClickListener(this);
        // Blank until a reply supplies the count.
        tv_balance_count.setText("");
        gird_recharge_center = (ReleaseThemeImageGridView) view.findViewById(IdRes.gird_recharge_center);
        if (recharCenterAdapter == null) {
            recharCenterAdapter = new BalanceRecharCenterAdapter(this);
        }
        gird_recharge_center.setAdapter(recharCenterAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(inflater, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btn_balance_recharge) {//充值
            startActivity(new Intent(mActivity, RechargeCenterActivity.class));
        } else if (IdRes.ll_recharge_item_give == id) {//赠送
            // The option's ServiceConfig is carried as the item view's tag; a tap without a tag
            // does nothing.
            final ServiceConfig tag = (ServiceConfig) v.getTag();
            if (tag != null) {
                // The amount goes in as a string, alongside the option's service id.
                RechargeDialog dialog = RechargeDialog.newInstance("" + String.valueOf(tag.getAmount()), tag.getServiceId());
                dialog.setListener(new RechargeDialog.OnPayClickListener() {
                    @Override
                    public void onWeixinClick() {
                        LogUtil.debug("Test", "RechargeDialog--onWeixinClick");
                    }

                    @Override
                    public void onAlipayClick() {
                        LogUtil.debug("Test", "RechargeDialog--onAlipayClick");
                    }
                });
                // Both payment callbacks only log.
                dialog.showDialog(getActivity().getSupportFragmentManager(), getActivity());
            }
        }
    }

    @Override
    public void onResponeStart(final String apiName) {
        // Only the diamond-count call shows a loading dialog, yet the back-cancel listener is
        // attached to whatever dialog the activity holds. It cancels only that same call.
        if ("/pay/getDiamondCount".equals(apiName)) {
            mActivity.showLoadingDialog("加载中...");//我的钱包
        }
        LoadingDialog loadingDialog = mActivity.getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

                @Override
                public void onBackCancel(DialogInterface dialog) {//取消任务
                    if ("/pay/getDiamondCount".equals(apiName)) {
                        RequestManager.getInstance().cancelTask(MyBalanceFragment.this, apiName);
                    }
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object o) {
        // Dismissed first, so every successful reply closes the dialog, whichever API it came
        // from.
        mActivity.dismissLoadingDialog();
        if ("/pay/getDiamondCount".equals(apiName)) {//我的钱包接口返回数据
            if (o instanceof DiamondBalanceResponse) {
                DiamondBalanceResponse balanceResponse = (DiamondBalanceResponse) o;
                if (balanceResponse != null) {
                    // 1 means success; any other code shows the server's message as a toast.
                    int retCode = balanceResponse.getIsSucceed();
                    if (retCode == 1) {
                        tv_balance_count.setText(balanceResponse.getDiamondCount() + "");

                    } else {
                        AppUtils.showToast(balanceResponse.getMsg());
                    }
                } else {
                    AppUtils.showToast("网络异常，请重试");
                }
            } else {
                AppUtils.showToast("网络异常，请重试");
            }

        } else if ("/pay/getServiceConfigs".equals(apiName)) {//充值中心接口返回数据
            if (o != null && o instanceof ServiceConfigResponse) {
                ServiceConfigResponse serviceResponse = (ServiceConfigResponse) o;
                if (serviceResponse != null) {
                    int retCode = serviceResponse.getIsSucceed();
                    if (retCode == 1) {
                        tv_balance_count.setText(serviceResponse.getDiamondCount() + "");
                        List<ServiceConfig> serviceList = serviceResponse.getConfigs();
                        // The old entries are cleared before the list is checked, so a null or
                        // empty list leaves the adapter without the previous options.
                        recharCenterAdapter.clearData();
                        if (serviceList == null || serviceList.size() == 0) {
                            return;
                        } else {
                            recharCenterAdapter.setData(serviceList);
                            recharCenterAdapter.notifyDataSetChanged();
                        }
                    } else {
                        AppUtils.showToast(serviceResponse.getMsg());
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        // The server message is shown only when non-empty, and the loading dialog is dismissed on
        // every failure.
        if (!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
        mActivity.dismissLoadingDialog();
    }

}
