/*
 * Holds the characteristic UUIDs of one GATT service, grouped by what each characteristic
 * supports. Discovery fills it in, and notification setup reads it. The single-valued slots stay
 * null when no characteristic has that property. The notify and indicate lists accumulate entries
 * in discovery order and accept duplicates.
 */
package com.rallero.ble.master;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServiceProfile {

    private final UUID serviceUuid;
    private final List<UUID> notifyUuids = new ArrayList<>();
    private final List<UUID> indicateUuids = new ArrayList<>();
    /**
     * A later setReadUuid call overwrites this value; the same holds for the two write slots.
     */
    private UUID readUuid;
    private UUID writeUuid;
    private UUID writeNoResponseUuid;

    public ServiceProfile(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getReadUuid() {
        return readUuid;
    }

    public void setReadUuid(UUID readUuid) {
        this.readUuid = readUuid;
    }

    public UUID getWriteUuid() {
        return writeUuid;
    }

    public void setWriteUuid(UUID writeUuid) {
        this.writeUuid = writeUuid;
    }

    public UUID getWriteNoResponseUuid() {
        return writeNoResponseUuid;
    }

    public void setWriteNoResponseUuid(UUID writeNoResponseUuid) {
        this.writeNoResponseUuid = writeNoResponseUuid;
    }

    /**
     * Returns the live list, not a copy, so changes by a caller show up in this profile.
     */
    public List<UUID> getNotifyUuids() {
        return notifyUuids;
    }

    public void addNotifyUuid(UUID notifyUuid) {
        this.notifyUuids.add(notifyUuid);
    }

    public List<UUID> getIndicateUuids() {
        return indicateUuids;
    }

    public void addIndicateUuid(UUID indicateUuid) {
        this.indicateUuids.add(indicateUuid);
    }

    /**
     * Used for the discovery log line; empty slots print as null.
     */
    @Override
    public String toString() {
        return "ServiceProfile{" +
                "service=" + serviceUuid +
                ", read=" + readUuid +
                ", write=" + writeUuid +
                ", writeNoResponse=" + writeNoResponseUuid +
                ", notify=" + notifyUuids +
                ", indicate=" + indicateUuids +
                '}';
    }
}
