/*
 * Stand-in for PLDroidPlayer's PLVideoTextureView (not served; the real one decodes natively): a
 * player view that decodes nothing. Once it has a path it is prepared (its listener hears so on the
 * main thread); start() plays and, the first time, reports the first frame (info 3) and hides the
 * cover view; pause() and stopPlayback() stop. The options, looping, aspect ratio and the cached
 * addresses keep their values.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import java.util.HashSet;
import java.util.Set;

public class PLVideoTextureView extends FrameLayout {
    /** The info code of the first shown frame. */
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AVOptions options;
    private boolean looping;
    private int displayAspectRatio;
    private View coverView;
    private final Set<String> ioCaches = new HashSet<>();
    private PLOnPreparedListener onPreparedListener;
    private PLOnInfoListener onInfoListener;

    private String path;
    private long pathSetAt;
    private boolean prepared;
    private boolean playing;
    private boolean rendered;

    private final Runnable prepare = new Runnable() {
        @Override
        public void run() {
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - pathSetAt));
            }
            render();
        }
    };

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setDisplayAspectRatio(int ratio) {
        this.displayAspectRatio = ratio;
    }

    /** A view shown over the player until its first frame. */
    public void setCoverView(View view) {
        this.coverView = view;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        this.onInfoListener = listener;
    }

    /** Sets what to play and prepares it; the prepared listener hears of it on the main thread. */
    public void setVideoPath(String path) {
        handler.removeCallbacks(prepare);
        this.path = path;
        pathSetAt = SystemClock.elapsedRealtime();
        prepared = false;
        playing = false;
        rendered = false;
        handler.post(prepare);
    }

    public void start() {
        if (path != null) {
            playing = true;
            render();
        }
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Stops and lets go of the path; playing again needs a new one. */
    public void stopPlayback() {
        handler.removeCallbacks(prepare);
        path = null;
        prepared = false;
        playing = false;
        rendered = false;
    }

    /** Keeps an address whose video is to be cached ahead. */
    public void addIOCache(String url) {
        ioCaches.add(url);
    }

    public void delIOCache(String url) {
        ioCaches.remove(url);
    }

    /** The first frame shows once the player is both prepared and started. */
    private void render() {
        if (prepared && playing && !rendered) {
            rendered = true;
            if (coverView != null) {
                coverView.setVisibility(GONE);
            }
            if (onInfoListener != null) {
                onInfoListener.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }
}
