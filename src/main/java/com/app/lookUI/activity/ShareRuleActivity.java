/*
 * Shows a static share-rules page with a back button and title in the action bar; the six rule
 * text views show whatever text the layout defines.
 */
package com.app.lookUI.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.AppResources.DrawableRes;
import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;

public class ShareRuleActivity extends LookBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is passed on as given, so it is null on a first launch.
		onRestoreInstanceState(savedInstanceState);
		setContentView(LayoutRes.activity_share_rule_layout);	
		initView();		
	}
	private void initView() {
		ActionBarFragment frag = (ActionBarFragment)  getSupportFragmentManager().findFragmentById(IdRes.action_bar_fragment);
		frag.setLeftButton(DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		frag.setTitle("规则");
		TextView tv_share_rule_one = (TextView) findViewById(IdRes.tv_share_rule_one);
		TextView tv_share_rule_two = (TextView) findViewById(IdRes.tv_share_rule_two);
		TextView tv_share_rule_three = (TextView) findViewById(IdRes.tv_share_rule_three);
		TextView tv_share_rule_cycle = (TextView) findViewById(IdRes.tv_share_rule_cycle);
		TextView tv_share_rule_remove = (TextView) findViewById(IdRes.tv_share_rule_remove);
		TextView tv_share_rule_forward = (TextView) findViewById(IdRes.tv_share_rule_forward);
	}
}
