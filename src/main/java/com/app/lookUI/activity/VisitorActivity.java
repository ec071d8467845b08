/*
 * Lists the user's recent visitors, one page of up to 20 at a time, from the "/seeme/getSeeMeList"
 * request. pageNum is the shared cursor. onCreate asks for page 1; pull-to-refresh resets it to 1
 * and load-more increments it, both after a one-second handler delay. onSuccess clears the adapter
 * on page 1 and steps pageNum back when a later page comes back empty or fails, so the next
 * load-more asks for the same page again. A hint text replaces the list when there is nothing to
 * show. Tapping a row opens a chat with that visitor, and the head view opens their space page.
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
import com.app.entity.model.User;
import com.app.entity.model.VisitorUser;
import com.app.entity.request.VisitorListRequest;
import com.app.entity.response.VisitorListResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.VisitorListAdapter;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.date.DateUtils;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;

import java.util.List;

public class VisitorActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback, TowHeadRefreshListView.RefreshListener {

	private TowHeadRefreshListView lv_visitor_list_view;
	private VisitorListAdapter visitorListViewAdapter;
	/**
	 * A page of exactly this many rows is taken to mean more may follow.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * 1-based number of the page most recently requested.
	 */
	private int pageNum = 1;
	private TextView tv_visitor_list_hint;
	/**
	 * Runs the delayed refresh and load-more runnables; onDestroy clears it so no request is sent
	 * after closing.
	 */
	private Handler handler = new Handler() {

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsInitViewShowMenu(false);
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_visitor_layout);
		ActionBarFragment actionbar = (ActionBarFragment)getSupportFragmentManager().findFragmentById(AppResources.IdRes.action_bar_fragment);
		actionbar.setLeftButton(AppResources.DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		actionbar.setTitle("最近访客");
		tv_visitor_list_hint = (TextView)findViewById(AppResources.IdRes.tv_visitor_list_hint);
		lv_visitor_list_view = (TowHeadRefreshListView)findViewById(AppResources.IdRes.lv_visitor_list_view);

		if (visitorListViewAdapter == null) {
			visitorListViewAdapter = new VisitorListAdapter(this);
		}

		lv_visitor_list_view.setAdapter(visitorListViewAdapter);
		// Load-more stays off until a full page arrives.
		lv_visitor_list_view.setPullLoadEnable(false);
		lv_visitor_list_view.setPullRefreshEnable(true);
		lv_visitor_list_view.setXListViewListener(this);
		lv_visitor_list_view.setRefreshTime(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm"));

		lv_visitor_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VisitorUser userBase = null;
				try {
					// A missing or foreign tag throws, is caught, and leaves userBase null, so the
					// tap does nothing.
					VisitorListAdapter.ViewHolder tag = (VisitorListAdapter.ViewHolder)view.getTag();
					userBase = tag.visitorUser;
				} catch (Exception e) {

				}

				if (userBase != null) {
					Intent intent = new Intent(VisitorActivity.this, ChatMessageActivity.class);
					intent.putExtra("userBase", 
							new User(userBase.getSeeMeUserId(),userBase.getIconUrl(), userBase.getNickName()));
					startActivity(intent);
				}
			}
		});
		// Both stay hidden until the first response decides which to show.
		lv_visitor_list_view.setVisibility(View.GONE);
		tv_visitor_list_hint.setVisibility(View.GONE);
		pageNum = 1;//加载第一页便于刷新
		getVisitorListUser();		
	}

	@Override
	public void onClick(View view) {
		// Reached only from views that use this activity as their click listener; the visitor
		// comes from the view's tag.
		if (view.getId() == AppResources.IdRes.rv_visitor_item_head) {
			VisitorUser visitor = (VisitorUser) view.getTag();
			if (visitor != null) {
				Intent intent = new Intent(this, SpaceInfoActivity.class);
				intent.putExtra("userBase", new User(visitor.getSeeMeUserId(),visitor.getIconUrl(), visitor.getNickName()));
				startActivity(intent);
			}
		}
	}
	
	private void getVisitorListUser() {
		VisitorListRequest visitorListRequest = new VisitorListRequest(pageNum, PAGE_SIZE);
		RequestManager.getInstance().getVisitorList(visitorListRequest, VisitorListResponse.class, this);
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		dismissLoadingDialog();
		// Stops both pull indicators whatever the outcome.
		onLoadFinish();
		if("/seeme/getSeeMeList".equals(apiName) && object != null && object instanceof VisitorListResponse){
			VisitorListResponse list = (VisitorListResponse) object;
			if (list == null) {
				if(isHaveData()){
					onLoadFinish();
					lv_visitor_list_view.setVisibility(View.VISIBLE);
					tv_visitor_list_hint.setVisibility(View.GONE);
				}else{
					lv_visitor_list_view.setVisibility(View.GONE);
					tv_visitor_list_hint.setText("网络异常，稍后重试");
					tv_visitor_list_hint.setVisibility(View.VISIBLE);
				}
				AppUtils.showToast("加载失败");
			} else {
				// Page 1 means a first load or a refresh, so old rows are dropped before the new
				// page is applied.
				if(pageNum==1){
					visitorListViewAdapter.clearData();
				}
				if (list != null) {
					List<VisitorUser> userSeeMeList = list.getUserSeeMeList();
					// Because page 1 clears the adapter first, an empty refresh ends in the "no
					// visitors" hint. An empty later page keeps the rows already shown and turns
					// load-more off.
					if (userSeeMeList == null || userSeeMeList.size() == 0) {
						if(isHaveData()){
							AppUtils.showToast("加载完成");
							lv_visitor_list_view.setPullLoadEnable(false);
						}else{//无论是不是第一页，都在首页做暂无数据提示。
							lv_visitor_list_view.setVisibility(View.GONE);
							tv_visitor_list_hint.setText("暂无访客");
							tv_visitor_list_hint.setVisibility(View.VISIBLE);
						}
						// Rolls the cursor back. For example, if page 3 is empty, pageNum returns
						// to 2, and the next load-more asks for page 3 again.
						if(pageNum>1){
							--pageNum;
						}
					} else {
						visitorListViewAdapter.setData(userSeeMeList);
						visitorListViewAdapter.notifyDataSetChanged();
						lv_visitor_list_view.setVisibility(View.VISIBLE);
						tv_visitor_list_hint.setVisibility(View.GONE);
						// For example, 20 rows turn load-more on and 13 rows turn it off.
						if(userSeeMeList.size()==PAGE_SIZE){
							lv_visitor_list_view.setPullLoadEnable(true);
						}else{
							lv_visitor_list_view.setPullLoadEnable(false);
						}
					}
				}else{
					if(pageNum>1){
						--pageNum;
					}
					LogUtil.debug("Test", "onSuccess--object--null");
					lv_visitor_list_view.setVisibility(View.GONE);
					tv_visitor_list_hint.setText("网络异常，稍后重试");
					tv_visitor_list_hint.setVisibility(View.VISIBLE);
				}
			}
		}			
	}

	@Override
	public void onResponeStart(final String apiName) {
		if("/seeme/getSeeMeList".equals(apiName)){
			// The dialog appears only when the list is empty; otherwise the pull indicator alone
			// shows progress.
			if(!isHaveData()){
				showLoadingDialog("加载中...");
			}
		}
		// Any dialog currently held gets a back-cancel hook that cancels this request.
		LoadingDialog loadingDialog = getLoadingDialog();
		if (loadingDialog != null) {
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

				@Override
				public void onBackCancel(DialogInterface dialog) {
					RequestManager.getInstance().cancelTask(VisitorActivity.this, apiName);
				}
			});
		}
	}

	@Override
	public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
		dismissLoadingDialog();
		if("/seeme/getSeeMeList".equals(apiName)){
			onLoadFinish();
			if(isHaveData()){
				lv_visitor_list_view.setVisibility(View.VISIBLE);
				tv_visitor_list_hint.setVisibility(View.GONE);
			}else{
				lv_visitor_list_view.setVisibility(View.GONE);
				tv_visitor_list_hint.setText("网络异常，稍后重试");
				tv_visitor_list_hint.setVisibility(View.VISIBLE);
			}
			AppUtils.showToast("获取失败");
			// A failed load-more leaves the cursor on the last page that loaded.
			if(pageNum>1){
				--pageNum;
			}
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		LogUtil.debug("Test", "onRefresh");
		// When AppUtils.isFastDoubleClick(1000L) reports a repeat, the indicator is stopped and no
		// request is made.
		if (AppUtils.isFastDoubleClick(1000L)) {
			lv_visitor_list_view.stopRefresh();
			return;
		}
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Reset inside the delayed runnable, so the page only changes when the request is
				// actually sent.
				pageNum = 1;
				getVisitorListUser();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		if (AppUtils.isFastDoubleClick(1000L)) {
			lv_visitor_list_view.stopLoadMore();
			return;
		}
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Incremented when the request is sent; onSuccess or onFailure steps it back if
				// the page brings nothing.
				++pageNum;
				getVisitorListUser();
			}
		}, 1000);
	}

	private void onLoadFinish(){
		if(lv_visitor_list_view != null){
			lv_visitor_list_view.stopRefresh();
			lv_visitor_list_view.stopLoadMore();
			// Refreshes the time shown in the pull header after each finished load.
			lv_visitor_list_view.setRefreshTime(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm"));
		}
	}

	/**
	 * True only when the adapter holds at least one row; this chooses between list and hint, and
	 * between dialog and indicator.
	 */
	private boolean isHaveData(){
		boolean isHaveData = false;
		if( visitorListViewAdapter != null && visitorListViewAdapter != null && visitorListViewAdapter.getCount() !=0 ){
			isHaveData = true;
		}
		return isHaveData;
	}
}
