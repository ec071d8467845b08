/*
 * Uses the voice-bottle tab of MainActivity as a user would, against the test server: picking up
 * bottles, throwing recorded ones, and the drift-friends list with its paid avatar reveal. Each
 * test starts with a newly registered user on the tab via voiceTab and clicks through
 * Screens.click, whose AppStart.follow lets started activities and dialogs settle. dialog finds a
 * shown dialog among the support fragments. The Microphone shadow makes each recording write a
 * file, and voiceIsPlayable registers the voice URL of the seed bottles so playback can start.
 */
package com.app.lookUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppStart;
import com.app.R;
import com.app.Screens;
import com.app.entity.model.User;
import com.app.lookUI.activity.ChatMessageActivity;
import com.app.lookUI.activity.MainActivity;
import com.app.lookUI.activity.SpaceInfoActivity;
import com.app.lookUI.activity.StrangeVoiceListActivity;
import com.app.widget.dialog.PayDiamondDialog;
import com.app.widget.dialog.StrangeVoiceDialog;
import com.app.widget.dialog.SuperMeetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import apiserver.TestServer;

/** J54-J56: the 陌声 tab: picking up and throwing voice bottles, and the drift friends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriftJobsTest.Microphone.class)
public class DriftJobsTest {

    /**
     * Runs once per class, so users, diamonds and thrown bottles build up across the tests.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.reset();
    }

    @Before
    public void voiceIsPlayable() {
        // The seed bottles' voice is a file the device's player can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.example/files/voice1.amr"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void j54TabShowsTheOnlineCountABottlePlaysNotInterestedClosesItLookOpensTheChat() throws Exception {
        MainActivity main = voiceTab();
        // Reads the count from the server with a seed login; the label must show the same number.
        int online = TestServer.post(TestServer.loginSeed("100001"), "/userdrift/getOnlineCount").get("count").getAsInt();
        assertEquals("当前有" + online + "位陌友在线", ((TextView) main.findViewById(R.id.tv_unfriends_online_num)).getText().toString());
        // A bottle icon opens StrangeVoiceDialog and starts playback.
        Screens.click(main, R.id.iv_unfriends_voice_1);
        assertTrue(main.isPlaying());
        // The not-interested button closes the dialog and stops playback.
        Screens.click(main, dialog(main, StrangeVoiceDialog.class).getView().findViewById(R.id.ll_unfriends_dialog_unlove));
        assertNull(dialog(main, StrangeVoiceDialog.class));
        assertFalse(main.isPlaying());
        Screens.click(main, R.id.iv_unfriends_voice_4);
        // The interested button opens the chat; the intent must carry source "1" and the sender of
        // the bottle, seed user 100006.
        Activity chat = Screens.click(main, dialog(main, StrangeVoiceDialog.class).getView().findViewById(R.id.ll_unfriends_dialog_love));
        assertEquals(ChatMessageActivity.class, chat.getClass());
        assertEquals("1", chat.getIntent().getStringExtra("sendMsgSource"));
        assertEquals("100006", ((User) chat.getIntent().getSerializableExtra("userBase")).getId());
    }

    // J54: a bottle's dialog still plays and closes after the device recreates the home screen.
    @Test
    public void aBottleStillPlaysAndClosesAfterTheHomeScreenIsRecreated() throws Exception {
        MainActivity shown = voiceTab();
        Screens.click(shown, R.id.iv_unfriends_voice_1);
        // Robolectric's shadow keeps the controller in its private controller field; recreate
        // rebuilds the activity, so main is a new instance and the dialog must have been restored
        // along with it.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(shown), "controller");
        controller.recreate();
        MainActivity main = (MainActivity) controller.get();
        assertTrue(main.isPlaying());
        Screens.click(main, dialog(main, StrangeVoiceDialog.class).getView().findViewById(R.id.ll_unfriends_dialog_unlove));
        assertNull(dialog(main, StrangeVoiceDialog.class));
        assertFalse(main.isPlaying());
    }

    @Test
    public void j55TwoBottlesThrownATooShortOneRefused() throws Exception {
        MainActivity main = voiceTab();
        // Each 3-second hold is long enough, so both throws succeed.
        for (int i = 0; i < 2; i++) {
            throwBottle(main, 3);
            assertEquals("漂流瓶已扔出", ShadowToast.getTextOfLatestToast());
        }
        // A hold of zero seconds is refused as too short.
        throwBottle(main, 0);
        assertEquals("时间太短了...", ShadowToast.getTextOfLatestToast());
    }

    // J55: a hold that the screen takes over (a sideways drag opens the side menu) ends the recording as letting go does.
    @Test
    public void aHoldTakenOverByTheScreenEndsTheRecording() throws Exception {
        MainActivity main = voiceTab();
        View hold = main.findViewById(R.id.ll_unfriends_bottom);
        // DOWN followed by CANCEL with no UP; follow lets the app post the toast and reset the
        // label.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        AppStart.follow(main);
        assertEquals("时间太短了...", ShadowToast.getTextOfLatestToast());
        assertEquals("按住发一条", ((TextView) main.findViewById(R.id.tv_unfriends_bottom)).getText().toString());
    }

    @Test
    public void j56DriftFriendsListedARowOpensTheChatTheAvatarRevealsWithDiamondsOnly() throws Exception {
        MainActivity main = voiceTab();
        Screens.click(main, R.id.iv_unfriends_voice_1);
        Screens.click(main, dialog(main, StrangeVoiceDialog.class).getView().findViewById(R.id.ll_unfriends_dialog_unlove));
        Activity friends = Screens.click(main, R.id.rv_unfriends_btn);
        assertEquals(StrangeVoiceListActivity.class, friends.getClass());
        ListView list = friends.findViewById(R.id.lv_strange_voice_list_view);
        // Adding the header count skips header views to the first data row, which also serves as
        // its list position below.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("神秘人", name(row));
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Activity chat = AppStart.follow(friends);
        assertEquals(ChatMessageActivity.class, chat.getClass());
        // Finishes the chat so the friends screen is on top for the next clicks.
        chat.finish();
        // With no diamonds, the reveal opens PayDiamondDialog and the name stays hidden.
        superMeet(friends, row);
        assertNotNull(dialog(friends, PayDiamondDialog.class));
        assertEquals("神秘人", name(row));
        dialog(friends, PayDiamondDialog.class).dismiss();
        // Gives the user 10 diamonds; the assertions below show the reveal spends all 10, changes
        // the name, and makes the avatar open SpaceInfoActivity.
        TestServer.setDiamonds(Screens.me().getId(), 10);
        superMeet(friends, row);
        assertEquals("获取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("晓晓", name(row));
        assertEquals(0, TestServer.diamonds(Screens.me().getId()));
        assertEquals(SpaceInfoActivity.class, Screens.click(friends, row.findViewById(R.id.rv_strange_voice_item_image)).getClass());
    }

    @Test
    public void aUserWithoutVipPicksUpThreeBottlesADay() throws Exception {
        // The first voiceTab's user throws a bottle; the second voiceTab registers another user,
        // so that bottle belongs to someone else.
        throwBottle(voiceTab(), 3); // another user's bottle: three or more are afloat
        MainActivity main = voiceTab();
        // Three pickups, each closed as not interested, use up the day's allowance; the fourth
        // shows no dialog, only a toast.
        for (int i = 0; i < 3; i++) {
            Screens.click(main, R.id.iv_unfriends_voice_2);
            Screens.click(main, dialog(main, StrangeVoiceDialog.class).getView().findViewById(R.id.ll_unfriends_dialog_unlove));
        }
        Screens.click(main, R.id.iv_unfriends_voice_2);
        assertNull(dialog(main, StrangeVoiceDialog.class));
        assertEquals("今日次数已用完，开通VIP可以捞更多", ShadowToast.getTextOfLatestToast());
    }

    /** A new user on the 陌声 tab. */
    private static MainActivity voiceTab() throws InterruptedException {
        MainActivity main = Screens.home();
        // The tab button must be visible before it is clicked.
        assertTrue(main.findViewById(R.id.tv_main_strange_voice).isShown());
        Screens.click(main, R.id.tv_main_strange_voice);
        return main;
    }

    /** Holds 按住发一条 for seconds (the recorder times the hold by the wall clock), then lets go. */
    private static void throwBottle(MainActivity main, int seconds) throws InterruptedException {
        View hold = main.findViewById(R.id.ll_unfriends_bottom);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // seconds * 1000L is computed as a long; each step moves the main looper 50 ms and also
        // sleeps 50 ms of wall time, because the recorder measures the hold on the wall clock.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Letting go ends the recording; follow lets the app send the bottle and post its toast.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppStart.follow(main);
    }

    /** The microphone: a recording writes what it hears (AMR frames) to the recorder's file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // The shadow's own start runs first so its recorder state advances as usual; the file
            // is then overwritten on every start.
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // Writes the AMR header text and then 50 blocks of 13 zero bytes.
                out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[50 * 13]);
            } catch (IOException e) {
                // The IOException is rethrown unchecked, because start declares no checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The avatar of the row, then 确定 in the super-meet dialog. */
    private static void superMeet(Activity friends, View row) {
        // Clicking the avatar of a row that is not revealed opens SuperMeetDialog.
        Screens.click(friends, row.findViewById(R.id.rv_strange_voice_item_image));
        Screens.click(friends, dialog(friends, SuperMeetDialog.class).getView().findViewById(R.id.tv_super_meet_dialog_ok));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_strange_voice_item_name)).getText().toString();
    }

    /** The dialog of that type the screen shows, or null. */
    private static <T extends Fragment> T dialog(Activity screen, Class<T> type) {
        // Only added fragments count, and the first match is returned; a dismissed dialog is no
        // longer added, so the result is null after it closes.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }
}
