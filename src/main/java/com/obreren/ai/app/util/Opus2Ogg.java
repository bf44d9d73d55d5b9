/*
 * Writes Ogg pages in order: convert puts the OpusHead and OpusTags packets on pages of their own,
 * then reads length-prefixed packets and appends each to the pending page held in lacing and body.
 * flush turns the pending bytes into a page carrying the running granule position and page number,
 * checksums it and clears both buffers.
 */
package com.obreren.ai.app.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Wraps the device's raw Opus recording into an Ogg Opus file (RFC 7845).
 * <p>
 * Device .opus layout: a plain sequence of frames, each a 2-byte little-endian length followed by
 * one Opus packet of that length; mono, 16 kHz input rate. A trailing incomplete frame (a transfer
 * cut short) is dropped. Each packet's duration is read from its TOC byte (RFC 6716 3.1), so 20 ms
 * frames and any other frame size give the right granule positions. Pre-skip is 312 samples at
 * 48 kHz, the libopus encoder delay.
 */
public class Opus2Ogg {
    private static final int PRE_SKIP = 312;
    private static final int INPUT_RATE = 16000;
    private static final int SERIAL = 0x0F0F0F0F;
    /**
     * Lookup table for the page checksum, one entry per byte value, filled by the static block.
     */
    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int r = i << 24;
            for (int j = 0; j < 8; j++) {
                r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04C11DB7 : r << 1;
            }
            CRC_TABLE[i] = r;
        }
    }

    public static void convertOpus2Ogg(String inPath, String outPath) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inPath)));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath))) {
            new Opus2Ogg(out).convert(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private final OutputStream out;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private final ByteArrayOutputStream lacing = new ByteArrayOutputStream();
    private int sequence;
    private long granule;

    private Opus2Ogg(OutputStream out) {
        this.out = out;
    }

    private void convert(DataInputStream in) throws IOException {
        // OpusHead is 19 bytes; output gain and mapping family stay zero from the fresh array.
        byte[] head = ascii("OpusHead", 19);
        head[8] = 1; // version
        head[9] = 1; // channels
        putLe(head, 10, PRE_SKIP, 2);
        putLe(head, 12, INPUT_RATE, 4);
        addPacket(head);
        flush(0x02);

        byte[] vendor = "Opus2Ogg".getBytes(StandardCharsets.US_ASCII);
        // Magic, vendor length, vendor string, then a comment count left zero in the last four
        // bytes.
        byte[] tags = ascii("OpusTags", 8 + 4 + vendor.length + 4);
        putLe(tags, 8, vendor.length, 4);
        System.arraycopy(vendor, 0, tags, 12, vendor.length);
        addPacket(tags);
        flush(0);

        byte[] packet = readPacket(in);
        while (packet != null) {
            // Reading one packet ahead tells whether this is the last one, so it goes out on a
            // page flagged 0x04, end of stream.
            byte[] next = readPacket(in);
            // A page holds at most 255 lacing values and a packet needs length/255 + 1 of them;
            // e.g. a 600-byte packet takes 3, so the pending page is closed first when they would
            // not fit.
            if (lacing.size() + packet.length / 255 + 1 > 255) {
                flush(0);
            }
            addPacket(packet);
            // The granule counts 48 kHz samples through the last packet added, which is the value
            // the page closed after it records.
            granule += samples(packet);
            if (next == null) {
                flush(0x04);
            }
            packet = next;
        }
    }

    private static byte[] readPacket(DataInputStream in) throws IOException {
        try {
            int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
            byte[] packet = new byte[length];
            in.readFully(packet);
            return packet;
        } catch (EOFException e) {
            return null;
        }
    }

    /** Samples at 48 kHz in one Opus packet, from its TOC byte. */
    private static int samples(byte[] packet) {
        // E.g. TOC 0x78: config 15 is odd, giving 960 samples per frame, and code 0 means one
        // frame, so 960 samples or 20 ms.
        int toc = packet[0] & 0xFF;
        int config = toc >> 3;
        int frameSize;
        if (config < 12) {
            frameSize = new int[]{480, 960, 1920, 2880}[config & 3];
        } else if (config < 16) {
            frameSize = (config & 1) == 0 ? 480 : 960;
        } else {
            frameSize = 120 << (config & 3);
        }
        int code = toc & 3;
        int frames = code == 0 ? 1 : code < 3 ? 2 : packet[1] & 0x3F;
        return frameSize * frames;
    }

    private void addPacket(byte[] packet) {
        int left = packet.length;
        while (left >= 255) {
            lacing.write(255);
            left -= 255;
        }
        // The value below 255 ends the packet, so a length that is a multiple of 255 gets a
        // trailing 0, e.g. 510 gives 255, 255, 0.
        lacing.write(left);
        body.write(packet, 0, packet.length);
    }

    private void flush(int flags) throws IOException {
        byte[] page = new byte[27 + lacing.size() + body.size()];
        System.arraycopy("OggS".getBytes(StandardCharsets.US_ASCII), 0, page, 0, 4);
        page[5] = (byte) flags;
        putLe(page, 6, granule, 8);
        putLe(page, 14, SERIAL, 4);
        putLe(page, 18, sequence++, 4);
        page[26] = (byte) lacing.size();
        System.arraycopy(lacing.toByteArray(), 0, page, 27, lacing.size());
        System.arraycopy(body.toByteArray(), 0, page, 27 + lacing.size(), body.size());
        // The checksum is computed while its field at bytes 22 to 25 is still zero, then written
        // into that field.
        int crc = 0;
        for (byte b : page) {
            crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) ^ b) & 0xFF];
        }
        putLe(page, 22, crc, 4);
        out.write(page);
        lacing.reset();
        body.reset();
    }

    private static byte[] ascii(String magic, int size) {
        byte[] bytes = new byte[size];
        System.arraycopy(magic.getBytes(StandardCharsets.US_ASCII), 0, bytes, 0, magic.length());
        return bytes;
    }

    private static void putLe(byte[] bytes, int offset, long value, int count) {
        for (int i = 0; i < count; i++) {
            // Writes the low count bytes, least significant first; e.g. 312 with count 2 gives
            // 0x38, 0x01.
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
