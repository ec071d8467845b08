/*
 * Records microphone audio as AMR-NB into the file VoiceFileManager names after a record id, and
 * reports progress and results as EventBus events. startRecording builds a fresh MediaRecorder,
 * starts it and schedules RecordTimerTask, which posts mic volume and a countdown in the last five
 * seconds, and stops the recording at one second left. A recording ends in stopRecording, reached
 * directly, through finishRecording or from the timer task, or in the max-duration callback. Both
 * paths release the recorder, delete files of two seconds or less and post an event. The caller,
 * the timer thread and the recorder callbacks all touch the same fields.
 */
package com.app.voice;

import android.content.Context;
import android.media.MediaRecorder;

import com.app.common.EventBusHelper;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordMicVol;
import com.app.event.EventRecordStatus;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder {
    private static VoiceRecorder instance = null;

    private Context context = null;

    private MediaRecorder recorder = null;

    private String filePath = null;

    /**
     * Whole seconds of the last recording, set when it stops and reset to 0 when a timer task is
     * built.
     */
    private int recordedSeconds = 0;

    private long startTime = 0;

    // 录音时间显示
    private Timer timer = null;

    /**
     * Recordings of this many seconds or fewer are deleted and reported with length 0.
     */
    private final int minSeconds = 2;

    /**
     * Replaced by the millis argument of each startRecording call.
     */
    private int maxDurationMillis = 1000 * 30;

    private final int warningWindowMillis = 1000 * 5;

    private String recordId = null;

    private boolean cancelled = false;

    /**
     * True from a successful recorder.start until the recording ends; stopRecording does nothing
     * while it is false.
     */
    private Boolean recording = false;

    private VoiceRecorder(Context context) {
        this.context = context;
    }

    /**
     * Cancelling the earlier timer first stops an old RecordTimerTask from posting for a previous
     * recording.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        cancelled = false;
    }

    public static synchronized VoiceRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceRecorder(context);
        }

        return instance;
    }

    /**
     * 得到录音的时间
     *
     * @return recordedSeconds
     */
    public int getRecordedSeconds() {
        int ret = recordedSeconds;

        // 2 seconds gives 0 and 3 gives 3; stopRecording reports 0 as too short.
        if (ret <= minSeconds) {
            ret = 0;
        }

        return ret;
    }

    private void prepareRecorder(int millis) {
        try {
            // Any previous recorder is reset, released and dropped, so each recording gets a new
            // MediaRecorder.
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }

            if (recorder == null) {
                recorder = new MediaRecorder();
                // MediaRecorder needs this order: audio source, then output format, then encoder;
                // startRecording then sets the output file before prepare and start.
                recorder.reset();
                /**
                 * 语音源
                 */
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                /**
                 * 音频输出格式
                 */
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

                // Kept for the countdown in getRemainingSeconds and for the second count set in
                // the info callback.
                maxDurationMillis = millis;

                /**
                 * 音频编码格式
                 */
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {

                        // Only an unknown error is handled: recording is marked stopped, a failure
                        // status is posted, the timer and recorder are released, and the partial
                        // file is deleted. The two try blocks are separate, so deletion runs even
                        // if release throws.
                        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
                            synchronized (recording) {
                                recording = false;
                                try {
                                    EventBusHelper.getInstance().post(
                                            new EventRecordStatus("录音失败!请重新录音 !"));
                                    timer.cancel();
                                    mr.release();
                                    recorder = null;
                                } catch (Exception e) {
                                    LogUtil.logException(e);
                                }
                                try {
                                    File failedFile = new File(filePath);
                                    if (failedFile != null && failedFile.exists()) {
                                        failedFile.delete();
                                    }
                                } catch (Exception e) {
                                    LogUtil.logException(e);
                                }
                            }
                        }

                    }

                });

                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {

                        // The length is taken as the full limit, 30000 ms giving 30 seconds,
                        // before cleanupFile runs and a completion event marked automatic is
                        // posted.
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            synchronized (recording) {
                                recording = false;
                                recordedSeconds = maxDurationMillis / 1000;
                                timer.cancel();
                                try {
                                    recorder.release();
                                    recorder = null;

                                    cleanupFile();

                                    EventBusHelper.getInstance().post(
                                            new EventRecordComplete(
                                                    filePath.toString().trim(),
                                                    recordId,
                                                    getRecordedSeconds(), true));

                                } catch (Exception e) {
                                    LogUtil.logException(e);
                                }
                            }
                        }

                    }

                });
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    private int getMicVolume() {
        // getMaxAmplitude gives the peak since the previous call, from 0 to 32767, scaled here to
        // 0..19: 16384 gives 10 and 32767 gives 19.
        if (recorder != null) {
            // 取样范围: 数字越大,录制的语音音量会越大,最大是32767
            return recorder.getMaxAmplitude() * 10 / 16384;
        }

        return 0;
    }

    private int getRemainingSeconds() {
        int ret = 0;

        long now = System.currentTimeMillis();
        long elapsedTime = now - startTime;

        // With a 30000 ms limit and a 5000 ms window, elapsed 25000 gives 5 and 28500 gives 1, and
        // anything before 25000 or past 30000 gives 0; the division rounds down.
        if (elapsedTime >= (maxDurationMillis - warningWindowMillis)
                && elapsedTime <= maxDurationMillis) {
            ret = (int) (maxDurationMillis - elapsedTime) / 1000;
        }

        return ret;
    }

    private void cleanupFile() {
        File file = new File(filePath);
        if (file != null && file.exists()) {
            if (recordedSeconds <= minSeconds) {
                file.delete();
            } else {

                /**
                 * 更新最后修改时间
                 */
                file.setLastModified(System.currentTimeMillis());
            }
        }
    }

    /**
     * 开始录音
     */
    public void startRecording(String recordId, boolean autoStart, int millis) {

        this.recordId = recordId;

        filePath = VoiceFileManager.getInstance().getFilePath(recordId);

        startTimer();

        if (autoStart) {
            PermissionUtil.vibrate(context, 100L);
        }

        synchronized (recording) {
            try {
                prepareRecorder(millis);

                recorder.setOutputFile(filePath);
                recorder.prepare();
                recorder.start();

                // The RecordTimerTask constructor runs here, after recorder.start, and resets
                // recordedSeconds and startTime; the task first runs 500 ms later, then every 50
                // ms.
                timer.schedule(new RecordTimerTask(), 500, 50);

                recording = true;
            } catch (Exception e) {
                // A failure in preparing or starting leaves recording false, so a later
                // stopRecording does nothing.
                LogUtil.logException(e);
                timer.cancel();
                recording = false;
            }
        }
    }

    public void finishRecording() {
        // false marks the stop as not automatic in the completion event.
        if (!cancelled) {
            stopRecording(false);
        }
    }

    /**
     * 录音完成.
     *
     * @param auto
     *            是否达到了最长时间而自动结束
     */
    public void stopRecording(boolean auto) {
        synchronized (recording) {
            if (recording) {
                try {
                    timer.cancel();

                    if (recorder != null) {
                        try {
                            // stop throws RuntimeException when too little data was recorded;
                            // catching it lets release still run.
                            recorder.stop();
                        } catch (RuntimeException e) {
                            LogUtil.logException(e);
                        }

                        // Seconds are truncated: 2900 ms gives 2, which cleanupFile deletes and
                        // getRecordedSeconds turns into 0, so the too-short status is posted
                        // instead of the completion.
                        recordedSeconds = (int) Math
                                .abs((System.currentTimeMillis() - startTime) / 1000);

                        recorder.release();
                        recorder = null;
                    }

                    cleanupFile();

                    EventRecordComplete event = new EventRecordComplete(
                            filePath.toString().trim(), recordId,
                            getRecordedSeconds(), auto);
                    if (event.timeLength == 0) {
                        EventBusHelper.getInstance().post(new EventRecordStatus("时间太短了..."));
                    } else {
                        EventBusHelper.getInstance().post(event);
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }

                // Outside the try, so recording ends false even if posting throws.
                recording = false;
            }
        }
    }

    private String formatRemaining(int seconds) {
        return "剩余" + seconds + "秒";
    }

    private class RecordTimerTask extends TimerTask {
        public RecordTimerTask() {
            recordedSeconds = 0;
            startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            try {
                int remaining = getRemainingSeconds();
                if (remaining > 0) {
                    // 变更提示信息
                    EventBusHelper.getInstance().post(
                            new EventRecordStatus(formatRemaining(remaining)));

                    // With a 30000 ms limit, remaining first reads 1 just after 28000 ms have
                    // elapsed, so the recording stops there with 28 seconds.
                    if (remaining == 1) {
                        stopRecording(true);
                    }
                }

                // Posted on every run, about 20 times a second; after a stop in this same run,
                // recorder is null and 0 is posted.
                int micVolume = getMicVolume();

                // 变更音量提示
                EventBusHelper.getInstance().post(
                        new EventRecordMicVol(micVolume));

            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
    }
}
