package com.rallero.ble.master;

import com.rallero.log.Logger;

/**
 * State after a failed config attempt; connect, discover and config requests are rejected.
 */
class ConfigFailedState extends State {

    private static final String TAG = "BleMaster";

    /**
     * Disconnect, write, read and heartbeat are not overridden here, so they keep State's
     * behaviour.
     */
    @Override
    void handleConnect() {
        Logger.w(TAG, "ConfigFailedState can not handleConnect");
    }

    @Override
    void handleDiscoverServices() {
        Logger.w(TAG, "ConfigFailedState can not handleDiscoverServices");
    }

    @Override
    void handleConfig() {
        Logger.w(TAG, "ConfigFailedState can not handleConfig");
    }
}
