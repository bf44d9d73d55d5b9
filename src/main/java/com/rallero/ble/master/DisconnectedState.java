/*
 * Opens the GATT connection to the device at mStateContext.mMac and reports the outcome as a state
 * change. handleConnect stores the new BluetoothGatt on the context and waits up to 10 seconds for
 * a connection-state event through a temporarily registered callback. It moves to ConnectedState
 * on STATE_CONNECTED. Otherwise it releases the handle and re-enters DisconnectedState. The other
 * operations only log.
 */
package com.rallero.ble.master;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;

import com.rallero.log.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class DisconnectedState extends State {

    private static final String TAG = "BleMaster";

    @Override
    public void handleConnect() {
        Logger.i(TAG, "handleConnect");

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(mStateContext.mMac);

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final boolean[] success = {false};

        BluetoothGattCallback cb = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status,
                    int newState) {
                // Any connection-state event ends the wait, but only STATE_CONNECTED counts as
                // success, whatever the status value.
                success[0] = (newState == BluetoothProfile.STATE_CONNECTED);
                countDownLatch.countDown();
            }
        };
        mStateContext.addGattCallback(cb);
        // connectGatt receives the context's mGattCallback rather than cb, so cb sees the event
        // only through addGattCallback above. autoConnect is false, which makes this a direct
        // connection attempt.
        mStateContext.mBluetoothGatt = device.connectGatt(mStateContext.mContext, false, mStateContext.mGattCallback);
        if (mStateContext.mBluetoothGatt == null) {
            Logger.w(TAG, "handleConnect: connectGatt returned null (Bluetooth may be off)");
        } else {
            try {
                if (!countDownLatch.await(10L, TimeUnit.SECONDS)) {
                    mStateContext.mBluetoothGatt.disconnect();
                    mStateContext.mBluetoothGatt.close();
                    Logger.w(TAG, "handleConnect timeout");
                }
            } catch (InterruptedException e) {
                Logger.w(TAG, "handleConnect:" + e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
        mStateContext.removeGattCallback(cb);

        if (success[0]) {
            changeState(new ConnectedState());
        } else {
            // A refused connection, a timeout and an interrupt all end here with success false. A
            // non-null handle is disconnected and closed before the state is replaced.
            if (mStateContext.mBluetoothGatt != null) {
                mStateContext.mBluetoothGatt.disconnect();
                mStateContext.mBluetoothGatt.close();
            }
            changeState(new DisconnectedState());
        }
    }

    @Override
    void handleDiscoverServices() {
        Logger.w(TAG, "DisconnectedState can not handleDiscoverServices");
    }

    @Override
    void handleConfig() {
        Logger.w(TAG, "DisconnectedState can not handleConfig");
    }

    @Override
    void handleDisconnect() {
        // This overrides State.handleDisconnect, which calls disconnect and close on
        // mBluetoothGatt. Here that field may be null or already closed.
        Logger.w(TAG, "already disconnected");
    }

}
