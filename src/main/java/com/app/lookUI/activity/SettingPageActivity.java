/*
 * Shows the settings screen. It fills the sex and phone rows from the application's cached user,
 * asks for one location fix each time the screen resumes and writes the city and district into the
 * address row, and opens a sub-screen for most tappable rows. An event bus subscription keeps the
 * phone row in step, so a binding done elsewhere updates both the label and the mobile field that
 * onClick checks. Location permission is requested in onCreate through
 * SettingPageActivityPermissionsDispatcher, and the system's answer returns through
 * onRequestPermissionsResult. The receiver, event bus and location listener registrations are
 * undone in onDestroy.
 */
package com.app.lookUI.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.LookApplication;
import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.entity.model.LocationInfo;
import com.app.entity.model.User;
import com.app.event.EventBindPhone;
import com.app.lookUI.LookBaseActivity;
import com.baidu.location.BDLocation;
import com.base.location.RequestCallback;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SettingPageActivity extends LookBaseActivity implements View.OnClickListener,RequestCallback,HttpCallback {
    private String TAG = "SettingPageActivity";
    private RelativeLayout rv_item_address,rv_item_sex,setting_item_mobile,rv_item_info,
            rv_item_priv_notif,rv_item_data,rv_item_account,rv_item_about_me
            ,setting_item_permission;
    private TextView tv_item_address,tv_item_sex,tv_item_mobile;
    /**
     * Last known bound phone number, set by setUserData and onEventMainThread. Null or empty
     * counts as unbound, and that decides whether tapping the phone row opens PhoneBindActivity or
     * only shows a toast.
     */
    private String mobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIsInitViewShowMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // Pairs with the unregister in onDestroy; onEventMainThread is the method that receives
        // the events.
        EventBusHelper.getInstance().register(this);
        // Any broadcast with action com.ralvavia.CLOSE_ACTIVITY finishes this screen; the receiver
        // stays live until onDestroy.
        registCloseActivityReceiver();
        // The action bar fragment is declared in the layout, so this lookup only works after
        // setContentView has run.
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().
                findFragmentById(R.id.action_bar_fragment);
        actionBarFragment.setLeftIcon(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        actionBarFragment.setTitle("设置");

        rv_item_address = (RelativeLayout) findViewById(R.id.setting_item_address);
        tv_item_address = (TextView) findViewById(R.id.tv_setting_address);
        rv_item_sex = (RelativeLayout) findViewById(R.id.setting_item_sex);
        tv_item_sex = (TextView) findViewById(R.id.tv_setting_sex);
        setting_item_mobile = (RelativeLayout) findViewById(R.id.setting_item_mobile);
        tv_item_mobile = (TextView) findViewById(R.id.tv_setting_mobile);
        rv_item_info = (RelativeLayout) findViewById(R.id.setting_item_info);
        rv_item_priv_notif = (RelativeLayout) findViewById(R.id.setting_item_priv_notif);
        rv_item_data = (RelativeLayout) findViewById(R.id.setting_item_data);
        rv_item_account = (RelativeLayout) findViewById(R.id.setting_item_account);
        rv_item_about_me = (RelativeLayout) findViewById(R.id.setting_item_about_me);
        setting_item_permission =(RelativeLayout) findViewById(R.id.setting_item_permission);
        setting_item_mobile.setOnClickListener(this);
        rv_item_info.setOnClickListener(this);
        rv_item_priv_notif.setOnClickListener(this);
        rv_item_about_me.setOnClickListener(this);
        rv_item_account.setOnClickListener(this);
        setting_item_permission.setOnClickListener(this);

        // Fills the sex and phone rows once from the cached user; the address row is filled later,
        // by update.
        setUserData();
        //运行时权限
        SettingPageActivityPermissionsDispatcher.needsWithPermissionCheck(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("Test","onResume--开始定位");
        // Registered again on every resume and removed by update after a fix arrives, so each
        // return to the screen requests a fresh address.
        LookApplication.getInstance().addLocationListener(this);
        startLocation();
    }

    /**
     * Location callback. It stops locating and detaches this listener before handling the result,
     * so later fixes are not handled here. A non-null fix is copied into a LocationInfo kept on
     * the application, and the address row shows city and district joined by a full-width comma. A
     * null fix shows the unset label instead.
     */
    @Override
    public void update(BDLocation location) {
        LogUtil.d("Test","BDLocation--update");
        stopLocation();
        LookApplication lookApplication = LookApplication.getInstance();
        lookApplication.removeLocationListener(this);
        if (location != null) {
            LogUtil.d("Test","update:"+location.getCity()+"，"+location.getDistrict());
            LocationInfo locationInfo = new LocationInfo(location.getAddrStr(),location.getProvince(),
                    location.getCity(), location.getCityCode(), location.getDistrict(),location.getStreet(),
                    location.getStreetNumber(), location.getLatitude(),location.getLongitude(),
                    location.getRadius(), location.getOperators(), location.getLocType(),
                    location.getNetworkLocationType());
            lookApplication.setLocationInfo(locationInfo);
            tv_item_address.setText(location.getCity() + "，" + location.getDistrict());
            Log.i(TAG,"设置页面的当前位置==================="+location.getCity() + "，" + location.getDistrict());
        } else {
            tv_item_address.setText("未设置");
        }
    }

    /**
     * Sex 0 shows the male label and any other value shows the female label. With no cached user
     * only the sex row gets the unset label, and mobile stays null, so a tap on the phone row
     * leads to binding.
     */
    private void setUserData(){
        User user = LookApplication.getInstance().getUser();
        if(user !=null ){
            if(user.getSex() == 0){
                tv_item_sex.setText("男生");
            }else{
                tv_item_sex.setText("女生");
            }
            mobile = user.getMobile();
            if(StringUtils.isEmpty(mobile)){
                tv_item_mobile.setText("未绑定");
            }else{
                tv_item_mobile.setText(mobile);
            }

        }else{
            tv_item_sex.setText("未设置");
        }

    }

    /**
     * Runs on the main thread when a phone binding event is posted. It updates mobile so that a
     * later tap on the phone row sees the new state, and an empty number brings back the unbound
     * label. A null event is ignored.
     */
    public void onEventMainThread(EventBindPhone event){
        if(event != null ){
            String s= event.getMobile();
            mobile = s;
            if(StringUtils.isEmpty(s)){
                tv_item_mobile.setText("未绑定");
            }else{
                tv_item_mobile.setText(s);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id. Each branch opens one sub-screen, except the phone branch, which
        // opens binding only while no number is known.
        int id = v.getId();
        if( id == R.id.setting_item_address){

        }else if(id == R.id.setting_item_sex){

        }else if(id == R.id.setting_item_mobile){
            if(StringUtils.isEmpty(mobile)){
                Intent intent1 = new Intent(this,PhoneBindActivity.class);
                startActivity(intent1);
            }else{
                AppUtils.showToast("已绑定手机");
            }
        }else if(id ==  R.id.setting_item_info){
            Intent intent = new Intent(this,SettingPersonalInfoActivity.class);
            startActivity(intent);
        }else if(id ==  R.id.setting_item_priv_notif){
            Intent intent = new Intent(this,SettingBlacklistActivity.class);
            startActivity(intent);
        }else if(id == R.id.setting_item_about_me){
            Intent intent = new Intent(this,AboutActivity.class);
            startActivity(intent);
        }else if(id == R.id.setting_item_account){
            Intent intent = new Intent(this,SettingAccountSafeActivity.class);
            startActivity(intent);
        }else if(id == R.id.setting_item_permission){
            Intent intent = new Intent(this,ChatPowerActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Kept as a field so that the same instance can be unregistered in onDestroy. The action check
     * lets any other action pass without closing the screen.
     */
    private final BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ralvavia.CLOSE_ACTIVITY".equals(intent.getAction())) {
               finish();
            }
        }
    };

    //注册监听动作
    private void registCloseActivityReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvavia.CLOSE_ACTIVITY");
        // From API level 33 the flags overload with RECEIVER_NOT_EXPORTED is used, so only
        // broadcasts from this app reach the receiver. Older levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeActivityReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeActivityReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps onDestroy running so that the listener and event bus cleanup
        // below still happen.
        try{
            unregisterReceiver(closeActivityReceiver);
        }catch(Exception e){}
        LookApplication lookApplication = LookApplication.getInstance();
        // Covers the case where the screen is destroyed before update received a fix and removed
        // the listener itself.
        lookApplication.removeLocationListener(this);
        try{
            EventBusHelper.getInstance().unregister(this);
        }catch (Exception e){}

    }


    /**
     * This screen shows no loading dialog of its own here. If the base class already has one,
     * pressing back on it cancels the request named by apiName.
     */
    @Override
    public void onResponeStart(final String apiName) {
        LoadingDialog loadDialog = getLoadingDialog();
        if (loadDialog != null) {
            loadDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(SettingPageActivity.this,apiName);
                }
            });
        }
    }


    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object obj) {
        dismissLoadingDialog();
    }

    @Override
    public void onFailure(String apiName, Throwable exception, int statusCode, String resultMsg) {
        dismissLoadingDialog();
        // Shows the message text passed in by the request layer.
        AppUtils.showToast(resultMsg);
    }


    /**
     * Runs once both location permissions are held. It only logs, because locating is started in
     * onResume whatever the permission result.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
    public void needs() {
        LogUtil.d("Test","needs--setting");
    }

    /**
     * Called when the system reports that a rationale should be shown. It asks again at once
     * without showing any explanation.
     */
    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
    public void showRationale(PermissionRequest request) {
        //直接执行request的procceed继续请求权限或者  执行 cancle 取消请求权限  和用户提示说明
        request.proceed();
    }

    /**
     * Reached after a refusal when the system would still allow asking again, or through cancel on
     * the rationale request.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
    public void denied() {
        AppUtils.showToast("您已经禁止了获取位置权限，定位功能无法使用");
    }

    /**
     * Reached after a refusal when the system will no longer show the request dialog, so the user
     * is told to enable the permission by hand.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
    public void neverAskAgain() {
        showPowerAlertDialog("您已经禁止了获取位置权限,需要手动开启,不开启可能影响应用正常使用");
    }


    /**
     * Every result is forwarded; the dispatcher ignores request codes other than its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        SettingPageActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

    }

}
