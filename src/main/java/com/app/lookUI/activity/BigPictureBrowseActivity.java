/*
 * Pages through a list of images passed in the intent, one full-size image per screen in a
 * horizontal RecyclerView, starting at a given index. A PagerSnapHelper snaps each fling to a
 * single page and logs the page and view it picks. The adapter is built only after the first
 * layout pass, because it needs the RecyclerView's measured width and height. It then jumps to the
 * starting image. A click on a view with the item image id closes the screen.
 */
package com.app.lookUI.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.app.AppResources;
import com.app.entity.model.MediaView;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.BigPictureBrowseAdapter;
import com.base.util.LogUtil;

import java.util.List;

public class BigPictureBrowseActivity extends LookBaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView = null;
    private BigPictureBrowseAdapter mMyadapter = null;
    private List<MediaView> listImage;
    private int currentImagePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_big_picture_browse_layout);
        // The serialized extra is cast without a check. A missing extra leaves the list null, and
        // a missing index starts at the first image.
        listImage = (List<MediaView>) getIntent().getSerializableExtra("listImage");
        currentImagePosition = getIntent().getIntExtra("imagePosition", 0);
        initUI();
    }

    /**
     * 1.实现RecyclerView横向滑动
     * 2.RecyclerView滑动监听
     */
    public void initUI() {
        mRecyclerView = (RecyclerView) findViewById(AppResources.IdRes.recyclerview_big_picture_browse);
        //禁止嵌套滚动
        mRecyclerView.setNestedScrollingEnabled(false);
        //实现横向滚动
        final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager,
                                              int velocityX, int velocityY) {
                // Logs the page the default page snapping picks for a fling and returns it
                // unchanged.
                int targetPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                LogUtil.debug("Test", "---findTargetSnapPosition---targetPos: " + targetPos);
                return targetPos;
            }

            @Nullable
            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                View snapView = super.findSnapView(layoutManager);
                LogUtil.debug("Test", "---findSnapView---tag: " + snapView.getTag());
                return snapView;
            }
        };
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //布局完成后按RecyclerView的宽高创建适配器，并滚动到当前图片
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the adapter is built only once. Before API
                // 16 the older removal method is used, because the newer one does not exist there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // The width and height are read here because they are still 0 before the first
                // layout.
                mMyadapter = new BigPictureBrowseAdapter(BigPictureBrowseActivity.this, BigPictureBrowseActivity.this.listImage, BigPictureBrowseActivity.this.mRecyclerView.getWidth(), BigPictureBrowseActivity.this.mRecyclerView.getHeight());
                mRecyclerView.setAdapter(mMyadapter);
                // The jump happens without animation. For example, an index of 3 shows the fourth
                // image first.
                mRecyclerView.scrollToPosition(BigPictureBrowseActivity.this.currentImagePosition);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click on a view with the item image id ends the browser and returns to the screen
        // below.
        if (AppResources.IdRes.iv_big_picture_browse_item == id) {
            finish();
        }
    }
}
