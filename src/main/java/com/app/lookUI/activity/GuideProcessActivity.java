/*
 * Entry screen with a three-page intro pager, a register button and a WeChat login button.
 * onCreate builds the views, registers a receiver for the close-activity and WeChat-login
 * broadcasts, subscribes to location updates and starts the permission flow through
 * GuideProcessActivityPermissionsDispatcher. WeChat login takes two steps: the button calls
 * WeChatHelper.login, and the auth code arrives later as a WX_LOGIN broadcast, which the receiver
 * sends to "/user/wechatLogin"; on success MainActivity opens, this screen finishes and a
 * close-activity broadcast goes out. The first location fix is stored on LookApplication and stops
 * location updates; onResume subscribes again and restarts location. When READ_PHONE_STATE is
 * held, the permission flow sends the init-app request.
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
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.LocationInfo;
import com.app.entity.request.WxLoginRequest;
import com.app.entity.response.InitAppResponse;
import com.app.entity.response.UserReturnResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.GiftViewPagerAdapter;
import com.app.third.wx.WeChatHelper;
import com.baidu.location.BDLocation;
import com.base.BaseApplication;
import com.base.location.RequestCallback;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class GuideProcessActivity extends LookBaseActivity implements View.OnClickListener, RequestCallback, HttpCallback {

    private LayoutInflater inflaterTemp;
    /**
     * The three intro pages, in display order, passed to GiftViewPagerAdapter.
     */
    private List<View> mViewPagerList;
    private ViewPager vp_guide_process;
    private LinearLayout ll_guide_process_wechat;
    private TextView tv_guide_process_reg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
        setContentView(LayoutRes.activity_guide_process_layout);
        initView();
        // Registered before any login can start, so the later WX_LOGIN broadcast carrying the code
        // has a receiver; it is unregistered in onDestroy.
        registCloseActivityReceiver();
        // Added as a location listener before startLocation, so the first fix reaches update().
        LookApplication.getInstance().addListener(this);
        startLocation();
        // When all permissions are already held, needs() runs now; otherwise it runs later from
        // onRequestPermissionsResult once the user grants them.
        GuideProcessActivityPermissionsDispatcher.needsWithPermissionCheck(this);
    }

    private void registCloseActivityReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.ralvavia.CLOSE_ACTIVITY");
        intent.addAction("com.ralvavia.WX_LOGIN");
        // From API 33 the flags overload is used, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeActivityReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeActivityReceiver, intent);
        }
    }

    private void initView() {
        vp_guide_process = (ViewPager) findViewById(IdRes.vp_guide_process);
        ll_guide_process_wechat = (LinearLayout) findViewById(IdRes.ll_guide_process_wechat);
        tv_guide_process_reg = (TextView) findViewById(IdRes.tv_guide_process_reg);

        ll_guide_process_wechat.setOnClickListener(this);
        tv_guide_process_reg.setOnClickListener(this);

        mViewPagerList = new ArrayList<View>();
        inflaterTemp = LayoutInflater.from(GuideProcessActivity.this);
        // Pages are inflated with no parent, because the ViewPager adapter attaches them.
        mViewPagerList.add(inflaterTemp.inflate(LayoutRes.guide_process_viewpage_1, null));
        mViewPagerList.add(inflaterTemp.inflate(LayoutRes.guide_process_viewpage_2, null));
        mViewPagerList.add(inflaterTemp.inflate(LayoutRes.guide_process_viewpage_3, null));
        GiftViewPagerAdapter adapter = new GiftViewPagerAdapter(mViewPagerList);
        vp_guide_process.setAdapter(adapter);
    }

    @Override
    public void onSuccess(String apiName, Object result) {
        dismissLoadingDialog();
        // Only the login reply is handled here; other replies, such as the init-app response,
        // reach this method but are ignored apart from the dialog dismissal above.
        if("/user/wechatLogin".equals(apiName)) {
            if(result != null && result instanceof UserReturnResponse) {
                UserReturnResponse userReturnResponse = (UserReturnResponse) result;
                if(userReturnResponse != null) {
                    // An isSucceed of 1 opens MainActivity and finishes this screen. It then sends
                    // the close-activity broadcast, which this screen's own receiver also answers
                    // with finish().
                    if(userReturnResponse.getIsSucceed() == 1) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                        Intent intentT = new Intent("com.ralvavia.CLOSE_ACTIVITY");
                        sendBroadcast(intentT);
                    }else{
                        AppUtils.showToast("微信登录，稍后重试");
                    }
                }else{
                    AppUtils.showToast("微信登录，稍后重试");
                }
            }
        }
    }

    @Override
    public void onResponeStart(final String apiName) {
        // The blocking dialog is shown only for login; back-cancel on it cancels that request for
        // this activity.
        if("/user/wechatLogin".equals(apiName)) {
            showLoadingDialog("登录中...");
        }
        LoadingDialog loadingDialog = getLoadingDialog();
        if(loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(GuideProcessActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long total, long current) {
        
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        // The server's message is shown only when it is non-empty; the dialog is dismissed for
        // every API.
        if(!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if(IdRes.tv_guide_process_reg == resId) {
            // The register screen is opened without finishing this one, so this screen stays
            // underneath until a close-activity broadcast arrives.
            Intent intent = new Intent(mContext, RegisterActivity.class);
            startActivity(intent);
        }else if(IdRes.ll_guide_process_wechat == resId) {
            LogUtil.log("Test", "微信登录");
            // login() does not return the result here; the auth code comes back as a WX_LOGIN
            // broadcast handled by closeActivityReceiver.
            final WeChatHelper helper = WeChatHelper.getInstance(GuideProcessActivity.this);
            helper.login();
        }
    }

    /**
     * Wraps the WeChat auth code in a request; the reply comes back through this activity's
     * HttpCallback methods.
     */
    private void wxLogin(String code) {
        WxLoginRequest request = new WxLoginRequest(code);
        RequestManager.getInstance().loginWechat(request, UserReturnResponse.class, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, so any exception here is
        // swallowed.
        try {
            unregisterReceiver(closeActivityReceiver);
        } catch (Exception e) {
        }
        LookApplication.getInstance().removeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("Test", "requestCode:" + requestCode);
        LogUtil.log("Test", "resultCode:" + resultCode);
        // For resultCode 1, the headUrl and nickName extras are only logged; nothing else reads
        // them.
        if(resultCode == 1) {
            String url = data.getStringExtra("headUrl");
            String nickName = data.getStringExtra("nickName");
            LogUtil.log("Test", "回调--url:" + url);
            LogUtil.log("Test", "回调--nickName:" + nickName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void update(BDLocation location) {
        // Stops location and drops the listener on the first callback, so one fix is stored per
        // subscription.
        stopLocation();
        LookApplication app = LookApplication.getInstance();
        app.removeListener(this);
        if(location != null) {
            // Copies the address, region, coordinates, radius, operator and location-type fields
            // of the fix into a LocationInfo stored on the application.
            LocationInfo info = new LocationInfo(location.getAddrStr(),
                    location.getProvince(), location.getCity(),
                    location.getCityCode(), location.getDistrict(),
                    location.getStreet(), location.getStreetNumber(),
                    location.getLatitude(), location.getLongitude(),
                    location.getRadius(), location.getOperators(),
                    location.getLocType(), location.getNetworkLocationType());
            app.setLocationInfo(info);
            LogUtil.log("Test", "LocationInfo:" + info.toString());
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // clearListeners removes every listener registered on the application, not only this one,
        // before this screen adds itself again and restarts location, so each resume gets a fresh
        // fix.
        LookApplication.getInstance().clearListeners();
        com.wbtech.ums.a_2.a(mContext, "jihuo");
        LookApplication.getInstance().addListener(this);
        startLocation();
    }

    /** Action --- request Permission start **/
    @NeedsPermission({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void needs() {
        // Only READ_PHONE_STATE is checked here; the init-app request is sent even if the location
        // permissions were refused.
        if (PermissionUtil.hasPermission(BaseApplication.getBaseApplication(), Manifest.permission.READ_PHONE_STATE)) {
            RequestManager.getInstance().requestInitApp(InitAppResponse.class, this);
        }
    }

    /**
     * called when the permission is not available before and the request for it is needed.
     *
     * @param request the way to proceed or cancel the original request.
     */
    @OnShowRationale({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void showRationale(PermissionRequest request) {
        // No rationale is shown; the request goes straight to the system permission dialog.
        request.proceed();
    }

    /** called when the user denies this permission. */
    @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void denied() {
        AppUtils.showToast("您已经禁止了相关权限");
    }

    /** called when the user denies this permission and ticks the &quot;never ask again&quot; checkbox in the permission dialog. */
    @OnNeverAskAgain({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void neverAskAgain() {
        // After a never-ask-again refusal, the user is sent to a dialog that asks them to turn the
        // permissions on by hand.
        showPowerAlertDialog("您已经禁止了相关权限,需要手动开启,不开启可能影响应用正常使用");
    }

    /** Action --- request Permission end **/

    private final BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The close-activity action finishes this screen; WX_LOGIN carries the WeChat auth
            // code in its "code" extra.
            if(intent != null) {
                if("com.ralvavia.CLOSE_ACTIVITY".equals(intent.getAction())) {
                    finish();
                }else if("com.ralvavia.WX_LOGIN".equals(intent.getAction())) {
                    String code = intent.getStringExtra("code");
                    // Only "empty" or a mask is logged, so the auth code itself never reaches the
                    // log.
                    LogUtil.log("Test", "回调Receiver--code:" + (StringUtils.isEmpty(code) ? "empty" : "***"));
                    if(!StringUtils.isEmpty(code)) {
                        wxLogin(code);
                    }else{
                        AppUtils.showToast("微信登录失败");
                    }
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        GuideProcessActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
