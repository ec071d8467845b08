/*
 * Binds a list of IndexVideo entries to full-size RecyclerView items. Each item shows profile
 * text, an avatar, a cover image and a PLVideoTextureView that loops the entry's video. Playback
 * follows window attachment: onViewAttachedToWindow calls videoPlay and onViewDetachedFromWindow
 * calls videoPause. Meanwhile removedIndexList records detached indexes, so a player that finishes
 * preparing after its item has left the screen is paused rather than started, and each playing
 * item pre-caches the next entry's video URL. A shared Handler runs a promotion countdown, reading
 * progress from the "mconfig" preferences every second and pulsing a LoveLayout every 500 ms,
 * always on the views of the most recently attached item; button clicks go to the owning
 * HomeVideoFragment.
 */
package com.app.lookUI.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.LoveUtils.CircleProgressView;
import com.app.LoveUtils.LoveLayout;
import com.app.common.AppUtils;
import com.app.storage.SettingsPreferences;
import com.app.entity.model.IndexVideo;
import com.app.lookUI.fragment.HomeVideoFragment;
import com.base.BaseApplication;
import com.base.util.LogUtil;
import com.base.util.cache.CacheUtil;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class HomeVideoListAdapter extends RecyclerView.Adapter<HomeVideoListAdapter.ViewHolder> {

    /**
     * Message code for the heart animation loop, which reschedules itself every 500 ms until its
     * messages are removed.
     */
    private static final int LOVE_WHAT = 0x00;
    /**
     * Message code for the once-per-second countdown tick; callers clear both codes with
     * removeMessages before re-sending, so only one loop of each is queued.
     */
    private static final int PROGRESS_WHAT = 0x01;
    /**
     * These promotion views are replaced in videoPlay with the views of the item just attached, so
     * the Handler and outside callers always act on that item.
     */
    public ImageView current_promote_icon;
    public CircleProgressView circle_view3;
    public LoveLayout ll_love;
    /**
     * Set in videoPlay only for playable items, so it keeps the last playable item's player when
     * an item without video is attached.
     */
    public PLVideoTextureView current_videoplayer;
    public ImageView current_pause_icon;
    /**
     * Set in onCreateViewHolder to 1800 minus the stored "strong" value, e.g. a stored 600 gives
     * 1200; stays 0 while nothing is stored.
     */
    private int currentProgress = 0;
    private HomeVideoFragment fragment;

    private int mWidth; //视频展示区域宽度
    private int mHeight; //视频展示区域最大高度
    /**
     * Backing data; adapter positions index into it directly, and onBindViewHolder also reads the
     * entry after the bound one.
     */
    private List<IndexVideo> usersList;

    //记录全部viewHolder，用于切换至后台后控制视频暂停
    List<ViewHolder> mViewHolderList;

    //用于记录已移除的视频index
    List<String> removedIndexList;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the adapter; both message loops touch views and need that to be the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_WHAT:
                    // The limit is checked against the value read on the previous tick, so once
                    // the stored progress reaches 1800 one more tick displays it and the next tick
                    // ends the countdown; this branch reads mconfig, which is first assigned in
                    // videoPlay.
                    if (newIntProgress < 1800) {
                        DecimalFormat format = new DecimalFormat("###.0");
                        double dd = Math.random() * (-3) + 6;
                        // The label is a random value in [6.0, 9.0) with one decimal, e.g. 7.346
                        // becomes "7.3", and it changes on every tick.
                        String num = format.format(getRandom(6.0, 9.0));
                        // Progress is not counted here; it comes from the stored "newIntProgress"
                        // preference, so whatever writes that key drives the ring.
                        newIntProgress = mconfig.getInt("newIntProgress", 0);
                        circle_view3.setProgress(newIntProgress, num, 1800);
                        Log.i("时间圆进度", "" + newIntProgress);
                        sendEmptyMessageDelayed(PROGRESS_WHAT, 1000 * 1);

                    } else {
                        // Countdown finished: hide the ring and hearts, restore the promote
                        // button, stop the heart loop and reset the global strong state to 0,
                        // which lets the promote button start a new promotion.
                        circle_view3.setVisibility(View.GONE);
                        ll_love.setVisibility(View.GONE);
                        current_promote_icon.setVisibility(View.VISIBLE);
                        mHandler.removeMessages(LOVE_WHAT);
                        LookApplication.getApp().setStrongState(0);
                    }
                    break;
                case LOVE_WHAT:
                    ll_love.startAnimation();
                    // Self-rescheduling keeps the hearts animating until removeMessages(LOVE_WHAT)
                    // is called elsewhere.
                    mHandler.sendEmptyMessageDelayed(LOVE_WHAT, 500);
                    break;
            }
        }
    };

    private SharedPreferences mconfig;
    private int getstrong = 0;
    /**
     * Last position passed to onBindViewHolder; videoPlay restarts the countdown only when this is
     * 0.
     */
    private int mPostion = 0;
    private SettingsPreferences pref;
    private int newIntProgress = 0;

    //视频缓存的目录
    protected final String downVideoCacheDir = CacheUtil.getCacheDirectory(BaseApplication.getInstance()).getAbsolutePath() + "/video/";

    /**
     * maxWidth and maxHeight are applied to every item's player and video container in
     * onCreateViewHolder.
     */
    public HomeVideoListAdapter(HomeVideoFragment fragment, int maxWidth, int maxHeight) {

        this.fragment = fragment;
        //最大宽度，最大高度
        this.mWidth = maxWidth;
        this.mHeight = maxHeight;
        usersList = new ArrayList<>();
        mViewHolderList = new ArrayList<>();
        removedIndexList = new ArrayList<>();
    }


    //得到min与max之间的随机数
    public static double getRandom(double min, double max) {
        // Uniform in [min, max) because Math.random() returns values in [0, 1); e.g. min 6, max 9
        // and a draw of 0.5 give 7.5.
        return Math.random() * (max - min) + min;
    }

    public ImageView getCurrent_promote_icon() {
        return current_promote_icon;
    }

    public void setCurrent_promote_icon(ImageView current_promote_icon) {
        this.current_promote_icon = current_promote_icon;
    }

    /**
     * Returns the same view as getCurrent_circle_view, and getCurrent_promote_iconll_love likewise
     * returns the same view as getCurrent_ll_love.
     */
    public CircleProgressView getCurrent_promote_iconcircle_view(){
        return circle_view3;
    }


    public LoveLayout getCurrent_promote_iconll_love() {
        return ll_love;
    }

    public CircleProgressView getCurrent_circle_view() {
        return circle_view3;
    }

    public void setCurrentCircleProgress(CircleProgressView circle_view3) {
        this.circle_view3 = circle_view3;
    }

    public LoveLayout getCurrent_ll_love() {
        return ll_love;
    }

    public void setCurrentLlLove(LoveLayout ll_love) {
        this.ll_love = ll_love;
    }

    public PLVideoTextureView getCurrentVideoplayer() {
        return current_videoplayer;
    }

    public void setCurrentVideoplayer(PLVideoTextureView current_videoplayer) {
        this.current_videoplayer = current_videoplayer;
    }

    public ImageView getCurrentPauseIcon() {
        return current_pause_icon;
    }

    public void setCurrentPauseIcon(ImageView current_pause_icon) {
        this.current_pause_icon = current_pause_icon;
    }

    /**
     * Appends to the existing entries rather than replacing them and does not notify the adapter;
     * call clearData first to replace content, and notify afterwards.
     */
    public void setData(List<IndexVideo> datas) {
        if (usersList == null) {
            usersList = new ArrayList<>();
        }
        usersList.addAll(datas);
    }

    // 清除数据
    public void clearData() {
        if (usersList != null) {
            usersList.clear();
        }
    }

    //得到视频列表数据
    public List<IndexVideo> getVideoData() {
        // Same as returning usersList: callers get the live list, so their changes affect what the
        // adapter shows.
        return usersList != null ? usersList : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Re-read on every item creation; a stored 0 leaves currentProgress as it was.
        getstrong = BaseApplication.getInstance().getSharedPreferences("mconfig", Context.MODE_PRIVATE).getInt("strong", 0);
        if (getstrong != 0) {
            currentProgress = 1800 - getstrong;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.home_video_item_layout, parent, false);
        //设置视图宽高
        PLVideoTextureView pl_video_view = (PLVideoTextureView) itemView.findViewById(AppResources.IdRes.pl_tv_player);

        // The player and its container are both sized to the constructor's maxima, so every item
        // fills the same area.
        ViewGroup.LayoutParams layoutParams = pl_video_view.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;
        pl_video_view.setLayoutParams(layoutParams);

        FrameLayout view = (FrameLayout) itemView.findViewById(AppResources.IdRes.home_video_view);
        // The cast requires home_video_view's parent in the item layout to be a RelativeLayout,
        // otherwise a ClassCastException is thrown here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = mWidth;
        params.height = mHeight;
        view.setLayoutParams(params);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Overwritten on every bind, so it holds the most recent bind, not necessarily the item
        // the user is looking at.
        mPostion = position;

        if (usersList != null) {
            holder.itemView.setTag(position);

            final IndexVideo video = usersList.get(position);
            // The next entry's URL is kept for pre-caching; for the last entry get(position + 1)
            // throws IndexOutOfBoundsException, the path becomes empty, and pre-caching is
            // skipped.
            try {
                holder.mVideoCachePath = usersList.get(position + 1).getVideoUrl();
            } catch (Exception e) {
                holder.mVideoCachePath = "";
            }

            if (video != null) {
                holder.tv_nick.setText(video.getNickName());               //设置昵称
                // Any VIP level of 0 or above gets the highlight colour; only values below 0 show
                // white.
                if (video.getVipLevel() > -1) {
                    holder.tv_nick.setTextColor(fragment.getActivity().getResources().getColor(AppResources.ResColor.color_ff8135));
                } else {
                    holder.tv_nick.setTextColor(fragment.getActivity().getResources().getColor(AppResources.ResColor.white));
                }
                holder.tv_age.setText(video.getAge() + "");                            //设置年龄
                holder.tv_const.setText(video.getConstellation());      //设置星座
                String address = video.getWorkDomain();
                if (!StringUtils.isEmpty(address)) {
                    holder.tv_address.setText(address);                     //设置地址
                    holder.tv_address.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_address.setVisibility(View.GONE);
                }
                String des = video.getDesc();
                if (!StringUtils.isEmpty(des)) {
                    holder.tv_des.setText(video.getDesc());                 //设置描述
                    holder.tv_des.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_des.setVisibility(View.GONE);
                }
                Glide.with(fragment.getActivity())
                        .load(video.getIconUrl())
                        .dontAnimate()
                        .placeholder(AppResources.DrawableRes.default_head_round)
                        .error(AppResources.DrawableRes.default_head_round)
                        .bitmapTransform(new CropCircleTransformation(fragment.getActivity()))
                        .into(holder.iv_head);                              //设置头像

                String videoImgPath = video.getVideoImgUrl();
                String videoPath = video.getVideoUrl();
                holder.index = position;
                // An entry is playable (viewType 1) only when both cover and video URLs are
                // non-empty; otherwise the player and pause icon are hidden and videoPlay and
                // videoPause leave its player alone.
                if (!StringUtils.isEmpty(videoImgPath) && !StringUtils.isEmpty(videoPath)) {
                    holder.viewType = 1;
                    holder.mVideoPath = videoPath;
                    holder.videoBigImageUrl = videoImgPath;
                    plVideoInit(holder, videoPath, videoImgPath);
                } else {
                    holder.viewType = -1;
                    holder.mVideoPath = "";
                    holder.pl_videoplayer.setVisibility(View.GONE);
                    holder.iv_pause.setVisibility(View.GONE);
                }
                // The cover is shown for every entry, playable or not; for playable entries
                // plVideoInit has already started loading the same image.
                holder.videoBigImage.setVisibility(View.VISIBLE);
                Glide.with(fragment.getActivity())
                        .load(videoImgPath)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(AppResources.DrawableRes.video_load_bg)
                        .error(AppResources.DrawableRes.video_load_bg)
                        .into(holder.videoBigImage);                               //设置视频大图片

                if (video.getIsFollow() == 1) {
                    holder.iv_follow.setBackgroundResource(AppResources.DrawableRes.look_btn_attened_selector);
                } else {
                    holder.iv_follow.setBackgroundResource(AppResources.DrawableRes.look_btn_atten_selector);
                }
                // Click handlers capture the entry and position as they were at this bind and keep
                // them until the item is bound again.
                holder.iv_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.lookFollow(video, position, v);
                    }
                });

                holder.rv_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.lookSpace(video, position);
                    }
                });

                holder.iv_promote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While a promotion is running (strong state above 0) a toast is shown
                        // instead of asking the fragment to start another.
                        int state = LookApplication.getApp().getStrongState();
                        if(state>0){
                            AppUtils.showToast("优先展示中。。。");
                        }else{
                            fragment.lookPromote(video, position);
                        }

                    }
                });
                holder.circle_view3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showToast("曝光中...");
                    }
                });
                // Hands the fragment a callback tied to this holder: it shows this holder's ring
                // and hearts, restarts both Handler loops at once and marks the promotion active,
                // while the Handler then updates the views in the adapter's current fields, which
                // may belong to another holder.
                fragment.OnStrongOpenCallBack(new HomeVideoFragment.OnStrongOpen() {
                    @Override
                    public void openStrong() {
                        Log.i("时间走了曝光监听=====", "时间走了曝光监听");
                        holder.circle_view3.setVisibility(View.VISIBLE);
                        holder.ll_love.setVisibility(View.VISIBLE);
                        mHandler.removeMessages(PROGRESS_WHAT);
                        mHandler.removeMessages(LOVE_WHAT);
                        mHandler.sendEmptyMessageDelayed(PROGRESS_WHAT, 0);
                        mHandler.sendEmptyMessageDelayed(LOVE_WHAT, 0);
                        LookApplication.getApp().setStrongState(1);

                    }
                });
                // Only logs the reported scroll state, and only while a promotion is active; it
                // changes no view or state.
                fragment.OnStrongCheckedCallBack(new HomeVideoFragment.OnStrongChecked() {
                    @Override
                    public void OnStrongChecked(int strongeState) {
                        int strongState = LookApplication.getApp().getStrongState();
                        if (strongState != 0) {

                            if (strongeState == 0) {
                                Log.i("滑动监听", "静止的时候");
                            } else if (strongeState == 1) {
                                Log.i("滑动监听", "缓慢拖拽");
                            } else if (strongeState == 2) {
                                Log.i("滑动监听", "快速滚动");
                            }
                        }
                    }
                });

                holder.iv_send_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.lookSendMsg(video, position);
                    }
                });

                // The video chat row follows the global video chat state: 0 hides it and any other
                // value shows it.
                if (LookApplication.getApp().getVideoChatState() == 0) {
                    holder.ll_look_item_video.setVisibility(View.GONE);
                } else {
                    holder.ll_look_item_video.setVisibility(View.VISIBLE);
                }

                holder.iv_video_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.lookVideo(video, position);
                    }
                });

                // Every bind starts with the pause icon hidden; tapping the video area then
                // toggles playback and the icon through startOrPause.
                holder.iv_pause.setVisibility(View.GONE);        //初始化播放暂停按钮为隐藏
                holder.home_video_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startOrPause(holder.pl_videoplayer, holder.iv_pause);
                    }
                });
            }
        }
    }

    /**
     * Configures the holder's player for looping playback with caching into downVideoCacheDir
     * under the mp4 extension, shows the player and cover, and makes loadingView the player's
     * cover view; it sets no video path, which videoPlay does on attach.
     */
    private void plVideoInit(final ViewHolder holder, String videoPath, final String videoImgPath) {

        holder.pl_videoplayer.setLooping(true);                      //设置视频循环播放
        holder.pl_videoplayer.setDisplayAspectRatio(2);   //设置视屏显示比例

        AVOptions options = new AVOptions();
        options.setInteger("prefer-format", 2);
        //设置自定义缓存路径
        options.setString("cache-dir", downVideoCacheDir);
        options.setInteger("video-data-callback", 0);
        options.setInteger("video-data-callback", 0);
        options.setString("cache-ext", "mp4");
        holder.pl_videoplayer.setAVOptions(options);
        holder.pl_videoplayer.setTag("1");
        holder.pl_videoplayer.setVisibility(View.VISIBLE);
        holder.videoBigImage.setVisibility(View.VISIBLE);
        Glide.with(fragment.getActivity())
                .load(videoImgPath)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(AppResources.DrawableRes.video_load_bg)
                .error(AppResources.DrawableRes.video_load_bg)
                .into(holder.videoBigImage);                               //设置视频大图片

        holder.pl_videoplayer.setCoverView(holder.loadingView);
    }


    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // Reports the attached index to the fragment, clears it from removedIndexList so a pending
        // prepare may start playback, then starts loading and playing.
        LogUtil.log("Test", "onViewAttachedToWindow--添加：" + holder.index);
        fragment.videoSlideJudge(holder.index);

        try {
            // List.remove(Object) removes only the first matching string and returns false rather
            // than throwing when the index is absent.
            removedIndexList.remove("" + holder.index);         //重新显示的视频从移除列表中删去
        } catch (Exception e) {
        }

        videoPlay(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        LogUtil.log("Test", "onViewDetachedFromWindow--移除：" + holder.index);
        // Stored as a string so the prepared listener can tell that the item left the window
        // before loading finished.
        removedIndexList.add("" + holder.index);                //视频移除，放入需要移除的list

        videoPause(holder);
    }

    /**
     * For playable items, setting the path begins loading and start() is deferred to the prepared
     * listener; for every item, this holder then becomes the target of the promotion views and the
     * countdown is started or stopped from the global strong state.
     */
    private void videoPlay(final ViewHolder holder) {
        if (holder.viewType == 1) {
            holder.iv_look_item_load_line.setBackgroundResource(AppResources.DrawableRes.video_loading_anim);
            ((AnimationDrawable) holder.iv_look_item_load_line.getBackground()).start();
            holder.pl_videoplayer.setVideoPath(holder.mVideoPath);

            //设置成功准备的监听
            holder.pl_videoplayer.setOnPreparedListener(new PLOnPreparedListener() {
                @Override
                public void onPrepared(int i) {
                    //看removelist中的index有没有和视频的index相等的,有则移除播放,移除则不播放
                    for (String item : removedIndexList) {
                        if (item.equals("" + holder.index)) {
                            videoPause(holder);
                            LogUtil.log("Test", "已被移除，不播放");
                            return;
                        }
                    }

                    LogUtil.log("Test", "开始播放:" + holder.index);
                    holder.pl_videoplayer.start();
                    // Begins caching the next entry's video while this one plays; videoPause
                    // removes that cache entry again.
                    if (!StringUtils.isEmpty(holder.mVideoCachePath)) {
                        holder.pl_videoplayer.addIOCache(holder.mVideoCachePath);
                    }
                }
            });

            holder.pl_videoplayer.setOnInfoListener(new PLOnInfoListener() {
                @Override
                public void onInfo(int what, int extra) {
                    // Only info code 3 hides loadingView; any other code leaves the loading cover
                    // as it is.
                    if (what == 3) {
                        holder.loadingView.setVisibility(View.GONE);
                    }
                }
            });
            setCurrentPauseIcon(holder.iv_pause);
            setCurrentVideoplayer(holder.pl_videoplayer);
            holder.iv_pause.setVisibility(View.GONE);
            holder.pl_videoplayer.setVisibility(View.VISIBLE);
            // Tracked so stopAll can stop every player started here; videoPause removes it again
            // when the item is detached.
            mViewHolderList.add(holder);
        } else {
            holder.pl_videoplayer.setVisibility(View.GONE);
            holder.iv_look_item_load_line.setVisibility(View.GONE);
            holder.iv_pause.setVisibility(View.GONE);
        }

        setCurrent_promote_icon(holder.iv_promote);
        setCurrentCircleProgress(holder.circle_view3);
        setCurrentLlLove(holder.ll_love);
        // Read after this holder's views became current, so the branches below act on this item.
        int strongState = LookApplication.getApp().getStrongState();
        mconfig = BaseApplication.getInstance().getSharedPreferences("mconfig", Context.MODE_PRIVATE);
        // isMorere, from the same "mconfig" preferences, decides whether an active promotion
        // restarts the timer here or only marks the state active.
        boolean morere = mconfig.getBoolean("isMorere", false);
        Log.i("时间刷新状态", "哈哈哈" + morere + "状态" + strongState);
        if (strongState > 0) {
            holder.circle_view3.setVisibility(View.VISIBLE);
            holder.ll_love.setVisibility(View.VISIBLE);
            holder.circle_view3.setListener(new CircleProgressView.ProgressListener() {
                @Override
                public void startLoad() {

                }

                @Override
                public void progressLoading(int persent) {

                }

                @Override
                public void loadEnd() {
                    mHandler.removeMessages(LOVE_WHAT);
                }
            });
            // With isMorere false the countdown restarts only when the last bound position was 0;
            // otherwise running loops continue and only the views they target change. With
            // isMorere true nothing restarts and the strong state is set to 1.
            if(!morere){
                if(mPostion==0){
                    mHandler.removeMessages(PROGRESS_WHAT);
                    mHandler.removeMessages(LOVE_WHAT);
                    mHandler.sendEmptyMessageDelayed(PROGRESS_WHAT, 0);
                    mHandler.sendEmptyMessageDelayed(LOVE_WHAT, 0);
                }

            }else{

                Log.i("时间刷新状态判断", "走了true了");
                LookApplication.getApp().setStrongState(1);
            }
        } else {
            // No promotion: restore the promote button and stop both loops so no pending tick
            // updates this item.
            holder.iv_promote.setBackgroundResource(AppResources.DrawableRes.look_btn_promote_selector);
            holder.circle_view3.setVisibility(View.GONE);
            holder.ll_love.setVisibility(View.GONE);
            mHandler.removeMessages(LOVE_WHAT);
            mHandler.removeMessages(PROGRESS_WHAT);
        }
    }

    /**
     * Pauses a playable item's player, stops tracking it and drops the next-video cache, then
     * resets the promote button and loading indicator for every item.
     */
    private void videoPause(ViewHolder holder) {
        if (holder.viewType == 1) {
            holder.pl_videoplayer.pause();
            mViewHolderList.remove(holder);

            if (!StringUtils.isEmpty(holder.mVideoCachePath)) {
                holder.pl_videoplayer.delIOCache(holder.mVideoCachePath);
            }
        }

        // The background may not be an AnimationDrawable, in which case the cast throws and is
        // ignored; the same applies to the loading line below.
        try {
            ((AnimationDrawable) holder.iv_promote.getBackground()).stop();
        } catch (Exception e) {
        }
        holder.iv_promote.setBackgroundResource(AppResources.DrawableRes.look_btn_promote_selector);
        try {
            ((AnimationDrawable) holder.iv_look_item_load_line.getBackground()).stop();
        } catch (Exception e) {
        }
        // Replaces the loading animation by setting a colour resource id as the background.
        holder.iv_look_item_load_line.setBackgroundResource(AppResources.ResColor.transparent);
    }

    /**
     * Toggles on the current playing state; the pause icon is visible exactly when this call
     * paused the player.
     */
    private void startOrPause(PLVideoTextureView pl_video_view, ImageView iv_look_item_pause) {
        if (pl_video_view.isPlaying()) {
            pl_video_view.pause();
            iv_look_item_pause.setVisibility(View.VISIBLE);
        } else {
            pl_video_view.start();
            iv_look_item_pause.setVisibility(View.GONE);
        }
    }

    //全部视频停止
    public void stopAll() {
        // Only players still in mViewHolderList are stopped; detached ones were already paused and
        // removed by videoPause.
        for (ViewHolder holder : mViewHolderList) {
            holder.pl_videoplayer.stopPlayback();
        }
        if (removedIndexList != null) {
            removedIndexList.clear();
        }
        if (mViewHolderList != null) {
            mViewHolderList.clear();
        }
    }

    @Override
    public int getItemCount() {
        // usersList is created in the constructor and only ever cleared, never set to null, by
        // this class.
        return usersList.size();
    }

    /**
     * Inner (non-static) class so setFollowUser can reach the adapter's usersList.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout home_video_view;
        public View loadingView;
        public ImageView iv_look_item_load_line;                    //视频加载等待图
        public ImageView videoBigImage;                             //视频显示大图
        public ImageView iv_pause;                                  //播放暂停按钮
        public PLVideoTextureView pl_videoplayer;                   //视频播放载体
        public RelativeLayout rv_head;                              //点击头像
        public ImageView iv_head;                                   //头像
        public TextView tv_nick;                                   //nick
        public ImageView iv_sex;                                    //性别
        public TextView tv_age;                                    //年龄
        public TextView tv_const;                                    //星座
        public TextView tv_address;                                  //地址
        public TextView tv_des;                                      //描述
        public ImageView iv_follow;                                  //关注按钮
        public ImageView iv_promote;                                 //曝光按钮
        public CircleProgressView circle_view3;                     //曝光按钮中间的曝光进度时间
        public LoveLayout ll_love;
        public ImageView iv_send_msg;                                 //留言按钮
        public ImageView iv_video_chat;                               //视聊按钮
        public LinearLayout ll_look_item_video;                      //单独控制视聊按钮

        //当前item的类型
        public int viewType = -1;
        /**
         * Adapter position at the last bind; its string form is the key used in removedIndexList.
         */
        public int index = -1;
        /**
         * URL of the following entry's video, or empty for the last entry; used for pre-caching
         * while this item plays.
         */
        public String mVideoCachePath = "";

        //当前视频的地址及视频大图
        public String mVideoPath = "";
        public String videoBigImageUrl = "";


        /**
         * Looks up every child view once, so later binds reuse the references instead of searching
         * the view tree.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            home_video_view = (FrameLayout) convertView.findViewById(AppResources.IdRes.home_video_view);
            loadingView = convertView.findViewById(AppResources.IdRes.LoadingView);
            iv_look_item_load_line = (ImageView) convertView.findViewById(AppResources.IdRes.iv_look_item_load_line);
            videoBigImage = (ImageView) convertView.findViewById(AppResources.IdRes.iv_look_item_image);
            iv_pause = (ImageView) convertView.findViewById(AppResources.IdRes.iv_look_item_pause);
            pl_videoplayer = (PLVideoTextureView) convertView.findViewById(AppResources.IdRes.pl_tv_player);
            rv_head = (RelativeLayout) convertView.findViewById(AppResources.IdRes.rv_look_item_head);
            iv_head = (ImageView) convertView.findViewById(AppResources.IdRes.iv_look_item_head);
            tv_nick = (TextView) convertView.findViewById(AppResources.IdRes.tv_look_item_nick);
            iv_sex = (ImageView) convertView.findViewById(AppResources.IdRes.iv_look_item_sex);
            tv_age = (TextView) convertView.findViewById(AppResources.IdRes.tv_look_item_age);
            tv_const = (TextView) convertView.findViewById(AppResources.IdRes.tv_look_item_const);
            tv_address = (TextView) convertView.findViewById(AppResources.IdRes.tv_look_item_address);
            tv_des = (TextView) convertView.findViewById(AppResources.IdRes.tv_look_item_des);
            iv_follow = (ImageView) convertView.findViewById(AppResources.IdRes.iv_look_item_follow);
            iv_promote = (ImageView) convertView.findViewById(AppResources.IdRes.iv_look_item_promote);
            circle_view3 = (CircleProgressView) convertView.findViewById(AppResources.IdRes.circle_view3);
            ll_love = (LoveLayout) convertView.findViewById(AppResources.IdRes.ll_love);
            iv_send_msg = (ImageView) convertView.findViewById(AppResources.IdRes.iv_look_item_send_msg);
            iv_video_chat = (ImageView) convertView.findViewById(AppResources.IdRes.iv_look_item_video);
            ll_look_item_video = (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_look_item_video);
        }

        /**
         * Copies the follow flag to every entry with the same id, so duplicates are all updated;
         * nothing is redrawn until the adapter is notified, and an entry with a null id makes
         * equals throw.
         */
        public void setFollowUser(IndexVideo indexVideo) {
            for (IndexVideo userBean : usersList) {
                if (userBean.getId().equals(indexVideo.getId())) {
                    userBean.setIsFollow(indexVideo.getIsFollow());
                }
            }
        }

        /**
         * Loads an image and, once ready, resizes the ImageView so its height keeps the image's
         * aspect ratio at the view's current width.
         */
        public void loadIntoUseFitWidth(final Context context, final String imageUrl, final int DefaultImageId,
                                         final ImageView imageView) {
            Glide.with(context)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide, which then shows the
                            // error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final GlideDrawable resource, String model, final Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (imageView != null) {
                                if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                ViewGroup.LayoutParams imgParams = imageView.getLayoutParams();
                                // Height equals content width times intrinsic height over
                                // intrinsic width, plus vertical padding; e.g. width 1080, no
                                // padding and a 720x1280 image give 1080 / 720 * 1280 = 1920,
                                // while an unmeasured view of width 0 gets only its padding.
                                imgParams.height = Math.round((float) (imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight()) / resource.getIntrinsicWidth() * resource.getIntrinsicHeight()) + imageView.getPaddingTop() + imageView.getPaddingBottom();
                                imageView.setLayoutParams(imgParams);
                            }
                            // Returning false lets Glide still place the drawable into the view
                            // after the resize.
                            return false;
                        }
                    })
                    .placeholder(DefaultImageId)
                    .error(DefaultImageId)
                    .into(imageView);

        }

    }
}
