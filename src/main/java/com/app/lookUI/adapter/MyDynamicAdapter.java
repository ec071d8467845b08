/*
 * Binds a list of Trend records to list rows showing a circular avatar, publish time, text and
 * province, plus either a three-column image grid or a single video thumbnail. getView reuses rows
 * through a ViewHolder kept in the view tag. It hides both media areas, then shows one of them by
 * the trend's type when media exist. Tapping a grid image opens BigPictureBrowseActivity at that
 * index, and tapping the video area is forwarded to the hosting activity with the video URL in the
 * view's tag. setData appends without notifying, while clearData empties the list and notifies.
 */
package com.app.lookUI.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.entity.model.MediaView;
import com.app.entity.model.Trend;
import com.app.entity.model.User;
import com.app.storage.SettingsPreferences;
import com.app.lookUI.activity.BigPictureBrowseActivity;
import com.app.lookUI.activity.MyDynamicActivity;
import com.app.lookUI.adapter.viewholder.listener.ItemListener;
import com.app.widget.HotFixRecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * @类名 MyDynamicAdapter
 * @描述 我的动态适配器
 */
@SuppressLint("NewApi")
public class MyDynamicAdapter extends BaseAdapter {

    /**
     * Caches the row's child views so recycled rows skip findViewById; trend records the Trend
     * last bound to the row.
     */
    public static class ViewHolder {
        ImageView iv_head; // 头像图片
        TextView tv_time; // 时间
        TextView tv_address; // 地址
        TextView tv_content; // 内容
        HotFixRecyclerView grid_imageview; // 宫格里的图片
        RelativeLayout rv_video;          // 视频布局
        ImageView iv_video_image;         // 视频图片
        public Trend trend;
    }

    /**
     * Shared with the caller by reference; setData and clearData change this same list, so
     * getCount follows it directly.
     */
    private List<Trend> trendLists = null;
    private MyDynamicActivity activity = null;

    public MyDynamicAdapter(MyDynamicActivity activity,
                            List<Trend> trendLists) {
        super();
        this.trendLists = trendLists;
        this.activity = activity;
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
        // A null convertView means a fresh row, inflated and tagged with a new holder; otherwise
        // the holder comes back from the tag.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, AppResources.layout.my_dynamic_item_layout, null);
            holder = new ViewHolder();
            holder.iv_head = (ImageView) convertView.findViewById(AppResources.id.iv_my_dynamic_item_head);
            holder.tv_content = (TextView) convertView.findViewById(AppResources.id.tv_my_dynamic_item_content);
            holder.tv_address = (TextView) convertView.findViewById(AppResources.id.tv_my_dynamic_item_address);
            holder.tv_time = (TextView) convertView.findViewById(AppResources.id.tv_my_dynamic_item_time);
            holder.grid_imageview = (HotFixRecyclerView) convertView.findViewById(AppResources.id.grid_view_my_dynamic_item);

            holder.rv_video = (RelativeLayout) convertView.findViewById(AppResources.id.rv_my_dynamic_item_video);
            holder.iv_video_image = (ImageView) convertView.findViewById(AppResources.id.iv_my_dynamic_item_video_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Trend trend = trendLists.get(position);
        if (trend != null) {
            // A missing user passes null as the avatar URL rather than skipping the load.
            User user = trend.getUserView();
                // 头像
                Glide.with(activity)
                        .load(user != null ? user.getIconUrl() : null)
                        .bitmapTransform(new CropCircleTransformation(activity))
                        .into(holder.iv_head);

                // 发表时间
                holder.tv_time.setText(trend.getPublishTime());
                // 内容
                holder.tv_content.setText(trend.getTrendsName());
                // 地址
                holder.tv_address.setText(trend.getProvinceName());

                // Both media areas are hidden first so a recycled row never keeps the previous
                // trend's grid or video; a type other than 0 or 1 leaves both hidden.
                holder.grid_imageview.setVisibility(View.GONE);
                holder.rv_video.setVisibility(View.GONE);
                // 显示宫格或视频
                int type = trend.getTrendsType();
                final List<MediaView> mediaViews = trend.getTrendsMediaViews();
                if (mediaViews == null || mediaViews.size() == 0) {
                    holder.grid_imageview.setVisibility(View.GONE);
                    holder.rv_video.setVisibility(View.GONE);
                } else {
                    if (type == 0) { // 宫格
                        if (holder.grid_imageview != null) {
                            holder.grid_imageview.setVisibility(View.VISIBLE);
                            holder.rv_video.setVisibility(View.GONE);
                            ViewGroup.LayoutParams params = holder.grid_imageview
                                    .getLayoutParams();
                            if (params == null) {
                                params = new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                            } else {
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                // Height is the per-row cell size times the row count, with
                                // integer division before the multiply: a screen width of 1080
                                // gives 880 / 3 = 293, and five images take getLines(5) = 2 rows,
                                // so the height is 586.
                                int sw = SettingsPreferences.getInstance().getScreenWidth() - 200;
                                params.height = sw / 3 * getLines(mediaViews.size());
                            }

                            // A new three-column manager and adapter are created on every bind, so
                            // the grid always reflects the current trend's media.
                            GridLayoutManager manager = new GridLayoutManager(
                                    activity, 3, GridLayoutManager.VERTICAL, false);

                            holder.grid_imageview.setLayoutManager(manager);
                            FollowItemImageAdapter gridAdapter = new FollowItemImageAdapter(mediaViews);
                            // Stopping any scroll in progress before swapping adapters keeps a
                            // fling from the previous row's content running against the new data.
                            holder.grid_imageview.stopScroll();
                            holder.grid_imageview.setAdapter(gridAdapter);
                            gridAdapter
                                    .setOnItemListener(new ItemListener() {

                                        @Override
                                        public void onItemClick(View view, int position) {
                                            // The click position is the index inside this trend's
                                            // media list, passed on as the starting image.
                                            showBigImagePreview(position, mediaViews);
                                        }
                                    });
                        }
                    } else if (type == 1) { // 视频
                        if (trend != null) {
                            // Only the first media item is used for a video trend; its image URL
                            // becomes the thumbnail and its video URL is kept as the area's tag.
                            MediaView mediaView = mediaViews.get(0);
                            if (mediaView != null) {
                                String imageUrl = mediaView.getImageUrl();

                                // Loads through the application context with the same placeholder
                                // and error drawable, center-cropped and then rounded with radius
                                // 16 and margin 1.
                                Glide.with(LookApplication.getInstance())
                                        .load(imageUrl)
                                        .dontAnimate()
                                        .placeholder(AppResources.drawable.msg_image_bg)
                                        .error(AppResources.drawable.msg_image_bg)
                                        .bitmapTransform(
                                                new CenterCrop(LookApplication.getInstance()),
                                                new RoundedCornersTransformation(LookApplication.getInstance(), 16, 1))
                                        .into(holder.iv_video_image);

                                holder.rv_video.setVisibility(View.VISIBLE);
                                holder.grid_imageview.setVisibility(View.GONE);
                                holder.rv_video.setTag(mediaView.getVideoUrl());
                                holder.rv_video.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The activity's click handler receives the area itself
                                        // and can read the video URL from its tag.
                                        activity.onClick(v);
                                    }
                                });
                            }
                        }
                    }
                }
                // Keeps the bound Trend on the holder, which is reachable through the row view's
                // tag.
                holder.trend = trend;
        }
        return convertView;
    }

    /**
     * Rounds size / 3 up: 7 gives quotient 2 with remainder 1, so 3 rows; 6 gives exactly 2; 0
     * gives 0.
     */
    private int getLines(int size) {
        int iRemain = size % 3;
        int iShang = size / 3;
        return iRemain > 0 ? iShang + 1 : iShang;
    }

    /**
     * 显示大图图片
     *
     * @param position 当前点中的图片的位置
     * @param imgList  图片集合
     */
    private void showBigImagePreview(int position, List<MediaView> imgList) {
        // The tapped index goes under imagePosition and the whole list under listImage, cast to
        // ArrayList for the extra.
        Intent intent = new Intent(activity, BigPictureBrowseActivity.class);
        intent.putExtra("imagePosition", position);
        intent.putExtra("listImage", (ArrayList<MediaView>) imgList);
        activity.startActivity(intent);
    }

    /**
     * 设置数据
     *
     * @param trendLists
     */
    public void setData(List<Trend> trendLists) {
        // Appends to the existing list without calling notifyDataSetChanged, so the caller must
        // refresh the list view afterwards.
        this.trendLists.addAll(trendLists);
    }

    /**
     * 清除数据
     */
    public void clearData() {
        // Notifies right away so the list empties on screen.
        if (trendLists != null) {
            trendLists.clear();
            notifyDataSetChanged();
        }
    }

}
