package com.base.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.base.listener.AudioPlayerListener;

import java.io.IOException;

/**
 * Plays one audio file or URL at a time with a MediaPlayer and reports its end and errors to the
 * listener. stop() resets the player; the listeners call it from rebackDefaultStatus(), so it does
 * not call back.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private MediaPlayer mediaPlayer;
	private AudioPlayerListener listener;
	private boolean paused;
	private boolean prepared;

	public void setListener(AudioPlayerListener listener) {
		this.listener = listener;
	}

	/** Starts playing url (a path or an http URL) as soon as it is prepared. */
	public void play(String url) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} else {
			mediaPlayer.reset();
		}
		paused = false;
		prepared = false;
		try {
			mediaPlayer.setDataSource(url);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot play " + url, e);
		}
		mediaPlayer.prepareAsync();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (!paused) {
			mp.start();
		}
	}

	public void pause() {
		paused = true;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void resume() {
		paused = false;
		if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
		}
		paused = false;
		prepared = false;
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void releaseResources() {
		release();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			listener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return listener != null && listener.onError(mp, what, extra);
	}
}
