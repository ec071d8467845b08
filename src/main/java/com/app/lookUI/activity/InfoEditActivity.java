/*
 * Profile-editing screen that loads a User from the launch intent and shows its fields, interest
 * groups, Q&A answers and media album. Each field is changed through a dialog. Dialog results are
 * written into the shared editUser object and the matching row is re-rendered; saveInfo later
 * reads that object, converts its string id lists to integers and sends everything in one modify
 * request. Album slots upload or delete media one at a time, and the clicked slot's position and
 * media id are kept in fields so the later picker, upload and delete callbacks know which slot to
 * update. Network results come back through the HttpCallback methods keyed by API path, and
 * EventBus events refresh the nickname and age labels.
 */
package com.app.lookUI.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.AppResources;
import com.app.api.MediaApi;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.dict.DictionaryCache;
import com.app.entity.model.IdNamePair;
import com.app.entity.model.MediaView;
import com.app.entity.model.MyQa;
import com.app.entity.model.User;
import com.app.entity.model.VideoInfoLocal;
import com.app.entity.request.DelMediaRequest;
import com.app.entity.request.ModifyInfoRequest;
import com.app.entity.response.DelMediaResponse;
import com.app.entity.response.ReturnMsgResponse;
import com.app.entity.response.UploadAlbumResponse;
import com.app.event.EventUpdateAge;
import com.app.event.EventUpdateNick;
import com.app.event.UpdateUserHeadEvent;
import com.app.lookUI.LookBaseActivity;
import com.app.widget.dialog.InfoTagTypeListDialog;
import com.app.widget.dialog.InfoTypeListDialog;
import com.app.widget.dialog.InputTextDialog;
import com.app.widget.dialog.PublicHintDialog;
import com.app.widget.dialog.PublishDialog;
import com.app.widget.viewflow.AlbumView;
import com.app.widget.viewflow.AutoNextLineLinearlayout;
import com.app.widget.viewflow.MyQALayout;
import com.base.BaseApplication;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.InsertPictureDialog;
import com.base.widget.LoadingDialog;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 编辑个人资料页
 */

@RuntimePermissions
public class InfoEditActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {

    /**
     * Placeholder text used only for the distance and constellation labels when the user has no
     * value; the other rows switch to their add row instead.
     */
    private final String EMPTY_HINT = "未设置"; // 显示默认提示
    private ActionBarFragment actionBarFragment;
    private ScrollView scrollView;
    /**
     * The work, work field, company, address, haunt and signature fields each pair an add row
     * (ll_*_add), shown when the value is empty, with a text view, shown when it is set. The
     * setters further down always make one of the pair visible and hide the other.
     */
    private LinearLayout ll_edit_info_nick_age, ll_work_add, ll_work_field_add, ll_company_add, ll_address_add, ll_haunt_add, ll_signed_add, ll_my_qa_add;
    private TextView tv_edit_info_nick, tv_edit_info_age, tv_edit_info_const, tv_edit_info_distance, tv_edit_info_work, tv_edit_info_work_field, tv_edit_info_company, tv_edit_info_address, tv_edit_info_haunt, tv_edit_info_signed;
    private AlbumView mAlbumView;
    private ImageView iv_edit_info_sex;

    /**
     * Each interest group pairs an add row with a flow layout of chips; the setInfo* renderers
     * show the chips when the dictionary returns names and the add row otherwise.
     */
    private LinearLayout ll_auto_tags_add, ll_auto_sports_add, ll_auto_musics_add, ll_auto_foods_add, ll_auto_movies_add, ll_auto_books_add, ll_auto_travels_add;
    private AutoNextLineLinearlayout auto_tags_Layout, auto_sports_Layout, auto_musics_Layout, auto_foods_Layout, auto_movies_Layout, auto_books_Layout, auto_travels_Layout;
    /**
     * Holds the rendered question-and-answer entries; it is filled by setMyQaData and hidden when
     * there are no answers.
     */
    private MyQALayout my_qa_layout;

    /**
     * Shared with every tag renderer; they also fetch one themselves if it is still null.
     */
    private LayoutInflater inflater;
    /**
     * Working copy of the profile taken from the intent extra "userBase". Every editor writes into
     * it and saveInfo reads it, so it must be non-null from onCreate onward.
     */
    private User editUser;
    /**
     * Dictionary cache that turns stored ids into display names for industry, work domain, area,
     * the seven interest groups and Q&A questions.
     */
    private DictionaryCache lookDataPool;
    /**
     * Album slot index and media id recorded by the last album item click. They are read later by
     * the image upload, by onActivityResult for videos and by the delete-success branch of
     * onSuccess. A new click before one of those finishes therefore sends its result to the newer
     * slot.
     */
    private int publicPosition;
    private String publicMediaId;
    /**
     * Rebuilt from editUser's answers each time the Q&A add row is tapped, and handed to the
     * question dialog as the already-chosen set.
     */
    private List<String> selectQaId = new ArrayList<>();// 已选问答ID集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy; the onEventMainThread handlers
        // only receive events in between.
        EventBus.getDefault().register(this);
        setContentView(AppResources.LayoutRes.activity_info_edit_layout);
        // initView dereferences editUser right away through getMediaViews, so the launching intent
        // must carry a User under "userBase".
        editUser = (User) getIntent().getSerializableExtra("userBase");
        // Must be ready before initView, because setUserInfo and the tag renderers look names up
        // in it.
        lookDataPool = DictionaryCache.getInstance(mContext);
        initView();
    }

    /**
     * 单独上传图片
     *
     * @param imageUri   上传的文件
     * @param position   图片位置
     * @param databaseId 数据库ID(mediaId)
     */
    private void uploadSingleAlbum(final String imageUri, final int position, final String databaseId) {
        // 可以在这里圈圈或者进度条
        showLoadingDialog("上传中");
        // The slot's current database id travels to MediaApi.uploadImage as "mediaId" together
        // with the local file path. OkHttp calls back on its own thread, so every UI change below
        // is wrapped in runOnUiThread.
        Map<String, Object> map = new HashMap<>();
        map.put("mediaId", databaseId);
        MediaApi.uploadImage(map, imageUri, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Failure path: an empty exception message gives a generic toast. A message equal
                // to one of the three known codes gives its specific toast. Any other non-empty
                // message is only logged.
                InfoEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        String exceptionMessage = e.getMessage();
                        LogUtil.debug("Test", "上传图片失败");
                        if (StringUtils.isEmpty(exceptionMessage)) {
                            AppUtils.showToast("上传图片失败");
                        } else {
                            LogUtil.debug("Test", "上传图片失败：" + exceptionMessage);
                            if ("10002".equals(exceptionMessage)) {
                                AppUtils.showToast("网络连接失败，请检查网络是否可用");
                            } else if ("10003".equals(exceptionMessage)) {
                                AppUtils.showToast("请选择文件");
                            } else if ("10004".equals(exceptionMessage)) {
                                AppUtils.showToast("文件异常");
                            }
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    dismissLoadingDialog();
                    // The body is read here, on the callback thread, before hopping to the UI
                    // thread; the posted runnable only needs the resulting text.
                    final String json = response.body().string();
                    InfoEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!StringUtils.isEmpty(json)) {
                                    LogUtil.debug("Test", "上传图片onResponse:" + json);
                                    Gson gson = new Gson();
                                    // A malformed body makes Gson throw, which the catch below
                                    // turns into the generic failure toast.
                                    UploadAlbumResponse uploadAlbumResponse = gson.fromJson(json, UploadAlbumResponse.class);
                                    if (uploadAlbumResponse != null) {
                                        MediaView mediaView = uploadAlbumResponse.getAlbumMedia();
                                        // The slot is updated only when isSucceed is 1 and a media
                                        // object is present; any other parsed result leaves the
                                        // album as it was and shows no toast.
                                        if (uploadAlbumResponse.getIsSucceed() == 1 && mediaView != null) {
                                            // When the server marks the upload as the icon, the
                                            // new image URL is broadcast as the head image and the
                                            // slot is updated with the last flag true. Both image
                                            // branches pass false as the fifth argument, while the
                                            // video path passes true.
                                            if (mediaView.getIsIcon() == 1) {  //  判断上传图片是否是头像
                                                EventBusHelper.getInstance().post(new UpdateUserHeadEvent(mediaView.getImageUrl()));
                                                mAlbumView.updateSingleView(mediaView, imageUri, position, mediaView.getMediaId(), false, true);
                                            } else {
                                                mAlbumView.updateSingleView(mediaView, imageUri, position, mediaView.getMediaId(), false, false);
                                            }
                                        }
                                    }
                                } else {
                                    LogUtil.debug("Test", "上传图片失败 json == null");
                                    AppUtils.showToast("上传图片失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.debug("Test", "上传图片Exception:" + e.toString());
                                AppUtils.showToast("上传图片失败");
                            }
                        }
                    });
                } catch (Exception e) {
                    // Reached when reading the body throws; the loading dialog was already
                    // dismissed at the top of onResponse, so only the toast is shown here.
                    InfoEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("Test", "上传图片Exception:" + e.toString());
                            AppUtils.showToast("上传图片失败");
                        }
                    });
                }

            }
        });
    }

    /**
     * Uploads a picked video and its thumbnail into the album slot at position, using the same
     * response handling as uploadSingleAlbum but with the video flag set.
     */
    private void uploadVideoAlbum(final int position, String databaseId, String videoUri, String thumbnailUri, int videoDuration) {
        // The duration is divided by 1000 with integer truncation. The truncated value is both
        // checked and sent to the server as "duration".
        videoDuration /= 1000;
        // Worked example: 15999 becomes 15 and is uploaded, while 16000 becomes 16 and is refused
        // with a toast before any dialog appears.
        if (videoDuration > 15) {
            AppUtils.showToast("视频太长，请选择其他的");
        } else if (!StringUtils.isEmpty(videoUri)) {
            LogUtil.debug("Test", "视频路径：" + videoUri);
            LogUtil.debug("Test", "缩略图路径：" + thumbnailUri);
            // 可以在这里圈圈或者进度条
            showLoadingDialog("上传中");
            Map<String, Object> map = new HashMap<>();
            map.put("mediaId", databaseId);
            map.put("duration", videoDuration);
            // The thumbnail is added before the video file; MediaApi.uploadVideos receives the
            // list in this order.
            final List<String> fileUriList = new ArrayList<>();
            fileUriList.add(thumbnailUri);//缩略图
            fileUriList.add(videoUri);//视频文件
            MediaApi.uploadVideos(map, fileUriList, new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    // Same code-to-toast mapping as the image upload, with video wording; unknown
                    // non-empty messages are only logged.
                    InfoEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            String exceptionMessage = e.getMessage();
                            LogUtil.debug("Test", "上传视频失败");
                            if (StringUtils.isEmpty(exceptionMessage)) {
                                AppUtils.showToast("上传视频失败");
                            } else {
                                LogUtil.debug("Test", "上传视频失败：" + exceptionMessage);
                                if ("10002".equals(exceptionMessage)) {
                                    AppUtils.showToast("网络连接失败，请检查网络是否可用");
                                } else if ("10003".equals(exceptionMessage)) {
                                    AppUtils.showToast("请选择视频文件");
                                } else if ("10004".equals(exceptionMessage)) {
                                    AppUtils.showToast("视频文件异常");
                                }
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        dismissLoadingDialog();
                        // As in the image path, the body is read on the callback thread and only
                        // the text is handed to the UI thread.
                        final String json = response.body().string();
                        InfoEditActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!StringUtils.isEmpty(json)) {
                                        LogUtil.debug("Test", "上传视频onResponse:" + json);
                                        Gson gson = new Gson();
                                        UploadAlbumResponse uploadAlbumResponse = gson.fromJson(json, UploadAlbumResponse.class);
                                        if (uploadAlbumResponse != null) {
                                            MediaView mediaView = uploadAlbumResponse.getAlbumMedia();
                                            // Only isSucceed 1 with a media object updates the
                                            // slot; here the fifth argument is true, marking the
                                            // slot as a video.
                                            if (uploadAlbumResponse.getIsSucceed() == 1 && mediaView != null) {
                                                // An icon upload also broadcasts the returned image
                                                // URL as the new head image before the slot is
                                                // updated.
                                                if (mediaView.getIsIcon() == 1) {  //  判断上传图片是否是头像
                                                    EventBusHelper.getInstance().post(new UpdateUserHeadEvent(mediaView.getImageUrl()));
                                                    mAlbumView.updateSingleView(mediaView, videoUri, position, mediaView.getMediaId(), true, true);
                                                } else {
                                                    mAlbumView.updateSingleView(mediaView, videoUri, position, mediaView.getMediaId(), true, false);
                                                }
                                            }
                                        }
                                    } else {
                                        LogUtil.debug("Test", "上传视频失败 json == null");
                                        AppUtils.showToast("上传视频失败");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.debug("Test", "上传视频Exception:" + e.toString());
                                    AppUtils.showToast("上传视频失败");
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Reading the body failed; the dialog is already closed, so only a toast
                        // is shown.
                        InfoEditActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.debug("Test", "上传视频Exception:" + e.toString());
                                AppUtils.showToast("上传视频失败");
                            }
                        });
                    }
                }
            });
        } else {
            AppUtils.showToastWithDuration("选择视频后再上传", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code passed when selectImageOrVideo opens VideoLocalActivity.
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == 99) {
            LogUtil.debug("Test", "选择本地视频后直接上传");
            VideoInfoLocal localVideo = (VideoInfoLocal) data.getSerializableExtra("videoInfoLocal");
            if (localVideo != null) {
                // The target slot comes from publicPosition and publicMediaId because this result
                // arrives after the click handler has returned; a null video extra is ignored.
                uploadVideoAlbum(publicPosition, publicMediaId, localVideo.getFilePath(), localVideo.getThumbPath(), localVideo.getFileDuration());
            }
        }
    }

    private void initView() {
        actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.action_bar_fragment);
        // Back finishes without saving; only the right-hand button sends changes, through
        // saveInfo.
        actionBarFragment.setTitle("编辑个人资料");
        actionBarFragment.setLeftButton(AppResources.DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
                InfoEditActivity.this.finish();
            }
        });
        actionBarFragment.setRightTextSize(25);
        actionBarFragment.setRightButton("保存", new ActionBarFragment.OnActionBarRightClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });
        scrollView = (ScrollView) findViewById(AppResources.IdRes.scrollView);
        mAlbumView = (AlbumView) findViewById(AppResources.IdRes.imageListView);
        mAlbumView.setRootView((GridLayout) findViewById(AppResources.IdRes.Rootlayout));
        // Album contents come from the user's media list; the root grid is handed to the view
        // before the images are set.
        mAlbumView.setImages(editUser.getMediaViews());
        mAlbumView.setOnItemClickListener(new AlbumView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isVideo, String mediaId) {
                // Kept in fields for the picker, upload, activity-result and delete callbacks,
                // which all run after this method returns.
                publicPosition = position; // 保存全局变量
                publicMediaId = mediaId;
                LogUtil.debug("Test", "publicPosition:" + publicPosition);
                LogUtil.debug("Test", "publicMediaId:" + publicMediaId);
                // A media id of "0" marks an empty slot, which goes straight to the picker without
                // confirmation.
                if ("0".equals(mediaId)) { //直接上传
                    selectImageOrVideo();
                } else if (mAlbumView.getImages() != null && mAlbumView.getImages().size() == 1) {
                    final PublicHintDialog publicHintDialog = PublicHintDialog.newInstance("警告", "确定更换吗？", "取消", "更换");
                    publicHintDialog.setListener(new PublicHintDialog.OnHintClickListener() {
                        @Override
                        public void onClickOk() {  // 调用上传
                            selectImageOrVideo();
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                    publicHintDialog.show(getSupportFragmentManager(), "publicHintDialog");
                } else {
                    // Otherwise a confirmed tap sends a delete request for this media id. The
                    // result returns to onSuccess under "/media/deleteImg", which clears the slot
                    // at publicPosition.
                    final PublicHintDialog publicHintDialog = PublicHintDialog.newInstance("警告", "确定删除吗？", "取消", "删除");
                    publicHintDialog.setListener(new PublicHintDialog.OnHintClickListener() {
                        @Override
                        public void onClickOk() {
                            RequestManager.getInstance().deleteMedia(new DelMediaRequest(mediaId), DelMediaResponse.class, InfoEditActivity.this);
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                    publicHintDialog.show(getSupportFragmentManager(), "publicHintDialog");
                }
            }

            // Long clicks are accepted but have no effect.
            public void onItemLongClick(View view, int position, boolean isVideo, String mediaPath) {

            }
        });
        ll_edit_info_nick_age = (LinearLayout) findViewById(AppResources.IdRes.ll_edit_info_nick_age);
        tv_edit_info_nick = (TextView) findViewById(AppResources.IdRes.tv_edit_info_nick);
        iv_edit_info_sex = (ImageView) findViewById(AppResources.IdRes.iv_edit_info_sex);
        tv_edit_info_age = (TextView) findViewById(AppResources.IdRes.tv_edit_info_age);
        tv_edit_info_const = (TextView) findViewById(AppResources.IdRes.tv_edit_info_const);
        tv_edit_info_distance = (TextView) findViewById(AppResources.IdRes.tv_edit_info_distance);
        tv_edit_info_work = (TextView) findViewById(AppResources.IdRes.tv_edit_info_work);
        tv_edit_info_work_field = (TextView) findViewById(AppResources.IdRes.tv_edit_info_work_field);
        tv_edit_info_company = (TextView) findViewById(AppResources.IdRes.tv_edit_info_company);
        tv_edit_info_address = (TextView) findViewById(AppResources.IdRes.tv_edit_info_address);
        tv_edit_info_haunt = (TextView) findViewById(AppResources.IdRes.tv_edit_info_haunt);
        tv_edit_info_signed = (TextView) findViewById(AppResources.IdRes.tv_edit_info_signed);
        ll_work_add = (LinearLayout) findViewById(AppResources.IdRes.ll_work_add);
        ll_work_field_add = (LinearLayout) findViewById(AppResources.IdRes.ll_work_field_add);
        ll_company_add = (LinearLayout) findViewById(AppResources.IdRes.ll_company_add);
        ll_address_add = (LinearLayout) findViewById(AppResources.IdRes.ll_address_add);
        ll_haunt_add = (LinearLayout) findViewById(AppResources.IdRes.ll_haunt_add);
        ll_signed_add = (LinearLayout) findViewById(AppResources.IdRes.ll_signed_add);
        ll_auto_tags_add = (LinearLayout) findViewById(AppResources.IdRes.ll_auto_tags_add);
        auto_tags_Layout = (AutoNextLineLinearlayout) findViewById(AppResources.IdRes.auto_tags);
        ll_auto_sports_add = (LinearLayout) findViewById(AppResources.IdRes.ll_auto_sports_add);
        auto_sports_Layout = (AutoNextLineLinearlayout) findViewById(AppResources.IdRes.auto_sports);
        ll_auto_musics_add = (LinearLayout) findViewById(AppResources.IdRes.ll_auto_musics_add);
        auto_musics_Layout = (AutoNextLineLinearlayout) findViewById(AppResources.IdRes.auto_musics);
        ll_auto_foods_add = (LinearLayout) findViewById(AppResources.IdRes.ll_auto_foods_add);
        auto_foods_Layout = (AutoNextLineLinearlayout) findViewById(AppResources.IdRes.auto_foods);
        ll_auto_movies_add = (LinearLayout) findViewById(AppResources.IdRes.ll_auto_movies_add);
        auto_movies_Layout = (AutoNextLineLinearlayout) findViewById(AppResources.IdRes.auto_movies);
        ll_auto_books_add = (LinearLayout) findViewById(AppResources.IdRes.ll_auto_books_add);
        auto_books_Layout = (AutoNextLineLinearlayout) findViewById(AppResources.IdRes.auto_books);
        ll_auto_travels_add = (LinearLayout) findViewById(AppResources.IdRes.ll_auto_travels_add);
        auto_travels_Layout = (AutoNextLineLinearlayout) findViewById(AppResources.IdRes.auto_travels);
        ll_my_qa_add = (LinearLayout) findViewById(AppResources.IdRes.ll_my_qa_add);
        my_qa_layout = (MyQALayout) findViewById(AppResources.IdRes.my_qa_layout);
        // Must be set before setUserInfo runs at the end of this method, because setUserInfo
        // passes it to every tag renderer.
        inflater = getLayoutInflater();  // 获取布局填充器
        // 添加监听器
        ll_edit_info_nick_age.setOnClickListener(this);
        tv_edit_info_work.setOnClickListener(this);
        tv_edit_info_work_field.setOnClickListener(this);
        tv_edit_info_company.setOnClickListener(this);
        tv_edit_info_address.setOnClickListener(this);
        tv_edit_info_haunt.setOnClickListener(this);
        tv_edit_info_signed.setOnClickListener(this);
        ll_work_add.setOnClickListener(this);
        ll_work_field_add.setOnClickListener(this);
        ll_company_add.setOnClickListener(this);
        ll_address_add.setOnClickListener(this);
        ll_haunt_add.setOnClickListener(this);
        ll_signed_add.setOnClickListener(this);
        auto_tags_Layout.setOnClickListener(this);
        auto_sports_Layout.setOnClickListener(this);
        auto_musics_Layout.setOnClickListener(this);
        auto_foods_Layout.setOnClickListener(this);
        auto_movies_Layout.setOnClickListener(this);
        auto_books_Layout.setOnClickListener(this);
        auto_travels_Layout.setOnClickListener(this);
        ll_auto_tags_add.setOnClickListener(this);
        ll_auto_sports_add.setOnClickListener(this);
        ll_auto_musics_add.setOnClickListener(this);
        ll_auto_foods_add.setOnClickListener(this);
        ll_auto_movies_add.setOnClickListener(this);
        ll_auto_books_add.setOnClickListener(this);
        ll_auto_travels_add.setOnClickListener(this);
        ll_my_qa_add.setOnClickListener(this);
        // 显示数据
        setUserInfo(editUser);
    }

    private void selectImageOrVideo() {
        // The chooser opens only when camera, audio recording and external write are all granted.
        // Otherwise the PermissionsDispatcher helper requests those permissions plus read storage,
        // and nothing opens on this tap.
        if (PermissionUtil.hasPermission(BaseApplication.getInstance(), Manifest.permission.CAMERA) &&
                PermissionUtil.hasPermission(BaseApplication.getInstance(), Manifest.permission.RECORD_AUDIO) &&
                PermissionUtil.hasPermission(BaseApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final PublishDialog publishDialog = PublishDialog.newInstance();
            publishDialog.setListener(new PublishDialog.OnPublishSelectListener() {
                @Override
                public void onClickSelect(int selectPosition) {
                    // Choice 1 opens single-picture insertion and uploads to the saved slot once a
                    // non-empty path comes back. Choice 2 opens VideoLocalActivity, whose result
                    // is handled in onActivityResult. Any other value does nothing.
                    if (selectPosition == 1) {
                        showInsertSinglePictureDialog(new InsertPictureDialog.ImageAddListener() {
                            @Override
                            public void onAddImageFinish(String imagePath, Bitmap saveImage) {
                                if (!StringUtils.isEmpty(imagePath)) {
                                    LogUtil.debug("Test", "imagePath:" + imagePath);
                                    LogUtil.debug("Test", "publicMediaId:" + publicMediaId);
                                    uploadSingleAlbum(imagePath, publicPosition, publicMediaId);
                                }
                            }
                        });
                    } else if (selectPosition == 2) {
                        Intent intent = new Intent(InfoEditActivity.this, VideoLocalActivity.class);
                        intent.putExtra("recordVideoType", 0);
                        // Request code 99 is what onActivityResult matches to start the video
                        // upload.
                        startActivityForResult(intent, 99);
                    }
                }
            });
            publishDialog.show(getSupportFragmentManager(), "publishDialog");
        } else {
            InfoEditActivityPermissionsDispatcher.needsWithPermissionCheck(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Each branch opens a dialog whose result updates
        // editUser and the displayed row; nothing reaches the server until saveInfo.
        int id = v.getId();
        if (id == AppResources.IdRes.ll_work_add || id == AppResources.IdRes.tv_edit_info_work) {
            InfoTypeListDialog industryDialog = InfoTypeListDialog.newInstance("1"); // 所属行业
            industryDialog.setTypeSelectListener(new InfoTypeListDialog.TypeSelectListener() {
                @Override
                public void onSelectTypeClick(IdNamePair idNamePair) {
                    // The selected name is shown and its id is stored. A null pair or an empty
                    // name leaves both the row and editUser unchanged.
                    if (idNamePair != null) {
                        String selectTag = idNamePair.getName();
                        if (!StringUtils.isEmpty(selectTag)) {
                            setIndustryTextView(selectTag);
                            editUser.setIndustryId(idNamePair.getId());
                        }
                    }
                }
            });
            industryDialog.showDialog(getSupportFragmentManager(), this);
        } else if (id == AppResources.IdRes.ll_work_field_add || id == AppResources.IdRes.tv_edit_info_work_field) {
            // Same pattern as the industry branch, storing the selected id as the work domain.
            InfoTypeListDialog workDomainDialog = InfoTypeListDialog.newInstance("2"); // 工作领域
            workDomainDialog.setTypeSelectListener(new InfoTypeListDialog.TypeSelectListener() {
                @Override
                public void onSelectTypeClick(IdNamePair idNamePair) {
                    if (idNamePair != null) {
                        String selectTag = idNamePair.getName();
                        if (!StringUtils.isEmpty(selectTag)) {
                            setWorkDomainTextView(selectTag);
                            editUser.setWorkDomain(idNamePair.getId());
                        }
                    }
                }
            });
            workDomainDialog.showDialog(getSupportFragmentManager(), this);
        } else if (id == AppResources.IdRes.ll_company_add || id == AppResources.IdRes.tv_edit_info_company) {
            // The dialog is prefilled with the trimmed current text. The result goes to
            // setCompanyTextView, which stores it in editUser only when it is non-empty.
            InputTextDialog companyInputTextDialog = InputTextDialog.newInstance("公司名称", tv_edit_info_company.getText().toString().trim());
            companyInputTextDialog.setCallback(new InputTextDialog.TextCallback() {
                @Override
                public void onCallBackText(String companyText) {
                    setCompanyTextView(companyText);
                }
            });
            companyInputTextDialog.show(getSupportFragmentManager(), "companyTextDialog");
        } else if (id == AppResources.IdRes.ll_address_add || id == AppResources.IdRes.tv_edit_info_address) {
            // Same select-and-store pattern, keeping the chosen id as the home province.
            InfoTypeListDialog provinceDialog = InfoTypeListDialog.newInstance("3"); // 所在地区 - 省份
            provinceDialog.setTypeSelectListener(new InfoTypeListDialog.TypeSelectListener() {
                @Override
                public void onSelectTypeClick(IdNamePair idNamePair) {
                    if (idNamePair != null) {
                        String selectTag = idNamePair.getName();
                        if (!StringUtils.isEmpty(selectTag)) {
                            setProvinceTextView(selectTag);
                            editUser.setHomeProvinceId(idNamePair.getId());
                        }
                    }
                }
            });
            provinceDialog.showDialog(getSupportFragmentManager(), this);
        } else if (id == AppResources.IdRes.ll_haunt_add || id == AppResources.IdRes.tv_edit_info_haunt) {
            // Prefilled with the current haunt text; setHauntTextView decides whether editUser is
            // updated.
            InputTextDialog hauntInputTextDialog = InputTextDialog.newInstance("经常出没", tv_edit_info_haunt.getText().toString().trim());
            hauntInputTextDialog.setCallback(new InputTextDialog.TextCallback() {
                @Override
                public void onCallBackText(String hauntInputText) {
                    setHauntTextView(hauntInputText);
                }
            });
            hauntInputTextDialog.show(getSupportFragmentManager(), "hauntTextDialog");
        } else if (id == AppResources.IdRes.ll_signed_add || id == AppResources.IdRes.tv_edit_info_signed) {
            // Prefilled with the current signature; setSignatureTextView stores only a non-empty
            // result.
            InputTextDialog signedInputTextDialog = InputTextDialog.newInstance("个人签名", tv_edit_info_signed.getText().toString().trim());
            signedInputTextDialog.setCallback(new InputTextDialog.TextCallback() {
                @Override
                public void onCallBackText(String signedInputText) {
                    setSignatureTextView(signedInputText);
                }
            });
            signedInputTextDialog.show(getSupportFragmentManager(), "signedTextDialog");
        } else if (id == AppResources.IdRes.ll_auto_tags_add || id == AppResources.IdRes.auto_tags) {
            // The current tag ids are passed in as the preselection. The returned list replaces
            // editUser's tags as a whole and the chips are re-rendered from it.
            final InfoTagTypeListDialog infoTagTypeListDialog = InfoTagTypeListDialog.newInstance("1", editUser.getTags());// 标签
            infoTagTypeListDialog.setSelectTypeListener(new InfoTagTypeListDialog.SelectTypeListener() {
                @Override
                public void onSelectTypeClick(List<String> selectIds) {
                    for (String s : selectIds) {
                        LogUtil.debug("Test", "selectIds:" + s);
                    }
                    editUser.setTags(selectIds);
                    setInfoTags(inflater, selectIds);
                }
            });
            infoTagTypeListDialog.showDialog(getSupportFragmentManager(), this);
        } else if (id == AppResources.IdRes.ll_auto_sports_add || id == AppResources.IdRes.auto_sports) {
            // This branch and the five after it repeat the tag pattern for sports, music, food,
            // movies, books and travel. Each one replaces its own list in editUser and re-renders
            // its own flow layout.
            final InfoTagTypeListDialog infoTagTypeListDialog = InfoTagTypeListDialog.newInstance("2", editUser.getLikeSports());//喜爱运动
            infoTagTypeListDialog.setSelectTypeListener(new InfoTagTypeListDialog.SelectTypeListener() {
                @Override
                public void onSelectTypeClick(List<String> selectIds) {
                    editUser.setLikeSports(selectIds);
                    setInfoSports(inflater, selectIds);
                }
            });
            infoTagTypeListDialog.showDialog(getSupportFragmentManager(), this);
        } else if (id == AppResources.IdRes.ll_auto_musics_add || id == AppResources.IdRes.auto_musics) {
            final InfoTagTypeListDialog infoTagTypeListDialog = InfoTagTypeListDialog.newInstance("3", editUser.getLikeMusics());//喜爱音乐
            infoTagTypeListDialog.setSelectTypeListener(new InfoTagTypeListDialog.SelectTypeListener() {
                @Override
                public void onSelectTypeClick(List<String> selectIds) {
                    editUser.setLikeMusics(selectIds);
                    setInfoMusics(inflater, selectIds);
                }
            });
            infoTagTypeListDialog.showDialog(getSupportFragmentManager(), this);
        } else if (id == AppResources.IdRes.ll_auto_foods_add || id == AppResources.IdRes.auto_foods) {
            final InfoTagTypeListDialog infoTagTypeListDialog = InfoTagTypeListDialog.newInstance("4", editUser.getLikeFoods());//喜爱饮食
            infoTagTypeListDialog.setSelectTypeListener(new InfoTagTypeListDialog.SelectTypeListener() {
                @Override
                public void onSelectTypeClick(List<String> selectIds) {
                    editUser.setLikeFoods(selectIds);
                    setInfoFoods(inflater, selectIds);
                }
            });
            infoTagTypeListDialog.showDialog(getSupportFragmentManager(), this);
        } else if (id == AppResources.IdRes.ll_auto_movies_add || id == AppResources.IdRes.auto_movies) {
            final InfoTagTypeListDialog infoTagTypeListDialog = InfoTagTypeListDialog.newInstance("5", editUser.getLikeMovies());//喜爱电影
            infoTagTypeListDialog.setSelectTypeListener(new InfoTagTypeListDialog.SelectTypeListener() {
                @Override
                public void onSelectTypeClick(List<String> selectIds) {
                    editUser.setLikeMovies(selectIds);
                    setInfoMovies(inflater, selectIds);
                }
            });
            infoTagTypeListDialog.showDialog(getSupportFragmentManager(), this);
        } else if (id == AppResources.IdRes.ll_auto_books_add || id == AppResources.IdRes.auto_books) {
            final InfoTagTypeListDialog infoTagTypeListDialog = InfoTagTypeListDialog.newInstance("6", editUser.getLikeBooks());//喜爱书籍
            infoTagTypeListDialog.setSelectTypeListener(new InfoTagTypeListDialog.SelectTypeListener() {
                @Override
                public void onSelectTypeClick(List<String> selectIds) {
                    editUser.setLikeBooks(selectIds);
                    setInfoBooks(inflater, selectIds);
                }
            });
            infoTagTypeListDialog.showDialog(getSupportFragmentManager(), this);
        } else if (id == AppResources.IdRes.ll_auto_travels_add || id == AppResources.IdRes.auto_travels) {
            final InfoTagTypeListDialog infoTagTypeListDialog = InfoTagTypeListDialog.newInstance("7", editUser.getLikeTravels());//喜爱旅行
            infoTagTypeListDialog.setSelectTypeListener(new InfoTagTypeListDialog.SelectTypeListener() {
                @Override
                public void onSelectTypeClick(List<String> selectIds) {
                    editUser.setLikeTravels(selectIds);
                    setInfoTravels(inflater, selectIds);
                }
            });
            infoTagTypeListDialog.showDialog(getSupportFragmentManager(), this);
        } else if (id == AppResources.IdRes.ll_my_qa_add) {
            // The id set is cleared and rebuilt from the current answers on every open, so answers
            // added earlier in this session are included.
            if (selectQaId != null) {
                selectQaId.clear();
            }
            if (editUser.getAnswerViews() != null) { // 如果有数据，获取已选问答id集合
                for (MyQa answer : editUser.getAnswerViews()) {
                    selectQaId.add(answer.getId());
                }
            }
            InfoTypeListDialog qaDialog = InfoTypeListDialog.newInstanceWithSelection("4", selectQaId); // 问答类型
            qaDialog.setTypeSelectListener(new InfoTypeListDialog.TypeSelectListener() {
                @Override
                public void onSelectTypeClick(IdNamePair idNamePair) {
                    if (idNamePair != null) {
                        // A chosen question leads to an answer input; a null selection is ignored.
                        showQaDialog(idNamePair);
                    }
                }
            });
            qaDialog.showDialog(getSupportFragmentManager(), this);
        } else if (id == AppResources.IdRes.ll_edit_info_nick_age) {
            // Nickname and age are edited on another screen; the changes come back through the
            // EventUpdateNick and EventUpdateAge handlers, not as an activity result.
            startActivity(new Intent(this, SettingPersonalInfoActivity.class));
        }
    }

    /**
     * Asks for an answer to the chosen question, titled with its name and starting empty. The
     * answer is appended as a new MyQa to editUser's list, creating the list when it is absent.
     * The Q&A block is then re-rendered and the scroll view moved to the bottom.
     */
    private void showQaDialog(final IdNamePair idNamePair) {
        final InputTextDialog qaAnswerTextDialog = InputTextDialog.newInstance(idNamePair.getName(), "");
        qaAnswerTextDialog.setCallback(new InputTextDialog.TextCallback() {
            @Override
            public void onCallBackText(String hauntInputText) {
                MyQa myQa = new MyQa(idNamePair.getId(), hauntInputText);
                if (editUser.getAnswerViews() != null) {
                    // The existing list is changed in place, so the setter call stores the same
                    // list back.
                    ArrayList<MyQa> answerViews = editUser.getAnswerViews();
                    answerViews.add(myQa);
                    editUser.setAnswerViews(answerViews);
                } else {
                    ArrayList<MyQa> answerViews = new ArrayList<>();
                    answerViews.add(myQa);
                    editUser.setAnswerViews(answerViews);
                }
                setMyQaData(editUser.getAnswerViews(), lookDataPool);
                scrollViewBottom(); // 滚动到底部
            }
        });
        qaAnswerTextDialog.show(getSupportFragmentManager(), "answerTextDialog");
    }

    /**
     * 滚动到底部
     */
    private void scrollViewBottom() {
        // Posting waits until after the pending layout pass, so fullScroll sees a height that
        // includes the newly added content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Fills every row from basicInfo. Text fields go through the same setters the editors use, so
     * empty values show their add rows. Id fields are first turned into names through the
     * dictionary, and the cache is fetched again if it is still null.
     */
    private void setUserInfo(User basicInfo) {
        if (basicInfo != null) {
            if (lookDataPool == null) {
                lookDataPool = DictionaryCache.getInstance(mContext);
            }
            tv_edit_info_nick.setText(basicInfo.getNickName());
            // Sex 0 shows the boy icon; every other value shows the girl icon.
            if (basicInfo.getSex() == 0) {
                iv_edit_info_sex.setBackgroundResource(AppResources.DrawableRes.yh_boy_icon);
            } else {
                iv_edit_info_sex.setBackgroundResource(AppResources.DrawableRes.yh_girl_icon);
            }
            // The age is shown as the number followed by "岁", for example 25 becomes "25岁", the
            // same format the EventUpdateAge handler uses.
            tv_edit_info_age.setText(basicInfo.getAge() + "岁");
            //距离具体数值
            String distance = basicInfo.getDistance();
            // A distance of "3.5" is shown as "3.5KM". An empty distance sets the placeholder but
            // hides the view, so the placeholder is not seen.
            if (!StringUtils.isEmpty(distance)) {
                tv_edit_info_distance.setText(distance + "KM");
                tv_edit_info_distance.setVisibility(View.VISIBLE);
            } else {
                tv_edit_info_distance.setText(EMPTY_HINT);
                tv_edit_info_distance.setVisibility(View.GONE);
            }
            // Unlike distance, the constellation label stays visible and shows the placeholder
            // when empty.
            String constellation = basicInfo.getConstellation();
            if (!StringUtils.isEmpty(constellation)) {
                tv_edit_info_const.setText(constellation);
            } else {
                tv_edit_info_const.setText(EMPTY_HINT);
            }
            // 所属行业
            setIndustryTextView(lookDataPool.findName(lookDataPool.getIndustries(), basicInfo.getIndustryId()));
            // 工作领域
            setWorkDomainTextView(lookDataPool.findName(lookDataPool.getWorks(), basicInfo.getWorkDomain()));
            // 公司
            setCompanyTextView(basicInfo.getCompanyName());
            // 地区
            setProvinceTextView(lookDataPool.findName(lookDataPool.getAreas(), basicInfo.getHomeProvinceId()));
            // 经常出没
            setHauntTextView(basicInfo.getHauntAbout());
            // 个人签名
            setSignatureTextView(basicInfo.getSignature());
            // 标签
            setInfoTags(inflater, basicInfo.getTags());
            // 喜爱运动
            setInfoSports(inflater, basicInfo.getLikeSports());
            // 喜爱音乐
            setInfoMusics(inflater, basicInfo.getLikeMusics());
            // 喜爱饮食
            setInfoFoods(inflater, basicInfo.getLikeFoods());
            // 喜爱电影
            setInfoMovies(inflater, basicInfo.getLikeMovies());
            // 喜爱书籍
            setInfoBooks(inflater, basicInfo.getLikeBooks());
            // 喜爱旅行
            setInfoTravels(inflater, basicInfo.getLikeTravels());
            // 我的问答
            setMyQaData(basicInfo.getAnswerViews(), lookDataPool);
        }
    }

    /**
     * Shows the industry name and hides the add row, or does the reverse when the name is empty.
     * Unlike the company, haunt and signature setters, it does not touch editUser; callers store
     * the id themselves.
     */
    private void setIndustryTextView(String industry) {
        if (!StringUtils.isEmpty(industry)) {
            tv_edit_info_work.setText(industry);
            tv_edit_info_work.setVisibility(View.VISIBLE);
            ll_work_add.setVisibility(View.GONE);
        } else {
            tv_edit_info_work.setVisibility(View.GONE);
            ll_work_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same visibility swap for the work domain name, again leaving editUser to the caller.
     */
    private void setWorkDomainTextView(String workDomain) {
        if (!StringUtils.isEmpty(workDomain)) {
            tv_edit_info_work_field.setText(workDomain);
            tv_edit_info_work_field.setVisibility(View.VISIBLE);
            ll_work_field_add.setVisibility(View.GONE);
        } else {
            tv_edit_info_work_field.setVisibility(View.GONE);
            ll_work_field_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same visibility swap for the area name; the province id is stored by the caller.
     */
    private void setProvinceTextView(String area) {
        if (!StringUtils.isEmpty(area)) {
            tv_edit_info_address.setText(area);
            tv_edit_info_address.setVisibility(View.VISIBLE);
            ll_address_add.setVisibility(View.GONE);
        } else {
            tv_edit_info_address.setVisibility(View.GONE);
            ll_address_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-empty name is stored into editUser and shown. An empty name clears and hides the text
     * but leaves editUser's previous company name in place, so saveInfo still sends that value.
     */
    private void setCompanyTextView(String companyName) {
        if (!StringUtils.isEmpty(companyName)) {
            editUser.setCompanyName(companyName);
            tv_edit_info_company.setText(companyName);
            tv_edit_info_company.setVisibility(View.VISIBLE);
            ll_company_add.setVisibility(View.GONE);
        } else {
            tv_edit_info_company.setText("");
            tv_edit_info_company.setVisibility(View.GONE);
            ll_company_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as the company setter: only non-empty text reaches editUser, and empty input only
     * changes what is shown.
     */
    private void setHauntTextView(String hauntText) {
        if (!StringUtils.isEmpty(hauntText)) {
            editUser.setHauntAbout(hauntText);
            tv_edit_info_haunt.setText(hauntText);
            tv_edit_info_haunt.setVisibility(View.VISIBLE);
            ll_haunt_add.setVisibility(View.GONE);
        } else {
            tv_edit_info_haunt.setText("");
            tv_edit_info_haunt.setVisibility(View.GONE);
            ll_haunt_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule again for the signature: empty input hides the text and keeps editUser's earlier
     * signature.
     */
    private void setSignatureTextView(String signature) {
        if (!StringUtils.isEmpty(signature)) {
            editUser.setSignature(signature);
            tv_edit_info_signed.setText(signature);
            tv_edit_info_signed.setVisibility(View.VISIBLE);
            ll_signed_add.setVisibility(View.GONE);
        } else {
            tv_edit_info_signed.setText("");
            tv_edit_info_signed.setVisibility(View.GONE);
            ll_signed_add.setVisibility(View.VISIBLE);
        }
    }

    private void saveInfo() {
        // Sends the whole editable profile from editUser in one request. The lists are converted
        // by parseIntegersList and passed in modifyExtendInfo's parameter order: tags, sports,
        // foods, movies, musics, books, travels. This order differs from the order the rows are
        // rendered in.
        modifyExtendInfo(editUser.getSignature(), editUser.getIndustryId(), editUser.getWorkDomain(), editUser.getCompanyName(), editUser.getHomeProvinceId(), editUser.getHauntAbout(), parseIntegersList(editUser.getTags()), parseIntegersList(editUser.getLikeSports()), parseIntegersList(editUser.getLikeFoods()), parseIntegersList(editUser.getLikeMovies()), parseIntegersList(editUser.getLikeMusics()), parseIntegersList(editUser.getLikeBooks()), parseIntegersList(editUser.getLikeTravels()), editUser.getAnswerViews());
    }

    private void modifyExtendInfo(String signature, String industryId, String workDomain, String companyName, String homeProvinceId, String hauntAbout, List<Integer> tags, List<Integer> likeSports, List<Integer> likeFoods, List<Integer> likeMovies, List<Integer> likeMusics, List<Integer> likeBooks, List<Integer> likeTravels, List<MyQa> answerViews) {
        // The result returns to onSuccess or onFailure under "/user/modifyInfo", and
        // onResponeStart shows the saving dialog meanwhile.
        ModifyInfoRequest request = new ModifyInfoRequest(signature, industryId, workDomain, companyName, homeProvinceId, hauntAbout, tags, likeSports, likeFoods, likeMovies, likeMusics, likeBooks, likeTravels, answerViews);
        RequestManager.getInstance().modifyInfo(request, ReturnMsgResponse.class, this);
    }

    /**
     * Converts string ids to Integers in order; for example ["3", "12"] gives [3, 12]. Null or
     * empty input yields an empty list, never null. A non-numeric entry makes Integer.parseInt
     * throw NumberFormatException out of saveInfo.
     */
    public List<Integer> parseIntegersList(List<String> list) {
        List<Integer> integers = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (String s : list) {
                integers.add(Integer.parseInt(s));
            }
        }
        return integers;
    }

    //--------------------------以下是HttpCallback的回调方法-----------------------------------

    @Override
    public void onSuccess(String apiName, Object object) {
        // The loading dialog is dismissed before the finishing check, so it closes even when the
        // screen is already going away.
        dismissLoadingDialog();
        if (!isFinishing()) {
            // Save result: the server message is shown whatever the outcome, and only isSucceed 1
            // closes the screen; otherwise the user stays on the page with their edits.
            if ("/user/modifyInfo".equals(apiName)) {
                if (object != null && object instanceof ReturnMsgResponse) {
                    ReturnMsgResponse response = (ReturnMsgResponse) object;
                    if (response != null) {
                        int isSucceed = response.getIsSucceed();
                        AppUtils.showToast(response.getMsg());
                        if (isSucceed == 1) {
                            finish();
                        }
                    }
                }
            } else if ("/media/deleteImg".equals(apiName)) {
                if (object != null && object instanceof DelMediaResponse) {
                    DelMediaResponse response = (DelMediaResponse) object;
                    if (response != null) {
                        int isSucceed = response.getIsSucceed();
                        AppUtils.showToast(response.getMsg());
                        // Delete success resets the slot at publicPosition with a null media and
                        // an empty path. A non-empty iconUrl in the response is broadcast as the
                        // new head image.
                        if (isSucceed == 1) {
                            mAlbumView.updateSingleView(null, "", publicPosition, publicMediaId, false, false);
                            String iconUrl = response.getIconUrl();
                            if (!StringUtils.isEmpty(iconUrl)) {
                                EventBusHelper.getInstance().post(new UpdateUserHeadEvent(iconUrl));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        // Every failed request closes the loading dialog and shows the server message when there
        // is one.
        dismissLoadingDialog();
        if (!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
        if ("/user/modifyInfo".equals(apiName)) {
        }
    }

    /**
     * Progress callbacks are not used by this screen.
     */
    @Override
    public void onLoading(String apiName, long count, long current) {
    }

    @Override
    public void onResponeStart(final String apiName) {
        // Chooses the loading label by API path; other paths show no new dialog here.
        if ("/user/modifyInfo".equals(apiName)) {
            showLoadingDialog("保存中...");
        } else if ("/media/deleteImg".equals(apiName)) {
            showLoadingDialog("删除中...");
        }
        // Pressing back on the loading dialog cancels the request named by apiName; the parameter
        // is final so the listener can capture it.
        LoadingDialog loadingDialog = getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(InfoEditActivity.this, apiName);
                }
            });
        }
    }
    //---------------------------------------------------------------------------------------

    private void setMyQaData(List<MyQa> copyEntity2, DictionaryCache lookDataPool) {
        // A non-empty answer list is handed to MyQALayout with the dictionary for question names;
        // a null or empty list hides the layout. The add row is made visible in both cases so more
        // answers can be added.
        if (copyEntity2 != null && copyEntity2.size() != 0) {
            my_qa_layout.setQas(copyEntity2, lookDataPool);
        } else {
            my_qa_layout.setVisibility(View.GONE);
        }
        ll_my_qa_add.setVisibility(View.VISIBLE);
    }

    private void setInfoTags(LayoutInflater inflater, List<String> tags) {
        // The flow layout is emptied first, so re-rendering after an edit does not duplicate
        // chips.
        auto_tags_Layout.removeAllViews();
        // findNames turns the ids into names, and one chip is built per returned name. For
        // example, two names give two chips and hide the add row; no names hide the flow layout
        // and show the add row.
        List<String> tagToStr = lookDataPool.findNames(lookDataPool.getTags(), tags);
        if (tagToStr != null && tagToStr.size() != 0) {
            if (inflater == null) {
                inflater = getLayoutInflater();  // 获取布局填充器
            }
            for (int i = 0; i < tagToStr.size(); i++) {
                // With a null parent, the item's root layout attributes are dropped, and the chip
                // takes the flow layout's default params when it is added.
                View view = inflater.inflate(AppResources.LayoutRes.textview_item, null);
                TextView tv_tag = (TextView) view.findViewById(AppResources.IdRes.tv_text_tag);
                tv_tag.setBackgroundResource(AppResources.DrawableRes.info_tags_bg);
                tv_tag.setTextColor(getResources().getColor(AppResources.ResColor.color_475c76));
                tv_tag.setText(tagToStr.get(i));
                auto_tags_Layout.addView(view);
            }
            auto_tags_Layout.setVisibility(View.VISIBLE);
            ll_auto_tags_add.setVisibility(View.GONE);
        } else {
            auto_tags_Layout.setVisibility(View.GONE);
            ll_auto_tags_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same chip rendering for sports, using the dictionary's sports list and the sports background
     * and text colour.
     */
    private void setInfoSports(LayoutInflater inflater, List<String> sports) {
        auto_sports_Layout.removeAllViews();
        List<String> sportToStr = lookDataPool.findNames(lookDataPool.getSports(), sports);
        if (sportToStr != null && sportToStr.size() != 0) {
            if (inflater == null) {
                inflater = getLayoutInflater();  // 获取布局填充器
            }
            for (int i = 0; i < sportToStr.size(); i++) {
                View sportView = inflater.inflate(AppResources.LayoutRes.textview_item, null);
                TextView tv_sport = (TextView) sportView.findViewById(AppResources.IdRes.tv_text_tag);
                tv_sport.setBackgroundResource(AppResources.DrawableRes.info_sports_bg);
                tv_sport.setTextColor(getResources().getColor(AppResources.ResColor.color_13602d));
                tv_sport.setText(sportToStr.get(i));
                auto_sports_Layout.addView(sportView);
            }
            auto_sports_Layout.setVisibility(View.VISIBLE);
            ll_auto_sports_add.setVisibility(View.GONE);
        } else {
            auto_sports_Layout.setVisibility(View.GONE);
            ll_auto_sports_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same chip rendering for music, using the music list, background and colour.
     */
    private void setInfoMusics(LayoutInflater inflater, List<String> musics) {
        auto_musics_Layout.removeAllViews();
        List<String> musicToStr = lookDataPool.findNames(lookDataPool.getMusics(), musics);
        if (musicToStr != null && musicToStr.size() != 0) {
            if (inflater == null) {
                inflater = getLayoutInflater();  // 获取布局填充器
            }
            for (int i = 0; i < musicToStr.size(); i++) {
                View musicView = inflater.inflate(AppResources.LayoutRes.textview_item, null);
                TextView tv_music = (TextView) musicView.findViewById(AppResources.IdRes.tv_text_tag);
                tv_music.setBackgroundResource(AppResources.DrawableRes.info_musics_bg);
                tv_music.setTextColor(getResources().getColor(AppResources.ResColor.color_344da1));
                tv_music.setText(musicToStr.get(i));
                auto_musics_Layout.addView(musicView);
            }
            auto_musics_Layout.setVisibility(View.VISIBLE);
            ll_auto_musics_add.setVisibility(View.GONE);
        } else {
            auto_musics_Layout.setVisibility(View.GONE);
            ll_auto_musics_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same chip rendering for food; the flow layout is cleared first and the add row is shown when
     * no names come back.
     */
    private void setInfoFoods(LayoutInflater inflater, List<String> foods) {
        auto_foods_Layout.removeAllViews();
        List<String> foodToStr = lookDataPool.findNames(lookDataPool.getFoods(), foods);
        if (foodToStr != null && foodToStr.size() != 0) {
            if (inflater == null) {
                inflater = getLayoutInflater();  // 获取布局填充器
            }
            for (int i = 0; i < foodToStr.size(); i++) {
                View foodsView = inflater.inflate(AppResources.LayoutRes.textview_item, null);
                TextView tv_food = (TextView) foodsView.findViewById(AppResources.IdRes.tv_text_tag);
                tv_food.setBackgroundResource(AppResources.DrawableRes.info_foods_bg);
                tv_food.setTextColor(getResources().getColor(AppResources.ResColor.color_b73721));
                tv_food.setText(foodToStr.get(i));
                auto_foods_Layout.addView(foodsView);
            }
            auto_foods_Layout.setVisibility(View.VISIBLE);
            ll_auto_foods_add.setVisibility(View.GONE);
        } else {
            auto_foods_Layout.setVisibility(View.GONE);
            ll_auto_foods_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same chip rendering for movies, looked up in the dictionary's movie list.
     */
    private void setInfoMovies(LayoutInflater inflater, List<String> movies) {
        auto_movies_Layout.removeAllViews();
        List<String> movieToStr = lookDataPool.findNames(lookDataPool.getMovies(), movies);
        if (movieToStr != null && movieToStr.size() != 0) {
            if (inflater == null) {
                inflater = getLayoutInflater();  // 获取布局填充器
            }
            for (int i = 0; i < movieToStr.size(); i++) {
                View moviesView = inflater.inflate(AppResources.LayoutRes.textview_item, null);
                TextView tv_movie = (TextView) moviesView.findViewById(AppResources.IdRes.tv_text_tag);
                tv_movie.setBackgroundResource(AppResources.DrawableRes.info_movies_bg);
                tv_movie.setTextColor(getResources().getColor(AppResources.ResColor.color_51507d));
                tv_movie.setText(movieToStr.get(i));
                auto_movies_Layout.addView(moviesView);
            }
            auto_movies_Layout.setVisibility(View.VISIBLE);
            ll_auto_movies_add.setVisibility(View.GONE);
        } else {
            auto_movies_Layout.setVisibility(View.GONE);
            ll_auto_movies_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same chip rendering for books, looked up in the dictionary's book list.
     */
    private void setInfoBooks(LayoutInflater inflater, List<String> books) {
        auto_books_Layout.removeAllViews();
        List<String> bookToStr = lookDataPool.findNames(lookDataPool.getBooks(), books);
        if (bookToStr != null && bookToStr.size() != 0) {
            if (inflater == null) {
                inflater = getLayoutInflater();  // 获取布局填充器
            }
            for (int i = 0; i < bookToStr.size(); i++) {
                View booksView = inflater.inflate(AppResources.LayoutRes.textview_item, null);
                TextView tv_book = (TextView) booksView.findViewById(AppResources.IdRes.tv_text_tag);
                tv_book.setBackgroundResource(AppResources.DrawableRes.info_books_bg);
                tv_book.setTextColor(getResources().getColor(AppResources.ResColor.color_af881c));
                tv_book.setText(bookToStr.get(i));
                auto_books_Layout.addView(booksView);
            }
            auto_books_Layout.setVisibility(View.VISIBLE);
            ll_auto_books_add.setVisibility(View.GONE);
        } else {
            auto_books_Layout.setVisibility(View.GONE);
            ll_auto_books_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same chip rendering for travel, the last of the seven groups that setUserInfo and onClick
     * drive.
     */
    private void setInfoTravels(LayoutInflater inflater, List<String> travels) {
        auto_travels_Layout.removeAllViews();
        List<String> travelToStr = lookDataPool.findNames(lookDataPool.getTravels(), travels);
        if (travelToStr != null && travelToStr.size() != 0) {
            if (inflater == null) {
                inflater = getLayoutInflater();  // 获取布局填充器
            }
            for (int i = 0; i < travelToStr.size(); i++) {
                View travelsView = inflater.inflate(AppResources.LayoutRes.textview_item, null);
                TextView tv_travel = (TextView) travelsView.findViewById(AppResources.IdRes.tv_text_tag);
                tv_travel.setBackgroundResource(AppResources.DrawableRes.info_travels_bg);
                tv_travel.setTextColor(getResources().getColor(AppResources.ResColor.color_3a7a9f));
                tv_travel.setText(travelToStr.get(i));
                auto_travels_Layout.addView(travelsView);
            }
            auto_travels_Layout.setVisibility(View.VISIBLE);
            ll_auto_travels_add.setVisibility(View.GONE);
        } else {
            auto_travels_Layout.setVisibility(View.GONE);
            ll_auto_travels_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus calls this on the main thread after the nickname changes elsewhere. Only the label
     * changes, not editUser, and an empty nickname is ignored.
     */
    public void onEventMainThread(EventUpdateNick object) { // 修改昵称成功后，更新信息
        if (object != null) {
            String nickname = object.getNickname();
            if (!StringUtils.isEmpty(nickname)) {
                tv_edit_info_nick.setText(nickname);
            }
        }
    }

    /**
     * An age of -1 is ignored; any other value is shown with the same suffix as setUserInfo, for
     * example 30 becomes "30岁". Only the label is updated.
     */
    public void onEventMainThread(EventUpdateAge object) { // 修改年龄成功后，更新信息
        if (object != null) {
            int newAge = object.getNewAge();
            if (newAge != -1) {
                tv_edit_info_age.setText(newAge + "岁");
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs once the dispatcher has all four permissions. Its body is empty, so the chooser only
     * opens on a later tap, when selectImageOrVideo's own check passes.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    public void needs() {
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    public void showRationale(final PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    public void denied() {
        // Called when the request is denied; the chooser stays closed and only this toast is
        // shown.
        AppUtils.showToast("您已经禁止了相关权限，功能无法使用");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    public void neverAskAgain() {
        // Called when the user chose not to be asked again; the alert tells them to turn the
        // permissions on by hand.
        this.showPowerAlertDialog("您已经禁止了相关权限,需要手动开启,不开启可能影响应用正常使用");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // Forwarding the result lets the dispatcher call needs, denied or neverAskAgain; without
        // this call none of them would run.
        InfoEditActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
