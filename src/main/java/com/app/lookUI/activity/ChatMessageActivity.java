/*
 * Runs a one-to-one chat screen. It reads the peer user, message box and send source from the
 * launching Intent, puts a ChatListContentFragment in the container, and wires a bottom bar that
 * switches among text input, a hold-to-record voice button and a smiley panel. Typed text and
 * finished recordings are handed to that fragment. Public methods let other code set the title and
 * swap the bottom bar between the edit row, a reply button or nothing. Recording status and
 * keyboard-hide requests arrive as main-thread EventBus events, which are registered in initView
 * and unregistered in onDestroy. Microphone access is requested through
 * ChatMessageActivityPermissionsDispatcher on create, and again when the voice or video icon is
 * tapped without it.
 */
package com.app.lookUI.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.LookApplication;
import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.entity.model.MsgBox;
import com.app.entity.model.User;
import com.app.event.EventHideChatTips;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordStatus;
import com.app.event.EventSendHandwritingLetter;
import com.app.event.EventSoft;
import com.app.lookUI.MediaPlayerActivity;
import com.app.lookUI.fragment.ChatListContentFragment;
import com.app.widget.RecordVoiceDialog;
import com.app.widget.SmileyView;
import com.base.BaseApplication;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.CustomToast;
import com.base.widget.pullrefresh.TowHeadRefreshListView;
import com.wbtech.ums.a_2;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Marks the activity for the permissions dispatcher; needs, showRationale, denied and
 * neverAskAgain below are the callbacks ChatMessageActivityPermissionsDispatcher invokes.
 */
@RuntimePermissions
public class ChatMessageActivity extends MediaPlayerActivity implements View.OnClickListener, HttpCallback {

    /**
     * Created on the first touch of voiceHintBtn and reused for every later recording.
     */
    private RecordVoiceDialog voiceDialog;

    /**
     * Set only by getFragmentByTag. Text sends, voice sends and transcript-mode changes all go
     * through it and are skipped while it is null.
     */
    private ChatListContentFragment messageContenFragment;

    private ImageView voiceIView;

    private Button voiceHintBtn;

    private ImageView faceView;

    private ImageView videoChatView;

    private EditText editText;

    private TextView sendView;

    private LinearLayout smileyViewLayout;

    /**
     * True means the next tap on the voice icon switches to voice mode; false means voice mode is
     * showing and the next tap returns to text. Touching the text box, tapping the smiley icon or
     * sending text resets it to true.
     */
    private boolean isShowVoice = true;

    /**
     * Compared with "sendUnlockMsg". initView reads it once during onCreate to hide the face and
     * voice icons, so only a value set before then does that; the send-button checks read it on
     * every text change and send.
     */
    public String from;

    private ActionBarFragment fragmentActionBarContainer;

    private User mUserBase;

    private MsgBox msgBox;

    private String mUid;

    private CustomToast toastRemaining;

    private RelativeLayout bottomLayout;

    private LinearLayout editLayout;

    private TextView replyBtn;

    /**
     * Filled from the "sendMsgSource" Intent extra and exposed through the getter and setter
     * below.
     */
    private String sendMsgSource;

    /**
     * Used both to choose the fragment in getFragmentByTag and as its transaction tag.
     */
    private final String FLAG_MESSAGE_CONTEN_FRAGMENT = "ChatListContentFragment";
/////////////////////////////////  Activity 生命周期  ////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_message_layout);

        // Extras read: "sendMsgSource" string, "userBase" User and "msgBox" MsgBox; each is null
        // when absent.
        sendMsgSource = getIntent().getStringExtra("sendMsgSource");
        mUserBase = (User) getIntent().getSerializableExtra("userBase");
        msgBox = (MsgBox) getIntent().getSerializableExtra("msgBox");

        // The action bar is a fragment declared in the layout, so it can be found right after
        // setContentView; its back button only finishes the activity.
        fragmentActionBarContainer = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.chat_list_action_bar_fragment);
        fragmentActionBarContainer.setBtnLeft(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // mUid stays null when no user was passed.
        if (mUserBase != null) {
            mUid = mUserBase.getId();
        }

        // Must run after the extras are read, because initTitle checks mUserBase.
        initView();

        // Asks for RECORD_AUDIO up front so holding the voice button later needs no prompt.
        ChatMessageActivityPermissionsDispatcher.needsWithPermissionCheck(this);

    }

    /**
     * With unReadCount 1 and a non-empty nickname, the title becomes the nickname, and tapping it
     * opens SpaceInfoActivity with the same user. With 1 and an empty nickname, the title is left
     * as it was. Any other count, e.g. 0 or 3, shows the fixed placeholder title. Returns early
     * when no user was passed or the action bar is missing.
     */
    @Override
    public void setTitle(int unReadCount) {
        if (mUserBase == null) {
            return;
        }
        if (fragmentActionBarContainer == null) {
            return;
        }

        String name = mUserBase.getNickName();
        if (unReadCount == 1) {

            if (!StringUtils.isEmpty(name)) {
                fragmentActionBarContainer.setClickableTitle(name, new ActionBarFragment.OnTitleClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent profileIntent = new Intent(ChatMessageActivity.this, SpaceInfoActivity.class);
                        profileIntent.putExtra("userBase", mUserBase);
                        startActivity(profileIntent);
                    }
                });
            }

        } else {
            fragmentActionBarContainer.setTitle("神秘人");
        }
    }

    /**
     * Shows the placeholder title when a user and action bar exist, until setTitle replaces it.
     * Also looks up the reply button and the two bottom containers that the show* methods toggle.
     */
    private void initTitle() {

        if (mUserBase != null && fragmentActionBarContainer != null) {
            fragmentActionBarContainer.setTitle("神秘人");
        }

        LookApplication.getInstance().getUser();
        replyBtn = (TextView) findViewById(R.id.chat_list_reply_tv);
        replyBtn.setOnClickListener(this);
        editLayout = (LinearLayout) findViewById(R.id.chat_list_edit_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.chat_list_bottom_layout);
    }

    /**
     * Shows or removes the whole bottom bar; GONE frees its space. Ignored until initTitle has
     * found the layout.
     */
    public void setBottomLayoutShowFlag(boolean flag) {
        if (bottomLayout == null) {
            return;
        }
        if (flag) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Registers for events, installs the message fragment, then binds each bottom-bar control. The
     * touch listeners refer to smileyViewLayout and sendView, which are assigned further down;
     * this works because touches are delivered on the main thread only after initView returns.
     */
    private void initView() {

        initTitle();
        // 注册Event
        EventBusHelper.getInstance().register(this);
        // 初始化界面fragment
        addFragment(FLAG_MESSAGE_CONTEN_FRAGMENT, R.id.chat_list_fragment_container);

//----------------------------文字/语音切换按钮-------------------------
        voiceIView = (ImageView) findViewById(R.id.chat_list_voice_img);
        voiceIView.setOnClickListener(this);
        voiceHintBtn = (Button) findViewById(R.id.chat_list_voice_hint_btn);
        // The dialog is created on first touch. DOWN starts a recording named "<userId>_<millis>",
        // for example "42_1234567890", and is skipped when no user is logged in. UP or CANCEL
        // resets the button only if the dialog is still showing. Returning false keeps the
        // button's normal touch handling.
        voiceHintBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (voiceDialog == null) {
                    voiceDialog = new RecordVoiceDialog(ChatMessageActivity.this);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 改变按钮的背景
                    voiceHintBtn.setText(getResources().getString(R.string.str_voice_hint_2));
                    voiceHintBtn.setBackgroundResource(R.drawable.edit_bg_press);

                    User user = LookApplication.getInstance().getUser();
                    if (user != null) {
                        voiceDialog.startRecord(user.getId() + "_" + System.currentTimeMillis());
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (voiceDialog.isShowing()) {
                        voiceDialog.dismiss();

                        // 把按钮修改到初始的状态
                        voiceHintBtn.setBackgroundResource(R.drawable.edit_bg_default);
                        voiceHintBtn.setText(getResources().getString(R.string.str_voice_hint_1));
                    }
                }
                return false;
            }
        });

//------------------------EditText------------------------------
        editText = (EditText) findViewById(R.id.chat_list_edit_text);
        // On finger lift, forces text mode: hides the voice button and smiley panel and resets
        // isShowVoice. It also turns on always-scroll so the list stays on the newest message
        // while the keyboard opens, then opens the keyboard. Returning false lets the EditText
        // still take focus and place the cursor.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    voiceHintBtn.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    smileyViewLayout.setVisibility(View.GONE);
                    isShowVoice = true;

                    // 开启滑动到最后一条消息
                    if (messageContenFragment != null) {
                        TowHeadRefreshListView listView = messageContenFragment.getmListView();
                        if (listView != null) {
                            listView.setTranscriptMode(TowHeadRefreshListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        }
                    }


                    AppUtils.showSoftInput(editText);
                }
                return false;
            }
        });


//-----------------------------表情Image--------------------------
        faceView = (ImageView) findViewById(R.id.chat_list_face_img);
        faceView.setOnClickListener(this);

        smileyViewLayout = (LinearLayout) findViewById(R.id.chat_list_smiley_view_layout);
        SmileyView smileyView = (SmileyView) findViewById(R.id.chat_list_smiley_view);
        smileyView.bindEditText(editText);

//-------Video Image--------
        videoChatView = (ImageView) findViewById(R.id.chat_list_video_img);
        videoChatView.setOnClickListener(this);
        // A VIP status of 0 hides the video icon and any other value shows it. The status is read
        // only here, so a change during the chat is not reflected.
        int vipStatus = LookApplication.getInstance().getVipStatus();
        if (vipStatus == 0) {
            videoChatView.setVisibility(View.GONE);
        } else {
            videoChatView.setVisibility(View.VISIBLE);
        }

//-------send Textview--------
        sendView = (TextView) findViewById(R.id.chat_list_send_btn);
        sendView.setOnClickListener(this);

        // The search action, Enter or D-pad center hides the keyboard and runs the send button's
        // click handler. performClick runs it even when the button is hidden, so a keyboard send
        // goes through the same empty-text check. Returning false keeps the default editor
        // handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (LogUtil.isDebug) {
                    LogUtil.debug("setOnEditorActionListener 点击键盘发送actionId " + actionId + ", "
                            + " event " + (event != null ? event.getKeyCode() : "null"));
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    sendView.performClick();
                }
                return false;
            }
        });
        // Outside unlock mode, the send button shows only while text is present; e.g. deleting the
        // last character hides it.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!"sendUnlockMsg".equals(from)) {// 非解锁消息界面正常消息回复，解锁界面输入文字全部是发送解锁消息，所以不用控制按钮显示
                    if (s != null && s.length() > 0) {
                        sendView.setVisibility(View.VISIBLE);
                    } else {
                        sendView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // In unlock mode only text sending is offered, and the send button stays visible even with
        // an empty box, because the watcher above leaves it alone.
        if ("sendUnlockMsg".equals(from)) {
            faceView.setVisibility(View.GONE);
            voiceIView.setVisibility(View.GONE);
            sendView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces whatever sits in the container with a new fragment on each call.
     * commitAllowingStateLoss lets the commit go through after the state is saved instead of
     * throwing, but the change can be lost on restore. The catch only logs any
     * IllegalStateException that still occurs.
     */
    private void addFragment(String fragmentTag, int containerId) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerId, getFragmentByTag(fragmentTag), fragmentTag);
        try {
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call for the message tag creates a new fragment and points messageContenFragment at it.
     * Any other tag yields null.
     */
    private Fragment getFragmentByTag(String fragmentTag) {
        Fragment fragment = null;
        if (FLAG_MESSAGE_CONTEN_FRAGMENT.equals(fragmentTag)) {
            fragment = messageContenFragment = new ChatListContentFragment();
        }
        return fragment;
    }

/////////////////////////////////  UI事件 ////////////////////////////////////

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_list_voice_img) {// 切换语音和文字按钮
            a_2.e(this.mContext, "chatVoiceIconClick");

            // Without RECORD_AUDIO the tap only asks for the permission again, and the mode is not
            // toggled.
            boolean isHaveStoragePermission = PermissionUtil.hasPermission(BaseApplication.getAppContext(), Manifest.permission.RECORD_AUDIO);
            if (isHaveStoragePermission) {
                // Entering voice mode hides the text box, smiley panel and send button, closes the
                // keyboard and shows a keyboard icon. Going back restores the text box, shows send
                // again only if text is already typed, opens the keyboard and shows the voice
                // icon.
                if (isShowVoice) {
                    voiceHintBtn.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    smileyViewLayout.setVisibility(View.GONE);
                    sendView.setVisibility(View.GONE);

                    hideSystemSoftInputKeyboard(editText);

                    voiceIView.setBackgroundResource(R.drawable.chat_dia_keyboard);
                } else {
                    voiceHintBtn.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    // 已经输入了字,有发送按钮显示
                    if (!StringUtils.isEmpty(editText.getText().toString())) {
                        sendView.setVisibility(View.VISIBLE);
                    }
                    smileyViewLayout.setVisibility(View.GONE);

                    AppUtils.showSoftInput(editText);

                    voiceIView.setBackgroundResource(R.drawable.chat_dia_voice);
                }
                isShowVoice = isShowVoice ? false : true;
            } else {
                ChatMessageActivityPermissionsDispatcher.needsWithPermissionCheck(this);
            }
        } else if (id == R.id.chat_list_edit_text) {// 编辑框得到焦点
            a_2.e(this.mContext, "chatEditIconClick");
            voiceHintBtn.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            smileyViewLayout.setVisibility(View.GONE);
            isShowVoice = true;

            AppUtils.showSoftInput(editText);

        } else if (id == R.id.chat_list_face_img) {// 表情按钮
            a_2.e(this.mContext, "chatFaceIconClick");
            voiceHintBtn.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            if (!smileyViewLayout.isShown()) {
                smileyViewLayout.setVisibility(View.VISIBLE);

                hideSystemSoftInputKeyboard(editText);

            } else {
                AppUtils.showSoftInput(editText);
                smileyViewLayout.setVisibility(View.GONE);
            }

            isShowVoice = true;// 关于语音、文字切换时回显端控制
            voiceIView.setBackgroundResource(R.drawable.chat_dia_voice);
        } else if (id == R.id.chat_list_video_img) {// 视频聊天
            // Video also requires RECORD_AUDIO; without it the tap only asks for the permission
            // again.
            boolean isHaveStoragePermission = PermissionUtil.hasPermission(BaseApplication.getAppContext(), Manifest.permission.RECORD_AUDIO);
            if (isHaveStoragePermission) {
                videoChatLaunchApply(mUserBase, 3);
            } else {
                ChatMessageActivityPermissionsDispatcher.needsWithPermissionCheck(this);
            }
        } else if (id == R.id.chat_list_send_btn) {// 发送消息
            // Hides the send button (outside unlock mode) before checking the text. Empty text
            // shows a prompt; otherwise the text goes to the fragment. This branch does not clear
            // the box; clearEditText does that.
            a_2.e(this.mContext, "chatSendIconClick");
            voiceHintBtn.setVisibility(View.GONE);
            if (editText != null) {
                editText.setVisibility(View.VISIBLE);
            }
            if (!"sendUnlockMsg".equals(from)) {// 非解锁消息界面正常消息回复
                sendView.setVisibility(View.GONE);
            }

            // 是否无文字发送？
            if (editText == null) {
                if (LogUtil.isDebug) {
                    LogUtil.debug("发送输入框mInputEdittext为空了！！！");
                }
            } else if (StringUtils.isEmpty(editText.getText().toString())) {
                AppUtils.showToast("请输入消息内容");
            } else {
                // 消息正常发送
                if (messageContenFragment != null) {
                    messageContenFragment.sendMessage(editText.getText().toString());
                    // 封装了漂流瓶 回 手写信消息
                    if (msgBox != null && msgBox.getUserView() != null) {
                        de.greenrobot.event.EventBus.getDefault().post(new EventSendHandwritingLetter());
                    }
                }
                isShowVoice = true;// 关于语音、文字切换时回显端控制
            }

        }
    }

    /**
     * Setting empty text triggers the TextWatcher, which hides the send button outside unlock
     * mode.
     */
    public void clearEditText() {
        if (editText != null) {
            editText.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering during teardown is ignored.
        try {
            EventBusHelper.getInstance().unregister(this);
        } catch (Exception e) {
        }

    }

    /**
     * Swaps the edit row for the reply button. The button shows replyText when it is non-empty,
     * otherwise the default ask-contact string. The smiley panel is hidden as well.
     */
    public void showReplyBtn(String replyText, String guide) {
        if (replyBtn != null) {
            replyBtn.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(replyText)) {
                replyBtn.setText(replyText);
            } else {
                replyBtn.setText(R.string.str_reply_ask_contact);
            }
        }

        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same swap as showReplyBtn, with the fixed introduce-yourself text.
     */
    public void showReplyIntroduceSelfBtn() {
        if (replyBtn != null) {
            replyBtn.setVisibility(View.VISIBLE);
            replyBtn.setText(R.string.str_reply_introduce_self);
        }

        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the reply button, the edit row and the smiley panel, and closes the keyboard, leaving
     * no input controls.
     */
    public void showBottleSendHint(String replyText) {
        if (replyBtn != null) {
            replyBtn.setVisibility(View.GONE);
        }

        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }

        hideSystemSoftInputKeyboard(editText);
    }


    /**
     * Brings back the edit row in place of the reply button; the smiley panel keeps its current
     * state.
     */
    public void showEditText() {
        if (replyBtn != null) {
            replyBtn.setVisibility(View.GONE);
        }

        if (editLayout != null) {
            editLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the reply button, the edit row and the smiley panel; unlike showBottleSendHint, it
     * leaves the keyboard alone.
     */
    public void showNone() {
        if (replyBtn != null) {
            replyBtn.setVisibility(View.GONE);
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponeStart(String jobId) {

    }

    @Override
    public void onLoading(String jobId, long total, long current) {

    }

    @Override
    public void onSuccess(String jobId, Object t) {
        // Both outcomes cancel the task with RequestManager by its jobId.
        RequestManager.getInstance().cancelTask(this, jobId);
    }


    @Override
    public void onFailure(String jobId, Throwable arg0, int code, String msg) {
        // Code -99 broadcasts "com.base.RESET_LOGIN" with the code and message so a receiver can
        // return to login. The message is still toasted and the loading dialog dismissed.
        if (code == -99) {// 被迫下线，跳转到登录界面
            final Intent intent = new Intent("com.base.RESET_LOGIN");
            intent.putExtra("errorCode", code);
            intent.putExtra("errorMsg", msg);
            LookApplication.getInstance().sendBroadcast(intent);
        }

        if (!StringUtils.isEmpty(msg)) {
            AppUtils.showToast(msg);
        }
        dismissLoadingDialog();
        RequestManager.getInstance().cancelTask(this, jobId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open smiley panel and consumes the key; a second back reaches the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && smileyViewLayout != null && smileyViewLayout.getVisibility() == View.VISIBLE) {// 关闭表情选择界面
            smileyViewLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 录制Msg
     *
     * @param msg
     */
    private void noticeAudioMsg(String msg) {
        // A single centered CustomToast is created once; later messages only replace its text and
        // show it again.
        if (toastRemaining == null) {
            toastRemaining = CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            toastRemaining.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toastRemaining.setText(msg);
        }
        toastRemaining.show();
    }

/**************************** EventBus ***************************/

    // 录音相关提示
    public void onEventMainThread(EventRecordStatus event) {
        // Shows each recording status message through the shared toast.
        if (event != null) {
            noticeAudioMsg(event.msg);
        }
    }

    /**
     * 录制完成，发送语音
     *
     * @param event
     */
    public void onEventMainThread(EventRecordComplete event) {
        // When auto is set, the dialog is dismissed here, because the touch handler dismisses it
        // only on a finger lift or cancel. The file at filePath and its timeLength are sent to the
        // fragment as a voice message.
        if (event != null) {
            if (event.auto) {
                voiceDialog.dismiss();
            }
            File recodeFile = new File(event.filePath);
            if (messageContenFragment != null) {
                messageContenFragment.sendVoiceMessage(recodeFile, event.timeLength);
            }
        }
    }

    // 隐藏Tips
    public void onEventMainThread(EventHideChatTips event) {
        if (event != null) {
            if (event.getI() == 1) {
            }
        }
    }

    /**
     * 隐藏输入键盘
     *
     * @param event
     */
    public void onEventMainThread(EventSoft event) {
        // Acts only on hide requests; a request with isHide false is ignored.
        if (event != null) {
            if (event.isHide() && editText != null) {// 隐藏键盘

                hideSystemSoftInputKeyboard(editText);

            }
        }
    }

    /**
     * 隐藏键盘
     *
     * @param editText
     */
    private void hideSystemSoftInputKeyboard(EditText editText) {
        // Disabling transcript mode stops the list from jumping to the bottom while the keyboard
        // closes. A touch on the text box switches it back to always-scroll.
        if (messageContenFragment != null) {
            // 关闭滑动到最后一条消息
            TowHeadRefreshListView listView = messageContenFragment.getmListView();
            if (listView != null) {
                listView.setTranscriptMode(TowHeadRefreshListView.TRANSCRIPT_MODE_DISABLED);
            }
        }
        AppUtils.hideSoftInput(editText);
    }

    private String getName(User user) {
        String name = "";
        if (user != null) {
            name = user.getNickName();
        }
        return name;
    }

    public String getSendMsgSource() {
        return sendMsgSource;
    }

    public void setSendMsgSource(String sendMsgSource) {
        this.sendMsgSource = sendMsgSource;
    }


/////////////////////////////////  权限申请 ////////////////////////////////////


    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void needs() {
    }

    @OnShowRationale({Manifest.permission.RECORD_AUDIO})
    public void showRationale(PermissionRequest request) {
        // Proceeds at once, so the system permission prompt appears with no explanation first.
        request.proceed();
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    public void denied() {
        // Called on a plain denial, or when the rationale request is cancelled.
        AppUtils.showToast("您已经禁止使用麦克风权限，功能无法使用");
    }

    /**
     * 用户在申请权限的时候选择了“不再提醒”的时候回调此方法
     */
    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    public void neverAskAgain() {
        // Called when a denial comes back and the system would no longer show a rationale. The
        // dialog tells the user the microphone must be enabled by hand.
        showPowerAlertDialog("您已经禁止使用麦克风权限,需要手动开启,不开启可能影响应用正常使用");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results must be forwarded to the dispatcher; otherwise none of the callbacks above fire
        // after the system prompt.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ChatMessageActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
