/*
 * Stand-in for Agora's RTC SDK (not served under io.agora.rtc): the view that shows the local or a
 * remote user's video.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
