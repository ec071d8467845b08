package com.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.base.widget.LoadingDialog;

/**
 * Holds the one loading dialog of the app: a screen shows it with its text, and any screen
 * dismisses it when its request ends.
 */
public class LoadingDialogManager {

	private static final long COMPLETE_SHOW_MILLIS = 1000;

	private static LoadingDialogManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LoadingDialog loadingDialog;
	private Context dialogContext;

	public static synchronized LoadingDialogManager getInstance() {
		if (instance == null) {
			instance = new LoadingDialogManager();
		}
		return instance;
	}

	/** The dialog on screen, or null when none is shown. */
	public LoadingDialog getLoadingDialog() {
		return loadingDialog;
	}

	/** Shows the dialog over context (an activity) with text; a previous back listener is dropped. */
	public void show(Context context, String text) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		handler.removeCallbacksAndMessages(null);
		if (loadingDialog == null || dialogContext != context) {
			dismiss();
			loadingDialog = new LoadingDialog(context);
			dialogContext = context;
		}
		loadingDialog.setOnBackCancelListener(null);
		loadingDialog.setLoadingText(text);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void setOnBackCancelListener(LoadingDialog.OnBackCancelListener listener) {
		if (loadingDialog != null) {
			loadingDialog.setOnBackCancelListener(listener);
		}
	}

	/** Shows completeText with icon for a moment, then dismisses. */
	public void complete(String completeText, Drawable icon) {
		if (loadingDialog == null) {
			return;
		}
		loadingDialog.setCompleteText(completeText, icon);
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, COMPLETE_SHOW_MILLIS);
	}

	public void dismiss() {
		handler.removeCallbacksAndMessages(null);
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				// the activity of the dialog is already gone
			}
			loadingDialog = null;
			dialogContext = null;
		}
	}
}
