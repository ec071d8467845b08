/*
 * Shows a feed of trends with three tabs (all, hot, follow), pull-to-refresh and paged load-more,
 * plus per-row actions for profile, comments, praise, follow, messaging and video playback. Every
 * server call goes through RequestManager with this fragment as the HttpCallback, so
 * onResponeStart, onSuccess and onFailure branch on the api path string. pageNum and type describe
 * the list request in flight. trendUpdate and trendFollowUser remember which row a pending praise
 * or follow request concerns, so the response can patch that row. Publishing needs camera, audio
 * and storage permissions, requested through PermissionsDispatcher.
 */
package com.app.lookUI.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.e.SelectListener;
import com.app.entity.model.LocationInfo;
import com.app.entity.model.Trend;
import com.app.entity.model.User;
import com.app.entity.request.FollowCancelRequest;
import com.app.entity.request.FollowCancelResponse;
import com.app.entity.request.FollowRequest;
import com.app.entity.request.FollowResponse;
import com.app.entity.request.TrendPraiseRequest;
import com.app.entity.request.TrendsListRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.entity.response.TrendsListResponse;
import com.app.event.UpdateTrendCommentCountEvent;
import com.app.common.EventBusHelper;
import com.app.common.AppUtils;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.activity.ChatMessageActivity;
import com.app.lookUI.activity.MainActivity;
import com.app.lookUI.activity.PublishActivity;
import com.app.lookUI.activity.SpaceInfoActivity;
import com.app.lookUI.activity.TrendsCommentListActivity;
import com.app.lookUI.activity.VideoActivity;
import com.app.lookUI.activity.VideoLocalActivity;
import com.app.lookUI.adapter.HomeFollowAdapter;
import com.app.widget.dialog.PublicHintDialog;
import com.app.widget.dialog.PublishDialog;
import com.base.BaseApplication;
import com.base.ui.fragment.MyFragment;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.date.DateUtils;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.InsertPictureDialog;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;
import com.slidingmenu.SlidingMenu;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 关注  广场的fragment 
 *
 */
@RuntimePermissions

public class HomeFollowFragment extends MyFragment implements View.OnClickListener,
		SelectListener, HttpCallback, TowHeadRefreshListView.RefreshListener {

	private LookBaseActivity mActivity;
	private LayoutInflater inflater = null;
	protected SlidingMenu sm;
	/** 显示、隐藏页面提示文本 */
	private TextView tv_hint;
	/**
	 * Result codes passed to sendHandlerMsg, which switches on them directly on the calling thread
	 * rather than posting them to handler.
	 */
	private static final int LOAD_ERROR = 1;
	private static final int LOAD_EMPTY = 2;
	/** 显示广场上的数据 */
	private TowHeadRefreshListView menu_follow_list;
	/** 加号 */
	private ImageView iv_menu_follow_add;
	/** Adapter */
	private HomeFollowAdapter followAdapter;

	/**
	 * Has no handleMessage override; it only runs the delayed Runnables from onRefresh and
	 * onLoadMore, and onDestroy clears them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		
	};


  
	/** 根布局 */
	private View view;

	/**
	 * Backing list given to the adapter when initView builds it; starts empty.
	 */
	private List<Trend> trendListInit = new ArrayList<Trend>();
	/** 每页请求的个数 */
	private final int PAGE_SIZE = 15;
	/** 显示第1页数据 */
	private int pageNum = 1;

	/** 全部 */
	private final int TYPE_ALL = 0;
	/** 热门 */
	private final int TYPE_HOT = 1;
	/** 关注 */
	private final int TYPE_FOLLOW = 2;
	/**
	 * Sent as the feed type with every list request and changed only by setTagState; initView
	 * selects TYPE_HOT, so the first load is the hot feed, not this default.
	 */
	private int type = TYPE_ALL;

	/** 动态更新 */
	private Trend trendUpdate;

	/**
	 * Tab labels for all, hot and follow; setTagState restyles all three whenever the tab changes.
	 */
	private TextView tv_select_one, tv_select_two, tv_select_three;

	/** 传递已经关注的Object */
	private User trendFollowUser;

	/** 小视图删除关闭 */
	private ImageView mImgCha;
	/** 小视图 */
	private RelativeLayout mRlXiaoShi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MainActivity) getActivity()).setFollowSelectListener(this);
		// Registration lets onEventMainThread receive comment-count updates; onDestroy
		// unregisters.
		EventBusHelper.getInstance().register(this);
		mActivity = (LookBaseActivity) getActivity();
		LogUtil.log("Test", "menu_home_follow_onCreate");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here as well as in onCreate, because onAttach runs first.
		mActivity = (LookBaseActivity) activity;
	}

	@Override
	protected void onVisible(boolean isVisibleToUser) {
		LogUtil.log("Test", "menu_home_follow_onVisible:" + isVisibleToUser);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.log("Test", "menu_home_follow_setUserVisibleHint"
				+ isVisibleToUser);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.log("Test", "menu_home_follow_onHiddenChanged" + hidden);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.log("Test", "menu_home_follow_onCreateView");
		this.inflater = inflater;
		// The inflated root is kept across onCreateView calls; a reused root may still sit in its
		// old parent, and a view can have only one parent, so it is detached before being
		// returned.
		if (view == null) {
			view = inflater.inflate(
					AppResources.LayoutRes.menu_follow_frame_layout, null);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	private void initView(LayoutInflater inflater, View view) {
		// 加载布局
		LogUtil.log("Test", "menu_home_follow_initView");
		sm = ((MainActivity) getActivity()).getSlidingMenu();
		tv_hint = (TextView) view.findViewById(AppResources.IdRes.tv_menu_follow_hint);
		iv_menu_follow_add = (ImageView) view
				.findViewById(AppResources.IdRes.iv_menu_follow_add);
		iv_menu_follow_add.setOnClickListener(this);
		tv_hint.setOnClickListener(this);

		menu_follow_list = (TowHeadRefreshListView) view
				.findViewById(AppResources.IdRes.lv_menu_follow_list_view);
		// Row controls report to onClick with this fragment as listener; their ids pick the branch
		// and each view's tag carries the User, Trend or video URL.
		followAdapter = new HomeFollowAdapter(mActivity, this, trendListInit);
		menu_follow_list.setAdapter(followAdapter);

		// Load-more stays off until onSuccess receives a full page of PAGE_SIZE items.
		menu_follow_list.setPullLoadEnable(false);
		menu_follow_list.setPullRefreshEnable(true);

		menu_follow_list.setXListViewListener(this);
		menu_follow_list.setRefreshTime(DateUtils.formatNow("yyyy-MM-dd HH:mm"));
		menu_follow_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});
		// Hides the plus button while the list is pressed or dragged and shows it for any other
		// action, such as release. Returning false leaves scrolling and item clicks to the list.
		menu_follow_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					iv_menu_follow_add.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_DOWN:
					iv_menu_follow_add.setVisibility(View.GONE);
					break;

				default:
					iv_menu_follow_add.setVisibility(View.VISIBLE);
					break;
				}
				return false;
			}
		});

		// Both start hidden; the first list response decides whether the list or the hint text
		// appears.
		menu_follow_list.setVisibility(View.GONE);
		tv_hint.setVisibility(View.GONE);
		// 文明公约
		((ImageView) view.findViewById(AppResources.IdRes.iv_menu_follow_civilized_pledge)).setOnClickListener(this);
		/** 小视图删除关闭去除 */
		mImgCha = (ImageView) view.findViewById(AppResources.IdRes.img_cha);
		mRlXiaoShi = (RelativeLayout) view.findViewById(AppResources.IdRes.rl_xiaoshi);
		mImgCha.setOnClickListener(this);
		// The small view is shown again whenever the layout is initialised; only the img_cha click
		// hides it.
		mRlXiaoShi.setVisibility(View.VISIBLE);

		tv_select_one = (TextView) view
				.findViewById(AppResources.IdRes.tv_menu_follow_select_one);
		tv_select_two = (TextView) view
				.findViewById(AppResources.IdRes.tv_menu_follow_select_two);
		tv_select_three = (TextView) view
				.findViewById(AppResources.IdRes.tv_menu_follow_select_three);

		tv_select_one.setOnClickListener(this);
		tv_select_two.setOnClickListener(this);
		tv_select_three.setOnClickListener(this);
		
		// Styles the hot tab and also sends the first page request, so the initial load starts
		// here.
		setTagState(TYPE_HOT);
	

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtil.log("Test", "menu_home_follow_onViewCreated");
		initView(inflater, view); // 加载布局

	}

	 private void getTrendsListData(int pageNum) {
		 /** 位置信息对象 */
		 LocationInfo locationInfo = LookApplication.getInstance().getLocationInfo();
		 // Carries the page number, a fixed page size of 15, the current location and the selected
		 // feed type.
		 TrendsListRequest request = new TrendsListRequest(pageNum, PAGE_SIZE,  locationInfo, type);
		 RequestManager.getInstance().getTrendsList(request, TrendsListResponse.class, this);
		
	 }


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 处理按钮的点击事件

		// <动态主界面>
		if (id == AppResources.IdRes.tv_menu_follow_hint) {
			// The hint text is the retry target for the error and empty states; a tap reloads from
			// page 1 only when isClickAllowed(1500) returns false.
			if (!AppUtils.isClickAllowed(1500)) {
				pageNum = 1;
				getTrendsListData(pageNum);
			}
		} else if (id == AppResources.IdRes.iv_menu_follow_add) {
			// 加号发动态
            // 判断是否有3个权限
			 if(PermissionUtil.hasPermission(BaseApplication.I(),Manifest.permission.CAMERA) && PermissionUtil.hasPermission(BaseApplication.I(),Manifest.permission.RECORD_AUDIO)
					  && PermissionUtil.hasPermission(BaseApplication.I(),Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			      // All three permissions are already held, so the dialog opens at once; otherwise
			      // the dispatcher asks for the four permissions listed on needs().
			      showPublishDialog();
					}else{
						// 申请权限
						HomeFollowFragmentPermissionsDispatcher.needsWithPermissionCheck(this);
					}
		} else if (id == AppResources.IdRes.rv_menu_follow_item_head) {
			// 点击用户头像，跳转到用户个人信息页面
			User user = (User) v.getTag();
			// The avatar's tag holds the User; a null tag does nothing.
			if (user != null) {
				Intent intent = new Intent(mActivity,
						SpaceInfoActivity.class);
				intent.putExtra("userBase", user);
				startActivity(intent);
			}
		} else if (id == AppResources.IdRes.ll_menu_follow_item_comment) {
			// 点击评论，进入评论列表页面
			trendUpdate = (Trend) v.getTag();
			// The tapped trend is kept in trendUpdate; it opens the comment list only if it has a
			// user view.
			if (trendUpdate != null) {
				if (trendUpdate != null && trendUpdate.getUserView() != null) {
					Intent intent = new Intent(mActivity,
							TrendsCommentListActivity.class);
					intent.putExtra("trendUpdate", trendUpdate);
					startActivity(intent);
				}
			}
		} else if (id == AppResources.IdRes.ll_menu_follow_item_praise) {
			// 点赞
			trendUpdate = (Trend) v.getTag();
			// trendUpdate is remembered so the praise response in onSuccess can change this
			// trend's count. A second tap before the response arrives replaces it.
			if (trendUpdate != null) {
				if (trendUpdate != null) {
					User user = trendUpdate.getUserView();
					if (user != null) {
						this.trendPraise(trendUpdate.getId(), user.getId());
					}
				}
			}
		} else if (id == AppResources.IdRes.tv_menu_follow_item_follow) {
			// 关注
			trendFollowUser = (User) v.getTag();
			// trendFollowUser is remembered for the follow response; attentionRequest decides
			// between follow and unfollow from its current isFollow value.
			if (trendFollowUser != null) {
				attentionRequest(trendFollowUser);
			}
		} else if (id == AppResources.IdRes.ll_menu_follow_item_msg) {
			// 发信息
			User user = (User) v.getTag();
			if (user != null) {
				Intent intent = new Intent(getActivity(),
						ChatMessageActivity.class);
				intent.putExtra("sendMsgSource", "0");
				intent.putExtra("userBase", user);
				startActivity(intent);
			}
		} else if (id == AppResources.IdRes.rv_menu_follow_item_video) {
			// 视频播放
			String videoUrl = (String) v.getTag();
			LogUtil.info("视频播放:" + videoUrl);
			// The tag holds the video URL as a String; a null or empty URL opens nothing.
			if (!StringUtils.isEmpty(videoUrl)) {
				Intent intent = new Intent(getActivity(), VideoActivity.class);
				intent.putExtra("videoUrl", videoUrl);
				startActivity(intent);
			}
		} else if (id == AppResources.IdRes.iv_menu_follow_civilized_pledge){
			// Both buttons do nothing, so the dialog only displays the pledge text.
			PublicHintDialog d = PublicHintDialog.newInstance("文明公约", getString(AppResources.StringRes.str_civilized_pledge), "取消", "好");
			d.setListener(new PublicHintDialog.OnHintClickListener() {
				@Override
				public void onClickOk() {

				}

				@Override
				public void onClickCancel() {

				}
			});
			d.show(getActivity().getSupportFragmentManager(), "publicHintDialog");
		}else if (id == AppResources.IdRes.tv_menu_follow_select_one) {
			// 动态全部
			LogUtil.info("动态全部注tagType");
			// Every tab tap, even on the selected tab, resets to page 1 and reloads through
			// setTagState.
			setTagState(TYPE_ALL);
		} else if (id == AppResources.IdRes.tv_menu_follow_select_two) {
			// 动态热门
			LogUtil.info("动态热门tagType");
			setTagState(TYPE_HOT);
		} else if (id == AppResources.IdRes.tv_menu_follow_select_three) {
			// 动态关注
			LogUtil.info("动态关注tagType");
			setTagState(TYPE_FOLLOW);

		}else if(id == AppResources.IdRes.img_cha){
			//小视图关闭
			mRlXiaoShi.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 改变标题状态并重新加载对应类型的数据
	 * @param state
	 */
	private void setTagState(int state){
		
		// The selected tab gets color_8b59dc, fake bold and 19sp; the other two get color_bf9cee,
		// normal weight and 16sp.
		if (state == TYPE_ALL) {
			tv_select_one.setTextColor(getResources().getColor(AppResources.ResColor.color_8b59dc));
			tv_select_one.getPaint().setFakeBoldText(true);
			tv_select_two.getPaint().setFakeBoldText(false);
			tv_select_three.getPaint().setFakeBoldText(false);
			tv_select_one.setTextSize(19);
			tv_select_two.setTextSize(16);
			tv_select_three.setTextSize(16);
			tv_select_two.setTextColor(getResources().getColor(
					AppResources.ResColor.color_bf9cee));
			tv_select_three.setTextColor(getResources().getColor(
					AppResources.ResColor.color_bf9cee));

		} else if (state == TYPE_HOT) {
			tv_select_one.setTextColor(getResources().getColor(
					AppResources.ResColor.color_bf9cee));
			tv_select_two.setTextColor(getResources().getColor(AppResources.ResColor.color_8b59dc));
			tv_select_two.getPaint().setFakeBoldText(true);
			tv_select_one.getPaint().setFakeBoldText(false);
			tv_select_three.getPaint().setFakeBoldText(false);
			tv_select_two.setTextSize(19);
			tv_select_one.setTextSize(16);
			tv_select_three.setTextSize(16);
			tv_select_three.setTextColor(getResources().getColor(
					AppResources.ResColor.color_bf9cee));

		} else if (state == TYPE_FOLLOW) {
			tv_select_one.setTextColor(getResources().getColor(
					AppResources.ResColor.color_bf9cee));
			tv_select_two.setTextColor(getResources().getColor(
					AppResources.ResColor.color_bf9cee));
			tv_select_three
			.setTextColor(getResources().getColor(AppResources.ResColor.color_8b59dc));
			tv_select_three.getPaint().setFakeBoldText(true);
			tv_select_one.getPaint().setFakeBoldText(false);
			tv_select_two.getPaint().setFakeBoldText(false);
			tv_select_three.setTextSize(19);
			tv_select_one.setTextSize(16);
			tv_select_two.setTextSize(16);

		}
		
		// Runs for any state value; a value outside the three types changes no styling but is
		// still sent as the request type.
		pageNum = 1;
		type = state;
		getTrendsListData(pageNum);
		
	}
	
	 /** 弹出发布动态对话框 */
	private void showPublishDialog() {
		// The plus button is hidden while the dialog shows and restored only when an option is
		// chosen. If the dialog closes another way, the list's touch listener brings the button
		// back on the next release.
		PublishDialog d = PublishDialog.newInstance();
		d.setListener(new PublishDialog.OnPublishSelectListener() {
			@Override
			public void onClickSelect(int type) {
			  // 加号显示
				iv_menu_follow_add.setVisibility(View.VISIBLE);
				// 1 图片，2 视频
				if (type == 1) {

					// Allows up to 6 images; PublishActivity opens only if at least one path comes
					// back.
					mActivity.showInsertMultiplePictureDialog(6, new InsertPictureDialog.OnAddImageFinishListener() {
						@Override
						public void onAddImageFinish(ArrayList<String> images) {
							if (images != null && images.size() > 0) {
								Intent intent = new Intent(mActivity, PublishActivity.class);
								intent.putStringArrayListExtra("listImage", images);
								startActivity(intent);
							}
						}
					});
				} else if (type == 2) {
					// Video branch: opens the local video screen with recordVideoType 1.
					Intent videoIntent = new Intent(mActivity, VideoLocalActivity.class);
		              videoIntent.putExtra("recordVideoType", 1);
					startActivity(videoIntent);
				
				}
			}
		});

		d.show(getFragmentManager(), "publishDialog");
		// 当对话框显示时隐藏加号
		iv_menu_follow_add.setVisibility(View.GONE);
	}
	


	@Override
	public void onResponeStart(final String apiName) {
		// The list request shows a loading dialog only for page 1 or when the list is empty, so
		// load-more on a filled list shows just the list footer.
		if ("/trends/getTrendsList".equals(apiName)
				&& (!isHaveData() || pageNum == 1)) {
				mActivity.showLoadingDialog("加载中...");
		} else if ("/user/follow".equals(apiName)) {
			mActivity.showLoadingDialog("关注中...");
		} else if ("/user/cancelfollow".equals(apiName)) {
			mActivity.showLoadingDialog("正在取消关注中...");
		} else if ("/trends/praiseTrends".equals(apiName)) {
			mActivity.showLoadingDialog("点赞中...");
		}


		// Pressing back on the loading dialog cancels the in-flight task for this same api path.
		LoadingDialog loadingDialog = mActivity.getLoadingDialog();
		if (loadingDialog != null) {
			loadingDialog
					.setBackCancelListener(new LoadingDialog.OnBackCancelListener() {
						@Override
						public void onBackCancel(DialogInterface dialog) {
							RequestManager.getInstance().cancelTask(
									HomeFollowFragment.this, apiName);

						}
					});
		}
	}


	/**
	 * 按加载结果显示提示
	 * 
	 * @param what
	 */
	private void sendHandlerMsg(int what) {
		// LOAD_ERROR also hides the plus button; LOAD_EMPTY also disables load-more. Both stop the
		// refresh indicators.
		switch (what) {
		case LOAD_ERROR:
			LogUtil.log("Test", "LOAD_ERROR");
			menu_follow_list.setVisibility(View.GONE);
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("网络异常，点击屏幕重试");
			// 隐藏加号
			iv_menu_follow_add.setVisibility(View.GONE);
			onLoadFinish();
			break;
		case LOAD_EMPTY:
			LogUtil.log("Test", "LOAD_EMPTY");
			menu_follow_list.setVisibility(View.GONE);
			tv_hint.setText("暂无数据，点击屏幕获取");
			tv_hint.setVisibility(View.VISIBLE);
			menu_follow_list.setPullLoadEnable(false);
			onLoadFinish();
			break;
		}

	}

	@Override
	public void onSuccess(final String apiName, Object object) {
		mActivity.dismissLoadingDialog();
		// Results that arrive after the activity starts finishing are dropped, apart from
		// dismissing the dialog.
		if (mActivity != null && !mActivity.isFinishing()) {
			// 成功
			if ("/trends/getTrendsList".equals(apiName)) {
				if (object != null) {
					TrendsListResponse response = (TrendsListResponse) object;
					if (response == null) {
						if (isHaveData()) {
							AppUtils.showToast("加载失败");
							onLoadFinish();
						} else {
							// 如果没有数据则显示"点击屏幕重试"
							sendHandlerMsg(LOAD_ERROR);
						}
					} else {
						// Page 1, meaning a refresh, a tab change or a retry, clears the adapter
						// before the new items are set.
						if (pageNum == 1) {
							followAdapter.clearData();
						}

						List<Trend> listTrend = response.getTrendsViewList();
						if (listTrend == null || listTrend.size() == 0) {
							if (isHaveData()) {
								AppUtils.showToast("加载完成");
								onLoadFinish();
							} else {
								// 如果之前没有数据则显示“暂无数据，点击屏幕获取”
								sendHandlerMsg(LOAD_EMPTY);
							}
							// An empty later page rolls pageNum back. For example, an empty page 3
							// leaves pageNum at 2, so the next load-more asks for page 3 again.
							if (pageNum > 1) {
								pageNum--;
							}
						} else {
							followAdapter.setData(listTrend);
							followAdapter.notifyDataSetChanged();
							menu_follow_list.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
							if (pageNum == 1) {
								menu_follow_list.setSelection(0);
							}
							// A full page suggests more data: 15 items enable load-more, while 9
							// items disable it.
							if (listTrend.size() == PAGE_SIZE) {
								menu_follow_list.setPullLoadEnable(true);
							} else {
								menu_follow_list.setPullLoadEnable(false);
							}

							onLoadFinish();
						}
					}
				} else {
					// A null result is treated as a failure; the page is rolled back and the error
					// hint is shown.
					if (pageNum > 1) {
						pageNum--;
					}
					LogUtil.log("Test", "onSuccess--object--null");
					sendHandlerMsg(LOAD_ERROR);
				}
			} else if ("/user/follow".equals(apiName)) {
				if (object instanceof FollowResponse) {
					FollowResponse response = (FollowResponse) object;
					// On success the remembered user is marked followed and handed to the adapter
					// to update its rows; the server message is shown as a toast whatever the
					// outcome.
					if (response.getIsSucceed() == 1) {
						if (trendFollowUser != null) {
							if (followAdapter != null) {
								trendFollowUser.setIsFollow(1);
								followAdapter.setFollowUser(trendFollowUser);
								followAdapter.notifyDataSetChanged();
							}
						}
					}
					AppUtils.showToast(response.getMsg());
				}
			} else if ("/user/cancelfollow".equals(apiName)) {
				if (object != null && object instanceof FollowCancelResponse) {
					FollowCancelResponse response = (FollowCancelResponse) object;
					// Mirror of the follow branch: on success the remembered user's isFollow is
					// set to 0.
					if (response.getIsSucceed() == 1) {
						if (trendFollowUser != null) {
							if (followAdapter != null) {
								trendFollowUser.setIsFollow(0);
								followAdapter.setFollowUser(trendFollowUser);
								followAdapter.notifyDataSetChanged();
							}
						}
					}
					AppUtils.showToast(response.getMsg());
				}
			} else if ("/trends/praiseTrends".equals(apiName)) {
				if (object instanceof ReturnMsgResponse) {
					ReturnMsgResponse response = (ReturnMsgResponse) object;
					// 1 点赞成功，赞+1
					// 2 取消点赞成功，赞-1

					int isSucceed = response.getIsSucceed();
					// Result 1 means praised: the count goes up by one, for example 4 to 5, and
					// isPraise becomes 1. trendUpdate is then cleared.
					if (isSucceed == 1) {
						if (trendUpdate != null) {
							if (followAdapter != null) {
								int praiseCount = trendUpdate.getPraiseCount();
								trendUpdate.setPraiseCount(praiseCount + 1);
								trendUpdate.setIsPraise(1);
								followAdapter.setTrendUpdate(trendUpdate);
								followAdapter.notifyDataSetChanged();
								trendUpdate = null;
							}
						}
					} else if (isSucceed == 2) {
						if (trendUpdate != null) {
							if (followAdapter != null) {
								int praiseCount = trendUpdate.getPraiseCount();
								// Result 2 means unpraised: a count below zero is reset to 0,
								// otherwise it drops by one, for example 5 to 4.
								if (praiseCount < 0) {
									trendUpdate.setPraiseCount(0);
								} else {
									trendUpdate.setPraiseCount((praiseCount - 1));
								}
								trendUpdate.setIsPraise(0);
								followAdapter.setTrendUpdate(trendUpdate);
								followAdapter.notifyDataSetChanged();
								trendUpdate = null;
							}
						}
					}

					AppUtils.showToast(response.getMsg());
				}
			}

		}
	}


	@Override
	public void onFailure(String apiName, Throwable error, int errorNo,
			String strMsg) {
		// The server's message is shown first; the list and follow branches may add a second
		// toast.
		mActivity.dismissLoadingDialog();
		AppUtils.showToast(strMsg);
		if ("/trends/getTrendsList".equals(apiName)) {
				if (isHaveData()) {
					AppUtils.showToast("加载失败");
					onLoadFinish();
				} else {
					// 如果没有数据则显示"点击屏幕重试"
					sendHandlerMsg(LOAD_ERROR);
				}

			// Undoes the increment from onLoadMore so a later pull retries the same page.
			if (pageNum > 1) {
				pageNum--;
			}
		}else if ("/user/follow".equals(apiName)) {
			AppUtils.showToast("关注失败！");
		}else if ("/user/cancelfollow".equals(apiName)) {
			AppUtils.showToast("取消关注失败！");
		}
		// Cancels the task for this api so RequestManager keeps no failed call for this fragment.
		RequestManager.getInstance().cancelTask(HomeFollowFragment.this,
				apiName);
	}

	@Override
	public void onLoading(String url, long count, long current) {
	}
	
	
	

	/**
	 * 关注/取消关注用户
	 * 
	 * @param memberBase
	 */
	public void attentionRequest(User memberBase) {

		// isFollow 1 sends an unfollow; any other value sends a follow. Each branch logs its own
		// UmsAgent event before the request.
		if (memberBase.getIsFollow() == 1) {
			UmsAgent.onEvent(mActivity, "clickMsgCanFollow");
			FollowCancelRequest request = new FollowCancelRequest(
					memberBase.getId());
			RequestManager.getInstance().cancelFollow(request,
					FollowCancelResponse.class, this);
		} else {
			UmsAgent.onEvent(mActivity, "clickMsgFollow");
			FollowRequest request = new FollowRequest(memberBase.getId());
			RequestManager.getInstance().followUser(request,
					FollowResponse.class, this);
		}
	}

	/**
	 * 广场-点赞
	 * 
	 * @param trendId
	 * @param userId
	 */
	private void trendPraise(String trendId, String userId) {
		TrendPraiseRequest request = new TrendPraiseRequest(trendId, userId);
		RequestManager.getInstance().praiseTrends(request,
				ReturnMsgResponse.class, this);
	}

	@Override
	public void onRefresh() {
		// When isClickAllowed(1000) returns false, page 1 is reloaded after 500 ms; otherwise the
		// refresh indicator is stopped without a request.
		if (!AppUtils.isClickAllowed(1000)) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					pageNum = 1;
					getTrendsListData(pageNum);
				}
			}, 500);
		} else {
			menu_follow_list.stopRefresh();
		}

	}

	@Override
	public void onLoadMore() {
		// 加载更多
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// pageNum is incremented only when the delayed task runs; onSuccess and onFailure
				// roll it back if the page is empty or fails.
				pageNum++;
				getTrendsListData(pageNum);
			}
		}, 500);
	}


	/**
	 * Stops both pull indicators and stamps the refresh header with the current time.
	 */
	private void onLoadFinish() {
		menu_follow_list.stopRefresh();
		menu_follow_list.stopLoadMore();
		menu_follow_list.setRefreshTime(DateUtils.formatNow("yyyy-MM-dd HH:mm"));
	}

	private boolean isHaveData() {
		// True only when the adapter exists and holds at least one item; it decides between a
		// toast and the full-screen hint.
		return (followAdapter == null || (followAdapter != null && followAdapter
				.getCount() == 0)) ? false : true;
	}

	@Override
	public void selectAll() {

	}

	@Override
	public void selectSameCity() {

	}

	@Override
	public void selectHotTemp() {

	}

	/**
	 * Applies a trend changed elsewhere to the adapter. It shares the trendUpdate field with the
	 * praise flow: the field is overwritten and then cleared.
	 */
	public void onEventMainThread(UpdateTrendCommentCountEvent event) {
		if (event != null) {
			trendUpdate = event.getTrend();
			LogUtil.log("Test", "更新动态评论数量:" + trendUpdate.getCommentCount());
			followAdapter.setTrendUpdate(trendUpdate);
			followAdapter.notifyDataSetChanged();
			trendUpdate = null;
		}

	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusHelper.getInstance().unregister(this);
		// Drops pending refresh and load-more Runnables so they cannot fire after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	
    //需要相机、存储、录音权限的方法
    @NeedsPermission({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO})
    public void needs() {
    	
    }
    //调用request.proceed()的话就会继续请求权限，调用request.cancel()的话就会取消
    @OnShowRationale({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO})
    public void showRationale(PermissionRequest request) {
    	// Continues the permission request straight away without showing any explanation.
    	request.proceed();
        
    }
    
    //当用户拒绝了权限时就会执行该方法
    @OnPermissionDenied({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO})
    public void denied() {

    	// Called when the user denies any of the four permissions.
    	AppUtils.showToast("您已经禁止了相关权限，功能无法使用");
        
    }



    
    //当用户勾选了从不提醒之后就会执行该方法
    @OnNeverAskAgain({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO})
    public void neverAskAgain() {
    	/**弹框去开启权限 */
    	   if (mActivity != null){
               // Permanently denied permissions can only be granted in settings, so the activity's
               // alert tells the user to enable them there.
               mActivity.showPowerAlertDialog("您已经禁止了相关权限,需要手动开启,不开启可能影响应用正常使用");
           }

    }

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the PermissionsDispatcher helper, which calls needs, denied or
        // neverAskAgain to match it.
        HomeFollowFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
 

}
