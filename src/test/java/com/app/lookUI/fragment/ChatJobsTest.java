/*
 * Exercises the chat screens under Robolectric against the local TestServer: the conversation
 * list, a chat opened from the home feed, texts, a blocked send, voice recording, preset answers,
 * gifts, revealing an anonymous drift partner, voice playback and the image preview. The other
 * side of each chat is a seed user acting over HTTP. say() writes as that user with a seed
 * session, and fromMe, received and voices read what the current user sent. The screen helpers
 * reach into the fragment manager and the chat content fragment's ListView to read Message items
 * and find rows. RequestManagerServerTest.await waits for conditions that depend on asynchronous
 * server replies.
 */
package com.app.lookUI.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppStart;
import com.app.LookApplication;
import com.app.R;
import com.app.Screens;
import com.app.api.RequestManagerServerTest;
import com.app.db.AccountDatabase;
import com.app.entity.model.AccountInfo;
import com.app.entity.model.Message;
import com.app.lookUI.activity.ChatMessageActivity;
import com.app.lookUI.activity.ImagePreviewActivity;
import com.app.lookUI.activity.MainActivity;
import com.app.lookUI.adapter.MenuMsgListViewAdapter;
import com.app.voice.VoiceRecorder;
import com.app.widget.dialog.GiftListDialog;
import com.app.widget.dialog.PayDiamondDialog;
import com.app.widget.dialog.PaySelectDialog;
import com.app.widget.dialog.StrangeVoiceDialog;
import com.app.widget.dialog.SuperMeetDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.TestServer;

/** The chat jobs J20-J27, from the start; the other side is a seed user over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** 小雨: first on a new user's home feed; opens with a question (seed.json). */
    private static final String XIAOYU = "100001";
    /**
     * The second seed user; only the conversation-list test writes as this user, to give a second
     * conversation.
     */
    private static final String AJIE = "100002";

    @BeforeClass
    public static void startServer() {
        // The reset runs once for the class, so seed users keep what earlier tests sent them.
        TestServer.reset();
    }

    @Test
    public void j20ConversationsListedWithUnreadCountsAndOneDeleted() throws InterruptedException {
        MainActivity home = Screens.home();
        say(XIAOYU, "早上好");
        say(XIAOYU, "今天有空吗");
        say(AJIE, "周末打球吗");
        Screens.click(home, R.id.img_main_right);
        // Two messages from the first seed user show as an unread count of 2, and one from the
        // second shows 1.
        assertEquals("2", conversation(home, "小雨").<TextView>findViewById(R.id.tv_menu_right_item_unread_num).getText().toString());
        View ajie = conversation(home, "阿杰");
        assertEquals("1", ajie.<TextView>findViewById(R.id.tv_menu_right_item_unread_num).getText().toString());

        Screens.click(home, ajie.findViewById(R.id.tv_menu_right_item_del));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Only the first seed user's conversation remains after the delete.
        assertEquals(1, conversations(home).size());
        Activity chat = Screens.click(home, conversation(home, "小雨").findViewById(R.id.rv_menu_right_item));
        // The reopened chat must hold the newest message from that conversation.
        assertTrue(contents((ChatMessageActivity) chat).contains("今天有空吗"));
    }

    @Test
    public void j21NewUserOpensAChatFromTheHomeFeedAndReadsTheMessages() throws InterruptedException {
        MainActivity home = Screens.home();
        say(XIAOYU, "你好呀，新朋友");
        ChatMessageActivity chat = chatFromFeed(home);
        // The list's toString holds exactly one element, so the feed chat shows only that message.
        assertEquals("[你好呀，新朋友]", contents(chat).toString());
        assertTrue("her name is the title", AppStart.describe(chat).contains("小雨"));
    }

    @Test
    public void j22TextsReachTheServerEmptyIsRefusedAndTheFreeLimitAsksForVip() throws InterruptedException {
        MainActivity home = Screens.home();
        say(XIAOYU, "在忙吗");
        ChatMessageActivity chat = chatFromFeed(home);
        assertEquals("a reply can be typed to someone who wrote last", View.VISIBLE,
                chat.findViewById(R.id.chat_list_bottom_layout).getVisibility());
        type(chat, "不忙");
        type(chat, "你呢");
        // Both texts must reach the seed user's side before the limit is tested.
        assertTrue(received(XIAOYU).containsAll(List.of("不忙", "你呢")));

        EditText edit = chat.findViewById(R.id.chat_list_edit_text);
        edit.setText("");
        // Sending from the keyboard action with an empty field must be refused with a toast.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());

        // Together with the two texts above, this makes five sent; the sixth is the one refused.
        for (int i = 3; i <= 5; i++) {
            type(chat, "第" + i + "条");
        }
        type(chat, "第6条");
        // The pay dialog appears only after the server replies, so it is waited for.
        RequestManagerServerTest.await(() -> shows(chat, PaySelectDialog.class));
        assertEquals("今日免费消息已用完，开通VIP畅聊", ShadowToast.getTextOfLatestToast());
        assertFalse(received(XIAOYU).contains("第6条"));
    }

    @Test
    public void aTextToSomeoneWhoBlockedTheUserIsRefusedWithTheServersMessage() throws InterruptedException {
        MainActivity home = Screens.home();
        ChatMessageActivity chat = chatFromFeed(home);
        // The seed user blocks the current user on the server after the chat is already open, so
        // the app learns of the block only from the send reply.
        TestServer.post(TestServer.loginSeed(XIAOYU), "/userblack/addUserBlack", "blackUserId", Screens.me().getId());
        type(chat, "还在吗");
        assertEquals("对方已将你拉黑", ShadowToast.getTextOfLatestToast());
        // type() waits until the last message's sendType is no longer 1, and here it must end as
        // 3.
        assertEquals("the bubble shows it failed", 3, messages(chat).get(messages(chat).size() - 1).getSendType());
        assertTrue(received(XIAOYU).isEmpty());
    }

    @Test
    public void j23VoiceRecordedAndSentTooShortRefused() throws Exception {
        MainActivity home = Screens.home();
        ChatMessageActivity chat = chatFromFeed(home);
        // Switches the input to voice, which shows the hold-to-talk button.
        Screens.click(chat, R.id.chat_list_voice_img);
        View talk = chat.findViewById(R.id.chat_list_voice_hint_btn);
        assertTrue(talk.isShown());

        // An immediate release is too short; that toast has its own view, so its text is read from
        // getView().
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        AppStart.follow(chat);
        assertEquals("时间太短了...", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        touch(talk, MotionEvent.ACTION_DOWN);
        // Writes the recording file while the button is held, so a file exists when the release
        // stops the recorder.
        microphoneWrites();
        Thread.sleep(3100); // held for three seconds
        touch(talk, MotionEvent.ACTION_UP);
        AppStart.follow(chat);
        // (chat screens of earlier tests in this JVM stay subscribed to the recorder's events and send it too)
        RequestManagerServerTest.await(() -> !voices(XIAOYU).isEmpty());
        // A hold of about 3.1 seconds is sent as a voice time of 3.
        assertEquals(3, voices(XIAOYU).get(0).get("voiceTime").getAsInt());
    }

    @Test
    public void j24PresetAnswerSentAndLaterMessagesStillArrive() throws InterruptedException {
        MainActivity home = Screens.home();
        // This opening question makes the chat show preset answers and hide the input bar, as the
        // asserts below check.
        say(XIAOYU, "你好，在吗？");
        ChatMessageActivity chat = chatFromFeed(home);
        ViewGroup answers = chat.findViewById(R.id.qa_msg_item);
        assertTrue(answers.isShown());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_list_bottom_layout).getVisibility());

        // Taps the second preset answer; its text must reach the seed user.
        Screens.click(chat, answers.getChildAt(1));
        assertTrue(received(XIAOYU).contains("在的"));
        assertFalse(answers.isShown());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_list_bottom_layout).getVisibility());

        say(XIAOYU, "那我们聊聊吧");
        // Advances the main looper clock by 61 seconds so work the chat has scheduled runs, after
        // which the newer message must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        RequestManagerServerTest.await(() -> contents(chat).contains("那我们聊聊吧"));
    }

    @Test
    public void j25GiftWithTooFewDiamondsAsksToRechargeWithEnoughIsSent() throws InterruptedException {
        MainActivity home = Screens.home();
        String me = Screens.me().getId();
        ChatMessageActivity chat = chatFromFeed(home);
        // Four diamonds are too few for the heart, so the recharge prompt opens and the balance is
        // unchanged.
        TestServer.setDiamonds(me, 4);
        giveHeart(chat);
        assertEquals("钻石不足，请充值", ShadowToast.getTextOfLatestToast());
        RequestManagerServerTest.await(() -> shows(chat, PayDiamondDialog.class));
        assertEquals(4, TestServer.diamonds(me));

        TestServer.setDiamonds(me, 12);
        giveHeart(chat);
        // From 12 to 7, so sending the heart costs 5 diamonds.
        assertEquals(7, TestServer.diamonds(me));
        assertTrue(contents(chat).contains("送出1个爱心"));
    }

    // J25: the gift list open while the device recreates the chat closes, and the gift button opens it again.
    @Test
    public void giftListOpenWhenTheChatIsRecreatedClosesAndOpensAgain() throws InterruptedException {
        ChatMessageActivity shown = chatFromFeed(Screens.home());
        Screens.click(shown, R.id.iv_message_send_gift);
        // Robolectric's private controller field is read from the shadow so the activity can be
        // recreated as a device change would do.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(shown), "controller");
        controller.recreate();
        ChatMessageActivity chat = (ChatMessageActivity) controller.get();
        // Idling lets the recreated chat finish restoring before its fragments are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(chat, GiftListDialog.class));
        Screens.click(chat, R.id.iv_message_send_gift);
        assertTrue(shows(chat, GiftListDialog.class));
    }

    @Test
    public void j26AnonymousDriftPartnerRevealed() throws InterruptedException {
        MainActivity home = Screens.home();
        String me = Screens.me().getId();
        // Opens the drift-voice screen and picks the first voice, so the next message comes from
        // an unknown partner.
        Screens.click(home, R.id.tv_main_strange_voice);
        Screens.click(home, R.id.iv_unfriends_voice_1);
        say("100003", "听到我的漂流瓶啦");
        // The chat opened from the dialog hides the partner's name, as the assert checks.
        ChatMessageActivity chat = (ChatMessageActivity) Screens.click(home,
                dialog(home, StrangeVoiceDialog.class).getView().findViewById(R.id.ll_unfriends_dialog_love));
        assertTrue(AppStart.describe(chat).contains("神秘人"));

        // With no diamonds, confirming the reveal must open the diamond packages instead.
        TestServer.setDiamonds(me, 0);
        Screens.click(chat, row(chat, R.id.message_member_image));
        Screens.click(chat, dialog(chat, SuperMeetDialog.class).getView().findViewById(R.id.tv_super_meet_dialog_ok));
        assertTrue(shows(chat, PayDiamondDialog.class));

        // From 10 to 0, so the reveal costs 10 diamonds and shows the real name.
        TestServer.setDiamonds(me, 10);
        Screens.click(chat, row(chat, R.id.message_member_image));
        Fragment meet = dialog(chat, SuperMeetDialog.class);
        Screens.click(chat, meet.getView().findViewById(R.id.tv_super_meet_dialog_ok));
        assertEquals("获取成功", ShadowToast.getTextOfLatestToast());
        String screen = AppStart.describe(chat);
        assertTrue(screen, screen.contains("晓晓") && !screen.contains("神秘人"));
        assertEquals(0, TestServer.diamonds(me));
    }

    @Test
    public void j27VoicePlaysAndStopsImageOpensThePreview() throws InterruptedException {
        MainActivity home = Screens.home();
        String me = Screens.me().getId();
        // The seed user sends one voice file and one image file.
        TestServer.sendFile(XIAOYU, me, 1, "/files/voice1.amr");
        TestServer.sendFile(XIAOYU, me, 2, "/files/trend1.png");
        ChatMessageActivity chat = chatFromFeed(home);
        String voice = null;
        for (Message m : messages(chat)) {
            // Keeps the last message that has a voice URL.
            voice = m.getVoiceUrl() != null ? m.getVoiceUrl() : voice;
        }
        // The media player shadow only prepares data sources it has been told about, here 60000 ms
        // long, so play works.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60000, 0));

        View play = row(chat, R.id.message_chat_voice_content);
        // The first tap starts playback and the second tap on the same row stops it.
        Screens.click(chat, play);
        assertTrue(chat.isPlaying());
        Screens.click(chat, play);
        assertFalse(chat.isPlaying());

        Activity preview = Screens.click(chat, row(chat, R.id.iv_image_msg_image));
        assertEquals(ImagePreviewActivity.class, preview.getClass());
    }

    // ---- the other side, over HTTP ----

    /** The seed user writes to the current user (as a VIP for the moment: seed users write more than the free daily count). */
    private static void say(String seedId, String text) {
        // VIP is set only around the send and then turned back to -1, so the seed user is not left
        // as a VIP.
        TestServer.setVip(seedId, 1);
        JsonObject reply = TestServer.post(TestServer.loginSeed(seedId), "/msg/sendMsg", "uid", Screens.me().getId(), "msg", text);
        TestServer.setVip(seedId, -1);
        // The reply is used as the failure message, so a refusal shows what the server said.
        assertEquals(reply.toString(), 1, reply.get("isSucceed").getAsInt());
    }

    /** What the seed user has from the current user, as its app reads it. */
    private static List<JsonObject> fromMe(String seedId) {
        // An empty lastMsgId reads the conversation from the start; only messages whose sender is
        // the current user are kept.
        JsonObject reply = TestServer.post(TestServer.loginSeed(seedId), "/msg/getMsgList", "uid", Screens.me().getId(), "lastMsgId", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonArray("msgViewList")) {
            if (e.getAsJsonObject().get("sendUserId").getAsString().equals(Screens.me().getId())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static List<String> received(String seedId) {
        List<String> texts = new ArrayList<>();
        for (JsonObject m : fromMe(seedId)) {
            texts.add(m.get("content").getAsString());
        }
        return texts;
    }

    private static List<JsonObject> voices(String seedId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : fromMe(seedId)) {
            // Voice messages are the ones with a voiceUrl that is present and not JSON null.
            if (m.has("voiceUrl") && !m.get("voiceUrl").isJsonNull()) {
                out.add(m);
            }
        }
        return out;
    }

    // ---- the microphone ----

    /** The recorder writes the sound into the file it was given. */
    private static void microphoneWrites() throws Exception {
        // The private recorder field of the VoiceRecorder singleton is read by reflection to learn
        // where it writes.
        Field f = VoiceRecorder.class.getDeclaredField("recorder");
        f.setAccessible(true);
        Object recorder = f.get(VoiceRecorder.getInstance(LookApplication.getApp()));
        // The shadow records the output path the app set; its directory is created because nothing
        // else makes it.
        File file = new File(shadowOf((android.media.MediaRecorder) recorder).getOutputPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the AMR file header followed by 320 zero bytes, so the recorded file is not
            // empty.
            out.write("#!AMR\n".getBytes());
            out.write(new byte[320]);
        }
    }

    // ---- the screens ----

    /** Taps "message" on 小雨's item of the home feed. */
    private static ChatMessageActivity chatFromFeed(MainActivity home) {
        // Only the feed items currently laid out are searched; if none matches, the error shows
        // the screen's description.
        RecyclerView feed = home.findViewById(R.id.recyclerview_home_video);
        for (int i = 0; i < feed.getChildCount(); i++) {
            View item = feed.getChildAt(i);
            if ("小雨".equals(item.<TextView>findViewById(R.id.tv_look_item_nick).getText().toString())) {
                return (ChatMessageActivity) Screens.click(home, item.findViewById(R.id.iv_look_item_send_msg));
            }
        }
        throw new AssertionError(AppStart.describe(home));
    }

    private static void type(ChatMessageActivity chat, String text) throws InterruptedException {
        chat.<EditText>findViewById(R.id.chat_list_edit_text).setText(text);
        // The click is direct rather than through Screens, and the wait below covers the reply.
        chat.findViewById(R.id.chat_list_send_btn).performClick();
        RequestManagerServerTest.await(() -> {
            Message last = messages(chat).get(messages(chat).size() - 1);
            // Waits until the newest bubble leaves sendType 1, whether it ends sent or failed.
            return last.getSendType() != 1;
        });
    }

    private static void giveHeart(ChatMessageActivity chat) throws InterruptedException {
        Screens.click(chat, R.id.iv_message_send_gift);
        View view = dialog(chat, GiftListDialog.class).getView();
        GridView gifts = find(view, GridView.class);
        // Selects the item at position 1 of the gift grid, which the callers treat as the heart,
        // before the give button is tapped.
        gifts.performItemClick(gifts.getAdapter().getView(1, null, gifts), 1, 1);
        Screens.click(chat, view.findViewById(R.id.tv_gift_give));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down and up share the same timestamps and the point (1, 1), which is enough for the talk
        // button's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static List<View> conversations(MainActivity home) {
        ListView list = home.findViewById(R.id.lv_menu_right_list_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children tagged with the adapter's ViewHolder count as conversation rows; any
            // other child of the list is skipped.
            if (list.getChildAt(i).getTag() instanceof MenuMsgListViewAdapter.ViewHolder) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static View conversation(MainActivity home, String nick) {
        for (View row : conversations(home)) {
            // Rows are matched by the nickname held in the row's message box, not by visible text.
            if (nick.equals(((MenuMsgListViewAdapter.ViewHolder) row.getTag()).msgBox.getUserView().getNickName())) {
                return row;
            }
        }
        throw new AssertionError(AppStart.describe(home));
    }

    private static List<Message> messages(ChatMessageActivity chat) {
        // The content fragment is found by its tag, and adapter items that are not Message objects
        // are skipped.
        ChatListContentFragment content = (ChatListContentFragment) chat.getSupportFragmentManager()
                .findFragmentByTag("ChatListContentFragment");
        ListView list = content.getmListView();
        List<Message> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Message) {
                out.add((Message) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    private static List<String> contents(ChatMessageActivity chat) {
        List<String> out = new ArrayList<>();
        for (Message m : messages(chat)) {
            out.add(m.getContent());
        }
        return out;
    }

    /** The shown view of that id in a row of the chat, scrolling the list to it as a user would. */
    private static View row(ChatMessageActivity chat, int id) {
        ChatListContentFragment content = (ChatListContentFragment) chat.getSupportFragmentManager()
                .findFragmentByTag("ChatListContentFragment");
        ListView list = content.getmListView();
        // Walks from the newest row to the oldest, selecting each and idling 100 ms so the list
        // lays it out, and returns the first shown match, so the newest row wins.
        for (int p = list.getAdapter().getCount() - 1; p >= 0; p--) {
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i).findViewById(id);
                if (v != null && v.isShown()) {
                    return v;
                }
            }
        }
        throw new AssertionError(AppStart.describe(chat));
    }

    private static boolean shows(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments that are still added count, so a dialog already removed does not show
            // as open.
            if (type.isInstance(f) && f.isAdded()) {
                return true;
            }
        }
        return false;
    }

    private static Fragment dialog(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return f;
            }
        }
        // Unlike shows(), a missing dialog fails the test and prints the screen.
        throw new AssertionError("no " + type.getSimpleName() + " on " + AppStart.describe(activity));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first and starts with the view itself; it returns the first match in
        // child order, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
