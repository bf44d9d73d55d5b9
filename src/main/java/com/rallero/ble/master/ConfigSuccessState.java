/*
 * Implements the configured, data-ready stage: connect, discover and config requests are only
 * logged and ignored, while writes, reads and heartbeats turn asynchronous GATT operations into
 * blocking calls. Each data method registers a throwaway callback on the owning BleMaster, starts
 * the GATT operation, waits on a latch for up to 10 seconds for the matching callback and then
 * removes the callback. Heartbeats go through the HeartbeatProvider when one is set and otherwise
 * reuse the write path.
 */
package com.rallero.ble.master;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import com.rallero.log.Logger;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Active data-plane state; read/write/heartbeat operations are handled here.
 */
class ConfigSuccessState extends State {

    private static final String TAG = "BleMaster";

    @Override
    void handleConnect() {
        Logger.w(TAG, "ConfigSuccessState can not handleConnect");
    }

    @Override
    void handleDiscoverServices() {
        Logger.w(TAG, "ConfigSuccessState can not handleDiscoverServices");
    }

    @Override
    void handleConfig() {
        Logger.w(TAG, "already config");
    }

    /**
     * Blocks the current thread until the {@code onCharacteristicWrite} callback fires or 10 s
     * elapses.
     */
    @Override
    boolean handleWriteData(UUID serviceUuid, byte[] data, boolean noResponse) {
        Logger.i(TAG, "handleWriteData service=" + serviceUuid + " len=" + data.length + " noResponse=" + noResponse);
        ServiceProfile profile = mStateContext.mServiceProfiles.get(serviceUuid);
        if (profile == null) {
            Logger.w(TAG, "no profile for service " + serviceUuid);
            return false;
        }
        UUID characteristicUuid;
        int writeType;
        // With noResponse set, the dedicated no-response characteristic is chosen first and the
        // normal write characteristic is the fallback; either way the write type is
        // WRITE_TYPE_NO_RESPONSE. Without noResponse only the normal write characteristic is
        // accepted.
        if (noResponse) {
            if (profile.getWriteNoResponseUuid() != null) {
                characteristicUuid = profile.getWriteNoResponseUuid();
            } else if (profile.getWriteUuid() != null) {
                characteristicUuid = profile.getWriteUuid();
            } else {
                Logger.w(TAG, "no write characteristic for service " + serviceUuid);
                return false;
            }
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        } else {
            if (profile.getWriteUuid() != null) {
                characteristicUuid = profile.getWriteUuid();
            } else {
                Logger.w(TAG, "no write characteristic for service " + serviceUuid);
                return false;
            }
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        }
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand its outcome back to this method. It
        // stays false on timeout, so a write whose callback never arrives returns false.
        Boolean[] op = {false};
        BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                op[0] = status == BluetoothGatt.GATT_SUCCESS;
                countDownLatch.countDown();
            }
        };
        // Registered before the write is started so a fast callback is not missed. The callback
        // does not check which characteristic completed, so any write completion during the wait
        // releases the latch.
        mStateContext.addGattCallback(bluetoothGattCallback);

        BluetoothGattCharacteristic characteristic = mStateContext.mBluetoothGatt.
                getService(serviceUuid).getCharacteristic(characteristicUuid);
        characteristic.setWriteType(writeType);
        characteristic.setValue(data);
        boolean ok = mStateContext.mBluetoothGatt.writeCharacteristic(characteristic);
        // If the platform refuses to start the write, no callback is expected, so the wait is
        // skipped and false is returned.
        if (ok) {
            try {
                if (!countDownLatch.await(10, TimeUnit.SECONDS)) {
                    Logger.w(TAG, "handleWriteData timeout");
                }
            } catch (InterruptedException e) {
                Logger.w(TAG, "handleWriteData:" + e.getMessage());
                // Restores the interrupt flag so the caller can still see the interruption; op[0]
                // is then usually still false.
                Thread.currentThread().interrupt();
            }
        }
        // Reached on success, refusal, timeout and interrupt alike, so the temporary callback
        // never stays registered.
        mStateContext.removeGattCallback(bluetoothGattCallback);
        return ok && op[0];
    }

    /** Reads the first readable characteristic we stored in mServiceProfiles. */
    @Override
    byte[] handleReadData() {
        Logger.i(TAG, "handleReadData");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Boolean[] op = {false};
        // Starts as an empty array but is returned only after a successful callback. A refused
        // read, a failed status or a timeout all yield null.
        byte[][] result = {new byte[0]};
        BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                op[0] = status == BluetoothGatt.GATT_SUCCESS;
                if (op[0]) {
                    result[0] = characteristic.getValue();
                }
                countDownLatch.countDown();
            }
        };
        mStateContext.addGattCallback(bluetoothGattCallback);
        // If no profile has a read characteristic, the callback registered just above is removed
        // before returning null.
        ServiceProfile profile = mStateContext.mServiceProfiles.values().stream().filter(it -> it.getReadUuid() != null).findFirst().orElse(null);
        if (profile == null) {
            Logger.w(TAG, "no read characteristic available");
            mStateContext.removeGattCallback(bluetoothGattCallback);
            return null;
        }
        BluetoothGattCharacteristic characteristic = mStateContext.mBluetoothGatt
                .getService(profile.getServiceUuid())
                .getCharacteristic(profile.getReadUuid());
        boolean ok = mStateContext.mBluetoothGatt.readCharacteristic(characteristic);
        if (ok) {
            try {
                if (!countDownLatch.await(10, TimeUnit.SECONDS)) {
                    Logger.w(TAG, "handleReadData timeout");
                }
            } catch (InterruptedException e) {
                Logger.w(TAG, "handleReadData:" + e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
        mStateContext.removeGattCallback(bluetoothGattCallback);
        return ok && op[0] ? result[0] : null;
    }

    /**
     * Prefer {@link HeartbeatProvider} when configured; otherwise fall back to a zero-valued
     * single-byte write on the first non-standard service with a write characteristic.
     */
    @Override
    boolean handleHeartbeat() {
        Logger.i(TAG, "handleHeartbeat");
        if (mStateContext.mHeartbeatProvider != null) {
            // The provider receives the whole BleMaster, and its result is returned unchanged.
            return mStateContext.mHeartbeatProvider.performHeartbeat(mStateContext);
        }
        ServiceProfile profile = mStateContext.mServiceProfiles.values().stream().filter(it -> !isStandardService(it.getServiceUuid()) && (it.getWriteNoResponseUuid() != null || it.getWriteUuid() != null)).findFirst().orElse(null);
        if (profile == null) {
            Logger.w(TAG, "no write characteristic for heartbeat");
            return false;
        }
        // Goes through handleWriteData with noResponse true, so the same characteristic fallback
        // and 10 s wait apply, and the result is true only when the write callback reports
        // success.
        return handleWriteData(profile.getServiceUuid(), new byte[]{0}, true);
    }
}
