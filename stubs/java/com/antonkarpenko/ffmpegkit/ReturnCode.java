// Stand-in for ffmpeg-kit's ReturnCode, because no ffmpeg-kit artifact is served here: the exit
// status of the ffmpeg process.
package com.antonkarpenko.ffmpegkit;

public class ReturnCode {

    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == 0;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
