/*
 * Shows a paged, pull-to-refresh list of voice-message users from the drift-list endpoint and
 * routes taps to a chat screen, a profile screen or a paid meet dialog. onCreate wires the list
 * and requests page 1. onRefresh and onLoadMore post delayed requests after setting pageNum, and
 * the HttpCallback methods fill the adapter and switch between the list and a hint text. pageNum
 * is shared state: it is raised before a load-more request and lowered back when that page comes
 * back empty or fails, so the next load-more asks for the same page again.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.e.PayListener;
import com.app.entity.model.StrangVoiceUser;
import com.app.entity.model.User;
import com.app.entity.request.PagingRequest;
import com.app.entity.response.StrangVoiceListResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.StrangeVoiceListViewAdapter;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.date.DateUtils;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;

import java.util.List;

/**
 * 陌生人语音
 */
public class StrangeVoiceListActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback, TowHeadRefreshListView.RefreshListener {
	/**
	 * Compared with the size of each returned page: exactly 20 rows enables load-more, fewer
	 * disables it.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * 1-based page sent with each request; reset to 1 on create and on refresh.
	 */
	private int pageNum = 1;
	private TowHeadRefreshListView lv_strange_voice_list_view;
	private StrangeVoiceListViewAdapter strangeVoiceListViewAdapter;
	private int currentPosition;
	private TextView tv_strange_voice_list_hint;
	/**
	 * Row whose avatar was tapped last, kept in a field so the pay callback can mark it as met and
	 * then clear it.
	 */
	private StrangVoiceUser strangCurrentUser;

	/**
	 * Runs the delayed refresh and load-more requests; onDestroy removes every pending one so no
	 * request is sent after the screen is gone.
	 */
	private Handler handler = new Handler() {
	};

	protected void onCreate(Bundle savedInstanceState) {
		setIsInitViewShowMenu(false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_strange_voice_list_layout);

		ActionBarFragment mActionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
		mActionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {

			@Override
			public void onClick(View v) {
				StrangeVoiceListActivity.this.finish();
			}
		});
		mActionBarFragment.setTitle("我的陌友");

		tv_strange_voice_list_hint = (TextView) findViewById(R.id.tv_strange_voice_list_hint);
		lv_strange_voice_list_view = (TowHeadRefreshListView) findViewById(R.id.lv_strange_voice_list_view);

		if (strangeVoiceListViewAdapter == null)
			strangeVoiceListViewAdapter = new StrangeVoiceListViewAdapter(this);

		lv_strange_voice_list_view.setAdapter(strangeVoiceListViewAdapter);
		// Load-more stays off until onSuccess receives a full page.
		lv_strange_voice_list_view.setPullLoadEnable(false);
		lv_strange_voice_list_view.setPullRefreshEnable(true);
		lv_strange_voice_list_view.setXListViewListener(this);
		lv_strange_voice_list_view.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm"));

		lv_strange_voice_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The tapped row's user is read from the view holder tag; a row without that
					// holder makes the cast or field access throw, and the catch turns such a tap
					// into a no-op.
					StrangeVoiceListViewAdapter.ViewHolder vh = (StrangeVoiceListViewAdapter.ViewHolder) view.getTag();
					User u = null;
					StrangVoiceUser metSuUser = vh.strangVoiceUser;
					if (metSuUser != null) {
						u = metSuUser.getUserView();
						if (u != null) {
							Intent intent = new Intent(StrangeVoiceListActivity.this, ChatMessageActivity.class);
							intent.putExtra("userBase", u);
							intent.putExtra("sendMsgSource", "1");
							startActivity(intent);
						}
					}
				} catch (Exception e) {
				}

			}
		});

		// Both views stay hidden until the first response decides which one to show.
		lv_strange_voice_list_view.setVisibility(View.GONE);
		tv_strange_voice_list_hint.setVisibility(View.GONE);
		pageNum = 1;
		getStrangeVoiceListUser();
	}

	/**
	 * Handles clicks from views inside list rows, using the view tag as the payload: a User for
	 * the chat button, a StrangVoiceUser for the avatar.
	 */
	public void onClick(View v) {
		int id = v.getId();
		User user;
		if (id == R.id.ll_strange_voice_item_chat) {
			user = (User) v.getTag();
			if (user != null) {
				videoChatLaunchApply(user, 5);
			}
		} else if (id == R.id.rv_strange_voice_item_image) {
			strangCurrentUser = (StrangVoiceUser) v.getTag();
			if (strangCurrentUser != null) {
				user = strangCurrentUser.getUserView();
				if (user != null) {
					// A met user (getIsMeet() == 1) opens the profile directly; otherwise the meet
					// dialog runs, and on payment success the row is marked met so the next avatar
					// tap goes straight to the profile.
					if (strangCurrentUser.getIsMeet() == 1) {
						Intent intent = new Intent(this, SpaceInfoActivity.class);
						intent.putExtra("userBase", user);
						startActivity(intent);
					} else {
						showSuperMeetDialog(user.getId(), new PayListener() {

							public void paySuccess() {
								strangCurrentUser.setIsMeet(1);
								strangeVoiceListViewAdapter.updateVoiceUser(strangCurrentUser);
								strangeVoiceListViewAdapter.notifyDataSetChanged();
								strangCurrentUser = null;
							}

							public void payFailure() {
							}
						});
					}
				}
			}
		}
	}

	private void getStrangeVoiceListUser() {

		// Uses whatever pageNum holds, so callers set or change pageNum before calling.
		PagingRequest request = new PagingRequest(pageNum, PAGE_SIZE);
		RequestManager.getInstance().getDriftList(request, StrangVoiceListResponse.class, this);
	}

	@SuppressWarnings("unchecked")
	public void onSuccess(String apiName, Object object) {
		// The dialog and the pull indicators are stopped before the API name is checked.
		dismissLoadingDialog();
		onLoadFinish();
		if ("/userdrift/getUserDriftList".equals(apiName)) {
			// A result of another type returns here and leaves the views as they were.
			if (object == null || !(object instanceof StrangVoiceListResponse))
				return;
			StrangVoiceListResponse svResponse = (StrangVoiceListResponse) object;

			if (svResponse == null) {
				if (isHaveData()) {
					onLoadFinish();
					lv_strange_voice_list_view.setVisibility(View.VISIBLE);
					tv_strange_voice_list_hint.setVisibility(View.GONE);
				} else {
					lv_strange_voice_list_view.setVisibility(View.GONE);
					tv_strange_voice_list_hint.setText("网络异常，稍后重试");
					tv_strange_voice_list_hint.setVisibility(View.VISIBLE);
				}
				AppUtils.showToast("加载失败");
			} else {
				// Page 1 clears the adapter so a refresh replaces the rows instead of adding to
				// them.
				if (pageNum == 1) {
					strangeVoiceListViewAdapter.clearData();
				}
				if (svResponse != null) {
					List<StrangVoiceUser> voiceUserList = (List<StrangVoiceUser>) svResponse.getUserDriftList();
					// An empty page shows a finished toast and turns load-more off if rows exist,
					// or the empty hint if none do; pageNum is rolled back, e.g. an empty page 3
					// leaves it at 2.
					if (voiceUserList == null || voiceUserList.size() == 0) {
						if (isHaveData()) {
							AppUtils.showToast("加载完成");
							lv_strange_voice_list_view.setPullLoadEnable(false);
						} else {
							lv_strange_voice_list_view.setVisibility(View.GONE);
							tv_strange_voice_list_hint.setText("暂无数据");
							tv_strange_voice_list_hint.setVisibility(View.VISIBLE);
						}
						if (pageNum > 1)
							pageNum--;
					} else {
						strangeVoiceListViewAdapter.setData(voiceUserList);
						strangeVoiceListViewAdapter.notifyDataSetChanged();

						lv_strange_voice_list_view.setVisibility(View.VISIBLE);
						tv_strange_voice_list_hint.setVisibility(View.GONE);

						// E.g. 20 rows back enables load-more; 7 rows means the last page, so it
						// is turned off.
						if (voiceUserList != null && voiceUserList.size() == PAGE_SIZE) {
							lv_strange_voice_list_view.setPullLoadEnable(true);
						} else {
							lv_strange_voice_list_view.setPullLoadEnable(false);
						}
					}
				} else {
					if (pageNum > 1)
						pageNum--;
					LogUtil.d("Test", "onSuccess--object--null");
					lv_strange_voice_list_view.setVisibility(View.GONE);
					tv_strange_voice_list_hint.setText("网络异常，稍后重试");
					tv_strange_voice_list_hint.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The loading dialog appears only when the list is empty, so a refresh over existing rows
	 * relies on the pull indicator; pressing back on the dialog cancels the request by its API
	 * name.
	 */
	public void onResponeStart(final String apiName) {
		if ("/userdrift/getUserDriftList".equals(apiName)) {
			if (!isHaveData())
				showLoadingDialog("加载中...");
		}

		LoadingDialog loadingDialog = getLoadingDialog();
		if (loadingDialog != null) {
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
				public void onBackCancel(DialogInterface dialog) {
					RequestManager.getInstance().cancelTask(StrangeVoiceListActivity.this, apiName);
				}
			});
		}
	}

	public void onFailure(String apiName, Throwable error, int errorNo, String errorMsg) {
		dismissLoadingDialog();
		if ("/userdrift/getUserDriftList".equals(apiName)) {
			onLoadFinish();
			if (isHaveData()) {
				lv_strange_voice_list_view.setVisibility(View.VISIBLE);
				tv_strange_voice_list_hint.setVisibility(View.GONE);
			} else {
				lv_strange_voice_list_view.setVisibility(View.GONE);
				tv_strange_voice_list_hint.setText("网络异常，稍后重试");
				tv_strange_voice_list_hint.setVisibility(View.VISIBLE);
			}

			AppUtils.showToast("获取失败");
			// Undoes the load-more increment so a retry asks for the same page.
			if (pageNum > 1)
				pageNum--;

		}
	}

	public void onLoading(String apiName, long total, long current) {
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Requests within 1000 ms of the last click are dropped, and the refresh indicator is stopped
	 * at once so it does not keep spinning; accepted refreshes run after a 1000 ms delay.
	 */
	public void onRefresh() {
		LogUtil.d("Test", "onRefresh");
		if (!AppUtils.isFastClick(1000L)) {
			handler.postDelayed(new Runnable() {
				public void run() {
					pageNum = 1;
					getStrangeVoiceListUser();
				}
			}, 1000);
		} else {
			lv_strange_voice_list_view.stopRefresh();
		}
	}

	public void onLoadMore() {
		if (!AppUtils.isFastClick(1000L)) {
			handler.postDelayed(new Runnable() {
				public void run() {
					// pageNum rises only when the delayed runnable runs, not when the gesture is
					// accepted.
					pageNum++;
					LogUtil.d("Test", "我的关注，加载更多-pageNum:" + pageNum);
					getStrangeVoiceListUser();
				}
			}, 1000);
		} else {
			lv_strange_voice_list_view.stopLoadMore();
		}
	}

	/**
	 * Stops both pull indicators and stamps the current time as the last refresh time.
	 */
	private void onLoadFinish() {
		if (lv_strange_voice_list_view != null) {
			lv_strange_voice_list_view.stopRefresh();
			lv_strange_voice_list_view.stopLoadMore();
			lv_strange_voice_list_view.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm"));
		}
	}

	/**
	 * True only when the adapter holds at least one row; this decides between keeping the list or
	 * showing the hint after an empty or failed response.
	 */
	private boolean isHaveData() {
		if (strangeVoiceListViewAdapter != null) {
			if (strangeVoiceListViewAdapter == null || strangeVoiceListViewAdapter.getCount() == 0) {
				return false;
			} else {
				return true;
			}

		} else {
			return false;
		}
	}

}
