package com.rallero.ble.master;

/**
 * Told of every state change of a BleMaster, on the thread that changed it.
 */
@FunctionalInterface
public interface StateListener {

    void onStateChanged(BleMaster.StateName stateName);
}
