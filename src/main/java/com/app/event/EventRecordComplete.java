/*
 * Event with public mutable fields describing a finished recording: file path, record id, length
 * and how it ended.
 */
package com.app.event;

/**
 * 录音完成
 */
public class EventRecordComplete {
    public String filePath;
    public String recordId;
    /**
     * A 12-second clip gives 12 here, unlike VideoInfoLocal's millisecond durations.
     */
    public int timeLength; // 时长（秒）
    public boolean auto; // 是否到时自动结束

    public EventRecordComplete(String filePath, String recordId, int timeLength, boolean auto) {
        this.filePath = filePath;
        this.recordId = recordId;
        this.timeLength = timeLength;
        this.auto = auto;
    }
}
