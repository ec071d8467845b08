/*
 * Holds the entries for the publish screen's photo grid. Each entry is an image path or URL, which
 * Glide loads center-cropped into a square cell, or the marker string "-1", which shows a fixed
 * add-photo bitmap. setData appends a list and adds the marker when fewer than six items came in,
 * and setUploadPhoto appends the marker alone. The cell side is computed once from the screen
 * width, and none of the mutators notify the list.
 */
package com.app.lookUI.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.lookUI.activity.PublishActivity;
import com.base.AppStateManager;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 PublishPhotoAdapter
 * @描述 发布界面的图片列表
 */
public class PublishPhotoAdapter extends BaseAdapter {

    public static class ViewHolder {
        ImageView userPhoto;
        public String imageUrl;
    }

    private List<String> photos = null;
    private PublishActivity activity = null;
    /**
     * Side length in pixels for every square cell, fixed at construction.
     */
    private int imageWidht = 0;
    private final Bitmap addPhotoBitmap;
    private final Bitmap defaultBitmap;

    public PublishPhotoAdapter(PublishActivity activity) {
        super();
        this.activity = activity;
        AppStateManager manager = AppStateManager.getInstance();
        // A screen width of 1080 gives (1080 - 30) / 4 = 262 pixels per cell.
        imageWidht = (manager.getScreenWidth() - 30) / 4;
        photos = new ArrayList<>();
        // Bitmaps are decoded once here and reused for every bind instead of decoding per row.
        this.defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), AppResources.drawable.default_head);
        this.addPhotoBitmap = BitmapFactory.decodeResource(activity.getResources(), AppResources.drawable.publish_addpic);
    }

    public void setData(List<String> pList) {
        photos.addAll(pList);
        // The add tile is appended only when the incoming list has under six entries: five photos
        // become six cells, six photos stay six.
        if (pList != null && pList.size() < 6) {
            photos.add("-1");
        }
    }

    public void setUploadPhoto() {
        photos.add("-1");
    }

    public void clearData() {
        photos.clear();
    }

    /**
     * Returns the live list, including any "-1" marker entries.
     */
    public List<String> getPhotoList() {
        return photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(activity, AppResources.layout.publish_photo_item, null);
            holder.userPhoto = (ImageView) view.findViewById(AppResources.id.iv_publish_photo_item);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        String image = photos.get(position);
        if (!StringUtils.isEmpty(image)) {
            // The cast requires the image to sit inside a RelativeLayout in the item layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.userPhoto.getLayoutParams();
            params.width = imageWidht;
            params.height = imageWidht;
            if ("-1".equals(image)) {
                // Clearing Glide first stops a pending photo load for this recycled view from
                // later replacing the add-photo bitmap.
                Glide.clear(holder.userPhoto);
                holder.userPhoto.setImageBitmap(addPhotoBitmap);
            } else {
                setUserHeadPhoto(holder.userPhoto, image);
            }
            // The entry, including the marker, is kept on the holder so it can be read back from
            // the cell's tag.
            holder.imageUrl = image;
        }

        return view;
    }

    private void setUserHeadPhoto(ImageView iv, String imgUrl) {
        if (!StringUtils.isEmpty(imgUrl)) {
            Glide.with(activity)
                    .load(imgUrl)
                    .dontAnimate()
                    .bitmapTransform(new CenterCrop(LookApplication.getInstance()))
                    .into(iv);
        }
    }
}
