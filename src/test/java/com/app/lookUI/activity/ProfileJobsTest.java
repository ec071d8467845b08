/*
 * Runs profile jobs J35–J45 under Robolectric against the TestServer, which is reset only once for
 * the class. These cover the profile display, detail editing, album photos and videos, nickname
 * and birthday, other users' profiles, the blacklist, follows, fans, visitors, gifts and the VIP
 * page. Server-bound steps go through Screens.click, which returns the activity then shown. press
 * and tap only run the main looper for 600 ms, for dialogs that open and choices that stay on
 * screen. HostSurfaceView and LocalVideos supply a drawable Surface and a video library.
 * LocalVideos' static fields must be set before the provider is registered.
 */
package com.app.lookUI.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.AppStart;
import com.app.LookApplication;
import com.app.Screens;
import com.app.api.RequestManagerServerTest;
import com.app.entity.model.MediaView;
import com.app.widget.UniversalVideoView;
import com.app.widget.dialog.PaySelectDialog;
import com.app.widget.viewflow.AlbumView;
import com.ralvavia.weiliao.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import apiserver.TestServer;

/** The profile jobs J35-J45, each from the start through the screens a user sees. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Runs once for the class, so data made by earlier tests, such as blocks, follows and VIP
     * flags, remains for later ones.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.reset();
    }

    // J35
    @Test
    public void myProfileShowsTheServersData() throws Exception {
        MainActivity home = Screens.home();
        Activity space = Screens.click(home, R.id.body_menu_left_info);
        assertEquals(MySpaceInfoActivity.class, space.getClass());
        assertEquals(Screens.me().getNickName(), text(space, R.id.tv_my_space_info_nick));
        assertEquals(Screens.me().getAge() + "岁", text(space, R.id.tv_my_space_info_age));
        // A user who has never set a work field is shown the placeholder text.
        assertEquals("未设置", text(space, R.id.tv_my_space_info_work_field));
        // A non-VIP sees the member row (J45).
        assertTrue(space.findViewById(R.id.rv_my_space_info_member).isShown());
    }

    // J36
    @Test
    public void editedDetailsShowAfterAReloadAndAnEmptyCompanyIsRefused() throws Exception {
        MainActivity home = Screens.home();
        Activity space = Screens.click(home, R.id.body_menu_left_info);
        // The title bar's right button (child 1) opens the editor.
        Activity edit = Screens.click(space, bar(space, 1));
        assertEquals(InfoEditActivity.class, edit.getClass());
        press(edit.findViewById(R.id.ll_work_field_add));
        // Dialogs are looked up by fragment tag; "dialog" here holds the work-field list.
        View works = dialog(edit, "dialog").findViewById(R.id.lv_info_type_dialog_list);
        press(rowTap(works, position(works, "设计")));
        press(edit.findViewById(R.id.ll_company_add));
        View company = dialog(edit, "companyTextDialog");
        // Confirming an empty company is refused with a toast, and the dialog stays so the text
        // can be filled in.
        press(company.findViewById(R.id.tv_input_text_ok));
        assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());
        ((EditText) company.findViewById(R.id.et_input_text_info)).setText("星辰科技");
        press(company.findViewById(R.id.tv_input_text_ok));
        // The editor's right bar button saves; success toasts and finishes the editor.
        Screens.click(edit, bar(edit, 1));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // A new profile activity opened from home must read the saved values back.
        space = Screens.click(home, R.id.body_menu_left_info);
        assertEquals("设计", text(space, R.id.tv_my_space_info_work_field));
        assertEquals("星辰科技", text(space, R.id.tv_my_space_info_company));
    }

    // J37
    @Test
    @Config(shadows = HostSurfaceView.class)
    public void albumPhotosAndVideoUploadedPlayedAndDeleted() throws Exception {
        // A null text makes file write a small PNG.
        File photo = file("photo.png", null);
        MainActivity home = Screens.home();
        Activity space = Screens.click(home, R.id.body_menu_left_info);
        InfoEditActivity edit = (InfoEditActivity) Screens.click(space, bar(space, 1));
        AlbumView album = edit.findViewById(R.id.imageListView);
        // Each pass taps the next empty cell, chooses the picture item in publishDialog and has
        // the gallery answer; the first photo becomes the icon.
        for (int cell = 0; cell < 2; cell++) {
            tap(album.getChildAt(cell));
            press(dialog(edit, "publishDialog").findViewById(R.id.iv_pub_dialog_pic));
            galleryAnswers(edit, photo);
        }
        List<MediaView> media = album.getImages();
        assertEquals(2, media.size());
        assertEquals(1, media.get(0).getIsIcon());
        assertEquals(0, media.get(1).getIsIcon());
        // The phone's video library holds a 20 s and an 8 s clip; the longer is refused.
        LocalVideos.videos = new String[][]{{"1", file("long.mp4", "clip").getPath(), "20000"},
                {"2", file("short.mp4", "clip").getPath(), "8000"}};
        // The thumbnail path is handed back for every thumbnail query that matches a clip id.
        LocalVideos.thumb = photo.getPath();
        // Registers LocalVideos under the authority "media", the media store's authority, so the
        // app's video queries reach it.
        Robolectric.buildContentProvider(LocalVideos.class).create("media");
        // Row 0 is the 20000 ms clip; it is refused with a toast and the album still holds 2
        // items.
        pickVideo(edit, album, 0);
        assertEquals("视频太长，请选择其他的", ShadowToast.getTextOfLatestToast());
        assertEquals(2, media.size());
        pickVideo(edit, album, 1);
        assertEquals(3, media.size());
        // The accepted 8000 ms clip is added as the third item with type 1.
        assertEquals(1, media.get(2).getType());
        // A photo deleted: the second one, after a warning.
        tap(album.getChildAt(1));
        // Confirming the warning deletes the second photo, which leaves the icon photo and the
        // video.
        Screens.click(edit, dialog(edit, "publicHintDialog").findViewById(R.id.tv_public_hint_ok));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, media.size());
        // Back on the profile the video plays.
        Screens.click(edit, bar(edit, 0));
        space = Screens.click(home, R.id.body_menu_left_info);
        ViewPager pager = space.findViewById(R.id.viewpager_my_space_info);
        // Two pages remain (one photo and one video), so page 1 is where the play icon is
        // expected.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        AppStart.follow(space);
        View play = null;
        // The pager's children are scanned, and the last page whose play icon is visible is kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i).findViewById(R.id.iv_space_info_images_item_play);
            play = p.getVisibility() == View.VISIBLE ? p : play;
        }
        Activity video = Screens.click(space, play);
        assertEquals(VideoActivity.class, video.getClass());
        // Downloaded, it waits for its surface (none yet is not ready), which the host then creates.
        UniversalVideoView view = video.findViewById(R.id.id_videoview_appointment);
        // Shadow.extract yields this class's shadow for the video view; its Holder carries the
        // surface the test sets.
        HostSurfaceView.Holder holder = (HostSurfaceView.Holder) ((HostSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // Without a surface the video must not play yet.
        assertFalse(view.isPlaying());
        // Every media source reports 8000 ms of duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // A Surface over SurfaceTexture 0 gives getSurface a non-null value.
        holder.surface = new Surface(new SurfaceTexture(0));
        // The callbacks are copied into an array first, so a callback that adds or removes
        // callbacks cannot disturb the loop.
        for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 640, 360);
        }
        AppStart.follow(video);
        assertTrue(view.isPlaying());
        // The reported duration matches the 8000 ms the provider gave.
        assertEquals(8000, view.getDuration());
    }

    // J38
    @Test
    public void nicknameAndBirthdayChangedAndAnEmptyNicknameRefused() throws Exception {
        Activity settings = Screens.click(Screens.home(), R.id.body_menu_left_setting);
        Activity info = Screens.click(settings, R.id.setting_item_info);
        assertEquals(SettingPersonalInfoActivity.class, info.getClass());
        press(info.findViewById(R.id.rv_personal_info_nickname));
        View nick = dialog(info, "inputTextDialog");
        ((EditText) nick.findViewById(R.id.et_input_text_info)).setText(" ");
        press(nick.findViewById(R.id.tv_input_text_ok));
        assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.et_input_text_info)).setText("晨风");
        Screens.click(info, nick.findViewById(R.id.tv_input_text_ok));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("晨风", text(info, R.id.tv_personal_info_nickname));
        String born = text(info, R.id.tv_personal_info_birthday);
        Screens.click(info, R.id.rv_personal_info_birthday);
        View birthday = dialog(info, "dialog");
        // Stepping the year down once makes the birthday differ from the one shown before.
        press(birthday.findViewById(R.id.num_down_year));
        Screens.click(info, birthday.findViewById(R.id.age_dialog_finish));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String reborn = text(info, R.id.tv_personal_info_birthday);
        assertFalse(born.equals(reborn));
        // The server keeps both: a new start shows them.
        LookApplication.getApp().setUser(null);
        AppStart.launch();
        assertEquals("晨风", Screens.me().getNickName());
        assertEquals(reborn, Screens.me().getBirthday());
    }

    // J38: a nickname the server refuses (over 12 characters) is said to fail and not shown.
    @Test
    public void aNicknameTheServerRefusesIsNotShown() throws Exception {
        Activity info = Screens.click(Screens.click(Screens.home(), R.id.body_menu_left_setting), R.id.setting_item_info);
        String nickname = text(info, R.id.tv_personal_info_nickname);
        press(info.findViewById(R.id.rv_personal_info_nickname));
        View nick = dialog(info, "inputTextDialog");
        ((EditText) nick.findViewById(R.id.et_input_text_info)).setText("一二三四五六七八九十一二三");
        Screens.click(info, nick.findViewById(R.id.tv_input_text_ok));
        assertEquals("修改昵称失败", ShadowToast.getTextOfLatestToast());
        assertEquals(nickname, text(info, R.id.tv_personal_info_nickname));
        assertEquals(nickname, Screens.me().getNickName());
    }

    // J39
    @Test
    public void anotherUsersProfileFromAFeedAvatarShowsWorkFieldAndDistance() throws Exception {
        MainActivity home = Screens.home();
        View row = null;
        // Scans the feed row by row until the nickname matches; this relies on the feed containing
        // that user.
        for (int i = 0; row == null; i++) {
            View r = feedRow(home, i);
            row = "小雨".equals(((TextView) r.findViewById(R.id.tv_look_item_nick)).getText().toString()) ? r : null;
        }
        // The feed shows the work field's name, the profile looks its id up in the dictionary.
        assertEquals("设计", ((TextView) row.findViewById(R.id.tv_look_item_address)).getText().toString());
        Activity space = Screens.click(home, row.findViewById(R.id.rv_look_item_head));
        assertEquals(SpaceInfoActivity.class, space.getClass());
        assertEquals("小雨", ((TextView) bar(space, 2)).getText().toString());
        assertEquals("设计", text(space, R.id.tv_space_info_work_field));
        String distance = text(space, R.id.tv_space_info_distance);
        // Expects digits, a dot, one digit, then "KM", for example "3.2KM"; the distance itself is
        // also the failure message.
        assertTrue(distance, distance.matches("\\d+\\.\\dKM"));
    }

    // J40
    @Test
    public void twoUsersBlockedAndOneRemovedFromTheBlacklist() throws Exception {
        MainActivity home = Screens.home();
        String[] blocked = new String[2];
        // For each of the first two feed users, this opens the profile, takes the right bar button
        // and chooses the blacklist dialog's title row.
        for (int i = 0; i < 2; i++) {
            View row = feedRow(home, i);
            blocked[i] = ((TextView) row.findViewById(R.id.tv_look_item_nick)).getText().toString();
            Activity space = Screens.click(home, row.findViewById(R.id.rv_look_item_head));
            press(bar(space, 1));
            Screens.click(space, dialog(space, "dialog").findViewById(R.id.tv_blacklist_dialog_title));
            assertEquals("已加入黑名单", ShadowToast.getTextOfLatestToast());
            // Finishing the profile returns control to home before the next row is taken.
            space.finish();
        }
        Activity settings = Screens.click(home, R.id.body_menu_left_setting);
        Activity blacklist = Screens.click(settings, R.id.setting_item_priv_notif);
        assertEquals(SettingBlacklistActivity.class, blacklist.getClass());
        AdapterView<?> list = blacklist.findViewById(R.id.lv_blacklist_list_view);
        assertNotNull(row(list, blocked[0]));
        Screens.click(blacklist, row(list, blocked[1]).findViewById(R.id.tv_blacklist_item_cancel));
        assertEquals("已移出黑名单", ShadowToast.getTextOfLatestToast());
        // The removed user's row disappears from the same list, and the other blocked user
        // remains.
        assertNull(row(list, blocked[1]));
        assertNotNull(row(list, blocked[0]));
    }

    // J41
    @Test
    public void followedUserIsInMyFollows() throws Exception {
        MainActivity home = Screens.home();
        View row = feedRow(home, 0);
        String nick = ((TextView) row.findViewById(R.id.tv_look_item_nick)).getText().toString();
        Screens.click(home, row.findViewById(R.id.iv_look_item_follow));
        Activity follows = Screens.click(home, R.id.body_menu_left_follow);
        assertEquals(FollowlistActivity.class, follows.getClass());
        View followed = row(follows.findViewById(R.id.lv_follow_list_view), nick);
        assertNotNull(AppStart.describe(follows), followed);
    }

    // J42
    @Test
    public void aNewFanIsInMyFans() throws Exception {
        MainActivity home = Screens.home();
        // A seeded user follows the current user over HTTP, which should make them a fan named in
        // the list.
        TestServer.post(TestServer.loginSeed("100002"), "/user/follow", "followUserId", Screens.me().getId());
        Activity fans = Screens.click(home, R.id.body_menu_left_fans);
        assertEquals(FanslistActivity.class, fans.getClass());
        assertNotNull(AppStart.describe(fans), row(fans.findViewById(R.id.lv_fans_list_view), "阿杰"));
    }

    // J43
    @Test
    public void visitorsAreGatedForANonVipAndListedForAVip() throws Exception {
        MainActivity home = Screens.home();
        // A seeded user views the current user's profile over HTTP, which should record a visit.
        TestServer.post(TestServer.loginSeed("100003"), "/user/userInfo", "userId", Screens.me().getId());
        Screens.click(home, R.id.img_main_right);
        // For a non-VIP the visitor tab keeps home showing and opens the pay dialog instead.
        assertEquals(home, Screens.click(home, rightMenuTab(home, R.id.ll_msg_top_visitor)));
        assertNotNull(payDialog(home));
        payDialog(home).dismiss();
        // The VIP flag is set only on the server; the next tap must open the visitor list.
        TestServer.setVip(Screens.me().getId(), 1);
        Activity visitors = Screens.click(home, rightMenuTab(home, R.id.ll_msg_top_visitor));
        assertEquals(VisitorActivity.class, visitors.getClass());
        assertNotNull(AppStart.describe(visitors), row(visitors.findViewById(R.id.lv_visitor_list_view), "晓晓"));
    }

    // J44
    @Test
    public void receivedGiftsAndTheirDetail() throws Exception {
        MainActivity home = Screens.home();
        // The sender gets 10 diamonds so that 2 of gift 1 can be sent.
        TestServer.setDiamonds("100004", 10);
        String sender = TestServer.loginSeed("100004");
        TestServer.post(sender, "/msg/sendGift", "targetUserId", Screens.me().getId(), "giftId", "1", "count", 2);
        Screens.click(home, R.id.img_main_right);
        Activity gifts = Screens.click(home, rightMenuTab(home, R.id.ll_msg_top_gift));
        assertEquals(GiftReceiveListActivity.class, gifts.getClass());
        AdapterView<?> list = gifts.findViewById(R.id.lv_gift_receive_list_view);
        Activity detail = Screens.click(gifts, rowTap(list, position(list, "大伟")));
        assertEquals(GiftReceiveDetailActivity.class, detail.getClass());
        // The detail list must hold a row reading "x 2", matching the count sent.
        assertNotNull(AppStart.describe(detail), row(detail.findViewById(R.id.lv_gift_detail_list_view), "x 2"));
    }

    // J45
    @Test
    public void vipPageForANonVipAndAVip() throws Exception {
        MainActivity home = Screens.home();
        Activity space = Screens.click(home, R.id.body_menu_left_info);
        Activity member = Screens.click(space, R.id.rv_my_space_info_member);
        assertEquals(MyMemberActivity.class, member.getClass());
        // A non-VIP sees the notice that membership is not active, and the buy button opens the
        // pay dialog.
        assertEquals("尊享会员未开启", text(member, R.id.tv_member_end_time));
        Screens.click(member, R.id.btn_member_vip);
        assertNotNull(payDialog((FragmentActivity) member));
        // A VIP (set on the server) has no member row on the profile; the menu's row opens the page.
        TestServer.setVip(Screens.me().getId(), 1);
        LookApplication.getApp().setUser(null);
        // A relaunch reads the VIP level from the server and lands on home.
        home = (MainActivity) AppStart.launch();
        assertEquals(1, Screens.me().getVipLevel());
        space = Screens.click(home, R.id.body_menu_left_info);
        assertFalse(space.findViewById(R.id.rv_my_space_info_member).isShown());
        assertEquals(MyMemberActivity.class, Screens.click(home, R.id.body_menu_left_member).getClass());
    }

    /** The window system's part: a surface view's holder has the Surface the test gives it (Robolectric's has none). */
    @Implements(SurfaceView.class)
    public static class HostSurfaceView extends ShadowSurfaceView {
        /**
         * getSurface returns whatever the test assigns, and null until then.
         */
        static class Holder extends FakeSurfaceHolder {
            Surface surface;

            @Override
            public Surface getSurface() {
                return surface;
            }
        }

        /**
         * One Holder per shadow; getHolder and getFakeSurfaceHolder both return it, so the
         * callbacks the view registers are the ones the test fires.
         */
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /** The phone's video library (the media store), answering with the clips the test made. */
    public static class LocalVideos extends ContentProvider {
        /**
         * Each row is id, path and duration in ms, in the order the projection is expected to ask
         * for them.
         */
        static String[][] videos;
        static String thumb;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, and rows are copied as given. For thumbnail
            // URIs, only a clip whose id ends the selection ("=id") matches, and it is answered
            // with the thumbnail path and id.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] v : videos) {
                if (!uri.getPath().contains("thumbnails")) {
                    c.addRow(v);
                } else if (selection.endsWith("=" + v[0])) {
                    c.addRow(new Object[]{thumb, v[0]});
                }
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the platform the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the album cell, picks "video" and the clip at that row of the local video list, which hands it back. */
    private static void pickVideo(InfoEditActivity edit, AlbumView album, int clip) {
        // The cell at the album's current size is the first empty one after the last item.
        tap(album.getChildAt(album.getImages().size()));
        Activity local = Screens.click(edit, dialog(edit, "publishDialog").findViewById(R.id.iv_pub_dialog_video));
        assertEquals(VideoLocalActivity.class, local.getClass());
        AdapterView<?> grid = local.findViewById(R.id.gird_video_local);
        // Taps the clip's grid row; the picker is expected to finish with its result.
        rowTap(grid, clip).performClick();
        assertTrue(local.isFinishing());
        // The picker's result code and intent are passed to the editor as if the activity had
        // returned.
        shadowOf(edit).receiveResult(local.getIntent(), shadowOf(local).getResultCode(), shadowOf(local).getResultIntent());
        AppStart.follow(edit);
    }

    /** The gallery (another app) answers the picture dialog's request with the test's photo. */
    private static void galleryAnswers(FragmentActivity edit, File photo) throws InterruptedException {
        // Resolves exactly this GET_CONTENT image intent to a gallery entry, so the app's request
        // has a handler.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "com.android.gallery.Pick";
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);
        find(dialog(edit, "InsertPicDialog"), "从相册选择").performClick();
        // Runs the work the click posted, so that the request is started.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent must appear both as the activity's for-result start and as the application's
        // next started activity.
        Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(asked, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        int before = ((AlbumView) edit.findViewById(R.id.imageListView)).getImages().size();
        // The upload runs off the main thread, so the test waits for the album to grow before
        // following the editor.
        RequestManagerServerTest.await(() -> ((AlbumView) edit.findViewById(R.id.imageListView)).getImages().size() > before);
        AppStart.follow(edit);
    }

    /** A file the test made: a small PNG, or the given text. */
    private static File file(String name, String text) throws IOException {
        // The file is created in the app's cache directory and is overwritten if it exists.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (text == null) {
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(text.getBytes());
            }
        }
        return f;
    }

    /** A finger's quick tap (the album reads touches, not clicks). */
    private static void tap(View cell) {
        // DOWN and UP at the same time and point (1,1) make a tap with no movement.
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        rest();
    }

    /** A click that stays on the screen and asks no server (a dialog opens, a choice is made). */
    private static void press(View view) {
        assertNotNull(view);
        view.performClick();
        rest();
    }

    /** Runs what the click posted, past the dialogs' 500 ms double-click guard. */
    private static void rest() {
        // 600 ms passes the 500 ms guard, so a second press is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The title bar's left (0) or right (1) button, or its title (2). */
    private static View bar(Activity a, int child) {
        // The action bar fragment's root children are taken by index: 0 left, 1 right, 2 title.
        Fragment bar = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
        return ((ViewGroup) bar.getView()).getChildAt(child);
    }

    /**
     * Finds a dialog fragment by tag, failing with its tag when it is absent, and returns its root
     * view.
     */
    private static View dialog(Activity a, String tag) {
        Fragment d = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, d);
        return d.getView();
    }

    private static PaySelectDialog payDialog(FragmentActivity a) {
        // Returns the first added PaySelectDialog among the fragments, or null if none is added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof PaySelectDialog && f.isAdded()) {
                return (PaySelectDialog) f;
            }
        }
        return null;
    }

    /** A view under root whose text is exactly the given text. */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list's row (as its adapter makes it) that shows the given text, or null. */
    private static View row(View list, String text) {
        // The row is a new view built by the adapter, not the one on screen, so reading its text
        // works even when it is scrolled away.
        int at = position(list, text);
        return at < 0 ? null : ((AdapterView<?>) list).getAdapter().getView(at, null, (ViewGroup) list);
    }

    /**
     * Returns the first adapter position whose built view holds the text, or -1 if none does.
     */
    private static int position(View list, String text) {
        Adapter adapter = ((AdapterView<?>) list).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (find(adapter.getView(i, null, (ViewGroup) list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** A view whose click taps the list's row at that position, as a finger would. */
    private static View rowTap(View list, int position) {
        AdapterView<?> l = (AdapterView<?>) list;
        assertTrue("no such row", position >= 0);
        View tapper = new View(list.getContext());
        // The click calls performItemClick with a newly built view, the position and the adapter's
        // item id.
        tapper.setOnClickListener(v -> l.performItemClick(l.getAdapter().getView(position, null, l), position,
                l.getAdapter().getItemId(position)));
        return tapper;
    }

    /** The home feed's row at that position, scrolled to as a user would. */
    private static View feedRow(MainActivity home, int position) {
        RecyclerView feed = home.findViewById(R.id.recyclerview_home_video);
        // Scrolls first and lets the layout run, so the holder at that position exists.
        feed.scrollToPosition(position);
        AppStart.follow(home);
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tab of the right menu's header (visitors, gifts). */
    private static View rightMenuTab(MainActivity home, int id) {
        // Returns the tab from the first header row that contains the id, or null if none does.
        AdapterView<?> list = home.findViewById(R.id.lv_menu_right_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View tab = list.getAdapter().getView(i, null, list).findViewById(id);
            if (tab != null) {
                return tab;
            }
        }
        return null;
    }
}
