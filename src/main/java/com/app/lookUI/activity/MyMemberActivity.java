/*
 * Shows the signed-in user's VIP membership state and opens the VIP payment dialog from its
 * button. initView reads the user held by LookApplication once, and the status text and the button
 * label follow the same choice. The dialog's completion listener writes a changed VIP level back
 * into the shared user. On destroy the screen sends a broadcast so that other screens refresh the
 * user's data.
 */
package com.app.lookUI.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.entity.model.User;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.wbtech.ums.a_2;

/**
 * 会员开通详情
 */
public class MyMemberActivity extends LookBaseActivity implements
		View.OnClickListener, HttpCallback {

	private TextView tv_mymember_end_time;
	private Button btn_mymember_vip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onRestoreInstanceState(savedInstanceState);
		setContentView(AppResources.LayoutRes.my_member_new_layout);
		initView();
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
		bar.setTitle("我的会员");
		tv_mymember_end_time = (TextView) findViewById(AppResources.IdRes.tv_member_end_time);
		btn_mymember_vip = (Button) findViewById(AppResources.IdRes.btn_member_vip);
		btn_mymember_vip.setOnClickListener(this);
		
		// The labels are filled only here; onComplete later updates the stored user but not these
		// views. A null user leaves the layout's own texts.
		User user = LookApplication.getInstance().getUser();
		if (user != null) {
			// Two paths lead to the "not enabled" texts: a level of -1 or below, or a level of 0
			// or above with an empty expiry string. For example, level 2 with endTime "" still
			// shows the upgrade prompt.
			if (user.getVipLevel() <= -1) {
				tv_mymember_end_time.setText("尊享会员未开启");
				btn_mymember_vip.setText("立即充值，升级VIP特权");
			} else {
				String endTime = user.getVipEndTime();//会员到期时间
				if (StringUtils.isEmpty(endTime)) {
					tv_mymember_end_time.setText("尊享会员未开启");
					btn_mymember_vip.setText("立即充值，升级VIP特权");
				} else {
					tv_mymember_end_time.setText("VIP会员到期时间：" + endTime);
					btn_mymember_vip.setText("VIP会员续费");
				}
			}
		}
	}

	@Override
	public void onResponeStart(String apiName) {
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
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (AppResources.IdRes.btn_member_vip == viewId) {
			a_2.e(mContext, "myMemberVipClick");//会员开通事件点击统计
			showVipPayDialog(7, 0, new ServiceConfigListener() {
				
				@Override
				public void onComplete(int vipLevel) {
					LogUtil.d("Test", "如果会员级别变化了，则刷新会员等级信息");
					User user = LookApplication.getInstance().getUser();
					if (user != null) {
						if (user.getVipLevel() != vipLevel) {
							LogUtil.d("Test", "会员级别变化了，则刷新会员等级信息");
							user.setVipLevel(vipLevel);
							LookApplication.getInstance().setUser(user);
						}else{
							LogUtil.d("Test", "会员级别没有变化");
						}
					}
				}
			},true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//退出会员页面，通知刷新用户数据
		LogUtil.d("Test", "关闭会员页面，通知刷新用户数据");
		// Sent after super.onDestroy on every close, whether or not the level changed.
		sendBroadcast(new Intent("com.ralvavia.RefreshMyInfo"));
	}
}
