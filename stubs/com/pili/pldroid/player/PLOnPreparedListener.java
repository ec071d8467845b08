/*
 * Stand-in for PLDroidPlayer (not served): told when the player is ready to play.
 */
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    /** preparedTime: ms from the setting of the path. */
    void onPrepared(int preparedTime);
}
