package com.obreren.ai.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Opus2OggTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** Packets of an Ogg file: lacing values below 255 end a packet. */
    private static List<byte[]> oggPackets(byte[] ogg) {
        List<byte[]> packets = new ArrayList<>();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < ogg.length) {
            int segments = ogg[pos + 26] & 0xFF;
            int data = pos + 27 + segments;
            for (int i = 0; i < segments; i++) {
                int lace = ogg[pos + 27 + i] & 0xFF;
                packet.write(ogg, data, lace);
                data += lace;
                if (lace < 255) {
                    packets.add(packet.toByteArray());
                    packet.reset();
                }
            }
            pos = data;
        }
        return packets;
    }

    @Test
    public void deviceOpusBecomesOggOpusOfTheRecordedLength() throws Exception {
        File source = new File(tmp.getRoot(), "tone.ogg");
        run("/usr/bin/ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=16000:duration=3",
                "-ac", "1", "-c:a", "libopus", "-b:a", "32k", source.getPath());
        // Device layout: [2-byte little-endian length][Opus packet], without OpusHead/OpusTags.
        File device = new File(tmp.getRoot(), "rec.opus");
        List<byte[]> packets = oggPackets(Files.readAllBytes(source.toPath()));
        try (FileOutputStream out = new FileOutputStream(device)) {
            for (byte[] p : packets.subList(2, packets.size())) {
                out.write(new byte[]{(byte) p.length, (byte) (p.length >> 8)});
                out.write(p);
            }
        }
        File ogg = new File(tmp.getRoot(), "rec_temp.ogg");

        Opus2Ogg.convertOpus2Ogg(device.getPath(), ogg.getPath());

        String probe = run("/usr/bin/ffprobe", "-v", "error", "-show_entries",
                "format=format_name,duration:stream=codec_name,sample_rate,channels", "-of", "default=nw=1", ogg.getPath());
        assertTrue(probe, probe.startsWith("codec_name=opus\nsample_rate=48000\nchannels=1\nformat_name=ogg\nduration="));
        double duration = Double.parseDouble(probe.substring(probe.indexOf("duration=") + 9).trim());
        assertEquals(3.0, duration, 0.03);
        // Decoding the whole file reports no damaged pages or packets.
        assertEquals("", run("/usr/bin/ffmpeg", "-nostdin", "-v", "error", "-i", ogg.getPath(), "-f", "null", "-"));
    }
}
