// Stand-in for ffmpeg-kit's Session, because no ffmpeg-kit artifact is served here: the result of
// one finished ffmpeg run.
package com.antonkarpenko.ffmpegkit;

public class Session {

    private final ReturnCode returnCode;
    private final String logs;

    Session(ReturnCode returnCode, String logs) {
        this.returnCode = returnCode;
        this.logs = logs;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getAllLogsAsString() {
        return logs;
    }
}
