/*
 * Binds a mobile number to the current user in two requests: first it fetches an SMS code, then it
 * submits the number with the code. Text watchers enable the get-code link only at exactly 11
 * characters, and the bind button only when both fields have text. onSuccess dispatches on the API
 * path. A successful code request starts a 60-second countdown on a Handler. A successful bind
 * stores the number on the shared user, posts EventBindPhone and finishes the screen. A broadcast
 * receiver registered in onCreate lets other screens close this one; onDestroy unregisters it and
 * clears any pending countdown callbacks.
 */
package com.app.lookUI.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.entity.model.User;
import com.app.entity.request.BindMobileRequest;
import com.app.entity.request.SmsCodeGetRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.event.EventBindPhone;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;

/**
 * 手机号绑定
 */
public class PhoneBindActivity extends LookBaseActivity implements
		View.OnClickListener, HttpCallback {

	// //////////手机号绑定
	// 手机号
	private EditText et_phone_bind_phone;
	// 验证码
	private EditText et_phone_bind_code;
	// 手机号认证
	private Button btn_phone_bind;
	// 获取验证码
	private TextView tv_phone_bind_getcode;
	
	/**
	 * Lets another screen close this one with the "com.ralvavia.CLOSE_ACTIVITY" broadcast. It is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver closeActivityReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ralvavia.CLOSE_ACTIVITY".equals(action)){
				PhoneBindActivity.this.finish();
	        }
		}
	};
	
	private Handler mHandler = null;
	/**
	 * Seconds shown by the countdown. mCountDown starts at this value and is reset to it when a
	 * countdown ends.
	 */
	private int DEFAULT_COUNT_DOWN = 60;
	private int mCountDown = DEFAULT_COUNT_DOWN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onRestoreInstanceState(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_phone_bind_layout);
		initView();
		registCloseActivityReceiver();
	}
	
	private void registCloseActivityReceiver(){
		IntentFilter filter = new IntentFilter("com.ralvavia.CLOSE_ACTIVITY");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it. Older versions use the two-argument call, which has no such flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(closeActivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(closeActivityReceiver, filter);
		}
	}

	private void initView() {
		ActionBarFragment bar = (ActionBarFragment) getSupportFragmentManager()
				.findFragmentById(AppResources.IdRes.action_bar_fragment);
		bar.setLeftButton(AppResources.DrawableRes.btn_back_selector,
				new ActionBarFragment.OnActionBarClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		bar.setTitle("手机号绑定");
		/*
		 * 手机号绑定布局
		 */
		et_phone_bind_phone = (EditText) findViewById(AppResources.IdRes.et_phone_bind_phone);
		btn_phone_bind = (Button) findViewById(AppResources.IdRes.btn_phone_bind);
		et_phone_bind_code = (EditText) findViewById(AppResources.IdRes.et_phone_bind_code);
		tv_phone_bind_getcode = (TextView) findViewById(AppResources.IdRes.tv_phone_bind_getcode);
		tv_phone_bind_getcode.setOnClickListener(this);
		tv_phone_bind_getcode.setTextColor(getResources().getColor(
				AppResources.ResColor.color_797979));
		// setClickable(false) has to come after setOnClickListener, because attaching a click
		// listener makes the view clickable again. The text watchers below are what turn these
		// controls on.
		tv_phone_bind_getcode.setClickable(false);
		btn_phone_bind.setOnClickListener(this);
		btn_phone_bind.setTextColor(getResources().getColor(
				AppResources.ResColor.color_4dffffff));
		btn_phone_bind.setClickable(false);

		et_phone_bind_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int size = s.length();
				// Only the length is checked. Any 11 characters enable the link, 10 or 12 keep it
				// grey, and deleting one character from 11 disables it again.
				if (size == 11) {
					tv_phone_bind_getcode.setTextColor(getResources()
							.getColor(
									AppResources.ResColor.btn_code_text_color_selector));
					tv_phone_bind_getcode.setClickable(true);
				} else {
					tv_phone_bind_getcode.setTextColor(getResources()
							.getColor(AppResources.ResColor.color_797979));
					tv_phone_bind_getcode.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_phone_bind_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int size = s.length();
				String phone = et_phone_bind_phone.getText().toString().trim();
				// The phone field is read only when the code field changes. Editing the phone
				// afterwards does not rerun this check, so the button reflects the phone text as
				// it was at the last code edit.
				if (!StringUtils.isEmpty(phone) && size > 0) {
					btn_phone_bind.setTextColor(getResources().getColor(
							AppResources.ResColor.white));
					btn_phone_bind.setClickable(true);
				} else {
					btn_phone_bind.setTextColor(getResources().getColor(
							AppResources.ResColor.color_4dffffff));
					btn_phone_bind.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (AppResources.IdRes.tv_phone_bind_getcode == id) {
			// 获取验证码
			String phone_bind_phone = et_phone_bind_phone.getText().toString()
					.trim();
			// The link is clickable only at 11 characters, but 11 spaces trim to an empty string,
			// and this check catches that case.
			if (StringUtils.isEmpty(phone_bind_phone)) {
				AppUtils.showToast("请输入手机号");
			} else {
				getSmsCode(phone_bind_phone);
			}
		} else if (AppResources.IdRes.btn_phone_bind == id) {
			// 绑定手机号
			String phone_bind_phone = et_phone_bind_phone.getText().toString()
					.trim();
			String phone_bind_code = et_phone_bind_code.getText().toString()
					.trim();
			if (StringUtils.isEmpty(phone_bind_phone)
					|| StringUtils.isEmpty(phone_bind_code)) {
				AppUtils.showToast("请输入手机号或验证码");
			} else {
				bindMobile(phone_bind_phone, phone_bind_code);
			}
		}
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	try {
			unregisterReceiver(closeActivityReceiver);
		} catch (Exception e) {
			
		}
    	if (mHandler != null) {
    		mHandler.removeCallbacksAndMessages(null);
    		mHandler = null;
		}
    }

	@Override
	public void onResponeStart(final String apiName) {
		// Each API path gets its own loading text. Once either dialog is open, pressing back on it
		// cancels that request by its name.
		if ("/user/verifyMobile".equals(apiName)) {
			showLoadingDialog("正在登录");
		} else if ("/sms/sendVerifyMobileCode".equals(apiName)) {
			showLoadingDialog("加载中");
		}
        LoadingDialog dialog = getLoadingDialog();
        if(dialog != null){
        	dialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
				
				@Override
				public void onBackCancel(DialogInterface dialog) {
					RequestManager.getInstance().cancelTask(PhoneBindActivity.this, apiName);
				}
			});
        }
	}

	@Override
	public void onLoading(String apiName, long current, long total) {
	}

	@Override
	public void onSuccess(String apiName, Object obj) {
		// The dialog is closed first, so every path below, including the early returns, leaves no
		// loading dialog open.
		dismissLoadingDialog();
		
		if ("/sms/sendVerifyMobileCode".equals(apiName)) {
			// 获取验证码
			if (obj == null || !(obj instanceof ReturnMsgResponse)) {
				return;
			}
			ReturnMsgResponse result = (ReturnMsgResponse) obj;
			if (result == null) {
				return;
			}
			// The server's message is toasted whatever the outcome; only isSucceed 1 starts the
			// countdown.
			int isSec = result.getIsSucceed();
			AppUtils.showToast(result.getMsg());
			if (isSec == 1) {
				countDown();
			}
		} else if ("/user/verifyMobile".equals(apiName)) {
			// 绑定手机号
			if (obj instanceof ReturnMsgResponse) {
				ReturnMsgResponse result = (ReturnMsgResponse) obj;
				if (result == null) {
					return;
				}
				int isSec = result.getIsSucceed();
				AppUtils.showToast(result.getMsg());
				if (isSec == 1) {
					// 绑定手机号结束界面
					String phone_bind_phone = et_phone_bind_phone.getText()
							.toString().trim();
					User user = LookApplication.getInstance().getUser();
					if (user != null) {
						user.setMobile(phone_bind_phone);
						LookApplication.getInstance().setUser(user);
					}
					
					EventBusHelper.getInstance().post(new EventBindPhone(phone_bind_phone));
					
					finish();
				}
			} else {
				// A result that is not a ReturnMsgResponse is treated as a failed bind.
				AppUtils.showToast("绑定失败，稍后重试");
			}
		}
	}

	/**
	 * Disables the link and shows "60s" at once. A Runnable then reposts itself every second and
	 * decrements the counter, showing 59s, 58s and so on. When the counter drops from 1 to 0, the
	 * link is enabled again, its label is restored and mCountDown is reset to 60. A single Handler
	 * is reused across countdowns and is cleared in onDestroy, so no tick runs after the screen is
	 * gone.
	 */
	private void countDown() {
		if (tv_phone_bind_getcode != null) {
			tv_phone_bind_getcode.setEnabled(false);
			tv_phone_bind_getcode.setText(mCountDown + "s");
			if (mHandler == null) {
				mHandler = new Handler();
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mCountDown--;
					if (mCountDown > 0) {
						tv_phone_bind_getcode.setText(mCountDown + "s");
						mHandler.postDelayed(this, 1000);// 1000ms
					} else {
						tv_phone_bind_getcode.setEnabled(true);
						mCountDown = DEFAULT_COUNT_DOWN;
						tv_phone_bind_getcode.setText("获取验证码");
						mHandler.removeCallbacks(this);
					}
				}
			}, 1000);
		}

	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo,
			String strMsg) {
		// Used for both requests: it toasts the server text, or a generic failure text when that
		// is empty.
		dismissLoadingDialog();
		if (!StringUtils.isEmpty(strMsg)) {
			AppUtils.showToast(strMsg);
		} else {
			AppUtils.showToast("登录失败，稍后重试");
		}
	}

	// 获取验证码
	private void getSmsCode(String mobile) {
		// The response is parsed as ReturnMsgResponse and delivered to this activity's onSuccess
		// or onFailure; bindMobile below follows the same path.
		SmsCodeGetRequest request = new SmsCodeGetRequest(mobile);
		RequestManager.getInstance().sendVerifyMobileCode(request,
				ReturnMsgResponse.class, this);
	}

	// 绑定手机号
	private void bindMobile(String mobile, String smsCode) {
		BindMobileRequest bindRequest = new BindMobileRequest(mobile, smsCode);
		RequestManager.getInstance().verifyMobile(bindRequest,
				ReturnMsgResponse.class, this);
	}

}
