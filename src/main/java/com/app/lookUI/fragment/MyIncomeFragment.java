/*
 * Shows the user's withdrawable balance and total earnings. Once the view exists, initView binds
 * the two text fields and the button, blanks the fields and requests the earning data with this
 * fragment as the callback. onResponeStart shows a loading dialog, and pressing back on it cancels
 * that request. onSuccess or onFailure then dismisses the dialog and either fills the fields or
 * shows a toast. The balance field keeps the withdrawable amount as text for getBalance.
 */
package com.app.lookUI.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.AppResources;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.Earning;
import com.app.entity.response.EarningResponse;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.MyFragment;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;

public class MyIncomeFragment extends MyFragment implements View.OnClickListener, HttpCallback{
	private View view;
	private TextView tv_income_amount,tv_income_total;
	private Button btn_income_forward;
	private LookBaseActivity mActivity;
	private LayoutInflater inflater = null;
	private String balance;//余额
	
	private Handler handler = new Handler() {

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (LookBaseActivity) getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a LookBaseActivity or this cast throws; every response callback below
		// uses it for the loading dialog.
		mActivity = (LookBaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	protected void onVisible(boolean isVisibleToUser) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated view is cached across calls and inflated without a parent, so the
		// container's layout params are not applied to it.
		if (this.view == null)
			this.view = inflater.inflate(AppResources.LayoutRes.frame_my_income_layout, null);

		// A cached view can still be attached to the container it was returned to before, and
		// adding it again while attached would throw IllegalStateException.
		final ViewGroup parent = (ViewGroup) this.view.getParent();
		if (parent != null)
			parent.removeView(this.view);
		return this.view;
	}

	private void initView(LayoutInflater inflater, View view) {

		tv_income_amount = (TextView) view.findViewById(AppResources.IdRes.tv_income_amount);
		tv_income_total = (TextView) view.findViewById(AppResources.IdRes.tv_income_total);
		btn_income_forward = (Button) view.findViewById(AppResources.IdRes.btn_income_forward);
		btn_income_forward.setOnClickListener(this);
		// 请求返回前先清空显示
		tv_income_amount.setText("");
		tv_income_total.setText("");
		// 获取我的收益
		RequestManager.getInstance().getMyEarning(EarningResponse.class, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so the cached view is already inflated when initView looks up
		// its children.
		this.initView(inflater, view);
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == AppResources.IdRes.btn_income_forward) {
		}
	}

	@Override
	public void onResponeStart(final String apiName) {
		if ("/earning/myEarning".equals(apiName)) 
			mActivity.showLoadingDialog("加载中...");
		// The back-cancel hook goes on whatever dialog the activity currently holds, but it only
		// cancels when the api is the earning request.
		LoadingDialog loadingDialog = mActivity.getLoadingDialog();
		if (loadingDialog != null)
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

				@Override
				public void onBackCancel(DialogInterface dialog) {
					if ("/earning/myEarning".equals(apiName)) {
						RequestManager.getInstance().cancelTask(MyIncomeFragment.this, apiName);
					}
				}
			});
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
		
	}

	@Override
	public void onSuccess(String apiName, Object t) {
		mActivity.dismissLoadingDialog();
		if("/earning/myEarning".equals(apiName)){
			if (t instanceof EarningResponse) {
				EarningResponse response = (EarningResponse) t;
				if (response != null) {
					Earning earning = response.getEarning();
					if(earning!=null){
						// The withdrawable amount becomes text by string concatenation, for
						// example 12.5 gives "12.5", and that same string is shown.
						setBalance(earning.getCanWithdrawAmount()+"");
						tv_income_amount.setText(""+getBalance());
						tv_income_total.setText(String.valueOf(earning.getTotalAmount()));
					}
				}else {
					AppUtils.showToast("网络异常，请重试");
				}
			} else {
				AppUtils.showToast("网络异常，请重试");
			}
		}
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		if (!StringUtils.isEmpty(strMsg)) {
			AppUtils.showToast(strMsg);
		}
		// Failure of any request dismisses the dialog, after the server message is shown when it
		// is not empty.
		mActivity.dismissLoadingDialog();
	}
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
