/*
 * Base for popup windows anchored to a view. The constructor stores the anchor, its context and
 * the item list, and lets a subclass consume extra arguments. It makes the popup touchable and
 * dismissed by outside touches, then calls the subclass hooks initViews, initData and
 * initListeners in that order.
 */
package com.norroza.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * PopupWindow基类
 */
public abstract class BasePopupWindow<T> extends PopupWindow {

    protected Context context;
    protected List<T> items;
    protected View anchorView;

    //初始化PopupWindow
    public BasePopupWindow(View anchorView, int width, int height, boolean focusable, List<T> items) {
        // Passes an empty argument array, so initArgs is skipped for popups built with this
        // constructor.
        this(anchorView, width, height, focusable, items, new Object[]{});
    }

    //传入的items根据不同的情况而变化对应的数据类型
    public BasePopupWindow(View anchorView, int width, int height, boolean focusable, List<T> items, Object... args) {
        super(anchorView, width, height, focusable);
        this.anchorView = anchorView;
        this.context = anchorView.getContext();
        if (items != null) {
            this.items = items;
        }
        if (args != null && args.length > 0) {
            initArgs(args);
        }

        //设置背景
        this.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow弹出窗体可点击
        this.setTouchable(true);
        //点击外部可移除
        this.setOutsideTouchable(true);
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // These hooks run inside the superclass constructor, before any field initializer of the
        // subclass, so values they store in such fields can be replaced by those initializers once
        // this constructor returns.
        initViews();
        initData();
        initListeners();
    }


    protected abstract void initArgs(Object... args);

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();

    /**
     * Searches the anchor view's hierarchy, not the popup's content view.
     */
    public View findView(int id) {
        return anchorView.findViewById(id);
    }
}
