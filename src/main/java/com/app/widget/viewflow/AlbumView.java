/*
 * Shows a fixed album grid of six image cells: one large cell at the top left, two small cells
 * stacked to its right, and a row of three cells below. setImages and updateSingleView change the
 * MediaView list and then call refreshImages. refreshImages rebuilds all six ImageViews, starts
 * Glide loads and stores each media id in the view's next-focus-up id. setItemListeners then
 * numbers the views and sends their touches to onTouch. Positions are set in onMeasure through
 * layoutChildren, which calls layout on each child directly, while onLayout leaves them as they
 * are.
 */
package com.app.widget.viewflow;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.entity.model.MediaView;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumView extends ViewGroup implements View.OnTouchListener {

    OnItemClickListener itemClickListener;

    /**
     * 图像列表
     */
    private List<String> urls = new ArrayList<>();
    /**
     * imageview列表
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * 图片数据列表
     */
    private List<MediaView> images = new ArrayList<>();

    private boolean enabled = true;

    // 需要隐藏的cell index
    private int hiddenIndex = -1;

    private int topOffset = -1;

    /**
     * Gap in pixels around and between cells; the constructor replaces the -1 default with 4dp
     * converted for the display.
     */
    public int spacing = -1;

    private boolean clicked = false;

    private View hiddenView = null;

    Rect r = new Rect();

    boolean layoutFlag = true;
    boolean animating = true;
    AnimatorSet animatorSet = null;

    private Context context;

    private GridLayout rootView;

    private Bitmap defaultBitmap;

    public void setRootView(GridLayout rootView) {
        this.rootView = rootView;
    }

    public AlbumView(Context context) {
        this(context, null);
        this.context = context;
    }

    public AlbumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * The one- and two-argument constructors chain here. refreshImages runs while images is still
     * empty, so a new view starts with six add-picture cells.
     */
    public AlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        spacing = dpToPx(4, context);
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.DrawableRes.default_head);
        refreshImages();
    }

    /**
     * The touch start point and time from ACTION_DOWN, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    int downX = 0;
    int downY = 0;
    long downTime = 0L;

    /**
     * After refreshImages this holds the last index of a cell showing an image, or -1 if none.
     * onTouch compares a cell id against it to choose between the timed-tap path and the
     * immediate path.
     */
    private int currentIndex = 0;

    /**
     * All six cells share this listener. On release, the view id (its slot index from
     * setItemListeners) selects the child, and the next-focus-up id carries the media id, or 0 for
     * an empty cell, which is passed on as a string. A cell up to currentIndex counts as a click
     * only if the finger moved under 20 px on each axis and stayed down under 200 ms; for example
     * 15 px and 2 px over 150 ms passes. A later cell reports on any release with isUrl false.
     * Returning true consumes ACTION_DOWN so ACTION_UP arrives here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) event.getX();
                downY = (int) event.getY();
                downTime = System.currentTimeMillis();
            }
            break;
            case MotionEvent.ACTION_UP: {
                int id = Integer.valueOf(v.getId());
                int sourceType = Integer.valueOf(v.getNextFocusUpId());
                if (id <= currentIndex) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int distanceX = Math.abs(x - downX);
                    int distanceY = Math.abs(y - downY);
                    long t = System.currentTimeMillis() - downTime;
                    if (distanceX < 20 && distanceY < 20 && t < 200) {

                        if (itemClickListener != null) {
                            clicked = true;
                            itemClickListener.onItemClick(getChildAt(id), id, true, sourceType + "");
                        } else {
                            clicked = false;
                        }
                    } else {
                        clicked = false;
                    }
                } else {
                    if (itemClickListener != null) {
                        clicked = true;
                        itemClickListener.onItemClick(getChildAt(id), id, false, sourceType + "");
                    } else {
                        clicked = false;
                    }
                }
            }
            break;

        }
        return true;
    }

    private int getScreenTop(Context context) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int y = location[1];
        if (y == 0) {
            getLocationInWindow(location);
            y = location[1];
        }
        return y;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so updateSingleView later adds to and
     * removes from that same list.
     */
    public void setImages(List<MediaView> userMedias) {
        images.clear();
        images = userMedias;
        refreshImages();
    }

    /**
     * 获取图片信息
     *
     * @return
     */
    public List<MediaView> getImages() {
        return images;
    }

    /**
     * Always builds six new ImageViews, whatever the list size. A slot gets an image when its
     * MediaView has a non-empty URL. An index past the end of the list throws into the catch,
     * which gives the add-picture background and id 0, as an empty URL does. currentIndex ends at
     * the highest slot that got an image, or -1.
     */
    public void refreshImages() {
        imageViews.clear();
        urls.clear();
        this.removeAllViews();
        currentIndex = -1;
        for (int i = 0; i < 6; i++) {
            ImageView iv = new ImageView(getContext());
            try {
                MediaView mediaView = images.get(i);
                if (!StringUtils.isEmpty(mediaView.getImageUrl())) {
                    loadImage(mediaView, iv, false);
                    currentIndex = i;
                    // The media id goes in the next-focus-up id so onTouch can read it back. If it
                    // does not parse as an int, the catch turns the slot into an add-picture cell
                    // even though loading has started and currentIndex was already set.
                    iv.setNextFocusUpId(Integer.parseInt(mediaView.getMediaId()));
                    iv.setMaxHeight(Integer.parseInt(mediaView.getMediaId()));
                } else {
                    iv.setNextFocusUpId(0);
                    iv.setBackgroundResource(AppResources.DrawableRes.publish_addpic);
                }
            } catch (Exception e) {
                iv.setNextFocusUpId(0);
                iv.setBackgroundResource(AppResources.DrawableRes.publish_addpic);
            }
            imageViews.add(iv);
            this.addView(iv);
        }
        setItemListeners();
    }

    /**
     * A non-empty path with a non-null MediaView appends it, or makes it the only entry when
     * isClear is set. Any other call removes the entry at pos. Either way all cells are rebuilt.
     */
    public void updateSingleView(MediaView mediaView, String path, int pos, String mediaId, boolean isLast, boolean isClear) {
        if (!StringUtils.isEmpty(path) && mediaView != null) {
            LogUtil.log("Test", "增加---更新singleView");
            if (isClear) {
                images.clear();
                images.add(mediaView);
            } else {
                images.add(mediaView);
            }
        } else {
            LogUtil.log("Test", "删除---更新singleView");
            images.remove(pos);
        }
        refreshImages();
    }


    /**
     * With bool true the URL is a local file path. Otherwise it is fetched with the transformed
     * result cached on disk and a placeholder shown while loading and on error. Type 1 media get
     * AlbumBitmapTransformation after the center crop, while other types get only the crop.
     * Binding Glide to the application instance keeps requests from following an Activity's
     * lifecycle.
     */
    private void loadImage(MediaView mediaView, final ImageView iv, boolean bool) {
        String url = mediaView.getImageUrl();
        if (bool) {
            File file = new File(url);
            Glide.with(LookApplication.getInstance())
                    .load(Uri.fromFile(file))
                    .bitmapTransform(new CenterCrop(LookApplication.getInstance()), new AlbumBitmapTransformation(LookApplication.getInstance())).into(iv);
        } else {
            if (mediaView.getType() == 1) {
                Glide.with(LookApplication.getInstance())
                        .load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(AppResources.DrawableRes.msg_image_bg)
                        .error(AppResources.DrawableRes.msg_image_bg)
                        .dontAnimate()
                        .bitmapTransform(new CenterCrop(LookApplication.getInstance()), new AlbumBitmapTransformation(LookApplication.getInstance()))
                        .into(iv);
            } else {
                Glide.with(LookApplication.getInstance())
                        .load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(AppResources.DrawableRes.msg_image_bg)
                        .error(AppResources.DrawableRes.msg_image_bg)
                        .dontAnimate()
                        .bitmapTransform(new CenterCrop(LookApplication.getInstance()))
                        .into(iv);
            }

        }
    }

    /**
     * Ids match slot indexes, and children were added in that same order, so onTouch's
     * getChildAt(id) finds the touched cell. New views need this after every rebuild.
     */
    private void setItemListeners() {
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView iv = imageViews.get(i);
            iv.setId(i);
            iv.setOnTouchListener(this);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int index, boolean isUrl, String url);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    private int cellSize;
    private int bigCellSize;

    /**
     * Example with width 1080 and spacing 12: cellSize = 360 - 12 - 4 = 344 and bigCellSize = 700.
     * Child 0 covers (12,12)-(712,712). Children 1 and 2 stack at x 724, ending at y 712. Children
     * 3 to 5 fill the next row from right to left at x 724, 368 and 12, and t ends at 1080.
     * columnCount and reversed are reset here because measuring can repeat.
     */
    private void layoutChildren(int width, int l, int t) {
        //确定每一格的大小
        cellSize = (width / 3) - spacing - spacing / 3;
        columnCount = 1;
        reversed = false;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            //第一张大图
            if (i == 0) {
                bigCellSize = cellSize * 2 + spacing;
                l = l + spacing;
                t = t + spacing;
                child.layout(l, t, l + bigCellSize, t + bigCellSize);
                l = l + bigCellSize + spacing;

            }
            //第二、三张图
            if (i == 1 || i == 2) {
                child.layout(l, t, l + cellSize, t + cellSize);
                t = t + cellSize + spacing;
            }
            //其余的图
            if (i >= 3) {
                child.layout(l, t, l + cellSize, t + cellSize);
                // After every third small cell the direction flips and the next row starts one
                // cell lower. Between cells, x steps left, or right once reversed, so rows after
                // the first small row snake.
                if (columnCount % 3 == 0) {
                    reversed = !reversed;
                    t = t + spacing + cellSize;
                } else {
                    if (reversed)
                        l = l + cellSize + spacing;
                    else
                        l = l - cellSize - spacing;
                }
                columnCount++;
            }
            if (i == hiddenIndex) {
                child.setVisibility(GONE);
                hiddenView = child;
            }
        }
        if (layoutBottom != t) {
            layoutBottom = t;
        }
    }

    int columnCount = 1;
    boolean reversed = false;

    /**
     * The given sizes are used only when both specs are EXACTLY. Otherwise the width is the
     * suggested minimum, or the shorter screen side if that is 0. The height is the suggested
     * minimum, or the bottom layoutChildren computed for that width if that is 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth;
        int desiredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            layoutChildren(desiredWidth, 0, 0);
        } else {
            desiredWidth = getSuggestedMinimumWidth();
            if (desiredWidth == 0) {
                desiredWidth = getDefaultWidth();
            }
            layoutChildren(desiredWidth, 0, 0);
            desiredHeight = getSuggestedMinimumHeight();
            if (desiredHeight == 0) {
                desiredHeight = layoutBottom;
            }
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    int layoutBottom = 0;

    /**
     * The smaller display dimension fits the screen's short side in either orientation.
     */
    private int getDefaultWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public int dpToPx(int dp, Context ctx) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The screen top is read only while topOffset is 0 or less, so a positive value, once
        // stored, is kept on later focus changes.
        if (topOffset <= 0) {
            topOffset = getScreenTop(getContext());
        }
    }


}
