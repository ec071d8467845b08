/*
 * Shows the user's sharing earnings: friend count and total amount from the server, a Rules action
 * that opens ShareRuleActivity, and a share button. initView clears both numbers and calls
 * getShareInfoData. Its result arrives in onSuccess and is stored in shareData. The share button
 * relies on that field: it opens a ShareDialog whose actions hand shareData to WeChatHelper or
 * QqShareHelper, or it closes the screen if the data never loaded. onActivityResult forwards
 * results to QqShareHelper.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.AppResources.DrawableRes;
import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.ShareData;
import com.app.entity.response.ShareInfoResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.third.qq.QqShareHelper;
import com.app.third.wx.WeChatHelper;
import com.app.widget.dialog.ShareDialog;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

public class ShareMoneyActivity extends LookBaseActivity implements View.OnClickListener,HttpCallback{
	private TextView tv_share_people, tv_share_amount;
	private Button btn_share_money;
	private ShareData shareData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is passed on as given, so it is null on a first launch.
		onRestoreInstanceState(savedInstanceState);
		setContentView(LayoutRes.activity_share_money_layout);	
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
		frag.setTitle("分享赚钱");	
		frag.setRightTextSize(25);
		frag.setRightText("规则", new ActionBarFragment.OnActionBarRightClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ShareMoneyActivity.this,ShareRuleActivity.class);
				startActivity(intent);				
			}
		});
		tv_share_people = (TextView) findViewById(IdRes.tv_share_money_people);
		tv_share_amount = (TextView) findViewById(IdRes.tv_share_money_amount);
		btn_share_money = (Button) findViewById(IdRes.btn_share_money_share);
		btn_share_money.setOnClickListener(this);
		// Both fields start empty and stay empty until a response with share data arrives.
		tv_share_people.setText("");
		tv_share_amount.setText("");	
		// The request is sent every time the activity is created, including when it is recreated.
		getShareInfoData();
		
		
	}

	private void getShareInfoData() {		
		RequestManager.getInstance().getShareInfo(ShareInfoResponse.class,this);
	}
	
	@Override
	public void onResponeStart(String apiName) {
		if ("/userfriend/getShareInfo".equals(apiName)) {
			showLoadingDialog("加载中...");		
		}
		LoadingDialog lDialog= getLoadingDialog();
		if (null != lDialog) {
			lDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

				@Override
				public void onBackCancel(DialogInterface dialog) {
					if ("/userfriend/getShareInfo".equals(apiName)) {
						RequestManager.getInstance().cancelTask(
								ShareMoneyActivity.this, apiName);
					}
				}
			});

		}
	}
	@Override
	public void onSuccess(String apiName, Object object) {
		dismissLoadingDialog();
		// A result that is not a ShareInfoResponse shows a toast and ends the screen; a response
		// with null share info leaves the fields empty and the screen open.
		if ("/userfriend/getShareInfo".equals(apiName)) {	
			if (object instanceof ShareInfoResponse) {
				ShareInfoResponse response = (ShareInfoResponse) object;
				if (null != response) {
					shareData = response.getShareInfo();
					if (null != shareData) {
						// The numbers are turned into text with String.valueOf, so a friend count
						// of 3 is shown as "3".
						tv_share_people.setText (String.valueOf(shareData.getFriendCount()));
						tv_share_amount.setText (String.valueOf(shareData.getTotalAmount()));
					}
				} else {
					AppUtils.showToast("分享数据有误，请重试");
					finish();
				}
			}else {
				AppUtils.showToast("分享数据有误，请重试");
				finish();
			}
				
		}
		
		
	}

	@Override
	public void onLoading(String apiName, long progress, long percent) {
		
	}

	@Override
	public void onFailure(String apiName, Throwable error, int errorNo,
			String strMsg) {
		// Failures with an empty message close the dialog without a toast; shareData stays null,
		// so a later share tap ends the screen.
		if (!StringUtils.isEmpty(strMsg)) {
			AppUtils.showToast(strMsg);
		}
		dismissLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (IdRes.btn_share_money_share == id) {
			// shareData is set only by a successful response, so tapping before it loads, or after
			// a failed load, shows a toast and ends the screen.
			if (null != shareData) {			
				ShareDialog dialog = ShareDialog.newInstance("", 0);
				dialog.setShareListener(new ShareDialog.ShareActionListener() {
					
					@Override
					public void onClickShareWXFriend() {
						LogUtil.log("Test", "分享WX朋友圈");
						// Each share action passes shareData with its own integer code (4, 3, 2 or
						// 1) to the matching helper; the helper handles what the code means.
						WeChatHelper.getInstance(mContext).share(ShareMoneyActivity.this, shareData, 4);
						
					}
					
					@Override
					public void onClickShareWX() {
						LogUtil.log("Test", "分享WX好友");
						WeChatHelper.getInstance(mContext).share(ShareMoneyActivity.this, shareData, 3);
						
					}
					
					@Override
					public void onClickShareQzone() {
						LogUtil.log("Test", "分享Qzone");
						QqShareHelper.getInstance(mContext).share(ShareMoneyActivity.this, shareData, 2);
						
					}
					@Override
					public void onClickShareQQ() {
						LogUtil.log("Test", "分享QQ");
						QqShareHelper.getInstance(mContext).share(ShareMoneyActivity.this, shareData, 1);
						
					}
					@Override
					public void onClickShareCancel() {
						LogUtil.log("Test", "分享取消");
					
					}
				});
				dialog.showDialog(getSupportFragmentManager(), this);
			}else {
				AppUtils.showToast("分享数据有误，请重试");
				finish();
			}
		}
		
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, with its request and result codes unchanged, goes to QqShareHelper so the
        // QQ share flow can finish.
        QqShareHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
