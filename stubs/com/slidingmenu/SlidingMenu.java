/*
 * Stand-in for the SlidingMenu library (a customised copy, not served under com.slidingmenu): a
 * small sliding menu without animation. The content lies over a menu on the left (the behind view)
 * and, in mode LEFT_RIGHT, a secondary menu on the right (in mode RIGHT the menu itself is on the
 * right). Showing a menu moves the content aside so that the menu shows, all but the behind offset;
 * a tap on the moved content brings it back. d() toggles the menu, b() shows the secondary menu,
 * e()/f() tell which shows, showContent() closes; the open and closed listeners hear of it. Shadow,
 * scroll scale, fade and touch mode keep their values.
 */
package com.slidingmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private static final int RIGHT = 1;
    private static final int LEFT_RIGHT = 2;

    /** Told when a menu opens. */
    public interface d {
        void onOpenLeft();

        void onOpenRight();
    }

    /** Told when the content shows again. */
    public interface c {
        void onClosed();
    }

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;
    private View content;
    private int mode;
    private int behindOffset;
    private Drawable shadowDrawable;
    private float behindScrollScale;
    private boolean fadeEnabled;
    private int touchModeAbove;
    private d onOpenListener;
    private c onClosedListener;
    private boolean menuShowing;
    private boolean secondaryShowing;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(secondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuFrame.setVisibility(GONE);
        secondaryFrame.setVisibility(GONE);
        placeMenus();
    }

    /** The view that the menus lie under. */
    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view);
    }

    /** The behind view, the menu that d() toggles. */
    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view);
    }

    public void setSecondaryMenu(int layoutResId) {
        secondaryFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, secondaryFrame, true);
    }

    public void setShadowDrawable(Drawable drawable) {
        this.shadowDrawable = drawable;
    }

    /** How much of the content stays in sight beside an open menu. */
    public void setBehindOffsetRes(int dimenResId) {
        behindOffset = getResources().getDimensionPixelSize(dimenResId);
        placeMenus();
    }

    public void setBehindScrollScale(float scale) {
        this.behindScrollScale = scale;
    }

    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
    }

    /** 0 LEFT, 1 RIGHT, 2 LEFT_RIGHT. */
    public void setMode(int mode) {
        this.mode = mode;
        placeMenus();
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setOnOpenListener(d listener) {
        this.onOpenListener = listener;
    }

    public void setOnClosedListener(c listener) {
        this.onClosedListener = listener;
    }

    /** Toggles the menu. */
    public void d() {
        if (menuShowing) {
            showContent();
        } else {
            show(true);
        }
    }

    /** Shows the secondary menu (mode LEFT_RIGHT only). */
    public void b() {
        if (mode == LEFT_RIGHT && !secondaryShowing) {
            show(false);
        }
    }

    /** Whether the menu shows. */
    public boolean e() {
        return menuShowing;
    }

    /** Whether the secondary menu shows. */
    public boolean f() {
        return secondaryShowing;
    }

    public void showContent() {
        if (menuShowing || secondaryShowing) {
            menuShowing = false;
            secondaryShowing = false;
            menuFrame.setVisibility(GONE);
            secondaryFrame.setVisibility(GONE);
            moveContent();
            if (onClosedListener != null) {
                onClosedListener.onClosed();
            }
        }
    }

    private void show(boolean menu) {
        menuShowing = menu;
        secondaryShowing = !menu;
        menuFrame.setVisibility(menu ? VISIBLE : GONE);
        secondaryFrame.setVisibility(menu ? GONE : VISIBLE);
        moveContent();
        if (onOpenListener != null) {
            if (menu && mode != RIGHT) {
                onOpenListener.onOpenLeft();
            } else {
                onOpenListener.onOpenRight();
            }
        }
    }

    /** Each menu takes the width less the behind offset, on its own side. */
    private void placeMenus() {
        boolean menuOnRight = mode == RIGHT;
        LayoutParams menu = (LayoutParams) menuFrame.getLayoutParams();
        menu.gravity = menuOnRight ? Gravity.RIGHT : Gravity.LEFT;
        menu.leftMargin = menuOnRight ? behindOffset : 0;
        menu.rightMargin = menuOnRight ? 0 : behindOffset;
        LayoutParams secondary = (LayoutParams) secondaryFrame.getLayoutParams();
        secondary.gravity = Gravity.RIGHT;
        secondary.leftMargin = behindOffset;
        menuFrame.requestLayout();
        secondaryFrame.requestLayout();
    }

    /** Moves the content aside by the width of the menu that shows, or back. */
    private void moveContent() {
        if (content == null) {
            return;
        }
        float shift = Math.max(0, getWidth() - behindOffset);
        boolean toRight = menuShowing && mode != RIGHT;
        content.setTranslationX(menuShowing || secondaryShowing ? (toRight ? shift : -shift) : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveContent();
    }

    /** While a menu shows, a tap on the content closes it and goes no further. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if ((menuShowing || secondaryShowing) && content != null
                && event.getActionMasked() == MotionEvent.ACTION_DOWN && onContent(event)) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    private boolean onContent(MotionEvent event) {
        float x = event.getX() - content.getTranslationX();
        return x >= content.getLeft() && x < content.getRight();
    }
}
