package com.base.util;

import android.view.View;

/**
 * Shows and hides the in-page loading view of a screen.
 */
public class LoadingViewUtil {

	public static void show(View loadingView) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	public static void hide(View loadingView) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
}
