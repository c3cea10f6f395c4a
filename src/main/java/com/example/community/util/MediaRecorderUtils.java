package com.example.community.util;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具: records the microphone into the given file (AAC in an MPEG-4 container).
 */
public class MediaRecorderUtils {
    private static final String TAG = "MediaRecorderUtils";
    private MediaRecorder mediaRecorder;

    /**
     * 开始录音
     */
    public void start(File file) {
        release();
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start: " + e);
            release();
        }
    }

    /**
     * 停止录音
     */
    public void stop() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() right after start() has no valid data to finish the file with.
                Log.e(TAG, "stop: " + e);
            }
            release();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
