/*
 * Event carrying one microphone volume reading as an int, fixed at construction.
 */
package com.app.event;

/**
 * 录音音量
 */
public class EventRecordMicVol {
    private int micVolume;

    public EventRecordMicVol(int micVolume) {
        this.micVolume = micVolume;
    }

    public int getMicVolume() {
        return micVolume;
    }
}
