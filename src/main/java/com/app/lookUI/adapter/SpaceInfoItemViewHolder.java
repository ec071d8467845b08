/*
 * Holds the image view of one space-info image item, looked up once when the item view is created,
 * so binding needs no repeated findViewById.
 */
package com.app.lookUI.adapter;

import android.view.View;
import android.widget.ImageView;

import com.app.AppResources;

public class SpaceInfoItemViewHolder extends BaseViewHolder
{
    public ImageView imageView;

    public SpaceInfoItemViewHolder(View itemView)
    {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(AppResources.IdRes.iv_space_info_images_item_image);
    }
}
