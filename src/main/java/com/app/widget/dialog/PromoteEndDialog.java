/*
 * Shows a frameless dialog marking the end of a promotion, with an OK text and a close text. Every
 * tap closes the dialog first. OK then calls onEndClickOk and close calls onEndClickClose, each
 * only if tryClick allows it and a listener is set. showWithActivity stores the activity and shows
 * the dialog under tag "dialog", falling back to a transaction committed with state loss when the
 * normal show throws. The HttpCallback methods are left empty.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.AppResources;
import com.app.lookUI.LookBaseActivity;
import com.base.util.callback.HttpCallback;

/**
 * 推广
 */
public class PromoteEndDialog extends FixedDialogFragment implements View.OnClickListener, HttpCallback {


	private LookBaseActivity activity;
	
	private TextView okButton;
	private TextView closeButton;

	/**
	 * Set through setListener; while it is null, taps only close the dialog.
	 */
	private PromoteEndClickListener listener;
	
	public Handler handler = new Handler();
	
	/**
	 * Stays true for 500 ms after an accepted tap, as set by tryClick.
	 */
	private boolean clickLocked = false;

	/**
	 * Takes no arguments, so an empty Bundle is attached.
	 */
	public static PromoteEndDialog newInstance() {
		PromoteEndDialog dialog = new PromoteEndDialog();
		dialog.setArguments(new Bundle());
		return dialog;
	}

	public void setListener(PromoteEndClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(AppResources.LayoutRes.promote_end_dialog_layout, container, false);
		okButton = (TextView)view.findViewById(AppResources.IdRes.tv_promote_end_dialog_ok);
		closeButton = (TextView)view.findViewById(AppResources.IdRes.tv_promote_end_dialog_close);
		okButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// dismiss runs before the id check, so every tap closes the dialog, even one that tryClick
		// then rejects.
		dismiss();
		if (id == AppResources.IdRes.tv_promote_end_dialog_ok) {
			if (tryClick()) {
				if (listener != null) {
					listener.onEndClickOk();
				}
			}

		} else if(id == AppResources.IdRes.tv_promote_end_dialog_close) {
			if (tryClick()) {
				if (listener != null) {
					listener.onEndClickClose();
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}

	@Override
	public void dismiss() {
		try {
			super.dismissAllowingStateLoss();
		}catch (Exception e){
			e.printStackTrace();
			super.dismiss();
		}
	}

	protected boolean tryClick() {
		// Returns true only for the first tap in a 500 ms window; each call posts its own unlock
		// on the handler.
		boolean wasLocked = this.clickLocked;
		this.clickLocked = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickLocked = false;
			}
		}, 500);

		return !wasLocked;
	}

	@Override
	public void onResponeStart(String apiName) {

	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object obj) {

	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {

	}

	public void showWithActivity(FragmentManager manager, Context context) {
        activity = (LookBaseActivity)context;
        // A null activity, a finishing activity or a null manager means nothing is shown.
        if (activity == null || activity.isFinishing() || manager == null) {
            return;
        }
        try {
			if (!isAdded()) {
				show(manager, "dialog");
			}
		} catch (IllegalStateException illegalStateException) {
			illegalStateException.printStackTrace();
			if (!isAdded()) {
				FragmentTransaction fragmentTransaction = manager.beginTransaction();

				fragmentTransaction.add(this, "dialog");
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
    }

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			// On IllegalStateException, the fragment is added through a new transaction allowing
			// state loss; an exception from that commit is printed and dropped.
			super.show(manager, tag);
		}catch (IllegalStateException e){
			e.printStackTrace();
			FragmentTransaction fragmentTransaction = manager.beginTransaction();

			fragmentTransaction.add(this, tag);
			try {
				fragmentTransaction.commitAllowingStateLoss();
			}catch (Exception e1){
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		try {
			// Returns the commit id, or -1 when super.show throws IllegalStateException.
			return super.show(transaction, tag);
		}catch (IllegalStateException e){
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 点击的监听回调
	 */
	public interface PromoteEndClickListener {
		public void onEndClickOk();
		public void onEndClickClose();
	}
}
