/*
 * Robolectric tests that drive the home screen against TestServer, which is reset once for the
 * whole class, so server changes made by one test carry into the next. They cover the video feed
 * and its paging gates, tab switching after recreation, age filtering, follow, promote, location
 * reordering, search, the first-start guide dialogs and the reward and invite dialogs. Every home
 * screen comes through home(), shown() or registerByHand(), which record it in SHOWN. After each
 * test, leave() clears the location properties, restores a new-install state and unregisters each
 * recorded activity and its fragments from the shared event bus. Helpers find feed items by
 * position and showing dialogs by type, and query the server directly to check what the UI
 * changed.
 */
package com.app.lookUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.AppStart;
import com.app.LookApplication;
import com.app.R;
import com.app.api.RequestManagerServerTest;
import com.app.common.EventBusHelper;
import com.app.db.AccountDatabase;
import com.app.entity.model.AccountInfo;
import com.app.Screens;
import com.app.entity.model.IndexVideo;
import com.app.entity.model.User;
import com.app.lookUI.activity.MainActivity;
import com.app.lookUI.activity.MyWalletActivity;
import com.app.lookUI.activity.SpaceInfoActivity;
import com.app.lookUI.adapter.HomeVideoListAdapter;
import com.app.widget.dialog.ForceGuideOneDialog;
import com.app.widget.dialog.ForceGuideThreeDialog;
import com.app.widget.dialog.ForceGuideTwoDialog;
import com.app.widget.dialog.InputTextDialog;
import com.app.widget.dialog.InviteCodeDialog;
import com.app.widget.dialog.LookHintDialog;
import com.app.widget.dialog.PayDiamondDialog;
import com.app.widget.dialog.PaySelectDialog;
import com.app.widget.dialog.PromoteDialog;
import com.app.widget.dialog.RewardDialog;
import com.app.widget.dialog.SelectAgeScopeDialog;
import com.app.widget.pickerView.PickerView;
import com.base.AppStateManager;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.TestServer;

/** Home jobs J12-J19, from the start through the screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Nicknames the feed test expects among the server's seeded users; the check uses containsAll,
     * so the feed may also hold other users as long as all eight appear.
     */
    private static final List<String> SEED_NICKS = Arrays.asList("小雨", "阿杰", "晓晓", "大伟", "甜甜", "老陈", "若溪", "小林");

    @BeforeClass
    public static void startServer() {
        // Runs only before the first test of the class, not between tests, so users added,
        // diamonds set and follows made by earlier tests stay on the server.
        TestServer.reset();
    }

    /** Home screens of this test: the event bus outlives the test, so they leave it at the end as onDestroy would. */
    private static final List<FragmentActivity> SHOWN = new ArrayList<>();

    @After
    public void leave() throws InterruptedException {
        // The location test sets these properties; clearing them here keeps later tests from
        // seeing the moved location, and clearing an unset property does nothing.
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        leave(SHOWN);
    }

    /** Ends a test as a new install would find the app: no saved account, the shown screens off the event bus. */
    public static void leave(List<FragmentActivity> shown) throws InterruptedException {
        Screens.newInstall();
        for (FragmentActivity a : shown) {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                EventBusHelper.getInstance().unregister(f);
            }
            EventBusHelper.getInstance().unregister(a);
        }
        // Emptying the static list keeps destroyed screens from being carried into the next test
        // and unregistered again.
        shown.clear();
    }

    // J12: the feed lists the server's users nearest first (the device is in Beijing), one full-height item at a time.
    @Test
    public void feedShowsTheServersUsersAndASwipeShowsTheNext() throws InterruptedException {
        MainActivity main = home();
        RecyclerView feed = main.findViewById(R.id.recyclerview_home_video);
        assertTrue(nicks(feed).containsAll(SEED_NICKS));
        assertEquals("小雨", nick(feed, 0));
        // One item fills the feed, so scrolling by exactly the feed's height brings the next item
        // to the top: with a height H, item 1 moves from top H to top 0.
        assertEquals(feed.getHeight(), item(feed, 0).getHeight());
        feed.scrollBy(0, feed.getHeight());
        AppStart.follow(main);
        assertEquals("若溪", nick(feed, 1));
        assertEquals(0, item(feed, 1).getTop());
    }

    // J12: when the device recreates the home screen, its tabs still switch what it shows.
    @Test
    public void tabsStillSwitchAfterTheHomeScreenIsRecreated() throws InterruptedException {
        // home() hands back only the activity, so Robolectric's ActivityController is read from
        // the shadow's private "controller" field by reflection to call recreate().
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(home()), "controller");
        controller.recreate();
        // recreate() yields a new MainActivity instance; it is passed to shown() so leave() also
        // unregisters it from the event bus.
        MainActivity main = shown((MainActivity) controller.get());
        Screens.click(main, R.id.tv_main_follow);
        assertTrue(main.findViewById(R.id.lv_menu_follow_list_view).isShown());
    }

    // J12: a non-VIP meets the hint at item 20 and the VIP offer at item 30, and no second page loads.
    @Test
    public void nonVipMeetsTheGatesAtItems20And30() throws InterruptedException {
        // The users are added before home() so they are already on the server when the feed first
        // loads; the test then expects exactly 30 items.
        TestServer.addVideoUsers(30);
        MainActivity main = home();
        RecyclerView feed = main.findViewById(R.id.recyclerview_home_video);
        assertEquals(30, feed.getAdapter().getItemCount());
        // Positions are zero-based, so 19 and 29 are the 20th and 30th items.
        feed.scrollToPosition(19);
        AppStart.follow(main);
        assertNotNull(dialog(main, LookHintDialog.class));
        assertNull(dialog(main, PaySelectDialog.class));
        feed.scrollToPosition(29);
        AppStart.follow(main);
        assertNotNull(dialog(main, PaySelectDialog.class));
        // The count is checked again after reaching the last item, to show that no further page
        // was appended.
        assertEquals(30, feed.getAdapter().getItemCount());
    }

    // J13: an age range from the left menu narrows the feed to that range.
    @Test
    public void ageRangeNarrowsTheFeed() throws InterruptedException {
        MainActivity main = home();
        RecyclerView feed = main.findViewById(R.id.recyclerview_home_video);
        // The count is taken before filtering so the test can require the filter to leave fewer
        // items but not zero; the assertion message carries both for diagnosis.
        int before = feed.getAdapter().getItemCount();
        pickAges(main, 25, 30);
        List<IndexVideo> shown = ((HomeVideoListAdapter) feed.getAdapter()).getVideoData();
        assertTrue(before + " then " + nicks(feed), shown.size() > 0 && shown.size() < before);
        for (IndexVideo v : shown) {
            // The range is inclusive: a user aged exactly 25 or exactly 30 passes.
            assertTrue(v.getNickName() + " " + v.getAge(), v.getAge() >= 25 && v.getAge() <= 30);
        }
    }

    @Test
    public void ageRangeStartingAboveItsEndIsRefused() throws InterruptedException {
        MainActivity main = home();
        RecyclerView feed = main.findViewById(R.id.recyclerview_home_video);
        List<String> before = nicks(feed);
        // Here the start wheel is turned 22 steps up from 18 and the end wheel 30 steps down from
        // 60; the screen must refuse this with a toast and leave the feed's nickname list
        // unchanged.
        pickAges(main, 40, 30);
        assertEquals("开始年龄不能大于结束年龄", ShadowToast.getTextOfLatestToast());
        assertEquals(before, nicks(feed));
    }

    // J14: follow, then unfollow, from a feed item; the followed user sees the new fan come and go.
    @Test
    public void followThenUnfollowFromAFeedItemReachesTheServer() throws InterruptedException {
        MainActivity main = home();
        RecyclerView feed = main.findViewById(R.id.recyclerview_home_video);
        // The session of seed user 100001 lets fans() read that user's follower list; the test
        // takes feed item 0 to be that user.
        String xiaoyu = TestServer.loginSeed("100001");
        Screens.click(main, item(feed, 0).findViewById(R.id.iv_look_item_follow));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(fans(xiaoyu).contains(Screens.me().getId()));
        // The same follow button is clicked a second time and must now unfollow.
        Screens.click(main, item(feed, 0).findViewById(R.id.iv_look_item_follow));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertFalse(fans(xiaoyu).contains(Screens.me().getId()));
    }

    // J15: with diamonds (set by test code), promote takes them and the server holds the promotion.
    @Test
    public void promoteWithDiamondsIsHeldByTheServer() throws InterruptedException {
        MainActivity main = home();
        // With 30 diamonds set and 0 expected afterwards, the promotion must take the full 30 in
        // this setup.
        TestServer.setDiamonds(Screens.me().getId(), 30);
        promote(main);
        assertEquals("超级曝光已开启", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestServer.diamonds(Screens.me().getId()));
        String session = AppStateManager.getInstance().getSessionId();
        // The app's own session is used to ask the server directly whether the promotion is held.
        assertEquals(1, TestServer.post(session, "/strong/getStrongRecommend").get("isStrongRecommend").getAsInt());
        assertNull(dialog(main, PayDiamondDialog.class));
    }

    @Test
    public void promoteWithoutDiamondsOpensTheDiamondsDialog() throws InterruptedException {
        MainActivity main = home();
        // The test sets no diamonds here; the server must report no promotion and the diamonds
        // dialog must show instead.
        promote(main);
        assertNotNull(dialog(main, PayDiamondDialog.class));
        String session = AppStateManager.getInstance().getSessionId();
        assertEquals(0, TestServer.post(session, "/strong/getStrongRecommend").get("isStrongRecommend").getAsInt());
    }

    // J16: the home screen shown anew after the device moved to Shanghai uploads the place and reorders the feed.
    @Test
    public void movedLocationIsUploadedAndReordersTheFeed() throws InterruptedException {
        MainActivity main = home();
        assertEquals("小雨", nick(main.findViewById(R.id.recyclerview_home_video), 0));
        System.setProperty("location.latitude", "31.199");
        System.setProperty("location.longitude", "121.44");
        // A fresh MainActivity is built and brought to resumed by setup(), rather than reusing
        // main, so the screen is shown anew with the new coordinates in place.
        Activity again = shown(AppStart.follow(Robolectric.buildActivity(MainActivity.class).setup().get()));
        RecyclerView feed = again.findViewById(R.id.recyclerview_home_video);
        assertEquals(Arrays.asList("小林", "阿杰"), nicks(feed).subList(0, 2));
    }

    // J17: the left menu's search row finds a user by nickname and by id and opens the profile.
    @Test
    public void searchByNicknameAndByIdOpensTheProfiles() throws InterruptedException {
        MainActivity main = home();
        Activity profile = search(main, "若溪");
        assertEquals(SpaceInfoActivity.class, profile.getClass());
        // The profile screen's intent carries the found user as the serializable extra "userBase";
        // its id and nickname identify who was found.
        assertEquals("100007", ((User) profile.getIntent().getSerializableExtra("userBase")).getId());
        // The first profile is finished before the second search so the next screen returned is
        // the new one.
        profile.finish();
        profile = search(main, "100004");
        assertEquals("大伟", ((User) profile.getIntent().getSerializableExtra("userBase")).getNickName());
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndToastsAnUnknownOne() throws InterruptedException {
        MainActivity main = home();
        // A blank keyword keeps MainActivity in front and leaves the input dialog showing.
        assertEquals(MainActivity.class, search(main, "  ").getClass());
        assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog(main, InputTextDialog.class));
        // The still-showing input dialog is dismissed so that dialog() inside the next search
        // finds the new dialog and not this one.
        dialog(main, InputTextDialog.class).dismiss();
        assertEquals(MainActivity.class, search(main, "没有这个人").getClass());
        assertEquals("没有找到该用户", ShadowToast.getTextOfLatestToast());
    }

    // J18: a girl's first start walks the three guide dialogs to the wallet; the next start shows none.
    @Test
    public void girlsFirstStartWalksTheGuideToTheWalletOnce() throws InterruptedException {
        MainActivity main = registerByHand(true);
        // The first guide dialog's button is expected to open the sliding menu, which the next
        // assertion checks through getSlidingMenu().
        Screens.click(main, dialog(main, ForceGuideOneDialog.class).getView().findViewById(R.id.rv_force_guide_one_show_menu));
        assertTrue(main.getSlidingMenu().e());
        Activity wallet = Screens.click(main, dialog(main, ForceGuideTwoDialog.class).getView().findViewById(R.id.rv_force_guide_two_money));
        assertEquals(MyWalletActivity.class, wallet.getClass());
        ForceGuideThreeDialog three = dialog((FragmentActivity) wallet, ForceGuideThreeDialog.class);
        Screens.click(wallet, three.getView().findViewById(R.id.tv_force_guide_three_know));
        // The relaunch runs without newInstall, so saved state stays in place and only the app's
        // user is set to null; no first guide dialog may show on this second start.
        LookApplication.getApp().setUser(null);
        MainActivity next = shown((MainActivity) AppStart.launch());
        assertNull(dialog(next, ForceGuideOneDialog.class));
    }

    // J19: a new user's reward dialog shows the server's tip; the invite dialog refuses a wrong code and takes a friend's.
    @Test
    public void rewardShowsTheServersTipAndAFriendsInviteCodeIsTaken() throws InterruptedException {
        // A separate user is registered straight on the server only to read the server's givingTip
        // text, which the reward dialog must show verbatim.
        String tip = TestServer.post(null, "/user/register", "birthday", "1990-01-01", "sex", 0).get("givingTip").getAsString();
        MainActivity main = registerByHand(false);
        RewardDialog reward = dialog(main, RewardDialog.class);
        assertEquals(tip, ((TextView) reward.getView().findViewById(R.id.tv_reward_dialog_content)).getText().toString());
        Screens.click(main, reward.getView().findViewById(R.id.tv_reward_dialog_close));
        // Advances the main looper's clock by six seconds so tasks posted with a delay up to that
        // run before the invite dialog is looked up.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        InviteCodeDialog invite = dialog(AppStart.follow(main), InviteCodeDialog.class);
        View send = invite.getView().findViewById(R.id.tv_invite_send);
        EditText code = invite.getView().findViewById(R.id.et_invite_code);
        // A code the server does not know must be refused.
        code.setText("12345678");
        Screens.click(main, send);
        assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
        String friend = TestServer.loginSeed("100002");
        // The friend's count is read before sending, so the test can require exactly one more
        // afterwards.
        int friends = shareInfo(friend).get("friendCount").getAsInt();
        String url = shareInfo(friend).get("url").getAsString();
        // The invite code is everything after "code=" in the share URL: for an example URL ending
        // "?code=AB12", indexOf gives the position of "code=", and adding its length 5 leaves
        // "AB12".
        code.setText(url.substring(url.indexOf("code=") + 5));
        Screens.click(main, send);
        assertEquals("邀请码验证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(friends + 1, shareInfo(friend).get("friendCount").getAsInt());
    }

    // --- what the tests share

    /** From the launcher: guide, register, a birthday, the sex, then register; returns the home screen. */
    private static MainActivity registerByHand(boolean girl) throws InterruptedException {
        // Resetting to a new install first makes the launcher open the guide screen instead of the
        // home screen.
        Screens.newInstall();
        FragmentActivity guide = (FragmentActivity) AppStart.launch();
        FragmentActivity register = (FragmentActivity) Screens.click(guide, R.id.tv_guide_process_reg);
        Screens.click(register, R.id.tv_reg_birthday);
        // The birthday dialog is confirmed without turning its wheels, so registration uses the
        // dialog's starting date.
        Screens.click(register, dialog(register, com.app.widget.dialog.BirthdayDialog.class).getView().findViewById(R.id.age_dialog_finish));
        Screens.click(register, girl ? R.id.tv_reg_girl : R.id.tv_reg_boy);
        Activity shown = Screens.click(register, R.id.tv_look_reg_open);
        assertEquals(MainActivity.class, shown.getClass());
        return shown((MainActivity) shown);
    }

    private static MainActivity home() throws InterruptedException {
        // Every test's home screen goes through shown(), so leave() can take it off the event bus.
        return shown(Screens.home());
    }

    private static <T extends Activity> T shown(T screen) {
        // The cast requires each screen to be a FragmentActivity, since leave() reads its fragment
        // manager.
        SHOWN.add((FragmentActivity) screen);
        return screen;
    }

    /** Sets the age dialog's wheels from 18-60 to begin-end, as a user turns them, and confirms. */
    private static void pickAges(MainActivity main, int begin, int end) {
        Screens.click(main, R.id.img_main_left);
        Screens.click(main, R.id.body_menu_left_search);
        View ages = dialog(main, SelectAgeScopeDialog.class).getView();
        PickerView start = ages.findViewById(R.id.pv_age_start);
        PickerView stop = ages.findViewById(R.id.pv_age_end);
        // The start wheel takes begin minus 18 steps and the end wheel 60 minus end steps: for 25
        // to 30 that is 7 and 30 steps.
        for (int i = 18; i < begin; i++) {
            start.scroll(true);
        }
        for (int i = 60; i > end; i--) {
            stop.scroll(false);
        }
        Screens.click(main, ages.findViewById(R.id.age_select_dialog_ok));
    }

    private static void promote(MainActivity main) {
        RecyclerView feed = main.findViewById(R.id.recyclerview_home_video);
        // Promotes the user of feed item 0, then confirms the promote dialog; what follows depends
        // on the account's diamonds.
        Screens.click(main, item(feed, 0).findViewById(R.id.iv_look_item_promote));
        Screens.click(main, dialog(main, PromoteDialog.class).getView().findViewById(R.id.tv_promote_dialog_ok));
    }

    /** Types the keyword into the left menu's search dialog and confirms; returns the screen that shows. */
    private static Activity search(MainActivity main, String keyword) {
        // The menu button is clicked only when getSlidingMenu().e() is false, so a second search
        // does not click it again.
        if (!main.getSlidingMenu().e()) {
            Screens.click(main, R.id.img_main_left);
        }
        Screens.click(main, R.id.body_menu_left_search_test);
        // The assertion fails early if the search row is not on screen after the click.
        assertTrue(main.findViewById(R.id.body_menu_left_search_test).isShown());
        View input = dialog(main, InputTextDialog.class).getView();
        ((EditText) input.findViewById(R.id.et_input_text_info)).setText(keyword);
        // The returned activity is whatever Screens.click yields, so a refused or unknown keyword
        // returns MainActivity itself.
        return Screens.click(main, input.findViewById(R.id.tv_input_text_ok));
    }

    /** The dialog of that type that shows on the screen, or null. */
    private static <T extends DialogFragment> T dialog(Activity screen, Class<T> type) {
        T found = null;
        // Scans every fragment and keeps the last match whose Dialog exists and is showing, so
        // dismissed or never-shown dialog fragments are skipped; if several match, the latest in
        // fragment-manager order wins.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    private static View item(RecyclerView feed, int position) {
        // findViewByPosition returns null for positions that are not laid out, which the assertion
        // turns into a failure naming the position.
        View v = feed.getLayoutManager().findViewByPosition(position);
        assertNotNull("item " + position + " does not show", v);
        return v;
    }

    private static String nick(RecyclerView feed, int position) {
        // Reads the nickname from the item's view, unlike nicks(), so the item must be on screen.
        return ((TextView) item(feed, position).findViewById(R.id.tv_look_item_nick)).getText().toString();
    }

    private static List<String> nicks(RecyclerView feed) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's data rather than views, so off-screen items count too.
        for (IndexVideo v : ((HomeVideoListAdapter) feed.getAdapter()).getVideoData()) {
            out.add(v.getNickName());
        }
        return out;
    }

    private static List<String> fans(String session) {
        List<String> ids = new ArrayList<>();
        // Reads only the first page, of up to 100 fans, and collects each entry's userView id.
        for (JsonElement e : TestServer.post(session, "/user/getFansList", "pageNum", 1, "pageSize", 100).getAsJsonArray("fansList")) {
            ids.add(e.getAsJsonObject().getAsJsonObject("userView").get("id").getAsString());
        }
        return ids;
    }

    private static com.google.gson.JsonObject shareInfo(String session) {
        // Returns the shareInfo object, which holds the friend count and the share URL used by the
        // invite test.
        return TestServer.post(session, "/userfriend/getShareInfo").getAsJsonObject("shareInfo");
    }
}
