// Stand-in for ffmpeg-kit's FFmpegKit (com.antonkarpenko:ffmpeg-kit-*), because no ffmpeg-kit
// artifact is served here. It hands the command on to the system's /usr/bin/ffmpeg.
package com.antonkarpenko.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {

    /** Splits command as ffmpeg-kit does (spaces, with '...' and "..." quoting) and runs it. */
    public static Session execute(String command) {
        List<String> args = new ArrayList<>();
        args.add("/usr/bin/ffmpeg");
        // Added to every run, unlike ffmpeg-kit, whose commands go to its bundled library as
        // given.
        args.add("-nostdin");
        args.addAll(parseArguments(command));
        return run(args);
    }

    static Session run(List<String> args) {
        try {
            Process process = new ProcessBuilder(args)
                    .redirectErrorStream(true)
                    .start();
            String logs;
            try (InputStream in = process.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                logs = out.toString(StandardCharsets.UTF_8);
            }
            return new Session(new ReturnCode(process.waitFor()), logs);
        } catch (IOException e) {
            // Launch failure gives code 1 with the exception text as logs; interruption gives 255,
            // ffmpeg-kit's code for a cancelled session.
            return new Session(new ReturnCode(1), String.valueOf(e));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new Session(new ReturnCode(255), String.valueOf(e));
        }
    }

    static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inToken = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inToken = true;
            } else if (c == ' ') {
                if (inToken) {
                    args.add(current.toString());
                    current.setLength(0);
                    inToken = false;
                }
            } else {
                current.append(c);
                inToken = true;
            }
        }
        if (inToken) {
            args.add(current.toString());
        }
        return args;
    }
}
