package com.app.widget;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.app.voice.VoiceRecorder;
import com.base.widget.LoadingDialog;

/**
 * The "recording" overlay of hold-to-talk: showing it starts a recording with the given id in
 * {@link VoiceRecorder}, dismissing it finishes the recording, and VoiceRecorder then posts the
 * record events (EventRecordComplete with the file, or EventRecordStatus). The touch that holds
 * the talk button goes on to the screen below.
 */
public class RecordVoiceDialog extends LoadingDialog {

    /** The longest recording, after which VoiceRecorder ends it by itself. */
    private static final int MAX_RECORD_MILLIS = 30 * 1000;

    public RecordVoiceDialog(Context context) {
        super(context);
        setLoadingText("正在录音，松开结束");
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /** Shows the overlay and starts recording into the file of recordId. */
    public void startRecord(String recordId) {
        show();
        VoiceRecorder.getInstance(getContext().getApplicationContext()).startRecording(recordId, true, MAX_RECORD_MILLIS);
    }

    public void startRecording(String recordId) {
        startRecord(recordId);
    }

    /** Records under a fixed name (one recording a user keeps and replays). */
    public void setVoiceName(String name) {
        startRecord(name);
    }

    /** Hides the overlay and finishes the recording (a no-op if it already ended by itself). */
    @Override
    public void dismiss() {
        VoiceRecorder.getInstance(getContext().getApplicationContext()).finishRecording();
        super.dismiss();
    }
}
