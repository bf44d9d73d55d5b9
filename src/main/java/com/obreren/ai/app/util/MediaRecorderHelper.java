/*
 * Drives one MediaRecorder that records the microphone into an AAC/MPEG-4 file at a path set
 * beforehand. The call order is setOutputPath, then start, then stop or release. stop and every
 * failure path release the recorder, so the next start builds a new one. The isRecording flag
 * refuses a second start and makes stop a no-op while idle.
 */
package com.obreren.ai.app.util;

import android.media.MediaRecorder;

import java.io.IOException;

public class MediaRecorderHelper {

    private MediaRecorder recorder;
    private boolean isRecording = false;
    private String outputPath;

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public boolean start() {
        if (isRecording || outputPath == null || outputPath.trim().isEmpty()) {
            return false;
        }
        try {
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then format, then encoder and its
            // settings, then the output file, and only then prepare. Reordering these calls makes
            // them throw IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 128000 bits per second comes to 16000 bytes of audio per second.
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(128000);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
            isRecording = true;
            return true;
        } catch (IOException | RuntimeException e) {
            releaseInternal();
            return false;
        }
    }

    public boolean stop() {
        if (!isRecording || recorder == null) {
            return false;
        }
        try {
            // MediaRecorder.stop throws RuntimeException when no valid audio was captured, for
            // example right after start; false is returned in that case.
            recorder.stop();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            releaseInternal();
        }
    }

    public void release() {
        releaseInternal();
    }

    private void releaseInternal() {
        if (recorder != null) {
            try {
                recorder.reset();
                recorder.release();
            } catch (Exception ignored) {
            }
            recorder = null;
        }
        isRecording = false;
    }
}
