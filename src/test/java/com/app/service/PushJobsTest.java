/*
 * Tests push delivery end to end. Each test opens the home screen and waits until the server holds
 * this user's client id. Then either a seed user acts over HTTP through TestServer (send a
 * message, start, refuse or cancel a call), or the test hands a Gson payload straight to
 * PushManager.pushMessageToSingle. The activity that AppStart.follow returns is then checked for
 * its class, its views, its extras and the latest toast.
 */
package com.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.app.AppStart;
import com.app.R;
import com.app.Screens;
import com.app.api.RequestManagerServerTest;
import com.app.entity.model.User;
import com.app.lookUI.activity.CallChatActivity;
import com.app.lookUI.activity.ChatMessageActivity;
import com.app.lookUI.activity.MainActivity;
import com.app.lookUI.activity.WindowActivity;
import com.app.lookUI.activity.WindowTopActivity;
import com.app.widget.dialog.ChatSelectDialog;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.ralnelor.VideoChatActivity;
import com.ralnelor.VideoConfig;
import com.ralnelor.VideoInvitationActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import apiserver.TestServer;

/** Push delivery (J28, J33, J34, J68): the other user over HTTP as a seed user; the server pushes through the Getui stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @BeforeClass
    public static void startServer() {
        // Runs once for the whole class, not before each test, so the tests here share whatever
        // they leave on the server.
        TestServer.reset();
    }

    /** The logged-in user's id, once the server holds the client id its app uploaded. */
    private static String clientIdUploaded() throws InterruptedException {
        String me = Screens.me().getId();
        // Polls until the server has a client id for this user, since every push goes to that id;
        // each of the six tests calls this before anything is sent.
        RequestManagerServerTest.await(() -> TestServer.clientId(me) != null);
        return me;
    }

    private static String text(Activity on, int id) {
        // Assumes the view exists and is a TextView; a missing view fails the test with a
        // NullPointerException.
        return ((TextView) on.findViewById(id)).getText().toString();
    }

    @Test
    public void j68ClientIdReachesTheServerAfterLogin() throws InterruptedException {
        Screens.home();
        clientIdUploaded();
    }

    @Test
    public void j28SeedMessageRefreshesTheListAndShowsThePopupThatOpensTheChat() throws InterruptedException {
        MainActivity home = Screens.home();
        String me = clientIdUploaded();
        Screens.click(home, R.id.img_main_right);
        // Seed user 100007 logs in over HTTP and sends this user a text; the server then pushes it
        // to the client id awaited above.
        TestServer.post(TestServer.loginSeed("100007"), "/msg/sendMsg", "uid", me, "msg", "晚上好");
        Activity popup = AppStart.follow(home);
        // With the screen unlocked, a chat push shows WindowTopActivity; the locked-screen test
        // below expects WindowActivity for the same kind of message.
        assertEquals(WindowTopActivity.class, popup.getClass());
        assertEquals("若溪", text(popup, R.id.tv_window_top_name));
        assertEquals("晚上好", popup.getIntent().getStringExtra("content"));
        // One new message gives an unread count of 1, and its text also appears in
        // AppStart.describe(home).
        assertEquals("1", text(home, R.id.tv_menu_right_item_unread_num));
        assertTrue(AppStart.describe(home).contains("晚上好"));
        assertEquals(ChatMessageActivity.class, Screens.click(popup, R.id.tv_window_top_look).getClass());
    }

    @Test
    public void j33SeedCallIsAnsweredAndTheCalleesRefusalClosesTheCallersScreen() throws InterruptedException {
        MainActivity home = Screens.home();
        String me = clientIdUploaded();
        // Gives this user 100 diamonds before the call reaches the server, as the refusal test
        // below does before the same call.
        TestServer.setDiamonds(me, 100);
        TestServer.post(TestServer.loginSeed("100007"), "/msg/sendVideoChat", "receiUserId", me, "type", 1, "receiveType", 2);
        Activity invitation = AppStart.follow(home);
        assertEquals(VideoInvitationActivity.class, invitation.getClass());
        assertEquals("若溪", text(invitation, R.id.tv_video_name));
        Activity talk = Screens.click(invitation, R.id.tv_video_listen);
        assertEquals(VideoChatActivity.class, talk.getClass());
        Screens.click(talk, R.id.iv_video_refuse);

        // A second call, this user calling from the home feed; the callee taps 拒绝 on its invitation.
        Screens.click(home, R.id.iv_look_item_video);
        // Keeps the last ChatSelectDialog among the home fragments; if none shows, select stays
        // null and the click below throws.
        ChatSelectDialog select = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            select = f instanceof ChatSelectDialog ? (ChatSelectDialog) f : select;
        }
        Activity caller = Screens.click(home, select.getView().findViewById(R.id.ll_select_chat_video));
        assertEquals(VideoChatActivity.class, caller.getClass());
        VideoConfig call = (VideoConfig) caller.getIntent().getSerializableExtra("videoConfig");
        // The callee, whose id the caller's VideoConfig carries, logs in as a seed and refuses on
        // the server by channel id; the caller learns of it only through the push that follows.
        TestServer.post(TestServer.loginSeed(call.getUser().getId()), "/msg/refuseVideoChat", "channelId", call.getChannelId());
        AppStart.follow(caller);
        assertTrue(caller.isFinishing());
        assertEquals("对方已拒绝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j34LureCallPushOpensTheCallScreenAndHangingUpTellsTheServer() throws InterruptedException {
        MainActivity home = Screens.home();
        String me = clientIdUploaded();
        // The test plays the push server: the server sends no such call of its own.
        Map<String, Object> payload = Map.of("appPushType", GeTuiIntentService.PUSH_CALL_CHAT, "receiveUserId", me,
                "msg", Map.of("sendUser", new User("100003", "", "晓晓")));
        // Sends the JSON straight to this user's client id, as a push server would; the sender
        // inside is user 100003, whose nick the call screen must show.
        PushManager.pushMessageToSingle(TestServer.clientId(me), new Gson().toJson(payload).getBytes(StandardCharsets.UTF_8));
        Activity call = AppStart.follow(home);
        assertEquals(CallChatActivity.class, call.getClass());
        assertEquals("晓晓", text(call, R.id.nick_name));
        Screens.click(call, R.id.tv_hangup);
        assertTrue(call.isFinishing());
        String seed = TestServer.loginSeed("100003");
        // Hanging up is checked on the server: the sender's message list with this user holds the
        // hang-up text.
        assertTrue(TestServer.post(seed, "/msg/getMsgList", "uid", me).toString().contains("[视频通话] 已挂断"));
    }

    @Test
    public void lockedScreenShowsTheLockScreenPopupAndAnotherAccountsPushIsIgnored() throws InterruptedException {
        MainActivity home = Screens.home();
        String me = clientIdUploaded();
        // Locks the keyguard so the same chat push takes the lock-screen path.
        shadowOf((KeyguardManager) home.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // The device's notification sound, which the lock-screen popup plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        TestServer.post(TestServer.loginSeed("100007"), "/msg/sendMsg", "uid", me, "msg", "在吗");
        Activity popup = AppStart.follow(home);
        assertEquals(WindowActivity.class, popup.getClass());
        assertEquals("若溪", text(popup, R.id.tv_window_name));
        assertEquals("在吗", text(popup, R.id.tv_window_content));
        // A payload for another account that was logged in on this device.
        Map<String, Object> payload = Map.of("appPushType", GeTuiIntentService.PUSH_CHAT, "receiveUserId", "100001",
                "msg", Map.of("sendUser", new User("100007", "", "若溪"), "content", "在吗"));
        // Same client id, but receiveUserId names user 100001 rather than the one logged in.
        PushManager.pushMessageToSingle(TestServer.clientId(me), new Gson().toJson(payload).getBytes(StandardCharsets.UTF_8));
        // follow returning the popup itself shows that no new screen opened for this push.
        assertSame(popup, AppStart.follow(popup));
    }

    @Test
    public void refusingACallTellsTheServerAndTheCallersCancelClosesTheInvitation() throws InterruptedException {
        MainActivity home = Screens.home();
        String me = clientIdUploaded();
        TestServer.setDiamonds(me, 100);
        String seed = TestServer.loginSeed("100007");
        TestServer.post(seed, "/msg/sendVideoChat", "receiUserId", me, "type", 1, "receiveType", 2);
        Activity invitation = AppStart.follow(home);
        Screens.click(invitation, R.id.tv_video_refuse);
        assertTrue(invitation.isFinishing());
        assertEquals("已拒绝，通话结束", ShadowToast.getTextOfLatestToast());

        // A second call from the same seed session; its reply's channelId is what the cancel below
        // needs.
        String channelId = TestServer.post(seed, "/msg/sendVideoChat", "receiUserId", me, "type", 1, "receiveType", 2)
                .get("channelId").getAsString();
        invitation = AppStart.follow(home);
        assertEquals(VideoInvitationActivity.class, invitation.getClass());
        // The caller cancels before any answer; the push that follows must finish the open
        // invitation.
        TestServer.post(seed, "/msg/cancelVideoChat", "channelId", channelId);
        AppStart.follow(invitation);
        assertTrue(invitation.isFinishing());
        assertEquals("对方已取消", ShadowToast.getTextOfLatestToast());
    }
}
