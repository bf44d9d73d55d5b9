/*
 * Command that asks its BleMaster to disconnect when executed, and does nothing if the
 * cancellation token is already canceled.
 */
package com.rallero.ble.command;

import com.rallero.ble.master.BleMaster;
import com.rallero.command.CancellationToken;

/**
 * Disconnect remote bluetooth device.
 */
public class DisconnectCommand extends ConnectionCommand {

    public DisconnectCommand(BleMaster bleMaster) {
        super(bleMaster);
    }

    @Override
    protected void doExecute(CancellationToken cancellationToken) {
        if (!cancellationToken.isCanceled()) {
            bleMaster.disconnect();
        }
    }
}
