/*
 * Wraps a MediaPlayer that is created anew for each video and drawn on this view's surface. A
 * player is opened only once both a path and a live surface exist, so whichever of setVideoPath
 * and surfaceCreated comes last opens it. Until the asynchronous prepare finishes, start() and
 * seekTo() are only recorded in startWhenPrepared and seekWhenPrepared, and onPrepared then
 * replays them. When the surface goes away, the position is saved and the player is released. The
 * next surface reopens the video at that position, and it plays again only if it was started and
 * not since paused, completed or failed.
 */
package com.app.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays a video file or URL with a MediaPlayer on its surface. start() and seekTo() given before
 * the video is prepared take effect once it is. The picture keeps its proportions unless
 * setFitXY(true) stretches it over the whole view.
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private String path;
    /** The holder between surfaceCreated and surfaceDestroyed; null while there is no surface. */
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared until the next release. Calls on mediaPlayer outside opening check
     * it first.
     */
    private boolean prepared;
    private boolean startWhenPrepared;
    /**
     * A pending seek in milliseconds, where 0 means none, so a saved position of 0 is the same as
     * starting over.
     */
    private int seekWhenPrepared;
    private boolean fitXY;
    private int videoWidth;
    private int videoHeight;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private UniversalMediaController mediaController;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setVideoView(this);
        }
    }

    public void setFitXY(boolean fitXY) {
        this.fitXY = fitXY;
        requestLayout();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        // A new path starts from the beginning, not from a position saved for the previous one.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // No surface yet (before surfaceCreated) is not ready: surfaceCreated opens the video.
        if (path == null || surfaceHolder == null) {
            return;
        }
        // Any earlier player is released first, which also clears prepared.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // The video's size is known only now, so onMeasure runs again to fit its
                // proportions.
                requestLayout();
                // prepared is already true when the caller's listener runs, so a seekTo() or
                // start() it makes acts on the player at once.
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (seekWhenPrepared != 0) {
                    mp.seekTo(seekWhenPrepared);
                    seekWhenPrepared = 0;
                }
                if (startWhenPrepared) {
                    mp.start();
                }
                if (mediaController != null) {
                    mediaController.show();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing the flag keeps a finished video from playing again when the surface is
                // recreated.
                startWhenPrepared = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                startWhenPrepared = false;
                // Unless the caller's listener returns true, MediaPlayer goes on to call the
                // completion listener.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(getHolder());
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public void start() {
        // The flag is recorded even when the video is already prepared, so a recreated surface
        // resumes playback.
        startWhenPrepared = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        // Clearing the flag also cancels a start that is still waiting for prepare.
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
            mediaController.show();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the video's own size when the parent sets no limit, and otherwise
        // the size the parent offers. Before prepare, the video size is 0.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (!fitXY && videoWidth > 0 && videoHeight > 0) {
            // the largest size of the video's proportions within the space given
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // A null player means either a path set before the surface existed or a player released in
        // surfaceDestroyed. In both cases openVideo opens it now if a path is set.
        if (mediaPlayer == null) {
            openVideo();
        } else {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (prepared) {
            // The position is saved so the reopened player resumes here, because the player is
            // released together with the surface.
            seekWhenPrepared = mediaPlayer.getCurrentPosition();
        }
        releasePlayer();
    }
}
