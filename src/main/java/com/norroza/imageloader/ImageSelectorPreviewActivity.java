/*
 * Builds, entirely in code, a black FrameLayout holding a ViewPager, with an indicator text pinned
 * at the top centre. The pager's adapter makes a new ImageView for each page, adds it to the
 * container, passes it with its path to loadImage, and removes it when the page is destroyed.
 * getImages and loadImage are protected, so a subclass can change where the paths come from and
 * how pictures are loaded. The start position and every later page change both go through
 * showIndicator.
 */
package com.norroza.imageloader;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.ui.BaseActivity;
import com.norroza.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picked pictures of the "listImage" extra (local paths) full screen, one a page,
 * starting at "imagePosition", with "n/N" above them. A tap closes it.
 */
public class ImageSelectorPreviewActivity extends BaseActivity {

    private List<String> images;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getImages();
        // A missing extra becomes an empty list, giving zero pages and an empty indicator.
        if (images == null) {
            images = new ArrayList<String>();
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        // Gives the ViewPager a unique id, which it needs for its state to be saved and restored.
        pager.setId(View.generateViewId());
        root.addView(pager);
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, the same object instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageSelectorPreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view joins the pager's container before loading starts.
                container.addView(imageView);
                loadImage(images.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // Clamps the start index: an extra of 7 with 5 pictures gives 4, and -2 gives 0. With no
        // pictures, min gives -1 and max lifts it to 0.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("imagePosition", 0), images.size() - 1));
        pager.setCurrentItem(position, false);
        // Called directly because showing the first page is not left to the page-change listener.
        showIndicator(position);
    }

    private void showIndicator(int position) {
        // Pages count from 1 for display: position 0 of 5 shows "1/5".
        indicator.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    /** The pictures to show. */
    @SuppressWarnings("unchecked")
    protected List<String> getImages() {
        return (List<String>) getIntent().getSerializableExtra("listImage");
    }

    /** Shows the picture at path in imageView. */
    protected void loadImage(String path, ImageView imageView) {
        ImageLoader.getInstance().displayImage(path, imageView);
    }
}
