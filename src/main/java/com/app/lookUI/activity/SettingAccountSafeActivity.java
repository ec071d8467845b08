/*
 * Shows the account and security screen with the logged-in user's name, a row that opens the
 * password change screen and a logout row. Logout is confirmed in a dialog and then sent through
 * RequestManager with this activity as the HttpCallback, so the reply comes back through
 * onResponeStart, onSuccess and onFailure. onResponeStart shows a loading dialog whose back key
 * can cancel the logout. onSuccess sends the user back to the login flow when the server reports
 * success.
 */
package com.app.lookUI.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.User;
import com.app.entity.response.ReturnMsgResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.widget.dialog.InputTextDialog;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;

/**
 * Function:账号与安全
 */
public class SettingAccountSafeActivity extends LookBaseActivity implements View.OnClickListener,HttpCallback{

	private RelativeLayout rv_phone;
	private TextView tv_phone;
	private RelativeLayout rv_modify_pwd;
	private RelativeLayout rv_exit;
	
	/**
	 * Any broadcast with action com.ralvavia.CLOSE_ACTIVITY finishes this screen; it is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver closeActivityReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				if("com.ralvavia.CLOSE_ACTIVITY".equals(action)){
					finish();
				}
			}
		}	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsInitViewShowMenu(false);
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_account_safe_layout);
		// The cast assumes the layout holds an ActionBarFragment with this id; without it,
		// setBackButton throws a NullPointerException.
		ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.action_bar_fragment);
		actionBar.setBackButton(AppResources.DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		actionBar.setTitle("账号与安全");
		rv_phone = (RelativeLayout) findViewById(AppResources.IdRes.rv_account_safe_phone);
		tv_phone = (TextView) findViewById(AppResources.IdRes.tv_account_safe_phone);
		rv_modify_pwd = (RelativeLayout) findViewById(AppResources.IdRes.rv_account_safe_modify_pwd);
		rv_exit = (RelativeLayout) findViewById(AppResources.IdRes.rv_account_safe_exit);
		rv_modify_pwd.setOnClickListener(this);
		rv_exit.setOnClickListener(this);
		// 注册关闭activity广播
		registCloseActivityReceiver();
		// With no logged-in user, a masked placeholder is shown instead of the name.
		User loginUser = LookApplication.getInstance().getUser();
		if(loginUser != null){
			tv_phone.setText(loginUser.getUserName());
		}else{
			tv_phone.setText("***********");	
		}
	}
	
	private void registCloseActivityReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralvavia.CLOSE_ACTIVITY" );
		// From API 33 the export flag is passed, and RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(closeActivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(closeActivityReceiver, filter);
		}
	}
	
	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if(v_id == AppResources.IdRes.rv_account_safe_phone){
			
		}else if(v_id == AppResources.IdRes.rv_account_safe_modify_pwd){  //修改密码
			Intent intent = new Intent(this,SettingPwdModifyActivity.class);
			startActivity(intent);
		}else if(v_id == AppResources.IdRes.rv_account_safe_exit){  //退出登录
			// Any confirmation starts the logout; the text handed to the callback is not used.
			InputTextDialog totelDialog = InputTextDialog.newHintInstance("确定要退出吗?", true);
			totelDialog.setCallback(new InputTextDialog.TextCallback() {
				
				@Override
				public void onCallBackText(String text) {
					// Passing this as the callback routes the reply to the methods below, where it
					// is recognised by the API path /user/logout.
					RequestManager.getInstance().logout(ReturnMsgResponse.class, SettingAccountSafeActivity.this);
				}
			});
			totelDialog.show(getSupportFragmentManager(), "inputTextDialog");
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// that and any other exception are swallowed so onDestroy does not fail here.
		try{
			unregisterReceiver(closeActivityReceiver);
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void onResponeStart(String apiName) {
		if("/user/logout".equals(apiName)){
			showLoadingDialog("正在退出...");
		}
		// The back-cancel listener is attached to whatever loading dialog exists, but it only
		// cancels when the started request is the logout.
		LoadingDialog loadingDialog = getLoadingDialog();
		if(loadingDialog != null){
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
				
				@Override
				public void onBackCancel(DialogInterface dialog) {
					if("/user/logout".equals(apiName)){
						RequestManager.getInstance().cancelTask(SettingAccountSafeActivity.this, apiName);
					}
				}
			});
		}
	}
	
	@Override
	public void onSuccess(String apiName, Object object) {
		dismissLoadingDialog();
		if("/user/logout".equals(apiName)){ //退出登录
			if(object != null && object instanceof ReturnMsgResponse){
				ReturnMsgResponse response = (ReturnMsgResponse) object;
				if(response != null){
					// The server message is toasted in every case; only a code of 1 leaves this
					// screen for GuideProcessActivity via restartLogin.
					int code = response.getIsSucceed();
					AppUtils.showToast(response.getMsg());
					if(code == 1){
						// 进入登录页
						restartLogin(GuideProcessActivity.class);
					}
				}else{
					AppUtils.showToast("网络异常");
				}
			}else{
				AppUtils.showToast("网络异常");
			}
		}
	}

	@Override
	public void onFailure(String apiName, Throwable error, int errorNo,
			String strMsg) {
		dismissLoadingDialog();
		// Any failed request, whatever its API, closes the loading dialog and shows the message
		// given by the callback.
		AppUtils.showToast(strMsg);
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}
}
