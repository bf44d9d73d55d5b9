/*
 * Decodes an Android ScanRecord into a BleAdvertiseData. parse copies the generic fields straight
 * from the record, then checks the first manufacturer-specific entry for an iBeacon layout and
 * each service-data entry for an Eddystone frame, handing the bytes to the private decoders. The
 * decoders read fixed byte offsets and return either a filled object or, for unusable Eddystone
 * input, null or an UNKNOWN frame. Every method is static and no state is kept between calls.
 */
package com.rallero.ble.scan;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.rallero.ble.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;

public class BleAdvertiseParser {

    /**
     * Returns null for a null record; otherwise it returns an object, with the iBeacon and
     * Eddystone fields left null when no matching data is found.
     */
    public static BleAdvertiseData parse(ScanRecord record) {
        if (record == null) {
            return null;
        }

        BleAdvertiseData advData = new BleAdvertiseData();
        advData.setDeviceName(record.getDeviceName());
        advData.setServiceUuids(record.getServiceUuids());
        advData.setServiceData(record.getServiceData());
        advData.setRawData(record.getBytes());

        // 解析 Manufacturer Specific Data（包含 iBeacon）
        SparseArray<byte[]> msd = record.getManufacturerSpecificData();
        if (msd != null && msd.size() > 0) {
            // SparseArray keeps its keys sorted, so index 0 is the entry with the smallest company
            // id; any further manufacturer entries are ignored.
            int companyId = msd.keyAt(0);
            byte[] data = msd.valueAt(0);

            advData.setManufacturerId(companyId);
            advData.setManufacturerData(data);

            // 23 is exactly what parseIBeacon reads (2 prefix + 16 UUID + 2 major + 2 minor + 1 TX
            // power), so the ByteBuffer reads cannot underflow; the length test also comes first
            // so that data[1] exists for isIBeacon.
            if (data != null && data.length >= 23 && isIBeacon(data)) {
                advData.setIBeaconData(parseIBeacon(data));
            }
        }

        // 解析 Eddystone
        Map<ParcelUuid, byte[]> serviceData = record.getServiceData();
        if (serviceData != null) {
            for (Map.Entry<ParcelUuid, byte[]> entry : serviceData.entrySet()) {
                // Each key whose UUID string starts with 0000feaa is decoded; if several match,
                // the last one iterated overwrites the earlier result.
                if (entry.getKey().getUuid().toString().startsWith("0000feaa")) {
                    advData.setEddystoneData(parseEddystone(entry.getValue()));
                }
            }
        }

        return advData;
    }

    // =============== iBeacon 判断 ===============
    private static boolean isIBeacon(byte[] data) {
        // Type 0x02 followed by length 0x15 (21), which is the count of bytes after the prefix: 16
        // + 2 + 2 + 1.
        return data[0] == 0x02 && data[1] == 0x15;
    }

    // =============== iBeacon 解析 ===============
    private static IBeaconData parseIBeacon(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        buffer.get();
        buffer.get(); // type + length

        byte[] uuidBytes = new byte[16];
        buffer.get(uuidBytes);
        String uuid = Utils.hexByteToHexString(uuidBytes);

        // Masking turns the signed short into an unsigned value, so bytes FF FF give 65535 instead
        // of -1.
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        byte txPower = buffer.get();

        return new IBeaconData(uuid, major, minor, txPower);
    }

    // =============== Eddystone 解析 ===============
    private static EddystoneData parseEddystone(byte[] data) {
        // Needs the frame type and at least one more byte; every case below skips byte 1 and reads
        // from index 2.
        if (data == null || data.length < 2) {
            return null;
        }

        int frameType = data[0] & 0xFF;

        switch (frameType) {
            case 0x00: // UID
                EddystoneData uid = new EddystoneData(EddystoneData.FrameType.UID);
                // copyOfRange pads with zero bytes past the end of data, so a short UID frame
                // yields zero-filled ids instead of an exception; Math.min keeps the instance
                // start from exceeding the array length.
                byte[] namespaceId = Arrays.copyOfRange(data, 2, 12);
                byte[] instanceId = Arrays.copyOfRange(data, Math.min(12, data.length), 18);
                uid.setNamespaceId(Utils.hexByteToHexString(namespaceId));
                uid.setInstanceId(Utils.hexByteToHexString(instanceId));
                return uid;

            case 0x10: // URL
                EddystoneData url = new EddystoneData(EddystoneData.FrameType.URL);
                url.setUrl(decodeUrl(Arrays.copyOfRange(data, 2, data.length)));
                return url;

            case 0x20: // TLM
                EddystoneData tlm = new EddystoneData(EddystoneData.FrameType.TLM);
                // Shorter TLM frames come back with only the frame type set and all telemetry at
                // its default of 0.
                if (data.length >= 14) {
                    int batteryVoltage = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
                    // The signed byte gives whole degrees and the next byte adds a fraction in
                    // 1/256 steps: 0x19, 0x80 gives 25 + 128/256 = 25.5.
                    float temperature = data[4] + ((data[5] & 0xFF) / 256f);
                    // Both big-endian 32-bit counters are built in long arithmetic with 0xFFL
                    // masks, so values above 2^31 stay positive.
                    long advCount = ((data[6] & 0xFFL) << 24) | ((data[7] & 0xFFL) << 16) |
                            ((data[8] & 0xFFL) << 8) | (data[9] & 0xFFL);
                    long uptime = ((data[10] & 0xFFL) << 24) | ((data[11] & 0xFFL) << 16) |
                            ((data[12] & 0xFFL) << 8) | (data[13] & 0xFFL);
                    // The raw value is divided by 1000: bytes 0x0B 0xB8 = 3000 become 3.0.
                    tlm.setBatteryVoltage(batteryVoltage / 1000f);
                    tlm.setTemperature(temperature);
                    tlm.setAdvCount(advCount);
                    tlm.setUptime(uptime);
                }
                return tlm;

            default:
                // Frame types other than 0x00, 0x10 and 0x20 carry only the UNKNOWN tag.
                return new EddystoneData(EddystoneData.FrameType.UNKNOWN);
        }
    }

    private static String decodeUrl(byte[] data) {
        String[] schemes = {"http://www.", "https://www.", "http://", "https://"};
        String[] codes = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/", ".com",
                ".org", ".edu", ".net", ".info", ".biz", ".gov"};

        // Empty input, which comes from a URL frame of exactly 2 bytes, yields a null URL.
        if (data.length == 0) return null;
        byte schemeCode = data[0];
        StringBuilder url = new StringBuilder();

        // Scheme codes outside 0 to 3, including negative bytes, add no prefix.
        if (schemeCode >= 0 && schemeCode < 4) url.append(schemes[schemeCode]);

        for (int i = 1; i < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b < codes.length) url.append(codes[b]);
            else url.append((char) b);
        }
        return url.toString();
    }
}
