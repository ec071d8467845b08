package com.app.widget.viewflow;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppResources;

/**
 * List header with a visitor tab and a gift tab. type 1 shows only visitors, type 2 only gifts
 * with the divider hidden, and any other value shows both.
 */
public class MsgTabTopLayout extends LinearLayout {

    private LinearLayout visitorLayout;
    private View followLine;
    private LinearLayout giftLayout;
    /**
     * Static, so setSeeNum updates only the count view of the most recently created header.
     */
    private static TextView seeNumView;

    /**
     * Shared by all headers. The last assignment wins.
     */
    private static OnTabClickListener listener;

    private static boolean enabled = true;

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public MsgTabTopLayout(Context context, int type) {
        super(context);
        initView(context, type);
    }

    private void initView(Context context, int type) {
        this.setOrientation(VERTICAL);
        View view = View.inflate(context, AppResources.LayoutRes.msg_listview_top_layout, null);
        this.addView(view);

        visitorLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_msg_top_visitor);
        followLine = view.findViewById(AppResources.IdRes.line_me_item_follow);
        giftLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_msg_top_gift);
        seeNumView = (TextView) view.findViewById(AppResources.IdRes.tv_msg_top_visitor_num);
        if (type == 1) {
            visitorLayout.setVisibility(VISIBLE);
            giftLayout.setVisibility(GONE);
            followLine.setVisibility(VISIBLE);
        } else if (type == 2) {
            visitorLayout.setVisibility(GONE);
            followLine.setVisibility(GONE);
            giftLayout.setVisibility(VISIBLE);
        } else {
            visitorLayout.setVisibility(VISIBLE);
            giftLayout.setVisibility(VISIBLE);
            followLine.setVisibility(VISIBLE);
        }

        visitorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickVisitor();
                }
            }
        });

        giftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickGift();
                }
            }
        });


    }

    /**
     * Below 1 the badge is hidden. Above 99 it is capped as text, for example 150 shows "99+" and
     * 7 shows "7".
     */
    public static void setSeeNum(int num) {
        if (seeNumView != null) {
            if (num < 1) {
                seeNumView.setVisibility(GONE);
            } else {
                seeNumView.setVisibility(VISIBLE);
                if (num > 99) {
                    seeNumView.setText("99+");
                } else {
                    seeNumView.setText(num + "");
                }
            }
        }
    }

    /**
     * Builds a new header each call. The listener is stored statically after the header is added,
     * and any exception is only printed.
     */
    public static void addTopLayout(ListView msgLv, int type, OnTabClickListener listener) {
        try {
            if (enabled) {
                MsgTabTopLayout topLayout = new MsgTabTopLayout(msgLv.getContext(), type);
                topLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                msgLv.removeHeaderView(topLayout);
                msgLv.addHeaderView(topLayout);
                MsgTabTopLayout.listener = listener;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnTabClickListener {
        void onClickVisitor();

        void onClickGift();
    }
}
