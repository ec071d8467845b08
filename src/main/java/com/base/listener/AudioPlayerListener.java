package com.base.listener;

import android.media.MediaPlayer;

/**
 * Callbacks of {@link com.base.util.AudioPlayer}: the end of playback, a player error, and the
 * reset of the caller's play state.
 */
public interface AudioPlayerListener extends MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/** The player was stopped or reset: the caller shows its idle state again. */
	void rebackDefaultStatus();
}
