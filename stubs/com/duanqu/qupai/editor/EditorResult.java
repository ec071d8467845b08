/*
 * Stand-in for the Qupai recorder SDK (not served): what the record page handed back.
 */
package com.duanqu.qupai.editor;

import android.content.Intent;

import com.duanqu.qupai.recorder.RecordActivity;

public class EditorResult {
    private final String path;
    private final long duration;

    public EditorResult(Intent data) {
        path = data.getStringExtra(RecordActivity.EXTRA_PATH);
        duration = data.getLongExtra(RecordActivity.EXTRA_DURATION, 0);
    }

    public String getPath() {
        return path;
    }

    /** Nanoseconds. */
    public long getDuration() {
        return duration;
    }
}
