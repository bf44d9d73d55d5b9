/*
 * Serializable value object for one device record: name, MAC address, standard number, serial
 * number, bind status, protocol version and signal strength, all public and set directly.
 */
package com.rallero.business;

import java.io.Serializable;
import java.util.Objects;

public class Device implements Serializable {

    public String name;// 设备名称
    public String address;// 设备MAC地址
    public String no;// 设备标准编号
    public String sn;// 设备序列号
    public int bindStatus;// 绑定状态
    public String protocolVersion;// 协议版本号
    public int rssi;

    /**
     * Equality compares every field except rssi, so one device seen with a different signal
     * strength still counts as equal; the string fields go through Objects.equals, which treats
     * two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Device device = (Device) o;
        return bindStatus == device.bindStatus &&
                Objects.equals(name, device.name) &&
                Objects.equals(address, device.address) &&
                Objects.equals(no, device.no) &&
                Objects.equals(sn, device.sn) &&
                Objects.equals(protocolVersion, device.protocolVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address, no, sn, bindStatus, protocolVersion);
    }

    @Override
    public String toString() {
        return "Device{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", no='" + no + '\'' +
                ", sn='" + sn + '\'' +
                ", bindStatus=" + bindStatus +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", rssi=" + rssi +
                '}';
    }
}
