// Stand-in for ffmpeg-kit's MediaInformation, because no ffmpeg-kit artifact is served here.
package com.antonkarpenko.ffmpegkit;

public class MediaInformation {

    private final String duration;

    MediaInformation(String duration) {
        this.duration = duration;
    }

    /** Seconds as ffprobe prints them, e.g. "2.000000". */
    public String getDuration() {
        return duration;
    }
}
