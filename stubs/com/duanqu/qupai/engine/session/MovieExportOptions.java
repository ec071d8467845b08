/*
 * Stand-in for the Qupai recorder SDK (not served): how a recording is encoded. The bitrate sizes
 * the clip that the stand-in recorder writes; the other options keep their values.
 */
package com.duanqu.qupai.engine.session;

import java.util.HashMap;
import java.util.Map;

public class MovieExportOptions {
    private int outputVideoLevel;
    private int videoRateCRF;
    private int videoBitrate;
    private String videoPreset;
    private String outputVideoTune;
    private final Map<String, String> muxerOptions = new HashMap<>();

    private MovieExportOptions() {
    }

    /** Bits a second. */
    public int getVideoBitrate() {
        return videoBitrate;
    }

    public static class Builder {
        private final MovieExportOptions options = new MovieExportOptions();

        public Builder setOutputVideoLevel(int level) {
            options.outputVideoLevel = level;
            return this;
        }

        public Builder setVideoRateCRF(int crf) {
            options.videoRateCRF = crf;
            return this;
        }

        public Builder setVideoBitrate(int bitrate) {
            options.videoBitrate = bitrate;
            return this;
        }

        public Builder setVideoPreset(String preset) {
            options.videoPreset = preset;
            return this;
        }

        public Builder setOutputVideoTune(String tune) {
            options.outputVideoTune = tune;
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            options.muxerOptions.put(key, value);
            return this;
        }

        public MovieExportOptions build() {
            return options;
        }
    }
}
