/*
 * Shows a screen for login problems with a back button and an expandable list view, and takes HTTP
 * callbacks although the shown code sends no request of its own. When a request starts, the
 * loading dialog's back key is tied to cancelling that API's task. A failure shows the server
 * message, if any, and closes the dialog. Success and progress are ignored.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

/**
 * 登录遇到的问题
 */
public class LoginProblemActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {
	private ExpandableListView lv_login_pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onRestoreInstanceState(savedInstanceState);
		setContentView(R.layout.login_problem_layout);
		initView();
	}

	private void initView() {
		// The action bar is a fragment inside the layout, so it can only be found after
		// setContentView has run.
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
		actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
				LoginProblemActivity.this.finish();
            }
        });
		actionBarFragment.setTitle("登录遇到的问题");
		
		// The list is looked up here but is given no adapter in this class.
		lv_login_pro = (ExpandableListView) findViewById(R.id.lv_login_problem);
	}


	@Override
	public void onResponeStart(final String apiName) {
		final LoadingDialog loadingDialog = getLoadingDialog();
		if (loadingDialog != null) {
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
				@Override
				public void onBackCancel(DialogInterface dialog) {
					// Cancels by this activity and the API name, so only the task that opened the
					// dialog is dropped.
					RequestManager.getInstance().cancelTask(LoginProblemActivity.this, apiName);
				}
			});
		}
	}

	@Override
	public void onLoading(String apiName, long total, long current) {
		
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// Null or empty messages are skipped to avoid a blank toast, but the dialog is dismissed
		// in either case.
		if (!StringUtils.isEmpty(strMsg)) {
			AppUtils.showToast(strMsg);
		}
		dismissLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
