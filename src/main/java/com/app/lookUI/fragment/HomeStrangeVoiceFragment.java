/*
 * Runs a screen where holding the bottom bar records a voice clip that is uploaded to the drift
 * voice endpoint, and tapping any of seven images asks the server for a drift voice. A touch first
 * checks RECORD_AUDIO through HomeStrangeVoiceFragmentPermissionsDispatcher and only then starts a
 * lazily created RecordVoiceDialog. The finished recording arrives as an EventRecordComplete over
 * the event bus, and that handler opens the file and sends it through RequestManager. Both
 * requests report back through this fragment's HttpCallback methods, which drive the host
 * activity's loading dialog and branch on the API name string. The host must be a
 * MediaPlayerActivity for every cast here, and also a MainActivity when initView runs.
 */
package com.app.lookUI.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.entity.model.DriftVoice;
import com.app.entity.model.User;
import com.app.entity.request.DriftSendVoiceRequest;
import com.app.entity.response.DriftGetVoiceResponse;
import com.app.entity.response.DriftSendVoiceResponse;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordStatus;
import com.app.event.UpdateTrendCommentCountEvent;
import com.app.lookUI.MediaPlayerActivity;
import com.app.lookUI.activity.ChatMessageActivity;
import com.app.lookUI.activity.MainActivity;
import com.app.lookUI.activity.StrangeVoiceListActivity;
import com.app.widget.RecordVoiceDialog;
import com.app.widget.dialog.StrangeVoiceDialog;
import com.base.BaseApplication;
import com.base.ui.fragment.MyFragment;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;
import com.slidingmenu.SlidingMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class HomeStrangeVoiceFragment extends MyFragment implements View.OnClickListener, HttpCallback {

    /**
     * Kept across onCreateView calls so the same inflated layout is handed back when the
     * fragment's view is recreated.
     */
    private View view;
    private LayoutInflater inflater = null;

    /**
     * Taken from MainActivity in initView; the cast fails if the host is any other activity.
     */
    protected SlidingMenu sm;

    private RelativeLayout rv_unfriends_btn; //拾音筒布局
    private LinearLayout ll_unfriends_bottom; //底部按钮布局
    private TextView tv_unfriends_bottom; //底部按钮
    private TextView tv_unfriends_online_num; //在线用户人数
    private ImageView iv_strange_voice_1, iv_strange_voice_2, iv_strange_voice_3, iv_strange_voice_4;
    private ImageView iv_strange_voice_5, iv_strange_voice_6, iv_strange_voice_7;
    /**
     * Created on the first touch that passes the permission check and reused for every later
     * recording; the EventRecordComplete handler also dismisses it.
     */
    private RecordVoiceDialog voiceDialog;
    /**
     * Set in onAttach and again in onCreate; every loading dialog, bind phone dialog and
     * permission alert goes through it, so a host that is not a MediaPlayerActivity throws
     * ClassCastException on attach.
     */
    private MediaPlayerActivity mActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so the onEventMainThread handlers keep receiving
        // events while the fragment exists, even between view recreations.
        EventBusHelper.getInstance().register(this);
        // onAttach has already set this before onCreate runs; both read the same host.
        mActivity = (MediaPlayerActivity) getActivity();
        LogUtil.log("Test", "menu_strange_voice_onCreate");
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MediaPlayerActivity) activity;
    }

    /**
     * Visibility changes are only logged; nothing reloads data when the screen becomes visible.
     */
    @Override
    protected void onVisible(boolean isVisible) {
        LogUtil.log("Test", "menu_strange_voice_onVisible:" + isVisible);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.log("Test", "menu_strange_voice_setUserVisibleHint" + isVisibleToUser);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.log("Test", "menu_strange_voice_onHiddenChanged" + hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.log("Test", "menu_strange_voice_onCreateView");
        this.inflater = inflater;
        // Inflate only once; later calls reuse the cached view and its current state.
        if (view == null) {
            view = inflater.inflate(com.app.AppResources.LayoutRes.menu_strange_voice_frame_layout, null);
        }
        // A reused view may still be attached to the old container, and a View with a parent
        // cannot be added to another one, so it is detached before being returned.
        ViewGroup vp = (ViewGroup) view.getParent();
        if (vp != null) {
            vp.removeView(view);
        }
        return view;
    }

    /**
     * Runs from onViewCreated on every view creation, so with the cached view the same widgets get
     * their listeners set again, replacing the previous ones.
     */
    private void initView(LayoutInflater inflater, View v) {
        LogUtil.log("Test", "menu_strange_voice_initView");
        sm = ((MainActivity) getActivity()).getSlidingMenu();

        //unfriends mode tv
        tv_unfriends_online_num = (TextView) v.findViewById(com.app.AppResources.IdRes.tv_unfriends_online_num);
        iv_strange_voice_1 = (ImageView) v.findViewById(com.app.AppResources.IdRes.iv_unfriends_voice_1);
        iv_strange_voice_2 = (ImageView) v.findViewById(com.app.AppResources.IdRes.iv_unfriends_voice_2);
        iv_strange_voice_3 = (ImageView) v.findViewById(com.app.AppResources.IdRes.iv_unfriends_voice_3);
        iv_strange_voice_4 = (ImageView) v.findViewById(com.app.AppResources.IdRes.iv_unfriends_voice_4);
        iv_strange_voice_5 = (ImageView) v.findViewById(com.app.AppResources.IdRes.iv_unfriends_voice_5);
        iv_strange_voice_6 = (ImageView) v.findViewById(com.app.AppResources.IdRes.iv_unfriends_voice_6);
        iv_strange_voice_7 = (ImageView) v.findViewById(com.app.AppResources.IdRes.iv_unfriends_voice_7);
        //拾音筒布局
        rv_unfriends_btn = (RelativeLayout) v.findViewById(com.app.AppResources.IdRes.rv_unfriends_btn);
        // Tapping the pickup area opens StrangeVoiceListActivity, using mActivity as the context.
        rv_unfriends_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mActivity, StrangeVoiceListActivity.class);
                startActivity(mIntent);
            }
        });
        //底部按钮布局
        ll_unfriends_bottom = (LinearLayout) v.findViewById(com.app.AppResources.IdRes.ll_unfriends_bottom);
        tv_unfriends_bottom = (TextView) v.findViewById(com.app.AppResources.IdRes.tv_unfriends_bottom);

        // All seven images share this fragment's onClick, which maps the view id to index before
        // fetching a voice.
        iv_strange_voice_1.setOnClickListener(this);
        iv_strange_voice_2.setOnClickListener(this);
        iv_strange_voice_3.setOnClickListener(this);
        iv_strange_voice_4.setOnClickListener(this);
        iv_strange_voice_5.setOnClickListener(this);
        iv_strange_voice_6.setOnClickListener(this);
        iv_strange_voice_7.setOnClickListener(this);

        // Press-to-record: DOWN starts recording, UP or CANCEL ends it; the upload itself happens
        // later in onEventMainThread(EventRecordComplete).
        ll_unfriends_bottom.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Without the microphone permission the touch is consumed and a request is made
                // instead; needs() is empty, so even after a grant the user must press again to
                // record.
                if (!PermissionUtil.hasPermission(BaseApplication.I(),
                        Manifest.permission.RECORD_AUDIO)) {
                    HomeStrangeVoiceFragmentPermissionsDispatcher.needsWithPermissionCheck(HomeStrangeVoiceFragment.this);
                    return true;
                }

                // The dialog is built on the first touch that passes the permission check and
                // reused afterwards.
                if (voiceDialog == null) {
                    voiceDialog = new RecordVoiceDialog(getActivity());
                }
                // The recording is named from the user id, an underscore and the current time in
                // milliseconds, e.g. user 42 at 123456 ms gives "42_123456"; with no logged-in
                // user the label still changes but nothing is recorded.
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_unfriends_bottom.setText("松开发送");
                    User user = LookApplication.getInstance().getUser();
                    if (user != null) {
                        voiceDialog.startRecord(user.getId() + "_" + System.currentTimeMillis());
                    }
                } else if (arg1.getAction() == MotionEvent.ACTION_UP
                        || arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    // CANCEL arrives when the system takes the gesture away, so it is handled like
                    // a release; the label is only restored if the dialog was still showing.
                    if (voiceDialog.isShowing()) {
                        voiceDialog.dismiss();
                        tv_unfriends_bottom.setText("按住发一条");
                    }
                }
                // Returning true for every event keeps this view receiving the MOVE, UP and CANCEL
                // events of the same gesture.
                return true;
            }
        });

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.log("Test", "menu_strange_voice_onViewCreated");

        // Uses the inflater saved in onCreateView; the view passed in is the cached one when it
        // was reused.
        initView(inflater, view);
    }

    /**
     * The response comes back through the getDriftVoice branches of onResponeStart, onSuccess and
     * onFailure.
     */
    private void getDriftVoice() {
        RequestManager.getInstance().getDriftVoice(DriftGetVoiceResponse.class, this);
    }

    /**
     * Before initView has run the label is null and the count is simply dropped, not stored for
     * later; with count 3 the label reads "当前有3位陌友在线" and becomes visible.
     */
    public void setOnlineCount(int count) {
        if (tv_unfriends_online_num != null) {
            tv_unfriends_online_num.setText("当前有" + count + "位陌友在线");
            tv_unfriends_online_num.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records which of the seven images was tapped, 1 to 7; a click from any other view leaves the
     * previous value.
     */
    private int index = 0;

    @Override
    public void onClick(View v) {
        // Every click reaches getDriftVoice, even when the id matches none of the images.
        int id = v.getId();
        if (id == com.app.AppResources.IdRes.iv_unfriends_voice_1) {
            index = 1;
        } else if (id == com.app.AppResources.IdRes.iv_unfriends_voice_2) {
            index = 2;
        } else if (id == com.app.AppResources.IdRes.iv_unfriends_voice_3) {
            index = 3;
        } else if (id == com.app.AppResources.IdRes.iv_unfriends_voice_4) {
            index = 4;
        } else if (id == com.app.AppResources.IdRes.iv_unfriends_voice_5) {
            index = 5;
        } else if (id == com.app.AppResources.IdRes.iv_unfriends_voice_6) {
            index = 6;
        } else if (id == com.app.AppResources.IdRes.iv_unfriends_voice_7) {
            index = 7;
        }
        getDriftVoice();
    }


    /**
     * The loading text depends on the API; afterwards whatever loading dialog the activity holds
     * gets a back-press listener that cancels this fragment's task for the same API, so back
     * aborts the request.
     */
    @Override
    public void onResponeStart(final String apiName) {
        if ("/drift/sendDriftVoice".equals(apiName)) {
            mActivity.showLoadingDialog("发送中...");
        } else if ("/drift/getDriftVoice".equals(apiName)) {
            mActivity.showLoadingDialog("加载中...");
        }
        LoadingDialog loadingDialog = mActivity.getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

                @Override
                public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(HomeStrangeVoiceFragment.this, apiName);
                }
            });
        }
    }

    /**
     * Codes for sendHandlerMsg, which only logs which one it received.
     */
    private static final int LOAD_ERROR = 1;
    private static final int LOAD_EMPTY = 2;

    private void sendHandlerMsg(int what) {
        switch (what) {
            case LOAD_ERROR:
                LogUtil.log("Test", "LOAD_ERROR");
                break;
            case LOAD_EMPTY:
                LogUtil.log("Test", "LOAD_EMPTY");
                break;
        }
    }

    private Handler handler = new Handler() {
    };

    @Override
    public void onSuccess(String apiName, Object obj) {

        // The loading dialog is dismissed first, for every API, before the finishing-activity
        // check returns early.
        mActivity.dismissLoadingDialog();

        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // A null result shows nothing; a result of the wrong type shows the generic send-failed
        // toast; otherwise any non-empty server message is shown.
        if ("/drift/sendDriftVoice".equals(apiName)) {
            if (obj != null) {
                if (obj instanceof DriftSendVoiceResponse) {
                    DriftSendVoiceResponse result = (DriftSendVoiceResponse) obj;
                    int IsSucceed = result.getIsSucceed();
                    String msg = result.getMsg();
                    if (!StringUtils.isEmpty(msg)) {
                        AppUtils.showToast(msg);
                    }
                    if (IsSucceed == 0) {
                        result.getErrType();
                    }
                } else {
                    AppUtils.showToast("发送失败");
                }
            }
        } else if ("/drift/getDriftVoice".equals(apiName)) {
            if (obj != null) {
                if (obj instanceof DriftGetVoiceResponse) {
                    final DriftGetVoiceResponse result = (DriftGetVoiceResponse) obj;
                    int errorType = result.getErrorType();
                    final DriftVoice driftVoice = result.getDriftVoice();
                    String msg = result.getMsg();
                    result.getIsMeet();
                    if (errorType == 1) {
                        if (driftVoice != null) {
                            // A voice without a user is treated the same as finding no voice.
                            if (driftVoice.getUserView() == null) {
                                AppUtils.showToast("未发现陌友，发送一段试试");
                                return;
                            }
                            // The dialog gets the clip's duration and URL; its listener opens a
                            // chat with the clip's sender.
                            StrangeVoiceDialog dialog = StrangeVoiceDialog.newInstance(driftVoice.getVoiceTime(), driftVoice.getVoiceUrl());
                            dialog.setListener(new StrangeVoiceDialog.VoiceDialogListener() {
                                @Override
                                public void onClickLook() {
                                    User user = driftVoice.getUserView();
                                    if (user != null) {
                                        // The user is passed as a Parcelable or Serializable extra
                                        // under "userBase", with "sendMsgSource" set to "1".
                                        Intent intent = new Intent(getActivity(), ChatMessageActivity.class);
                                        intent.putExtra("sendMsgSource", "1");
                                        intent.putExtra("userBase", user);
                                        startActivity(intent);
                                    }
                                }
                            });

                            // getSupportFragmentManager requires the host to be a
                            // FragmentActivity.
                            dialog.showDialog(getActivity().getSupportFragmentManager(), mActivity);
                        } else {
                            AppUtils.showToast("未发现陌友，发送一段试试");
                        }


                    } else if (errorType == 2) {
                        AppUtils.showToast(msg);
                    } else if (errorType == 3) {
                        AppUtils.showToast(msg);
                    } else if (errorType == 4) {
                        AppUtils.showToast(msg);
                    } else if (errorType == -1) {
                        mActivity.showBindPhoneDialog();
                    }
                } else {
                    AppUtils.showToast("未发现陌友，发送一段试试");
                }
            }
        }
    }

    /**
     * Both APIs dismiss the loading dialog and show the server's message; a failed send adds a
     * second send-failed toast, and the task for that API is then cancelled.
     */
    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {

        mActivity.dismissLoadingDialog();

        AppUtils.showToast(strMsg);
        if ("/drift/sendDriftVoice".equals(apiName)) {
            AppUtils.showToast("发送失败");
        } else if ("/drift/getDriftVoice".equals(apiName)) {

        }
        RequestManager.getInstance().cancelTask(this, apiName);
    }


    @Override
    public void onLoading(String apiName, long count, long current) {
    }


    public void onEventMainThread(UpdateTrendCommentCountEvent event) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
    }

    /**
     * Called when a recording finishes; when complete.auto is set the dialog is dismissed here,
     * otherwise the touch listener's UP branch has already done so.
     */
    public void onEventMainThread(EventRecordComplete complete) {
        if (complete != null) {
            if (complete.auto) {
                voiceDialog.dismiss();
            }
            File file = new File(complete.filePath);
            LogUtil.log("Test", "发送语音:" + complete.filePath);
            // A missing file is reported only in debug builds; the recording is then dropped
            // without sending.
            if (file == null || !file.exists()) {
                if (LogUtil.isDebug) {
                    AppUtils.showToast("语音文件丢失");
                }
                return;
            }
            try {
                // The length comes from available(), falling back to File.length() if that throws;
                // for a 6000-byte file both give 6000.
                InputStream is = new FileInputStream(file);
                long length;
                try {
                    length = is.available();
                } catch (IOException e) {
                    length = file.length();
                }
                // The open stream is handed to the request together with the recorded duration and
                // the "amr" type; the response arrives in the sendDriftVoice branches above.
                DriftSendVoiceRequest request = new DriftSendVoiceRequest(complete.timeLength, length, is, "amr");
                RequestManager.getInstance().sendDriftVoice(request, DriftSendVoiceResponse.class, this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Shows the message carried by a recording status event.
     */
    public void onEventMainThread(EventRecordStatus status) {
        if (status != null) {
            AppUtils.showToast(status.msg);
        }
    }

    //麦克风权限相关
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void needs() {
        //Record stub.
    }

    /**
     * Proceeds straight to the system prompt without showing any explanation first.
     */
    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    public void showRationale(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Runs when the user declines the system prompt but can still be asked again later.
     */
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    public void denied() {
        AppUtils.showToast("您已经禁止使用麦克风权限，功能无法使用");
    }

    /**
     * Runs when the system will no longer show the prompt, so the user is pointed to enabling the
     * permission by hand.
     */
    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    public void neverAskAgain() {
        if (mActivity != null) {
            mActivity.showPowerAlertDialog("您已经禁止使用麦克风权限,需要手动开启,不开启可能影响应用正常使用");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own request code and ignores every other result.
        HomeStrangeVoiceFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
