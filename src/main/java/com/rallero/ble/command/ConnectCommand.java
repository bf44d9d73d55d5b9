package com.rallero.ble.command;

import com.rallero.ble.master.BleMaster;
import com.rallero.command.CancellationToken;

/**
 * Connect to the remote bluetooth device.
 */
public class ConnectCommand extends ConnectionCommand {

    ConnectCommand(BleMaster bleMaster) {
        super(bleMaster);
    }

    /**
     * Each step checks cancellation only before it starts; a cancel after connect() skips the
     * rest, and this method does not undo earlier steps.
     */
    @Override
    protected void doExecute(CancellationToken cancellationToken) {
        // Connect, discover services and configure, stopping once the command is canceled
        if (!cancellationToken.isCanceled()) {
            bleMaster.connect();
        }
        if (!cancellationToken.isCanceled()) {
            bleMaster.discoverServices();
        }
        if (!cancellationToken.isCanceled()) {
            bleMaster.config();
        }
    }
}
