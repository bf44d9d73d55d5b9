/*
 * Carries the result of decoding one Eddystone service-data frame. The frame type is fixed at
 * construction and determines which other fields the parser fills: namespace and instance ids for
 * UID, the URL for URL, and battery, temperature, advertisement count and uptime for TLM. Fields a
 * frame does not use stay null or 0.
 */
package com.rallero.ble.scan;

public class EddystoneData {

    public enum FrameType {
        UID,
        URL,
        TLM,
        UNKNOWN
    }

    private final FrameType frameType;
    private String namespaceId;
    private String instanceId;
    private String url;
    /**
     * In volts, because the parser divides the raw value by 1000.
     */
    private float batteryVoltage;
    /**
     * Degrees at 1/256 resolution, made from a signed integer byte plus a fraction byte.
     */
    private float temperature;
    /**
     * Unsigned 32-bit counter held in a long so that its full range stays non-negative.
     */
    private long advCount;
    private long uptime;

    public EddystoneData(FrameType frameType) {
        this.frameType = frameType;
    }

    public FrameType getFrameType() {
        return frameType;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public long getAdvCount() {
        return advCount;
    }

    public void setAdvCount(long advCount) {
        this.advCount = advCount;
    }

    public long getUptime() {
        return uptime;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    @Override
    public String toString() {
        return "EddystoneData{" +
                "frameType=" + frameType +
                ", namespaceId='" + namespaceId + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", url='" + url + '\'' +
                ", batteryVoltage=" + batteryVoltage +
                ", temperature=" + temperature +
                ", advCount=" + advCount +
                ", uptime=" + uptime +
                '}';
    }
}
