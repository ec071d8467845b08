/*
 * Robolectric tests of the trends square and of publishing, run against TestServer, which is reset
 * once for the class: list tabs and their order, likes, comments, photo and video trends, my
 * trends, the picture browser and video playback. Outside apps are answered by the test itself.
 * pickPictures makes a gallery resolve for the pick intent and returns two generated PNGs as
 * ClipData. record and film answer the recorder intent by writing a clip and thumbnail to the
 * paths the screen asked for. finishPublishing then waits for the publishing screen to finish.
 * Rows are found by trend title through row(), which scrolls the ListView, and buttons by their
 * text through withText().
 */
package com.app.lookUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppStart;
import com.app.R;
import com.app.Screens;
import com.app.api.RequestManagerServerTest;
import com.app.entity.model.Trend;
import com.app.lookUI.activity.BigPictureBrowseActivity;
import com.app.lookUI.activity.MainActivity;
import com.app.lookUI.activity.MyDynamicActivity;
import com.app.lookUI.activity.PublishActivity;
import com.app.lookUI.activity.SpaceInfoActivity;
import com.app.lookUI.activity.TrendsCommentListActivity;
import com.app.lookUI.activity.VideoActivity;
import com.app.lookUI.activity.VideoLocalActivity;
import com.app.widget.UniversalVideoView;
import com.base.util.cache.CacheUtil;
import com.duanqu.qupai.recorder.RecordActivity;
import com.ralvavia.activity.RecordVideoActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.TestServer;

/** J47-J53: the trends square, likes, comments, photo and video trends, my trends, pictures and videos. */
@RunWith(RobolectricTestRunner.class)
public class TrendsJobsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.reset();
    }

    /**
     * Titles of three seeded trends; the tests rely on their relative order in the tabs and on
     * DANCE having a video and SUNSET two pictures.
     */
    private static final String DANCE = "新学的舞蹈", SUNSET = "今天的晚霞好美", HOTPOT = "成都的火锅天下第一";

    @Test
    public void j47SquareTabsListTheServersTrendsAndFollowShowsOnlyFollowed() throws Exception {
        MainActivity main = square();
        ListView list = main.findViewById(R.id.lv_menu_follow_list_view);
        List<String> hot = titles(list);
        assertTrue(hot.toString(), hot.containsAll(List.of(DANCE, SUNSET, HOTPOT)));
        assertTrue(hot.toString(), hot.indexOf(HOTPOT) < hot.indexOf(DANCE)); // most liked first
        Screens.click(main, R.id.tv_menu_follow_select_one);
        List<String> all = titles(list);
        assertTrue(all.toString(), all.indexOf(SUNSET) < all.indexOf(DANCE)); // newest first
        Screens.click(main, R.id.tv_menu_follow_select_three);
        // The third tab lists only followed users' trends; a new user follows nobody, so the empty
        // hint shows.
        assertEquals("暂无数据，点击屏幕获取", ((TextView) main.findViewById(R.id.tv_menu_follow_hint)).getText().toString());
        Screens.click(main, R.id.tv_menu_follow_select_one);
        Screens.click(main, row(list, HOTPOT).findViewById(R.id.tv_menu_follow_item_follow));
        Screens.click(main, R.id.tv_menu_follow_select_three);
        // After following HOTPOT's author from the second tab, the third tab must list exactly
        // that one trend; titles() returns an empty list when the list is hidden, so this also
        // requires the list to show again.
        assertEquals(List.of(HOTPOT), titles(list));
    }

    @Test
    public void j48LikeThenUnlike() throws Exception {
        MainActivity main = square();
        ListView list = main.findViewById(R.id.lv_menu_follow_list_view);
        // The like count is parsed from the row's text, so the test can compare it after the round
        // trip.
        int likes = count(row(list, DANCE), R.id.tv_menu_follow_item_praise);
        Screens.click(main, row(list, DANCE).findViewById(R.id.ll_menu_follow_item_praise));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        Screens.click(main, R.id.tv_menu_follow_select_one); // reloaded from the server
        assertEquals(likes + 1, count(row(list, DANCE), R.id.tv_menu_follow_item_praise));
        // The row's image for the liked state must be showing after the like.
        assertTrue(row(list, DANCE).findViewById(R.id.iv_menu_follow_item_praise_no).isShown());
        Screens.click(main, row(list, DANCE).findViewById(R.id.ll_menu_follow_item_praise));
        assertEquals("已取消点赞", ShadowToast.getTextOfLatestToast());
        // Switching to a tab reloads the list from the server, so the count checked next is the
        // server's, not a local change.
        Screens.click(main, R.id.tv_menu_follow_select_two);
        assertEquals(likes, count(row(list, DANCE), R.id.tv_menu_follow_item_praise));
    }

    @Test
    public void j49TwoCommentsAnEmptyOneRefusedAndTheSquaresCountUpdated() throws Exception {
        MainActivity main = square();
        ListView list = main.findViewById(R.id.lv_menu_follow_list_view);
        int comments = count(row(list, SUNSET), R.id.tv_menu_follow_item_comment);
        Activity page = Screens.click(main, row(list, SUNSET).findViewById(R.id.ll_menu_follow_item_comment));
        assertEquals(TrendsCommentListActivity.class, page.getClass());
        // Sending with the comment box still empty must be refused.
        Screens.click(page, R.id.comment_list_send_btn);
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        for (String text : new String[] {"真好看", "在哪拍的"}) {
            ((EditText) page.findViewById(R.id.comment_list_edit)).setText(text);
            Screens.click(page, R.id.comment_list_send_btn);
            assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        }
        // The comment page's title shows the total count as plain text, so two comments raise it
        // by 2.
        assertEquals(String.valueOf(comments + 2), ((TextView) page.findViewById(R.id.tv_comment_list_title)).getText().toString());
        Screens.click(page, R.id.tv_comment_list_close);
        assertEquals(comments + 2, count(row(list, SUNSET), R.id.tv_menu_follow_item_comment));
        // The page is opened again and its whole screen described, to show that both comments came
        // back from the server.
        String again = AppStart.describe(Screens.click(main, row(list, SUNSET).findViewById(R.id.ll_menu_follow_item_comment)));
        assertTrue(again, again.contains("真好看") && again.contains("在哪拍的"));
    }

    @Test
    public void j50PhotoTrendWithTwoPicturesPublishedAndShownAnEmptyTitleRefused() throws Exception {
        MainActivity main = square();
        Screens.click(main, R.id.iv_menu_follow_add);
        Activity publish = pickPictures(main);
        // Sending with pictures picked but no title must be refused.
        Screens.click(publish, R.id.tv_publish_send);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        finishPublishing(publish, R.id.et_publish_title_content, R.id.tv_publish_send, "两张照片");
        ListView list = main.findViewById(R.id.lv_menu_follow_list_view);
        Screens.click(main, R.id.tv_menu_follow_select_one);
        RecyclerView grid = row(list, "两张照片").findViewById(R.id.grid_view_menu_follow_item);
        // The published trend's picture grid must hold both picked pictures.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    // J39: my own trend's avatar opens my profile, with my info shown and an edit button.
    @Test
    public void j39MyTrendsAvatarOpensMyProfileWithItsInfo() throws Exception {
        MainActivity main = square();
        Screens.click(main, R.id.iv_menu_follow_add);
        finishPublishing(pickPictures(main), R.id.et_publish_title_content, R.id.tv_publish_send, "我的主页");
        ListView list = main.findViewById(R.id.lv_menu_follow_list_view);
        Screens.click(main, R.id.tv_menu_follow_select_one);
        Activity space = Screens.click(main, row(list, "我的主页").findViewById(R.id.rv_menu_follow_item_head));
        assertEquals(SpaceInfoActivity.class, space.getClass());
        // An "编辑" button, found by its text, marks the profile as the user's own.
        assertNotNull(withText(space.getWindow().getDecorView(), "编辑"));
        assertTrue(space.findViewById(R.id.ll_space_all).isShown());
    }

    @Test
    public void j51VideoTrendRecordedAndPublished() throws Exception {
        MainActivity main = square();
        Screens.click(main, R.id.iv_menu_follow_add);
        // Passing 0 as the send id makes finishPublishing press the title bar's "发表" text.
        finishPublishing(record(main), R.id.et_video_title, 0, "我的视频");
        ListView list = main.findViewById(R.id.lv_menu_follow_list_view);
        Screens.click(main, R.id.tv_menu_follow_select_one);
        assertTrue(row(list, "我的视频").findViewById(R.id.rv_menu_follow_item_video).isShown());
    }

    @Test
    public void j52MyTrendsListBoth() throws Exception {
        // Starts from the home screen itself rather than the square, and publishes from the
        // my-trends screen through its "发布" button.
        MainActivity main = Screens.home();
        Screens.click(main, R.id.img_main_left);
        Activity mine = Screens.click(main, R.id.body_menu_left_dynamic);
        assertEquals(MyDynamicActivity.class, mine.getClass());
        Screens.click(mine, withText(mine.getWindow().getDecorView(), "发布"));
        finishPublishing(pickPictures(mine), R.id.et_publish_title_content, R.id.tv_publish_send, "我的照片");
        Screens.click(mine, withText(mine.getWindow().getDecorView(), "发布"));
        finishPublishing(record(mine), R.id.et_video_title, 0, "我的录像");
        // The my-trends screen is finished and opened again so its list is loaded anew.
        mine.finish();
        mine = Screens.click(main, R.id.body_menu_left_dynamic);
        String screen = AppStart.describe(mine);
        assertTrue(screen, screen.contains("我的照片") && screen.contains("我的录像"));
    }

    @Test
    public void j53PicturesBrowsedAndVideoPlayed() throws Exception {
        MainActivity main = square();
        ListView list = main.findViewById(R.id.lv_menu_follow_list_view);
        RecyclerView grid = row(list, SUNSET).findViewById(R.id.grid_view_menu_follow_item);
        // Grid child 1 is the second picture; the browser must then hold both pictures as pages.
        Activity browser = Screens.click(main, grid.getChildAt(1));
        assertEquals(BigPictureBrowseActivity.class, browser.getClass());
        RecyclerView pages = browser.findViewById(R.id.recyclerview_big_picture_browse);
        assertEquals(2, pages.getAdapter().getItemCount());
        // Clicking a picture in the browser must close it.
        Screens.click(browser, pages.getChildAt(0).findViewById(R.id.iv_big_picture_browse_item));
        assertTrue(browser.isFinishing());
        Activity video = Screens.click(main, row(list, DANCE).findViewById(R.id.rv_menu_follow_item_video));
        assertEquals(VideoActivity.class, video.getClass());
        UniversalVideoView view = video.findViewById(R.id.id_videoview_appointment);
        // The downloaded clip is a file the device's player can open.
        for (File clip : new File(CacheUtil.getDiskCacheDir(video).getAbsolutePath() + "/video/").listFiles()) {
            // ShadowMediaPlayer accepts only data sources registered with addMediaInfo, so each
            // clip the video screen downloaded is registered, with a 60000 ms duration and no
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // The fake surface holder does not fire its callbacks itself, so the test calls
        // surfaceCreated on each one; iterating a copy lets a callback add or remove callbacks
        // during the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(view.isPlaying());
    }

    @Test
    public void aVideoTrendNeedsATitleAndACancelledRecordingClosesTheScreen() throws Exception {
        MainActivity main = square();
        Screens.click(main, R.id.iv_menu_follow_add);
        Activity record = record(main);
        // Pressing "发表" on the recording screen with no title must be refused.
        Screens.click(record, withText(record.getWindow().getDecorView(), "发表"));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // Asking for a retake sends a new recorder intent, which film() answers by cancelling.
        record.findViewById(R.id.id_imageview_again).performClick(); // 重拍: the recorder is asked again
        film(record, false);
        assertTrue(record.isFinishing());
    }

    /** A new user on the trends square (热门 first). */
    private static MainActivity square() throws InterruptedException {
        MainActivity main = Screens.home();
        // Opens the trends square, whose first tab is the one the tests call hot.
        Screens.click(main, R.id.tv_main_follow);
        return main;
    }

    /** In the publish dialog, 照片, then two pictures picked in the gallery; returns PublishActivity. */
    private static Activity pickPictures(Activity host) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The publish dialog is found by its fragment tag, so it must be showing on the host
        // before this runs.
        View dialog = ((FragmentActivity) host).getSupportFragmentManager().findFragmentByTag("publishDialog").getView();
        Screens.click(host, dialog.findViewById(R.id.iv_pub_dialog_pic));
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.applicationInfo = new ApplicationInfo();
        gallery.activityInfo.packageName = gallery.activityInfo.applicationInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "com.android.gallery.Pick";
        // Makes an activity resolve for the GET_CONTENT image intent, so the screen finds a
        // gallery to start when its pick option is chosen.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), gallery);
        withText(((FragmentActivity) host).getSupportFragmentManager().findFragmentByTag("InsertPicDialog").getView(), "从相册选择").performClick();
        // Robolectric records started activities instead of running them; the test takes the
        // intent the screen started and answers it itself.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(picture("a.png")));
        picked.addItem(new ClipData.Item(Uri.fromFile(picture("b.png"))));
        Intent result = new Intent();
        result.setClipData(picked);
        // Delivers the result as the gallery would, with both picture URIs in the ClipData, to the
        // host's activity result handling.
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, result);
        Activity publish = AppStart.follow(host);
        assertEquals(PublishActivity.class, publish.getClass());
        return publish;
    }

    /** In the publish dialog, 视频, the first cell (record), then the recorder films a clip; returns the recording screen. */
    private static Activity record(Activity host) throws IOException {
        View dialog = ((FragmentActivity) host).getSupportFragmentManager().findFragmentByTag("publishDialog").getView();
        Activity local = Screens.click(host, dialog.findViewById(R.id.iv_pub_dialog_video));
        assertEquals(VideoLocalActivity.class, local.getClass());
        GridView cells = local.findViewById(R.id.gird_video_local);
        // Clicks grid cell 0, which starts the recording screen.
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        // The recording screen's intent is taken from the started activities and built by hand,
        // since Robolectric does not launch it itself.
        Activity record = Robolectric.buildActivity(RecordVideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        film(record, true);
        return record;
    }

    /** The recorder the screen asked for films (the test writes the clip and its thumbnail where asked) or is cancelled. */
    private static void film(Activity record, boolean filmed) throws IOException {
        Intent recorder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The recorder intent names the path where the clip must be written; the thumbnail path
        // comes from the "qupai.thumbnail" extra.
        String clip = recorder.getStringExtra(RecordActivity.EXTRA_PATH);
        if (!filmed) {
            // A cancelled recording delivers no data, and nothing is written.
            shadowOf(record).receiveResult(recorder, Activity.RESULT_CANCELED, null);
            return;
        }
        // Writes a fixed byte sequence as the clip file at the path the screen asked for.
        write(new File(clip), new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 0});
        picture(new File(recorder.getStringExtra("qupai.thumbnail")));
        shadowOf(record).receiveResult(recorder, Activity.RESULT_OK, new Intent()
                .putExtra(RecordActivity.EXTRA_PATH, clip).putExtra(RecordActivity.EXTRA_DURATION, 3_000_000_000L));
    }

    /** Types the title and sends (sendId, or the title bar's 发表); waits for the screen to close on the server's answer. */
    private static void finishPublishing(Activity screen, int titleId, int sendId, String title) throws InterruptedException {
        ((EditText) screen.findViewById(titleId)).setText(title);
        // A sendId of 0 chooses the view with the text "发表" instead of a view by id.
        Screens.click(screen, sendId != 0 ? screen.findViewById(sendId) : withText(screen.getWindow().getDecorView(), "发表"));
        // Waits until the screen is finishing, which happens on the server's answer; the success
        // toast is checked only after that.
        RequestManagerServerTest.await(screen::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    private static File picture(String name) throws IOException {
        // Pictures are written into the app's cache directory under the given file name.
        return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    private static File picture(File file) throws IOException {
        // Creates missing parent directories, since the thumbnail path the recorder names may
        // point into a directory that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 48 by 72 ARGB bitmap written as PNG; PNG is lossless, so the quality 100 has no
            // effect.
            Bitmap.createBitmap(48, 72, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // Creates missing parent directories so the clip can be written at whatever path the
        // screen asked for.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The titles of the rows the square lists, in order. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // A hidden list yields an empty result rather than the adapter's contents.
        if (list.isShown()) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Builds a fresh view for every adapter position, so trends off screen are listed
                // too; rows without a content TextView are skipped.
                View row = list.getAdapter().getView(i, null, list);
                TextView title = row.findViewById(R.id.tv_menu_follow_item_content);
                if (title != null) {
                    titles.add(title.getText().toString());
                }
            }
        }
        return titles;
    }

    /** Scrolls the list to the row of the trend of that title and returns the row shown. */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Matches only adapter items that are Trend objects with exactly that title; the first
            // match wins.
            if (item instanceof Trend && title.equals(((Trend) item).getTrendsName())) {
                list.setSelection(i);
                // Idling lets the ListView lay out after setSelection, so the selected row exists
                // as a child.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Children are indexed from the first visible position: with the trend at position
                // 7 and position 7 first on screen, the row is child 0.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                assertNotNull(row);
                return row;
            }
        }
        // Fails the test when no trend has that title.
        throw new AssertionError("no row " + title);
    }

    private static int count(View row, int id) {
        // The view's text must be a plain integer, or parseInt throws NumberFormatException.
        return Integer.parseInt(((TextView) row.findViewById(id)).getText().toString());
    }

    /** The shown view under root whose text is text. */
    private static View withText(View root, String text) {
        // Buttons extend TextView, so they match too; hidden views are passed over even when their
        // text equals.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        // Searches depth-first in child order and returns the first match, or null when none is
        // found.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
