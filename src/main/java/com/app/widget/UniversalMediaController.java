/*
 * Overlays a bottom bar on a UniversalVideoView, holding a play/pause label, a seek bar and a
 * position/duration text; the video view links itself in through setVideoView. show() makes the
 * bar visible and starts a refresh that reads the video's position every half second while the bar
 * stays visible. It also schedules the bar to hide three seconds later, and each further show()
 * restarts both timers. The play button and hand seeking act on the video view and then call
 * show() again.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The play/pause button, seek bar and times over a {@link UniversalVideoView}. It shows when the
 * video starts or is touched and hides itself after a few seconds.
 */
public class UniversalMediaController extends FrameLayout {

    private static final int SHOW_MILLIS = 3000;
    private static final int PROGRESS_MILLIS = 500;

    private final TextView playButton;
    private final SeekBar seekBar;
    private final TextView timeText;
    private final LinearLayout bar;
    private UniversalVideoView videoView;

    /**
     * Hiding the bar also ends the progress loop, because that loop reposts itself only while the
     * bar is visible.
     */
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            bar.setVisibility(GONE);
        }
    };

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (bar.getVisibility() == VISIBLE) {
                postDelayed(this, PROGRESS_MILLIS);
            }
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x88000000);
        bar.setPadding(pad, pad, pad, pad);
        bar.setVisibility(GONE);
        playButton = new TextView(context);
        playButton.setTextColor(Color.WHITE);
        playButton.setPadding(pad, 0, pad, 0);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                    show();
                }
            }
        });
        bar.addView(playButton);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Only drags by the user seek. The setProgress call in updateProgress reports
                // fromUser as false, so a refresh never seeks the video back.
                if (fromUser && videoView != null) {
                    videoView.seekTo(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The bar stays up while the thumb is held, and releasing it restarts the
                // three-second timer through show().
                removeCallbacks(hide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                show();
            }
        });
        // Width 0 with weight 1 gives the seek bar all the width that the label and the time text
        // leave.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        bar.addView(timeText);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
    }

    /** Shows the bar for a few seconds. */
    public void show() {
        bar.setVisibility(VISIBLE);
        removeCallbacks(hide);
        // Removing both runnables before posting keeps a single progress loop and a single hide
        // timer, however often show() is called.
        removeCallbacks(progress);
        post(progress);
        postDelayed(hide, SHOW_MILLIS);
    }

    private void updateProgress() {
        if (videoView == null) {
            return;
        }
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // The scale is the duration in milliseconds, so the progress is the position itself. Both
        // read 0 before the video is prepared.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // The label is set only here, so the button has no text until the bar is first shown.
        playButton.setText(videoView.isPlaying() ? "暂停" : "播放");
        timeText.setText(format(position) + "/" + format(duration));
    }

    private static String format(int millis) {
        // For example, 125000 ms gives 125 s and is shown as 02:05. Minutes are never folded into
        // hours.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending runnables stops them from touching the views after detach.
        removeCallbacks(hide);
        removeCallbacks(progress);
        super.onDetachedFromWindow();
    }
}
