/*
 * Lets a list row slide left to reveal a delete view placed just after the right item. A
 * horizontal move of over 6 px that outweighs the vertical move is intercepted from the children.
 * onTouchEvent then scrolls the content, clamped between 0 and the delete width. On release, the
 * row reports a click, animates open or animates closed through the Scroller, which computeScroll
 * advances frame by frame. OnStateChangeListener hears presses, opens, closes and clicks.
 */
package com.app.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.app.AppResources;
import com.base.util.LogUtil;

public class SlideItemLayout extends FrameLayout {

    private Scroller scroller;
    private int rightItemWidth;
    private float lastX;
    private float downX;
    private float startY;
    private float downY;
    private View deleteView;
    private View rightItemView;
    private int deleteWidth;
    private int itemHeight;

    public OnStateChangeListener stateListener;


    public SlideItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        //初始化Scroller对象
        scroller = new Scroller(context);
    }

    /**
     * 适合用于在View被创建的时候做一些初始化的工作
     */
    @Override
    protected void onFinishInflate() {
        // Both views must be among the inflated children, because onMeasure and onLayout read
        // their sizes without null checks.
        super.onFinishInflate();
        // 右侧条目与删除按钮
        rightItemView = findViewById(AppResources.IdRes.rv_menu_right_item);
        deleteView = findViewById(AppResources.IdRes.tv_menu_right_item_del);
    }

    /**
     * 测量宽高
     *
     * @param widthMeasureSpec  宽的建议
     * @param heightMeasureSpec 高的建议
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are cached after the children are measured; onLayout and the scroll clamp rely
        // on them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取测量好的高度
        itemHeight = getMeasuredHeight();
        //获取到右侧展示条目的宽度
        rightItemWidth = rightItemView.getMeasuredWidth();
        deleteWidth = deleteView.getMeasuredWidth();
    }

    /**
     * 放置子控件，删除按钮放在右侧条目之后
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // After the normal FrameLayout pass, the delete view is moved to start at the right item's
        // width and span the row's full height.
        super.onLayout(changed, l, t, r, b);
        //右侧的布局数据
        deleteView.layout(rightItemWidth, 0, deleteWidth + rightItemWidth, itemHeight);
    }


    /**
     * 所有有关触摸屏幕的事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //将事件交给父类进行处理
        super.onTouchEvent(event);
        //获取触摸事件的类型
        int action = event.getAction();

        // ACTION_DOWN is handled here as well as in onInterceptTouchEvent, because a press on a
        // non-clickable child may come straight to this method.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //按下时的位置
                downX = lastX = event.getX();
                downY = startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //手指移动时相对于上一次手指移动的位置
                float curX = event.getX();
                float curY = event.getY();

                float moveX = curX - lastX;

                // Scroll x grows as the finger moves left. Example with deleteWidth 200 and
                // scrollX 150: a move 80 px left gives 230, which is clamped to 200.
                int toScroll = (int) (getScrollX() - moveX);
                if (toScroll < 0) {
                    toScroll = 0;
                }
                if (toScroll > deleteWidth) {
                    toScroll = deleteWidth;
                }
                System.out.println("toScroll-->" + toScroll + "-->" + getScrollX());
                scrollTo(toScroll, getScrollY());
                lastX = event.getX();
                float x1 = Math.abs(event.getX() - downX);
                float y1 = Math.abs(event.getY() - downY);
                // Once horizontal travel from the press exceeds 6 px and exceeds the vertical
                // travel, the parent is told not to intercept, so the swipe stays with this row.
                if (x1 > y1) {
                    if (x1 > 6) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // On cancel the row settles to the nearer side: past half the delete width it
                // opens, otherwise it closes if partly open. No click is reported.
                if (getScrollX() > deleteWidth / 2) {
                    openMenu();
                } else if (getScrollX() > 0) {
                    closeMenu();
                }
                break;
            // A scroll under 3 px counts as a tap and goes to onOnClick with the scroll unchanged.
            // Past half the delete width the row opens, and anything else closes. With deleteWidth
            // 200, scrollX 120 opens and 50 closes.
            case MotionEvent.ACTION_UP:
                LogUtil.log("Test", "---111---ACTION_UP---getScrollX():" + getScrollX());
                //抬起之后
                if (getScrollX() < 3) {
                    if (stateListener != null) {
                        LogUtil.log("Test", "onOnClick");
                        stateListener.onOnClick(this);
                    }
                } else if (getScrollX() > deleteWidth / 2) {
                    //当前需要展示全部删除按钮
                    openMenu();
                    LogUtil.log("Test", "openMenu");

                } else {
                    LogUtil.log("Test", "closeMenu");
                    closeMenu();
                }
                break;
        }
        //最好写true
        return true;
    }


    /**
     * 拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Each press resets the start points and calls onMove. The gesture is taken from the
        // children only for a mostly horizontal move of over 6 px.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //按下时的位置
                downX = lastX = event.getX();
                downY = startY = event.getY();
                if (stateListener != null) {
                    LogUtil.log("Test", "onMove");
                    stateListener.onMove(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x1 = Math.abs(event.getX() - downX);
                float y1 = Math.abs(event.getY() - downY);
                if (x1 > y1) {
                    if (x1 > 6) {
                        //表示拦截当前事件
                        return true;
                    }
                }


                break;
            case MotionEvent.ACTION_UP:
                LogUtil.log("Test", "---2222---ACTION_UP---getScrollX():" + getScrollX());

                break;
        }
        // Other events keep the default result, so taps still reach the children until a swipe is
        // recognized.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 打开菜单
     */
    public void openMenu() {
        // Animates from the current scroll to deleteWidth. The listener hears onOpen at once,
        // before the animation finishes. invalidate leads to computeScroll, which steps the
        // animation.
        int distanceX = deleteWidth - getScrollX();
        scroller.startScroll(getScrollX(), getScrollY(), distanceX, getScrollY());
        invalidate();
        if (stateListener != null) {
            stateListener.onOpen(this);
        }
    }

    /**
     * 关闭侧滑菜单
     */
    public void closeMenu() {
        //滚动回初始位置
        int distanceX = 0 - getScrollX();
        // Animates back to scroll 0, and onClose fires right away, not when the row has finished
        // sliding.
        scroller.startScroll(getScrollX(), getScrollY(), distanceX, getScrollY());
        invalidate();
        if (stateListener != null) {
            stateListener.onClose(this);
        }
    }

    /**
     * 在view绘制时由draw()调用
     */
    @Override
    public void computeScroll() {
        // On each frame while the Scroller runs, the view moves to its current point and
        // invalidates again, until computeScrollOffset returns false.
        super.computeScroll();
        //判断滚动是否还未结束
        if (scroller.computeScrollOffset()) {
            // 未结束 继续进行移动
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 添加事件的状态
     *
     * @param stateListener
     */
    public void setOnStateChangeListener(OnStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 菜单视图状态改变时的事件监听
     */
    public interface OnStateChangeListener {
        /**
         * 菜单打开是调用
         *
         * @param slideView 当前触发事件的view对象
         */
        void onOpen(SlideItemLayout slideView);

        /**
         * 菜单关闭时调用
         *
         * @param slideView 当前触发事件的view对象
         */
        void onClose(SlideItemLayout slideView);

        /**
         * 按下时调用
         *
         * @param slideView 当前触发事件的view对象
         */
        void onMove(SlideItemLayout slideView);

        /**
         * 条目被点击时调用
         *
         * @param slideItemLayout 当前触发事件的view对象
         */
        void onOnClick(SlideItemLayout slideItemLayout);
    }
}
