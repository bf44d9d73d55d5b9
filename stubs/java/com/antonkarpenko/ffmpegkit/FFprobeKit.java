// Stand-in for ffmpeg-kit's FFprobeKit, because no ffmpeg-kit artifact is served here. It asks the
// system's /usr/bin/ffprobe for the container duration.
package com.antonkarpenko.ffmpegkit;

import java.util.List;

public class FFprobeKit {

    /** The session's information is null when ffprobe fails or reports no duration. */
    public static MediaInformationSession getMediaInformation(String path) {
        Session session = FFmpegKit.run(List.of("/usr/bin/ffprobe", "-v", "error",
                "-show_entries", "format=duration", "-of", "default=noprint_wrappers=1:nokey=1", path));
        String duration = session.getAllLogsAsString().trim();
        if (!ReturnCode.isSuccess(session.getReturnCode()) || duration.isEmpty() || "N/A".equals(duration)) {
            return new MediaInformationSession(null);
        }
        return new MediaInformationSession(new MediaInformation(duration));
    }
}
