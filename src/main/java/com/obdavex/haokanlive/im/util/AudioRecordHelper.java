package com.obdavex.haokanlive.im.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音
 *
 * Records one voice message at a time with MediaRecorder into a new file of the chat's audio
 * folder, and reports the microphone level while recording.
 */
public class AudioRecordHelper {

    /**
     * Told once the recorder is running.
     */
    public interface RecordCallback {
        void onPrepared();
    }

    private MediaRecorder recorder;
    private String currentFilePath;
    private boolean recording;
    private RecordCallback recordCallback;

    public void setRecordCallback(RecordCallback callback) {
        this.recordCallback = callback;
    }

    /**
     * Starts recording into a new file and then tells the callback. When the microphone or the file
     * cannot be used nothing is recorded and the callback is not told.
     */
    public void prepareAudio() {
        // An earlier recording still running is stopped and freed first, so only one MediaRecorder
        // holds the microphone; its file is kept, not deleted.
        release();
        File file = FileUtil.createFile(FileUtil.FileType.AUDIO);
        if (file == null) {
            return;
        }
        currentFilePath = file.getAbsolutePath();
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder and output file, then
            // prepare and start. Setting them out of order throws IllegalStateException, which the
            // catch below handles.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(currentFilePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the new, empty file is deleted and the path cleared, so
            // getCurrentFilePath never names a file that holds no recording.
            mediaRecorder.release();
            file.delete();
            currentFilePath = null;
            return;
        }
        recorder = mediaRecorder;
        // recording becomes true only after start succeeded, so getVoiceLevel never polls a
        // recorder that is not running.
        recording = true;
        if (recordCallback != null) {
            recordCallback.onPrepared();
        }
    }

    /**
     * The microphone level as 1 to maxLevel; 1 while not recording.
     */
    public int getVoiceLevel(int maxLevel) {
        if (recording && recorder != null) {
            try {
                // getMaxAmplitude is the peak since the last call, at most 32767.
                int level = maxLevel * recorder.getMaxAmplitude() / 32768 + 1;
                // With maxLevel 7: peak 0 gives 1, peak 16384 gives 4 (7 * 16384 / 32768 = 3, plus
                // 1), and peak 32767 gives 7. The min only guards the top.
                return Math.min(level, maxLevel);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * Ends the recording and keeps its file (getCurrentFilePath still names it).
     */
    public void release() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop fails when no audio was captured; the file is then unusable.
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        // Cleared even when there was no recorder, so after any release getVoiceLevel returns 1.
        recording = false;
    }

    /**
     * Ends the recording and deletes its file.
     */
    public void cancel() {
        release();
        if (currentFilePath != null) {
            new File(currentFilePath).delete();
            currentFilePath = null;
        }
    }

    /**
     * Drops a recording too short to send: ends it and deletes its file.
     */
    public void discard() {
        cancel();
    }

    /**
     * The file of the current (or just ended) recording, or null.
     */
    public String getCurrentFilePath() {
        return currentFilePath;
    }
}
