/*
 * Shows a strip of media thumbnails for a followed item. Glide loads each image, center-crops it
 * and rounds its corners. The list passed to the constructor is used directly as the data. Rows
 * are FollowItemViewHolder instances inflated from the follow image layout. Binding first runs
 * BaseRecyclerAdapter's onBindViewHolder and then loads the image for that position.
 */
package com.app.lookUI.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.entity.model.MediaView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FollowItemImageAdapter extends BaseRecyclerAdapter{
	private List<MediaView> mlist;
	public FollowItemImageAdapter(List<MediaView> list) {
		super();
		if(mlist!=null)mlist.clear();
		this.mlist = list;
	}
	@Override
	public int getItemCount() {
		return mlist.size();
	}
	 @Override
	 public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position){
		 super.onBindViewHolder(holder, position);
		 if(mlist!=null&&mlist.size()>0){
			 FollowItemViewHolder mholder=null;
			 if(holder instanceof FollowItemViewHolder) mholder=((FollowItemViewHolder)holder);
			 // The image is hidden first and shown again only when a media entry exists, so a null
			 // entry leaves a reused view blank instead of showing an old picture.
			 mholder.imageView.setVisibility(View.INVISIBLE);
			 MediaView  media=mlist.get(position);
			 if(media!=null){
				 String url=media.getImageUrl();
					// The center crop runs before the corner rounding, so the corners are cut from
					// the filled square image.
					Glide.with(LookApplication.getInstance())
						.load(url)
						.dontAnimate()
						.placeholder(AppResources.DrawableRes.msg_image_bg)
						.error(AppResources.DrawableRes.msg_image_bg)
						.bitmapTransform(new CenterCrop(LookApplication.getInstance()), 
								new RoundedCornersTransformation(LookApplication.getInstance(), 16, 1))
						.into(((FollowItemViewHolder)holder).imageView);
				 ((FollowItemViewHolder)holder).imageView.setVisibility(View.VISIBLE);
			 }
		 }
	 }
	 @Override
	 public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType){
		 		FollowItemViewHolder holder=null;
		        View layout = null;
	            // Inflated with the application context and no parent, so the layout params of the
	            // item layout's root are not applied.
	            layout = View.inflate(LookApplication.getInstance(),AppResources.LayoutRes.follow_image_item_layout, null);
	            holder = new FollowItemViewHolder(layout);
	            setImageViewSize(holder.imageView);
				return holder;
	    }
	 private void setImageViewSize(ImageView imageView){
	 }
	 
}
