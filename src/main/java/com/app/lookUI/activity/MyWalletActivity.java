/*
 * Hosts two tabs, balance and income, as fragments in one container, and switches by hiding one
 * fragment and then showing or adding the other. initView picks the starting tab from the
 * "forceGuide" extra: "1" opens income and shows a guide dialog, and any other value opens
 * balance. bottomLineState keeps the title, the underline images and the withdraw button in step
 * with the tab. mContent tracks the visible fragment so switchFragment knows what to hide. The
 * activity is registered with EventBusHelper from onCreate to onDestroy, so a phone-bind event can
 * close bindPhoneDialog.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.storage.SettingsPreferences;
import com.app.event.EventBindPhone;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.fragment.MyBalanceFragment;
import com.app.lookUI.fragment.MyIncomeFragment;
import com.app.widget.dialog.BindPhoneDialog;
import com.app.widget.dialog.ForceGuideThreeDialog;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;

/**
 * 我的钱包
 */
public class MyWalletActivity extends LookBaseActivity implements
		View.OnClickListener, HttpCallback {

	/**
	 * Tab codes passed to bottomLineState; any other value falls back to the balance look.
	 */
	private final static int WALLET_CHOOSE_BALANCE = 1;
	private final static int WALLET_CHOOSE_INCOME = 2;
	/**
	 * Fragment tags. findFragmentByTag uses them to pick up fragments restored after a recreation,
	 * so they are not added a second time.
	 */
	private final static String TAG_BALANCE = "wallet_balance";
	private final static String TAG_INCOME = "wallet_income";

	private ActionBarFragment actionBarFragment;
	// 余额
	private LinearLayout ll_wallet_balance;
	// 收益
	private LinearLayout ll_wallet_income;
	private MyBalanceFragment fragmentBalance;
	private MyIncomeFragment fragmentIncome;
	private FragmentManager mFragmentManager;
	/**
	 * The fragment now shown in frame_wallet_content. switchFragment hides it before showing the
	 * next one, so it has to be set before any tab click; initView sets it in both branches.
	 */
	private Fragment mContent;//显示界面

	private ImageView iv_wallet_balance_line;
	private ImageView iv_wallet_income_line;
	
	// 绑定手机号提示框
	private BindPhoneDialog bindPhoneDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onRestoreInstanceState(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_my_wallet_layout);
		EventBusHelper.getInstance().register(this);//注册手机号绑定成功通知
		initView();
	}

	private void initView() {
		actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
				.findFragmentById(AppResources.IdRes.action_bar_fragment);
		actionBarFragment.setLeftButton(
				AppResources.DrawableRes.btn_back_selector,
				new ActionBarFragment.OnActionBarClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		actionBarFragment.setTitleTextSize(30);
		actionBarFragment.setRightButton("提现",new ActionBarFragment.OnActionBarRightClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right button is visible only on the income tab (see bottomLineState). It
				// opens WithdrawSubmitActivity, passing the income fragment's balance, only when
				// the withdraw type is not 0 and fragmentIncome exists.
				if (LookApplication.getInstance().getWithdrawType() == 0) {
					//0是不能提现的
					AppUtils.showToast("暂时未开通提现，敬请期待");
					return ;
				}
				if (fragmentIncome != null) {
					Intent intent = new Intent(MyWalletActivity.this, WithdrawSubmitActivity.class);
					intent.putExtra("balance", fragmentIncome.getBalance());//余额
					startActivity(intent);
				}
			}
		});
		// Hidden at first; bottomLineState shows it only for the income tab.
		actionBarFragment.setRightVisibility(View.GONE);
		
		ll_wallet_balance = (LinearLayout) findViewById(AppResources.IdRes.ll_wallet_balance);
		ll_wallet_income = (LinearLayout) findViewById(AppResources.IdRes.ll_wallet_income);
		iv_wallet_balance_line = (ImageView) findViewById(AppResources.IdRes.iv_wallet_balance_line);
		iv_wallet_income_line = (ImageView) findViewById(AppResources.IdRes.iv_wallet_income_line);

		ll_wallet_balance.setOnClickListener(this);
		ll_wallet_income.setOnClickListener(this);
		
		mFragmentManager = getSupportFragmentManager();
        // One transaction is built here and committed once, in whichever branch below runs.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		// 恢复时复用已由FragmentManager还原的fragment
		fragmentBalance = (MyBalanceFragment) mFragmentManager.findFragmentByTag(TAG_BALANCE);
		fragmentIncome = (MyIncomeFragment) mFragmentManager.findFragmentByTag(TAG_INCOME);
		//通过是否有强制引导字段来判断加载余额或者收益页面
		String flag = getIntent().getStringExtra("forceGuide");
		if ("1".equals(flag)) {//进入收益页
			bottomLineState(WALLET_CHOOSE_INCOME);
			if (fragmentIncome == null) {
				fragmentIncome = new MyIncomeFragment();
			}
			if (fragmentBalance != null) {
				fragmentTransaction.hide(fragmentBalance);
			}
			// A restored fragment is already added, so it is only shown rather than added a second
			// time under the same tag.
			if (fragmentIncome.isAdded()) {
				fragmentTransaction.show(fragmentIncome).commit();
			} else {
				fragmentTransaction.add(AppResources.IdRes.frame_wallet_content, fragmentIncome, TAG_INCOME).commit();
			}
			mContent = fragmentIncome;
			
			// The guide dialog appears every time this branch runs. Its acknowledge button only
			// stores "1" through setForceGuideFlag.
			ForceGuideThreeDialog guideDialog = ForceGuideThreeDialog.newInstance();
			guideDialog.setListener(new ForceGuideThreeDialog.GuideKnowListener() {
				
				@Override
				public void onClickGuideKnow() {
					SettingsPreferences.getInstance().setForceGuideFlag("1");
				}
			});
			guideDialog.showSafely(getSupportFragmentManager(), this);
		}else{
			bottomLineState(WALLET_CHOOSE_BALANCE);
			if (fragmentBalance == null) {
				fragmentBalance = new MyBalanceFragment();
			}
			if (fragmentIncome != null) {
				fragmentTransaction.hide(fragmentIncome);
			}
			if (fragmentBalance.isAdded()) {
				fragmentTransaction.show(fragmentBalance).commit();
			} else {
				fragmentTransaction.add(AppResources.IdRes.frame_wallet_content, fragmentBalance, TAG_BALANCE).commit();
			}
			mContent = fragmentBalance;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (AppResources.IdRes.ll_wallet_balance == id) {
			bottomLineState(WALLET_CHOOSE_BALANCE);
			if (fragmentBalance == null) {
				fragmentBalance = new MyBalanceFragment();
			}
			switchFragment(fragmentBalance);
		} else if (AppResources.IdRes.ll_wallet_income == id) {
			bottomLineState(WALLET_CHOOSE_INCOME);
			if (fragmentIncome == null) {
				fragmentIncome = new MyIncomeFragment();
			}
			switchFragment(fragmentIncome);
		}
	}
	
	/**
	 * Does nothing when the target is already mContent, so tapping the current tab again builds no
	 * transaction. Otherwise it hides mContent, then either adds the target under the tag that
	 * matches its field or shows it if it is already added, and makes it the new mContent.
	 * Example: from balance, the first tap on income adds fragmentIncome under TAG_INCOME; tapping
	 * balance again only shows fragmentBalance.
	 */
	public void switchFragment(Fragment fragment){
		if (mContent != fragment) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			if (!fragment.isAdded()) { // 先判断是否被add过
				transaction.hide(mContent).add(AppResources.IdRes.frame_wallet_content, fragment, fragment == fragmentBalance ? TAG_BALANCE : TAG_INCOME).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(mContent).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
			}
			mContent = fragment;
		}
	}

	/**
	 * 底部线状态
	 */
	private void bottomLineState(int b) {
		// Only the income tab shows the withdraw button; the else branch gives unknown codes the
		// balance look.
		if (b == WALLET_CHOOSE_BALANCE) {
			actionBarFragment.setTitle("我的余额");
			actionBarFragment.setRightVisibility(View.GONE);
			iv_wallet_balance_line.setVisibility(View.VISIBLE);
			iv_wallet_income_line.setVisibility(View.INVISIBLE);
		} else if (b == WALLET_CHOOSE_INCOME) {
			actionBarFragment.setTitle("我的收益");
			actionBarFragment.setRightVisibility(View.VISIBLE);
			iv_wallet_balance_line.setVisibility(View.INVISIBLE);
			iv_wallet_income_line.setVisibility(View.VISIBLE);
		}else {
			actionBarFragment.setTitle("我的余额");
			actionBarFragment.setRightVisibility(View.GONE);
			iv_wallet_balance_line.setVisibility(View.VISIBLE);
			iv_wallet_income_line.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResponeStart(final String apiName) {
		// If a loading dialog exists, pressing back on it cancels the request named apiName
		// through RequestManager.
		LoadingDialog dialog = getLoadingDialog();
        if(dialog != null){
        	dialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
				
				@Override
				public void onBackCancel(DialogInterface dialog) {
					RequestManager.getInstance().cancelTask(MyWalletActivity.this, apiName);
				}
			});
        }
	}

	@Override
	public void onLoading(String apiName, long current, long total) {
	}

	@Override
	public void onSuccess(String apiName, Object obj) {
		
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo,
			String strMsg) {
		// Toasts the server message only when it is not empty, then closes the loading dialog in
		// every case.
		if (!StringUtils.isEmpty(strMsg)) {
			AppUtils.showToast(strMsg);
		}
		dismissLoadingDialog();
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Exceptions from unregistering are swallowed so that onDestroy always completes.
    	try {
    		//注销手机绑定事件订阅
			EventBusHelper.getInstance().unregister(this);
		} catch (Exception e) {}
    }

	//手机号绑定成功执行
	public void onEventMainThread(EventBindPhone event){
		// Closes bindPhoneDialog only for an event that carries a non-empty number.
		// PhoneBindActivity posts this event after a successful bind.
		if (event != null && !StringUtils.isEmpty(event.getMobile())) {
			if (bindPhoneDialog != null) {
        		bindPhoneDialog.dismiss();
			}
		}
	}
}
