package com.app.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.app.api.RequestManager;
import com.app.storage.SettingsPreferences;
import com.app.entity.model.ChatPushMsg;
import com.app.entity.model.PayLoadMsg;
import com.app.entity.request.UploadClientIdRequest;
import com.app.lookUI.activity.CallChatActivity;
import com.app.lookUI.activity.WindowActivity;
import com.app.lookUI.activity.WindowTopActivity;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ralnelor.VideoInvitationActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 个推回调服务: the push SDK hands it the device's client id, which is sent to the server
 * (/user/uploadClientId) so that pushes can reach this user, and the payloads pushed to it (a
 * PayLoadMsg as JSON), acted on for the user logged in on this device.
 */
public class GeTuiIntentService extends GTIntentService {

    /** PayLoadMsg.appPushType: a chat message (msg), news of a call (videoMsg), an incoming-call screen (msg.sendUser) */
    public static final int PUSH_CHAT = 1;
    public static final int PUSH_VIDEO = 2;
    public static final int PUSH_CALL_CHAT = 3;
    /** VideoChatPushMsg.pushType: an invitation, the callee's refusal, the caller's cancel, the server's end */
    public static final int VIDEO_INVITE = 1;
    public static final int VIDEO_REFUSE = 2;
    public static final int VIDEO_CANCEL = 3;
    public static final int VIDEO_FORCE_END = 4;

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        RequestManager.getInstance().uploadClientId(new UploadClientIdRequest(clientId));
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        PayLoadMsg payload = new Gson().fromJson(new String(message.getPayload(), StandardCharsets.UTF_8), PayLoadMsg.class);
        if (!SettingsPreferences.getInstance().getMemberId().equals(payload.getReceiveUserId())) {
            return;
        }
        if (payload.getAppPushType() == PUSH_CHAT) {
            context.sendBroadcast(new Intent("com.ralvavia.RefreshMsgBox"));
            context.sendBroadcast(new Intent("com.ralvavia.RefreshChatMsg"));
            showMessage(context, payload.getMsg());
        } else if (payload.getAppPushType() == PUSH_CALL_CHAT) {
            context.startActivity(new Intent(context, CallChatActivity.class).putExtra("userBase", payload.getMsg().getSendUser())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (payload.getAppPushType() == PUSH_VIDEO) {
            int pushType = payload.getVideoMsg().getPushType();
            if (pushType == VIDEO_INVITE) {
                context.startActivity(new Intent(context, VideoInvitationActivity.class).putExtra("videoChatPushMsg", payload.getVideoMsg())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (pushType == VIDEO_REFUSE) {
                context.sendBroadcast(new Intent("com.ralvavia.VIDEO_REFUSE"));
            } else if (pushType == VIDEO_CANCEL) {
                context.sendBroadcast(new Intent("com.ralvavia.VIDEO_CANCEL"));
            } else if (pushType == VIDEO_FORCE_END) {
                context.sendBroadcast(new Intent("com.ralvavia.FORCE_END"));
            }
        }
    }

    /** The sender and text in the popup (the lock-screen one while the screen is locked); a popup already on top is refreshed. */
    private void showMessage(Context context, ChatPushMsg msg) {
        boolean locked = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
        Class<?> popup = locked ? WindowActivity.class : WindowTopActivity.class;
        Intent info = new Intent().putExtra("sendUser", msg.getSendUser()).putExtra("content", msg.getContent())
                .putExtra("text", msg.getSendUser().getNickName());
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (!tasks.isEmpty() && popup.getName().equals(tasks.get(0).topActivity.getClassName())) {
            context.sendBroadcast(info.setAction("com.beyond.windowInfo"));
        } else {
            context.startActivity(info.setClass(context, popup).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
