/*
 * Shows the signed-in user's own profile page. Each onResume asks RequestManager for
 * "/user/myInfo" with this activity as the HttpCallback, and onSuccess hands the returned User to
 * setUserInfo. setUserInfo fills the header, the detail rows, a swipeable photo/video pager with
 * dot indicators, the interest chip sections and a Q&A block, and turns dictionary IDs into
 * display names through DictionaryCache. ll_space_all stays hidden from initView until a load
 * succeeds, and a failed load shows a toast and closes the screen. EventBus nickname and age
 * events patch the header between loads, using the subscription made in onCreate and released in
 * onDestroy.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources.DrawableRes;
import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.AppResources.ResColor;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.dict.DictionaryCache;
import com.app.entity.model.MediaView;
import com.app.entity.model.MyQa;
import com.app.entity.model.User;
import com.app.entity.response.MyInfoResponse;
import com.app.event.EventUpdateAge;
import com.app.event.EventUpdateNick;
import com.app.lookUI.LookBaseActivity;
import com.app.widget.GalleryViewPager;
import com.app.widget.viewflow.AutoNextLineLinearlayout;
import com.app.widget.viewflow.MyQALayout;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the member row and as the HttpCallback for its own profile
 * request, so every request lifecycle step for this screen comes back through the methods below.
 */
public class MySpaceInfoActivity extends LookBaseActivity implements OnClickListener, HttpCallback {

	private ImageView iv_space_video_chat, iv_space_msg_chat;
	private ImageView iv_space_info_sex, iv_my_space_info_vip;
	private TextView tv_space_info_age, tv_space_info_const,tv_space_info_distance, tv_space_info_work, tv_space_info_work_field,
			tv_space_info_company, tv_space_info_address, tv_space_info_haunt,
			tv_space_info_signed;
	private TextView tv_auto_tags, tv_space_my_interest, tv_space_myqa,
			tv_my_space_info_nick;
	private LinearLayout ll_auto_tags, ll_auto_sports, ll_auto_musics,
			ll_auto_foods, ll_auto_movies, ll_auto_books, ll_auto_travels;
	private LinearLayout ll_space_all, mLlDot;
	private GalleryViewPager viewpager_space_info;
	private AutoNextLineLinearlayout auto_tags_Layout, auto_sports_Layout,
			auto_musics_Layout, auto_foods_Layout, auto_movies_Layout,
			auto_books_Layout, auto_travels_Layout;
	private ActionBarFragment actionBarFragment;
	private MyQALayout my_qa_layout; // 我的问答
	private ViewPageImageAdapter viewPageImageAdapter;
	private RelativeLayout rv_my_space_info_member;
	/**
	 * Profile being shown; starts as the "userBase" intent extra and is replaced by every User
	 * that setUserInfo receives, so the edit button always passes the latest loaded copy.
	 */
	private User spaceUser;
	/**
	 * Read once in onCreate from the application; isCurrentUser compares its ID with spaceUser's
	 * to decide whether the chat buttons appear.
	 */
	private User currentUser; /* 当前用户信息 */
	private DictionaryCache lookDataPool;
	/**
	 * Page the pager is reset to after each load; it is not reassigned in this class, so every
	 * reload jumps back to page 0.
	 */
	private int currentImagePosition = 0;
	private LayoutInflater inflater;
	/**
	 * Index of the dot currently drawn as selected; onPageSelected reads it to clear the old dot
	 * before marking the new one.
	 */
	private int curIndex = 0;
	/**
	 * Backing list read by ViewPageImageAdapter; setUserInfo clears and refills it on each load,
	 * and after a load it holds at least one entry.
	 */
	private List<MediaView> listImage = new ArrayList<MediaView>();
	/**
	 * Placeholder text shown in grey for any profile field that is empty or whose dictionary
	 * lookup yields no name.
	 */
	private final String EMPTY_HINT = "未设置";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onRestoreInstanceState(savedInstanceState);
		setContentView(LayoutRes.activity_my_space_info_layout);
		// Subscribes the onEventMainThread handlers below; the matching unregister is in
		// onDestroy.
		EventBus.getDefault().register(this);

		currentUser = LookApplication.getInstance().getUser();
		spaceUser = (User) getIntent().getSerializableExtra("userBase");
		lookDataPool = DictionaryCache.getInstance(mContext);
		initView();
		actionBarFragment.setRightButtonMode(5);
		// Opens the editor with spaceUser; when the user comes back, onResume reloads the profile
		// so the edits appear here.
		actionBarFragment.setRightButton("编辑", new ActionBarFragment.OnActionBarRightClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MySpaceInfoActivity.this, InfoEditActivity.class);
				intent.putExtra("userBase", spaceUser);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the first start as well as on every return to the screen, so the profile is
		// always fetched again rather than kept from an earlier load.
		getMyUserInfo();
	}

	private void initView() {
		actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(IdRes.action_bar_fragment);
		actionBarFragment.setLeftButton(DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		iv_space_video_chat = (ImageView) findViewById(IdRes.iv_my_space_video_chat);
		iv_space_msg_chat = (ImageView) findViewById(IdRes.iv_my_space_msg_chat);
		iv_space_video_chat.setOnClickListener(this);
		iv_space_msg_chat.setOnClickListener(this);
		ll_space_all = (LinearLayout) findViewById(IdRes.ll_my_space_all);
		// The whole content block stays hidden until setUserInfo finishes filling it, so
		// half-filled views are never shown.
		ll_space_all.setVisibility(View.GONE);
		tv_my_space_info_nick = (TextView) findViewById(IdRes.tv_my_space_info_nick);
		iv_my_space_info_vip = (ImageView) findViewById(IdRes.iv_my_space_info_vip);
		rv_my_space_info_member = (RelativeLayout) findViewById(IdRes.rv_my_space_info_member);
		iv_space_info_sex = (ImageView) findViewById(IdRes.iv_my_space_info_sex);
		tv_space_info_age = (TextView) findViewById(IdRes.tv_my_space_info_age);
		tv_space_info_const = (TextView) findViewById(IdRes.tv_my_space_info_const);
		tv_space_info_distance = (TextView) findViewById(IdRes.tv_my_space_info_distance);
		rv_my_space_info_member.setOnClickListener(this);
		tv_space_info_work = (TextView) findViewById(IdRes.tv_my_space_info_work);
		tv_space_info_work_field = (TextView) findViewById(IdRes.tv_my_space_info_work_field);
		tv_space_info_company = (TextView) findViewById(IdRes.tv_my_space_info_company);
		tv_space_info_address = (TextView) findViewById(IdRes.tv_my_space_info_address);
		tv_space_info_haunt = (TextView) findViewById(IdRes.tv_my_space_info_haunt);
		tv_space_info_signed = (TextView) findViewById(IdRes.tv_my_space_info_signed);
		mLlDot = (LinearLayout) findViewById(IdRes.ll_dot_my_space_images);
		viewpager_space_info = (GalleryViewPager) findViewById(IdRes.viewpager_my_space_info);
		// The adapter is attached while listImage is still empty, so the pager shows no pages
		// until the first successful load.
		viewPageImageAdapter = new ViewPageImageAdapter();
		viewpager_space_info.setAdapter(viewPageImageAdapter);
		viewpager_space_info.setCurrentItem(currentImagePosition);
		tv_auto_tags = (TextView) findViewById(IdRes.tv_auto_tags);
		ll_auto_tags = (LinearLayout) findViewById(IdRes.ll_auto_tags);
		auto_tags_Layout = (AutoNextLineLinearlayout) findViewById(IdRes.auto_tags);
		tv_space_my_interest = (TextView) findViewById(IdRes.tv_my_space_my_interest);
		ll_auto_sports = (LinearLayout) findViewById(IdRes.ll_auto_sports);
		auto_sports_Layout = (AutoNextLineLinearlayout) findViewById(IdRes.auto_sports);
		ll_auto_musics = (LinearLayout) findViewById(IdRes.ll_auto_musics);
		auto_musics_Layout = (AutoNextLineLinearlayout) findViewById(IdRes.auto_musics);
		ll_auto_foods = (LinearLayout) findViewById(IdRes.ll_auto_foods);
		auto_foods_Layout = (AutoNextLineLinearlayout) findViewById(IdRes.auto_foods);
		ll_auto_movies = (LinearLayout) findViewById(IdRes.ll_auto_movies);
		auto_movies_Layout = (AutoNextLineLinearlayout) findViewById(IdRes.auto_movies);
		ll_auto_books = (LinearLayout) findViewById(IdRes.ll_auto_books);
		auto_books_Layout = (AutoNextLineLinearlayout) findViewById(IdRes.auto_books);
		ll_auto_travels = (LinearLayout) findViewById(IdRes.ll_auto_travels);
		auto_travels_Layout = (AutoNextLineLinearlayout) findViewById(IdRes.auto_travels);
		tv_space_myqa = (TextView) findViewById(IdRes.tv_my_space_myqa);
		my_qa_layout = (MyQALayout) findViewById(IdRes.my_qa_layout);
		inflater = getLayoutInflater();

	}

	private void setUserInfo(User user) {
		// A null user is ignored, which leaves whatever was shown before in place.
		if (user != null) {
			spaceUser = user;
			if (lookDataPool == null) {
				lookDataPool = DictionaryCache.getInstance(mContext);
			}
			if (actionBarFragment != null) {
				actionBarFragment.setTitle(user.getNickName());
			}
			tv_my_space_info_nick.setText(user.getNickName());
			LookApplication.getInstance().setVipIcon(user.getVipLevel(), iv_my_space_info_vip);

			// The member row appears only when the user's VIP level is negative and the
			// application's VIP status equals 1; in every other case it is hidden.
			if (user.getVipLevel() < 0
					&& LookApplication.getInstance().getVipStatus() == 1) {
				rv_my_space_info_member.setVisibility(View.VISIBLE);
			} else {
				rv_my_space_info_member.setVisibility(View.GONE);
			}

			// A sex value of 0 gets the boy icon; any other value gets the girl icon.
			if (user.getSex() == 0) {
				iv_space_info_sex.setBackgroundResource(DrawableRes.yh_boy_icon);
			} else {
				iv_space_info_sex.setBackgroundResource(DrawableRes.yh_girl_icon);
			}
			tv_space_info_age.setText(user.getAge() + "岁");

			// Unlike the other rows, an empty distance hides the view entirely, so its placeholder
			// text and grey colour are set but never seen.
			String distance = user.getDistance();
			if (!StringUtils.isEmpty(distance)) {
				tv_space_info_distance.setText(distance + "KM");
				tv_space_info_distance.setVisibility(View.VISIBLE);
				tv_space_info_distance.setTextColor(getResources().getColor(ResColor.color_6C6C6C));
			} else {
				tv_space_info_distance.setText(EMPTY_HINT);
				tv_space_info_distance.setTextColor(getResources().getColor(ResColor.color_9c9c9c));
				tv_space_info_distance.setVisibility(View.GONE);
			}

			String consName = user.getConstellation();
			if (!StringUtils.isEmpty(consName)) {
				// The constellation uses white text when set, while the other filled rows use dark
				// grey; empty falls back to the grey placeholder.
				tv_space_info_const.setText(consName);
				tv_space_info_const.setTextColor(getResources().getColor(ResColor.white));
			} else {
				tv_space_info_const.setText(EMPTY_HINT);
				tv_space_info_const.setTextColor(getResources().getColor(ResColor.color_9c9c9c));
			}

			// Industry and work domain are stored as IDs and resolved to names against the cached
			// dictionary lists; an ID with no match takes the placeholder branch whenever the
			// lookup yields an empty name.
			String jobName = lookDataPool.findName(lookDataPool.getIndustries(), user.getIndustryId());
			if (!StringUtils.isEmpty(jobName)) {
				tv_space_info_work.setText(jobName);
				tv_space_info_work.setTextColor(getResources().getColor(ResColor.color_6C6C6C));
			} else {
				tv_space_info_work.setText(EMPTY_HINT);
				tv_space_info_work.setTextColor(getResources().getColor(ResColor.color_9c9c9c));
			}

			String field = lookDataPool.findName(lookDataPool.getWorks(), user.getWorkDomain());
			if (!StringUtils.isEmpty(field)) {
				tv_space_info_work_field.setText(field);
				tv_space_info_work_field.setTextColor(getResources().getColor(ResColor.color_6C6C6C));
			} else {
				tv_space_info_work_field.setText(EMPTY_HINT);
				tv_space_info_work_field.setTextColor(getResources().getColor(ResColor.color_9c9c9c));
			}

			String companyName = user.getCompanyName();
			if (!StringUtils.isEmpty(companyName)) {
				tv_space_info_company.setText(companyName);
				tv_space_info_company.setTextColor(getResources().getColor(ResColor.color_6C6C6C));
			} else {
				tv_space_info_company.setText(EMPTY_HINT);
				tv_space_info_company.setTextColor(getResources().getColor(ResColor.color_9c9c9c));
			}

			// Only the home province ID is resolved for the address, so the row shows a province
			// name at most.
			String address = lookDataPool.findName(lookDataPool.getAreas(), user.getHomeProvinceId());
			if (!StringUtils.isEmpty(address)) {
				tv_space_info_address.setText(address);
				tv_space_info_address.setTextColor(getResources().getColor(ResColor.color_6C6C6C));
			} else {
				tv_space_info_address.setText(EMPTY_HINT);
				tv_space_info_address.setTextColor(getResources().getColor(ResColor.color_9c9c9c));
			}

			String haunt = user.getHauntAbout();
			if (!StringUtils.isEmpty(haunt)) {
				tv_space_info_haunt.setText(haunt);
				tv_space_info_haunt.setTextColor(getResources().getColor(ResColor.color_6C6C6C));
			} else {
				tv_space_info_haunt.setText(EMPTY_HINT);
				tv_space_info_haunt.setTextColor(getResources().getColor(ResColor.color_9c9c9c));
			}

			String signed = user.getSignature();
			if (!StringUtils.isEmpty(signed)) {
				tv_space_info_signed.setText(signed);
				tv_space_info_signed.setTextColor(getResources().getColor(ResColor.color_6C6C6C));
			} else {
				tv_space_info_signed.setText(EMPTY_HINT);
				tv_space_info_signed.setTextColor(getResources().getColor(ResColor.color_9c9c9c));
			}

			if (viewPageImageAdapter == null) {
				viewPageImageAdapter = new ViewPageImageAdapter();
				viewpager_space_info.setAdapter(viewPageImageAdapter);
			}
			// The list is cleared before refilling so pages from the previous load do not pile up
			// on each resume.
			listImage.clear();

			List<MediaView> list = user.getMediaViews();
			if (list != null && list.size() != 0) {
				listImage.addAll(user.getMediaViews());
			} else {
				// With no media views the pager falls back to one type-0 entry holding the icon
				// URL. For example, a user with no uploads gets one page, one dot and no play
				// button.
				MediaView mv = new MediaView(0, user.getIconUrl());
				listImage.add(mv);
			}

			// Because getItemPosition returns POSITION_NONE, this notify makes the pager destroy
			// and rebuild every page from the refreshed list.
			viewPageImageAdapter.notifyDataSetChanged();
			viewpager_space_info.setCurrentItem(currentImagePosition);
			viewpager_space_info.setVisibility(View.VISIBLE);
			// Dots are rebuilt to match the page count; given the fallback above, the count here
			// is at least 1.
			setOvalLayout(listImage.size());

			if (inflater == null) {
				inflater = getLayoutInflater();
			}

			// The shared interest title shows if any of the six liked-item lists is non-empty;
			// tags are not counted, since they have their own title, which setInfoTags toggles.
			if ((user.getLikeSports() != null && user.getLikeSports().size() != 0)
					|| (user.getLikeMusics() != null && user.getLikeMusics().size() != 0)
					|| (user.getLikeFoods() != null && user.getLikeFoods().size() != 0)
					|| (user.getLikeMovies() != null && user.getLikeMovies().size() != 0)
					|| (user.getLikeBooks() != null && user.getLikeBooks().size() != 0)
					|| (user.getLikeTravels() != null && user.getLikeTravels().size() != 0)) {
				tv_space_my_interest.setVisibility(View.VISIBLE);
			} else {
				tv_space_my_interest.setVisibility(View.GONE);
			}

			// 标签
			setInfoTags(inflater, lookDataPool.findNames(lookDataPool.getTags(), user.getTags()));
			// 运动
			setInfoSports(inflater, lookDataPool.findNames(lookDataPool.getSports(), user.getLikeSports()));
			// 音乐
			setInfoMusics(inflater, lookDataPool.findNames(lookDataPool.getMusics(), user.getLikeMusics()));
			// 美食
			setInfoFoods(inflater, lookDataPool.findNames(lookDataPool.getFoods(), user.getLikeFoods()));
			// 电影
			setInfoMovies(inflater, lookDataPool.findNames(lookDataPool.getMovies(), user.getLikeMovies()));
			// 图书
			setInfoBooks(inflater, lookDataPool.findNames(lookDataPool.getBooks(), user.getLikeBooks()));
			// 旅游
			setInfoTravels(inflater, lookDataPool.findNames(lookDataPool.getTravels(), user.getLikeTravels()));
			// 问答
			setMyQaData(user.getAnswerViews(), lookDataPool);

			ll_space_all.setVisibility(View.VISIBLE);
			// Chat buttons are hidden on the viewer's own profile and shown for anyone else,
			// including when either user is null.
			if (isCurrentUser()) {
				iv_space_video_chat.setVisibility(View.GONE);
				iv_space_msg_chat.setVisibility(View.GONE);
			} else {
				iv_space_video_chat.setVisibility(View.VISIBLE);
				iv_space_msg_chat.setVisibility(View.VISIBLE);
			}
		}
	}

	private void getMyUserInfo() {
		// The response arrives through onResponeStart, onSuccess or onFailure below, tagged with
		// the API name "/user/myInfo".
		RequestManager.getInstance().getMyInfo(MyInfoResponse.class, this);
	}

	@Override
	public void onResponeStart(final String apiName) {
		// Only the profile request opens the loading dialog, but the back-cancel hook below is
		// attached to whatever dialog exists for any API name.
		if ("/user/myInfo".equals(apiName)) {
			showLoadingDialog("加载中...");
		}
		LoadingDialog loadingDialog = getLoadingDialog();
		if (loadingDialog != null) {
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

				@Override
				public void onBackCancel(DialogInterface dialog) {
					// Pressing back on the dialog cancels the request matching apiName, so no
					// callback updates the screen afterwards.
					RequestManager.getInstance().cancelTask(
							MySpaceInfoActivity.this, apiName);
				}
			});
		}
	}

	@Override
	public void onLoading(String apiName, long bytesWritten, long totalSize) {

	}

	@Override
	public void onSuccess(String apiName, Object data) {
		// The dialog is dismissed before the finishing check so it closes even when the activity
		// is already going away.
		dismissLoadingDialog();
		// Views are not touched once the activity is finishing, so a late response is dropped.
		if (!isFinishing()) {
			if ("/user/myInfo".equals(apiName)
					&& data != null && data instanceof MyInfoResponse) {
				MyInfoResponse response = (MyInfoResponse) data;
				if (response != null) {
					User user = response.getUser();
					setUserInfo(user);
				}
			}
		}
	}

	@Override
	public void onFailure(String apiName, Throwable error, int statusCode,
			String content) {
		// A failed profile load closes the screen, since there is nothing to show. For other API
		// names, the server's content text is toasted when it is non-empty.
		dismissLoadingDialog();
		if ("/user/myInfo".equals(apiName)) {
			AppUtils.showToast("获取会员信息失败！");
			finish();
		} else {
			if (!StringUtils.isEmpty(content))
				AppUtils.showToast(content);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the member row is matched here; it opens the membership screen.
		if (id == IdRes.rv_my_space_info_member) {
			Intent intent = new Intent(MySpaceInfoActivity.this, MyMemberActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Builds one page per entry in listImage, inflated fresh for each position, with a play button
	 * for video entries.
	 */
	public class ViewPageImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listImage != null ? listImage.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the view that instantiateItem returns, so identity
			// comparison is enough.
			return arg0.equals(arg1);
		}

		public MediaView getItem(int position) {
			return  listImage != null && position < listImage.size() ? listImage.get(position) : null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE for every page makes notifyDataSetChanged drop all current
			// pages, so a reload never leaves stale images in view.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup arg0) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(mContext, LayoutRes.space_info_images_item_layout, null);
			final ImageView imageview = (ImageView) view.findViewById(IdRes.iv_space_info_images_item_image);
			ImageView imageview_play = (ImageView) view.findViewById(IdRes.iv_space_info_images_item_play);

			final MediaView mediaView = getItem(position);
			String imgUrl = mediaView.getImageUrl();
			// The image loads only when a URL is present. The same drawable serves as placeholder
			// and as error image, and CenterCrop fills the frame.
			if(!StringUtils.isEmpty(imgUrl)){
				Glide.with(mContext).load(imgUrl).dontAnimate()
				.placeholder(DrawableRes.msg_image_bg)
				.error(DrawableRes.msg_image_bg)
				.bitmapTransform(new CenterCrop(mContext))
				.into(imageview);
			}

			if (imageview != null && mediaView != null) {
				// Type 1 marks a video: the play button opens VideoActivity with the video URL,
				// and the tap is ignored when that URL is empty. Other types hide the play button.
				if (mediaView.getType() == 1) {
					imageview_play.setVisibility(View.VISIBLE);
					imageview_play.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!StringUtils.isEmpty(mediaView.getVideoUrl())) {
								Intent intent = new Intent(MySpaceInfoActivity.this, VideoActivity.class);
								intent.putExtra("videoUrl", mediaView.getVideoUrl());
								startActivity(intent);
							}
						}
					});
				} else {
					imageview_play.setVisibility(View.GONE);
					imageview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			}
			((ViewPager) container).addView(view);
			return view;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	public void setOvalLayout(int count) {
		// A count of zero leaves the old dots and page listener as they were.
		if (count > 0) {
			// Old dots are removed first so a reload with fewer pages does not keep extra dots.
			mLlDot.removeAllViews();
			for (int i = 0; i < count; i++) {
				mLlDot.addView(LayoutInflater.from(this).inflate(
						LayoutRes.gift_dot, null));
			}
			// The first dot is marked selected to match the pager being reset to page 0.
			mLlDot
					.getChildAt(0)
					.findViewById(IdRes.v_dot)
					.setBackgroundResource(
							DrawableRes.gift_dot_selected);
			// The listener is replaced on each rebuild so it keeps working with the new set of
			// dots.
			viewpager_space_info.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int pos) {
					// Swiping from page 0 to page 2 resets dot 0 to normal, marks dot 2 selected
					// and stores 2 in curIndex for the next swipe.
					mLlDot
							.getChildAt(curIndex)
							.findViewById(IdRes.v_dot)
							.setBackgroundResource(
									DrawableRes.gift_dot_normal);
					mLlDot
							.getChildAt(pos)
							.findViewById(IdRes.v_dot)
							.setBackgroundResource(
									DrawableRes.gift_dot_selected);
					curIndex = pos;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		}
	}

	/**
	 * 我的问答
	 * 
	 * @param list
	 */
	private void setMyQaData(List<MyQa> list, DictionaryCache lookDataPool) {
		// The Q&A title is shown only when there are answers; the dictionary is passed on so the
		// layout can resolve names itself.
		if (list != null && list.size() != 0) {
			tv_space_myqa.setVisibility(View.VISIBLE);
			my_qa_layout.setQas(list, lookDataPool);
		} else {
			tv_space_myqa.setVisibility(View.GONE);
		}
	}

	/**
	 * 标签
	 */
	private void setInfoTags(LayoutInflater inflater, List<String> list) {
		// Chips are cleared first so repeated loads on resume do not duplicate them.
		auto_tags_Layout.removeAllViews();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				// Each name becomes its own chip inflated from textview_item. This section also
				// toggles its own title, while the liked-item sections share the interest title
				// set in setUserInfo.
				View tagView = inflater.inflate(LayoutRes.textview_item, null);
				TextView tv_text_tags = (TextView) tagView.findViewById(IdRes.tv_text_tag);
				tv_text_tags.setBackgroundResource(DrawableRes.info_tags_bg);
				tv_text_tags.setTextColor(getResources().getColor(ResColor.color_475c76));
				tv_text_tags.setText(list.get(i));
				auto_tags_Layout.addView(tagView);
			}
			ll_auto_tags.setVisibility(View.VISIBLE);
			tv_auto_tags.setVisibility(View.VISIBLE);
		} else {
			ll_auto_tags.setVisibility(View.GONE);
			tv_auto_tags.setVisibility(View.GONE);
		}
	}

	/**
	 * 运动
	 * 
	 * @param inflater
	 */
	private void setInfoSports(LayoutInflater inflater, List<String> list) {
		// Same chip-building pattern as tags; only the background and text colour differ, and just
		// the section row is toggled.
		auto_sports_Layout.removeAllViews();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				View sportsView = inflater.inflate(LayoutRes.textview_item,
						null);
				TextView tv_text_sport = (TextView) sportsView
						.findViewById(IdRes.tv_text_tag);
				tv_text_sport.setBackgroundResource(DrawableRes.info_sports_bg);
				tv_text_sport.setTextColor(getResources().getColor(ResColor.color_13602d));
				tv_text_sport.setText(list.get(i));
				auto_sports_Layout.addView(sportsView);
			}
			ll_auto_sports.setVisibility(View.VISIBLE);
		} else {
			ll_auto_sports.setVisibility(View.GONE);
		}
	}

	/**
	 * 音乐
	 * 
	 * @param inflater
	 */
	private void setInfoMusics(LayoutInflater inflater, List<String> list) {
		// Music chips follow the same clear, build and toggle pattern with their own background
		// and colour.
		auto_musics_Layout.removeAllViews();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				View musicsView = inflater.inflate(LayoutRes.textview_item, null);
				TextView tv_text_musics = (TextView) musicsView.findViewById(IdRes.tv_text_tag);
				tv_text_musics.setBackgroundResource(DrawableRes.info_musics_bg);
				tv_text_musics.setTextColor(getResources().getColor(ResColor.color_344da1));
				tv_text_musics.setText(list.get(i));
				auto_musics_Layout.addView(musicsView);
			}
			ll_auto_musics.setVisibility(View.VISIBLE);
		} else {
			ll_auto_musics.setVisibility(View.GONE);
		}
	}

	/**
	 * 美食
	 * 
	 * @param inflater
	 */
	private void setInfoFoods(LayoutInflater inflater, List<String> list) {
		// Food chips follow the same clear, build and toggle pattern with their own background and
		// colour.
		auto_foods_Layout.removeAllViews();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				View foodsView = inflater.inflate(LayoutRes.textview_item, null);
				TextView tv_text_foods = (TextView) foodsView.findViewById(IdRes.tv_text_tag);
				tv_text_foods.setBackgroundResource(DrawableRes.info_foods_bg);
				tv_text_foods.setTextColor(getResources().getColor(ResColor.color_b73721));
				tv_text_foods.setText(list.get(i));
				auto_foods_Layout.addView(foodsView);
			}
			ll_auto_foods.setVisibility(View.VISIBLE);
		} else {
			ll_auto_foods.setVisibility(View.GONE);
		}
	}

	/**
	 * 电影
	 * 
	 * @param inflater
	 */
	private void setInfoMovies(LayoutInflater inflater, List<String> list) {
		// Movie chips follow the same clear, build and toggle pattern with their own background
		// and colour.
		auto_movies_Layout.removeAllViews();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				View moviesView = inflater.inflate(LayoutRes.textview_item, null);
				TextView tv_text_movies = (TextView) moviesView.findViewById(IdRes.tv_text_tag);
				tv_text_movies.setBackgroundResource(DrawableRes.info_movies_bg);
				tv_text_movies.setTextColor(getResources().getColor(ResColor.color_51507d));
				tv_text_movies.setText(list.get(i));
				auto_movies_Layout.addView(moviesView);
			}
			ll_auto_movies.setVisibility(View.VISIBLE);
		} else {
			ll_auto_movies.setVisibility(View.GONE);
		}
	}

	/**
	 * 图书
	 * 
	 * @param inflater
	 */
	private void setInfoBooks(LayoutInflater inflater, List<String> list) {
		// Book chips follow the same clear, build and toggle pattern with their own background and
		// colour.
		auto_books_Layout.removeAllViews();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				View booksView = inflater
						.inflate(LayoutRes.textview_item, null);
				TextView tv_text_books = (TextView) booksView
						.findViewById(IdRes.tv_text_tag);
				tv_text_books.setBackgroundResource(DrawableRes.info_books_bg);
				tv_text_books.setTextColor(getResources().getColor(ResColor.color_af881c));
				tv_text_books.setText(list.get(i));
				auto_books_Layout.addView(booksView);
			}
			ll_auto_books.setVisibility(View.VISIBLE);
		} else {
			ll_auto_books.setVisibility(View.GONE);
		}
	}

	/**
	 * 旅游
	 * 
	 * @param inflater
	 */
	private void setInfoTravels(LayoutInflater inflater, List<String> list) {
		// Travel chips follow the same clear, build and toggle pattern with their own background
		// and colour.
		auto_travels_Layout.removeAllViews();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				View travelsView = inflater.inflate(LayoutRes.textview_item, null);
				TextView tv_text_travels = (TextView) travelsView.findViewById(IdRes.tv_text_tag);
				tv_text_travels.setBackgroundResource(DrawableRes.info_travels_bg);
				tv_text_travels.setTextColor(getResources().getColor(ResColor.color_3a7a9f));
				tv_text_travels.setText(list.get(i));
				auto_travels_Layout.addView(travelsView);
			}
			ll_auto_travels.setVisibility(View.VISIBLE);
		} else {
			ll_auto_travels.setVisibility(View.GONE);
		}
	}

	private boolean isCurrentUser() {
		// Returns true only when both users are present and their IDs are equal by equals; a
		// missing user counts as someone else.
		if (currentUser == null || spaceUser == null
				|| !currentUser.getId().equals(spaceUser.getId()))
			return false;
		return true;
	}

	/**
	 * Called by EventBus on the main thread. Only the body nickname text is updated, not the
	 * action bar title, and an empty nickname is ignored.
	 */
	public void onEventMainThread(EventUpdateNick event) {
		if(event != null){
			String nick = event.getNickname();
			if(!StringUtils.isEmpty(nick)){
				tv_my_space_info_nick.setText(nick);
			}
		}
	}
	
	public void onEventMainThread(EventUpdateAge event) {
		if(event != null){
			int age = event.getNewAge();
			// A new age of -1 is treated as no change, so the label keeps its previous value.
			if(age != -1){
				tv_space_info_age.setText(age + "岁");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here ends the subscription made in onCreate, so the bus holds no reference
		// to the destroyed activity and delivers no events to it.
		EventBus.getDefault().unregister(this);
	}
	
}
