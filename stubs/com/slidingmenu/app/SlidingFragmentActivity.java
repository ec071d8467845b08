/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (a customised copy, not served
 * under com.slidingmenu; this one extends the app's MediaPlayerActivity, as MainActivity and the
 * fragments that cast it need): an activity whose content lies in a SlidingMenu, with the behind
 * view as its menu.
 */
package com.slidingmenu.app;

import android.os.Bundle;

import com.app.lookUI.MediaPlayerActivity;
import com.slidingmenu.SlidingMenu;

public class SlidingFragmentActivity extends MediaPlayerActivity {
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** The layout goes in as the content that the menus lie under. */
    @Override
    public void setContentView(int layoutResId) {
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResId, slidingMenu, false));
    }

    public void setBehindContentView(int layoutResId) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, slidingMenu, false));
    }

    public void showContent() {
        slidingMenu.showContent();
    }
}
