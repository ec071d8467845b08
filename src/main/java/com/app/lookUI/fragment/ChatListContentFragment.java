/*
 * Shows one conversation with a single peer user as a pull-to-refresh message list, backed by a
 * local message database and a repeated server poll. On start it reads the peer from the activity
 * intent and loads the newest database page. When opened from "sendUnlockMsg" it first deletes the
 * stored conversation, then asks the server for messages newer than lastMsgId. Server and database
 * results both pass through onSuccess, which saves new messages, rereads page 1 and reschedules
 * one Handler-posted poll after intervalTime. Outgoing text, gift and voice messages are shown and
 * stored at once; the server's answer sets the adapter's send state.
 */
package com.app.lookUI.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.e.GiftListener;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.common.MessageCache;
import com.app.db.DbManager;
import com.app.entity.model.Gift;
import com.app.entity.model.Message;
import com.app.entity.model.User;
import com.app.entity.request.GetMsgListRequest;
import com.app.entity.request.SendMsgRequest;
import com.app.entity.request.SendQaAnswerRequest;
import com.app.entity.request.SendVoiceMsgRequest;
import com.app.entity.response.GetMsgListResponse;
import com.app.entity.response.ReturnMsgResponse;
import com.app.entity.response.SendGiftResponse;
import com.app.entity.response.SendMsgResponse;
import com.app.entity.response.SendVoiceMsgResponse;
import com.app.event.EventHideChatTips;
import com.app.event.EventSendHandwritingLetter;
import com.app.event.EventSoft;
import com.app.lookUI.activity.ChatMessageActivity;
import com.app.lookUI.adapter.MessageChatAdapter;
import com.app.widget.viewflow.QaMsgItemLayout;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.date.DateUtils;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;
import com.wbtech.ums.UmsAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatListContentFragment extends Fragment implements View.OnClickListener, HttpCallback, TowHeadRefreshListView.RefreshListener {

	private ChatMessageActivity mActivity;
	private View rootView;

	private String mUid;
	private MessageChatAdapter mAdapter;
	private TowHeadRefreshListView mListView;
	private User mUserBase;
	private ImageView iv_gift;

	private LinearLayout messageDistanceLayout;
	private LinearLayout menuTopLinear;
	private QaMsgItemLayout rv_qa_msg_item;
	/**
	 * Id of the newest message known, sent with every getMsgList request. It starts as "0" and is
	 * only overwritten by a non-empty id from the database or a server response.
	 */
	private String lastMsgId = "0";
	/**
	 * True while a poll is scheduled. It keeps the loading dialog and the generic list-failure
	 * toast from appearing during background polls.
	 */
	private boolean isAutoUpdateNewMessage = false;
	private boolean isOnDestroy = false;
	/**
	 * Set when the first list shown came from the database, so the list branch of onSuccess polls
	 * after 100 ms instead of a minute. It is cleared after that one use.
	 */
	private boolean isFirstLoad = true;

	private Handler mUpdateMessageHandler = null;
	private final long UPDATE_MESSAGE_INTERVAL_TIME = 100; // 100毫秒
	private final long UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME = 60 * 1000; // 1分钟
	/**
	 * Delay for the next startUpdateTimer call; callers set it just before starting the timer.
	 */
	private long intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;

	/**
	 * Pull-to-refresh for older history stays enabled while loadDbMsgCount < dbAllMsgCount. With
	 * 75 stored and pages of 30: 30 and 60 keep it on, and the third page adds 15 to reach 75,
	 * which turns it off.
	 */
	private int dbAllMsgCount = 0;
	private int loadDbMsgCount = 0;
	/**
	 * One-based database page index. onRefresh pre-increments it, and it goes back to 1 whenever
	 * the server delivers new messages.
	 */
	private int lastIndex = 1;
	private int pageNum = 30;
	/**
	 * Makes the next list branch of onSuccess clear the adapter once before setData, when page 1
	 * is reread after a server save.
	 */
	private boolean isClear = false;

	/**
	 * Most recent locally built outgoing message.
	 */
	private Message tempMessage = null;

	public ChatListContentFragment() {

	}

	public TowHeadRefreshListView getmListView() {
		return mListView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a ChatMessageActivity or this cast throws. mUid stays null when the
		// intent has no "userBase" extra.
		mActivity = (ChatMessageActivity) getActivity();
		Intent intent = mActivity.getIntent();
		mUserBase = (User) intent.getSerializableExtra("userBase");
		if (mUserBase != null) {
			mUid = mUserBase.getId();
		}
		DbManager db = DbManager.getDefaultInstance();
		db.removeConfig(mUid);
		if (!"sendUnlockMsg".equals(mActivity.from)) {
			// The count arrives through a callback, so dbAllMsgCount is 0 until it runs. It is
			// skipped for "sendUnlockMsg" because onActivityCreated deletes the stored messages in
			// that case.
			db.getMessageCount(mUid, new DbManager.Callback2<Integer>() {

				@Override
				public void callBack(Integer num) {
					dbAllMsgCount = num;
				}
			});
		}
		IntentFilter pushFilter = new IntentFilter();
		pushFilter.addAction("com.ralvavia.RefreshChatMsg");
		// Both receivers are registered on the activity, not the fragment, and onDestroy
		// unregisters them there.
		mActivity.registerReceiver(mPushMsgReceiver, pushFilter);

		IntentFilter sendMsgFilter = new IntentFilter();
		sendMsgFilter.addAction("com.base.CANCEL_VIDEO_MSG");
		mActivity.registerReceiver(sendCancelVideoMsgReceiver, sendMsgFilter);

		isOnDestroy = false;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation and is detached from any earlier
		// parent, since a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(AppResources.LayoutRes.message_content_list_layout, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initView();
		return rootView;
	}

	private void initView() {
		menuTopLinear = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_message_top_view);
		menuTopLinear.setVisibility(View.GONE);
		messageDistanceLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.distance_message_Layout);
		messageDistanceLayout.setVisibility(View.GONE);

		mListView = (TowHeadRefreshListView) rootView.findViewById(AppResources.IdRes.lv_message_listview);
		mListView.setPullRefreshHintText("查看更多消息");
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		// The adapter is kept when the view is recreated, so rows already loaded survive.
		if (mAdapter == null) {
			mAdapter = new MessageChatAdapter(mActivity, mUserBase);
		}
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EventBusHelper.getInstance().post(new EventSoft(true));
				// Returning false lets the list still scroll after EventSoft is posted.
				return false;
			}
		});
		mListView.setAdapter(mAdapter);
		mAdapter.setIsShowIcon(1);// 默认显示图标
		iv_gift = (ImageView) rootView.findViewById(AppResources.IdRes.iv_message_send_gift);
		iv_gift.setOnClickListener(this);
		iv_gift.setVisibility(View.VISIBLE);

		rv_qa_msg_item = (QaMsgItemLayout) rootView.findViewById(AppResources.IdRes.qa_msg_item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!"sendUnlockMsg".equals(mActivity.from)) {
			final DbManager db = DbManager.getDefaultInstance();
			db.getUserMsgList(mUid, lastIndex, pageNum, new DbManager.Callback2<List<Message>>() {

				@Override
				public void callBack(final List<Message> list) {
					if (list != null && list.size() > 0) {
						// The stored last id makes the later server poll ask only for messages
						// newer than those in the database. The page then goes through the list
						// branch of onSuccess.
						db.getLastMsgId(mUid, new DbManager.Callback2<String>() {
							@Override
							public void callBack(String msgId) {
								if (!StringUtils.isEmpty(msgId)) {
									lastMsgId = msgId;
								}
								loadDbMsgCount += list.size();
								isFirstLoad = true;
								ChatListContentFragment.this.onSuccess("/msg/getMsgList", list);
							}
						});
					} else {
						// With nothing stored, the server is asked directly, and isFirstLoad false
						// keeps later polls at one minute.
						isFirstLoad = false;
						ChatListContentFragment.this.getNewMessage();
					}
				}
			});
		} else {
			// Unlock entry point: the stored conversation is removed first, so the fetch from
			// lastMsgId "0" rebuilds it from the server.
			DbManager.getDefaultInstance().deleteMessages(mUid, new DbManager.OnSaveListener() {

				@Override
				public void onSaveOk() {
					isFirstLoad = false;
					ChatListContentFragment.this.getNewMessage();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == AppResources.IdRes.iv_message_send_gift) {
			UmsAgent.onEvent(mActivity, "clickGiftBtn");
			if (mActivity != null) {
				mActivity.showGiftDialog(mUserBase, new GiftListener() {

					@Override
					public void onSendGiftSuccess(Gift gift, SendGiftResponse sendGiftResponse) {
						LogUtil.debug("Test", "onSendGiftSuccess");
						sendGiftMessage(gift, sendGiftResponse);
						// sendGiftMessage closes the timer, so the 100 ms poll must be started
						// after it.
						intervalTime = UPDATE_MESSAGE_INTERVAL_TIME;
						startUpdateTimer();
					}

					@Override
					public void onBuyGiftDiamonds() {
						LogUtil.debug("Test", "onBuyGiftDiamonds");
						mActivity.showDiamondPayDialog(1);

					}
				});
			}
		}

	}

	@Override
	public void onDestroy() {
		// Set first so startUpdateTimer ignores any request callback that arrives during or after
		// teardown.
		isOnDestroy = true;
		closeUpdateTimer();
		DbManager db = DbManager.getDefaultInstance();
		if (!StringUtils.isEmpty(mUid)) {
			// The send time of the last adapter row, or null if the list is empty, becomes the
			// read mark. It has to be read before clearData below.
			String time = null;
			if (mAdapter != null) {
				int count = mAdapter.getCount();
				if (count > 0) {
					Message msg = mAdapter.getItem(count - 1);
					if (msg != null) {
						time = msg.getSendTime();
					}
				}
			}
			// 将消息标为全部已读
			db.setMsgBoxRead(mUid, time);
		}
		if (mAdapter != null) {
			mAdapter.clearData();
		}
		super.onDestroy();

		RequestManager.getInstance().cancelRequests(this);
		if (mPushMsgReceiver != null) {
			mActivity.unregisterReceiver(mPushMsgReceiver);
			// Fields are nulled after unregistering so a repeated call skips them.
			mPushMsgReceiver = null;
		}
		if (sendCancelVideoMsgReceiver != null) {
			mActivity.unregisterReceiver(sendCancelVideoMsgReceiver);
			sendCancelVideoMsgReceiver = null;
		}

	}

	public void sendCancelVideoMsg(Message msg) {
		// Only messages sent by this conversation's peer are accepted.
		if (msg == null || StringUtils.isEmpty(mUid) || !mUid.equals(msg.getSendUserId())) {
			return;
		}
		if (mAdapter != null && mListView != null) {
			tempMessage = msg;
			mAdapter.sendMsg(tempMessage);
			// The scroll always goes to the adapter's last row.
			setListViewTopBottom(mListView.getCount() - 1);
		}
		closeUpdateTimer();
	}

	public void sendMessage(String msg) {
		sendMessage(msg, true);
	}

	/**
	 * With isSend false, the message is shown and saved with sendType 2 but not sent. The
	 * quick-reply flow uses this after the server has already accepted the answer.
	 */
	public void sendMessage(String msg, boolean isSend) {
		if (StringUtils.isEmpty(msg)) {
			return;
		}
		if (mAdapter != null && mListView != null) {
			tempMessage = new Message();
			// Local id is the peer id followed by the current milliseconds, e.g. "u42" and 1000
			// give "u421000".
			tempMessage.setId(mUid + System.currentTimeMillis());
			tempMessage.setSendTime(DateUtils.format("yyyy-MM-dd HH:mm"));
			tempMessage.setContent(msg);
			// Message types used here: 2 text, 10 gift, 4 voice.
			tempMessage.setMsgType(2);
			tempMessage.setChatUid(mUid);
			tempMessage.setSendUserId(LookApplication.getInstance().getUser().getId());
			tempMessage.setReceiUserId(mUid);
			tempMessage.setSendType(isSend ? 1 : 2);
			tempMessage.setLocationText(true);
			mAdapter.sendMsg(tempMessage);
			DbManager.getDefaultInstance().saveMessage(tempMessage);
			setListViewTopBottom(mListView.getCount() - 1);

			if (mActivity instanceof ChatMessageActivity) {
				((ChatMessageActivity) mActivity).clearEditText();
			}
		}
		// Polling stops while the send is in flight; the send's success or failure callback
		// restarts it.
		closeUpdateTimer();
		if (isSend) {
			sendMsgToServer(msg);
		}

	}

	public void sendGiftMessage(Gift gift, SendGiftResponse sendGiftResponse) {
		String imageUrl = gift.getImageUrl();
		// The gift text comes from the server response, so nothing is shown when it is empty. No
		// server send follows here.
		String msg = sendGiftResponse.getContent();
		if (StringUtils.isEmpty(msg)) {
			return;
		}
		if (mAdapter != null && mListView != null) {
			tempMessage = new Message();
			tempMessage.setId(mUid + System.currentTimeMillis());
			tempMessage.setSendTime(DateUtils.format("yyyy-MM-dd HH:mm"));
			tempMessage.setMsgType(10);
			tempMessage.setChatUid(mUid);
			tempMessage.setSendUserId(LookApplication.getInstance().getUser().getId());
			tempMessage.setReceiUserId(mUid);
			tempMessage.setSendType(2);
			tempMessage.setLocationText(true);
			tempMessage.setContent(msg);
			tempMessage.setImageUrl(imageUrl);
			mAdapter.sendMsg(tempMessage);
			DbManager.getDefaultInstance().saveMessage(tempMessage);
			setListViewTopBottom(mListView.getCount() - 1);
		}
		closeUpdateTimer();
	}

	public void sendVoiceMessage(File file, long time) {
		if (file == null || !file.exists()) {
			return;
		}
		if (mAdapter != null && mListView != null) {
			tempMessage = new Message();
			tempMessage.setId(mUid + System.currentTimeMillis());
			tempMessage.setSendTime(DateUtils.format("yyyy-MM-dd HH:mm"));
			tempMessage.setMsgType(4);
			tempMessage.setChatUid(mUid);
			tempMessage.setSendUserId(LookApplication.getInstance().getUser().getId());
			tempMessage.setReceiUserId(mUid);
			tempMessage.setSendType(1);
			tempMessage.setLocationText(true);
			tempMessage.setVoiceTime(time);
			tempMessage.setAudioUnread(false);
			// The local voice file path is kept in the video URL field.
			tempMessage.setVideoUrl(file.getPath());
			mAdapter.sendMsg(tempMessage);
			DbManager.getDefaultInstance().saveMessage(tempMessage);
			setListViewTopBottom(mListView.getCount() - 1);
			if (mActivity instanceof ChatMessageActivity) {
				((ChatMessageActivity) mActivity).clearEditText();
			}
		}
		closeUpdateTimer();
		sendMsgToServer(file, time);
	}

	public void sendMsgToServer(String msg) {
		sendMsgToServer(msg, null, 0);
	}

	public void sendMsgToServer(File file, long time) {
		sendMsgToServer(null, file, time);
	}

	/**
	 * Text wins when both are given; the file is used only when msg is empty and the file exists.
	 */
	public void sendMsgToServer(String msg, File file, long time) {
		if (!StringUtils.isEmpty(msg)) {
			RequestManager.getInstance().sendMsg(new SendMsgRequest(mUid, msg, mActivity.getSendMsgSource()), SendMsgResponse.class, this);
		} else if (file != null && file.exists()) {
			InputStream is;
			try {
				is = new FileInputStream(file);
				long size = 0;
				try {
					// Falls back to the file length if the stream cannot report its available
					// bytes.
					size = is.available(); // 取得数据流的长度
				} catch (IOException e) {
					size = file.length();
				}
				RequestManager.getInstance().sendVoiceMsg(new SendVoiceMsgRequest(time, mUid, size, is, "amr"),
						SendVoiceMsgResponse.class, this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (LogUtil.debugEnabled) {
			AppUtils.showToast("语音文件丢失");
		}
	}

	private void getNewMessage() {
		RequestManager.getInstance().getMsgList(new GetMsgListRequest(mUid, lastMsgId), GetMsgListResponse.class, ChatListContentFragment.this);
	}

	@Override
	public void onResponeStart(final String apiName) {
		if (mActivity != null) {
			// The dialog is shown only for user-started list loads; pressing back cancels that
			// request by its API name.
			if ("/msg/getMsgList".equals(apiName) && !isAutoUpdateNewMessage) {
				mActivity.showLoadingDialog("正在加载数据");
			}
			LoadingDialog loadingDialog = mActivity.getLoadingDialog();
			if (loadingDialog != null) {
				loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

					@Override
					public void onBackCancel(DialogInterface dialog) {
						RequestManager.getInstance().cancelTask(ChatListContentFragment.this, apiName);
					}
				});
			}
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		if (LogUtil.debugEnabled) {
			LogUtil.info("apiName=" + apiName + ", object " + object);
		}
		// Results arriving after the activity starts finishing are dropped.
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		// This branch receives either a server GetMsgListResponse or a List<Message> passed in
		// directly by this class's database callbacks.
		if ("/msg/getMsgList".equals(apiName)) {
			if (object instanceof GetMsgListResponse) {
				GetMsgListResponse response = (GetMsgListResponse) object;
				if (response == null) {
					return;
				}
				mActivity.setTitle(response.getIsShowIcon());
				final String msgId = response.getLastMsgId();
				if (!StringUtils.isEmpty(msgId)) {
					lastMsgId = msgId;
				}
				final ArrayList<Message> list = response.getMsgViewList();
				if (list != null && list.size() > 0) {
					// Leaves lastMsg at the last non-null message, which the quick-reply panel
					// later uses as the question.
					for (int i = 0; i < list.size(); i++) {
						Message message = list.get(i);
						if (message != null) {
							setLastMsg(message);
						}
					}
					LogUtil.debug("PushSDK", "通知页面刷新未读消息数量");
					Intent intentRefresh = new Intent("com.ralvavia.RefreshMsgUnReadCount");
					getActivity().sendBroadcast(intentRefresh);

				}

				LogUtil.debug("Test", "消息=" + (list != null ? list.size() : 0));
				final DbManager db = DbManager.getInstance(mActivity);
				// After saving, new messages trigger a reread of page 1 that re-enters onSuccess
				// through the list branch. That branch redraws the list and reschedules the poll
				// with its own interval. With no new messages, the interval falls back to one
				// minute.
				db.saveMessages(mUserBase, msgId, list, new DbManager.OnSaveListener() {

					@Override
					public void onSaveOk() {
						if (list != null && list.size() > 0) {
							lastIndex = 1;
							db.getUserMsgList(mUid, lastIndex, pageNum, new DbManager.Callback2<List<Message>>() {

								@Override
								public void callBack(final List<Message> list) {
									if (list != null && list.size() > 0) {
										loadDbMsgCount = list.size();
										isClear = true;
										ChatListContentFragment.this.onSuccess("/msg/getMsgList", list);
									} else {
										intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;
										LogUtil.warn("getUserMsgList intervalTime 1");
									}
								}
							});
						} else {
							intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;
							LogUtil.warn("getUserMsgList intervalTime 2");
						}
					}
				});

				if (mListView != null) {
					if (loadDbMsgCount < dbAllMsgCount) {
						mListView.setPullRefreshEnable(true);
					} else {
						mListView.setPullRefreshEnable(false);
					}
				}
				addQaViewLayout(response.getAnswerList());
				if (mAdapter != null) {
					mAdapter.setIsShowIcon(response.getIsShowIcon());
					mAdapter.notifyDataSetChanged();
				}
			} else if (object instanceof List<?>) {
				List<Message> list = (List<Message>) object;
				if (mAdapter != null) {
					// isClear is consumed once, so later list results are handed to setData
					// without clearing.
					if (isClear) {
						mAdapter.clearData();
						isClear = false;
					}
					mAdapter.setData(list);
					mAdapter.notifyDataSetChanged();
					setListViewTopBottom(mListView.getCount() - 1);
				}
				if (mListView != null) {
					if (loadDbMsgCount < dbAllMsgCount) {
						mListView.setPullRefreshEnable(true);
					} else {
						mListView.setPullRefreshEnable(false);
					}
				}
				// After the first cached page, the server is polled after 100 ms; every later list
				// result waits one minute.
				if (isFirstLoad) {
					intervalTime = UPDATE_MESSAGE_INTERVAL_TIME;
					isFirstLoad = false;
				} else {
					intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;
				}
			} else {
				intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;
			}
			startUpdateTimer();
		} else if ("/msg/sendMsg".equals(apiName)) {
			if (object instanceof SendMsgResponse) {
				SendMsgResponse response = (SendMsgResponse) object;
				int result = response.getIsSucceed();
				String msg = response.getMsg();
				if (!StringUtils.isEmpty(msg)) {
					AppUtils.showToast(msg);
				}

				// A result of 0 sets send state 3, and error type 1 also opens the VIP dialog; any
				// other result sets state 2.
				if (result == 0) {
					if (response.getErrType() == 1) {
						mActivity.showVipPayDialog(5, 1);
					}

					mAdapter.setSendMsgType(3);
					showReplyBtnByThis();
				} else {
					if (mAdapter != null)
						mAdapter.setSendMsgType(2);
					EventBusHelper.getInstance().post(new EventHideChatTips(1));
				}

			} else {
				mAdapter.setSendMsgType(3);
			}

			// Whatever the outcome, the conversation is polled again after 100 ms.
			intervalTime = UPDATE_MESSAGE_INTERVAL_TIME;
			startUpdateTimer();
		} else if ("/msg/sendVoiceMsg".equals(apiName)) {
			if (object instanceof SendVoiceMsgResponse) {
				SendVoiceMsgResponse response = (SendVoiceMsgResponse) object;
				int result = response.getIsSucceed();
				String msg = response.getMsg();
				if (result == 0) {
					if (response.getErrType() == 1) {
						mActivity.showVipPayDialog(6, 1);
					} else {
						if (!StringUtils.isEmpty(msg)) {
							AppUtils.showToast(msg);
						}
					}
					mAdapter.setSendMsgType(3);
					showReplyBtnByThis();
				} else {
					if (mAdapter != null)
						mAdapter.setSendMsgType(2);
					EventBusHelper.getInstance().post(new EventHideChatTips(1));
				}
			} else {
				mAdapter.setSendMsgType(3);
			}

			intervalTime = UPDATE_MESSAGE_INTERVAL_TIME;
			startUpdateTimer();
		}
		mActivity.dismissLoadingDialog();
		// List requests are left registered; other finished requests are cancelled by name.
		if (!"/msg/getMsgList".equals(apiName)) {
			RequestManager.getInstance().cancelTask(this, apiName);
		}
	}

	private void setListViewTopBottom(final int num) {
		if (mListView != null && mAdapter != null) {
			// Posted so the selection runs after the list has laid out the rows just added.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setSelection(mAdapter.getCount() - 1);
				}
			});
		}
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// strMsg is always toasted, so the generic list-failure toast is added only when that text
		// is empty and no poll is running.
		boolean _isEmpty = StringUtils.isEmpty(strMsg);

		AppUtils.showToast(strMsg);
		if ("/msg/sendMsg".equals(apiName)) {
			if (mAdapter != null)
				mAdapter.setSendMsgType(3);
		} else if ("/msg/sendVoiceMsg".equals(apiName)) {
			if (mAdapter != null)
				mAdapter.setSendMsgType(3);
		} else if ("/msg/getMsgList".equals(apiName)) {
			if (!isAutoUpdateNewMessage && _isEmpty) {
				AppUtils.showToast("获取消息列表失败！" + (LogUtil.debugEnabled ? "：" + strMsg : ""));
			}
		}
		// Every failure resets the delay to one minute, and polling resumes only for the three
		// message APIs.
		intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;
		if ("/msg/getMsgList".equals(apiName) || "/msg/sendMsg".equals(apiName) || "/msg/sendVoiceMsg".equals(apiName)) {
			startUpdateTimer();
		}
		mActivity.dismissLoadingDialog();
		RequestManager.getInstance().cancelTask(this, apiName);
	}

	/**
	 * 加载快捷回复
	 * 
	 * @param answerList
	 */
	private void addQaViewLayout(List<String> answerList) {
		if (rv_qa_msg_item == null || mActivity == null) {
			return;
		}
		// The panel needs both answers and a last message; while it is shown, the activity's
		// bottom layout is hidden.
		if (answerList == null || answerList.size() == 0 || lastMsg == null) {
			mActivity.setBottomLayoutShowFlag(true);
			rv_qa_msg_item.setVisibility(View.GONE);
			return;
		}
		rv_qa_msg_item.setVisibility(View.VISIBLE);
		rv_qa_msg_item.setMessages(answerList);
		rv_qa_msg_item.setQaMsgClickListener(new QaMsgItemLayout.OnQaMsgClickListener() {
			@Override
			public void onClick(String answer) {
				if (answer != null) {
					// lastMsg is read at click time, so a newer message received after the panel
					// was built becomes the question.
					sendQaAnswerMsg(mUid, lastMsg.getContent(), answer);
				}
			}
		});
		mActivity.setBottomLayoutShowFlag(false);
	}

	/**
	 * 发送快捷回复
	 * 
	 * @param uid
	 */
	private void sendQaAnswerMsg(String uid, String ask, final String answer) {
		SendQaAnswerRequest request = new SendQaAnswerRequest(uid, ask, answer);
		RequestManager.getInstance().sendQaAnswer(request, ReturnMsgResponse.class, new HttpCallback() {

			@Override
			public void onResponeStart(String apiName) {
				if (mActivity != null) {
					mActivity.showLoadingDialog("加载中...");
				}
			}

			@Override
			public void onSuccess(String apiName, Object object) {
				if (mActivity != null) {
					mActivity.dismissLoadingDialog();
				}
				if (object instanceof ReturnMsgResponse) {
					ReturnMsgResponse res = (ReturnMsgResponse) object;
					if (res == null) {
						AppUtils.showToast("发送失败");
						return;
					}
					AppUtils.showToast(res.getMsg());
					// On success the panel closes and the answer is shown locally without a second
					// send, followed by a 100 ms poll.
					if (res.getIsSucceed() == 1) {
						rv_qa_msg_item.setVisibility(View.GONE);
						mActivity.setBottomLayoutShowFlag(true);

						sendMessage(answer, false);
						intervalTime = UPDATE_MESSAGE_INTERVAL_TIME;
						startUpdateTimer();

						EventBus.getDefault().post(new EventSendHandwritingLetter());

					}

				}
			}

			@Override
			public void onLoading(String apiName, long count, long current) {
			}

			@Override
			public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
				if (mActivity != null) {
					mActivity.dismissLoadingDialog();
				}
				AppUtils.showToast(strMsg);
			}
		});

	}

	@Override
	public void onRefresh() {
		final DbManager db = DbManager.getInstance(mActivity);
		// The pre-increment requests the next older page, which loadMore adds to the list;
		// stopRefresh runs even when the page is empty.
		db.getUserMsgList(mUid, ++lastIndex, pageNum, new DbManager.Callback2<List<Message>>() {

			@Override
			public void callBack(List<Message> list) {
				if (list != null && list.size() > 0) {
					loadDbMsgCount += list.size();
					if (mListView != null && loadDbMsgCount >= dbAllMsgCount) {
						mListView.setPullRefreshEnable(false);
					}
					mAdapter.loadMore(list);
					mAdapter.notifyDataSetChanged();
				}
				mListView.stopRefresh();
			}
		});
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Closing first leaves at most one pending poll. The Handler is created on the calling
	 * thread's Looper, and closeUpdateTimer discards it each time.
	 */
	private void startUpdateTimer() {
		closeUpdateTimer();
		if (!isOnDestroy) {
			if (mUpdateMessageHandler == null) {
				mUpdateMessageHandler = new Handler();
			}
			isAutoUpdateNewMessage = true;
			if (LogUtil.debugEnabled) {
				LogUtil.debug("Test", "开启自动更新功能 = " + intervalTime);
			}
			mUpdateMessageHandler.postDelayed(mUpdateMessageRun, intervalTime);
		}
	}

	private void closeUpdateTimer() {
		if (mUpdateMessageHandler != null) {
			isAutoUpdateNewMessage = false;
			mUpdateMessageHandler.removeCallbacks(mUpdateMessageRun);
			mUpdateMessageHandler = null;
		}
	}

	/**
	 * Each run sends one getMsgList; its success or failure callback schedules the next run,
	 * forming the polling chain.
	 */
	private Runnable mUpdateMessageRun = new Runnable() {

		@Override
		public void run() {
			getNewMessage();
		}
	};

	private Message lastMsg;

	public void setLastMsg(Message m) {
		lastMsg = m;
	}

	/**
	 * Stores the last message in MessageCache under the peer id, if one has been seen.
	 */
	public void saveLastMsg() {
		if (lastMsg != null) {
			MessageCache.put(mUid, lastMsg);
		}
	}

	/**
	 * 推送接收器
	 */
	private BroadcastReceiver mPushMsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ralvavia.RefreshChatMsg".equals(action)) {
				LogUtil.debug("PushSDK", "有新消息，刷新聊天页面");
				intervalTime = UPDATE_MESSAGE_INTERVAL_TIME;
				// A push broadcast replaces any pending poll with one due in 100 ms.
				startUpdateTimer();
			}
		}
	};
	/**
	 * 撤销视频消息接收器
	 */
	private BroadcastReceiver sendCancelVideoMsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.base.CANCEL_VIDEO_MSG".equals(action)) {
				// The message travels in the "tempMessage" extra and is shown only if its sender
				// is the peer.
				Message msg = (Message) intent.getSerializableExtra("tempMessage");
				sendCancelVideoMsg(msg);
			}
		}
	};

	private void showReplyBtnByThis() {
		if (LookApplication.getInstance().getConfigInfoResponse() != null) {
		}
	}
}
