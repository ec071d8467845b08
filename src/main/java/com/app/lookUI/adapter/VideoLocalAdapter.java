/*
 * Shows local videos as square grid cells, each with a thumbnail, a play icon and its duration in
 * seconds. An entry with duration -1 becomes an "add" tile with only a background image. The cell
 * size is a third of the screen width, taken once in the constructor. If that comes out as 0, each
 * cell takes its size from the image view's own width after layout. setData appends and clearData
 * empties without refreshing, so the caller calls notifyDataSetChanged.
 */
package com.app.lookUI.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.entity.model.VideoInfoLocal;
import com.app.lookUI.activity.VideoLocalActivity;
import com.base.AppStateManager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoLocalAdapter extends BaseAdapter
{
    private VideoLocalActivity activity;
    /**
     * Integer division, e.g. a 1080-pixel screen gives 360. A screen narrower than 3 pixels, or a
     * width reported as 0, gives 0 and selects the post-layout path in getView.
     */
    private int imageWidht  = 0;
    private List<VideoInfoLocal> videoInfoLocals;
    public VideoLocalAdapter(VideoLocalActivity activity)
    {
        this.activity = activity;
        imageWidht = AppStateManager.getInstance().getScreenWidth() / 3;
        videoInfoLocals = new ArrayList<VideoInfoLocal>();
    }
    
    public void setData(List<VideoInfoLocal> data)
    {
        videoInfoLocals.addAll(data);
    }
    
    public void clearData()
    {
        videoInfoLocals.clear();
    }
    
    @Override
    public int getCount()
    {
        return videoInfoLocals.size();
    }

    @Override
    public Object getItem(int i)
    {
        return videoInfoLocals.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder holder = null;
        // A new cell inflates its layout and keeps its views in a holder set as the tag; a
        // recycled cell reuses it.
        if (view == null)
        {
            holder = new ViewHolder();
            view = View.inflate(this.activity, AppResources.LayoutRes.video_local_item, null);
            holder.iv_image = (ImageView) view.findViewById(AppResources.IdRes.iv_video_local_item_image);
            holder.iv_icon = (ImageView) view.findViewById(AppResources.IdRes.iv_video_local_item_icon);
            holder.tv_time = (TextView) view.findViewById(AppResources.IdRes.tv_video_local_item_time);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        
        VideoInfoLocal videoInfoLocal = videoInfoLocals.get(i);
        if (videoInfoLocal!= null)
        {
            int time =  videoInfoLocal.getFileDuration();
            if (imageWidht == 0)
            {
                // The final copy lets the Runnable reach the holder. post runs after the view has
                // been laid out, so getWidth returns its real width, which is copied into both
                // dimensions of the existing layout params to make the cell square.
                final ViewHolder captured = holder;
                holder.iv_image.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) captured.iv_image.getLayoutParams();
                        params.width = captured.iv_image.getWidth();
                        params.height = captured.iv_image.getWidth();
                    }
                });
            }
            else
            {
                // Width and height are both set to the same value, so each cell is a square a
                // third of the screen wide.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv_image.getLayoutParams();
                params.width = imageWidht;
                params.height = imageWidht;
            }
            // a duration of -1 marks the "add video" entry
            if (time == -1)
            {
                // Clearing the Glide request and the drawable removes a thumbnail left over in a
                // recycled cell, so the add-picture background shows through.
                Glide.clear(holder.iv_image);
                holder.iv_image.setImageDrawable(null);
                holder.iv_image.setBackgroundResource(AppResources.DrawableRes.publish_addpic);
                holder.iv_icon.setVisibility(View.GONE);
                holder.tv_time.setVisibility(View.GONE);
            }
            else
            {
                // The file path is turned into a file URI for Glide, which loads it into the
                // thumbnail view.
                Glide.with(this.activity).load(Uri.fromFile(new File(videoInfoLocal.getFilePath()))).into(holder.iv_image);
                // The duration is divided by 1000 with integer division, so 15800 shows as "15s"
                // and anything under 1000 shows as "0s".
                holder.tv_time.setText((videoInfoLocal.getFileDuration()/1000 + "s"));
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.iv_icon.setVisibility(View.VISIBLE);
            }
            
            // Stores the entry on the holder so code reading the cell's tag knows which video it
            // shows.
            holder.videoLocal = videoInfoLocal;
        }
        
        return view;
    }
    
    public static class ViewHolder
    {
        public VideoInfoLocal videoLocal;
        ImageView iv_image, iv_icon;
        TextView tv_time;
    }
}
