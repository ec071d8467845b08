/*
 * Binds the home follow feed of Trend items into list rows. Each row shows the author's name,
 * follow state and avatar, the post text, province and time, the comment and praise counts, and
 * either an image grid or one video cover. Every tappable area forwards its click to the
 * fragment's onClick, with the related User, Trend or video URL set as that view's tag, while
 * image taps open BigPictureBrowseActivity. setFollowUser and setTrendUpdate only record a
 * one-shot patch. getView applies the patch to the matching items in the shared list the next time
 * such a row is bound, then clears it. The list comes from the caller and is changed in place.
 */
package com.app.lookUI.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.entity.model.MediaView;
import com.app.entity.model.Trend;
import com.app.entity.model.User;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.activity.BigPictureBrowseActivity;
import com.app.lookUI.adapter.viewholder.listener.ItemListener;
import com.app.lookUI.fragment.HomeFollowFragment;
import com.app.widget.HotFixRecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 功能: 首页关注适配器<br/>
 */
@SuppressLint("NewApi")
public class HomeFollowAdapter extends BaseAdapter {
    /**
     * Context for inflation, colour lookups, Glide requests for avatars and starting the picture
     * browser.
     */
    private LookBaseActivity activity;
    /**
     * Receives every row click, so the fragment's onClick has to tell the areas apart from the
     * view and its tag.
     */
    private HomeFollowFragment homeFollowFragment;
    /**
     * Same list object the caller passed in, not a copy; setData, clearData and the follow and
     * praise patches all modify it directly.
     */
    private List<Trend> trendLists;
    /**
     * One-shot follow patch: when a bound row's user id matches, every row of that user in the
     * list takes its isFollow value, then this is cleared.
     */
    private User followUser;

    /**
     * One-shot patch: the first bound row whose trend id matches takes its praise flag, praise
     * count and comment count, then the field is cleared; while no matching row is bound, it stays
     * pending.
     */
    private Trend trendUpdate; //评论或赞更新


    public HomeFollowAdapter(LookBaseActivity activity, HomeFollowFragment homeFollowFragment , List<Trend> trendLists) {
        this.trendLists = trendLists;
        this.activity = activity;
        this.homeFollowFragment = homeFollowFragment;
    }

    @Override
    public int getCount() {
        return trendLists.size();
    }

    @Override
    public Object getItem(int position) {
        return trendLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflates and looks up all child views only for a new row; a recycled row takes the
            // holder from its tag and must have every field reset below.
            convertView = View.inflate(activity, AppResources.LayoutRes.menu_follow_item_layout, null);
            holder = new ViewHolder();
            //获取控件
            holder.rv_head = (RelativeLayout) convertView.findViewById(AppResources.IdRes.rv_menu_follow_item_head);
            holder.iv_head = (ImageView) convertView.findViewById(AppResources.IdRes.iv_menu_follow_item_head);
            holder.tv_name = (TextView) convertView.findViewById(AppResources.IdRes.tv_menu_follow_item_name);
            holder.tv_follow = (TextView) convertView.findViewById(AppResources.IdRes.tv_menu_follow_item_follow);
            holder.tv_content = (TextView) convertView.findViewById(AppResources.IdRes.tv_menu_follow_item_content);
            holder.tv_address = (TextView) convertView.findViewById(AppResources.IdRes.tv_menu_follow_item_address);
            holder.tv_time = (TextView) convertView.findViewById(AppResources.IdRes.tv_menu_follow_item_time);
            holder.grid_imageview = (HotFixRecyclerView) convertView.findViewById(AppResources.IdRes.grid_view_menu_follow_item);

            //视频链接
            holder.rv_video = (RelativeLayout) convertView.findViewById(AppResources.IdRes.rv_menu_follow_item_video);
            holder.iv_video_image = (ImageView) convertView.findViewById(AppResources.IdRes.iv_menu_follow_item_video_image);

            holder.comment_item = (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_menu_follow_item_comment);
            holder.iv_comment = (ImageView) convertView.findViewById(AppResources.IdRes.iv_menu_follow_item_comment);
            holder.tv_comment_count = (TextView) convertView.findViewById(AppResources.IdRes.tv_menu_follow_item_comment);

            holder.praise_item = (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_menu_follow_item_praise);
            holder.iv_praise = (ImageView) convertView.findViewById(AppResources.IdRes.iv_menu_follow_item_praise);
            holder.iv_praise_no = (ImageView) convertView.findViewById(AppResources.IdRes.iv_menu_follow_item_praise_no);
            holder.tv_praise_count = (TextView) convertView.findViewById(AppResources.IdRes.tv_menu_follow_item_praise);
            holder.msg_item = (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_menu_follow_item_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Trend trendView = trendLists.get(position);
        if (trendView != null) {

            User userView = trendView.getUserView();
            if (userView != null) {
                holder.tv_name.setText(userView.getNickName());

                // Any vip level of 0 or more gets color_ff8135 for the name, and -1 or lower gets
                // color_3d3d3d; a level of 0 therefore counts on the first branch.
                if (userView.getVipLevel() > -1) {
                    holder.tv_name.setTextColor(activity.getResources().getColor(AppResources.ResColor.color_ff8135));
                } else {
                    holder.tv_name.setTextColor(activity.getResources().getColor(AppResources.ResColor.color_3d3d3d));
                }

                // The patch is only used when a row of that same user is being bound. The loop
                // then updates every trend of that user in the list, but other rows already on
                // screen only show the change when they are bound again.
                if (followUser != null) {
                    if (followUser.getId().equals(userView.getId())) {
                        for (Trend t : trendLists) {
                            if (t != null && t.getUserView() != null && followUser.getId().equals(t.getUserView().getId())) {
                                t.getUserView().setIsFollow(followUser.getIsFollow());
                            }
                        }
                        followUser = null;
                    }
                }

                // Compared by trend id, so only the one matching post is patched, and the counts
                // it receives replace the list's values for good.
                if (trendUpdate != null) {
                    if (trendUpdate.getId().equals(trendView.getId())) {
                        trendView.setIsPraise(trendUpdate.getIsPraise());
                        trendView.setPraiseCount(trendUpdate.getPraiseCount());
                        trendView.setCommentCount(trendUpdate.getCommentCount());

                        trendUpdate = null;
                    }
                }

                //关注状态图标
                if(userView.getIsFollow() == 0){
                    holder.tv_follow.setBackgroundResource(AppResources.DrawableRes.icon_attention_yes);
                }else{
                    holder.tv_follow.setBackgroundResource(AppResources.DrawableRes.icon_attention_no);
                }

                //加载的头像地址
                Glide.with(activity)
                        .load(userView.getIconUrl())
                        .bitmapTransform(new CropCircleTransformation(activity))
                        .into(holder.iv_head);

                holder.tv_time.setText(trendView.getPublishTime());
                holder.tv_content.setText(trendView.getTrendsName());
                holder.tv_address.setText(trendView.getProvinceName());
                // Appending an empty string turns the value into text, so setText never reads a
                // numeric count as a string resource id.
                holder.tv_comment_count.setText(trendView.getCommentCount() + "");
                holder.tv_praise_count.setText(trendView.getPraiseCount() + "");

                // An isPraise of 1 hides iv_praise and shows iv_praise_no; every other value does
                // the reverse.
                if (trendView.getIsPraise() == 1) {
                    holder.iv_praise.setVisibility(View.GONE);
                    holder.iv_praise_no.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_praise.setVisibility(View.VISIBLE);
                    holder.iv_praise_no.setVisibility(View.GONE);
                }

                //设置监听
                holder.rv_head.setTag(userView);
                holder.rv_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        homeFollowFragment.onClick(view);
                    }
                });

                holder.comment_item.setTag(trendView);
                holder.comment_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        homeFollowFragment.onClick(view);
                    }
                });

                holder.praise_item.setTag(trendView);
                holder.praise_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        homeFollowFragment.onClick(view);
                    }
                });

                holder.msg_item.setTag(userView);
                holder.msg_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        homeFollowFragment.onClick(view);
                    }
                });

                holder.tv_follow.setTag(userView);
                holder.tv_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        homeFollowFragment.onClick(view);
                    }
                });

                // Both media areas are hidden first because the row may be recycled; the branches
                // below then show at most one. A type other than 0 or 1, or an empty media list,
                // leaves both hidden.
                holder.grid_imageview.setVisibility(View.GONE);
                holder.rv_video.setVisibility(View.GONE);

                // 动态类型:( 0:图文动态，1:视频动态 )
                int trendsType = trendView.getTrendsType();
                final java.util.List<MediaView> mediaViewNames = trendView.getTrendsMediaViews();
                if (mediaViewNames != null && mediaViewNames.size() != 0) {
                    if (trendsType == 0) {
                        if (holder.grid_imageview != null) {
                            //展示图片
                            holder.grid_imageview.setVisibility(View.VISIBLE);
                            holder.rv_video.setVisibility(View.GONE);

                            if (holder.grid_imageview.getLayoutParams() == null) {
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }

                            // More than two images use a 3-column grid, so 4 images make two rows
                            // of up to three; one or two images use 2 columns.
                            if (mediaViewNames.size() > 2) {
                                GridLayoutManager manager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
                                holder.grid_imageview.setLayoutManager(manager);
                            } else {
                                GridLayoutManager manager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
                                holder.grid_imageview.setLayoutManager(manager);
                            }

                            // A new image adapter is built on every bind, and stopScroll halts any
                            // scroll left over in the recycled grid before the adapter is swapped.
                            FollowItemImageAdapter imageAdapter = new FollowItemImageAdapter(mediaViewNames);
                            holder.grid_imageview.stopScroll();
                            holder.grid_imageview.setAdapter(imageAdapter);

                            // 图片的点击事件监听
                            imageAdapter.setOnItemListener(new ItemListener() {
                                @Override
                                public void onItemClick(View contentView, int position) {
                                    // The position is the index within mediaViewNames, and the
                                    // browser opens at that picture.
                                    showBigImagePreview(position, mediaViewNames);
                                }
                            });
                        }
                    } else if (trendsType == 1) {
                        //展示视频
                        if (trendView != null) {
                            // Only the first media item is used for a video post. Its image URL is
                            // the cover, centre-cropped and then corner-rounded, with msg_image_bg
                            // shown while loading and on failure. The load goes through the
                            // application context, so it is not tied to the activity's lifecycle.
                            final MediaView mediaView = mediaViewNames.get(0);
                            if (mediaView != null) {
                                String imagePath = mediaView.getImageUrl();
                                Glide.with(LookApplication.getInstance())
                                        .load(imagePath)
                                        .dontAnimate()
                                        .placeholder(AppResources.DrawableRes.msg_image_bg)
                                        .error(AppResources.DrawableRes.msg_image_bg)
                                        .bitmapTransform(new CenterCrop(LookApplication.getInstance()), new RoundedCornersTransformation(LookApplication.getInstance(), 16, 1))
                                        .into(holder.iv_video_image);

                                //设置listener
                                holder.rv_video.setVisibility(View.VISIBLE);
                                holder.grid_imageview.setVisibility(View.GONE);
                                // The fragment reads the video URL from this tag when the cover is
                                // tapped.
                                holder.rv_video.setTag(mediaView.getVideoUrl());
                                holder.rv_video.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        homeFollowFragment.onClick(view);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    holder.grid_imageview.setVisibility(View.GONE);
                    holder.rv_video.setVisibility(View.GONE);
                }

                holder.trend = trendView;
            }
        }
        return convertView;
    }

    public void setData(List<Trend> trendList) {
        // Appends to the shared list without notifying, so the caller must call
        // notifyDataSetChanged afterwards.
        trendLists.addAll(trendList);
    }

    public void clearData() {
        if (trendLists != null) {
            trendLists.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Counts the rows needed to lay count items out in 3 columns by rounding the division up: 7
     * gives 2 remainder 1, so 3 rows; 6 gives exactly 2.
     */
    private int getLines(int count) {
        int remainder = count % 3;
        int quotient = count / 3;
        int line;
        if (remainder > 0) {
            line = quotient + 1;
        } else {
            line = quotient;
        }
        return line;
    }

    private void showBigImagePreview(int position, List<MediaView> list) {
        Intent intent = new Intent(activity, BigPictureBrowseActivity.class);
        intent.putExtra("imagePosition", position);
        // The cast needs the trend's media list to be an ArrayList at runtime, or it throws
        // ClassCastException; the list is sent as a serializable extra together with the start
        // index.
        intent.putExtra("listImage", (ArrayList<MediaView>) list);
        activity.startActivity(intent);
    }

    /**
     * 存储item的类
     */
    public static class ViewHolder {
        RelativeLayout rv_head;
        ImageView iv_head;
        TextView tv_name;
        TextView tv_follow;
        TextView tv_content;
        TextView tv_address;
        TextView tv_time;
        HotFixRecyclerView grid_imageview;
        ImageView iv_video_image;
        RelativeLayout rv_video;

        LinearLayout comment_item;
        ImageView iv_comment;
        TextView tv_comment_count;
        LinearLayout praise_item;
        ImageView iv_praise;
        ImageView iv_praise_no;
        TextView tv_praise_count;
        LinearLayout msg_item;


        //item的数据
        public Trend trend;
    }

    /**
     * Only records the user; nothing changes until getView binds a row of that user, so the caller
     * has to trigger a redraw for the patch to apply.
     */
    public void setFollowUser(User user) {
        this.followUser = user;
    }

    /**
     * Only stores the update; it is applied and cleared when a row with the same trend id is next
     * bound, which takes a notifyDataSetChanged or a scroll.
     */
    public void setTrendUpdate(Trend trend) {
        this.trendUpdate = trend;
    }

}
