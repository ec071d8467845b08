/*
 * Lets the user crop a picture. Source and destination URIs arrive as intent extras, and the
 * source file path is passed to ClipImageLayout with the requested output size. The action bar's
 * confirm button saves the clipped bitmap to the destination path, sets RESULT_OK and finishes,
 * while the back button finishes with no result set.
 */
package com.base.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.base.R;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.PermissionUtil;
import com.base.util.image.ClipImageLayout;
import com.base.util.image.ImageFileUtil;

public class BaseClipImageActivity extends BaseActivity {
    private ClipImageLayout clipImageLayout;
    private ActionBarFragment actionBarFragment;

    private int screenWidth;
    private int screenHeight;

    private final String tag = "ClipImage";
    private String outputPath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_clip_image_layout);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        Uri imageUri = getIntent().getParcelableExtra("imagePath");

        Uri imageOutput = getIntent().getParcelableExtra("imageOutput");
        // The output size defaults to 330 by 330 when the caller passes no outputX or outputY.
        int OutputX = getIntent().getIntExtra("outputX", 330);
        int OutputY = getIntent().getIntExtra("outputY", 330);
        if(imageOutput != null){
            outputPath = ImageFileUtil.getFilePath(imageOutput, this);
        }
        // The confirm button's listener captures the path here, so it must be resolved before this
        // call.
        setupActionBar(outputPath);
        // Without an input URI, the layout is never looked up or initialised and clipImageLayout
        // stays null.
        if (imageUri != null) {
            String imagePath = ImageFileUtil.getFilePath(imageUri, this);
            clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
            clipImageLayout.init(OutputX,OutputY,imagePath);
        }
    }
    private void setupActionBar(final String path) {
        actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.clip_image_action_bar_fragment);
        actionBarFragment.setLeftButton(R.drawable.btn_back, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        actionBarFragment.setRightButton("确定", new ActionBarFragment.OnActionBarRightClickListener() {
            @Override
            public void onClick(View view) {
                ImageFileUtil.saveBitmap(clipImageLayout.getClippedBitmap(),path);
                // RESULT_OK carries no data; the caller finds the image at the output URI it
                // passed in.
                setResult(RESULT_OK);
                finish();
            }
        });
        actionBarFragment.setRightTextSize(PermissionUtil.dp2px(13.0F));
        actionBarFragment.setRightButtonStyle(R.style.image_selector_right_btn_enable_style);
    }
}
