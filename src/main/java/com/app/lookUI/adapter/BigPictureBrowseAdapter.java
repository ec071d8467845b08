/*
 * Feeds a RecyclerView with image pages built from a list of MediaView. Each page shows an image
 * loaded by Glide and a "position/total" caption. The constructor stores the list reference
 * itself, so changes made to that list appear once the adapter is notified. The width passed in
 * sets the caption's width when each page is created. Image clicks are passed to the owning
 * BigPictureBrowseActivity's onClick.
 */
package com.app.lookUI.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.entity.model.MediaView;
import com.app.lookUI.activity.BigPictureBrowseActivity;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 图片流适配器
 *
 */
public class BigPictureBrowseAdapter extends RecyclerView.Adapter<BigPictureBrowseAdapter.ViewHolder> {

    private List<MediaView> listImage = null;

    private BigPictureBrowseActivity activity;
    private int mWidth;
	private int mHeight;
    
    public BigPictureBrowseAdapter(BigPictureBrowseActivity activity, List<MediaView> list, int mWidth, int mHeight) {
		this.activity = activity;
		this.listImage = list;
		this.mWidth = mWidth;
		this.mHeight = mHeight;
	}

    // 重写的方法
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layout = View.inflate( viewGroup.getContext(),AppResources.LayoutRes.big_picture_browse_item_layout, null);
        TextView title = (TextView) layout.findViewById(AppResources.IdRes.tv_big_picture_browse_title);
        ImageView mImageView = (ImageView) layout.findViewById(AppResources.IdRes.iv_big_picture_browse_item);
		// The cast requires the caption's parent in the item layout to be a RelativeLayout. The
		// width is applied once per created holder and carries over when the holder is reused.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams(); 
		params.width = mWidth;
		title.setLayoutParams(params);
        ViewHolder vh = new ViewHolder(layout);
        return vh;
    }

    // 填充onCreateViewHolder方法返回的holder中的控件
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // 在此处进行对控件赋值等操作
        viewHolder.itemView.setTag(i);
        // The caption counts from one, so the first of 5 images reads "1/5". The item view's tag,
        // set just above, holds the adapter position.
        viewHolder.title.setText((i+1)+"/"+listImage.size());
        
        String url = listImage.get(i).getImageUrl();
        // Glide is bound to the application rather than the activity, so loads do not follow the
        // activity's lifecycle. The same drawable serves as placeholder and error image, and
        // dontAnimate stops a fade when a reused view swaps images.
        Glide.with(LookApplication.getInstance())
				.load(url)
				.dontAnimate()
				.placeholder(AppResources.DrawableRes.msg_image_bg)
				.error(AppResources.DrawableRes.msg_image_bg)
				.into(viewHolder.mImageView);
        // The listener is set again on every bind and passes the ImageView itself to the activity.
        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onClick(v);
			}
		});
    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        return listImage.size();
    }

    // 自定义的ViewHolder，持有每个Item的的所有界面元素
    public static class ViewHolder extends RecyclerView.ViewHolder {
    	public TextView title;
        public ImageView mImageView;
        /**
         * Finds the caption and image once, so binding needs no further view lookups.
         */
        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(AppResources.IdRes.tv_big_picture_browse_title);
            mImageView = (ImageView) view.findViewById(AppResources.IdRes.iv_big_picture_browse_item);
        }
    }
}
