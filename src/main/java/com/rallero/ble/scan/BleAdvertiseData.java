/*
 * Holds the fields decoded from one BLE advertisement: the name, service UUIDs and service data,
 * the first manufacturer-specific entry, optional iBeacon and Eddystone decodings, and the raw
 * record bytes. BleAdvertiseParser fills it through the setters. The setters store references
 * directly, so the lists, maps and arrays are the same objects that were passed in.
 */
package com.rallero.ble.scan;

import android.os.ParcelUuid;

import com.rallero.ble.Utils;

import java.util.List;
import java.util.Map;

public class BleAdvertiseData {

    private String deviceName;
    private List<ParcelUuid> serviceUuids;
    private Map<ParcelUuid, byte[]> serviceData;
    private EddystoneData eddystoneData;
    /**
     * Stays 0 when the advertisement has no manufacturer-specific data, because the parser sets it
     * only inside that branch; a 0 therefore does not distinguish absence from a real id of 0.
     */
    private int manufacturerId;
    private byte[] manufacturerData;
    /**
     * Null unless the manufacturer data is at least 23 bytes long and starts with the iBeacon
     * prefix.
     */
    private IBeaconData iBeaconData;
    /**
     * Whole scan record bytes as returned by ScanRecord.getBytes().
     */
    private byte[] rawData;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public void setServiceUuids(List<ParcelUuid> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    public Map<ParcelUuid, byte[]> getServiceData() {
        return serviceData;
    }

    public void setServiceData(Map<ParcelUuid, byte[]> serviceData) {
        this.serviceData = serviceData;
    }

    public EddystoneData getEddystoneData() {
        return eddystoneData;
    }

    public void setEddystoneData(EddystoneData eddystoneData) {
        this.eddystoneData = eddystoneData;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(int manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public byte[] getManufacturerData() {
        return manufacturerData;
    }

    public void setManufacturerData(byte[] manufacturerData) {
        this.manufacturerData = manufacturerData;
    }

    public IBeaconData getIBeaconData() {
        return iBeaconData;
    }

    public void setIBeaconData(IBeaconData iBeaconData) {
        this.iBeaconData = iBeaconData;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @Override
    public String toString() {
        // Byte arrays are rendered as hex through Utils, so the string shows their contents rather
        // than the array identity that plain concatenation would print; null arrays print as
        // "null".
        return "BleAdvertiseData{" +
                "deviceName='" + deviceName + '\'' +
                ", serviceUuids=" + serviceUuids +
                ", serviceData=" + serviceData +
                ", eddystoneData=" + eddystoneData +
                ", manufacturerId=" + manufacturerId +
                ", manufacturerData=" + (manufacturerData == null ? "null" : Utils.hexByteToHexString(manufacturerData)) +
                ", iBeaconData=" + iBeaconData +
                ", rawData=" + (rawData == null ? "null" : Utils.hexByteToHexString(rawData)) +
                '}';
    }
}
