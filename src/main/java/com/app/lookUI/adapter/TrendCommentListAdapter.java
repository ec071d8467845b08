/*
 * Lists the comments of a trend. Each row shows the commenter's avatar, nickname, the time and the
 * comment text. setData appends loaded comments without refreshing. addComment puts a new comment
 * first and refreshes, and clearData empties and refreshes. Avatars go through setImageByUrl,
 * which loads only http URLs and otherwise resets the view to the default head, so recycled rows
 * don't show a stale avatar.
 */
package com.app.lookUI.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.TrendsComment;
import com.app.entity.model.User;
import com.app.lookUI.LookBaseActivity;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 动态评论列表适配器
 */
@SuppressLint("NewApi")
public class TrendCommentListAdapter extends BaseAdapter
{
    private LookBaseActivity activity;
    private List<TrendsComment>      trendsComments;

    public TrendCommentListAdapter(LookBaseActivity activity)
    {
        this.activity = activity;
        this.trendsComments = new ArrayList<TrendsComment>();
    }

    @Override
    public int getCount()
    {
        return this.trendsComments.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return this.trendsComments.get(arg0);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A new row inflates the layout and stores its views in a holder set as the tag; a
        // recycled row reuses that holder.
        if (convertView == null)
        {
            convertView = View.inflate(this.activity, AppResources.LayoutRes.trend_comment_item_layout, null);
            holder = new ViewHolder();
            holder.iv_head = (ImageView) convertView.findViewById(AppResources.IdRes.iv_comment_item_head);
            holder.tv_name = (TextView) convertView.findViewById(AppResources.IdRes.tv_comment_item_name);
            holder.tv_time = (TextView) convertView.findViewById(AppResources.IdRes.tv_comment_item_time);
            holder.tv_content = (TextView) convertView.findViewById(AppResources.IdRes.tv_comment_item_content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        TrendsComment trendsComment = this.trendsComments.get(position);
        if (null != trendsComment)
        {
            User user = trendsComment.getUserView();
            // Time and comment are set only when a user is present, so a comment with no user
            // leaves a recycled row showing its previous contents.
            if (user != null)
            {
                setImageByUrl(holder.iv_head, user.getIconUrl());
                holder.tv_name.setText(user.getNickName());
                holder.tv_time.setText(trendsComment.getAddTime());
                holder.tv_content.setText(trendsComment.getComment());
                holder.user = user;
            }
        }

        return convertView;
    }

    public void setData(List<TrendsComment> trendsComments)
    {
        // Appends without notifyDataSetChanged; the caller refreshes the list.
        this.trendsComments.addAll(trendsComments);
    }

    /**
     * Inserting at index 0 shifts every existing comment down by one position, e.g. the former
     * first comment becomes position 1. The refresh redraws the list at once.
     */
    public void addComment(TrendsComment comment)
    {
        this.trendsComments.add(0, comment);
        TrendCommentListAdapter.this.notifyDataSetChanged();
    }

    public void clearData()
    {
        if (this.trendsComments != null)
        {
            this.trendsComments.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Loads the URL only when it starts with "http". Empty, null or other URLs show the default
     * round head. The image is cropped to a circle, with the default round head as placeholder and
     * error image.
     */
    public void setImageByUrl(ImageView iv_head, String url)
    {
        if (!StringUtils.isEmpty(url) && url.startsWith("http"))
        {
            Glide.with(this.activity).load(url).placeholder(AppResources.DrawableRes.default_head_round).error(AppResources.DrawableRes.default_head_round).bitmapTransform(new CropCircleTransformation(this.activity)).into(iv_head);
        }
        else
        {
            // Cancels any load still pending on this recycled view, so it can't replace the
            // default head afterwards.
            Glide.clear(iv_head);
            iv_head.setImageResource(AppResources.DrawableRes.default_head_round);
        }
    }

    /**
     * user is public so code holding the row's tag can read the commenter.
     */
    public static class ViewHolder
    {
        ImageView iv_head;
        TextView  tv_name, tv_time, tv_content;
        public User      user;
    }

}
