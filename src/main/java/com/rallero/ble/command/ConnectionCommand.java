/*
 * Base for commands that act on one BleMaster, held in a protected final field set at
 * construction.
 */
package com.rallero.ble.command;

import com.rallero.ble.master.BleMaster;
import com.rallero.command.AbstractCommand;

// 蓝牙连接命令抽象基类，持有 BleMaster 实例
public abstract class ConnectionCommand extends AbstractCommand {

    protected final BleMaster bleMaster;

    public ConnectionCommand(BleMaster bleMaster) {
        this.bleMaster = bleMaster;
    }
}
