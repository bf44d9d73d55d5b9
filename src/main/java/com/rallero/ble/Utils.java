package com.rallero.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte helpers for the device protocol: little-endian numbers and upper-case hex text.
 */
public class Utils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Reads the first 4 bytes as a little-endian int. Example: 03 02 01 00 gives 0x010203.
     */
    public static int bb_to_int_le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Reads the first 2 bytes as a little-endian short. Example: 1A 00 gives 0x001A.
     */
    public static short bb_to_short_le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public static byte[] int_to_bb_le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    public static byte[] short_to_bb_le(short value) {
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(value).array();
    }

    /**
     * Two upper-case hex digits, e.g. 0x2F gives "2F".
     */
    public static String byteToHexString(byte b) {
        return new String(new char[]{HEX[(b >> 4) & 0x0F], HEX[b & 0x0F]});
    }

    /**
     * Two upper-case hex digits per byte with no separator, e.g. {0x20, 0x01} gives "2001".
     */
    public static String hexByteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Parses hex pairs in either case, e.g. "2F" gives {0x2F}.
     */
    public static byte[] hexStringToHexByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Turns 12 hex digits into the colon form MacAddress.fromString takes, e.g. "a1b2c3d4e5f6"
     * gives "A1:B2:C3:D4:E5:F6".
     */
    public static String formatMacAddress(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return sb.toString().toUpperCase();
    }
}
