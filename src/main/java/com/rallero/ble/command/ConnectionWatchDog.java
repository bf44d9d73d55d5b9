/*
 * Keeps a BLE link managed by BleMaster alive by turning connection events into queued commands.
 * The constructor hooks a GATT callback, a state listener and an adapter-state receiver. The first
 * two act only between start and stop, while the receiver acts until release. Link loss or a
 * discovery or config failure submits a DisconnectCommand, DISCONNECTED submits a ConnectCommand,
 * and CONFIG_SUCCESS starts a heartbeat. Call release last.
 */
package com.rallero.ble.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.rallero.ble.master.BleMaster;
import com.rallero.ble.master.StateListener;
import com.rallero.command.CancellationToken;
import com.rallero.log.Logger;

import java.util.concurrent.CountDownLatch;

public class ConnectionWatchDog {
    private static final String TAG = "ConnWatchDog";
    private final BleMaster bleMaster;
    /**
     * Volatile because start and stop may write it on a different thread from the callbacks that
     * read it.
     */
    private volatile boolean active = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattCallback stateCallback;
    private final StateListener stateListener;

    private static final long HEARTBEAT_INTERVAL = 60_000; // 60秒心跳间隔

    /**
     * Reschedules itself every 60 s while active and still at CONFIG_SUCCESS; once either check
     * fails the chain ends until the next CONFIG_SUCCESS posts it again.
     */
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (!active || bleMaster.getCurrentState() != BleMaster.StateName.CONFIG_SUCCESS) return;
            bleMaster.heartbeat();
            handler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Not gated by active, so turning the adapter off forces a disconnect even while
            // stopped; a missing extra defaults to ERROR and is ignored.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Logger.w(TAG, "Bluetooth is off, force disconnect");
                    bleMaster.submit(new DisconnectCommand(bleMaster));
                }
            }
        }
    };

    public ConnectionWatchDog(BleMaster bleMaster) {
        this.bleMaster = bleMaster;

        this.stateCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (!active) return;
                // Any state other than connected, including connecting and disconnecting, submits
                // a disconnect; status is not examined.
                if (newState != BluetoothProfile.STATE_CONNECTED) {
                    Logger.w(TAG, "state=" + newState + " trigger disconnect");
                    bleMaster.submit(new DisconnectCommand(bleMaster));
                }
            }
        };

        this.stateListener = name -> {
            if (!active) return;
            switch (name) {
                case DISCONNECTED:
                    Logger.w(TAG, "state=" + name + " trigger connect");
                    bleMaster.submit(new ConnectCommand(bleMaster));
                    break;
                case SERVICES_DISCOVER_FAILED:
                case CONFIG_FAILED:
                    Logger.w(TAG, "state=" + name + " trigger disconnect");
                    bleMaster.submit(new DisconnectCommand(bleMaster));
                    break;
                // The heartbeat is cleared and then reposted, so repeated CONFIG_SUCCESS events
                // leave a single chain, with the first beat one full interval later.
                case CONFIG_SUCCESS:
                    // 配置成功后开始心跳
                    handler.removeCallbacks(heartbeatTask);
                    handler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL);
                    break;
                default:
                    break;
            }
        };

        bleMaster.addGattCallback(stateCallback);
        bleMaster.addStateListener(stateListener);
        bleMaster.mContext.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void start() {
        Logger.d(TAG, "start");
        active = true;
    }

    public void stop() {
        Logger.d(TAG, "stop");
        // Only clears the flag; hooks stay registered, and a pending heartbeat ends itself on its
        // next run.
        active = false;
    }

    public void release() {
        Logger.d(TAG, "release");
        bleMaster.mContext.unregisterReceiver(bluetoothStateReceiver);
        // wait until a final disconnect command has run
        final CountDownLatch latch = new CountDownLatch(1);
        // Blocks the caller until this command's doExecute has run; the latch counts down after
        // the disconnect attempt, even when a canceled token made it a no-op, and await has no
        // timeout.
        bleMaster.submit(new DisconnectCommand(bleMaster) {
            @Override
            protected void doExecute(CancellationToken cancellationToken) {
                super.doExecute(cancellationToken);
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logger.e(TAG, "release interrupted", e);
        }
        // Hooks are removed only after the wait, so they still see events produced by the final
        // disconnect.
        bleMaster.removeStateListener(stateListener);
        bleMaster.removeGattCallback(stateCallback);
    }
}
