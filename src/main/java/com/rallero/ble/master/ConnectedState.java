/*
 * Runs service discovery on an open GATT link and records one ServiceProfile per service in the
 * context's shared mServiceProfiles map. handleDiscoverServices registers a one-shot callback on
 * the context and starts discovery. It then blocks the caller for up to 10 seconds, unregisters
 * the callback and moves to ServicesDiscoveredState or ServicesDiscoverFailedState. Connect and
 * config requests only log.
 */
package com.rallero.ble.master;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.rallero.log.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ConnectedState extends State {

    private static final String TAG = "BleMaster";

    @Override
    void handleConnect() {
        Logger.w(TAG, "already connected");
    }

    @Override
    public void handleDiscoverServices() {
        Logger.i(TAG, "handleDiscoverServices");

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The one-element array lets the anonymous callback hand its result back to this method.
        // The latch is counted down once, when the discovery event arrives.
        final boolean[] success = {false};

        BluetoothGattCallback cb = new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(
                    BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    findUUIDs();
                    // Success also needs at least one service, so a GATT_SUCCESS with nothing
                    // found still leads to the failed state.
                    success[0] = !mStateContext.mServiceProfiles.isEmpty();
                } else {
                    success[0] = false;
                }
                countDownLatch.countDown();
            }
        };
        mStateContext.addGattCallback(cb);
        boolean discoveryStarted = mStateContext.mBluetoothGatt.discoverServices();
        // If discoverServices returns false, no event is expected, so the wait is skipped and
        // success stays false.
        if (discoveryStarted) {
            try {
                if (!countDownLatch.await(10L, TimeUnit.SECONDS)) {
                    Logger.w(TAG, "handleDiscoverServices timeout");
                }
            } catch (InterruptedException e) {
                Logger.w(TAG, "handleDiscoverServices:" + e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
        mStateContext.removeGattCallback(cb);

        if (discoveryStarted && success[0]) {
            changeState(new ServicesDiscoveredState());
        } else {
            changeState(new ServicesDiscoverFailedState());
        }
    }

    @Override
    void handleConfig() {
        Logger.w(TAG, "ConnectedState can not handleConfig");
    }

    private void findUUIDs() {
        mStateContext.mServiceProfiles.clear();

        for (BluetoothGattService svc : mStateContext.mBluetoothGatt.getServices()) {
            ServiceProfile profile = new ServiceProfile(svc.getUuid());
            for (BluetoothGattCharacteristic ch : svc.getCharacteristics()) {
                // Property bits are tested independently, so one characteristic can fill several
                // slots. Read, write and write-no-response keep one UUID each, so the last match
                // in the service wins; notify and indicate collect every match. Example: A with
                // READ|NOTIFY and B with READ|WRITE give read=B, write=B and notify=[A].
                int props = ch.getProperties();
                if ((props & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    profile.setReadUuid(ch.getUuid());
                }
                if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    profile.setWriteUuid(ch.getUuid());
                }
                if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    profile.setWriteNoResponseUuid(ch.getUuid());
                }
                if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    profile.addNotifyUuid(ch.getUuid());
                }
                if ((props & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    profile.addIndicateUuid(ch.getUuid());
                }
            }
            // The map is keyed by service UUID, so a repeated service UUID replaces the earlier
            // profile.
            mStateContext.mServiceProfiles.put(svc.getUuid(), profile);
            Logger.d(TAG, "discovered " + profile);
        }
    }

}
