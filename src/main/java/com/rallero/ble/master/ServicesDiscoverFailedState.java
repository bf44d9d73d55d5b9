/*
 * Refuses connect, discover and config after a failed discovery. Only the inherited
 * handleDisconnect, which closes the GATT handle and returns to DisconnectedState, changes state
 * from here.
 */
package com.rallero.ble.master;

import com.rallero.log.Logger;

class ServicesDiscoverFailedState extends State {

    private static final String TAG = "BleMaster";

    @Override
    void handleConnect() {
        Logger.w(TAG, "ServicesDiscoverFailedState can not handleConnect");
    }

    @Override
    void handleDiscoverServices() {
        Logger.w(TAG, "ServicesDiscoverFailedState can not handleDiscoverServices");
    }

    @Override
    void handleConfig() {
        Logger.w(TAG, "ServicesDiscoverFailedState can not handleConfig");
    }

}
