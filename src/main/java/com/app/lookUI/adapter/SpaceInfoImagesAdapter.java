/*
 * Feeds a list of Image entries to a RecyclerView, where each item loads its URL through the
 * application's image loader into a SpaceInfoItemViewHolder. One default bitmap is decoded from
 * resources in the constructor and used as both the placeholder and the failure image for every
 * item. The adapter keeps the caller's list reference, so the item count follows changes to that
 * list once the RecyclerView is notified.
 */
package com.app.lookUI.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.entity.model.Image;
import com.base.util.image.ImageDisplayHelper;

import java.util.List;

public class SpaceInfoImagesAdapter extends BaseRecyclerAdapter
{
    /**
     * getItemCount reads this without a null check, so the constructor must get a non-null list.
     */
    private List<Image> mlist;
    private int defaultWidth;
    private Bitmap defaultBitmap;

    public SpaceInfoImagesAdapter(List<Image> mlist)
    {
        this.mlist = mlist;
        // Decoded once and shared by every bind, so no bitmap is decoded per item.
        defaultBitmap = BitmapFactory.decodeResource(LookApplication.getInstance().getResources(), AppResources.DrawableRes.msg_image_bg);
    }

    @Override
    public int getItemCount()
    {
        return mlist.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
    {
        super.onBindViewHolder(holder, pos);
        if (mlist != null && mlist.size() > 0)
        {
            SpaceInfoItemViewHolder itemHolder = null;

            // The holders come from onCreateViewHolder below, which always creates a
            // SpaceInfoItemViewHolder, so the cast path is the one taken.
            if (holder instanceof SpaceInfoItemViewHolder)
            {
                itemHolder = (SpaceInfoItemViewHolder) holder;
            }

            Image image = mlist.get(pos);
            if (image != null)
            {
                String url = image.getImageUrl();
                // The target size is the view's measured size. Before the view's first measure
                // pass, both values are 0.
                LookApplication.getInstance()
                               .getImageLoader()
                               .load(url,
                                       ImageDisplayHelper.createOptions(itemHolder.imageView, defaultBitmap, defaultBitmap),
                                       itemHolder.imageView.getMeasuredWidth(),
                                       itemHolder.imageView.getMeasuredHeight(),
                                       false);
                setImageViewSize(itemHolder.imageView);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(AppResources.LayoutRes.space_info_images_item_layout, parent, false);
        holder = new SpaceInfoItemViewHolder(view);

        setImageViewSize(((SpaceInfoItemViewHolder) holder).imageView);

        return holder;
    }

    private void setImageViewSize(ImageView imageView)
    {

    }
}
