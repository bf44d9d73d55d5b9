/*
 * Immutable view of a device: id, name, serial, in-use flag, a BLE state and the local Device
 * object. Changes are made by copying, where the copyWith methods swap the Device, the state or
 * both. Diffing keys on the serial, while equals and hashCode compare all six fields, so a copy
 * with a new state keeps the same diff id but is not equal to its source.
 */
package com.obreren.ai.app.data.entity;

import com.rallero.ble.master.BleMaster;
import com.rallero.business.Device;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.util.Objects;

public class DeviceDto implements SlimAdapter.Diffable {

    public final Long id;
    public final String name;
    public final String sn;
    public final boolean isUse;
    public final BleMaster.StateName stateName;
    public final Device localDevice;

    public DeviceDto(Long id,
                     String name,
                     String sn,
                     boolean isUse,
                     BleMaster.StateName stateName,
                     Device localDevice) {
        this.id = id;
        this.name = name;
        this.sn = sn;
        this.isUse = isUse;
        this.stateName = stateName;
        this.localDevice = localDevice;
    }

    /**
     * Keeps the current stateName; only localDevice changes.
     */
    public DeviceDto copyWithDevice(Device localDevice) {
        return new DeviceDto(
                this.id,
                this.name,
                this.sn,
                this.isUse,
                this.stateName,
                localDevice
        );
    }

    /**
     * Replaces both values in one copy instead of chaining two single-field copies.
     */
    public DeviceDto copyWithDevice(Device localDevice, BleMaster.StateName stateName) {
        return new DeviceDto(
                this.id,
                this.name,
                this.sn,
                this.isUse,
                stateName,
                localDevice
        );
    }

    public DeviceDto copyWithState(BleMaster.StateName stateName) {
        return new DeviceDto(
                this.id,
                this.name,
                this.sn,
                this.isUse,
                stateName,
                this.localDevice
        );
    }

    @Override
    public Object getDiffId() {
        return sn;
    }

    /**
     * A null or an object of another class gives false; otherwise each field is compared with
     * Objects.equals, which treats two nulls as equal and boxes isUse, and localDevice equality
     * rests on Device's own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        DeviceDto deviceDto = (DeviceDto) o;
        return Objects.equals(id, deviceDto.id) && Objects.equals(name, deviceDto.name) && Objects.equals(sn, deviceDto.sn) && Objects.equals(isUse, deviceDto.isUse) && Objects.equals(stateName, deviceDto.stateName) && Objects.equals(localDevice, deviceDto.localDevice);
    }

    /**
     * Hashes the same six fields equals compares, keeping the two consistent for hash-based
     * collections.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name, sn, isUse, stateName, localDevice);
    }

}
