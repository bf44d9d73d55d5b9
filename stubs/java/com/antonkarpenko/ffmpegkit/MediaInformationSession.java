// Stand-in for ffmpeg-kit's MediaInformationSession, because no ffmpeg-kit artifact is served
// here.
package com.antonkarpenko.ffmpegkit;

public class MediaInformationSession {

    private final MediaInformation mediaInformation;

    MediaInformationSession(MediaInformation mediaInformation) {
        this.mediaInformation = mediaInformation;
    }

    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }
}
