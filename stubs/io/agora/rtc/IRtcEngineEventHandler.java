/*
 * Stand-in for Agora's RTC SDK (not served under io.agora.rtc): the event handler that the call
 * screens extend. Every event does nothing unless overridden; RtcEngine delivers them.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** The first video frame of user uid has arrived. */
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    /** User uid has joined the channel; elapsed is in ms since this engine joined. */
    public void onUserJoined(int uid, int elapsed) {
    }

    /** User uid has left the channel; reason 0 is a leave by the user. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }
}
