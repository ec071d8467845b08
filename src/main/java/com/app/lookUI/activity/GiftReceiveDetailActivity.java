/*
 * Lists the gifts received from the user whose id arrives in the "sendUserId" intent extra, 50
 * entries per request, in a pull-to-refresh list. Without that id the activity shows a toast and
 * closes before any view is wired. Otherwise onCreate loads page 1, and onRefresh and onLoadMore
 * post delayed requests that reset or advance pageNum. The HttpCallback methods fill the adapter,
 * and every failure path goes through loadError, which switches between the list and the hint and
 * steps pageNum back.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.GiftDetail;
import com.app.entity.request.GiftDetailRequest;
import com.app.entity.response.GiftDetailResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.GiftReceiveDetailAdapter;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.date.DateUtils;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;

import java.util.List;

/**
 * 礼物详情
 */
public class GiftReceiveDetailActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback, TowHeadRefreshListView.RefreshListener{
	
	/** 分页加载条数 */
	private static final int PAGE_SIZE = 50;
	
	private TowHeadRefreshListView lv_gift_detail_list_view;
	private TextView tv_gift_detail_list_hint;
	private GiftReceiveDetailAdapter giftDetailAdapter;
	/**
	 * Page for the next getGiftDetailList call, counted from 1; it is raised before a load-more
	 * request and stepped back by loadError or by an empty page.
	 */
	private int pageNum = 1;	// 默认
	/**
	 * Id of the sending user, read once in onCreate and passed with every request.
	 */
	private String sendUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsInitViewShowMenu(false);
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_gift_detail_layout);
		sendUserId = this.getIntent().getStringExtra("sendUserId");
		// The list views are only looked up in this branch, so with an empty id they stay null;
		// onLoadFinish and loadError check for that.
		if(!StringUtils.isEmpty(sendUserId)) {
			ActionBarFragment actionbar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.action_bar_fragment);
			actionbar.setLeftButton(AppResources.DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			actionbar.setTitle("礼物详情");
			tv_gift_detail_list_hint = (TextView) findViewById(AppResources.IdRes.tv_gift_detail_list_hint);
			lv_gift_detail_list_view = (TowHeadRefreshListView) findViewById(AppResources.IdRes.lv_gift_detail_list_view);
			if(giftDetailAdapter == null) {
				giftDetailAdapter = new GiftReceiveDetailAdapter(this);
			}
			lv_gift_detail_list_view.setAdapter(giftDetailAdapter);
			// Load-more stays off until onSuccess receives a full page of 50.
			lv_gift_detail_list_view.setPullLoadEnable(false);
			lv_gift_detail_list_view.setPullRefreshEnable(true);
			lv_gift_detail_list_view.setXListViewListener(this);
			lv_gift_detail_list_view.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm"));
			lv_gift_detail_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
					GiftDetail gift = null;
					try {
						gift = ((GiftReceiveDetailAdapter.ViewHolder) view.getTag()).giftReceive;
					} catch(Exception e) {
					}
				}
			});
			// Both views stay hidden until the first response decides which one to show.
			lv_gift_detail_list_view.setVisibility(View.GONE);
			tv_gift_detail_list_hint.setVisibility(View.GONE);
			
			pageNum = 1;
			getGiftDetailList();
		} else {
			finish();
			AppUtils.showToast("参数有误");
		}
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * 获取礼物详情列表
	 */
	private void getGiftDetailList() {
		// The gift request combines sendUserId with the current pageNum and PAGE_SIZE.
		GiftDetailRequest request = new GiftDetailRequest(sendUserId, pageNum, PAGE_SIZE);
		RequestManager.getInstance().getGiftDetail(request, GiftDetailResponse.class, this);
	}
	
	@Override
	public void onSuccess(String apiName, Object object) {
		// The dialog and the pull indicators are cleared before the apiName filter, so every
		// callback stops them.
		dismissLoadingDialog();
		onLoadFinish();
		if ("/gift/getGiftDetails".equals(apiName)) {
			// A null result or one of an unexpected type counts as a failure, which keeps existing
			// rows and rolls back the page.
			if (object == null || !(object instanceof GiftDetailResponse)) {
				loadError("加载失败，稍后重试");
				return;
			}
			GiftDetailResponse giftDetailResponse = (GiftDetailResponse) object;
			if (giftDetailResponse == null) {
				loadError("加载失败，稍后重试");
				return;
			}
			// A refresh (page 1) empties the adapter first, so rows from the previous load are not
			// kept.
			if (pageNum == 1) {
				// 重新刷新，清空原来数据
				giftDetailAdapter.clearData();
			}
			if (giftDetailResponse != null) {
				List<GiftDetail> giftDetails = giftDetailResponse.getGiftDetailViews();
				// An empty page after existing rows means the end was reached, so load-more is
				// turned off; with no rows the "no gifts yet" hint is shown. pageNum is stepped
				// back, e.g. 3 returns to 2.
				if (giftDetails == null || giftDetails.size() == 0) {
					if(isHaveData()) { 
						AppUtils.showToast("加载完成");
						lv_gift_detail_list_view.setPullLoadEnable(false);
					}else{ 
						lv_gift_detail_list_view.setVisibility(View.GONE);
						tv_gift_detail_list_hint.setText("暂未收到礼物");
						tv_gift_detail_list_hint.setVisibility(View.VISIBLE);
					}
					if (pageNum > 1) pageNum--;
					return;
				}
				giftDetailAdapter.setData(giftDetails);
				giftDetailAdapter.notifyDataSetChanged();
				lv_gift_detail_list_view.setVisibility(View.VISIBLE);
				tv_gift_detail_list_hint.setVisibility(View.GONE);
				// Only exactly 50 rows suggests more data; 37 rows marks the last page.
				if (giftDetails.size() == PAGE_SIZE) {
					lv_gift_detail_list_view.setPullLoadEnable(true);
				} else {
					lv_gift_detail_list_view.setPullLoadEnable(false);
				}
			} else {
				loadError("加载失败，稍后重试");
			}
		}
	}

	@Override
	public void onResponeStart(String apiName) {
		if("/gift/getGiftDetails".equals(apiName)) {
			// The blocking dialog appears only while the list is empty, and pressing back on it
			// cancels this apiName's request.
			if (!isHaveData()) {
				showLoadingDialog("加载中...");
			}
		}
		LoadingDialog loadingDialog = getLoadingDialog();
		if (null != loadingDialog) {
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
				@Override
				public void onBackCancel(DialogInterface dialogInterface) {
					RequestManager.getInstance().cancelTask(GiftReceiveDetailActivity.this, apiName);
				}
			});
		}
	}

	@Override
	public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
		dismissLoadingDialog();
		if("/gift/getGiftDetails".equals(apiName)) {
			// The indicators are stopped here too, because onFailure does not call onLoadFinish
			// before its apiName check.
			onLoadFinish();
			loadError("加载失败，稍后重试");
		}
	}

	/**
	 * 加载失败：更新列表与提示的显示状态，回退页码并提示 msg
	 */
	private void loadError(String msg) {
		// Does nothing, not even the toast, when onCreate closed early for a missing sendUserId.
		// With rows present the list stays visible; with none, the network hint replaces it.
		if (null != lv_gift_detail_list_view) { 
			if (isHaveData()) {
				lv_gift_detail_list_view.setVisibility(View.VISIBLE);
				tv_gift_detail_list_hint.setVisibility(View.GONE);
			} else {
				lv_gift_detail_list_view.setVisibility(View.GONE);
				tv_gift_detail_list_hint.setText("网络异常，稍后重试");
				tv_gift_detail_list_hint.setVisibility(View.VISIBLE);
			}
			// Steps back the page that failed so the next load-more asks for it again.
			if (pageNum > 1) pageNum--;
			AppUtils.showToast(msg);
		}
	}
	
	@Override
	public void onLoading(String apiName, long count, long current) {
		
	}

	@Override
	protected void onDestroy() {
		// Clears any pending delayed runnable so no request starts after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		LogUtil.log("Test", "onRefresh");
		// When AppUtils.isFastClick reports a quick repeat, no request is posted and the header is
		// stopped so it does not keep spinning.
		if (!AppUtils.isFastClick(1000L)) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					pageNum = 1;
					getGiftDetailList();
				}
			}, 1000L);
		} else {
			lv_gift_detail_list_view.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (!AppUtils.isFastClick(1000L)) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// pageNum is raised just before the request; an empty page or loadError undoes
					// it.
					pageNum++;
					getGiftDetailList();
				}
			}, 1000L);
		} else {
			lv_gift_detail_list_view.stopLoadMore();
		}
	}
	
	private void onLoadFinish() {
		// The null guard covers the closed-early case, where the list view was never looked up.
		if (null != lv_gift_detail_list_view) {
			lv_gift_detail_list_view.stopRefresh();
			lv_gift_detail_list_view.stopLoadMore();
			lv_gift_detail_list_view.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm"));
		}
	}
	
	/**
	 * The field initializer runs at construction, so handler exists before onCreate and the
	 * refresh callbacks can use it.
	 */
	private Handler handler = new Handler() {};
	
	/**
	 * Returns true only when the adapter exists and holds at least one row; loadError and the
	 * empty-page branch use it to choose between list and hint.
	 */
	private boolean isHaveData() {
		boolean flag = false;
		if(giftDetailAdapter != null && giftDetailAdapter != null){
			int count = giftDetailAdapter.getCount();
			if(count != 0) flag = true;
		}
		return flag;
	}
}
