/*
 * Holds the single image view of a follow item, found once, so the adapter can bind it without
 * repeated lookups.
 */
package com.app.lookUI.adapter;

import android.view.View;
import android.widget.ImageView;

import com.app.AppResources;

/**
 * 关注界面item
 */
public class FollowItemViewHolder extends BaseViewHolder {
	
	public ImageView imageView;
	
	public FollowItemViewHolder(View itemView) {
		super(itemView);
		imageView=(ImageView) itemView.findViewById(AppResources.IdRes.image_follow_item_view);
	}

}
