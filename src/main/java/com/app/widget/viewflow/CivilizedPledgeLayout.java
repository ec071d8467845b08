/*
 * Inflates a fixed pledge layout into this vertical LinearLayout and forwards clicks on its image
 * area to an OnPledgeClickListener.
 */
package com.app.widget.viewflow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.AppResources;

public class CivilizedPledgeLayout extends LinearLayout {

    private RelativeLayout pledgeImageLayout;

    /**
     * Static, so every instance shares one listener, and the last setListener call on any instance
     * wins.
     */
    private static OnPledgeClickListener listener;

    private static boolean enabled = true;

    public void setListener(OnPledgeClickListener listener) {
        this.listener = listener;
    }

    public CivilizedPledgeLayout(Context context) {
        super(context);
        initView(context);
    }

    public CivilizedPledgeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        View view = View.inflate(context, AppResources.LayoutRes.civilized_pledge_layout, null);
        addView(view);

        // The cast requires the inflated view with this id to be a RelativeLayout.
        pledgeImageLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.rv_civilized_pledge_image);

        pledgeImageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made while no listener is set are dropped.
                if (listener != null) {
                    listener.onPledgeClick();
                }
            }
        });

    }

    /**
     * 文明约定书点击接口
     */
    public interface OnPledgeClickListener {
        void onPledgeClick();
    }

}
