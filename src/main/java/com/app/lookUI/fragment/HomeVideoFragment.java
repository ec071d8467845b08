/*
 * Shows a vertical, screen-sized list of user videos that is loaded page by page from
 * "/search/getNearbyUsers", and lets the viewer open a profile, chat, start a video call, follow
 * or unfollow, or buy a timed "strong recommend" exposure. Requests go out through RequestManager
 * with this fragment as the HttpCallback, and onResponeStart, onSuccess and onFailure pick their
 * branch by the API path string. pageNum, beginAge and endAge are shared by every page request;
 * followUser and followView carry a follow tap over to its response; isCanLoad links the pay
 * dialogs to the later EventVideoLoadMore event. Exposure state lives in the "mconfig" preferences
 * and LookApplication's VIP level, and is driven by mHandler's one-second tick and a delayed
 * status poll on strongRecommendTimerHandler.
 */
package com.app.lookUI.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.LoveUtils.CircleProgressView;
import com.app.LoveUtils.LoveLayout;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.storage.SettingsPreferences;
import com.app.entity.model.IndexVideo;
import com.app.entity.model.User;
import com.app.entity.request.FollowCancelRequest;
import com.app.entity.request.FollowCancelResponse;
import com.app.entity.request.FollowRequest;
import com.app.entity.request.FollowResponse;
import com.app.entity.request.IndexDataRequest;
import com.app.entity.response.IndexVideosResponse;
import com.app.entity.response.StrongRecommendGetResponse;
import com.app.entity.response.StrongRecommendUseResponse;
import com.app.event.EventIndexAgeSearch;
import com.app.event.EventVideoLoadMore;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.activity.ChatMessageActivity;
import com.app.lookUI.activity.MainActivity;
import com.app.lookUI.activity.SpaceInfoActivity;
import com.app.lookUI.adapter.HomeVideoListAdapter;
import com.app.widget.CustomLinearLayoutManager;
import com.app.widget.dialog.LookHintDialog;
import com.app.widget.dialog.PromoteDialog;
import com.app.widget.dialog.PromoteEndDialog;
import com.base.BaseApplication;
import com.base.ui.fragment.MyFragment;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.slidingmenu.SlidingMenu;

import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotation generates HomeVideoFragmentPermissionsDispatcher, which
 * lookVideo and onRequestPermissionsResult call to request RECORD_AUDIO and route the result to
 * the annotated methods at the end of the class.
 */
@RuntimePermissions public class HomeVideoFragment extends MyFragment implements SwipeRefreshLayout.OnRefreshListener, HttpCallback {
    protected SlidingMenu sm; //滑动控件
    private MainActivity mActivity;
    private View view;
    private RecyclerView recyclerview_home_video;
    private TextView tv_menu_home_des;//页面为空的时候显示
    private HomeVideoListAdapter videoListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LayoutInflater inflater = null;
    private LinearLayout footer_layout;
    /**
     * Counts elapsed exposure seconds up to a limit of 1800; each tick saves it under
     * "newIntProgress".
     */
    private int currentProgress = 0;
    private LoveLayout mLlLove;
    private SharedPreferences mconfig;
    /**
     * Each NET_WHAT message adds one to currentProgress, saves it, and posts the next NET_WHAT one
     * second later, so a single chain counts at most 1800 ticks, about thirty minutes. Once the
     * count reaches 1800 the chain stops and the app-wide VIP level is set back to 0. Messages
     * with any other code are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NET_WHAT) {
                if (currentProgress < 1800) {
                    currentProgress++;
                    // commit() writes to disk synchronously, once per tick, so the saved value
                    // stays current with the count.
                    mconfig.edit().putInt("newIntProgress", currentProgress).commit();
                    mHandler.sendEmptyMessageDelayed(NET_WHAT, 1000);
                } else {
                    LookApplication.getInstance().setVipLevel(0);
                }
            }
        }
    };
    private SettingsPreferences pref;
    private String TAG = "HomeVideoFragment";

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mconfig = BaseApplication.getInstance().getSharedPreferences("mconfig", 0);
        // A nonzero stored "strong" value is taken as the seconds left, so progress resumes at
        // 1800 minus it; for example 300 gives 1500, which leaves 300 ticks. A stored 0 leaves
        // progress at 0.
        getstrong = mconfig.getInt("strong", 0);
        // Cleared on each creation; onRefresh sets it back to true before reloading.
        mconfig.edit().putBoolean("isMorere", false).commit();
        if (getstrong != 0) {
            currentProgress = 1800 - getstrong;
        }
        Log.i("获取到的曝光时间进度", "哈哈哈" + currentProgress);
        // The tick chain only starts when the app-wide VIP level is positive; promoteStartM sets
        // it to 1 and the tick limit or promoteEnd set it to 0.
        if (LookApplication.getInstance().getVipLevel() > 0) {
            mHandler.sendEmptyMessageDelayed(NET_WHAT, 0);
        }
        // The cast requires the host activity to be MainActivity; the stored reference is used for
        // dialogs and navigation throughout.
        mActivity = (MainActivity) getActivity();
        // Registration enables both onEventMainThread handlers below; onDestroy unregisters.
        EventBusHelper.getInstance().register(this);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override protected void onVisible(boolean isVisibleToUser) {
        LogUtil.log("Test", "menu_home_onVisible:" + isVisibleToUser);
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {//监听页面是否隐藏
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.log("Test", "menu_home_setUserVisibleHint" + isVisibleToUser);
    }

    @Override public boolean isSaveState() {
        return false;
    }

    /**
     * Only the hide transition pauses the current video; showing the fragment again does not
     * resume playback.
     */
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (videoListAdapter == null) {
            LogUtil.log("Test", "menu_home_onHiddenChanged--videoListAdapter == null");
            return;
        }
        if (hidden) {
            pauseVideo(videoListAdapter);
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen pauses the visible video; nothing in onResume restarts it.
     */
    @Override public void onPause() {//暂停播放预览视频
        super.onPause();
        LogUtil.log("Test", "VideoFragment_onPause");
        if (videoListAdapter == null) {
            LogUtil.log("Test", "menu_home_onPause--videoListAdapter == null");
            return;
        }
        pauseVideo(videoListAdapter);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("Test", "menu_home_onCreateView");
        this.inflater = inflater;
        // The inflated view is kept across onCreateView calls and reused, but initView still runs
        // every time, so listeners are reattached and page 1 is requested again.
        if (view == null) {
            view = inflater.inflate(AppResources.LayoutRes.menu_home_video_frame, null);
        }
        initView(inflater, view);
        // A reused view may still be attached to the previous container, and it must be detached
        // before being returned or adding it to the new container would fail.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    public void initView(LayoutInflater inflater, View view) {
        LogUtil.log("Test", "menu_home_initView");
        sm = ((MainActivity) getActivity()).getSlidingMenu();

        tv_menu_home_des = (TextView) view.findViewById(AppResources.IdRes.tv_menu_home_des);
        tv_menu_home_des.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                againLoadIndexData();
            }
        });

        footer_layout = (LinearLayout) view.findViewById(AppResources.IdRes.footer_layout);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(AppResources.IdRes.sr_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(AppResources.ResColor.color_ee6aa7, AppResources.ResColor.color_5cacee,
                AppResources.ResColor.color_FFEC8B);

        recyclerview_home_video = (RecyclerView) view.findViewById(AppResources.IdRes.recyclerview_home_video);
        // Nested scrolling is turned off so that list scrolling does not drive the enclosing
        // SwipeRefreshLayout; videoSlideJudge turns refresh off away from the top item.
        recyclerview_home_video.setNestedScrollingEnabled(false);
        recyclerview_home_video.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll-state change is forwarded without a null check, so
                // OnStrongCheckedCallBack must be called before the user first scrolls.
                onStrongChecked.OnStrongChecked(newState);
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dx,dy表示相比于上次，在x方向上和y方向上滚动的距离
            }
        });

        new PagerSnapHelper() {
            @Override public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            }

            @Nullable @Override public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                return super.findSnapView(layoutManager);
            }
        };
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerview_home_video.setLayoutManager(manager);
        // The adapter is built only after the first layout pass, because that is when the
        // RecyclerView's measured width and height, which it receives, are known. The listener
        // removes itself, using the older method name before API 16, so this runs once per
        // initView call.
        recyclerview_home_video.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    recyclerview_home_video.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    recyclerview_home_video.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Until this runs videoListAdapter is null; onHiddenChanged, onPause, isHaveData
                // and promote methods check for that, while onSuccess and videoSlideJudge use it
                // directly.
                videoListAdapter = new HomeVideoListAdapter(HomeVideoFragment.this, recyclerview_home_video.getWidth(), recyclerview_home_video.getHeight());
                recyclerview_home_video.setAdapter(videoListAdapter);
            }
        });
        swipeRefreshLayout.setEnabled(true);
        // The age range is reset on every view creation, so a filter set by EventIndexAgeSearch is
        // dropped and the first page is requested with 0 and 0.
        beginAge = 0;
        endAge = 0;
        againLoadIndexData();

        // Resumes status polling when the app-wide VIP level shows an exposure in progress.
        if (LookApplication.getInstance().getVipLevel() > 0) {
            startStrongRecommendTimer();
        }
    }

    /**
     * Pauses only a player that is actually playing, and shows its pause icon so the stopped state
     * is visible; a missing player or icon is only logged.
     */
    private void pauseVideo(HomeVideoListAdapter videoListAdapter) {
        if (videoListAdapter != null) {
            PLVideoTextureView currentVideoplayer = videoListAdapter.getCurrentVideoplayer();
            ImageView currentPauseIcon = videoListAdapter.getCurrentPauseIcon();
            if (currentVideoplayer != null && currentPauseIcon != null) {
                if (currentVideoplayer.isPlaying()) {
                    LogUtil.log("Test", "menu_home_onPause--正在播放，暂停");
                    currentVideoplayer.pause();
                    currentPauseIcon.setVisibility(View.VISIBLE);
                } else {
                    LogUtil.log("Test", "menu_home_onPause--未开始播放，不处理暂停");
                }
            } else {
                LogUtil.log("Test", "menu_home_onPause--currentVideoplayer == null");
            }
        }
    }

    //根据滑动到的位置控制下拉刷新、会员提示和加载更多
    public int videoSlideJudge(int position) {
        // Pull-to-refresh is enabled only on the first item, so a swipe down elsewhere scrolls to
        // the previous video instead of reloading.
        if (position == 0) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

        final User currentUser = LookApplication.getInstance().getUser();
        // Requires videoListAdapter to exist already; with no data yet, only the refresh toggle
        // above takes effect.
        if (videoListAdapter.getVideoData() == null) {
            return position;
        }
        if (currentUser == null) {

        } else {
            //第20个视频时判断是否vip
            if (position + 1 == 20 && currentUser.getVipLevel() < 0 && LookApplication.getInstance().getUserType() == 0) {
                // position is zero-based, so 19 is the 20th video. The hint dialog appears only
                // for a user whose VIP level is below 0 while the app user type is 0, and setting
                // the type to 1 afterwards stops it appearing again while that type holds.
                pauseVideo(videoListAdapter);
                LookHintDialog lookHintDialog = LookHintDialog.newInstance();
                lookHintDialog.setListener(new LookHintDialog.LookHintListener() {
                    @Override public void onLookHintClickOk() {

                    }

                    @Override public void onLookHintClickOpen() {
                        com.wbtech.ums.a_2.e(mActivity, "myMemberVipClick");
                        mActivity.showVipPayDialog(15, 2,
                                new LookBaseActivity.ServiceConfigListener() {
                                    @Override public void onComplete(int memberType) {
                                        //更新user对象的vip等级
                                        User user = LookApplication.getInstance().getUser();
                                        if (user != null) {
                                            if (user.getVipLevel() != memberType) {
                                                user.setVipLevel(memberType);
                                                LookApplication.getInstance().setUser(user);
                                            }
                                        }
                                        //查看是否vip
                                        if (currentUser.getVipLevel() > -1) {
                                            // Reads currentUser, captured when videoSlideJudge
                                            // ran, not the user just refreshed above; isCanLoad
                                            // becomes true only while that object's level is still
                                            // below 0, and the next EventVideoLoadMore consumes
                                            // it.
                                            isCanLoad = false;
                                        } else {
                                            isCanLoad = true;
                                        }
                                    }
                                }, false);
                    }
                });
                lookHintDialog.show(getActivity().getSupportFragmentManager(), "lookHintDialog");
                // Marks the hint as shown; the 20th-video check requires user type 0.
                LookApplication.getInstance().setUserType(1);
            } else {
                // Reaching any other item clears isCanLoad, so a pending load-more permission
                // lasts only until the next slide.
                isCanLoad = false;
            }

            // The 30th video (position 29) opens the pay dialog for any user with a level below 0,
            // each time it is reached, since there is no user-type guard here.
            if (position + 1 == 30 && currentUser.getVipLevel() < 0) {
                mActivity.showVipPayDialog(8, 2, new LookBaseActivity.ServiceConfigListener() {
                    @Override public void onComplete(int memberType) {
                        //更新user对象的vip等级
                        User user = LookApplication.getInstance().getUser();
                        if (user != null) {
                            if (user.getVipLevel() != memberType) {
                                user.setVipLevel(memberType);
                                LookApplication.getInstance().setUser(user);
                            }
                        }
                        //查看是否vip
                        if (currentUser.getVipLevel() > -1) {
                            isCanLoad = false;
                        } else {
                            isCanLoad = true;
                        }
                        pauseVideo(videoListAdapter);
                    }
                }, false);
                footer_layout.setVisibility(View.GONE);
            } else {
                // Any other position also clears isCanLoad and hides the loading footer.
                isCanLoad = false;
                footer_layout.setVisibility(View.GONE);
            }

            // Paging fires at the last item of the loaded pages: with PAGE_SIZE 30, position 29
            // while pageNum is 1, then position 59 while pageNum is 2. Only users with level 0 or
            // above load this way; others get the pay dialog at that same position instead.
            if (position + 1 == pageNum * PAGE_SIZE && currentUser.getVipLevel() > -1) {
                onLoadMore();
            }
        }
        return position;
    }

    //页数，默认1
    private int pageNum = 1;
    //每页数量
    private final int PAGE_SIZE = 30;
    //用是否加载更多
    private boolean isLoadMore = false;
    /**
     * Set by the pay dialog callbacks and read and cleared by the EventVideoLoadMore handler, so
     * one payment event triggers at most one extra page.
     */
    private boolean isCanLoad = false;

    /**
     * Age range sent with every page request; 0 for both after initView.
     */
    private int beginAge;
    private int endAge;

    //首页获取数据请求
    private void getIndexData() {
        // Every request is built from the current page and age state; responses are matched by the
        // "/search/getNearbyUsers" path in the callbacks below.
        IndexDataRequest indexDataRequest = new IndexDataRequest(pageNum, PAGE_SIZE, beginAge, endAge);
        RequestManager.getInstance().getNearbyUsers(indexDataRequest, IndexVideosResponse.class, this);
    }

    public void againLoadIndexData() {
        // Starting again at page 1 makes onSuccess clear the adapter before adding the new items.
        pageNum = 1;
        getIndexData();
    }

    /**
     * After 500 ms the spinner is stopped before the reload begins; the reload itself shows no
     * spinner, and onResponeStart shows a loading dialog only when the list is empty.
     */
    @Override public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(false);
                mconfig.edit().putBoolean("isMorere", true).commit();
                againLoadIndexData();
            }
        }, 500);
    }

    private void onLoadMore() {
        isLoadMore = true;
        footer_layout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // pageNum advances and the next page is requested only when
                // AppUtils.isFastClick(500L) returns false; otherwise the footer stays visible
                // until another response hides it.
                if (!AppUtils.isFastClick(500L)) {
                    pageNum++;
                    getIndexData();
                }
            }
        }, 500);
    }

    /**
     * Null items yield no User, so nothing opens.
     */
    public void lookSpace(IndexVideo user, int position) {
        User user1 = getIndexUser(user);
        if (user1 != null) {
            Intent intent = new Intent(mActivity, SpaceInfoActivity.class);
            intent.putExtra("userBase", user1);
            startActivity(intent);
        }
    }

    /**
     * The promote dialog opens whether or not a User could be built, and the converted User is not
     * passed to it.
     */
    public void lookPromote(IndexVideo user, int position) {
        User user1 = getIndexUser(user);
        if (user1 != null) {
        }
        showPromoteDialog();
    }

    public void lookSendMsg(IndexVideo user, int position) {
        User user1 = getIndexUser(user);
        if (user1 != null) {
            Intent intent = new Intent(mActivity, ChatMessageActivity.class);
            intent.putExtra("sendMsgSource", "0");
            intent.putExtra("userBase", user1);
            startActivity(intent);
        }
    }

    /**
     * With RECORD_AUDIO already granted, a non-null user starts the call at once. Otherwise only
     * the permission request runs; needs() is empty, so after granting the user must tap again.
     */
    public void lookVideo(IndexVideo user, final int position) {
        final User user1 = getIndexUser(user);
        if (PermissionUtil.hasPermission(BaseApplication.getInstance(), android.Manifest.permission.RECORD_AUDIO)) {
            if (user1 != null) {
                mActivity.videoChatLaunchApply(user1, 1);
            }
        } else {
            HomeVideoFragmentPermissionsDispatcher.needsWithPermissionCheck(HomeVideoFragment.this);
        }
    }

    /**
     * Only the most recent tap is kept in followUser and followView, so a second follow tap before
     * the first response arrives redirects that response to the newer item. An isFollow of 1 sends
     * an unfollow; anything else sends a follow.
     */
    public void lookFollow(IndexVideo user, int position, View view) {
        User user1 = getIndexUser(user);
        if (user1 != null) {
            followUser = user;
            followView = view;
            if (user1.getIsFollow() == 1) {//该聊天对象是否被关注 0否，1是
                com.wbtech.ums.a_2.e(mActivity, "clickMsgCanFollow");
                RequestManager.getInstance().cancelFollow(new FollowCancelRequest(user1.getId()), FollowCancelResponse.class, this);
            } else {
                com.wbtech.ums.a_2.e(mActivity, "clickMsgFollow");
                RequestManager.getInstance().followUser(new FollowRequest(user1.getId()), FollowResponse.class, this);
            }
        }
    }

    /**
     * Shows a blocking loading dialog per API; for the video list only when it is empty, so
     * refreshes and paging stay silent, and the status poll shows none.
     */
    @Override public void onResponeStart(final String apiName) {
        if ("/search/getNearbyUsers".equals(apiName)) {
            if (!isHaveData()) {
                mActivity.showLoadingDialog("加载中...");
            }
        } else if ("/user/follow".equals(apiName)) {
            mActivity.showLoadingDialog("关注中...");
        } else if ("/user/cancelfollow".equals(apiName)) {
            mActivity.showLoadingDialog("正在取消关注中...");
        } else if ("/strong/useStrongRecommend".equals(apiName)) {
            mActivity.showLoadingDialog("加载中...");
        } else if ("/strong/getStrongRecommend".equals(apiName)) {

        }

        // Back-pressing whatever loading dialog the activity holds cancels the request named by
        // apiName.
        LoadingDialog loadingDialog = mActivity.getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(HomeVideoFragment.this, apiName);
                }
            });
        }
    }

    /**
     * The dialog, footer and load flag are reset for every successful API, not only the video
     * list.
     */
    @Override public void onSuccess(String apiName, Object data) {
        mActivity.dismissLoadingDialog();
        footer_layout.setVisibility(View.GONE);
        isLoadMore = false;
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if ("/search/getNearbyUsers".equals(apiName)) {
            if (data != null && data instanceof IndexVideosResponse) {
                IndexVideosResponse result = (IndexVideosResponse) data;
                if (result == null) {//解析失败、出现异常
                    if (isHaveData()) {
                        AppUtils.showToast("加载失败");
                    } else {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        tv_menu_home_des.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On page 1 the adapter is emptied first, so a refresh or age search replaces
                    // the list instead of extending it.
                    if (pageNum == 1) {
                        LogUtil.log("Test", "设置主页数据");
                        videoListAdapter.clearData();
                    }
                    List<IndexVideo> responseUserList = result.getUsers();
                    // An empty page keeps existing videos and shows a failure toast; with nothing
                    // loaded it swaps the list for the empty-state text, whose tap reloads page 1.
                    // pageNum is not rolled back after an empty later page.
                    if (responseUserList == null || responseUserList.size() == 0) {
                        if (isHaveData()) {
                            AppUtils.showToast("加载失败");
                        } else {
                            swipeRefreshLayout.setVisibility(View.GONE);
                            tv_menu_home_des.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogUtil.log("Test", "设置主页数据");
                        videoListAdapter.setData(responseUserList);
                        videoListAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        tv_menu_home_des.setVisibility(View.GONE);
                    }
                }
            } else {
                if (isHaveData()) {
                    AppUtils.showToast("加载失败");
                } else {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    tv_menu_home_des.setVisibility(View.VISIBLE);
                }
            }
        } else if ("/user/follow".equals(apiName)) {
            if (data instanceof FollowResponse) {
                FollowResponse result = (FollowResponse) data;
                // The IndexVideo held in followUser is updated, not the converted User, so the
                // next lookFollow on that item sends the opposite request.
                if (result.getIsSucceed() == 1) {
                    followView.setBackgroundResource(AppResources.DrawableRes.look_btn_attened_selector);
                    followUser.setIsFollow(1);
                }
                AppUtils.showToast(result.getMsg());
            }
        } else if ("/user/cancelfollow".equals(apiName)) {
            if (data != null && data instanceof FollowCancelResponse) {
                FollowCancelResponse responseBase = (FollowCancelResponse) data;
                if (responseBase.getIsSucceed() == 1) {
                    followUser.setIsFollow(0);
                    followView.setBackgroundResource(AppResources.DrawableRes.look_btn_atten_selector);
                }
                AppUtils.showToast(responseBase.getMsg());
            }
        } else if ("/strong/useStrongRecommend".equals(apiName)) {
            if (data != null && data instanceof StrongRecommendUseResponse) {
                StrongRecommendUseResponse responseBase = (StrongRecommendUseResponse) data;
                if (responseBase == null) {
                    AppUtils.showToast("曝光失败，稍后重试");
                } else {
                    AppUtils.showToast(responseBase.getMsg());
                    //开始超级曝光
                    if (responseBase.getIsSucceed() == 1) {
                        // onStrongOpen is used without a null check, so OnStrongOpenCallBack must
                        // have been called before an exposure starts.
                        onStrongOpen.openStrong();
                        currentProgress = 0;
                        mconfig.edit().putInt("newIntProgress", currentProgress).commit();
                        // Pending ticks are removed before the new chain starts at 0; without
                        // this, two chains would each add one per second and the count would
                        // finish twice as fast.
                        mHandler.removeMessages(NET_WHAT);
                        mHandler.sendEmptyMessageDelayed(NET_WHAT, 0);
                        promoteStartM();
                    } else {
                        //弹出钻石支付的dialog
                        mActivity.showDiamondPayDialog(11);
                    }
                }
            }
        } else if ("/strong/getStrongRecommend".equals(apiName)) {
            if (data != null && data instanceof StrongRecommendGetResponse) {
                StrongRecommendGetResponse responseBase = (StrongRecommendGetResponse) data;
                if (responseBase != null) {
                    //超级曝光进行中则继续查询
                    if (responseBase.getIsStrongRecommend() == 1) {
                        // While the exposure runs, each status response posts the next query 60 s
                        // later, after the first one at 10 s. The null check ends the chain once
                        // onDestroy has cleared the handler and runnable.
                        if (strongRecommendTimerHandler != null && strongRecommendRun != null) {
                            strongRecommendTimerHandler.postDelayed(strongRecommendRun, 60000L);
                        }
                    } else {
                        // Any other status ends the exposure display and offers a renewal dialog.
                        promoteEnd();
                    }
                }
            }
        }
    }

    @Override public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        mActivity.dismissLoadingDialog();
        AppUtils.showToast(strMsg);
        if ("/search/getNearbyUsers".equals(apiName)) {
            footer_layout.setVisibility(View.GONE);
            isLoadMore = false;
            // This toast follows the server message shown above, so a failed list load shows two
            // toasts.
            AppUtils.showToast("获取数据失败！");
            if (!isHaveData()) {
                swipeRefreshLayout.setVisibility(View.GONE);
                tv_menu_home_des.setVisibility(View.VISIBLE);
            }
        } else if ("/user/follow".equals(apiName)) {
            AppUtils.showToast("关注失败！");
        } else if ("/user/cancelfollow".equals(apiName)) {
            AppUtils.showToast("取消关注失败！");
        }
        // A failed status query posts no follow-up, so polling stops until
        // startStrongRecommendTimer runs again.
        RequestManager.getInstance().cancelTask(this, apiName);
    }

    @Override public void onLoading(String apiName, long count, long current) {
    }

    private boolean isHaveData() {
        // False before the adapter exists, when its data is null, or when it holds zero items.
        return videoListAdapter != null && videoListAdapter.getVideoData() != null && videoListAdapter.getVideoData().size() != 0;
    }

    private User getIndexUser(IndexVideo hotigBean) {
        if (hotigBean == null) {
            return null;
        }
        // A new User is built on every call, so changes to it never reach the list item.
        return new User(hotigBean.getId(), hotigBean.getIconUrl(), hotigBean.getAge(), hotigBean.getSex(), hotigBean.getVipLevel(),
                hotigBean.getIsFollow(), hotigBean.getNickName(), hotigBean.getConstellation());
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (videoListAdapter != null) {
            videoListAdapter.clearData();
            videoListAdapter.stopAll();
        }
        // Nulls the handler and runnable, so the poll guard in onSuccess stops after destroy; the
        // tick messages are removed separately.
        clearStrongRecommendRun();
        mHandler.removeMessages(NET_WHAT);
        EventBusHelper.getInstance().unregister(this);
    }

    /**
     * A new age range restarts paging at page 1 with the new filter.
     */
    public void onEventMainThread(EventIndexAgeSearch eventBean) {
        if (eventBean != null) {
            LogUtil.log("Test", "根据年龄搜索");
            beginAge = eventBean.getBeginAge();
            endAge = eventBean.getEndAge();
            againLoadIndexData();
        }
    }

    public void onEventMainThread(EventVideoLoadMore eventBean) {
        if (eventBean != null) {
            LogUtil.log("Test", "EventVideoLoadMore--支付成功:" + eventBean.getPayType());
            // Only a pending permission from a pay dialog callback loads more; the flag is cleared
            // so a repeated event does nothing.
            if (isCanLoad) {
                LogUtil.log("Test", "加载更多");
                onLoadMore();
                isCanLoad = false;
            } else {
                LogUtil.log("Test", "null加载更多");
            }
        }
    }

    //------------超级曝光-----------
    public static double getRandom(double min, double max) {
        // Math.random() is in [0, 1), so the result lies in [min, max); for min 2 and max 5, a
        // draw of 0.5 gives 3.5.
        return Math.random() * (max - min) + min;
    }

    /**
     * Created lazily by startStrongRecommendTimer and dropped by clearStrongRecommendRun.
     */
    private Handler strongRecommendTimerHandler = null;
    private Runnable strongRecommendRun = new Runnable() {
        @Override public void run() {
            LogUtil.log("Test", "查询超级曝光结果");
            getStrongRecommend();
        }
    };
    private int getstrong = 0;
    private View followView;
    private IndexVideo followUser;
    private static final int LOVE_WHAT = 0;
    private static final int PROGRESS_WHAT = 1;
    private static final int NET_WHAT = 2;

    /**
     * The first status query runs 10 s after this call. Each call posts another run without
     * removing a pending one, so two calls start two polling chains.
     */
    private void startStrongRecommendTimer() {
        if (strongRecommendTimerHandler == null) {
            strongRecommendTimerHandler = new Handler();
        }
        strongRecommendTimerHandler.postDelayed(strongRecommendRun, 10000L);
    }

    private void stopStrongRecommendRun() {
        // Removes a pending query but keeps the handler and runnable, so polling can be started
        // again.
        if (strongRecommendTimerHandler != null && strongRecommendRun != null) {
            strongRecommendTimerHandler.removeCallbacks(strongRecommendRun);
        }
    }

    /**
     * Unlike stopStrongRecommendRun this also drops the handler and the runnable itself.
     */
    private void clearStrongRecommendRun() {
        if (strongRecommendTimerHandler != null) {
            if (strongRecommendRun != null) {
                strongRecommendTimerHandler.removeCallbacks(strongRecommendRun);
                strongRecommendRun = null;
            }
            strongRecommendTimerHandler = null;
        }
    }

    //超级曝光弹窗
    private void showPromoteDialog() {
        // Confirming sends the start-exposure request, whose success runs promoteStartM; closing
        // does nothing.
        PromoteDialog promoteDialog = PromoteDialog.newInstance();
        promoteDialog.setListener(new PromoteDialog.PromoteClickListener() {
            @Override public void onClickOk() {
                useStrongRecommend();
            }

            @Override public void onClickClose() {
            }
        });
        promoteDialog.showWithActivity(getActivity().getSupportFragmentManager(), getActivity());
    }

    //点击的曝光开始
    private void promoteStartM() {
        // Uses the adapter's views for the current item; the circle view's progress callbacks are
        // left empty.
        if (videoListAdapter != null) {
            Log.i(TAG, "我进来曝光开始了");
            videoListAdapter.getCurrent_promote_icon().setBackgroundResource(AppResources.DrawableRes.look_btn_promote_selector);
            CircleProgressView current_circle_view = videoListAdapter.getCurrent_circle_view();
            mLlLove = videoListAdapter.getCurrent_ll_love();
            current_circle_view.setVisibility(View.VISIBLE);
            current_circle_view.setListener(new CircleProgressView.ProgressListener() {
                @Override public void loadEnd() {
                }

                @Override public void progressLoading(int progress) {
                }

                @Override public void startLoad() {
                }
            });
        }
        // Marks an exposure as active app-wide, which mHandler's tick later resets to 0, and
        // starts status polling even when the adapter is absent.
        LookApplication.getInstance().setVipLevel(1);
        startStrongRecommendTimer();
    }

    private void promoteStart() {
        if (videoListAdapter != null) {
            ImageView current_promote_icon = videoListAdapter.getCurrent_promote_icon();
            current_promote_icon.setBackgroundResource(AppResources.DrawableRes.promote_anim_list);
            // The drawable resource must inflate to an AnimationDrawable for this cast to succeed.
            AnimationDrawable animationDrawable = (AnimationDrawable) current_promote_icon.getBackground();
            animationDrawable.start();
        }
        startStrongRecommendTimer();
    }

    //超级曝光结束
    private void promoteEnd() {
        // Everything here, including the VIP reset and stopping the poll, happens only when the
        // adapter exists.
        if (videoListAdapter != null) {
            final ImageView current_promote_icon = videoListAdapter.getCurrent_promote_icon();
            current_promote_icon.setBackgroundResource(AppResources.DrawableRes.look_btn_promote_selector);
            final CircleProgressView circleProgressView = videoListAdapter.getCurrent_circle_view();
            circleProgressView.setVisibility(View.GONE);
            // Clearing the level keeps onCreate and initView from restarting the tick and poll for
            // an ended exposure.
            LookApplication.getInstance().setVipLevel(0);
            stopStrongRecommendRun();

            // Offers to start a new exposure; confirming reopens the promote dialog.
            PromoteEndDialog promoteEndDialog = PromoteEndDialog.newInstance();
            promoteEndDialog.setListener(new PromoteEndDialog.PromoteEndClickListener() {
                @Override public void onEndClickOk() {
                    showPromoteDialog();
                }

                @Override public void onEndClickClose() {
                    circleProgressView.setVisibility(View.GONE);
                }
            });
            promoteEndDialog.showWithActivity(getActivity().getSupportFragmentManager(), getActivity());
        }
    }

    //开启超级曝光的请求
    private void useStrongRecommend() {
        RequestManager.getInstance().useStrongRecommend(StrongRecommendUseResponse.class, this);
    }

    //查询超级曝光状态的请求
    private void getStrongRecommend() {
        RequestManager.getInstance().getStrongRecommend(StrongRecommendGetResponse.class, this);
    }

    /**
     * Called by the generated dispatcher once the permission is granted; it is empty, so granting
     * starts no call by itself.
     */
    @NeedsPermission(android.Manifest.permission.RECORD_AUDIO) public void needs() {

    }

    @OnShowRationale(android.Manifest.permission.RECORD_AUDIO) public void showRationale(final PermissionRequest request) {
        // Continues straight to the system prompt without showing any explanation.
        request.proceed();
    }

    @OnPermissionDenied(android.Manifest.permission.RECORD_AUDIO) public void denied() {
        AppUtils.showToast("您已经禁止使用麦克风权限，功能无法使用");
    }

    @OnNeverAskAgain(android.Manifest.permission.RECORD_AUDIO) public void neverAskAgain() {
        if (mActivity != null) {
            mActivity.showPowerAlertDialog("您已经禁止使用麦克风权限,需要手动开启,不开启可能影响应用正常使用");
        }
    }

    /**
     * Forwarding to the generated dispatcher is what invokes needs, denied or neverAskAgain after
     * the system prompt.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HomeVideoFragmentPermissionsDispatcher.onRequestPermissionsResult(HomeVideoFragment.this, requestCode, grantResults);
    }

    /**
     * Both are set by the host through the methods below and used without null checks.
     */
    private OnStrongOpen onStrongOpen;
    private OnStrongChecked onStrongChecked;

    public void OnStrongOpenCallBack(OnStrongOpen onStrongOpen) {
        this.onStrongOpen = onStrongOpen;
    }

    /**
     * Called once a start-exposure request succeeds, before the tick restarts.
     */
    public interface OnStrongOpen {
        void openStrong();
    }

    public void OnStrongCheckedCallBack(OnStrongChecked onStrongChecked) {
        this.onStrongChecked = onStrongChecked;
    }

    /**
     * Receives every scroll-state change of the video list.
     */
    public interface OnStrongChecked {
        void OnStrongChecked(int newState);
    }
}
