/*
 * Shows a frameless list of preset replies; tapping one sends it through
 * RequestManager.sendQaAnswer as the answer to a question for a user. The caller supplies the user
 * id, question and reply list as arguments. While the request runs, the host's loading dialog is
 * shown if host is set. A reply with isSucceed 1 closes the dialog and passes the question and
 * answer to OnQaMsgListener.onAnswerSent; any other reply, or a failure, shows its message and
 * leaves the dialog open. Back presses are reported to the listener, and the request uses its own
 * callback rather than the fragment's empty HttpCallback methods.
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

import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.request.SendQaAnswerRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.widget.viewflow.QaMsgItemLayout;
import com.base.util.callback.HttpCallback;

import java.util.List;

public class QaMsgDialog extends FixedDialogFragment implements View.OnClickListener, HttpCallback {
	
	public Handler handler = new Handler();
	private boolean clickLocked = false;
	/**
	 * In this class it is used only for the loading dialog, and each use checks it for null.
	 */
	private LookBaseActivity host;
	private List<String> questions;
	private OnQaMsgListener listener;
	private String userId;
	private String question;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must carry "userId", "question" and the answers as "questions". A missing
		// key yields null, which is passed on to the request.
		userId = getArguments().getString("userId");
		question = getArguments().getString("question");
		questions = getArguments().getStringArrayList("questions");
		View v = inflater.inflate(R.layout.qa_msg_dialog_layout, container, false);
		
		QaMsgItemLayout itemMsg = (QaMsgItemLayout) v.findViewById(R.id.qa_msg_item);
		// With no replies the list view is hidden, so nothing can be sent.
		if (null != questions && questions.size() != 0) {
			itemMsg.setVisibility(View.VISIBLE);
			itemMsg.setMessages(questions);
			itemMsg.setQaMsgClickListener(new QaMsgItemLayout.OnQaMsgClickListener() {
				
				@Override
				public void onClick(String answer) {
					// A null answer is dropped without sending a request.
					if (answer != null) sendAnswer(userId, question, answer);
				}
			});
		} else {
			itemMsg.setVisibility(View.GONE);
		}
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				// The listener is told, but returning false lets the dialog still handle back its
				// usual way, so it is cancelled if it is cancelable.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (null != listener) listener.onKeyBack();
					return false;
				}
				return false;
			}
		});
		return v;
	}
	
	/**
	 * The callback reads the fields listener and host when it fires, not when the request starts.
	 */
	private void sendAnswer(String userId, final String question, final String answer) {
		SendQaAnswerRequest request = new SendQaAnswerRequest(userId, question, answer);
		RequestManager.getInstance().sendQaAnswer(request, ReturnMsgResponse.class,
				new HttpCallback() {
					@Override
					public void onFailure(String url, Throwable millError, int errorNo, String strMsg) {
						if (null != host) host.dismissLoadingDialog();
						AppUtils.showToast(strMsg);
					}

					@Override
					public void onLoading(String url, long allCount, long currentCount) {}

					@Override
					public void onResponeStart(String url) {
						// The loading dialog appears when the request begins and is hidden again
						// in both onFailure and onSuccess.
						if (null != host) host.showLoadingDialog("加载中...");

					}

					@Override
					public void onSuccess(String url, Object result) {
						if (null != host) host.dismissLoadingDialog();
						if (result instanceof ReturnMsgResponse) {
							ReturnMsgResponse response = (ReturnMsgResponse) result;
							if (null == response) {
								AppUtils.showToast("发送失败");
							} else {
								AppUtils.showToast(response.getMsg());
								// Only isSucceed 1 closes the dialog and reports the sent answer;
								// other values show the message and keep the dialog open for
								// another choice.
								if (response.getIsSucceed() == 1) {
									QaMsgDialog.this.dismiss();
									if (null != listener) {
										listener.onAnswerSent(question, answer);
									}
								}
							}
						}
					}

				});
	}

	public void setListener(OnQaMsgListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		v.getId();
		dismiss();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无边框 透明
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);

	}

	/**
	 * Also called from the success callback, which can arrive after the host has saved its state;
	 * the state-loss variant lets the dialog close even then.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
			super.dismiss();
		}
	}

	@Override
	public void onResponeStart(String url) {}

	@Override
	public void onSuccess(String url, Object result) {}

	@Override
	public void onLoading(String url, long count, long current) {}

	@Override
	public void onFailure(String url, Throwable millError, int errorNo, String strMsg) {}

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
	
	/**
	 * onKeyBack runs on the back key before the dialog's own handling; onAnswerSent runs after a
	 * successful send, once the dialog has been dismissed.
	 */
	public interface OnQaMsgListener {
		public void onKeyBack();
		public void onAnswerSent(String question, String answer);
	}

}
