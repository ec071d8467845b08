/*
 * Lists recent visitors. Each row shows the visitor's avatar, nickname and the time they viewed
 * the profile. A click on the head area goes to the activity's onClick, with the VisitorUser in
 * the view's tag telling it which visitor was clicked. setData appends without refreshing, so the
 * caller calls notifyDataSetChanged. clearData empties the list and refreshes it itself. Avatars
 * come from setImageByUrl, which resets a recycled view to the default head whenever there is no
 * http URL.
 */
package com.app.lookUI.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.VisitorUser;
import com.app.lookUI.activity.VisitorActivity;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 最近访客信息
 */
@SuppressLint("NewApi")
public class VisitorListAdapter extends BaseAdapter
{
    private VisitorActivity activity;
    private List<VisitorUser>       visitorList;
    
    public VisitorListAdapter(VisitorActivity activity)
    {
        this.activity = activity;
        this.visitorList = new ArrayList<VisitorUser>();
    }

    @Override
    public int getCount()
    {
        return this.visitorList.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return this.visitorList.get(arg0);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("NewApi") @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A new row inflates its layout and keeps its views in a holder set as the tag; a recycled
        // row reuses that holder.
        if (convertView == null)
        {
            convertView = View.inflate(this.activity, AppResources.LayoutRes.visitor_item_layout, null);
            holder = new ViewHolder();
            holder.rv_head = (RelativeLayout) convertView.findViewById(AppResources.IdRes.rv_visitor_item_head);
            holder.iv_head = (ImageView) convertView.findViewById(AppResources.IdRes.iv_visitor_item_head);
            holder.tv_name = (TextView) convertView.findViewById(AppResources.IdRes.tv_visitor_item_name);
            holder.tv_time = (TextView) convertView.findViewById(AppResources.IdRes.tv_visitor_item_time);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        VisitorUser vistor = this.visitorList.get(position);
        // A null entry returns the row unchanged, so a recycled view keeps its earlier contents.
        if (null != vistor)
        {
            // The avatar is loaded only for an "http" URL; otherwise the image view shows the
            // default head.
            setImageByUrl(holder.iv_head, vistor.getIconUrl());
            holder.tv_name.setText(vistor.getNickName());
            holder.tv_time.setText(vistor.getSeeMeTime());
            
            // The tag carries the visitor to the activity's onClick. A new listener is attached on
            // every bind, replacing the previous one on a recycled row.
            holder.rv_head.setTag(vistor);
            holder.rv_head.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View arg0)
                {
                    VisitorListAdapter.this.activity.onClick(arg0);
                }
            });
            holder.visitorUser = vistor;
        }
        return convertView;
    }

    public void setData(List<VisitorUser> userList)
    {
        // Appends rather than replaces, so loading the same page twice without clearData shows
        // visitors twice.
        this.visitorList.addAll(userList);
    }
    public void clearData()
    {
        if (this.visitorList != null)
        {
            this.visitorList.clear();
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
            Glide.with(this.activity).load(url).placeholder(AppResources.DrawableRes.default_head_round).error(AppResources.DrawableRes.default_head_round)
                    .bitmapTransform(new CropCircleTransformation(this.activity)).into(iv_head);
        }
        else
        {
            // Cancels any load still pending on the recycled view, so it can't replace the default
            // head afterwards.
            Glide.clear(iv_head);
            iv_head.setImageResource(AppResources.DrawableRes.default_head_round);
        }
    } 
    
    /**
     * visitorUser is public so code holding the row's tag can read the visitor the row shows.
     */
    public static class ViewHolder
    {
        RelativeLayout  rv_head;
        ImageView iv_head;
        TextView tv_name, tv_time;
        public VisitorUser visitorUser;
    }
}
