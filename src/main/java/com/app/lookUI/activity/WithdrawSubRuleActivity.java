/*
 * Shows a static withdrawal-rules screen. onCreate inflates the rule layout, and initView then
 * wires the action bar's back button to finish, titles the bar "规则" and binds the rule text views
 * from that layout.
 */
package com.app.lookUI.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.AppResources;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;

/**
 * Description :  提现规则页
 */
public class WithdrawSubRuleActivity extends LookBaseActivity {
    private TextView tv_share_rule_one;
    private TextView tv_share_rule_two;
    private TextView tv_share_rule_three;
    private TextView tv_share_rule_cycle;
    private TextView tv_share_rule_remove;
    private TextView tv_share_rule_forward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_share_rule_layout);
        initView();
    }

    private void initView() {
        // The action bar fragment is looked up in the inflated layout, so this must run after
        // setContentView.
        ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.action_bar_fragment);
        actionBar.setLeftButton(AppResources.DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setTitle("规则");
        tv_share_rule_one = (TextView) findViewById(AppResources.IdRes.tv_share_rule_one);
        tv_share_rule_two = (TextView) findViewById(AppResources.IdRes.tv_share_rule_two);
        tv_share_rule_three = (TextView) findViewById(AppResources.IdRes.tv_share_rule_three);
        tv_share_rule_cycle = (TextView) findViewById(AppResources.IdRes.tv_share_rule_cycle);
        tv_share_rule_remove = (TextView) findViewById(AppResources.IdRes.tv_share_rule_remove);
        tv_share_rule_forward = (TextView) findViewById(AppResources.IdRes.tv_share_rule_forward);
    }
}
