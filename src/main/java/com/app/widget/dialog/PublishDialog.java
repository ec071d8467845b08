/*
 * Shows a frameless, translucent picker with picture, video and close icons and reports the choice
 * to OnPublishSelectListener as an int. The back key is swallowed, so the dialog closes through
 * one of the icons or from code. Each icon tap dismisses the dialog before the 500 ms click lock
 * is checked, then passes 1 for picture, 2 for video or 0 for close. show and dismiss use
 * state-loss-tolerant fallbacks; the HttpCallback methods are empty.
 */
package com.app.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.R;
import com.base.util.callback.HttpCallback;

public class PublishDialog extends FixedDialogFragment implements View.OnClickListener, HttpCallback {

	public Handler handler = new Handler();
	private boolean clickLocked = false;
	private OnPublishSelectListener listener;
	
	private ImageView picView,videoView,closeView;
	
	/**
	 * No values are stored; the empty bundle is set so that getArguments returns a bundle.
	 */
	public static PublishDialog newInstance() {
		PublishDialog dialog = new PublishDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        return dialog;
    }
	
	public void setListener(OnPublishSelectListener listener) {
    	this.listener = listener;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.publish_dialog_layout, container, false);
		
		picView = (ImageView) v.findViewById(R.id.iv_pub_dialog_pic);
		videoView = (ImageView) v.findViewById(R.id.iv_pub_dialog_video);
		closeView = (ImageView) v.findViewById(R.id.iv_pub_dialog_close);
		
		picView.setOnClickListener(this);
		videoView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		// getDialog is available here because DialogFragment builds the dialog in onCreateDialog
		// before onCreateView runs.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				// Returning true consumes the back key, so back does not cancel this dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				
				return false;
			}
		});
		
		return v;
	}


	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Dismissal runs for every tap, even one that the lock below rejects; only the listener
		// call is guarded.
		dismiss();
		if (i == R.id.iv_pub_dialog_pic) {
			if (!isClickAllowed()) {
				return;
			}
			
			if (null != listener) listener.onClickSelect(1);

		} else if (i == R.id.iv_pub_dialog_video) {
			if (!isClickAllowed()) {
				return;
			}

			if (null != listener) listener.onClickSelect(2);

		} else if (i == R.id.iv_pub_dialog_close) {
			if (!isClickAllowed()) {
				return;
			}
			
			if (null != listener) listener.onClickSelect(0);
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
	public void onFailure(String url, Throwable millError, int errorNo, String strMsg) {

	}

	// 防止500毫秒内重复点击
	protected boolean isClickAllowed() {
		// A call within the 500 ms lock returns false. Every call posts its own unlock, so the
		// lock clears 500 ms after whichever call set it first.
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
	 * Tries a normal show first, then falls back to an add committed with state loss allowed; a
	 * second failure is only logged.
	 */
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

	public int show(FragmentTransaction transaction, String tag) {
		int result = -1;
		try {
			result = super.show(transaction, tag);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * position is 1 for picture, 2 for video and 0 for close, as sent from onClick.
	 */
	public interface OnPublishSelectListener {
		public void onClickSelect(int position);
	}

}
