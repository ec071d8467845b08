/*
 * Lists the users the current user has blocked, fetched page by page from the server, and lets
 * each be unblocked. pageNum is shared by every request path: pull-to-refresh sets it to 1,
 * load-more raises it, and a failed or empty page after the first lowers it again so the next
 * attempt asks for the same page. Replies arrive through the HttpCallback methods keyed by API
 * path, and each uses the adapter's row count to choose between the list and a hint text.
 * PullBlackStatus events from EventBusHelper add or remove single rows, subscribed from onCreate
 * to onDestroy.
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
import com.app.common.EventBusHelper;
import com.app.entity.model.BlacklistUser;
import com.app.entity.model.User;
import com.app.entity.request.BlackDelRequest;
import com.app.entity.request.BlacklistRequest;
import com.app.entity.response.BlacklistResponse;
import com.app.entity.response.ReturnMsgResponse;
import com.app.event.PullBlackStatus;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.BlacklistAdapter;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.date.DateUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;

import java.util.List;

/**
 * Function:黑名单
 */
public class SettingBlacklistActivity extends LookBaseActivity implements View.OnClickListener,HttpCallback,TowHeadRefreshListView.RefreshListener{
	private static final int PAGE_SIZE = 30;		//每一页数据大小
	private TextView tv_blacklist_hint;					//提示信息
	private TowHeadRefreshListView lv_blacklist_list_view;		//黑名单列表
	private BlacklistAdapter blacklistAdapter;				//黑名单适配器
	
	private int pageNum = 1;						//列表页数
	/**
	 * Set by onClick and kept until the remove reply arrives; a successful reply or a failure
	 * clears it, and a second tap before then replaces it.
	 */
	private BlacklistUser blacklistUser;				//要取消拉黑的用户
	
	/**
	 * The no-argument Handler binds to the thread creating the activity and only carries the
	 * delayed refresh and load-more runnables.
	 */
	private Handler handler = new Handler() {
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsInitViewShowMenu(false);
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_blacklist_layout);
		EventBusHelper.getInstance().register(this);
		ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.action_bar_fragment);
		actionBar.setBackButton(AppResources.DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		actionBar.setTitle("黑名单");
		tv_blacklist_hint = (TextView) findViewById(AppResources.IdRes.tv_blacklist_hint);
		lv_blacklist_list_view = (TowHeadRefreshListView) findViewById(AppResources.IdRes.lv_blacklist_list_view);
		// 黑名单列表
		if(blacklistAdapter == null){
			// onClick expects the cancel view of a row to carry its BlacklistUser as tag.
			blacklistAdapter = new BlacklistAdapter(SettingBlacklistActivity.this);
		}
		lv_blacklist_list_view.setAdapter(blacklistAdapter);
		// 禁用上拉加载
		lv_blacklist_list_view.setPullLoadEnable(false);
		// 可下拉刷新
		lv_blacklist_list_view.setPullRefreshEnable(true);
		//添加下拉监听接口
		lv_blacklist_list_view.setXListViewListener(this);
		//设置刷新时间
		lv_blacklist_list_view.setRefreshTime(DateUtils.formatDate("yyyy-MM-dd HH:mm"));
		
		lv_blacklist_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				BlacklistUser blackU = null;
				try{
					// A row whose tag is not a ViewHolder (null or another type) throws inside the
					// try, leaving blackU null so the tap is ignored.
					BlacklistAdapter.ViewHolder holder = (BlacklistAdapter.ViewHolder) arg1.getTag();
					blackU = holder.blacklistUser;
				}catch(Exception e){
					
				}
				if(blackU != null && blackU.getBlackUserView() != null){
					// 进入个人资料
					Intent intent = new Intent(SettingBlacklistActivity.this,SpaceInfoActivity.class);
					intent.putExtra("userBase", blackU.getBlackUserView());
					startActivity(intent);
				}
			}
		});
		tv_blacklist_hint.setVisibility(View.GONE);
		tv_blacklist_hint.setText("");
		lv_blacklist_list_view.setVisibility(View.GONE);
		pageNum = 1;
		getBlacklistUser();
	}
	
	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if(v_id == AppResources.IdRes.tv_blacklist_item_cancel){ //取消黑名单
			blacklistUser = (BlacklistUser) v.getTag();
			if(blacklistUser != null){
				User blackU = blacklistUser.getBlackUserView();
				if(blackU != null){
					LogUtil.d("Test", "取消拉黑: " + blackU.getNickName());
				}
				delBlackListUser(blackU);
			}
		}
	}
	
	/**
	 * 
	 * Function:获取黑名单列表
	 */	
	private void getBlacklistUser(){
		// The request carries the current pageNum, so callers must set pageNum before calling.
		BlacklistRequest request = new BlacklistRequest(pageNum, PAGE_SIZE);
		RequestManager.getInstance().getBlacklist(request, BlacklistResponse.class,this);
	}
	
	/**
	 * 
	 * Function:删除黑名单用户
	 * @param user
	 */	
	private void delBlackListUser(User user){
		if(user != null){
			BlackDelRequest request = new BlackDelRequest(user.getId());
			RequestManager.getInstance().removeBlack(request, ReturnMsgResponse.class, this);
		}
	}
	
	@Override
	public void onSuccess(String apiName, Object object) {
		dismissLoadingDialog();
		onLoadFinish();
		if("/userblack/userBlackList".equals(apiName)){
			if(object != null && object instanceof BlacklistResponse){
				BlacklistResponse response = (BlacklistResponse) object;
				if(response == null){
					if(isHaveData()){
						onLoadFinish();
						lv_blacklist_list_view.setVisibility(View.VISIBLE);
						tv_blacklist_hint.setVisibility(View.GONE);
					}else{
						lv_blacklist_list_view.setVisibility(View.GONE);
						tv_blacklist_hint.setText("网络异常，稍后重试");
						tv_blacklist_hint.setVisibility(View.VISIBLE);
					}
					AppUtils.showToast("加载失败");
				}else{
					// Page 1 clears the adapter first, so a refresh replaces the rows instead of
					// adding to them.
					if(pageNum == 1){
						blacklistAdapter.clearData();
					}
					if(response != null){
						List<BlacklistUser> list = response.getUserBlackViewList();
						// An empty page ends paging when rows already exist, or else shows the
						// empty-list hint. For example, a load-more that moves from page 2 to 3
						// and gets nothing sets pageNum back to 2, so the next load-more asks for
						// page 3 again.
						if(list == null || list.size() == 0){
							if(isHaveData()){
								AppUtils.showToast("加载完成");
								lv_blacklist_list_view.setPullLoadEnable(false);
								onLoadFinish();
							}else{
								lv_blacklist_list_view.setVisibility(View.GONE);
								tv_blacklist_hint.setText("暂无黑名单");
								tv_blacklist_hint.setVisibility(View.VISIBLE);
							}
							if(pageNum > 1) --pageNum;
						}else{
							blacklistAdapter.setData(list);
							blacklistAdapter.notifyDataSetChanged();
							lv_blacklist_list_view.setVisibility(View.VISIBLE);
							tv_blacklist_hint.setVisibility(View.GONE);
							// Only a full page of 30 rows enables load-more, since more may
							// follow; a page of, say, 12 rows is taken as the last.
							if(list.size() == PAGE_SIZE){
								lv_blacklist_list_view.setPullLoadEnable(true);
							}else{
								lv_blacklist_list_view.setPullLoadEnable(false);
							}
						}
					}else{
						if(pageNum > 1) --pageNum;
						LogUtil.d("Test", "onSuccess--object--null");
						lv_blacklist_list_view.setVisibility(View.GONE);
						tv_blacklist_hint.setText("网络异常，稍后重试");
						tv_blacklist_hint.setVisibility(View.VISIBLE);
					}
				}
			}else{
				tv_blacklist_hint.setVisibility(View.VISIBLE);
				tv_blacklist_hint.setText("网络异常，稍后重试");
				lv_blacklist_list_view.setVisibility(View.GONE);
			}
		}else if("/userblack/removeUserBlack".equals(apiName)){
			if(object != null && object instanceof ReturnMsgResponse){
				ReturnMsgResponse response = (ReturnMsgResponse) object;
				// The row removed is the one stored by onClick, and clearing blacklistUser ends
				// that pending removal.
				if(response != null){
					AppUtils.showToast(response.getMsg());
					blackListUserUpdate(blacklistUser, false);
					blacklistUser = null;
				}
			}
		}
	}
	
	/**
	 * 黑名单状态
	 * @param pullBlackStatus
	 */
	public void onEventMainThread(PullBlackStatus pullBlackStatus) {
		// Events that arrive before the adapter exists, or that carry no user, are dropped. Status
		// true adds the user's row and false removes it.
		if(blacklistAdapter == null){
			return;
		}
		if(pullBlackStatus == null){
			return;
		}
		User blackUser = pullBlackStatus.getUserBlack();
		if(blackUser != null){
			// The event only carries a User, so it is wrapped in a new BlacklistUser holding just
			// that user view.
			BlacklistUser blacklistUser = new BlacklistUser();
			blacklistUser.setBlackUserView(blackUser);
			blackListUserUpdate(blacklistUser, pullBlackStatus.isStatus());
		}
	}
	
	/**
	 * Shared by the remove reply and the event handler. After the change, the visible view is
	 * chosen from the row count, so removing the last row shows the empty-list hint.
	 */
	private void blackListUserUpdate(BlacklistUser blacklistUser,boolean isAdd){
		if(isAdd){					//添加到黑名单
			LogUtil.d("Test", "拉黑，添加");
			blacklistAdapter.addBlackListUser(blacklistUser);
		}else{							//取消拉黑
			LogUtil.d("Test", "取消拉黑，移除");
			blacklistAdapter.delBlackUser(blacklistUser);
		}
		blacklistAdapter.notifyDataSetChanged();
		if(blacklistAdapter.getCount() == 0){
			lv_blacklist_list_view.setVisibility(View.GONE);
			tv_blacklist_hint.setText("暂无黑名单");
			tv_blacklist_hint.setVisibility(View.VISIBLE);
		}else{
			lv_blacklist_list_view.setVisibility(View.VISIBLE);
			tv_blacklist_hint.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResponeStart(String apiName) {
		// Both APIs show the same loading text; for other API names the listener goes on whatever
		// dialog is already open.
		if("/userblack/userBlackList".equals(apiName)){
			showLoadingDialog("加载中...");
		}else if("/userblack/removeUserBlack".equals(apiName)){
			showLoadingDialog("加载中...");
		}
		LoadingDialog loadingDialog = getLoadingDialog();
		if(loadingDialog != null){
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
				
				@Override
				public void onBackCancel(DialogInterface dialog) {
					// The back key cancels the request that opened this dialog, identified by its
					// API path.
					RequestManager.getInstance().cancelTask(SettingBlacklistActivity.this, apiName);
				}
			});
		}
	}
	
	@Override
	public void onFailure(String apiName, Throwable error, int errorNo,
			String strMsg) {
		dismissLoadingDialog();
		// A failed page load keeps existing rows visible or else shows the network hint, and steps
		// pageNum back as for an empty page.
		if("/userblack/userBlackList".equals(apiName)){
			AppUtils.showToast("获取失败");
			onLoadFinish();
			if(isHaveData()){
				lv_blacklist_list_view.setVisibility(View.VISIBLE);
				tv_blacklist_hint.setVisibility(View.GONE);
			}else{
				lv_blacklist_list_view.setVisibility(View.GONE);
				tv_blacklist_hint.setText("网络异常，稍后重试");
				tv_blacklist_hint.setVisibility(View.VISIBLE);
			}
			AppUtils.showToast("获取失败");
			if(pageNum > 1) --pageNum;
		}else if("/userblack/removeUserBlack".equals(apiName)){
			AppUtils.showToast("取消失败");
			blacklistUser = null;
		}
	}
	
	@Override
	public void onLoading(String apiName, long count, long current) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusHelper.getInstance().unregister(this);
		// Removing queued runnables keeps a delayed refresh or load-more from sending a request
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onRefresh() {
		LogUtil.d("Test", "onRefresh");
		// When AppUtils.isFastClick reports a repeat within 1000 ms, the indicator is stopped at
		// once and no request is made; otherwise the request runs after a 1000 ms delay.
		if(!AppUtils.isFastClick(1000L)){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageNum = 1;
					getBlacklistUser();
				}
			}, 1000L);
		}else{
			lv_blacklist_list_view.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if(!AppUtils.isFastClick(1000L)){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Raised just before the request so getBlacklistUser asks for the next page; a
					// failure or an empty reply lowers it again.
					++pageNum;
					LogUtil.d("Test", "黑名单，加载更多-pageNum:" + pageNum);
					getBlacklistUser();
				}
			}, 1000L);
		}else{
			lv_blacklist_list_view.stopLoadMore();
		}
	}
	
	/**
	 * 
	 * 刷新完成
	 */	
	private void onLoadFinish(){
		if(lv_blacklist_list_view != null){
			lv_blacklist_list_view.stopRefresh();
			lv_blacklist_list_view.stopLoadMore();
			lv_blacklist_list_view.setRefreshTime(DateUtils.formatDate("yyyy-MM-dd HH:mm"));
		}
	}
	
	/**
	 * 
	 * Function:判断是否有数据
	 * @return
	 */	
	private boolean isHaveData(){
		// Returns false when there is no adapter or it holds no rows, which sends replies to the
		// hint instead of the list.
		if(blacklistAdapter == null || blacklistAdapter == null || blacklistAdapter.getCount() == 0){
			return false;
		}
		return true;
	}
}
