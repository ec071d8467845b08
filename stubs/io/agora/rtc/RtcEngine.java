/*
 * Stand-in for Agora's RTC SDK (not served under io.agora.rtc; the served 4.x is io.agora.rtc2 and
 * native): a voice/video call engine without a network or media. Engines that join the same channel
 * in this process see each other: each hears of the other's joining, first video frame, audio mute
 * and leaving, through its IRtcEngineEventHandler on the main thread. Mute, speaker, camera, volume
 * and the video views keep their state; no sound or picture is carried.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    /** The engines in each channel of this process. */
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    /** Engines created and not yet destroyed. */
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static int lastUid;

    private final IRtcEngineEventHandler handler;
    private final Handler events = new Handler(Looper.getMainLooper());
    private boolean destroyed;
    private String channel;
    private int uid;
    private long joinedAt;

    private boolean videoEnabled;
    private int videoProfile;
    private boolean swapWidthAndHeight;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private boolean frontCamera = true;
    private boolean audioMuted;
    private boolean speakerphoneOn;
    private int speakerphoneVolume;

    private interface Event {
        void fire(IRtcEngineEventHandler handler);
    }

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        RtcEngine engine = new RtcEngine(handler);
        ENGINES.add(engine);
        return engine;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Releases the engines that are in no channel; one still in a call keeps working. */
    public static synchronized void destroy() {
        for (RtcEngine engine : new ArrayList<>(ENGINES)) {
            if (engine.channel == null) {
                engine.destroyed = true;
                ENGINES.remove(engine);
            }
        }
    }

    public int enableVideo() {
        videoEnabled = true;
        announceVideo();
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        this.videoProfile = profile;
        this.swapWidthAndHeight = swapWidthAndHeight;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        announceVideo();
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean speakerphone) {
        speakerphoneOn = speakerphone;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphoneOn = enabled;
        return 0;
    }

    public int setSpeakerphoneVolume(int volume) {
        speakerphoneVolume = volume;
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int muteLocalAudioStream(final boolean muted) {
        audioMuted = muted;
        for (RtcEngine peer : peers()) {
            peer.post(h -> h.onUserMuteAudio(uid, muted));
        }
        return 0;
    }

    /** Joins channelName as optionalUid, or as a new uid when it is 0; -1 if already in a channel. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (RtcEngine.class) {
            if (destroyed || channel != null) {
                return -1;
            }
            uid = optionalUid != 0 ? optionalUid : ++lastUid;
            channel = channelName;
            joinedAt = SystemClock.elapsedRealtime();
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            for (RtcEngine peer : members) {
                peer.meet(this);
                meet(peer);
            }
            members.add(this);
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            final int leaving = uid;
            for (RtcEngine peer : peers()) {
                peer.post(h -> h.onUserOffline(leaving, 0));
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            channel = null;
            remoteCanvases.clear();
        }
        return 0;
    }

    /** The other engines in this engine's channel. */
    private List<RtcEngine> peers() {
        synchronized (RtcEngine.class) {
            List<RtcEngine> peers = new ArrayList<>();
            if (channel != null) {
                peers.addAll(CHANNELS.get(channel));
                peers.remove(this);
            }
            return peers;
        }
    }

    /** Tells this engine's handler of a peer in its channel: its joining, video and mute. */
    private void meet(RtcEngine peer) {
        final int peerUid = peer.uid;
        post(h -> h.onUserJoined(peerUid, elapsed()));
        if (peer.sendsVideo()) {
            seeVideo(peer);
        }
        if (peer.audioMuted) {
            post(h -> h.onUserMuteAudio(peerUid, true));
        }
    }

    /** Once video is on and has a local view, the peers in the channel get its first frame. */
    private void announceVideo() {
        if (sendsVideo()) {
            for (RtcEngine peer : peers()) {
                peer.seeVideo(this);
            }
        }
    }

    private boolean sendsVideo() {
        return videoEnabled && localCanvas != null;
    }

    private void seeVideo(RtcEngine peer) {
        final int peerUid = peer.uid;
        View view = peer.localCanvas.view;
        final int width = view != null ? view.getWidth() : 0;
        final int height = view != null ? view.getHeight() : 0;
        post(h -> h.onFirstRemoteVideoDecoded(peerUid, width, height, elapsed()));
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    /** Delivers an event on the main thread, unless this engine has left its channel by then. */
    private void post(final Event event) {
        events.post(() -> {
            if (channel != null && !destroyed) {
                event.fire(handler);
            }
        });
    }
}
