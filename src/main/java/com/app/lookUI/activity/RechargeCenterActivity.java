/*
 * Recharge screen that loads service configurations from the server into a grid. Clicking an item
 * opens a RechargeDialog for that item's amount and service id. The config request is sent at the
 * end of initView through RequestManager, with this activity as the HttpCallback and
 * "/pay/getServiceConfigs" as the path its callbacks match on. A successful response replaces the
 * adapter data, while an unsuccessful flag or a failure shows the server message. Both payment
 * callbacks of the dialog only log the choice.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.app.AppResources;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.ServiceConfig;
import com.app.entity.request.ServiceConfigRequest;
import com.app.entity.response.ServiceConfigResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.RecharCenterAdapter;
import com.app.widget.ReleaseThemeImageGridView;
import com.app.widget.dialog.RechargeDialog;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

import java.util.List;

/**
 * @描述 充值中心
 */
public class RechargeCenterActivity extends LookBaseActivity implements View.OnClickListener,HttpCallback{

    private ReleaseThemeImageGridView gird_recharge_center;
    /**
     * Created once, with this activity passed to its constructor.
     */
    private RecharCenterAdapter recharCenterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_recharge_center_layout);
        initView();
    }

    private void initView(){
        ActionBarFragment abf = (ActionBarFragment) getSupportFragmentManager()
                .findFragmentById(AppResources.IdRes.action_bar_fragment);
        abf.setLeftBtn(AppResources.DrawableRes.btn_back_selector,
                new ActionBarFragment.OnActionBarClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        abf.setTitle("充值");
        gird_recharge_center=(ReleaseThemeImageGridView) findViewById(AppResources.IdRes.gird_recharge_center);
        if(recharCenterAdapter==null){
            recharCenterAdapter=new RecharCenterAdapter(this);
        }
        // The adapter is attached before the request is sent, so the response has somewhere to put
        // its data.
        gird_recharge_center.setAdapter(recharCenterAdapter);
        serviceConfig();
    }

    /**
     * 充值配置列表
     */
    private void serviceConfig(){
        // The request is built with the fixed argument "2".
        ServiceConfigRequest request=new ServiceConfigRequest("2");
        RequestManager.getInstance().getServiceConfigs(request,ServiceConfigResponse.class,this);
    }

    @Override
    public void onResponeStart(final String apiName) {
        if("/pay/getServiceConfigs".equals(apiName)){
            showLoadingDialog("加载中...");
        }
        LoadingDialog loadingDialog = getLoadingDialog();
        if(null != loadingDialog) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    // 取消任务
                    if ("/pay/getServiceConfigs".equals(apiName)) {
                        RequestManager.getInstance().cancelTask(RechargeCenterActivity.this, apiName);
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess(String apiName, Object object) {
        dismissLoadingDialog();
        // The instanceof test already rules out null, so the object check before it adds nothing.
        if("/pay/getServiceConfigs".equals(apiName)&&object!=null&&object instanceof ServiceConfigResponse){
            ServiceConfigResponse serviceConfigResponse=(ServiceConfigResponse)object;
            if(serviceConfigResponse!=null){
                if(serviceConfigResponse.getIsSucceed() == 1) {
                    List<ServiceConfig> data=serviceConfigResponse.getConfigs();
                    // 刷新Adapter
                    recharCenterAdapter.clearData();
                    if (data != null && data.size() != 0) {
                        // 设置adapter数据源
                        recharCenterAdapter.setData(data);
                        recharCenterAdapter.notifyDataSetChanged();
                    }
                }else{
                    // When the success flag is not 1, only the message is shown and the adapter
                    // keeps its current data.
                    AppUtils.showToast(serviceConfigResponse.getMsg());
                }
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errno,
                          String strMsg) {
        LogUtil.d("Test","onFailure--Throwable:"+error.getMessage());
        // An empty strMsg skips the toast, but the loading dialog is still dismissed.
        if(!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
        dismissLoadingDialog();
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Only views with this id act here; they must carry their ServiceConfig as the tag, and a
        // missing tag does nothing.
        if(AppResources.IdRes.ll_recharge_item_give==id){
            ServiceConfig config=(ServiceConfig)v.getTag();
            if(config!=null){
                // The amount becomes a String by concatenation with "", so the dialog gets the
                // amount's default text form.
                RechargeDialog rechargeDialog=RechargeDialog.newInstance(config.getAmount()+"",config.getServiceId());
                rechargeDialog.setListener(new RechargeDialog.OnPayClickListener(){
                    @Override
                    public void onWeixinClick() {
                        LogUtil.d("Test","RechargeDialog--onWeixinClick");
                    }

                    @Override
                    public void onAlipayClick() {
                        LogUtil.d("Test","RechargeDialog--onAlipayClick");
                    }
                });
                rechargeDialog.showDialog(getSupportFragmentManager(),this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
