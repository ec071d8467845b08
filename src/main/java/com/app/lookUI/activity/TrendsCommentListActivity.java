/*
 * Shows the paged comment list for one Trend passed in the "trendUpdate" extra, lets the user post
 * a comment, and keeps the count shown in the title in step with that Trend. onCreate registers
 * with the event bus, requests page 1 and shows the Trend's count. A list response fills the
 * adapter and reveals the title and the input bar. A successful post adds a local comment row,
 * adds one to the count and posts an UpdateTrendCommentCountEvent carrying the updated Trend. Both
 * requests report through the same HttpCallback methods, told apart by API name, and the event-bus
 * registration made in onCreate is undone in onDestroy.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.LookApplication;
import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.entity.model.Trend;
import com.app.entity.model.TrendsComment;
import com.app.entity.request.TrendCommentListRequest;
import com.app.entity.request.TrendCommentRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.entity.response.TrendCommentListResponse;
import com.app.event.UpdateTrendCommentCountEvent;
import com.app.event.UpdateUserHeadEvent;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.TrendCommentListAdapter;
import com.base.util.date.DateUtils;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;

import java.util.List;

/**
 * 评论列表
 */
public class TrendsCommentListActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback, TowHeadRefreshListView.RefreshListener {
	private static final int PAGE_SIZE = 20;
	private int pageNum = 1;
	private RelativeLayout ll_comment_title;
	private TextView tv_comment_list_title, tv_comment_list_hint;
	private TowHeadRefreshListView lv_comment_list_view;
	private TrendCommentListAdapter commentListViewAdapter;
	private RelativeLayout comment_edit_layout;
	private EditText comment_list_edit;
	private TextView comment_list_send_btn;
	private ImageView iv_comment_list_close;
	/**
	 * Source of the ids for both requests and holder of the comment count; when it is null no
	 * request is sent and the list stays hidden.
	 */
	private Trend trend;
	private Handler handler = new Handler() {
	};

	protected void onCreate(Bundle savedInstanceState) {
		setIsInitViewShowMenu(false);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trendscomment_layout);

		EventBusHelper.getInstance().register(this);//注册到事件易线
		trend = (Trend) getIntent().getSerializableExtra("trendUpdate");

		ll_comment_title = (RelativeLayout) findViewById(R.id.ll_comment_title);
		tv_comment_list_title = (TextView) findViewById(R.id.tv_comment_list_title);
		iv_comment_list_close = (ImageView) findViewById(R.id.tv_comment_list_close);
		tv_comment_list_hint = (TextView) findViewById(R.id.tv_comment_list_hint);

		lv_comment_list_view = (TowHeadRefreshListView) findViewById(R.id.lv_comment_list_view);
		if (commentListViewAdapter == null)
			commentListViewAdapter = new TrendCommentListAdapter(this);

		lv_comment_list_view.setAdapter(commentListViewAdapter);
		lv_comment_list_view.setPullLoadEnable(false);
		// Pull-to-refresh is off, and load-more stays off until a full page arrives.
		lv_comment_list_view.setPullRefreshEnable(false);
		lv_comment_list_view.setXListViewListener(this);
		lv_comment_list_view.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm"));

		// List, hint and title stay hidden until the first list response arrives.
		lv_comment_list_view.setVisibility(View.GONE);
		tv_comment_list_hint.setVisibility(View.GONE);
		ll_comment_title.setVisibility(View.GONE);

		comment_edit_layout = (RelativeLayout) findViewById(R.id.comment_edit_layout);
		comment_list_edit = (EditText) findViewById(R.id.comment_list_edit);
		comment_list_send_btn = (TextView) findViewById(R.id.comment_list_send_btn);
		// The input bar appears only after a list response, in onSuccess.
		comment_edit_layout.setVisibility(View.GONE);
		comment_list_send_btn.setOnClickListener(this);

		pageNum = 1;
		getCommentList();

		if (trend != null) {
			setCommentCount(trend.getCommentCount(), false);
		}

		iv_comment_list_close.setOnClickListener(this);
	}

	/**
	 * With isAdd the count argument is ignored: the current title text is parsed and one is added,
	 * e.g. "12" becomes 13; text that does not parse counts as 0, giving 1. The new value goes to
	 * both the title and the Trend.
	 */
	private void setCommentCount(int count, boolean isAdd) {
		if (isAdd) {
			int commentCount = 0;
			try {
				commentCount = Integer.parseInt(tv_comment_list_title.getText().toString().trim());
			} catch (Exception e) {
			}

			tv_comment_list_title.setText("" + (commentCount + 1));
			trend.setCommentCount((commentCount + 1));
		} else {
			tv_comment_list_title.setText("" + count);
			trend.setCommentCount(count);
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_comment_list_close) {
			finish();
		} else if (id == R.id.comment_list_send_btn) {
			// Trimmed first, so input made only of whitespace is rejected as empty.
			String commentDesc = comment_list_edit.getText().toString().trim();
			if (StringUtils.isEmpty(commentDesc)) {
				AppUtils.showToast("请输入评论");
			} else {
				trendComment(commentDesc);
			}
		}
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentList() {
		if (trend == null || trend.getUserView() == null)
			return;
		// Only the page number is sent; PAGE_SIZE is used just to judge whether the returned page
		// was full.
		TrendCommentListRequest request = new TrendCommentListRequest(trend.getId(), trend.getUserView().getId(), pageNum);
		RequestManager.getInstance().getTrendComments(request, TrendCommentListResponse.class, this);
	}

	private void trendComment(String commentDesc) {
		if (trend == null)
			return;

		// No request is sent without the owner's id, which the comment request needs.
		if (trend.getUserView() == null) {
			AppUtils.showToast("稍后再进行评论!");
			return;
		}
		TrendCommentRequest request = new TrendCommentRequest(trend.getId(), trend.getUserView().getId(), commentDesc);
		RequestManager.getInstance().commentTrends(request, ReturnMsgResponse.class, this);
	}

	@SuppressWarnings("unchecked")
	public void onSuccess(final String apiName, final Object object) {
		dismissLoadingDialog();
		if ("/trends/getTrendsCommentList".equals(apiName)) {
			// 获取评论列表
			onLoadFinish();
			if (object == null || !(object instanceof TrendCommentListResponse))
				return;

			TrendCommentListResponse response = (TrendCommentListResponse) object;
			if (response == null) {
				if (isHaveData()) {
					onLoadFinish();
					lv_comment_list_view.setVisibility(View.VISIBLE);
					tv_comment_list_hint.setVisibility(View.GONE);
				} else {
					lv_comment_list_view.setVisibility(View.GONE);
					tv_comment_list_hint.setText("网络异常，稍后重试");
					tv_comment_list_hint.setVisibility(View.VISIBLE);
				}
				AppUtils.showToast("加载失败");
			} else {
				// Page 1 clears the adapter so the rows are replaced instead of added to.
				if (pageNum == 1) {
					commentListViewAdapter.clearData();
				}
				if (response != null) {
					// Title and input bar are shown for any list response, even an empty one, so
					// the first comment can still be posted.
					comment_edit_layout.setVisibility(View.VISIBLE);
					ll_comment_title.setVisibility(View.VISIBLE);
					List<TrendsComment> tpList = (List<TrendsComment>) response.getTrendsCommentList();
					if (tpList == null || tpList.size() == 0) {
						if (isHaveData()) {
							AppUtils.showToast("加载完成");
							lv_comment_list_view.setPullLoadEnable(false);
							onLoadFinish();
						} else {
							lv_comment_list_view.setVisibility(View.GONE);
							tv_comment_list_hint.setText("暂无评论");
							tv_comment_list_hint.setVisibility(View.VISIBLE);
						}

						// Rolls back the load-more increment, e.g. an empty page 2 leaves pageNum
						// at 1.
						if (pageNum > 1)
							pageNum--;
					} else {
						commentListViewAdapter.setData(tpList);
						commentListViewAdapter.notifyDataSetChanged();

						lv_comment_list_view.setVisibility(View.VISIBLE);
						tv_comment_list_hint.setVisibility(View.GONE);

						// Exactly 20 comments suggests more exist and enables load-more; fewer
						// disables it.
						if (tpList != null && tpList.size() == PAGE_SIZE) {
							lv_comment_list_view.setPullLoadEnable(true);
						} else {
							lv_comment_list_view.setPullLoadEnable(false);
						}
					}
				} else {
					if (pageNum > 1)
						pageNum--;
					LogUtil.d("Test", "onSuccess--object--null");
					lv_comment_list_view.setVisibility(View.GONE);
					tv_comment_list_hint.setText("网络异常，稍后重试");
					tv_comment_list_hint.setVisibility(View.VISIBLE);
				}
			}
		} else if ("/trends/commentTrends".equals(apiName)) {
			/** 评论 */
			if (object != null && object instanceof ReturnMsgResponse) {
				ReturnMsgResponse response = (ReturnMsgResponse) object;
				if (response != null) {
					if (response.getIsSucceed() == 1) {
						// Only the response's status and message are read, so the new row is built
						// locally from the current user and the input text; it must be built
						// before the text is cleared below.
						TrendsComment comment = new TrendsComment(LookApplication.getInstance().getUser(), comment_list_edit.getText()
								.toString().trim(), DateUtils.format("yyyy-MM-dd HH:mm"));
						commentListViewAdapter.addComment(comment);
						comment_list_edit.setText("");
						// The count argument is ignored because isAdd is true; the title value
						// goes up by one.
						setCommentCount(0, true);
						// Scrolls to the first row and makes the list visible, since the empty
						// hint may have been shown.
						setListViewPos(0);
						AppUtils.hideKeyboard(comment_list_edit);
						LogUtil.d("Test", "通知动态页面更新评论数量:" + trend.getCommentCount());
						// Passes the Trend with its updated count to other screens through the
						// event bus.
						EventBusHelper.getInstance().post(new UpdateTrendCommentCountEvent(trend));
					}
					// The server's message is shown for both success and refusal.
					AppUtils.showToast(response.getMsg());
				} else {
					AppUtils.showToast("评论失败");
				}
			} else {
				AppUtils.showToast("评论失败");
			}
		}
	}


	/**
	 * Listing shows a dialog only while the list is empty; posting always shows one. Back on the
	 * dialog cancels the matching request.
	 */
	public void onResponeStart(final String apiName) {
		if ("/trends/getTrendsCommentList".equals(apiName) && !isHaveData()) {
			// 获取评论列表
			showLoadingDialog("加载中...");
		} else if ("/trends/commentTrends".equals(apiName)) {
			/** 评论 */
			showLoadingDialog("评论中...");
		}

		LoadingDialog loadingDialog = getLoadingDialog();
		if (loadingDialog != null) {
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
				public void onBackCancel(DialogInterface dialog) {
					RequestManager.getInstance().cancelTask(TrendsCommentListActivity.this, apiName);
				}
			});
		}

	}

	public void onFailure(String apiName, Throwable error, int errorNo, String errorMsg) {
		dismissLoadingDialog();
		if ("/trends/getTrendsCommentList".equals(apiName)) {
			onLoadFinish();
			if (isHaveData()) {
				lv_comment_list_view.setVisibility(View.VISIBLE);
				tv_comment_list_hint.setVisibility(View.GONE);
			} else {
				lv_comment_list_view.setVisibility(View.GONE);
				tv_comment_list_hint.setText("网络异常，稍后重试");
				tv_comment_list_hint.setVisibility(View.VISIBLE);
			}

			AppUtils.showToast("获取失败");
			if (pageNum > 1)
				pageNum--;

		} else {
			// Failures of the comment post show the error message given to the callback.
			AppUtils.showToast(errorMsg);
		}
	}

	public void onLoading(String apiName, long total, long current) {
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		// Undoes the event-bus registration made in onCreate.
		EventBusHelper.getInstance().unregister(this);//反注册事件易线
	}

	/**
	 * Same gating as load-more: requests within 1000 ms of the last click are dropped and the
	 * indicator stopped, while accepted ones reload page 1 after a 1000 ms delay.
	 */
	public void onRefresh() {
		LogUtil.d("Test", "onRefresh");
		if (!AppUtils.isFastClick(1000L)) {
			handler.postDelayed(new Runnable() {
				public void run() {
					pageNum = 1;
					getCommentList();
				}
			}, 1000);
		} else {
			lv_comment_list_view.stopRefresh();
		}
	}

	public void onLoadMore() {
		if (!AppUtils.isFastClick(1000L)) {
			handler.postDelayed(new Runnable() {
				public void run() {
					pageNum++;
					getCommentList();
				}
			}, 1000);
		} else {
			lv_comment_list_view.stopLoadMore();
		}
	}

	private void onLoadFinish() {
		if (lv_comment_list_view != null) {
			lv_comment_list_view.stopRefresh();
			lv_comment_list_view.stopLoadMore();
			lv_comment_list_view.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm"));
		}
	}

	private boolean isHaveData() {
		if (commentListViewAdapter != null) {
			if (commentListViewAdapter == null || commentListViewAdapter.getCount() == 0) {
				return false;
			} else {
				return true;
			}

		} else {
			return false;
		}
	}

	private void setListViewPos(int pos) {
		if (lv_comment_list_view != null) {
			lv_comment_list_view.setVisibility(View.VISIBLE);
			tv_comment_list_hint.setVisibility(View.GONE);
			// smoothScrollToPosition needs API level 8; older devices jump to the row with
			// setSelection.
			if (android.os.Build.VERSION.SDK_INT >= 8) {
				lv_comment_list_view.smoothScrollToPosition(pos);
			} else {
				lv_comment_list_view.setSelection(pos);
			}
		}
	}

	/**
	 * Event-bus handler for UpdateUserHeadEvent; receiving one changes nothing on this screen.
	 */
	public void onEventMainThread(UpdateUserHeadEvent event){
	}

}
