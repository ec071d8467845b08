/*
 * Shows one user's profile page. The User passed as the "userBase" extra is rendered straight away
 * when it is the logged-in user, with an edit action. For anyone else the page first fetches a
 * fresh copy from the server and offers a blacklist action. setUserInfo fills the text rows, the
 * image/video pager with its dot indicator, the tag and interest chips and the Q&A block, then
 * reveals the hidden content container. Network results return through the HttpCallback methods,
 * which branch on API path strings that must match across onResponeStart, onSuccess and onFailure.
 * Video chat needs RECORD_AUDIO, requested through SpaceInfoActivityPermissionsDispatcher.
 */
package com.app.lookUI.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.LookApplication;
import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.dict.DictionaryCache;
import com.app.entity.model.MediaView;
import com.app.entity.model.MyQa;
import com.app.entity.model.User;
import com.app.entity.request.BlackAddRequest;
import com.app.entity.request.BlackDelRequest;
import com.app.entity.request.UserInfoRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.entity.response.UserInfoResponse;
import com.app.event.PullBlackStatus;
import com.app.lookUI.LookBaseActivity;
import com.app.widget.GalleryViewPager;
import com.app.widget.dialog.PullBlacklistDialog;
import com.app.widget.viewflow.AutoNextLineLinearlayout;
import com.app.widget.viewflow.MyQALayout;
import com.base.BaseApplication;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.PermissionUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.image.ImageFileUtil;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SpaceInfoActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {

    /**
     * Placeholder text for any empty profile field. It is always paired with the grey
     * color_9c9c9c, while filled fields use a darker or white color.
     */
    private final String EMPTY_HINT = "未设置";
    private ImageView iv_space_msg_chat;
    private ImageView iv_space_video_chat;
    private ActionBarFragment actionBarFragment;
    /**
     * 个人信息
     */
    private LinearLayout ll_space_all;
    private ImageView iv_space_info_sex;
    private TextView tv_space_info_age;
    private TextView tv_space_info_const;
    private TextView tv_space_info_distance;
    private TextView tv_space_info_work;
    private TextView tv_space_info_work_field;
    private TextView tv_space_info_company;
    private TextView tv_space_info_address;
    private TextView tv_space_info_haunt;
    private TextView tv_space_info_signed;
    /**
     * ViewPager 图片滑动
     */
    private LinearLayout mLlDot;
    private GalleryViewPager viewpager_space_info;
    /**
     * Only ever read, so every refresh of the pager jumps back to the first page (index 0).
     */
    private int currentImagePosition = 0;
    /**
     * Index of the dot that is currently highlighted. onPageSelected un-highlights this child
     * before highlighting the new page, so it must stay in step with the pager.
     */
    private int curIndex = 0;    //小圆点
    private ViewPageImageAdapter viewPageImageAdapter;
    /**
     * Backing list shared with ViewPageImageAdapter, which reads it directly. Any change must be
     * followed by notifyDataSetChanged, or the pager shows stale pages.
     */
    private List<MediaView> listImage = new ArrayList<>();
    /**
     * 标签
     */
    private TextView tv_auto_tags;
    private LinearLayout ll_auto_tags;
    private AutoNextLineLinearlayout auto_tags_Layout;
    /**
     * 我的兴趣
     */
    private TextView tv_space_my_interest;
    private LinearLayout ll_auto_sports;
    private AutoNextLineLinearlayout auto_sports_Layout;

    private LinearLayout ll_auto_musics;
    private AutoNextLineLinearlayout auto_musics_Layout;

    private LinearLayout ll_auto_foods;
    private AutoNextLineLinearlayout auto_foods_Layout;

    private LinearLayout ll_auto_movies;
    private AutoNextLineLinearlayout auto_movies_Layout;

    private LinearLayout ll_auto_books;
    private AutoNextLineLinearlayout auto_books_Layout;

    private LinearLayout ll_auto_travels;
    private AutoNextLineLinearlayout auto_travels_Layout;
    /**
     * 我的问答
     */
    private TextView tv_space_myqa;
    private MyQALayout my_qa_layout;

    /**
     * The logged-in user, compared by id with spaceUser to decide between the own-profile and the
     * other-profile layout.
     */
    private User currentUser;
    /**
     * The profile being shown. It starts as the intent extra and is replaced by the server copy in
     * setUserInfo, so later blacklist and chat actions use the refreshed object.
     */
    private User spaceUser;
    /**
     * Dictionary lookup used to turn the id fields and id lists on User into display names.
     */
    private DictionaryCache lookDataPool;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
        setContentView(R.layout.activity_space_info_layout);

        currentUser = LookApplication.getInstance().getCurrentUser();
        // Callers must supply a User under "userBase": the non-own branch below calls getNickName
        // on it without a null check.
        spaceUser = (User) this.getIntent().getSerializableExtra("userBase");
        lookDataPool = DictionaryCache.getInstance(mContext);

        // Must run before the branch below, which uses actionBarFragment and, through setUserInfo,
        // all the bound views.
        initView();

        // The own profile is drawn from the intent data with no network call. Other profiles are
        // fetched first so the data is current.
        if (isCurrentUser()) {
            actionBarFragment.setRightMargin(5);
            // The edit action hands the same User object to InfoEditActivity under the same
            // "userBase" key this activity reads.
            actionBarFragment.setRightText("编辑", new ActionBarFragment.OnActionBarRightClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SpaceInfoActivity.this, InfoEditActivity.class);
                    intent.putExtra("userBase", spaceUser);
                    startActivity(intent);
                }
            });
            setUserInfo(spaceUser);
        } else {
            // Sets the title from the intent data so a name shows while the request is running;
            // setUserInfo sets it again from the server copy.
            actionBarFragment.setTitle(spaceUser.getNickName());

            // padding, paddingMinus and margin all come from the identical call, so the right icon
            // gets equal padding on every side and the same margin.
            int padding = (int) ImageFileUtil.applyDimension(BaseApplication.getAppContext(), 1, 2.0f);
            int paddingMinus = (int) ImageFileUtil.applyDimension(BaseApplication.getAppContext(), 1, 2.0f);
            int margin = (int) ImageFileUtil.applyDimension(BaseApplication.getAppContext(), 1, 2.0f);
            actionBarFragment.setRightMargin(margin);
            actionBarFragment.setRightPadding(padding, paddingMinus, padding, paddingMinus);
            actionBarFragment.setRightIcon(R.drawable.icon_more, new ActionBarFragment.OnActionBarRightClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the blacklist flag as it is when the menu is opened, so the dialog
                    // can reflect the current state.
                    pullBlackUser(spaceUser.getIsBlack());
                }
            });

            // Until this request succeeds, ll_space_all stays GONE. A failure closes the activity
            // in onFailure.
            getSpaceUserInfo(spaceUser);
        }

        // Asks for RECORD_AUDIO as soon as the page opens. needs() is empty, so a grant does
        // nothing now; the video button checks the permission again itself.
        SpaceInfoActivityPermissionsDispatcher.needsWithPermissionCheck(this);
    }

    /**
     * The dialog receives the flag at open time, but the click handler re-reads
     * spaceUser.getIsBlack(). A value of 1 sends a remove request and any other value sends an add
     * request, so the action follows the latest server result.
     */
    private void pullBlackUser(int isBlack){
        PullBlacklistDialog pullBlacklistDialog = PullBlacklistDialog.newInstance(isBlack);
        pullBlacklistDialog.setListener(new PullBlacklistDialog.OnBlacklistClickListener() {
            @Override
            public void onClickPullBlacklist() {
                if(spaceUser.getIsBlack() == 1){
                    delBlackListUser(spaceUser);
                }else{
                    addBlackListUser(spaceUser);
                }
            }
        });
        pullBlacklistDialog.showDialog(getSupportFragmentManager(),this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Binds every view and wires the back and chat buttons. The content container starts hidden so
     * an empty layout never shows before data arrives.
     */
    private void initView() {
        actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
        actionBarFragment.setLeftIcon(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_space_video_chat = (ImageView) findViewById(R.id.iv_space_video_chat);
        iv_space_msg_chat = (ImageView) findViewById(R.id.iv_space_msg_chat);
        iv_space_video_chat.setOnClickListener(this);
        iv_space_msg_chat.setOnClickListener(this);

        //个人信息
        ll_space_all = (LinearLayout) findViewById(R.id.ll_space_all);
        ll_space_all.setVisibility(View.GONE);
        iv_space_info_sex = (ImageView) findViewById(R.id.iv_space_info_sex);
        tv_space_info_age = (TextView) findViewById(R.id.tv_space_info_age);
        tv_space_info_const = (TextView) findViewById(R.id.tv_space_info_const);
        tv_space_info_distance = (TextView) findViewById(R.id.tv_space_info_distance);
        tv_space_info_work = (TextView) findViewById(R.id.tv_space_info_work);
        tv_space_info_work_field = (TextView) findViewById(R.id.tv_space_info_work_field);
        tv_space_info_company = (TextView) findViewById(R.id.tv_space_info_company);
        tv_space_info_address = (TextView) findViewById(R.id.tv_space_info_address);
        tv_space_info_haunt = (TextView) findViewById(R.id.tv_space_info_haunt);
        tv_space_info_signed = (TextView) findViewById(R.id.tv_space_info_signed);

        //Vp
        mLlDot = (LinearLayout) findViewById(R.id.ll_dot_space_images);
        viewpager_space_info = (GalleryViewPager) findViewById(R.id.viewpager_space_info);
        viewPageImageAdapter = new ViewPageImageAdapter();
        // Attached while listImage is still empty, so getCount returns 0 and no pages exist until
        // setUserInfo fills the list.
        viewpager_space_info.setAdapter(viewPageImageAdapter);
        viewpager_space_info.setCurrentItem(currentImagePosition);

        //标签
        tv_auto_tags = (TextView) findViewById(R.id.tv_auto_tags);
        ll_auto_tags = (LinearLayout) findViewById(R.id.ll_auto_tags);
        auto_tags_Layout = (AutoNextLineLinearlayout) findViewById(R.id.auto_tags);
        //我的兴趣
        tv_space_my_interest = (TextView) findViewById(R.id.tv_space_my_interest);
        ll_auto_sports = (LinearLayout) findViewById(R.id.ll_auto_sports);
        auto_sports_Layout = (AutoNextLineLinearlayout) findViewById(R.id.auto_sports);

        ll_auto_musics = (LinearLayout) findViewById(R.id.ll_auto_musics);
        auto_musics_Layout = (AutoNextLineLinearlayout) findViewById(R.id.auto_musics);

        ll_auto_foods = (LinearLayout) findViewById(R.id.ll_auto_foods);
        auto_foods_Layout = (AutoNextLineLinearlayout) findViewById(R.id.auto_foods);

        ll_auto_movies = (LinearLayout) findViewById(R.id.ll_auto_movies);
        auto_movies_Layout = (AutoNextLineLinearlayout) findViewById(R.id.auto_movies);

        ll_auto_books = (LinearLayout) findViewById(R.id.ll_auto_books);
        auto_books_Layout = (AutoNextLineLinearlayout) findViewById(R.id.auto_books);

        ll_auto_travels = (LinearLayout) findViewById(R.id.ll_auto_travels);
        auto_travels_Layout = (AutoNextLineLinearlayout) findViewById(R.id.auto_travels);

        //我的Q&A展现形式
        tv_space_myqa = (TextView) findViewById(R.id.tv_space_myqa);
        my_qa_layout = (MyQALayout) findViewById(R.id.my_qa_layout);
        //初始化布局加载器
        inflater = getLayoutInflater();
    }

    /**
     * Renders a User into every section. A null user returns at once and leaves the screen as it
     * was, which keeps it hidden if nothing was rendered before. Otherwise spaceUser is replaced
     * so later actions act on this copy. Each section clears its old content first, so calling
     * this again does not duplicate chips, images or dots.
     */
    private void setUserInfo(User user) {
        if (user == null) {
            return;
        }
        spaceUser = user;

        // Guard so the lookups below never run on a null cache.
        if (lookDataPool == null) {
            lookDataPool = DictionaryCache.getInstance(mContext);
        }

        if (null != actionBarFragment) {
            actionBarFragment.setTitle(user.getNickName());
        }

        //性别
        if (user.getSex() == 0) {
            iv_space_info_sex.setBackgroundResource(R.drawable.yh_boy_icon);
        } else {
            iv_space_info_sex.setBackgroundResource(R.drawable.yh_girl_icon);
        }

        //年龄
        tv_space_info_age.setText(user.getAge() + "岁");

        //距离
        String distance = user.getDistance();
        // A distance of "3.2" is shown as "3.2KM". Unlike the other rows, an empty distance hides
        // the row entirely, so the placeholder text set here is never seen.
        if (!StringUtils.isEmpty(distance)) {
            tv_space_info_distance.setText(distance + "KM");
            tv_space_info_distance.setVisibility(View.VISIBLE);
            tv_space_info_distance.setTextColor(getResources().getColor(R.color.color_6C6C6C));
        } else {
            tv_space_info_distance.setText(EMPTY_HINT);
            tv_space_info_distance.setTextColor(getResources().getColor(R.color.color_9c9c9c));
            tv_space_info_distance.setVisibility(View.GONE);
        }

        //星座
        String constellationName = user.getConstellation();
        // The constellation uses white for a real value instead of color_6C6C6C, and grey with the
        // placeholder when empty.
        if (!StringUtils.isEmpty(constellationName)) {
            tv_space_info_const.setText(constellationName);
            tv_space_info_const.setTextColor(getResources().getColor(R.color.white));
        } else {
            tv_space_info_const.setText(EMPTY_HINT);
            tv_space_info_const.setTextColor(getResources().getColor(R.color.color_9c9c9c));
        }

        //行业
        String workName = lookDataPool
                .findName(lookDataPool.getIndustries(), user.getIndustryId());
        if (!StringUtils.isEmpty(workName)) {
            tv_space_info_work.setText(workName);
            tv_space_info_work.setTextColor(getResources().getColor(R.color.color_6C6C6C));
        } else {
            tv_space_info_work.setText(EMPTY_HINT);
            tv_space_info_work.setTextColor(getResources().getColor(R.color.color_9c9c9c));
        }

        //工作领域
        String workFieldName = lookDataPool
                .findName(lookDataPool.getWorks(), user.getWorkDomain());
        if (!StringUtils.isEmpty(workFieldName)) {
            tv_space_info_work_field.setText(workFieldName);
            tv_space_info_work_field.setTextColor(getResources().getColor(R.color.color_6C6C6C));
        } else {
            tv_space_info_work_field.setText(EMPTY_HINT);
            tv_space_info_work_field.setTextColor(getResources().getColor(R.color.color_9c9c9c));
        }

        //公司
        String companyName = user.getCompanyName();
        if (!StringUtils.isEmpty(companyName)) {
            tv_space_info_company.setText(companyName);
            tv_space_info_company.setTextColor(getResources().getColor(R.color.color_6C6C6C));
        } else {
            tv_space_info_company.setText(EMPTY_HINT);
            tv_space_info_company.setTextColor(getResources().getColor(R.color.color_9c9c9c));
        }

        //所在地
        String addressName = lookDataPool
                .findName(lookDataPool.getAreas(), user.getHomeProvinceId());
        if (!StringUtils.isEmpty(addressName)) {
            tv_space_info_address.setText(addressName);
            tv_space_info_address.setTextColor(getResources().getColor(R.color.color_6C6C6C));
        } else {
            tv_space_info_address.setText(EMPTY_HINT);
            tv_space_info_address.setTextColor(getResources().getColor(R.color.color_9c9c9c));
        }

        //常出没地
        String hauntName = user.getHauntAbout();
        if (!StringUtils.isEmpty(hauntName)) {
            tv_space_info_haunt.setText(hauntName);
            tv_space_info_haunt.setTextColor(getResources().getColor(R.color.color_6C6C6C));
        } else {
            tv_space_info_haunt.setText(EMPTY_HINT);
            tv_space_info_haunt.setTextColor(getResources().getColor(R.color.color_9c9c9c));
        }

        //个性签名
        String signedName = user.getSignature();
        if (!StringUtils.isEmpty(signedName)) {
            tv_space_info_signed.setText(signedName);
            tv_space_info_signed.setTextColor(getResources().getColor(R.color.color_6C6C6C));
        } else {
            tv_space_info_signed.setText(EMPTY_HINT);
            tv_space_info_signed.setTextColor(getResources().getColor(R.color.color_9c9c9c));
        }

        // Recreates the adapter if it is missing, so notifyDataSetChanged below always has a
        // target.
        if (viewPageImageAdapter == null) {
            viewPageImageAdapter = new ViewPageImageAdapter();
            viewpager_space_info.setAdapter(viewPageImageAdapter);
        }
        // Cleared first so repeated calls replace the pages instead of appending to them.
        listImage.clear();
        List<MediaView> mediaViews = user.getMediaViews();
        // Real media go straight into the pager. For example, 3 MediaViews give 3 pages and 3
        // dots, with the first page selected.
        if (null != mediaViews && mediaViews.size() != 0) {
            listImage.addAll(user.getMediaViews());
            viewPageImageAdapter.notifyDataSetChanged();
            viewpager_space_info.setCurrentItem(currentImagePosition);
            setOvalLayout(listImage.size());
        } else {
            // With no media, one placeholder MediaView is added, chosen by the same sex rule as
            // the icon. The pager and the dot row therefore always end up with at least one entry.
            if (user.getSex() == 0) {
                MediaView view = new MediaView();
                view.setImageDefault(R.drawable.icon_moren_man);
                listImage.add(view);
                viewPageImageAdapter.notifyDataSetChanged();
                viewpager_space_info.setCurrentItem(currentImagePosition);
                setOvalLayout(listImage.size());
            } else {
                MediaView view = new MediaView();
                view.setImageDefault(R.drawable.icon_moren_girl);
                listImage.add(view);
                viewPageImageAdapter.notifyDataSetChanged();
                viewpager_space_info.setCurrentItem(currentImagePosition);
                setOvalLayout(listImage.size());
            }
        }

        // Guard so the chip builders below always get an inflater.
        if (null == inflater) {
            inflater = getLayoutInflater();
        }

        // The shared interest header shows if any of the six raw id lists is non-empty. Tags are
        // left out because they have their own header, tv_auto_tags. The check is on ids, not on
        // resolved names.
        if ((null != spaceUser.getLikeSports() && spaceUser.getLikeSports().size() != 0)
                || (null != spaceUser.getLikeMusics() && spaceUser.getLikeMusics().size() != 0)
                || (null != spaceUser.getLikeFoods() && spaceUser.getLikeFoods().size() != 0)
                || (null != spaceUser.getLikeMovies() && spaceUser.getLikeMovies().size() != 0)
                || (null != spaceUser.getLikeBooks() && spaceUser.getLikeBooks().size() != 0)
                || (null != spaceUser.getLikeTravels() && spaceUser.getLikeTravels().size() != 0)
                ) {

            tv_space_my_interest.setVisibility(View.VISIBLE);
        } else {
            tv_space_my_interest.setVisibility(View.GONE);
        }

        // Each builder clears its layout and hides its section when the resolved name list is null
        // or empty, so a section appears only with at least one chip.
        setInfoTags(inflater, lookDataPool.findNames(lookDataPool.getTags(), spaceUser.getTags()));
        setInfoSports(inflater, lookDataPool.findNames(lookDataPool.getSports(), spaceUser.getLikeSports()));
        setInfoMusics(inflater, lookDataPool.findNames(lookDataPool.getMusics(), spaceUser.getLikeMusics()));
        setInfoFoods(inflater, lookDataPool.findNames(lookDataPool.getFoods(), spaceUser.getLikeFoods()));
        setInfoMovies(inflater, lookDataPool.findNames(lookDataPool.getMovies(), spaceUser.getLikeMovies()));
        setInfoBooks(inflater, lookDataPool.findNames(lookDataPool.getBooks(), spaceUser.getLikeBooks()));
        setInfoTravels(inflater, lookDataPool.findNames(lookDataPool.getTravels(), spaceUser.getLikeTravels()));

        // Answers are passed along with the cache so MyQALayout can resolve its own ids.
        setMyQaData(spaceUser.getAnswerViews(), lookDataPool);

        // Reveals the content only after every section has been filled.
        ll_space_all.setVisibility(View.VISIBLE);

        // The chat buttons are hidden on the user's own page. On other pages, video chat also
        // requires a nonzero switch from LookApplication, while the message button always shows.
        if (isCurrentUser()) {
            iv_space_video_chat.setVisibility(View.GONE);
            iv_space_msg_chat.setVisibility(View.GONE);
        } else {
            iv_space_video_chat.setVisibility(View.VISIBLE);
            iv_space_msg_chat.setVisibility(View.VISIBLE);
            if (LookApplication.getInstance().getVideoChatSwitch() == 0) {
                iv_space_video_chat.setVisibility(View.GONE);
            } else {
                iv_space_video_chat.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Requests the profile by id. The result arrives in onSuccess or onFailure under the
     * "/user/userInfo" path.
     */
    private void getSpaceUserInfo(User targetUser) {
        if (targetUser == null) {
            return;
        }

        UserInfoRequest request = new UserInfoRequest(targetUser.getId());

        RequestManager.getInstance().getUserInfo(request, UserInfoResponse.class, this);
    }

    /**
     * 加入黑名单
     */
    private void addBlackListUser(User targetUser) {
        if (targetUser == null) {
            return;
        }

        // The result arrives under "/userblack/addUserBlack"; only a success there flips the local
        // flag.
        BlackAddRequest request = new BlackAddRequest(targetUser.getId());

        RequestManager.getInstance().addBlack(request, ReturnMsgResponse.class, this);
    }

    /**
     * 黑名单取消
     */
    private void delBlackListUser(User targetUser) {
        if (targetUser == null) {
            return;
        }

        // The result arrives under "/userblack/removeUserBlack"; only a success there resets the
        // local flag to 0.
        BlackDelRequest request = new BlackDelRequest(targetUser.getId());

        RequestManager.getInstance().removeBlack(request, ReturnMsgResponse.class, this);
    }

    /**
     * Shows the same loading dialog for each of the three known paths. A back press then cancels
     * the running task by its apiName.
     */
    @Override
    public void onResponeStart(final String apiName) {
        if ("/user/userInfo".equals(apiName)) {
            showLoadingDialog("加载中...");
        } else if ("/userblack/addUserBlack".equals(apiName)) {
            showLoadingDialog("加载中...");
        } else if ("/userblack/removeUserBlack".equals(apiName)) {
            showLoadingDialog("加载中...");
        }

        // The back-cancel listener is attached to whatever dialog currently exists, even for paths
        // not matched above.
        LoadingDialog dialog = getLoadingDialog();
        if (dialog != null) {
            dialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(SpaceInfoActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    /**
     * The dialog is dismissed before the isFinishing check so it never outlives a closing
     * activity. The check then stops any view updates on a finishing screen.
     */
    @Override
    public void onSuccess(String apiName, Object returnData) {
        dismissLoadingDialog();
        if (isFinishing()) {
            return;
        }

        if ("/user/userInfo".equals(apiName)) {
            if (returnData != null && returnData instanceof UserInfoResponse) {
                UserInfoResponse response = (UserInfoResponse) returnData;
                if (response != null) {
                    // An errorType of -1 shows the bind-phone dialog instead of rendering, so the
                    // profile content stays hidden.
                    if (response.getErrorType() == -1) {
                        showBindPhoneDialog();
                    } else {
                        User user = response.getUser();
                        setUserInfo(user);
                    }
                }
            }
        } else if ("/userblack/addUserBlack".equals(apiName)) {
            if (returnData != null && returnData instanceof ReturnMsgResponse) {
                ReturnMsgResponse response = (ReturnMsgResponse) returnData;
                if (response != null) {
                    // isSucceed 1 updates the local flag and posts PullBlackStatus so other
                    // listeners can update. The server message is toasted whether or not the call
                    // succeeded.
                    if (response.getIsSucceed() == 1) {
                        spaceUser.setIsBlack(1);
                        EventBusHelper.getInstance().post(new PullBlackStatus(spaceUser, true));
                    }
                    AppUtils.showToast(response.getMsg());
                }
            }
        } else if ("/userblack/removeUserBlack".equals(apiName)) {
            if (returnData != null && returnData instanceof ReturnMsgResponse) {
                ReturnMsgResponse response = (ReturnMsgResponse) returnData;
                if (response != null) {
                    // Same handling as adding: only isSucceed 1 clears the flag and posts
                    // PullBlackStatus with false.
                    if (response.getIsSucceed() == 1) {
                        spaceUser.setIsBlack(0);
                        EventBusHelper.getInstance().post(new PullBlackStatus(spaceUser, false));
                    }
                    AppUtils.showToast(response.getMsg());
                }
            }
        }
    }

    /**
     * A failed profile load closes the page, since there is nothing to show. The blacklist paths
     * toast their own text and return. Only other paths fall through to the server message, and
     * only when it is non-empty.
     */
    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        dismissLoadingDialog();

        if ("/user/userInfo".equals(apiName)) {
            AppUtils.showToast("获取会员信息失败！");
            finish();
            return;
        } else if ("/userblack/addUserBlack".equals(apiName)) {
            AppUtils.showToast("加入失败");
            return;
        } else if ("/userblack/removeUserBlack".equals(apiName)) {
            AppUtils.showToast("取消失败");
            return;
        }

        if (!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
    }

    /**
     * The video button starts a call only when RECORD_AUDIO is already held. Otherwise it asks
     * again and does not start the call, so the user has to tap a second time after granting.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_space_video_chat) {
            if (PermissionUtil.hasPermission(BaseApplication.getAppContext(),
                    Manifest.permission.RECORD_AUDIO)) {
                if (spaceUser != null) {
                    // to video
                    videoChatLaunchApply(spaceUser, 2);
                }
            } else {
                SpaceInfoActivityPermissionsDispatcher.needsWithPermissionCheck(this);
            }

        } else if (viewId == R.id.iv_space_msg_chat) {
            if (spaceUser == null) {
                return;
            }
            // Opens the chat screen with the shown user and "sendMsgSource" set to "0".
            Intent msgIntent = new Intent(mContext, ChatMessageActivity.class);
            msgIntent.putExtra("userBase", spaceUser);
            msgIntent.putExtra("sendMsgSource", "0");
            startActivity(msgIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds one dot per page and highlights the first. It then replaces the pager's page-change
     * listener so the highlight follows swipes. For example, with 3 dots and curIndex 0, selecting
     * page 2 resets dot 0 to gift_dot_normal, sets dot 2 to gift_dot_selected and stores curIndex
     * = 2. A size of 0 changes nothing.
     */
    public void setOvalLayout(int size) {
        if (size > 0) {
            mLlDot.removeAllViews();
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.gift_dot, null);
                mLlDot.addView(view);

            }
            // The first dot is highlighted because each refresh also moves the pager to
            // currentImagePosition, which is 0.
            mLlDot.getChildAt(0).findViewById(R.id.v_dot)
                    .setBackgroundResource(R.drawable.gift_dot_selected);

            viewpager_space_info.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot)
                            .setBackgroundResource(R.drawable.gift_dot_normal);
                    mLlDot.getChildAt(position).findViewById(R.id.v_dot)
                            .setBackgroundResource(R.drawable.gift_dot_selected);
                    curIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * The "my Q&A" header and content are shown only when at least one answer exists; otherwise
     * only the header is hidden.
     */
    private void setMyQaData(List<MyQa> myQas, DictionaryCache lookDataPool) {
        if (null != myQas && myQas.size() != 0) {
            tv_space_myqa.setVisibility(View.VISIBLE);
            my_qa_layout.setQas(myQas, lookDataPool);
        } else {
            tv_space_myqa.setVisibility(View.GONE);
        }
    }

    /**
     * Same chip pattern as the interest sections, but it also toggles its own header tv_auto_tags.
     * Tags are therefore not covered by the shared interest header.
     */
    private void setInfoTags(LayoutInflater inflater, List<String> datas) {
        auto_tags_Layout.removeAllViews();
        if (null != datas && datas.size() !=
                0) {
            for (int i = 0; i < datas.size(); i++) {
                View view = inflater.inflate(R.layout.textview_item, null);
                TextView text_tag = (TextView) view.findViewById(R.id
                        .tv_text_tag);
                text_tag.setBackgroundResource(R.drawable
                        .info_tags_bg);
                text_tag.setTextColor(getResources()
                        .getColor(R.color.color_475c76));
                text_tag.setText(datas.get(i));
                auto_tags_Layout.addView(view);
            }
            ll_auto_tags.setVisibility(View.VISIBLE);
            tv_auto_tags.setVisibility(View.VISIBLE);
        } else {
            ll_auto_tags.setVisibility(View.GONE);
            tv_auto_tags.setVisibility(View.GONE);
        }
    }

    /**
     * Like the other five interest builders, this differs only in the chip background drawable and
     * text color.
     */
    private void setInfoSports(LayoutInflater inflater, List<String> datas) {
        auto_sports_Layout.removeAllViews();
        if (null != datas && datas.size() !=
                0) {
            for (int i = 0; i < datas.size(); i++) {
                View view = inflater.inflate(R.layout.textview_item, null);
                TextView text_tag = (TextView) view.findViewById(R.id
                        .tv_text_tag);
                text_tag.setBackgroundResource(R.drawable
                        .info_sports_bg);
                text_tag.setTextColor(getResources()
                        .getColor(R.color.color_13602d));
                text_tag.setText(datas.get(i));
                auto_sports_Layout.addView(view);
            }
            ll_auto_sports.setVisibility(View.VISIBLE);
        } else {
            ll_auto_sports.setVisibility(View.GONE);
        }
    }

    /**
     * Music chips use info_musics_bg with color_344da1; the section is hidden when no names
     * resolve.
     */
    private void setInfoMusics(LayoutInflater inflater, List<String> datas) {
        auto_musics_Layout.removeAllViews();

        if (null != datas && datas.size() !=
                0) {
            for (int i = 0; i < datas.size(); i++) {
                View view = inflater.inflate(R.layout.textview_item, null);
                TextView text_tag = (TextView) view.findViewById(R.id
                        .tv_text_tag);
                text_tag.setBackgroundResource(R.drawable
                        .info_musics_bg);
                text_tag.setTextColor(getResources()
                        .getColor(R.color.color_344da1));
                text_tag.setText(datas.get(i));
                auto_musics_Layout.addView(view);
            }
            ll_auto_musics.setVisibility(View.VISIBLE);
        } else {
            ll_auto_musics.setVisibility(View.GONE);
        }
    }

    /**
     * Food chips use info_foods_bg with color_b73721; the section is hidden when no names resolve.
     */
    private void setInfoFoods(LayoutInflater inflater, List<String> datas) {
        auto_foods_Layout.removeAllViews();

        if (null != datas && datas.size() !=
                0) {
            for (int i = 0; i < datas.size(); i++) {
                View view = inflater.inflate(R.layout.textview_item, null);
                TextView text_tag = (TextView) view.findViewById(R.id
                        .tv_text_tag);
                text_tag.setBackgroundResource(R.drawable
                        .info_foods_bg);
                text_tag.setTextColor(getResources()
                        .getColor(R.color.color_b73721));
                text_tag.setText(datas.get(i));
                auto_foods_Layout.addView(view);
            }
            ll_auto_foods.setVisibility(View.VISIBLE);
        } else {
            ll_auto_foods.setVisibility(View.GONE);
        }
    }

    /**
     * Movie chips use info_movies_bg with color_51507d; the section is hidden when no names
     * resolve.
     */
    private void setInfoMovies(LayoutInflater inflater, List<String> datas) {
        auto_movies_Layout.removeAllViews();

        if (null != datas && datas.size() !=
                0) {
            for (int i = 0; i < datas.size(); i++) {
                View view = inflater.inflate(R.layout.textview_item, null);
                TextView text_tag = (TextView) view.findViewById(R.id
                        .tv_text_tag);
                text_tag.setBackgroundResource(R.drawable
                        .info_movies_bg);
                text_tag.setTextColor(getResources()
                        .getColor(R.color.color_51507d));
                text_tag.setText(datas.get(i));
                auto_movies_Layout.addView(view);
            }
            ll_auto_movies.setVisibility(View.VISIBLE);
        } else {
            ll_auto_movies.setVisibility(View.GONE);
        }
    }

    /**
     * Book chips use info_books_bg with color_af881c; the section is hidden when no names resolve.
     */
    private void setInfoBooks(LayoutInflater inflater, List<String> datas) {
        auto_books_Layout.removeAllViews();

        if (null != datas && datas.size() !=
                0) {
            for (int i = 0; i < datas.size(); i++) {
                View view = inflater.inflate(R.layout.textview_item, null);
                TextView text_tag = (TextView) view.findViewById(R.id
                        .tv_text_tag);
                text_tag.setBackgroundResource(R.drawable
                        .info_books_bg);
                text_tag.setTextColor(getResources()
                        .getColor(R.color.color_af881c));
                text_tag.setText(datas.get(i));
                auto_books_Layout.addView(view);
            }
            ll_auto_books.setVisibility(View.VISIBLE);
        } else {
            ll_auto_books.setVisibility(View.GONE);
        }
    }

    /**
     * Travel chips use info_travels_bg with color_3a7a9f; the section is hidden when no names
     * resolve.
     */
    private void setInfoTravels(LayoutInflater inflater, List<String> datas) {
        auto_travels_Layout.removeAllViews();

        if (null != datas && datas.size() !=
                0) {
            for (int i = 0; i < datas.size(); i++) {
                View view = inflater.inflate(R.layout.textview_item, null);
                TextView text_tag = (TextView) view.findViewById(R.id
                        .tv_text_tag);
                text_tag.setBackgroundResource(R.drawable
                        .info_travels_bg);
                text_tag.setTextColor(getResources()
                        .getColor(R.color.color_3a7a9f));
                text_tag.setText(datas.get(i));
                auto_travels_Layout.addView(view);
            }
            ll_auto_travels.setVisibility(View.VISIBLE);
        } else {
            ll_auto_travels.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when both users are present and their ids are equal by equals, so an
     * unknown logged-in user is treated as viewing someone else.
     */
    private boolean isCurrentUser() {
        if (currentUser != null && spaceUser != null &&
                currentUser.getId().equals(spaceUser.getId())
                ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pager adapter over listImage. Each page shows either a loaded image or the placeholder
     * drawable, plus a play button for videos. The page's root view is also its key object.
     */
    public class ViewPageImageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            ViewPager vp = (ViewPager) container;

            // Removes the page view that instantiateItem added, since that view is the key object.
            vp.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            // Reads the shared list live, so the count reflects the list only once
            // notifyDataSetChanged is called.
            return listImage != null ? listImage.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
            // Without it, refilling listImage would leave old images on screen.
            return POSITION_NONE;
        }

        /**
         * Returns null for an index past the end instead of throwing.
         */
        public MediaView getItem(int index) {
            return listImage != null && index < listImage.size() ?
                    listImage.get(index)
                    : null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView = View.inflate(mContext, R.layout
                    .space_info_images_item_layout,
                    null);
            final ImageView image = (ImageView) convertView
                    .findViewById(R.id
                            .iv_space_info_images_item_image);
            ImageView playButton = (ImageView) convertView
                    .findViewById(R.id
                            .iv_space_info_images_item_play);

            // An image URL is loaded with Glide, center-cropped, with msg_image_bg as both
            // placeholder and error image. An empty URL shows the drawable id stored by
            // setUserInfo's placeholder MediaView.
            final MediaView mediaView = getItem(position);
            String imgUrl = mediaView.getImageUrl();
            if (!StringUtils.isEmpty(imgUrl)) {
                Glide.with(mContext).load(imgUrl).dontAnimate()
                        .placeholder(R.drawable
                                .msg_image_bg)
                        .error(R.drawable
                                .msg_image_bg)
                        .bitmapTransform(new CenterCrop(mContext))
                        .into(image);
            } else {
                image.setImageResource(mediaView.getImageDefault());
            }

            if (image != null && mediaView != null) {

                // Type 1 shows the play button, which opens VideoActivity with the video URL; an
                // empty URL makes the tap do nothing. Other types hide the button and give the
                // image a listener that does nothing.
                if (mediaView.getType() == 1) {
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String viewUrl = mediaView.getVideoUrl();
                            if (!StringUtils.isEmpty(viewUrl)) {
                                Intent intent = new Intent(SpaceInfoActivity.this, VideoActivity.class);
                                intent.putExtra("videoUrl", mediaView.getVideoUrl());
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    playButton.setVisibility(View.GONE);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
            ((ViewPager) container).addView(convertView);

            // The inflated root is added to the pager and returned as the key, matching
            // isViewFromObject and destroyItem.
            return convertView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because instantiateItem returns the page view itself as the key object.
            return arg0.equals(arg1);
        }
    }

    // 需要Record_audio权限
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void needs() {
    }

    /**
     * Proceeds with the request straight away, without showing any explanation first.
     */
    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    public void showRationale(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Called when the user refuses the microphone request; the video-chat button keeps asking on
     * later taps.
     */
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    public void denied() {
        AppUtils.showToast("您已经禁止使用麦克风权限，功能无法使用");
    }

    /**
     * Once the user has chosen not to be asked again, points them to granting the microphone
     * permission by hand through showPowerAlertDialog.
     */
    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    public void neverAskAgain() {
        showPowerAlertDialog("您已经禁止使用麦克风权限,需要手动开启,不开启可能影响应用正常使用");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the dispatcher so the denied and never-ask-again handlers above
        // run.
        SpaceInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
