/*
 * Mutable serializable holder for one local video's file path, thumbnail path and duration, filled
 * through setters; nothing here validates the paths or the duration.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 本地视频
 */
public class VideoInfoLocal implements Serializable {
    /**
     * Fixed version id, so serialized instances stay readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -1155007880480590140L;
    private String filePath;
    private String thumbPath;
    /**
     * Milliseconds, so a 3.5 second clip is stored as 3500; check for the placeholder value before
     * treating it as a real length.
     */
    private int fileDuration; // 时长（毫秒），-1 为占位项

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getFileDuration() {
        return fileDuration;
    }

    public void setFileDuration(int fileDuration) {
        this.fileDuration = fileDuration;
    }
}
