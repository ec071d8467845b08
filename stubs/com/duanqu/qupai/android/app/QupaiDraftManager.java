/*
 * Stand-in for the Qupai recorder SDK (not served): drops the draft that a recording left.
 */
package com.duanqu.qupai.android.app;

import android.content.Intent;

import com.duanqu.qupai.recorder.RecordActivity;

import java.io.File;

public class QupaiDraftManager {

    public void deleteDraft(Intent data) {
        String draft = data.getStringExtra(RecordActivity.EXTRA_DRAFT);
        if (draft != null) {
            new File(draft).delete();
        }
    }
}
