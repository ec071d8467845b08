/*
 * Screen for publishing a short video with a title. On creation it either shows a video passed in
 * the intent or opens the recorder library's record page with export and session settings. A
 * successful recording comes back in onActivityResult, which stores its path and duration, shows
 * its thumbnail and size, and deletes the recorder's draft. The action bar's publish button checks
 * the title and sends title, duration, fixed dimensions, thumbnail and video through MediaApi,
 * finishing the screen when the server reports success. The HttpCallback methods only show or hide
 * the loading dialog and failure messages.
 */
package com.ralvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.LookApplication;
import com.app.api.MediaApi;
import com.app.common.AppUtils;
import com.app.entity.model.VideoInfoLocal;
import com.app.entity.response.GetConfigInfoResponse;
import com.app.entity.response.ReturnMsgResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.activity.VideoActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.duanqu.qupai.android.app.QupaiDraftManager;
import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;
import com.google.gson.Gson;
import com.ralvavia.weiliao.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RecordVideoActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {
    private String videoPath;
    private String thumbPath;

    private Button uploadButton;
    private Button againButton;
    private ImageView thumbnailView;
    private ImageView playView;
    private EditText titleEdit;
    private TextView stateText;
    /**
     * Duration as its source delivers it, from VideoInfoLocal or from the editor result;
     * publishVideo scales the two differently.
     */
    private long duration;

    private String videoFileName;
    private String thumbFileName;
    /**
     * Shared by all instances; builds the timestamp part of output file names.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss-SSS");
    private final EditorCreateInfo editorCreateInfo = new EditorCreateInfo();
    private String thumbSizeText;
    private String[] thumbSize;
    private final String thumbExt = "jpg";
    private String userId;

    private int videoRateCrf;
    private int videoBitrate;
    private String videoPreset;
    private int outputDurationLimit;
    private int outputDurationMin;
    private int beautyProgress;
    private int beautySkinOn;
    private int cameraFacing;
    private String videoSizeText;
    private String[] videoSize;
    private int beautySkinViewOn;
    private int flashLightOn;
    private int timelineTimeIndicator;

    private GetConfigInfoResponse configResponse;
    private String from;
    private long msgId;
    private String uid;
    private VideoInfoLocal videoInfo;
    /**
     * Set in onCreate; it decides how showVideo loads the preview and how publishVideo converts
     * duration.
     */
    private boolean hasLocalVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recordvideo_layout);

        userId = LookApplication.getInstance().getUser().getId();

        initActionBar();

        from = getIntent().getStringExtra("from");

        msgId = getIntent().getLongExtra("msgId", 0);
        uid = getIntent().getStringExtra("uid");

        videoInfo = (VideoInfoLocal) getIntent().getSerializableExtra("videoInfoLocal");

        // A VideoInfoLocal in the intent skips recording; otherwise the record page opens at once.
        if (videoInfo != null){
            hasLocalVideo = true;
            showVideo(videoInfo.getFilePath(), videoInfo.getFileDuration(), videoInfo.getThumbPath());
        } else {
            hasLocalVideo = false;
            // configResponse is passed as it is; when null, startRecord takes its settings from
            // initDefaults.
            startRecord(configResponse);
        }
    }

    private void initActionBar() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
        actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
                RecordVideoActivity.this.finish();
            }
        });
        actionBarFragment.setTitle("视频动态");
        actionBarFragment.setTitleTextSize(25);
        // Publishing needs a non-blank title; publishVideo then also needs both video and
        // thumbnail paths.
        actionBarFragment.setRightButton("发表", new ActionBarFragment.OnActionBarRightClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEdit.getText().toString().trim();
                if (StringUtils.isEmpty(title)){
                    AppUtils.showToast("请输入标题");
                } else {
                    AppUtils.hideKeyboard(titleEdit);
                    publishVideo(title);
                }
            }
        });
        thumbnailView = (ImageView) findViewById(R.id.id_image_video_thumbnail);
        playView = (ImageView) findViewById(R.id.id_image_video_play);
        againButton = (Button) findViewById(R.id.id_imageview_again);
        uploadButton = (Button) findViewById(R.id.id_imaegview_uoload);
        titleEdit = (EditText) findViewById(R.id.et_video_title);

        stateText = (TextView) findViewById(R.id.id_text_video_state);

        uploadButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
        playView.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays 0 if the file cannot be opened, so the state text then reads 0KB.
        int size = 0;
        // Any RESULT_OK is read as an editor result whatever the requestCode; any other result,
        // such as leaving the record page, closes this screen.
        if (resultCode == RESULT_OK) {
            EditorResult result = new EditorResult(data);
            videoPath = result.getPath();
            // The thumbnail path replaces every occurrence of mp4 in the video path with jpg, e.g.
            // dir/7-x.mp4 becomes dir/7-x.jpg, which matches the thumbnail name startRecord
            // requested.
            showVideo(videoPath, result.getDuration(), videoPath.replace("mp4", "jpg"));
            try {
                File videoFile = new File(videoPath);
                FileInputStream fis = new FileInputStream(videoFile);
                // available() on a freshly opened file stream is taken as the file length in
                // bytes.
                size = fis.available();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Integer division truncates, e.g. 2,500,000 bytes shows as 2441KB.
            stateText.setText("视频大小:" + size / 1024 + "KB");
            // The draft is deleted only after the path and size have been read from it.
            new QupaiDraftManager().deleteDraft(
                    data);
        } else {
            finish();
        }
    }

    private void showVideo(String path, long time, String thumbPath) {
        videoPath = path;
        duration = time;
        this.thumbPath = thumbPath;
        // A local video is loaded from the video file itself; a recording uses its generated
        // thumbnail, center-cropped.
        if (hasLocalVideo) {
            Glide.with(this).load(Uri.fromFile(new File(videoPath))).into(thumbnailView);
        } else{
            Glide.with(this).load(this.thumbPath).dontAnimate().bitmapTransform(new CenterCrop(LookApplication.getInstance())).into(thumbnailView);
        }
    }

    private static File getRecordDir(Context context) {
        // Lives under the app-specific external files directory, in a subdirectory named by
        // Environment.MEDIA_MOUNTED and then recordVideo; a failed mkdirs is only logged and the
        // File is still returned.
        final File targetDir = new File(context.getExternalFilesDir(Environment.MEDIA_MOUNTED), "recordVideo");
        if (!targetDir.exists() && !targetDir.mkdirs()) {//判断文件夹是否存在
            //没有且创建文件失败
            LogUtil.error("TAG", "Directory not created");
        }
        return targetDir;
    }

    public static String getRecordDirPath(Context context) {
        // Appends "/" and File.separator, so on Android the path ends in two slashes, e.g.
        // .../recordVideo//; startRecord appends file names directly to it.
        return getRecordDir(context).getPath() + "/" + File.separator;
    }

    @Override
    public void onResponeStart(String url) {
        // Only the start and failure callbacks act; the loading and success callbacks do nothing
        // here.
        showLoadingDialog("正在上传...");
    }

    @Override
    public void onLoading(String url, long count, long current) {

    }

    @Override
    public void onSuccess(String url, Object result) {

    }

    @Override
    public void onFailure(String url, Throwable error, int errorNo, String strMsg) {
        // Any failure first hides the loading dialog; the message is shown only when non-empty.
        dismissLoadingDialog();
        if (!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_imageview_again:
                // Recording again reuses the current settings and writes to a new timestamped file
                // name.
                startRecord(configResponse);
                break;
            case R.id.id_image_video_play:
                // Plays only once a path is known, passing the video as videoUrl and the recording
                // directory as videoPath.
                if (!TextUtils.isEmpty(videoPath)){
                    Intent intent = new Intent(mContext, VideoActivity.class);
                    intent.putExtra("videoUrl", videoPath);
                    intent.putExtra("videoPath",getRecordDirPath(this));
                    startActivity(intent);
                }
                break ;
        }

    }

    private void publishVideo(final String title) {

        // A local video must supply its thumbnail path through VideoInfoLocal; a recording gets
        // one in onActivityResult.
        if (StringUtils.isEmpty(videoPath) || StringUtils.isEmpty(thumbPath)) {
            AppUtils.showToast("录制视频后再上传", Toast.LENGTH_SHORT);
            return;
        }
        LogUtil.info("Test", "视频路径：" + videoPath);
        LogUtil.info("Test", "缩略图路径：" + thumbPath);

        showLoadingDialog("上传中");
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        // Local durations are divided by 1000 (15,000 gives 15); recorder durations are divided by
        // 1,000,000 and then by 1000, so 5,000,000,000 gives 5.
        if (hasLocalVideo){
            params.put("duration", duration/1000);
        } else {
            params.put("duration", duration/1000000 / 1000);
        }

        // Dimensions are sent as 480x720 whatever size the video has, the same size initDefaults
        // uses for recording.
        params.put("videoWidth", 480);
        params.put("videoHeight", 720);
        // The thumbnail is listed before the video, and MediaApi receives them in that order.
        List<String> files = new ArrayList<>();
        files.add(thumbPath);
        files.add(videoPath);
        MediaApi.publishVideoTrend(params, files, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // OkHttp callbacks run off the UI thread, so dialog and toast work is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        String msg = e.getMessage();
                        LogUtil.info("Test", "发表视频失败");
                        if (StringUtils.isEmpty(msg))
                            AppUtils.showToast("发表视频失败");
                        else {
                            LogUtil.info("Test",
                                    "发表视频失败：" + msg);
                            // Only these three message codes show a specific toast; any other
                            // non-empty message is logged with no toast.
                            if ("10002".equals(msg))
                                AppUtils.showToast("网络连接失败，请检查网络是否可用");
                            else if ("10003".equals(msg))
                                AppUtils.showToast("请选择文件");
                            else if ("10004".equals(msg))
                                AppUtils.showToast("文件异常");
                        }

                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // The body is read on the callback thread before anything is posted, since
                    // string() does blocking I/O.
                    final String json = response.body().string();
                    dismissLoadingDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!StringUtils.isEmpty(json)) {
                                    LogUtil.info("Test", "上传视频onResponse:" + json);
                                    Gson gson = new Gson();
                                    ReturnMsgResponse resp = gson.fromJson(json
                                            , ReturnMsgResponse.class);
                                    if (resp != null) {
                                        // On success the screen finishes and the server's message
                                        // is still shown; otherwise only the message is shown.
                                        if (resp.getIsSucceed() == 1) {
                                            finish();
                                        }
                                        AppUtils.showToast(resp.getMsg());
                                    }
                                } else {
                                    LogUtil.info("Test", "发表视频失败" + " json == null");
                                    AppUtils.showToast("发表视频失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.info(
                                        "Test", "发表视频Exception:"
                                                + e.toString());
                                AppUtils.showToast("发表失败");
                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            LogUtil.info(
                                    "Test", "发表视频Exception:"
                                            + e.toString());
                            AppUtils.showToast("发表视频失败");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoInfo = null;
    }

    private void startRecord(GetConfigInfoResponse configResponse) {

        // With a non-null config the settings fields, videoSize and thumbSize among them, must
        // already be filled, because the parseInt calls and array indexing below need two numeric
        // entries in each.
        if (configResponse == null)
            initDefaults();
        MovieExportOptions movieExportOptions = new MovieExportOptions
                .Builder()
                .setOutputVideoLevel(30)
                .setVideoRateCRF(TextUtils.isEmpty(String.valueOf(videoRateCrf)) ? 25 : videoRateCrf)
                .setVideoBitrate(TextUtils.isEmpty(String.valueOf(videoBitrate)) ? 819200 : videoBitrate)
                .setVideoPreset(TextUtils.isEmpty(videoPreset) ? "faster" : videoPreset)
                .setOutputVideoTune("zerolatency")
                .configureMuxer("movflags", "+faststart")
                .build();
        // The integer flags map 1 to true, or to the front camera, and any other value to false,
        // or to the back camera.
        VideoSessionCreateInfo videoSessionCreateInfo = new VideoSessionCreateInfo
                .Builder()
                .setOutputDurationLimit(TextUtils.isEmpty(String.valueOf(outputDurationLimit)) ? 10.0F : outputDurationLimit)
                .setOutputDurationMin(TextUtils.isEmpty(String.valueOf(outputDurationMin)) ? 2.0 : outputDurationMin)
                .setMovieExportOptions(movieExportOptions)
                .setBeautyProgress(TextUtils.isEmpty(String.valueOf(beautyProgress)) ? 80 : beautyProgress)
                .setBeautySkinOn(beautySkinOn == 1 ? true : false)
                // 1 前置摄像头，0 后置摄像头
                .setCameraFacing(cameraFacing == 1 ? 1 : 0)
                .setVideoSize(Integer.parseInt(videoSize[0]), Integer.parseInt(videoSize[1]))
                .setCaptureHeight(getResources().getDimension(R.dimen.record_qupairecordercaptureheightsize))
                .setBeautySkinViewOn(beautySkinViewOn == 1 ? true : false)
                .setFlashLightOn(flashLightOn == 1 ? true : false)
                .setTimelineTimeIndicator(timelineTimeIndicator == 1 ? true : false)
                .build();
        editorCreateInfo.setSessionCreateInfo(videoSessionCreateInfo);
        editorCreateInfo.setNextIntent(null);
        editorCreateInfo.setOutputThumbnailSize(Integer.parseInt(thumbSize[0]), Integer.parseInt(thumbSize[1]));

        String targetDirPath = getRecordDirPath(this);

        String date = dateFormat.format(new Date());

        // Video and thumbnail share one base name, userId-yyyy-MM-dd-HH-mm-ss-SSS, so
        // onActivityResult can derive the thumbnail path from the video path.
        videoFileName = userId + "-" + date + ".mp4";
        thumbFileName = userId + "-" + date + "." + thumbExt;
        // This local videoPath shadows the field, which stays unchanged here and is filled from
        // the editor result.
        String videoPath = targetDirPath + userId + "-"
                + date + ".mp4";

        String thumbPath1 = targetDirPath + userId + "-"
                + date + "." + thumbExt;

        editorCreateInfo.setOutputVideoPath(videoPath);
        editorCreateInfo.setOutputThumbnailPath(thumbPath1);

        // Opens the record page with request code 1; its result arrives in onActivityResult.
        new QupaiServiceImpl.Builder()
                .setEditorCreateInfo(editorCreateInfo).build().showRecordPage(this, 1);
    }

    private void initDefaults() {
        videoRateCrf = 25;
        videoBitrate = 819200;
        videoPreset = "faster";
        outputDurationLimit = 10;
        outputDurationMin = 2;
        beautyProgress = 80;
        beautySkinOn = 1;
        //前面摄像头
        cameraFacing = 1;
        // Comma-separated width,height text, split into two strings that startRecord parses as 480
        // and 720.
        videoSizeText = "480,720";
        thumbSizeText = "480,720";
        videoSize = videoSizeText.split(",");
        beautySkinViewOn = 1;
        flashLightOn = 1;
        timelineTimeIndicator = 1;
        thumbSize = thumbSizeText.split(",");
    }
}
