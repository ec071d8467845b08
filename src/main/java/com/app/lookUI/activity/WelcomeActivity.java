/*
 * Splash screen that starts a one-shot location request and sends an init-app request; whatever
 * that request returns, it then reads stored accounts to decide the next step. If the first stored
 * account has both an account and a password, it logs in with them, attaching the location the
 * application currently holds. A failed login shows a toast and opens GuideProcessActivity.
 * Otherwise, or after a successful login, startLoginGuideActivity waits until at least
 * LOGIN_WAITING_TIME ms have passed since the init request. It then opens MainActivity or
 * GuideProcessActivity, depending on isCheckCurrentMember. Network replies arrive through the
 * HttpCallback methods, keyed by request path.
 */
package com.app.lookUI.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.storage.SettingsPreferences;
import com.app.db.AccountDatabase;
import com.app.entity.model.AccountInfo;
import com.app.entity.model.LocationInfo;
import com.app.entity.request.LoginMobileRequest;
import com.app.entity.response.InitAppResponse;
import com.app.entity.response.UserReturnResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.receiver.AlarmReceiver;
import com.baidu.location.BDLocation;
import com.base.location.RequestCallback;
import com.base.util.LogUtil;
import com.base.util.cache.CacheUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;

import java.util.List;

public class WelcomeActivity extends LookBaseActivity implements RequestCallback, HttpCallback
{
	/**
	 * Minimum splash duration in ms, counted from startTitme.
	 */
	private long LOGIN_WAITING_TIME = 1000;// 这里的数字决定最少多长时间后才进行跳转
	private long delayMillis = 0;// 最终跳转需要delay的时间， 这里被赋了初始值0
	/** 开始时间 */
	private long startTitme = 0;
	/** 标记此页面需不需要统计 */
	private boolean isTrace = true;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Creates the application's shared lock object only if none exists yet.
		if (LookApplication.sharedLock == null)
		{
			LookApplication.sharedLock = new Object();
		}
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, an existing task was
		// brought forward; the splash closes without running its startup flow.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			finish();
			return;
		}

		setContentView(AppResources.LayoutRes.welcome_layout);
		
		com.wbtech.ums.a_2.d = 0;
		com.wbtech.ums.a_2.a_4 = "";
		com.wbtech.ums.a_2.e(getApplicationContext(), "startApp");
		AlarmReceiver.stopNotificationLoop();
		AlarmReceiver.startNotificationLoop();
		com.wbtech.ums.a_2.a(mContext, "jihuo");

		LookApplication.getInstance().addLocationListener(this);
		startLocation();

		SettingsPreferences sp = SettingsPreferences.getInstance();
		sp.setLaunchFlag(false);
		// AppUtils.handleFirstLaunch runs only until the preference records it as handled.
		if (!sp.isFirstLaunchHandled())
		{
			AppUtils.handleFirstLaunch(this);
			sp.setFirstLaunchHandled(true);
		}
		welcomeLayout = (FrameLayout) findViewById(AppResources.IdRes.welcome_layout);
		CacheUtil.init(mContext);
		// Taken just before the init request, so the minimum splash time is measured from here.
		startTitme = System.currentTimeMillis();
		if (LogUtil.DEBUG)
		{
			LogUtil.logInfo("开始时间：" + startTitme);
		}
		RequestManager.getInstance().requestInitApp(InitAppResponse.class, this);
	}

	/**
	 * The location callback is treated as one-shot: the first result stops location updates and
	 * unregisters this listener. A non-null fix is stored on the application, where loginMobile
	 * reads it.
	 */
	@Override
	public void update(BDLocation location)
	{
		stopLocation();
		LookApplication application = LookApplication.getInstance();
		application.removeLocationListener(this);
		if (location != null)
		{
			LocationInfo locationInfo = new LocationInfo(location.getAddrStr(), location.getProvince(), location.getCity(),
					location.getCityCode(), location.getDistrict(), location.getStreet(), location.getStreetNumber(), location.getLatitude(),
					location.getLongitude(), location.getRadius(), location.getOperators(), location.getLocType(),
					location.getNetworkLocationType());
			application.setLocationInfo(locationInfo);
		}
	}

	/**
	 * Only the first loaded account is considered. A null or empty list, a null entry, or a
	 * missing account or password sends the flow to startLoginGuideActivity.
	 */
	private void init()
	{
		AccountDatabase.getInstance(mContext).loadAccounts(new AccountDatabase.Callback2<List<AccountInfo>>()
		{
			@Override
			public void callBack(List<AccountInfo> data)
			{
				if (data != null && data.size() > 0)
				{
					AccountInfo accountInfo = data.get(0);
					if (accountInfo != null)
					{
						LogUtil.log("Test", "accountInfo != null");
						String account = accountInfo.getAccount();
						String password = accountInfo.getPassword();
						// 若是手机登录
						if (!StringUtils.isEmpty(account) && !StringUtils.isEmpty(password))
						{
							SettingsPreferences settingsPreferences = SettingsPreferences.getInstance();
							settingsPreferences.setLoginMark("");
							loginMobile(account, password);
							return;
						}
					}
				}
				// 进入登录注册页面
				LogUtil.log("Test", "没有账号直接进入登录注册页面");
				startLoginGuideActivity();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// isTrace() therefore returns true only until the first onResume.
		isTrace = false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected boolean isTrace()
	{
		return isTrace;
	}

	/**
	 * 启动引导页面
	 */
	private void startLoginGuideActivity()
	{
		if (mHandler == null)
		{
			mHandler = new Handler();
		}

		// Example: if 300 ms have passed, delayMillis is 700 and the jump waits; at 1500 ms it is
		// 0 and the jump is posted with no delay.
		long timeConsuming = System.currentTimeMillis() - startTitme;

		if (timeConsuming >= LOGIN_WAITING_TIME)
		{
			// 如果已经超过最小时长，那就直接进入应用
			delayMillis = 0;
		}
		else
		{
			// 如果没有超过最小时长，那就需要延迟一会才能进入应用
			delayMillis = LOGIN_WAITING_TIME - timeConsuming;
		}

		mRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				// The launching intent's extras go on to MainActivity; the splash finishes in both
				// cases.
				if (!isCheckCurrentMember())
				{
					startActivity(new Intent(mContext, GuideProcessActivity.class));
				}
				else
				{
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtras(getIntent());
					startActivity(intent);
				}
				finish();
			}
		};

		// 开始跳转
		mHandler.postDelayed(mRunnable, delayMillis);
	}

	@Override
	public void onDestroy()
	{
		// Cancels this activity's requests and removes the delayed jump, so the jump cannot start
		// another activity after destruction.
		RequestManager.getInstance().cancelRequests(this);
		super.onDestroy();
		if (mHandler != null)
		{
			if (mRunnable != null)
			{
				mHandler.removeCallbacks(mRunnable);
				mRunnable = null;
			}
			mHandler = null;
		}
		setContentView(AppResources.LayoutRes.view_null);
		destroyViewGroupAndGC(welcomeLayout);
		LookApplication.getInstance().removeLocationListener(this);
	}

	private Handler mHandler;
	private Runnable mRunnable;
	private FrameLayout welcomeLayout;

	@Override
	public void onResponeStart(String url)
	{

	}

	@Override
	public void onLoading(String url, long count, long current)
	{

	}

	@Override
	public void onSuccess(String url, Object result)
	{
		// Replies that arrive while the activity is finishing are ignored.
		if (isFinishing())
		{
			return;
		}

		if ("/sys/initApp".equals(url))
		{
			if (result instanceof InitAppResponse)
			{
				InitAppResponse response = (InitAppResponse) result;
				if (response.getIsSucceed() == 1)
				{
				}
			}
			// init() runs whether or not the init request succeeded, so the account check always
			// follows.
			init();
		}
		else if ("/user/login".equals(url) && result instanceof UserReturnResponse)
		{
			UserReturnResponse userReturnResponse = (UserReturnResponse) result;
			if (userReturnResponse == null)
			{
				AppUtils.showToast("登录失败，稍后重试");
				startActivity(new Intent(mContext, GuideProcessActivity.class));
				finish();
			}
			else
			{
				// A successful login still goes through the minimum delay and the member check in
				// startLoginGuideActivity.
				if (userReturnResponse.getIsSucceed() == 1)
				{
					startLoginGuideActivity();
				}
				else
				{
					AppUtils.showToast("登录失败，稍后重试");
					startActivity(new Intent(mContext, GuideProcessActivity.class));
					finish();
				}
			}
		}
	}

	@Override
	public void onFailure(String url, Throwable error, int errorNo, String strMsg)
	{
		AppUtils.showToast(strMsg);
		// A failed init still moves on to the account check. Any other failure, such as a failed
		// login, goes straight to the timed jump, where isCheckCurrentMember picks the target.
		if ("/sys/initApp".equals(url))
		{
			init();
		}
		else
		{
			startLoginGuideActivity();
		}
	}

	private void loginMobile(String account, String pass)
	{
		// The location request and the network requests run at the same time, so this may not yet
		// hold a fix from this launch.
		LocationInfo locationInfo = LookApplication.getInstance().getLocationInfo();
		LoginMobileRequest loginMobileRequest = new LoginMobileRequest(account, pass, locationInfo);
		RequestManager.getInstance().loginMobile(loginMobileRequest, UserReturnResponse.class, WelcomeActivity.this);
	}
}
