/*
 * Stand-in for the Qupai recorder SDK (not served; the real one is a native camera recorder): its
 * record page. With no camera to film, it "records" the shortest clip the session allows: it writes
 * the clip (an MP4 file-type box and a free box as long as the session's bitrate makes it) as a
 * draft and at the output path, and the thumbnail (a plain grey frame, JPEG) at its path, then hands
 * the path and duration back through the activity result, as a camera app would.
 */
package com.duanqu.qupai.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecordActivity extends Activity {
    /** Result extras: the clip's path, its duration in nanoseconds, the draft's path. */
    public static final String EXTRA_PATH = "qupai.path";
    public static final String EXTRA_DURATION = "qupai.duration";
    public static final String EXTRA_DRAFT = "qupai.draft";
    private static final String EXTRA_THUMBNAIL = "qupai.thumbnail";
    private static final String EXTRA_THUMBNAIL_WIDTH = "qupai.thumbnailWidth";
    private static final String EXTRA_THUMBNAIL_HEIGHT = "qupai.thumbnailHeight";
    private static final String EXTRA_SECONDS = "qupai.seconds";
    private static final String EXTRA_BITRATE = "qupai.bitrate";

    /** The intent that opens the record page for info. */
    public static Intent intent(Context context, EditorCreateInfo info) {
        VideoSessionCreateInfo session = info.sessionCreateInfo;
        return new Intent(context, RecordActivity.class)
                .putExtra(EXTRA_PATH, info.outputVideoPath)
                .putExtra(EXTRA_THUMBNAIL, info.outputThumbnailPath)
                .putExtra(EXTRA_THUMBNAIL_WIDTH, info.thumbnailWidth)
                .putExtra(EXTRA_THUMBNAIL_HEIGHT, info.thumbnailHeight)
                .putExtra(EXTRA_SECONDS, session.getOutputDurationMin())
                .putExtra(EXTRA_BITRATE, session.getMovieExportOptions().getVideoBitrate());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String path = request.getStringExtra(EXTRA_PATH);
        double seconds = request.getDoubleExtra(EXTRA_SECONDS, 0);
        long bytes = (long) (request.getIntExtra(EXTRA_BITRATE, 0) / 8 * seconds);
        File draft = new File(getCacheDir(), "qupai/draft-" + System.currentTimeMillis() + ".mp4");
        try {
            writeClip(draft, bytes);
            writeClip(new File(path), bytes);
            writeThumbnail(new File(request.getStringExtra(EXTRA_THUMBNAIL)),
                    request.getIntExtra(EXTRA_THUMBNAIL_WIDTH, 0), request.getIntExtra(EXTRA_THUMBNAIL_HEIGHT, 0));
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_PATH, path)
                    .putExtra(EXTRA_DURATION, (long) (seconds * 1e9))
                    .putExtra(EXTRA_DRAFT, draft.getPath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static void writeClip(File file, long bytes) throws IOException {
        file.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0);
            int free = (int) Math.max(8, bytes - 16);
            out.writeInt(free);
            out.writeBytes("free");
            out.write(new byte[free - 8]);
        } finally {
            out.close();
        }
    }

    private static void writeThumbnail(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        OutputStream out = new FileOutputStream(file);
        try {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
    }
}
