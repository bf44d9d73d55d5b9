/*
 * Base of the connection state machine. Each state holds the BleMaster context and answers
 * connect, discover, config, disconnect, write, read and heartbeat requests, switching states
 * through the context's changeState. The defaults here refuse data transfer, and disconnect closes
 * the GATT handle.
 */
package com.rallero.ble.master;

import com.rallero.log.Logger;

import java.util.UUID;

abstract class State {

    private static final String TAG = "BleMaster";

    protected BleMaster mStateContext;

    /**
     * Matches the two services named below by their 16-bit short UUID. Example:
     * 00001801-0000-1000-8000-00805f9b34fb has the expected lower half, and msb >> 32 masked to 16
     * bits gives 0x1801, so it returns true. Any other lower half returns false.
     */
    protected static boolean isStandardService(UUID uuid) {
        long msb = uuid.getMostSignificantBits();
        // Lower half of the Bluetooth base UUID
        if (uuid.getLeastSignificantBits() != 0x800000805f9b34fbL) {
            return false;
        }
        long svc = (msb >> 32) & 0xFFFF;
        // Generic Access and Generic Attribute services
        if (svc == 0x1800L) {
            return true;
        }
        if (svc == 0x1801L) {
            return true;
        }
        return false;
    }

    protected void setStateContext(BleMaster context) {
        this.mStateContext = context;
    }

    protected void changeState(State state) {
        mStateContext.changeState(state);
    }

    abstract void handleConnect();

    abstract void handleDiscoverServices();

    abstract void handleConfig();

    void handleDisconnect() {
        Logger.i(TAG, getClass().getSimpleName() + " handleDisconnect");
        // This expects mBluetoothGatt to be set. DisconnectedState overrides the method to avoid
        // that.
        mStateContext.mBluetoothGatt.disconnect();
        mStateContext.mBluetoothGatt.close();
        changeState(new DisconnectedState());
    }

    boolean handleWriteData(UUID charUuid, byte[] data, boolean noResponse) {
        Logger.d(TAG, getClass().getSimpleName() + " cannot handleWriteData");
        return false;
    }

    byte[] handleReadData() {
        Logger.d(TAG, getClass().getSimpleName() + " cannot handleReadData");
        return null;
    }

    boolean handleHeartbeat() {
        Logger.d(TAG, getClass().getSimpleName() + " cannot heartbeat");
        return false;
    }

}
