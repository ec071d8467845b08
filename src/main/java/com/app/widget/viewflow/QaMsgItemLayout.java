/*
 * Shows message strings as a vertical stack of inflated rows and reports the tapped message's
 * text. setMessages hides the layout for a null or empty list. Otherwise it removes earlier rows
 * and adds one QaMsgItem per string, in list order. Each row gets a click handler that passes its
 * own string to the OnQaMsgClickListener.
 */
package com.app.widget.viewflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;

import java.util.List;

public class QaMsgItemLayout extends LinearLayout {
    public QaMsgItemLayout(Context context) {
        super(context);
    }

    public QaMsgItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public QaMsgItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMessages(List<String> messages) {
        if (messages == null || messages.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(VISIBLE);
        setOrientation(VERTICAL);
        removeAllViews();

        for (int i = 0; i < messages.size(); i++) {
            final String message = messages.get(i);
            QaMsgItem item = new QaMsgItem(getContext());
            final View itemView = item.getItemView();
            this.addView(itemView);
            // The handler reads itemClickListener when clicked, so a listener set after
            // setMessages still works, and clicks made while none is set are dropped.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(message);
                    }
                }
            });
            item.bind(message);
        }
    }

    /**
     * Holds one inflated row and its text view; bind only sets the text, so a row can be rebound
     * without inflating again.
     */
    public static class QaMsgItem {
        private View itemView;

        private TextView contentView;

        private void bindViews(View view) {
            contentView = (TextView) view.findViewById(AppResources.IdRes.tv_qa_msg_item_content);
        }

        public View getItemView() {
            return itemView;
        }

        public QaMsgItem(Context context) {
            itemView = View.inflate(context, AppResources.LayoutRes.qa_msg_item_layout, null);
            bindViews(itemView);
        }

        public void bind(String content) {
            contentView.setText(content);
        }
    }

    private OnQaMsgClickListener itemClickListener;

    public void setQaMsgClickListener(OnQaMsgClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnQaMsgClickListener {
        void onClick(String content);
    }
}
