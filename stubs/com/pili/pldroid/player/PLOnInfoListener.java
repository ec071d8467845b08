/*
 * Stand-in for PLDroidPlayer (not served): told of the player's events.
 */
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    /** what 3: the first video frame is shown. */
    void onInfo(int what, int extra);
}
