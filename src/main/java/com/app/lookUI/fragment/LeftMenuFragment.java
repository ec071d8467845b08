/*
 * Builds the side menu of the main screen: it shows the signed-in user's avatar, nickname, VIP
 * icon and follow and fan counts, and turns each tap into either a new activity or a call back
 * into MainActivity. The view is inflated once and reused. onViewCreated binds every widget and
 * listener, then calls setData, which onResume calls again so the entries and counts follow
 * LookApplication's current user each time the fragment resumes. The age search keeps the last
 * accepted range, posts an EventIndexAgeSearch on the event bus and then shows the video fragment.
 * The host must be MainActivity, since the fragment casts getActivity() to it.
 */
package com.app.lookUI.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources.DrawableRes;
import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.LookApplication;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.entity.model.User;
import com.app.event.EventIndexAgeSearch;
import com.app.lookUI.activity.AuthChatkaActivity;
import com.app.lookUI.activity.ChatPowerActivity;
import com.app.lookUI.activity.DarkLoveActivity;
import com.app.lookUI.activity.FanslistActivity;
import com.app.lookUI.activity.FollowlistActivity;
import com.app.lookUI.activity.MainActivity;
import com.app.lookUI.activity.MyDynamicActivity;
import com.app.lookUI.activity.MyMemberActivity;
import com.app.lookUI.activity.MySpaceInfoActivity;
import com.app.lookUI.activity.MyWalletActivity;
import com.app.lookUI.activity.RechargeCenterActivity;
import com.app.lookUI.activity.SettingPageActivity;
import com.app.lookUI.activity.ShareMoneyActivity;
import com.app.lookUI.activity.SpeedDatingActivity;
import com.app.widget.dialog.InputTextDialog;
import com.app.widget.dialog.SelectAgeScopeDialog;
import com.base.ui.fragment.MyFragment;
import com.base.util.LogUtil;
import com.base.util.image.ImageDisplayHelper;
import com.base.util.text.StringUtils;
import com.slidingmenu.SlidingMenu;
import com.wbtech.ums.UmsAgent;

public class LeftMenuFragment extends MyFragment implements View.OnClickListener {

    private LinearLayout menu_info, menu_follow, menu_fans;
    private RelativeLayout menu_search_test;
    private RelativeLayout menu_look, menu_speed, menu_chat_power, menu_search, menu_mymember, menu_dynamic, menu_recharge,
            menu_chatka, menu_money, menu_share, menu_setting, menu_secretlove;
    private TextView menu_follow_count, menu_fans_count;
    private LayoutInflater inflater = null;
    private ImageView iv_menu_left_header;
    private ImageView iv_menu_left_vip;
    /**
     * Taken from MainActivity in onViewCreated and may be null, so every use below checks it
     * first.
     */
    protected SlidingMenu sm;
    /**
     * Cached user from LookApplication, refreshed by setData and setImageByUrl; onClick sends it
     * as the "userBase" extra, so it is null there if no user was signed in.
     */
    private User myinfo;
    private MainActivity mActivity;
    private TextView tv_menu_left_name;
    /**
     * Placeholder avatar decoded in onViewCreated and shown before each remote avatar load starts.
     */
    private Bitmap defaultImage;
    /**
     * Kept across view destruction so onCreateView hands back the same hierarchy instead of
     * inflating again.
     */
    private View view;
    /**
     * Shown only when LookApplication reports no media views; setRedDocGone hides it later.
     */
    private ImageView img_menu_left_red_doc;// 红点

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    protected void onVisible(boolean isInit) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.debug("Test", "menu_left_onHiddenChanged" + hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated only on the first call; later calls reuse the cached hierarchy.
        if (view == null) {
            view = inflater.inflate(LayoutRes.menu_left_frame_layout, null);
        }
        // A view can have only one parent, so the cached view is detached from its old container;
        // adding it to the new one would otherwise throw IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        defaultImage = BitmapFactory.decodeResource(getActivity().getResources(), DrawableRes.default_head_round);
        sm = ((MainActivity) getActivity()).getSlidingMenu();
        menu_info = (LinearLayout) view.findViewById(IdRes.body_menu_left_info);
        menu_look = (RelativeLayout) view.findViewById(IdRes.body_menu_left_look);
        menu_speed = (RelativeLayout) view.findViewById(IdRes.body_menu_left_speed);
        menu_chat_power = (RelativeLayout) view.findViewById(IdRes.body_menu_left_chat_power);
        menu_search = (RelativeLayout) view.findViewById(IdRes.body_menu_left_search);
        menu_search_test = (RelativeLayout) view.findViewById(IdRes.body_menu_left_search_test);
        menu_mymember = (RelativeLayout) view.findViewById(IdRes.body_menu_left_member);
        menu_dynamic = (RelativeLayout) view.findViewById(IdRes.body_menu_left_dynamic);
        menu_recharge = (RelativeLayout) view.findViewById(IdRes.body_menu_left_recharge);
        menu_chatka = (RelativeLayout) view.findViewById(IdRes.body_menu_left_chatka);
        menu_money = (RelativeLayout) view.findViewById(IdRes.body_menu_left_money);
        menu_share = (RelativeLayout) view.findViewById(IdRes.body_menu_left_share);
        menu_secretlove = (RelativeLayout) view.findViewById(IdRes.body_menu_left_secretlove);
        menu_setting = (RelativeLayout) view.findViewById(IdRes.body_menu_left_setting);
        menu_info.setOnClickListener(this);
        menu_look.setOnClickListener(this);
        menu_search.setOnClickListener(this);
        menu_search_test.setOnClickListener(this);
        menu_speed.setOnClickListener(this);
        menu_chat_power.setOnClickListener(this);
        menu_mymember.setOnClickListener(this);
        menu_dynamic.setOnClickListener(this);
        menu_recharge.setOnClickListener(this);
        menu_chatka.setOnClickListener(this);
        menu_money.setOnClickListener(this);
        menu_share.setOnClickListener(this);
        menu_secretlove.setOnClickListener(this);
        menu_setting.setOnClickListener(this);
        menu_follow = (LinearLayout) view.findViewById(IdRes.body_menu_left_follow);
        menu_follow_count = (TextView) view.findViewById(IdRes.tv_menu_follow_count);
        menu_follow.setOnClickListener(this);
        menu_fans = (LinearLayout) view.findViewById(IdRes.body_menu_left_fans);
        menu_fans_count = (TextView) view.findViewById(IdRes.tv_menu_fans_count);
        menu_fans.setOnClickListener(this);
        iv_menu_left_header = (ImageView) view.findViewById(IdRes.iv_menu_left_header);
        iv_menu_left_header.setOnClickListener(this);
        tv_menu_left_name = (TextView) view.findViewById(IdRes.tv_menu_left_name);
        iv_menu_left_vip = (ImageView) view.findViewById(IdRes.iv_menu_left_vip);
        img_menu_left_red_doc = (ImageView) view.findViewById(IdRes.img_menu_left_red_doc);
        LogUtil.debug("Test", "menu_left_onViewCreated--setData");
        // These three entries are hidden unconditionally here, and setData never touches them, so
        // they stay hidden for every user.
        menu_secretlove.setVisibility(View.GONE);
        menu_share.setVisibility(View.GONE);
        //隐藏约会
        menu_speed.setVisibility(View.GONE);
        // Runs after all lookups because it writes into the views found above.
        setData();
        if (LookApplication.getInstance().hasMediaViews()) {
            img_menu_left_red_doc.setVisibility(View.GONE);
        } else {
            img_menu_left_red_doc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the current user and sets header, counts and entry visibility. With no user, the
     * member, recharge, chat-card and wallet entries are hidden and the header is left as it was.
     */
    public void setData() {
        myinfo = LookApplication.getInstance().getUser();
        if (myinfo != null) {
            setImageByUrl(myinfo.getIconUrl(), false);
            tv_menu_left_name.setText(myinfo.getNickName());
            LookApplication.getInstance().setVipIcon(myinfo.getVipLevel(), iv_menu_left_vip);

            // Both branches hide recharge and chat-card and show the wallet; they differ only on
            // the member entry, and the VIP check below overwrites that anyway, so member
            // visibility ends up depending on VIP status alone.
            if (myinfo.getSex() == 0) {
                menu_mymember.setVisibility(View.VISIBLE);
                menu_recharge.setVisibility(View.GONE);
                menu_chatka.setVisibility(View.GONE);
                menu_money.setVisibility(View.VISIBLE);
            } else {
                menu_mymember.setVisibility(View.GONE);
                menu_recharge.setVisibility(View.GONE);
                menu_chatka.setVisibility(View.GONE);
                menu_money.setVisibility(View.VISIBLE);
            }
            // The counts are joined with an empty string so setText receives text; an int argument
            // would be read as a resource id.
            menu_follow_count.setText(myinfo.getFollowCount() + "");
            menu_fans_count.setText(myinfo.getFansCount() + "");
            // A VIP status of 0 hides the member entry for either sex; any other value shows it.
            if (LookApplication.getInstance().getVipStatus() == 0) {//不是会员
                menu_mymember.setVisibility(View.GONE);
            } else {
                menu_mymember.setVisibility(View.VISIBLE);
            }
        } else {
            menu_mymember.setVisibility(View.GONE);
            menu_recharge.setVisibility(View.GONE);
            menu_chatka.setVisibility(View.GONE);
            menu_money.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug("Test", "menu_left_onResume--setData");
        // Refreshes on every resume so changes made in other screens, such as new counts or VIP
        // status, appear in the menu.
        setData();
    }

    /**
     * Last accepted age range as "begin-end", for example "25-30". It is null until the first
     * valid choice and prefills the age dialog.
     */
    private String ageScope_search_txt;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The avatar and the info row both open the user's own space page with the cached user.
        if (id == IdRes.iv_menu_left_header || id == IdRes.body_menu_left_info) {
            Intent intent = new Intent(mActivity, MySpaceInfoActivity.class);
            intent.putExtra("userBase", myinfo);
            startActivity(intent);
        } else if (id == IdRes.body_menu_left_follow) {
            startActivity(new Intent(mActivity, FollowlistActivity.class));
        } else if (id == IdRes.body_menu_left_fans) {
            startActivity(new Intent(mActivity, FanslistActivity.class));
        } else if (id == IdRes.body_menu_left_look) {
            if (sm != null) {
                sm.d();
            }
            mActivity.showVideoFragment();
        } else if (id == IdRes.body_menu_left_search_test) {//测试  搜索用户
                   InputTextDialog dialog = InputTextDialog.newInstance("搜索用户", "");
                   dialog.setCallback(new InputTextDialog.TextCallback() {
                       @Override
                       public void onCallBackText(String text) {
                           if (sm != null) {
                               sm.d();
                           }
                           mActivity.searchUser(text);
                       }
                   });
                   dialog.show(mActivity.getSupportFragmentManager(), "signedTextDialog");

        }else
			if(id == IdRes.body_menu_left_search)
			{// 搜索
			    SelectAgeScopeDialog dialog ;
				// With no saved range the dialog opens at "18-60". After a valid choice of 25 and
				// 30 it opens at "25-30".
				if(StringUtils.isEmpty(ageScope_search_txt))
				{
				    dialog = SelectAgeScopeDialog.newInstance("18-60",2);
				}else
				{
				    dialog = SelectAgeScopeDialog.newInstance(ageScope_search_txt,2);
				}
				dialog.show(mActivity.getSupportFragmentManager(), "dialog");
				dialog.setAgeListener(new SelectAgeScopeDialog.AgeSelectListener()
				{
					@Override
					public void onComplete(String begin, String end)
					{
						// An empty end of the range shows a toast and keeps the previous range.
						if(StringUtils.isEmpty(begin)||StringUtils.isEmpty(end))
						{
							AppUtils.showToast("请选择年龄范围");
							return;
						}
						try
						{
							// Non-numeric input throws NumberFormatException, which the empty
							// catch swallows, so nothing is posted. When begin already parsed,
							// valueAgeBegin still keeps the new value.
							valueAgeBegin = Integer.parseInt(begin);
							valueAgeEnd = Integer.parseInt(end);
							// For begin 40 and end 30 a toast is shown and nothing is posted, but
							// both fields still hold 40 and 30.
							if(valueAgeBegin>valueAgeEnd)
							{
								AppUtils.showToast("开始年龄不能大于结束年龄");
								return;
							}else
							{
							    // The range is saved before the event is posted, so the next
							    // dialog opens with exactly the range just applied.
							    ageScope_search_txt = valueAgeBegin +"-"+ valueAgeEnd;
							    if (sm != null) 
							    {
	                                sm.d();
	                            }
							    LogUtil.debug("Test", "valueAgeBegin:"+valueAgeBegin+"---valueAgeEnd:"+valueAgeEnd);
							    // The event is posted before the video fragment is shown, so the
							    // filter is already out when that screen appears.
							    EventBusHelper.getInstance().post(new EventIndexAgeSearch(valueAgeBegin,valueAgeEnd));//向首页手动搜索发送年龄筛选
							    mActivity.showVideoFragment();
							}
						}catch (Exception e) {
						}
						
					}
				});
			} else if (id == IdRes.body_menu_left_speed) {//急速约会
            startActivity(new Intent(mActivity, SpeedDatingActivity.class));
        } else if (id == IdRes.body_menu_left_chat_power) {//嗨聊特权
            startActivity(new Intent(mActivity, ChatPowerActivity.class));
        } else if (id == IdRes.body_menu_left_member) {// VIP会员
            startActivity(new Intent(mActivity, MyMemberActivity.class));
        } else if (id == IdRes.body_menu_left_dynamic) {// 发布动态
            startActivity(new Intent(mActivity, MyDynamicActivity.class));
        } else if (id == IdRes.body_menu_left_recharge) {// 充值中心
            startActivity(new Intent(mActivity, RechargeCenterActivity.class));
        } else if (id == IdRes.body_menu_left_chatka) {// 认证列表
            startActivity(new Intent(mActivity, AuthChatkaActivity.class));
        } else if (id == IdRes.body_menu_left_money) {// 我的钱包
            // The wallet entry always passes "0" as forceGuide.
            openMyWalletActivity("0");
        } else if (id == IdRes.body_menu_left_share) {// 分享
            startActivity(new Intent(mActivity, ShareMoneyActivity.class));
        } else if (id == IdRes.body_menu_left_secretlove) {// 暗恋被发现活动页面
            startActivity(new Intent(mActivity, DarkLoveActivity.class));
        } else if (id == IdRes.body_menu_left_setting) {// setting
            UmsAgent.e(mActivity, "settingBtnClick");
            startActivity(new Intent(mActivity, SettingPageActivity.class));
        }

    }
	/**
	 * Written only by the age dialog listener; they keep the last parsed values, including ones
	 * the listener rejected.
	 */
	private int	valueAgeBegin;
	private int valueAgeEnd;
	
	/**
	 * Public so other code can open the wallet with its own forceGuide value, which is passed as a
	 * string extra.
	 */
	public void openMyWalletActivity(String forceGuide) {
        Intent i = new Intent(mActivity, MyWalletActivity.class);
        i.putExtra("forceGuide", forceGuide);
        startActivity(i);
    }
   

    /**
     * Returns without change unless the URL starts with "http", which also admits "https".
     * Otherwise it writes the URL into LookApplication's user so myinfo and the app share it.
     * isSave is not read.
     */
    public void setImageByUrl(String url, boolean isSave) {
        if (StringUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }

        User newuser = LookApplication.getInstance().getUser();
        newuser.setIconUrl(url);
        LookApplication.getInstance().setUser(newuser);
        myinfo = newuser;
        // The URL is stored as the view's tag, and the placeholder is set before the asynchronous
        // load replaces it.
        iv_menu_left_header.setTag(url);
        iv_menu_left_header.setImageBitmap(defaultImage);
        if (!StringUtils.isEmpty(url)) {
            LookApplication.getInstance().getImageLoader().loadImage(url, ImageDisplayHelper.getImageListener(iv_menu_left_header), 0, 0, true);
        }

    }

    /**
     * The null check lets callers use this before onViewCreated has found the view.
     */
    public void setRedDocGone() {
        if (img_menu_left_red_doc != null) {
            img_menu_left_red_doc.setVisibility(View.GONE);
        }
    }

}
