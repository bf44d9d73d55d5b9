/*
 * Configures a connection whose services are known. handleConfig first enables indications and
 * notifications on the discovered characteristics, then negotiates the MTU, and ends in
 * ConfigSuccessState or ConfigFailedState. Each GATT operation follows one pattern: register a
 * one-shot callback on the context, start the operation, block up to 10 seconds on a latch,
 * unregister, then judge the captured status. Because each step waits for its completion event,
 * the operations run strictly one after another.
 */
package com.rallero.ble.master;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.rallero.log.Logger;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ServicesDiscoveredState extends State {

    private static final String TAG = "BleMaster";

    /**
     * This descriptor is looked up on each characteristic and written to switch its notifications
     * or indications on at the remote side.
     */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Override
    void handleConnect() {
        Logger.w(TAG, "ServicesDiscoveredState can not handleConnect");
    }

    @Override
    void handleDiscoverServices() {
        Logger.w(TAG, "already discovered");
    }

    @Override
    public void handleConfig() {
        Logger.i(TAG, "handleConfig");

        // A failed notification setup already moved to ConfigFailedState
        if (enableNotification()) {
            // The MTU is requested only after every descriptor write has finished, so it never
            // overlaps with them.
            requestMtu();
        }
    }

    private boolean enableNotification() {
        Logger.i(TAG, "enableNotification");

        // Any failure moves to ConfigFailedState and returns at once, leaving the remaining
        // characteristics unconfigured.
        for (ServiceProfile profile : mStateContext.mServiceProfiles.values()) {
            if (isStandardService(profile.getServiceUuid())) {
                Logger.i(TAG, "skip standard service " + profile.getServiceUuid());
                continue;
            }
            BluetoothGattService svc = mStateContext.mBluetoothGatt.getService(profile.getServiceUuid());
            // A profile whose service getService no longer returns is skipped, not treated as a
            // failure.
            if (svc == null) {
                continue;
            }
            for (UUID charUuid : profile.getIndicateUuids()) {
                boolean ok = enableCharNotification(svc, charUuid, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                if (!ok) {
                    changeState(new ConfigFailedState());
                    return false;
                }
            }
            for (UUID charUuid : profile.getNotifyUuids()) {
                // A characteristic with both properties is in both lists. It was already handled
                // in the loop above, so it gets indications only.
                if (profile.getIndicateUuids().contains(charUuid)) {
                    continue;
                }
                boolean ok = enableCharNotification(svc, charUuid, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!ok) {
                    changeState(new ConfigFailedState());
                    return false;
                }
            }
        }
        return true;
    }

    private boolean enableCharNotification(BluetoothGattService svc, UUID charUuid, byte[] value) {
        BluetoothGattCharacteristic ch = svc.getCharacteristic(charUuid);
        // A characteristic missing from the service fails the whole configuration.
        if (ch == null) {
            return false;
        }
        Logger.d(TAG, "enableCharNotification service=" + svc.getUuid() + " char=" + charUuid);
        BluetoothGattDescriptor cccd = ch.getDescriptor(CCCD_UUID);
        if (cccd == null) {
            // With no CCCD the remote write is skipped. The method still enables local delivery
            // below and returns that result, so this case alone does not fail.
            Logger.w(TAG, "CCCD not found for char=" + charUuid);
        } else {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            final boolean[] success = {false};

            BluetoothGattCallback cb = new BluetoothGattCallback() {
                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    success[0] = status == BluetoothGatt.GATT_SUCCESS;
                    countDownLatch.countDown();
                }
            };
            mStateContext.addGattCallback(cb);
            cccd.setValue(value);
            boolean writeOk = mStateContext.mBluetoothGatt.writeDescriptor(cccd);
            if (writeOk) {
                try {
                    if (!countDownLatch.await(10L, TimeUnit.SECONDS)) {
                        Logger.w(TAG, "enableCharNotification timeout char=" + charUuid);
                    }
                } catch (InterruptedException e) {
                    Logger.w(TAG, "enableCharNotification:" + e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
            mStateContext.removeGattCallback(cb);
            // A rejected write, a timeout or an interrupt leaves success false and counts as
            // failure.
            if (!writeOk || !success[0]) {
                return false;
            }
        }
        // This is reached after a successful descriptor write or when no CCCD exists. Its return
        // value becomes the method's result.
        return mStateContext.mBluetoothGatt.setCharacteristicNotification(ch, true);
    }

    private void requestMtu() {
        Logger.i(TAG, "requestMtu");

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final boolean[] success = {false};

        BluetoothGattCallback cb = new BluetoothGattCallback() {
            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                success[0] = status == BluetoothGatt.GATT_SUCCESS;
                // The reported value overwrites the requested one even when status is not
                // GATT_SUCCESS. The next request therefore asks for the last reported MTU.
                mStateContext.mMtu = mtu;
                countDownLatch.countDown();
            }
        };
        mStateContext.addGattCallback(cb);
        // mMtu serves both as the size requested here and as the result written by the callback.
        boolean mtuRequested = mStateContext.mBluetoothGatt.requestMtu(mStateContext.mMtu);
        if (mtuRequested) {
            try {
                if (!countDownLatch.await(10L, TimeUnit.SECONDS)) {
                    Logger.w(TAG, "requestMtu timeout");
                }
            } catch (InterruptedException e) {
                Logger.w(TAG, "requestMtu:" + e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
        mStateContext.removeGattCallback(cb);

        if (mtuRequested && success[0]) {
            changeState(new ConfigSuccessState());
        } else {
            changeState(new ConfigFailedState());
        }
    }

}
