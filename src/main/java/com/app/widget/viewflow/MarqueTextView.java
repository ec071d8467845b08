/*
 * A TextView that always reports itself as focused, so its marquee keeps scrolling while other
 * views hold focus; it may also be used in RemoteViews.
 */
package com.app.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * 支持跑马灯效果的TextView
 */
@RemoteViews.RemoteView
public class MarqueTextView extends TextView {


    public MarqueTextView(Context context) {
        super(context);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;// 此处一定的返回true,否则,跑马灯效果不会实现
    }

}
