/*
 * Gives activities one sound player with a tracked play state and music-stream audio focus.
 * onCreate builds the AudioPlayer and looks up the AudioManager. onStart asks for focus, and
 * onDestroy gives focus back, then stops and frees the player. Subclasses drive sound through
 * play, pause, reStart and stop, which keep audioStatus in step with the last command given.
 * isStopAudio decides whether losing focus stops playback.
 */
package com.app.lookUI;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.base.listener.AudioPlayerListener;
import com.base.util.AudioPlayer;
import com.base.util.LogUtil;

public class MediaPlayerActivity extends LookBaseActivity implements AudioManager.OnAudioFocusChangeListener {
    public static final int AUDIO_PLAY = 1;
    public static final int AUDIO_PAUSE = 2;
    public static final int AUDIO_STOP = 3;
    /**
     * Holds the last command given, not the player's live state. It starts as AUDIO_STOP and
     * changes only through play, reStart, pause and stop, or when play or reStart throws.
     */
    private int audioStatus = AUDIO_STOP;
    private AudioPlayer playSound;
    private AudioManager mAudioManager;//音频管理器(实际上是个系统服务)

    /**
     * When false, losing audio focus leaves playback running. It is set only through the
     * two-argument setPlaySoundListener.
     */
    private boolean isStopAudio = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        playSound = new AudioPlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAudioManager != null) {
            //以AUDIOFOCUS_GAIN方式获取音乐流的音频焦点
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAudioManager != null) {
            // Focus is asked for on every onStart but given back only here, once the activity is
            // destroyed.
            mAudioManager.abandonAudioFocus(this);
        }
        stop();
        release();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent and transient loss stop the sound only when it is playing or paused and
        // isStopAudio allows it. Every other focus change, gain included, does nothing.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            //音频焦点被抢占时，若未停止且允许停止，则停止播放
            if (audioStatus != AUDIO_STOP && isStopAudio) {
                stop();
            }
        }
    }

    public void play(String url) {
        //播放音频
        if (isPlaying()) {
            stop();
        }
        // The state is set to playing before the call so that a thrown exception can put it back
        // to AUDIO_STOP. The stack trace is printed only when LogUtil.isDebug is set.
        audioStatus = AUDIO_PLAY;
        if (playSound != null) {
            try {
                playSound.play(url);
            } catch (Exception e) {
                audioStatus = AUDIO_STOP;
                if (LogUtil.isDebug) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void reStart() {
        audioStatus = AUDIO_PLAY;
        if (playSound != null) {
            try {
                playSound.resume();
            } catch (Exception e) {
                audioStatus = AUDIO_STOP;
                if (LogUtil.isDebug) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void pause() {
        audioStatus = AUDIO_PAUSE;
        if (playSound != null) {
            playSound.pause();
        }
    }

    public void stop() {
        if (playSound != null) {
            try {
                playSound.stop();
            } catch (Exception e) {
                if (LogUtil.isDebug) {
                    e.printStackTrace();
                }
            }
            // Runs even when the player's stop throws, but is skipped when there is no player.
            audioStatus = AUDIO_STOP;
        }
    }

    public void release() {
        if (playSound != null) {
            try {
                // Stops the player before freeing its resources. Any exception is swallowed, and
                // audioStatus is left as it was.
                playSound.stop();
                playSound.releaseResources();
            } catch (Exception e) {

            }
        }
    }

    public int getAudioStatus() {
        return audioStatus;
    }

    /**
     * Asks the player directly rather than reading audioStatus, and gives false when there is no
     * player.
     */
    public boolean isPlaying() {
        return playSound != null ? playSound.isPlaying() : false;
    }

    public void setPlaySoundListener(AudioPlayerListener listener) {
        if (playSound != null) {
            playSound.setListener(listener);
        }
    }

    public void setPlaySoundListener(AudioPlayerListener listener, boolean isStopAudio) {
        if (playSound != null) {
            playSound.setListener(listener);
        }
        // The flag is stored even when there is no player, unlike the listener.
        this.isStopAudio = isStopAudio;
    }
}
