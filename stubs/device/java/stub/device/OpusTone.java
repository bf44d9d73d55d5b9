package stub.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the recording-device stand-in (no device exists here): real Opus audio, made on this
 * machine by ffmpeg from a generated tone (16 kHz mono, 64 kbit/s constant, 20 ms packets).
 */
public final class OpusTone {

    private OpusTone() {
    }

    /** The Opus packets of a tone, without the OpusHead and OpusTags packets. */
    public static List<byte[]> packets(int hz, double seconds) {
        try {
            Process ffmpeg = new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-v", "error",
                    "-f", "lavfi", "-i", "sine=frequency=" + hz + ":sample_rate=16000:duration=" + seconds,
                    "-ac", "1", "-c:a", "libopus", "-b:a", "64k", "-vbr", "off", "-frame_duration", "20",
                    "-f", "ogg", "-").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            byte[] ogg = ffmpeg.getInputStream().readAllBytes();
            if (ffmpeg.waitFor() != 0) {
                throw new IOException("ffmpeg failed");
            }
            List<byte[]> packets = oggPackets(ogg);
            return new ArrayList<>(packets.subList(2, packets.size()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** The device's file layout: each packet as [2-byte little-endian length][packet]. */
    public static byte[] deviceLayout(List<byte[]> packets) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : packets) {
            out.write(p.length & 0xFF);
            out.write(p.length >> 8);
            out.writeBytes(p);
        }
        return out.toByteArray();
    }

    /** Packets of an Ogg stream: a lacing value below 255 ends a packet. */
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
}
