/*
 * Shows the follow list in a pull-to-refresh list, 20 entries per request, and opens
 * SpaceInfoActivity when a row is tapped. onCreate wires the list and loads page 1. onRefresh and
 * onLoadMore post a delayed request that resets or advances pageNum. The HttpCallback methods then
 * fill the adapter, switch between the list and the hint text, and step pageNum back when a page
 * fails or comes back empty. pageNum is the state shared between the gestures and the responses,
 * and isHaveData decides whether a bad result keeps the existing rows visible.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.FollowUser;
import com.app.entity.model.User;
import com.app.entity.request.FollowlistRequest;
import com.app.entity.response.FollowlistResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.FollowListViewAdapter;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.date.DateUtils;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;

import java.util.List;

/**
 * 我的关注列表
 */
public class FollowlistActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback, TowHeadRefreshListView.RefreshListener{
	
	/** 分页加载条数 */
	private static final int PAGE_SIZE = 20;
	
	private TowHeadRefreshListView lv_follow_list_view;
	private TextView tv_follow_list_hint;
	private FollowListViewAdapter followListViewAdapter;
	/**
	 * Page requested by the next getFollowListUser call, counted from 1; onLoadMore raises it
	 * before requesting and the callbacks lower it again when that page yields nothing.
	 */
	private int pageNum = 1;	// 默认
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsInitViewShowMenu(false);
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_followlist_layout);
		ActionBarFragment actionbar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.action_bar_fragment);
		actionbar.setLeftButton(AppResources.DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar.setTitle("我的关注");
		tv_follow_list_hint = (TextView) findViewById(AppResources.IdRes.tv_follow_list_hint);
		lv_follow_list_view = (TowHeadRefreshListView) findViewById(AppResources.IdRes.lv_follow_list_view);
		if(followListViewAdapter == null) {
			followListViewAdapter = new FollowListViewAdapter(this);
		}
		lv_follow_list_view.setAdapter(followListViewAdapter);
		// Load-more stays off until onSuccess receives a full page.
		lv_follow_list_view.setPullLoadEnable(false);
		lv_follow_list_view.setPullRefreshEnable(true);
		lv_follow_list_view.setXListViewListener(this);
		lv_follow_list_view.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm"));
		lv_follow_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				User user = null;
				// A view whose tag is missing or is not a FollowListViewAdapter.ViewHolder throws
				// here, which leaves user null so the tap is ignored.
				try {
					user = ((FollowListViewAdapter.ViewHolder) view.getTag()).user;
				} catch(Exception e) {
				}
				if(user != null) {
					Intent intent = new Intent(FollowlistActivity.this, SpaceInfoActivity.class);
					intent.putExtra("userBase", user);
					startActivity(intent);
				}
			}
		});
		// Both views stay hidden until the first response decides which one to show.
		lv_follow_list_view.setVisibility(View.GONE);
		tv_follow_list_hint.setVisibility(View.GONE);
		
		pageNum = 1;
		getFollowListUser();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == AppResources.IdRes.tv_follow_item_cancel) { // 取消关注
			User user = (User) v.getTag();
			if(user != null) {
				LogUtil.log("Test", "取消关注: " + user.getNickName());
				
			}
		}
	}

	/**
	 * 获取关注列表
	 */
	private void getFollowListUser() {
		// The current pageNum and PAGE_SIZE go into the request, and the response comes back to
		// this activity's HttpCallback methods.
		FollowlistRequest request = new FollowlistRequest(pageNum, PAGE_SIZE);
		RequestManager.getInstance().getFollowList(request, FollowlistResponse.class, this);
	}
	
	@Override
	public void onSuccess(String apiName, Object object) {
		// The dialog and the pull indicators are cleared for every api before the apiName filter,
		// so no callback leaves a spinner running.
		dismissLoadingDialog();
		onLoadFinish();
		if ("/user/getFollowList".equals(apiName) && object != null && object instanceof FollowlistResponse) {
			FollowlistResponse followlistResponse = (FollowlistResponse) object;
			if (followlistResponse == null) {
				if(isHaveData()) { 
					onLoadFinish(); 
					lv_follow_list_view.setVisibility(View.VISIBLE);
					tv_follow_list_hint.setVisibility(View.GONE);
				} else {
					lv_follow_list_view.setVisibility(View.GONE);
					tv_follow_list_hint.setText("网络异常，稍后重试");
					tv_follow_list_hint.setVisibility(View.VISIBLE);
				}
				AppUtils.showToast("加载失败");
				return;
			}
			// A refresh (page 1) empties the adapter first, so rows from the previous load are not
			// kept.
			if (pageNum == 1) {
				// 重新刷新，清空原来数据
				followListViewAdapter.clearData();
			}
			if (followlistResponse != null) {
				List<FollowUser> followUsers = followlistResponse.getFollowList();
				// An empty page after existing rows means the end was reached, so load-more is
				// turned off; with no rows at all the empty hint is shown instead. pageNum is
				// stepped back, e.g. a load-more that moved 2 to 3 and got nothing returns to 2.
				if (followUsers == null || followUsers.size() == 0) {
					if(isHaveData()) { 
						AppUtils.showToast("加载完成");
						lv_follow_list_view.setPullLoadEnable(false);
					}else{ 
						lv_follow_list_view.setVisibility(View.GONE);
						tv_follow_list_hint.setText("暂无关注的人");
						tv_follow_list_hint.setVisibility(View.VISIBLE);
					}
					if (pageNum > 1) pageNum--;
					return;
				}
				followListViewAdapter.setData(followUsers);
				followListViewAdapter.notifyDataSetChanged();
				lv_follow_list_view.setVisibility(View.VISIBLE);
				tv_follow_list_hint.setVisibility(View.GONE);
				// Only a full page suggests more data: 20 rows enable load-more, while 13 rows
				// mark the last page.
				if (followUsers.size() == PAGE_SIZE) {
					lv_follow_list_view.setPullLoadEnable(true);
				} else {
					lv_follow_list_view.setPullLoadEnable(false);
				}
			} else {
				if (pageNum > 1) pageNum--;
				LogUtil.log("Test", "onSuccess--object--null");
				lv_follow_list_view.setVisibility(View.GONE);
				tv_follow_list_hint.setText("网络异常，稍后重试");
				tv_follow_list_hint.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResponeStart(String apiName) {
		if("/user/getFollowList".equals(apiName)) {
			// The blocking dialog appears only when the list is empty; pulls on a filled list rely
			// on the list's own indicator.
			if (!isHaveData()) {
				showLoadingDialog("加载中...");
			}
		}
		// Pressing back on the loading dialog cancels the pending request for this apiName.
		LoadingDialog loadingDialog = getLoadingDialog();
		if (null != loadingDialog) {
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
				@Override
				public void onBackCancel(DialogInterface dialogInterface) {
					RequestManager.getInstance().cancelTask(FollowlistActivity.this, apiName);
				}
			});
		}
	}

	@Override
	public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
		dismissLoadingDialog();
		if("/user/getFollowList".equals(apiName)) {
			onLoadFinish();
			if(isHaveData()) {
				lv_follow_list_view.setVisibility(View.VISIBLE);
				tv_follow_list_hint.setVisibility(View.GONE);
			} else {
				lv_follow_list_view.setVisibility(View.GONE);
				tv_follow_list_hint.setText("网络异常，稍后重试");
				tv_follow_list_hint.setVisibility(View.VISIBLE);
			}
			AppUtils.showToast("获取失败");
			// The failed page is stepped back so the next load-more asks for it again.
			if(pageNum > 1) pageNum--;
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
		
	}

	@Override
	protected void onDestroy() {
		// Clears any pending delayed refresh or load-more runnable so no request starts after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		LogUtil.log("Test", "onRefresh");
		// When AppUtils.isFastClick reports a quick repeat, no request is posted and the refresh
		// header is stopped at once so it does not keep spinning.
		if (!AppUtils.isFastClick(1000L)) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					pageNum = 1;
					getFollowListUser();
				}
			}, 1000L);
		} else {
			lv_follow_list_view.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (!AppUtils.isFastClick(1000L)) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// pageNum is raised inside the delayed runnable, just before the request;
					// onSuccess and onFailure undo it when the page fails or comes back empty.
					pageNum++;
					LogUtil.log("Test", "我的关注，加载更多-pageNum:" + pageNum);
					getFollowListUser();
				}
			}, 1000L);
		} else {
			lv_follow_list_view.stopLoadMore();
		}
	}
	
	private void onLoadFinish() {
		if (null != lv_follow_list_view) {
			lv_follow_list_view.stopRefresh();
			lv_follow_list_view.stopLoadMore();
			// The header's last-refresh label is stamped with the current time after every
			// finished load.
			lv_follow_list_view.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm"));
		}
	}
	
	/**
	 * The field initializer runs at construction, so handler exists before onCreate and the
	 * refresh callbacks can use it.
	 */
	private Handler handler = new Handler() {};
	
	/**
	 * Returns true only when the adapter exists and holds at least one row; this decides whether a
	 * failed or empty response hides the list.
	 */
	private boolean isHaveData() {
		boolean flag = false;
		if(followListViewAdapter != null && followListViewAdapter != null){
			int count = followListViewAdapter.getCount();
			if(count != 0) flag = true;
		}
		return flag;
	}
}
