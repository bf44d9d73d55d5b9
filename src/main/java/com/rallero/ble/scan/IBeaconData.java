/*
 * Immutable holder for the UUID, major, minor and transmit power of an iBeacon advertisement, with
 * a toString for logs.
 */
package com.rallero.ble.scan;

/**
 * The fields of an iBeacon advertisement. The UUID is kept as 32 hex digits.
 */
public class IBeaconData {

    private final String uuid;
    private final int major;
    private final int minor;
    /**
     * The power stays a signed byte, so a value with its high bit set prints as negative, e.g.
     * 0xC5 prints as -59.
     */
    private final byte txPower;

    public IBeaconData(String uuid, int major, int minor, byte txPower) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
    }

    @Override
    public String toString() {
        return "IBeaconData{" +
                "uuid='" + uuid + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                ", txPower=" + txPower +
                '}';
    }
}
