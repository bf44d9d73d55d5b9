package com.rallero.ble.frame;

import java.util.UUID;

/**
 * One GATT notification: the service and characteristic it came from and its value.
 */
public class Frame {

    private final UUID mServiceUuid;
    private final UUID mCharacteristicUuid;
    private final byte[] mData;

    public Frame(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        mServiceUuid = serviceUuid;
        mCharacteristicUuid = characteristicUuid;
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
