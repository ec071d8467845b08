/*
 * Shows a single block or unblock option, labelled from the int passed to newInstance, and calls
 * OnBlacklistClickListener when that label is tapped. A touch listener on the root view dismisses
 * the dialog when a touch lands outside the root's first child, which gives tap-outside-to-close.
 * showDialog checks the host activity and whether the fragment is already added before showing it
 * under the tag "dialog". The other show and dismiss methods share the state-loss fallbacks used
 * by the other dialogs.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;
import com.app.lookUI.LookBaseActivity;
import com.base.util.callback.HttpCallback;

public class PullBlacklistDialog extends FixedDialogFragment implements View.OnClickListener,
		HttpCallback {

	public Handler handler = new Handler();

	private TextView titleView;
	
	/**
	 * 1 selects the unblock label; any other value selects the block label.
	 */
	private int blackState;
	
	private boolean clickLocked = false;
	private OnBlacklistClickListener listener;
	/**
	 * Set by showDialog from its context argument.
	 */
	private LookBaseActivity host;
	
	public static PullBlacklistDialog newInstance(int iBlack) {
		PullBlacklistDialog dialog = new PullBlacklistDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("isBlack", iBlack);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public void setListener(OnBlacklistClickListener listener) {
    	this.listener = listener;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A missing "isBlack" key reads as 0, which gives the block label.
		blackState = getArguments().getInt("isBlack");
		View v = inflater.inflate(
				R.layout.blacklist_dialog_layout, container, false);

		titleView = (TextView) v.findViewById(R.id.tv_blacklist_dialog_title);
		if (blackState == 1) {
			titleView.setText("取消拉黑");
		} else {
			titleView.setText("拉黑");
		}
		
		titleView.setOnClickListener(this);
		
		// 点击内容区域以外时关闭对话框
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only a ViewGroup root has a first child to compare against; for any other view
				// the touch is ignored.
				if (!(view instanceof ViewGroup))
					return false;
				ViewGroup vg = (ViewGroup) view;
				View theChoosedView = vg.getChildAt(0);
				if (theChoosedView == null) 
					return false;

				float touchY = event.getY();// 触摸的Y坐标
				float touchX = event.getX();// 触摸的X坐标
				// Event coordinates are relative to the root, and the child's edges are relative
				// to its parent, which is that root, so both use one frame. For example, with
				// child bounds 0,1200,1080,1920, a touch at 540,600 falls outside and the dialog
				// closes.
				Rect rect = new Rect(theChoosedView.getLeft(),
						theChoosedView.getTop(), theChoosedView.getRight(),
						theChoosedView.getBottom());
				boolean evenInNormalLayout = rect.contains((int) touchX,
						(int) touchY);
				if (!evenInNormalLayout) {
					PullBlacklistDialog.this.dismiss();
				}
				rect.setEmpty();
				// Returning false leaves the event unconsumed, so it still reaches normal
				// handling.
				return false;
			}
		});
		
		return v;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Dismissal comes before the lock check, so a tap closes the dialog even when the listener
		// call is then blocked.
		dismiss();
		if (i == R.id.tv_blacklist_dialog_title) {
			if (!isClickAllowed()) {
				return;
			}
			if (null != listener) listener.onClickPullBlacklist();

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无边框 透明
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onResponeStart(String url) {

	}

	@Override
	public void onSuccess(String url, Object result) {
	}

	@Override
	public void onLoading(String url, long count, long current) {

	}

	@Override
	public void onFailure(String url, Throwable millError, int errorNo,
			String strMsg) {
	}

	// 防止500毫秒内重复点击
	protected boolean isClickAllowed() {
		boolean lastState = clickLocked;
		clickLocked = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickLocked = false;
			}
		}, 500);
		return !lastState;
	}

	@Override
	public void dismiss() {
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
			super.dismiss();
		}
	}
	
	/**
	 * context must be a LookBaseActivity, or the cast throws ClassCastException. Nothing is shown
	 * if the context is null or the activity is finishing, if fm is null, or if this fragment is
	 * already added, so repeated calls do not add it twice.
	 */
	public void showDialog(FragmentManager fm, Context context) {
		host = (LookBaseActivity) context;
		if (null != host && !host.isFinishing() && null != fm) {
			try {
				if (!PullBlacklistDialog.this.isAdded()) {
					PullBlacklistDialog.this.show(fm, "dialog");
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (!PullBlacklistDialog.this.isAdded()) {
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(PullBlacklistDialog.this, "dialog");
					ft.commitAllowingStateLoss();
				}
			}
		}
	}

	public void show(FragmentManager fragmentManager, String tag) {
		try {
			super.show(fragmentManager, tag);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(this, tag);
			try {
				ft.commitAllowingStateLoss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the commit id, or -1 if super.show threw IllegalStateException.
	 */
	public int show(FragmentTransaction transaction, String tag) {
		int result = -1;
		try {
			result = super.show(transaction, tag);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public interface OnBlacklistClickListener {
		public void onClickPullBlacklist();
	}
}
