/*
 * Converts a recording stored in the device's length-prefixed Opus layout with Opus2Ogg, then
 * checks the result with ffprobe and ffmpeg. The output must be mono Ogg Opus at 48 kHz, last the
 * recorded 3 s and decode without errors.
 */
package com.obreren.ai.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.OpusTone;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Opus2OggTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs a command with stderr merged into stdout and reads all of its output before waiting, so
     * a full pipe cannot stall it; on a non-zero exit that output becomes the failure message.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    @Test
    public void deviceOpusBecomesOggOpusOfTheRecordedLength() throws Exception {
        // A 3 s tone as the device stores it: [2-byte little-endian length][Opus packet].
        File device = new File(tmp.getRoot(), "rec.opus");
        Files.write(device.toPath(), OpusTone.deviceLayout(OpusTone.packets(440, 3)));
        File ogg = new File(tmp.getRoot(), "rec_temp.ogg");

        Opus2Ogg.convertOpus2Ogg(device.getPath(), ogg.getPath());

        // default=nw=1 prints bare key=value lines with the stream entries first, so the expected
        // prefix pins codec, rate, channels and container in that order.
        String probe = run("/usr/bin/ffprobe", "-v", "error", "-show_entries",
                "format=format_name,duration:stream=codec_name,sample_rate,channels", "-of", "default=nw=1", ogg.getPath());
        assertTrue(probe, probe.startsWith("codec_name=opus\nsample_rate=48000\nchannels=1\nformat_name=ogg\nduration="));
        // The duration is the rest of the output after "duration="; it must be 3 s to within 0.03
        // s.
        double duration = Double.parseDouble(probe.substring(probe.indexOf("duration=") + 9).trim());
        assertEquals(3.0, duration, 0.03);
        // Decoding the whole file reports no damaged pages or packets.
        assertEquals("", run("/usr/bin/ffmpeg", "-nostdin", "-v", "error", "-i", ogg.getPath(), "-f", "null", "-"));
    }
}
