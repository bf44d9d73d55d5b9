package com.rallero.ble.master;

/**
 * Sends a device-specific heartbeat in place of the default one-byte write.
 */
public interface HeartbeatProvider {

    /**
     * @return true when the heartbeat was sent.
     */
    boolean performHeartbeat(BleMaster master);
}
