package com.app.lookUI.activity;

import android.widget.ImageView;

import com.app.entity.model.Image;
import com.bumptech.glide.Glide;
import com.norroza.imageloader.ImageSelectorPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures of the "listImage" extra (Images, fetched from their URLs) full screen from
 * "imagePosition", opening and closing with the animations the caller gives.
 */
public class ImagePreviewActivity extends ImageSelectorPreviewActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected List<String> getImages() {
        List<Image> list = (List<Image>) getIntent().getSerializableExtra("listImage");
        List<String> urls = new ArrayList<String>();
        if (list != null) {
            for (Image image : list) {
                urls.add(image.getImageUrl());
            }
        }
        return urls;
    }

    @Override
    protected void loadImage(String url, ImageView imageView) {
        Glide.with(this).load(url).into(imageView);
    }
}
