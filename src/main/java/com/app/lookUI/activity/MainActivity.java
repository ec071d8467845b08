/*
 * Runs the app's main screen: a content frame that switches among a HomeVideoFragment, a
 * HomeFollowFragment and a HomeStrangeVoiceFragment, with menu fragments in the sliding menu's
 * left and right frames. onCreate sets up the sliding menu, an in-app broadcast receiver, an
 * EventBus subscription, runtime permissions, location and startup dialogs, and onDestroy removes
 * the listener, receiver and bus registration. Tab taps go through the show* methods, which call
 * switchFragment to hide the current fragment and show or add the next one, then setTopTitleState
 * to restyle the title bar. mContent and showType together record which tab is on screen. Network
 * replies for location upload, online count and message box all arrive in onSuccess and are routed
 * by request path, and the unread count reaches the badge as an UpdateMsgCountEvent posted on the
 * bus.
 */
package com.app.lookUI.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.MediaApi;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.common.StatusBarUtil;
import com.app.storage.SettingsPreferences;
import com.app.e.SelectListener;
import com.app.entity.model.LocationInfo;
import com.app.entity.model.User;
import com.app.entity.request.GetMsgBoxListRequest;
import com.app.entity.request.UploadLocationRequest;
import com.app.entity.response.GetMsgBoxListResponse;
import com.app.entity.response.StrangOnlineCountResponse;
import com.app.entity.response.UploadHeadResponse;
import com.app.entity.response.UploadLocationResponse;
import com.app.event.EventBindPhone;
import com.app.event.EventPaySuccess;
import com.app.event.EventVideoLoadMore;
import com.app.event.UpdateMsgCountEvent;
import com.app.event.UpdateUserHeadEvent;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.fragment.HomeFollowFragment;
import com.app.lookUI.fragment.HomeStrangeVoiceFragment;
import com.app.lookUI.fragment.HomeVideoFragment;
import com.app.lookUI.fragment.LeftMenuFragment;
import com.app.lookUI.fragment.RightMenuFragment;
import com.app.push.PushInitializer;
import com.app.widget.dialog.BindPhoneDialog;
import com.app.widget.dialog.CallVideoDialog;
import com.app.widget.dialog.ForceGuideOneDialog;
import com.app.widget.dialog.ForceGuideTwoDialog;
import com.app.widget.dialog.InviteCodeDialog;
import com.app.widget.dialog.RewardDialog;
import com.baidu.location.BDLocation;
import com.base.BaseApplication;
import com.base.location.RequestCallback;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.InsertPictureDialog;
import com.google.gson.Gson;
import com.slidingmenu.SlidingMenu;
import com.slidingmenu.app.SlidingFragmentActivity;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The RuntimePermissions annotation pairs this class with the MainActivityPermissionsDispatcher
 * helper, which drives the four annotated permission methods near the end of the class and is
 * called from checkPermissions and onRequestPermissionsResult.
 */
@RuntimePermissions
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener, RequestCallback, HttpCallback {
    /**
     * Set once in onCreate from the base activity and kept so that click handlers and the force
     * guide can reach the sliding menu.
     */
    private SlidingMenu sm;
    private BindPhoneDialog bindPhoneDialog;
    /**
     * The fragment now visible in the content frame. switchFragment hides it before showing the
     * next one, onSaveInstanceState saves it under the key "Home", and tab taps are ignored while
     * it is null.
     */
    private Fragment mContent;
    /**
     * Each home fragment is created at most once while the activity lives and is reused on later
     * tab switches. After recreation, restoreFragments points these fields at the instances the
     * FragmentManager has already restored.
     */
    private HomeVideoFragment mHomeFragment;
    private HomeFollowFragment mFollowFragment;
    private HomeStrangeVoiceFragment mVoiceFragment;
    private LeftMenuFragment mLeftMenu;
    /**
     * Stays null until the right menu is first opened, because addRightMenu is only called from
     * the open listener.
     */
    private RightMenuFragment mRightMenu;
    private FragmentManager mFragmentManager;
    private ImageView img_main_left, img_main_right, img_main_left_red_doc;
    private TextView tv_unread_num, tv_main_look, tv_main_follow, tv_main_strange_voice;
    private View view_main_look_line, view_main_follow_line, view_main_strange_voice_line;
    private LinearLayout ll_main_follow_select;
    private TextView tv_main_select_all, tv_main_select_follow, tv_main_select_hot_temp;
    private RelativeLayout mRlMengBack;

    /**
     * Sets the target that the three follow filter options in onClick forward to. While it is
     * null, those options only relabel the follow tab and hide the panel.
     */
    public void setFollowSelectListener(SelectListener listener){
        this.followSelectListener=listener;
    }
    private SelectListener followSelectListener;

    /**
     * 全局广播接收
     */
    private final BroadcastReceiver mainPublicReceiver = new BroadcastReceiver() {
        // Handles the five actions registered in registMainPublicReceiver and ignores any other
        // action. CLOSE_ACTIVITY finishes this screen, the two refresh actions refresh the right
        // menu or fetch the unread count, and RefreshMyInfo reloads the user profile.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ralvavia.CLOSE_ACTIVITY".equals(intent.getAction())) {
                finish();
            } else if ("com.ralvavia.INVITECODE_DIALOG".equals(intent.getAction())) {
                //邀请码弹框
                showInviteCodeDialog();
            } else if ("com.ralvavia.RefreshMsgBox".equals(intent.getAction())) {
                //刷新消息盒子的广播
                LogUtil.d("PushSDK", "mainActivity--有消息，刷新信箱");
                // Once the right menu exists, its own onRefresh is used. Before the first right
                // open it is null, so only the unread count is fetched.
                if (mRightMenu != null) {
                    mRightMenu.onRefresh();
                } else {
                    getUnReadMsgCount();
                }
            } else if ("com.ralvavia.RefreshMsgUnReadCount".equals(intent.getAction())) {
                //刷新未读消息数
                getUnReadMsgCount();
            } else if ("com.ralvavia.RefreshMyInfo".equals(intent.getAction())) {
                //刷新我的信息
                LogUtil.d("Test", "收到关闭会员页面广播，刷新用户数据");
                refreshUserInfo();
            }
        }
    };

    /**
     * Requests the message box list only to read its unread total. The reply arrives in onSuccess
     * under "/msg/getMsgBoxList" and is posted again as an UpdateMsgCountEvent, which the matching
     * onEventMainThread turns into the badge.
     */
    private void getUnReadMsgCount() {
        GetMsgBoxListRequest msgBoxListRequest = new GetMsgBoxListRequest(1, 1);
        RequestManager.getInstance().getMsgBoxList(msgBoxListRequest, GetMsgBoxListResponse.class, this);
    }

    /**
     * 注册系统后台所有地方都会收到的广播
     */
    private void registMainPublicReceiver(){
        // The filter must list every action that mainPublicReceiver checks. An action left out
        // here is never delivered, even though onReceive has a branch for it.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.ralvavia.CLOSE_ACTIVITY");
        mFilter.addAction("com.ralvavia.INVITECODE_DIALOG");
        mFilter.addAction("com.ralvavia.RefreshMsgBox");
        mFilter.addAction("com.ralvavia.RefreshMsgUnReadCount");
        mFilter.addAction("com.ralvavia.RefreshMyInfo");
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the two-argument
        // form. With the flag, broadcasts sent by other apps do not reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mainPublicReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mainPublicReceiver, mFilter);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location listener is removed here as well, because update only removes it after a
        // non-null location arrives.
        LookApplication.getInstance().removeListener(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The empty catch keeps such an error from crashing onDestroy.
        try {
            unregisterReceiver(mainPublicReceiver);
            EventBusHelper.getInstance().unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering on the bus before anything else means replies started during setup, such as
        // the unread count posted from onSuccess, already have a subscriber.
        EventBusHelper.getInstance().register(this);
        // Starts the permission flow early. needs() runs as soon as all the listed permissions are
        // granted.
        checkPermissions();
        registMainPublicReceiver();

        // 设置左滑菜单栏
        sm = getSlidingMenu();
        setContentView(AppResources.LayoutRes.content_frame);
        // 设置左滑菜单
        setBehindContentView(AppResources.LayoutRes.menu_left_frame);
        // The right menu layout supplies the menu_right_frame container that addRightMenu fills
        // later.
        sm.setSecondaryMenu(AppResources.LayoutRes.menu_right_frame);
        // 设置滑动阴影的图像资源
        sm.setShadowDrawable(null);
        sm.setBehindOffsetRes(AppResources.ResDimen.slidingmenu_offset);
        sm.setBehindScrollScale(0.0f);// 设置滑动是否有滑动动画的渐变 0.0f相当于没动画
        sm.setFadeEnabled(false);
        // 左右都设置菜单
        sm.setMode(2);
        sm.setTouchModeAbove(1);

        // 监听菜单打开事件
        sm.setOnOpenListener(new SlidingMenu.d() {
            // Each left open reloads the user info. A right open adds the right menu fragment only
            // the first time, because addRightMenu returns early once mRightMenu is set.
            @Override
            public void onOpenLeft() {
                //打开了左菜单
                LogUtil.d("Test", "打开了左侧菜单");
                refreshUserInfo();
            }

            @Override
            public void onOpenRight() {
                //打开了右菜单
                LogUtil.d("Test", "打开了右侧菜单");
                addRightMenu();
            }
        });
        // 监听菜单关闭事件
        sm.setOnClosedListener(new SlidingMenu.c() {
            @Override
            public void onClosed() {
                LogUtil.d("Test", "监听左侧菜单关闭时事件");
            }
        });

        // On API 19 and above, the top padding view gets the status bar height but is then set
        // GONE, so it takes no space in the layout.
        if (Build.VERSION.SDK_INT >= 19) {
            View view1 = findViewById(AppResources.IdRes.title_bar_top_padding);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view1
                    .getLayoutParams();
            if (lp != null) {
                lp.height = StatusBarUtil.getStatusBarHeight(this);
            }
            view1.setVisibility(View.GONE);
        }


        // 初始化Main 界面
        initMainView();

        // On a fresh start the home and left menu fragments are added and the video tab is marked.
        // After recreation the FragmentManager has already restored the fragments into their
        // frames, and adding new ones would stack duplicates, so restoreFragments links the
        // existing ones instead.
        if (savedInstanceState == null) {
            mFragmentManager = getSupportFragmentManager();
            addMainPage();
            addLeftMenu();

            // 1 equals SHOW_TYPE_VIDEO, which matches the HomeVideoFragment added just above.
            setTopTitleState(1);
        } else {
            restoreFragments(savedInstanceState);
        }

        // Registers this activity as the receiver of update(BDLocation) for the location request
        // started on the next line.
        LookApplication.getInstance().addListener(this);
        startLocation();

        User mUser = LookApplication.getInstance().getUser();
        String flag = SettingsPreferences.getInstance().getForceGuideFlag();
        //男性用户且引导标记为0时启动强制引导
        if (mUser != null && mUser.getSex() == 1 && "0".equals(flag)) {
            startForceGuide();
        }

        String token = LookApplication.getInstance().getToken();
        // A null or empty token skips the reward dialog. showRewardDialog repeats the check, so
        // calling it with an empty token does nothing.
        if (!StringUtils.isEmpty(token)) {
            showRewardDialog(token);
        }

        // The launch intent goes through the same receiveIntent handling that onNewIntent uses for
        // later intents.
        receiveIntent(getIntent());

        // Fetches the unread badge count once at startup. Later updates come from the
        // RefreshMsgBox and RefreshMsgUnReadCount broadcasts.
        getUnReadMsgCount();
    }

    /**
     * 强制引导程序
     */
    private void startForceGuide() {
        // The guide is a two-step chain. The second dialog is built only inside the first dialog's
        // click callback, and its own callback asks the left menu to open the wallet with the
        // argument "1". Both dialogs are shown through showSafely with this activity.
        ForceGuideOneDialog dialog = ForceGuideOneDialog.newInstance();
        dialog.setListener(new ForceGuideOneDialog.ShowMenuListener() {
            @Override
            public void onClickShowMenu() {
                //打开左侧菜单
                if (sm != null) {
                    sm.d();
                }
                //第二步强制引导
                final ForceGuideTwoDialog dialog1 = ForceGuideTwoDialog.newInstance();
                dialog1.setListener(new ForceGuideTwoDialog.MyWalletListener() {
                    @Override
                    public void onClickShowMyWallet() {
                        //打开到我的钱包那一页
                        if (mLeftMenu != null) {
                            // If the left menu was never created, this does nothing. On the
                            // onCreate path addLeftMenu has already run, so the menu exists.
                            mLeftMenu.openMyWalletActivity("1");
                        }
                    }
                });
                dialog1.showSafely(getSupportFragmentManager(), MainActivity.this);
            }
        });
        dialog.showSafely(getSupportFragmentManager(), this);
    }

    /**
     * Both button callbacks are empty, so only the dialog's own behaviour decides what happens on
     * OK or close.
     */
    private void showRewardDialog(String token) {
        if (!StringUtils.isEmpty(token)) {
            RewardDialog dialog = RewardDialog.newInstance(token);
            dialog.setListener(new RewardDialog.OnRewardClickListener() {
                @Override
                public void onClickOk() {
                }

                @Override
                public void onClickClose() {
                }
            });
            dialog.showDialog(getSupportFragmentManager(), this);
        }
    }

    /**
     * If all the permissions listed on needs() are already held, the helper calls needs()
     * directly. If the system says a rationale is due, it calls showRationale first. Otherwise it
     * makes the system request, whose result comes back through onRequestPermissionsResult.
     */
    public void checkPermissions() {
        MainActivityPermissionsDispatcher.needsWithPermissionCheck(this);
    }

    // 恢复已保存的Fragment
    private void restoreFragments(Bundle savedInstanceState) {
        // mContent is read back from the "Home" key written by onSaveInstanceState, and the loop
        // then links each restored fragment by its type. Example: if the activity was recreated
        // while the follow tab was shown, mContent becomes the restored HomeFollowFragment and the
        // title bar is set to SHOW_TYPE_FOLLOW.
        mFragmentManager = getSupportFragmentManager();
        mContent = mFragmentManager.getFragment(savedInstanceState, "Home");
        if (mFragmentManager.getFragments() != null) {
            for (Fragment f : mFragmentManager.getFragments()) {
                if (f instanceof HomeVideoFragment) {
                    mHomeFragment = (HomeVideoFragment) f;
                } else if (f instanceof HomeFollowFragment) {
                    mFollowFragment = (HomeFollowFragment) f;
                } else if (f instanceof HomeStrangeVoiceFragment) {
                    mVoiceFragment = (HomeStrangeVoiceFragment) f;
                } else if (f instanceof LeftMenuFragment) {
                    mLeftMenu = (LeftMenuFragment) f;
                } else if (f instanceof RightMenuFragment) {
                    mRightMenu = (RightMenuFragment) f;
                }
            }
        }
        // If the saved reference is missing, mContent falls back to the restored video fragment.
        // If no video fragment came back either, a new one is added, so mContent ends up non-null
        // and tab taps still work.
        if (mContent == null) {
            if (mHomeFragment != null) {
                mContent = mHomeFragment;
            } else {
                addMainPage();
            }
        }
        // Does nothing when a left menu was restored. It adds a new one only if none came back.
        addLeftMenu();
        if (mContent instanceof HomeFollowFragment) {
            setTopTitleState(SHOW_TYPE_FOLLOW);
        } else if (mContent instanceof HomeStrangeVoiceFragment) {
            setTopTitleState(SHOW_TYPE_STRANGE);
        } else {
            setTopTitleState(SHOW_TYPE_VIDEO);
        }
    }

    // 添加首页
    private void addMainPage() {
        // Always creates a new video fragment. Callers use it only when none is attached (fresh
        // start, or a restore that found none); otherwise the content frame would hold two.
        mHomeFragment = new HomeVideoFragment();
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        // commit() only schedules the transaction. mContent is set right away so that an early
        // switchFragment can hide this fragment.
        mFragmentManager.beginTransaction()
                .add(AppResources.IdRes.content_frame, mHomeFragment).commit();
        mContent = mHomeFragment;
    }

    // 添加左侧滑
    private void addLeftMenu() {
        // The null guard means repeated calls add the left menu only once, which is why the
        // restore path can call this freely.
        if (mLeftMenu == null) {
            mLeftMenu = new LeftMenuFragment();
            if (mFragmentManager == null) {
                mFragmentManager = getSupportFragmentManager();
            }
            mFragmentManager.beginTransaction()
                    .add(AppResources.IdRes.menu_left_frame, mLeftMenu).commit();
        }
    }

    // 添加右侧滑
    private void addRightMenu() {
        // Called from the right-open listener. The guard means only the first open adds the
        // fragment.
        if (mRightMenu == null) {
            mRightMenu = new RightMenuFragment();
            if (mFragmentManager == null) {
                mFragmentManager = getSupportFragmentManager();
            }
            mFragmentManager.beginTransaction()
                    .add(AppResources.IdRes.menu_right_frame, mRightMenu).commit();
        }
    }

    // 初始化界面定义按钮事件
    private void initMainView() {
        // Looks up the title bar views and sets this activity as their click handler. This must
        // run after setContentView and before setTopTitleState, which styles these same views.
        img_main_left = (ImageView) findViewById(AppResources.IdRes.img_main_left);
        img_main_left_red_doc = (ImageView) findViewById(AppResources.IdRes.img_main_left_red_doc);
        img_main_right = (ImageView) findViewById(AppResources.IdRes.img_main_right);
        tv_unread_num = (TextView) findViewById(AppResources.IdRes.tv_menu_right_item_unread_num);
        img_main_left.setOnClickListener(this);
        img_main_right.setOnClickListener(this);

        tv_main_look = (TextView) findViewById(AppResources.IdRes.tv_main_look);
        tv_main_follow = (TextView) findViewById(AppResources.IdRes.tv_main_follow);
        tv_main_strange_voice = (TextView) findViewById(AppResources.IdRes.tv_main_strange_voice);
        view_main_look_line = findViewById(AppResources.IdRes.view_main_look_line);
        view_main_follow_line = findViewById(AppResources.IdRes.view_main_follow_line);
        view_main_strange_voice_line = findViewById(AppResources.IdRes.view_main_strange_voice_line);
        ll_main_follow_select = (LinearLayout) findViewById(AppResources.IdRes.ll_main_follow_select);
        tv_main_select_all = (TextView) findViewById(AppResources.IdRes.tv_main_select_all);
        tv_main_select_follow = (TextView) findViewById(AppResources.IdRes.tv_main_select_follow);
        tv_main_select_hot_temp = (TextView) findViewById(AppResources.IdRes.tv_main_select_hot_temp);

        mRlMengBack = (RelativeLayout) findViewById(AppResources.IdRes.rl_meng_back);

        tv_main_look.setOnClickListener(this);
        tv_main_follow.setOnClickListener(this);
        tv_main_strange_voice.setOnClickListener(this);
        ll_main_follow_select.setOnClickListener(this);
        tv_main_select_all.setOnClickListener(this);
        tv_main_select_follow.setOnClickListener(this);
        tv_main_select_hot_temp.setOnClickListener(this);


        //小红点显示处理
        if (LookApplication.getInstance().hasMediaViews()) {
            img_main_left_red_doc.setVisibility(View.GONE);
        } else {
            img_main_left_red_doc.setVisibility(View.VISIBLE);
        }

        // With VIP status 0, the voice tab is hidden and the follow select panel gets a 60dp left
        // margin, converted to pixels by dpToPx. Any other status shows the tab and clears the
        // margin. Both branches set new MATCH_PARENT params, which replace the params the layout
        // gave the panel.
        if (LookApplication.getInstance().getVipStatus() == 0) {
            tv_main_strange_voice.setVisibility(View.GONE);
            FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            llp.setMargins(AppUtils.dpToPx(this, 60F), 0, 0, 0);
            ll_main_follow_select.setLayoutParams(llp);
        } else {
            tv_main_strange_voice.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            llp.setMargins(0, 0, 0, 0);
            ll_main_follow_select.setLayoutParams(llp);
        }

    }

    // 切换Fragment
    public void switchFragment(Fragment mFragment) {
        // Hides the current fragment instead of replacing it, so each tab fragment keeps its views
        // and state between switches. The target is added on its first use and only shown
        // afterwards. Nothing happens if mContent is null or already the target.
        try {
            if (mContent != null && mContent != mFragment) {
                if (mFragmentManager == null) {
                    mFragmentManager = getSupportFragmentManager();
                }
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                // isAdded() picks between add and show, because adding a fragment that is already
                // added throws.
                if (!mFragment.isAdded()) {
                    ft.hide(mContent).add(AppResources.IdRes.content_frame, mFragment)
                            .commit();
                } else {
                    ft.hide(mContent).show(mFragment).commit();
                }
                // mContent changes only after commit returns. If the transaction throws (for
                // example, a commit after the state was saved throws IllegalStateException),
                // mContent still points to the old fragment.
                mContent = mFragment;
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The reference saved under "Home" is what restoreFragments reads back to decide which tab
        // to show.
        if (outState != null && mContent != null) {
            getSupportFragmentManager().putFragment(outState, "Home", mContent);
        }
    }

    /**
     * EventBus 消息接收  更新消息 的红色未读条数
     */
    public void onEventMainThread(UpdateMsgCountEvent event) {
        // A count of 5 shows "5" and makes the badge visible, and 0 or a negative count hides it.
        // There is no cap, so 120 shows "120". Appending "" passes a String, because setText(int)
        // would treat the number as a string resource id.
        if (event != null) {
            int count = event.getMsgCount();
            if (count > 0) {
                tv_unread_num.setText(count + "");
                tv_unread_num.setVisibility(View.VISIBLE);
            } else {
                tv_unread_num.setVisibility(View.GONE);
            }
        }
    }

    /**
     * EventBus 消息接收 更新用户头像
     */
    public void onEventMainThread(UpdateUserHeadEvent event) {
        // Hides the dot on the main left button and passes the new icon URL to the left menu. If
        // the left menu does not exist yet, only the dot is hidden.
        if (event != null) {
            if (img_main_left_red_doc != null) {
                img_main_left_red_doc.setVisibility(View.GONE); // 隐藏红色小圆点
            }
            if (mLeftMenu != null) {
                LogUtil.d("Test", "更新头像");
                mLeftMenu.setImageByUrl(event.getIconUrl(), true);
                mLeftMenu.setRedDocGone();
            }
        }
    }

    /**
     * EventBus 绑定手机号码
     */
    public void onEventMainThread(EventBindPhone event) {
        // Dismisses the held bind-phone dialog once an event carries a non-empty mobile number. An
        // empty number, or no held dialog, changes nothing.
        if (event != null) {
            //绑定手机号
            String mobile = event.getMobile();
            if (!StringUtils.isEmpty(mobile) && bindPhoneDialog != null) {
                //绑定手机号
                bindPhoneDialog.dismiss();
            }

        }
    }


    // 刷新用户信息
    private void refreshUserInfo() {
        // Loads the current user through the base activity helper. A null result is ignored, so
        // the stored user and the left menu keep their old data. A non-null user replaces the
        // app-wide user before the left menu reads it again through setData.
        refreshCurrentUserInfo(new LookBaseActivity.RefreshCurrentUserListener() {
            @Override
            public void onRefreshUser(User user) {
                if (user != null) {
                    LookApplication.getInstance().setUser(user);
                    if (mLeftMenu != null) {
                        LogUtil.d("Test", "刷新用户数据");
                        mLeftMenu.setData();
                    }
                }

            }
        });
    }

    /**
     * Dispatches by view id. The three tab ids switch fragments only once mContent exists. Each
     * follow filter option hides the panel, notifies followSelectListener if one is set, and
     * relabels the follow tab with the chosen filter.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.img_main_left) {
            if (sm != null) {
                sm.d();
            }
        } else if (id == AppResources.IdRes.img_main_right) {
            if (sm != null) {
                sm.b();
            }
        } else if (id == AppResources.IdRes.tv_main_look) {
            if (mContent != null) {
                showVideoFragment();
            }
        } else if (id == AppResources.IdRes.tv_main_follow) {
            if (mContent != null) {
                showFollowFragment();
            }
        } else if (id == AppResources.IdRes.tv_main_strange_voice) {
            if (mContent != null) {
                showStrangeVoiceFragment();
            }
        } else if (id == AppResources.IdRes.ll_main_follow_select) {
            ll_main_follow_select.setVisibility(View.GONE);
        } else if (id == AppResources.IdRes.tv_main_select_all) {
            ll_main_follow_select.setVisibility(View.GONE);
            if (followSelectListener!=null){
                followSelectListener.selectAll();
            }
            tv_main_follow.setText("动态");
        } else if (id == AppResources.IdRes.tv_main_select_follow) {
            ll_main_follow_select.setVisibility(View.GONE);
            if (followSelectListener!=null){
                followSelectListener.selectSameCity();
            }
            tv_main_follow.setText("关注");
        } else if (id == AppResources.IdRes.tv_main_select_hot_temp) {
            if (followSelectListener!=null){
                followSelectListener.selectHotTemp();
            }
            ll_main_follow_select.setVisibility(View.GONE);
            tv_main_follow.setText("热门");
        }
    }

    /**
     * 当前在线人数
     */
    private void getStrangeOnlineCount() {
        // The reply is handled in onSuccess under "/userdrift/getOnlineCount", which passes the
        // count to mVoiceFragment.
        RequestManager.getInstance().getOnlineCount(StrangOnlineCountResponse.class, this);
    }

    // 显示视频列表
    public void showVideoFragment() {

        // The rl_meng_back view is visible only on the video tab, and the other two show methods
        // hide it.
        mRlMengBack.setVisibility(View.VISIBLE);

        // A tap on the tab that is already shown only logs. Otherwise the video fragment is
        // switched in (and created if null) and the title bar is restyled.
        if (showType == SHOW_TYPE_VIDEO) {
            LogUtil.d("Test", "当前已显示看看页面");
        } else {
            if (mHomeFragment == null) {
                LogUtil.d("Test", "显示看看页面");
                mHomeFragment = new HomeVideoFragment();
            }
            switchFragment(mHomeFragment);

            setTopTitleState(SHOW_TYPE_VIDEO);


        }
    }

    //显示关注版块
    private void showFollowFragment() {

        mRlMengBack.setVisibility(View.GONE);


        if (showType == SHOW_TYPE_FOLLOW) {
            LogUtil.d("Test", "当前已显示关注页面");
            if (ll_main_follow_select.getVisibility() == View.GONE) {
                ll_main_follow_select.setVisibility(View.GONE);
            } else {
                ll_main_follow_select.setVisibility(View.GONE);
            }
        } else {
            // Created on the first visit and reused afterwards. The follow select panel is hidden
            // on every switch to this tab.
            if (mFollowFragment == null) {
                LogUtil.d("Test", "显示关注页面");
                mFollowFragment = new HomeFollowFragment();
            }
            switchFragment(mFollowFragment);
            setTopTitleState(SHOW_TYPE_FOLLOW);
            ll_main_follow_select.setVisibility(View.GONE);
        }

    }

    //显示陌声版块
    private void showStrangeVoiceFragment() {

        mRlMengBack.setVisibility(View.GONE);


        if (showType == SHOW_TYPE_STRANGE) {
            LogUtil.d("Test", "当前已显示陌声页面");
        } else {
            if (mVoiceFragment == null) {
                LogUtil.d("Test", "显示陌声页面");
                mVoiceFragment = new HomeStrangeVoiceFragment();
            }
            switchFragment(mVoiceFragment);
            setTopTitleState(SHOW_TYPE_STRANGE);
            // The online count is requested each time the voice tab is switched to, but not when
            // the tab is tapped while already shown.
            getStrangeOnlineCount();
        }

    }

    /**
     * Back handling: it closes an open sliding menu first, then the follow select panel, and
     * otherwise needs two presses within 2000 ms to exit. Example: a press at t=1000 shows the
     * toast and stores exitTime 1000; a press at 2500 gives 1500 < 2000, so the app exits. A
     * second press at 3500 would give 2500 instead, which resets the state, so the next press
     * shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isLeft = getSlidingMenu().e();
            boolean isRight = getSlidingMenu().f();
            // Both menu branches do the same thing: clear the double-press state so a later exit
            // needs two fresh presses, then call showContent.
            if (isLeft) {
                exitTime = 0;// 重置双击退出时间
                firstBack = true;// 重置双击退出判断
                showContent();// 退出侧滑菜单
            } else if (isRight) {
                exitTime = 0;// 重置双击退出时间
                firstBack = true;// 重置双击退出判断
                showContent();// 退出侧滑菜单
            } else if (ll_main_follow_select != null && ll_main_follow_select.getVisibility() == View.VISIBLE) {//判断选择框是否弹出
                exitTime = 0;// 重置双击退出时间
                ll_main_follow_select.setVisibility(View.GONE);
            } else {
                if (firstBack) {
                    AppUtils.showToast("再按一次退出应用");
                    exitTime = System.currentTimeMillis();
                    firstBack = false;
                } else {
                    LogUtil.d("Test", "正常退出b");
                    if (System.currentTimeMillis() - exitTime < 2000) {
                        finish();
                        // killProcess ends the whole app process right after finish, so any other
                        // activities and in-memory state go with it.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        exitTime = 0;// 重置双击退出时间
                        firstBack = true;// 重置双击退出判断
                    }
                }
            }
        }
        // Returns false for every key, back included, and never calls super.onKeyDown.
        return false;
    }

    /**
     * Holds the current tab and matches one of the SHOW_TYPE constants. It starts at 1 to match
     * the video fragment added in onCreate and is written only by setTopTitleState.
     */
    private int showType = 1;
    private final int SHOW_TYPE_VIDEO = 1;
    private final int SHOW_TYPE_FOLLOW = 2;
    private final int SHOW_TYPE_STRANGE = 3;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Stores type in showType, then restyles the three tabs. The selected tab gets white text,
     * size 20, fake bold and a VISIBLE underline. The others get color_9e9e9e, size 16, no bold
     * and an INVISIBLE underline, which still takes space so the row does not shift. An unknown
     * type is styled like the video tab, but showType keeps the unknown value, so none of the
     * show* early-return checks will match it.
     */
    private void setTopTitleState(int type) {
        showType = type;
        if (showType == SHOW_TYPE_VIDEO) {
            tv_main_look.setTextColor(getResources().getColor(AppResources.ResColor.white));
            tv_main_follow.setTextColor(getResources().getColor(AppResources.ResColor.color_9e9e9e));
            tv_main_strange_voice.setTextColor(getResources().getColor(AppResources.ResColor.color_9e9e9e));
            tv_main_look.setTextSize(20);
            tv_main_follow.setTextSize(16);
            tv_main_strange_voice.setTextSize(16);
            tv_main_look.getPaint().setFakeBoldText(true);
            tv_main_follow.getPaint().setFakeBoldText(false);
            tv_main_strange_voice.getPaint().setFakeBoldText(false);
            view_main_look_line.setVisibility(View.VISIBLE);
            view_main_follow_line.setVisibility(View.INVISIBLE);
            view_main_strange_voice_line.setVisibility(View.INVISIBLE);
        } else if (showType == SHOW_TYPE_FOLLOW) {
            tv_main_look.setTextColor(getResources().getColor(AppResources.ResColor.color_9e9e9e));
            tv_main_follow.setTextColor(getResources().getColor(AppResources.ResColor.white));
            tv_main_strange_voice.setTextColor(getResources().getColor(AppResources.ResColor.color_9e9e9e));

            tv_main_follow.setTextSize(20);
            tv_main_look.setTextSize(16);
            tv_main_strange_voice.setTextSize(16);
            tv_main_follow.getPaint().setFakeBoldText(true);
            tv_main_look.getPaint().setFakeBoldText(false);
            tv_main_strange_voice.getPaint().setFakeBoldText(false);
            view_main_look_line.setVisibility(View.INVISIBLE);
            view_main_follow_line.setVisibility(View.VISIBLE);
            view_main_strange_voice_line.setVisibility(View.INVISIBLE);
        } else if (showType == SHOW_TYPE_STRANGE) {
            tv_main_look.setTextColor(getResources().getColor(AppResources.ResColor.color_9e9e9e));
            tv_main_follow.setTextColor(getResources().getColor(AppResources.ResColor.color_9e9e9e));
            tv_main_strange_voice.setTextColor(getResources().getColor(AppResources.ResColor.white));
            tv_main_strange_voice.setTextSize(20);
            tv_main_follow.setTextSize(16);
            tv_main_look.setTextSize(16);
            tv_main_strange_voice.getPaint().setFakeBoldText(true);
            tv_main_look.getPaint().setFakeBoldText(false);
            tv_main_follow.getPaint().setFakeBoldText(false);
            view_main_look_line.setVisibility(View.INVISIBLE);
            view_main_follow_line.setVisibility(View.INVISIBLE);
            view_main_strange_voice_line.setVisibility(View.VISIBLE);
        } else {
            tv_main_look.setTextColor(getResources().getColor(AppResources.ResColor.white));
            tv_main_follow.setTextColor(getResources().getColor(AppResources.ResColor.color_9e9e9e));
            tv_main_strange_voice.setTextColor(getResources().getColor(AppResources.ResColor.color_9e9e9e));
            tv_main_look.setTextSize(20);
            tv_main_follow.setTextSize(16);
            tv_main_strange_voice.setTextSize(16);
            tv_main_look.getPaint().setFakeBoldText(true);
            tv_main_follow.getPaint().setFakeBoldText(false);
            tv_main_strange_voice.getPaint().setFakeBoldText(false);
            view_main_look_line.setVisibility(View.VISIBLE);
            view_main_follow_line.setVisibility(View.INVISIBLE);
            view_main_strange_voice_line.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * exitTime and firstBack hold the double-press exit state for onKeyDown. exitTime is the time
     * in milliseconds of the first press and is 0 after a reset.
     */
    private long exitTime = 0;// 两次时间间隔
    private boolean firstBack = true;


    /**
     * 显示邀请码dialog
     */
    private void showInviteCodeDialog() {
        // Shown when the INVITECODE_DIALOG broadcast arrives.
        InviteCodeDialog dialog = InviteCodeDialog.newInstance();
        dialog.showDialog(getSupportFragmentManager(), this);
    }


    /**
     * 上传头像
     */
    public void uploadSingleHead() {
        // The picture dialog supplies a local path, which is uploaded through MediaApi. OkHttp
        // runs its callbacks on a background thread, so every view and toast update is posted with
        // runOnUiThread. An empty path uploads nothing.
        showInsertSinglePictureDialog(new InsertPictureDialog.ImageAddListener() {
            @Override
            public void onAddImageFinish(String headPath, final Bitmap resBitmap) {
                if (!StringUtils.isEmpty(headPath)) {
                    showLoadingDialog("上传中");
                    // The map goes in empty, and only the file path carries data.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    MediaApi.uploadIcon(map, headPath, new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {

                            // The exception message is compared with the code strings "10002",
                            // "10003" and "10004", and each has its own toast. Any other non-empty
                            // message is only logged and shows no toast.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    String msg = e.getMessage();
                                    LogUtil.d("Test", "上传头像失败");
                                    if (StringUtils.isEmpty(msg)) {
                                        AppUtils.showToast("上传头像失败");
                                    } else {
                                        LogUtil.d("Test", "上传头像失败：" + msg);
                                        if ("10002".equals(msg)) {
                                            AppUtils.showToast("网络连接失败，请检查网络是否可用");
                                        } else if ("10003".equals(msg)) {
                                            AppUtils.showToast("请选择文件");
                                        } else if ("10004".equals(msg)) {
                                            AppUtils.showToast("文件异常");
                                        }
                                    }

                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) {
                            try {
                                // The loading dialog is dismissed before the body is read, so it
                                // closes even if reading fails.
                                dismissLoadingDialog();
                                // string() reads the whole body and may throw IOException. That
                                // reaches the outer catch, which shows the failure toast.
                                final String json = response.body().string();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (!StringUtils.isEmpty(json)) {
                                                LogUtil.d("Test", "上传头像onResponse:" + json);
                                                // Parsing happens on the UI thread. Malformed JSON
                                                // throws and is caught by the inner catch, which
                                                // shows the failure toast.
                                                UploadHeadResponse rsp = new Gson().fromJson(json,
                                                        UploadHeadResponse.class);
                                                if (rsp != null) {
                                                    int isSucceed = rsp.getIsSucceed();
                                                    // The left menu avatar is updated only when
                                                    // isSucceed is 1 and the URL is non-empty. The
                                                    // server message is shown as a toast either way.
                                                    if (isSucceed == 1) {
                                                        String url = rsp.getIconUrl();
                                                        if (!StringUtils.isEmpty(url) && mLeftMenu != null) {
                                                            mLeftMenu.setImageByUrl(url, true);
                                                        }
                                                    }

                                                    AppUtils.showToast(rsp.getMsg());
                                                }

                                            } else {
                                                LogUtil.d("Test",
                                                        "上传头像失败 json == null");
                                                AppUtils.showToast("上传头像失败");
                                            }
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                            LogUtil.d("Test",
                                                    "上传图片Exception:" + e1.toString());
                                            AppUtils.showToast("上传头像失败");
                                        }

                                    }
                                });

                            } catch (final Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        LogUtil.d("Test",
                                                "上传头像Exception:" + e.toString());
                                        AppUtils.showToast("上传头像失败");
                                    }
                                });

                            }

                        }
                    });

                }

            }
        });
    }


    /**
     * Handles a single location fix: it stops further updates, stores a LocationInfo on the
     * application, stops listening and uploads the stored info, and the reply goes to onSuccess
     * under "/user/uploadLocation". A null location still stops location updates but leaves the
     * listener registered.
     */
    @Override
    public void update(BDLocation location) {
        LogUtil.d("Test", "MainActivity---location--update");
        stopLocation();
        if (location != null) {

            LocationInfo info = new LocationInfo(location.getAddrStr(),
                    location.getProvince(), location.getCity(), location.getCityCode(), location.getDistrict(), location.getStreet(),
                    location.getStreetNumber(), location.getLatitude(), location.getLongitude(), location.getRadius(), location.getOperators(),
                    location.getLocType(), location.getNetworkLocationType());
            LookApplication application = LookApplication.getInstance();
            application.setLocationInfo(info);
            application.removeListener(this);
            LogUtil.d("Test", "LocationInfo:" + info.toString());
            // 发送请求
            UploadLocationRequest request = new UploadLocationRequest(application.getLocationInfo());
            RequestManager.getInstance().uploadLocation(request, UploadLocationResponse.class, this);
        }
    }

    @Override
    public void onResponeStart(String url) {
    }

    @Override
    public void onSuccess(String url, Object json) {
        // Runs for every routed reply, including requests that never opened a loading dialog.
        dismissLoadingDialog();
        if ("/user/uploadLocation".equals(url)) {
            if (json != null && json instanceof UploadLocationResponse) {
                UploadLocationResponse response = (UploadLocationResponse) json;

                // After a successful upload (isSucceed 1), the home video fragment reloads through
                // againLoadIndexData, if it exists.
                if (response != null && response.getIsSucceed() == 1) {
                    LogUtil.d("Test", "位置发生变化，重新请求");
                    if (mHomeFragment != null) {
                        mHomeFragment.againLoadIndexData();
                    }
                }
            }

        } else if ("/userdrift/getOnlineCount".equals(url)) {
            if (json != null && json instanceof StrangOnlineCountResponse) {
                StrangOnlineCountResponse response = (StrangOnlineCountResponse) json;
                if (response != null) {
                    if (mVoiceFragment != null) {
                        mVoiceFragment.setOnlineCount(response.getCount());
                    }

                }
            }
        } else if ("/msg/getMsgBoxList".equals(url)) {
            // The unread total is posted on the bus rather than set here, so the
            // UpdateMsgCountEvent handler is the one place the badge is drawn.
            if (json instanceof GetMsgBoxListResponse) {
                GetMsgBoxListResponse response = (GetMsgBoxListResponse) json;
                if (response != null) {
                    EventBusHelper.getInstance().post(new UpdateMsgCountEvent(response.getUnReadMsgCount()));
                }
            }
        }

    }

    @Override
    public void onLoading(String url, long total, long current) {
    }

    /**
     * Failures for all three requests are ignored, so the badge, the online count and the home
     * list keep their previous state.
     */
    @Override
    public void onFailure(String url, Throwable exception, int errorCode, String msg) {
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is passed in directly. getIntent() still returns the earlier one, because
        // setIntent is not called.
        receiveIntent(intent);
        super.onNewIntent(intent);
    }


    /**
     * 支付成功
     */
    public void onEventMainThread(EventPaySuccess event) {
        // After a payment, sends the ShowBindPhoneDialog broadcast and posts EventVideoLoadMore
        // with the same pay type. That action is not among those mainPublicReceiver handles.
        if (event != null) {
            LogUtil.d("Test", "支付成功1:" + event.getPayType());

            sendBroadcast(new Intent("com.ralvavia.ShowBindPhoneDialog"));

            EventBusHelper.getInstance().post(new EventVideoLoadMore(event.getPayType()));
        }
    }

    /**
     * 处理Intent传递的跳转参数
     */
    private void receiveIntent(Intent intent) {
        // Two "from" values are acted on. "pushNewMessage" opens ChatMessageActivity with
        // sendMsgSource "0", but only when a User extra is present. "callChatMessage" shows
        // CallVideoDialog, whose OK opens the VIP pay dialog with the arguments 13 and 4. Any
        // other or missing value does nothing.
        if (intent != null) {
            String chatType = intent.getStringExtra("from");
            User user = (User) intent.getSerializableExtra("userBase");
            if ("pushNewMessage".equals(chatType) && user != null) {
                Intent msgIntent = new Intent(mContext, ChatMessageActivity.class);
                msgIntent.putExtra("sendMsgSource", "0");
                msgIntent.putExtra("userBase", user);
                startActivity(msgIntent);
            } else if ("callChatMessage".equals(chatType)) {
                CallVideoDialog dialog = CallVideoDialog.newInstance();
                dialog.setListener(new CallVideoDialog.OnCallVideoClickListener() {
                    @Override
                    public void onClickOk() {
                        //打开会员
                        showVipPayDialog(13, 4);
                    }

                    @Override
                    public void onClickClose() {
                    }
                });
                dialog.showIfAble(getSupportFragmentManager(), this);
            }
        }
    }


    /**
     * 获取需要动态申请的权限
     */
    @NeedsPermission({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void needs() {
        //同意了请求
        boolean hasPhoneSate = PermissionUtil.hasPermission(BaseApplication.getContext(), Manifest.permission.READ_PHONE_STATE);
        // With READ_PHONE_STATE held, platform info is initialised and com.wbtech.ums.a_2.a is
        // called. Otherwise location is started if either location permission is held.
        if (hasPhoneSate) {
            //获取数据
            LookApplication.getInstance().initPlatformInfo();

            com.wbtech.ums.a_2.a(mContext, "jihuo");
        } else {
            boolean hasLocation = PermissionUtil.hasPermission(BaseApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    || PermissionUtil.hasPermission(BaseApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocation) {
                startLocation();
            }
        }
    }


    /**
     * Goes straight on to the system request without showing the user any explanation first.
     */
    @OnShowRationale({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void showRationale(PermissionRequest request) {
        //之前请求过并且没有勾选不在询问---再次请求
        request.proceed();
    }

    /**
     * Only shows a toast. The request is not repeated until checkPermissions runs again, which
     * happens only in onCreate.
     */
    @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void denied() {
        AppUtils.showToast("您已经禁止了相关权限");
    }

    /**
     * Reached once the user has blocked further prompts, so the dialog text tells them to enable
     * the permissions by hand.
     */
    @OnNeverAskAgain({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void neverAskAgain() {
        showPowerAlertDialog("您已经禁止了相关权限,需要手动开启,不开启可能影响应用正常使用");
    }


    /**
     * PushInitializer.init runs on every permission result, before the result is forwarded, so
     * push setup happens whether or not anything was granted. The helper then calls needs, denied
     * or neverAskAgain.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PushInitializer.init();
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
