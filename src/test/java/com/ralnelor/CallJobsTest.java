/*
 * Places calls from the home feed and checks the call screens, the refusals and the billing on the
 * server. callFromFeed finds a feed item by nick and picks voice or video in the select dialog.
 * answer then plays the peer: user 100001 logs in as a seed, accepts on the server and joins the
 * channel with its own RtcEngine. Every call and engine goes into calls and engines, so
 * endCallsLeftOpen can leave the channels and cancel and end each call after every test. Time
 * passes only through idle, which moves the main looper's clock.
 */
package com.ralnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.AppStart;
import com.app.R;
import com.app.Screens;
import com.app.api.RequestManagerServerTest;
import com.app.lookUI.activity.MainActivity;
import com.app.widget.dialog.ChatSelectDialog;
import com.app.widget.dialog.InviteCodeDialog;
import com.app.widget.dialog.PayDiamondDialog;
import com.base.AppStateManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.TestServer;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/** J29-J32: calls started from a home feed item; the peer is a seed user over HTTP with its own Agora engine. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Seed id of the callee that answer always plays.
     */
    private static final String XIAOYU = "100001";
    /**
     * Filled by answer and by tests that start calls of their own, so teardown can cancel and end
     * each one.
     */
    private final List<String[]> calls = new ArrayList<>(); // peer session, channel id
    /**
     * Peer engines created in answer; each leaves its channel in teardown.
     */
    private final List<RtcEngine> engines = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        TestServer.reset();
    }

    @After
    public void endCallsLeftOpen() {
        // Engines leave first; then each call gets both cancel and end with talkTime 0, which
        // covers calls never answered as well as answered ones.
        for (RtcEngine engine : engines) {
            engine.leaveChannel();
        }
        for (String[] call : calls) {
            TestServer.post(call[0], "/msg/cancelVideoChat", "channelId", call[1]);
            TestServer.post(call[0], "/msg/endVideoChat", "channelId", call[1], "talkTime", 0);
        }
        // Without this pause, replies to the posts above could reach the next test's screens.
        rest();
    }

    @Test
    public void calleePaysVideoCallFromTheFeedRingsOnTheCallScreen() throws InterruptedException {
        MainActivity main = Screens.home();
        Activity call = callFromFeed(main, "小雨", R.id.ll_select_chat_video, true);
        assertEquals(VideoChatActivity.class, call.getClass());
        VideoConfig config = (VideoConfig) call.getIntent().getSerializableExtra("videoConfig");
        // Recorded before any assertion can fail, so teardown ends the call even if the test stops
        // early.
        calls.add(new String[] {TestServer.loginSeed(XIAOYU), config.getChannelId()});
        assertEquals("小雨", ((TextView) call.findViewById(R.id.tv_video_nick_name)).getText().toString());
        // The duration is the callee's diamonds at 20 per minute, in seconds, with integer
        // division: 80 diamonds give 80 / 20 * 60 = 240 s, and 90 give 240 s as well.
        assertEquals(TestServer.diamonds(XIAOYU) / 20 * 60, config.getDuration());
        Screens.click(call, R.id.iv_video_cancel);
        assertTrue(call.isFinishing());
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineBusyAndPoorPeersAndNoDiamondsStopTheCall() throws InterruptedException {
        MainActivity main = Screens.home();
        // Getting main back means no call screen opened; the toast says why.
        assertEquals(main, callFromFeed(main, "大伟", R.id.ll_select_chat_video, false));
        assertEquals("对方离线中", ShadowToast.getTextOfLatestToast());
        // With the callee paying, the check is on the peer's balance, which has a toast of its
        // own.
        assertEquals(main, callFromFeed(main, "阿杰", R.id.ll_select_chat_video, true));
        assertEquals("对方余额不足", ShadowToast.getTextOfLatestToast());

        String tiantian = TestServer.loginSeed("100005");
        // Seed 100005 calls user 100003 first, so that user is busy when this user calls; the call
        // goes into calls so teardown ends it.
        JsonObject busy = TestServer.post(tiantian, "/msg/sendVideoChat", "receiUserId", "100003", "type", 1, "receiveType", 1);
        calls.add(new String[] {tiantian, busy.get("channelId").getAsString()});
        assertEquals(main, callFromFeed(main, "晓晓", R.id.ll_select_chat_video, false));
        assertEquals("对方占线中", ShadowToast.getTextOfLatestToast());

        // The same peer the callee-pays test reaches, now with the caller paying: no call screen
        // opens, and PayDiamondDialog is among the fragments.
        assertEquals(main, callFromFeed(main, "小雨", R.id.ll_select_chat_video, false));
        boolean payDialog = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            payDialog |= f instanceof PayDiamondDialog;
        }
        assertTrue("the diamonds dialog shows", payDialog);
    }

    @Test
    public void answeredVideoCallTimesAndHangingUpBillsBothSides() throws InterruptedException {
        int before = TestServer.diamonds(XIAOYU);
        Activity call = answeredVideoCall();
        // 5.5 s rather than 5, so the clock has passed its fifth tick when it is read.
        idle(Duration.ofMillis(5500));
        assertEquals("00:05", ((TextView) call.findViewById(R.id.tv_video_time)).getText().toString());
        Screens.click(call, R.id.iv_video_refuse);
        assertTrue(call.isFinishing());
        // Five seconds of video cost the payer 20 diamonds, one minute at the rate behind the
        // duration check above; the same 20 show as this user's income.
        assertEquals(before - 20, TestServer.diamonds(XIAOYU));
        assertEquals(20, earned());
        // The peer's app then ends its side too: done, and not billed again.
        JsonObject peerEnd = TestServer.post(calls.get(0)[0], "/msg/endVideoChat", "channelId", calls.get(0)[1], "talkTime", 5);
        assertEquals(1, peerEnd.get("isSucceed").getAsInt());
        assertEquals(before - 20, TestServer.diamonds(XIAOYU));
    }

    @Test
    public void peerHangingUpFirstClosesTheCallScreen() throws InterruptedException {
        Activity call = answeredVideoCall();
        idle(Duration.ofSeconds(3));
        // The peer ends on the server and leaves the channel; the call screen must then finish by
        // itself, which await polls for.
        TestServer.post(calls.get(0)[0], "/msg/endVideoChat", "channelId", calls.get(0)[1], "talkTime", 3);
        engines.get(0).leaveChannel();
        RequestManagerServerTest.await(call::isFinishing);
        assertEquals(20, earned());
    }

    @Test
    public void billingCountsTheTimeReportedAtARenewalAndAtTheEnd() throws InterruptedException {
        int saved = TestServer.diamonds(XIAOYU);
        // saved is put back in finally, because the other tests start from this seed's balance.
        TestServer.setDiamonds(XIAOYU, 80);
        try {
            Activity call = answeredVideoCall();
            TextView time = call.findViewById(R.id.tv_video_time);
            // 240 s granted: at 30 s left (3:31 on the clock) the screen reports 210 s and asks for more.
            for (int i = 0; i < 300 && !"03:31".equals(time.getText().toString()); i++) {
                idle(Duration.ofSeconds(1));
            }
            // After the renewal, 30 s are left; the toast states that remainder.
            RequestManagerServerTest.await(() -> "还可通话0分30秒".equals(ShadowToast.getTextOfLatestToast()));
            // 35 s runs past those 30 s, so the call must end when its time is used up.
            idle(Duration.ofSeconds(35));
            RequestManagerServerTest.await(call::isFinishing);
            // The time reported at the renewal and at the end together use up all 80 diamonds, and
            // all 80 show as income.
            assertEquals(0, TestServer.diamonds(XIAOYU));
            assertEquals(80, earned());
        } finally {
            TestServer.setDiamonds(XIAOYU, saved);
        }
    }

    @Test
    public void voiceCallAnsweredAndEnded() throws InterruptedException {
        int before = TestServer.diamonds(XIAOYU);
        MainActivity main = Screens.home();
        Activity call = callFromFeed(main, "小雨", R.id.ll_select_chat_voice, true);
        assertEquals(VoiceChatActivity.class, call.getClass());
        // A voice call, so the peer joins without video.
        answer(call, false);
        idle(Duration.ofMillis(2500));
        assertEquals("通话中...", ((TextView) call.findViewById(R.id.tv_voice_des)).getText().toString());
        assertEquals("00:02", ((TextView) call.findViewById(R.id.tv_voice_time)).getText().toString());
        Screens.click(call, R.id.ll_voice_refuse);
        assertTrue(call.isFinishing());
        // 2 s of voice cost 10 diamonds, half of what the video call above cost.
        assertEquals(before - 10, TestServer.diamonds(XIAOYU));
    }

    @Test
    public void reportFromTheCallScreenReachesTheServerWithItsType() throws InterruptedException {
        Activity call = answeredVideoCall();
        Screens.click(call, R.id.tv_video_report);
        View item = null;
        // The report dialog is the fragment tagged dialog; its report_item rows are searched by
        // text, and the last match is kept.
        ViewGroup items = ((VideoChatActivity) call).getSupportFragmentManager().findFragmentByTag("dialog")
                .getView().findViewById(R.id.report_item);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.tv_report_item_content);
            item = "广告骚扰".equals(text.getText().toString()) ? items.getChildAt(i) : item;
        }
        Screens.click(call, item);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        List<JsonObject> reports = TestServer.reports();
        JsonObject report = reports.get(reports.size() - 1);
        assertEquals(Screens.me().getId(), report.get("from").getAsString());
        assertEquals(XIAOYU, report.get("userId").getAsString());
        // The row chosen above goes to the server as reportTypeId 2.
        assertEquals("2", report.get("reportTypeId").getAsString());
    }

    /** A new user's callee-pays video call to 小雨, answered by her app: the call screen with the peer's video. */
    private Activity answeredVideoCall() throws InterruptedException {
        Activity call = callFromFeed(Screens.home(), "小雨", R.id.ll_select_chat_video, true);
        answer(call, true);
        // rv_video_answer_after turning visible is what shows that the peer answered.
        assertEquals(View.VISIBLE, call.findViewById(R.id.rv_video_answer_after).getVisibility());
        return call;
    }

    /** Taps the video button of the feed item of that nick, then the dialog's choice; returns the screen that shows. */
    private static Activity callFromFeed(MainActivity main, String nick, int choice, boolean calleePays) {
        // Five idle seconds let the feed load and the post-login dialog appear before the search.
        idle(Duration.ofSeconds(5));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InviteCodeDialog) {
                f.getView().findViewById(R.id.iv_invite_close).performClick(); // the invite prompt after login
            }
        }
        RecyclerView feed = main.findViewById(R.id.recyclerview_home_video);
        View item = null;
        // Scrolls each position into view before asking for its holder, since RecyclerView binds
        // only items near the screen; the loop stops at the first item with that nick.
        for (int i = 0; item == null && i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            idle(Duration.ofMillis(100));
            RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.tv_look_item_nick);
            item = name != null && nick.equals(name.getText().toString()) ? holder.itemView : null;
        }
        assertNotNull("no feed item of " + nick, item);
        Screens.click(main, item.findViewById(R.id.iv_look_item_video));
        View dialog = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The last ChatSelectDialog wins; with none, dialog is null and the lines below throw.
            dialog = f instanceof ChatSelectDialog ? f.getView() : dialog;
        }
        if (calleePays) {
            // Ticked only when the callee pays; otherwise the caller pays.
            dialog.findViewById(R.id.cb_pay_select).performClick();
        }
        return Screens.click(main, dialog.findViewById(choice));
    }

    /** 小雨's app accepts the call the push told it of and joins the channel with its own engine. */
    private void answer(Activity call, boolean video) {
        String channel = ((VideoConfig) call.getIntent().getSerializableExtra("videoConfig")).getChannelId();
        String session = TestServer.loginSeed(XIAOYU);
        // Recorded before the accept, so teardown ends the call even if the assertion below fails.
        calls.add(new String[] {session, channel});
        assertEquals(1, TestServer.post(session, "/msg/acceptVideoChat", "channelId", channel).get("respCode").getAsInt());
        // An empty event handler: the peer's events are not checked, only that it is in the
        // channel.
        RtcEngine engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "peer", new IRtcEngineEventHandler() {
        });
        engines.add(engine);
        if (video) {
            engine.enableVideo();
            // Only a video call gets local video, so the call screen has the peer's picture to
            // show.
            engine.setupLocalVideo(new VideoCanvas(new SurfaceView(RuntimeEnvironment.getApplication()), 3, 0));
        }
        engine.joinChannel(null, channel, "", 0);
        // Runs queued main-looper work without moving the clock, so the screen handles the join
        // before the caller checks it.
        idle(Duration.ZERO);
    }

    /** The logged-in user's total income on the server. */
    private static int earned() {
        // Uses the app's own session, so this is the logged-in user's income; in these calls that
        // user is the one paid.
        return TestServer.post(AppStateManager.getInstance().getSessionId(), "/earning/myEarning")
                .getAsJsonObject("earning").get("totalAmount").getAsInt();
    }

    private static void idle(Duration time) {
        // Moves Robolectric's main-looper clock and runs whatever falls due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Lets late answers of the server reach the screens of this test, not the next one. */
    private static void rest() {
        // Ten rounds of 50 ms on the looper clock plus 50 ms of real sleep: the real time lets
        // server replies arrive, and the looper time lets their callbacks run.
        for (int i = 0; i < 10; i++) {
            idle(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
    }
}
