/*
 * Wraps one BluetoothGatt session for a single MAC and hands each public lifecycle and data call
 * (connect, discover, config, disconnect, read, write, heartbeat) to whichever State object is
 * current, so the same call acts or refuses depending on the stage. GATT events reach
 * mGattCallback, which forwards each one to every registered callback. These include the logging
 * callback added in the constructor and short-lived callbacks that states register while waiting
 * for a result. Notifications are also wrapped as Frames and passed to frame listeners and then to
 * collectors. Connection commands and all other commands run on two separate executors, and the
 * data executor's gate opens only on entering CONFIG_SUCCESS and closes on DISCONNECTED. release()
 * tears everything down once, on a background thread.
 */
package com.rallero.ble.master;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Build;

import com.rallero.ble.Utils;
import com.rallero.ble.command.ConnectionCommand;
import com.rallero.ble.command.ConnectionWatchDog;
import com.rallero.ble.frame.Frame;
import com.rallero.ble.frame.FrameCollector;
import com.rallero.ble.frame.FrameListener;
import com.rallero.command.Command;
import com.rallero.command.CommandExecutor;
import com.rallero.command.PriorityCommand;
import com.rallero.log.Logger;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BLE entry point: owns one GATT session and orchestrates a state machine around {@link State}
 * subclasses so each connection lifecycle step (connect / discover / config / disconnect) is
 * explicit. All state transitions go through {@link #changeState(State)} so observers can react to
 * lifecycle events.
 */
public class BleMaster {

    /**
     * Log tag; ConfigSuccessState uses the same string, so state and master entries appear under
     * one tag.
     */
    private static final String TAG = "BleMaster";

    public final Context mContext;
    String mMac;
    /**
     * Package-private so state classes can read and assign it. The states dereference it directly
     * for data operations, and release() closes it and sets it to null.
     */
    BluetoothGatt mBluetoothGatt;
    /**
     * getMtu() reports 512 until some other class in this package assigns this field; nothing in
     * this class changes it.
     */
    int mMtu = 512;

    /**
     * Volatile so a provider set on one thread is visible to the thread running
     * ConfigSuccessState.handleHeartbeat, which checks it for null and then calls it.
     */
    volatile HeartbeatProvider mHeartbeatProvider;

    /**
     * Keyed by service UUID. LinkedHashMap keeps insertion order, and that order decides which
     * profile the first-match searches in handleReadData and handleHeartbeat pick.
     */
    final Map<UUID, ServiceProfile> mServiceProfiles = new LinkedHashMap<>();

    /**
     * Copy-on-write, so callbacks can be added or removed, even from inside another callback,
     * while a dispatch loop is iterating. The loop works on a snapshot, so a callback removed
     * mid-dispatch still receives the current event.
     */
    private final List<BluetoothGattCallback> mGattCallbacks;

    /**
     * The single callback meant to be given to the platform when the GATT is opened
     * (package-private so states can use it). It adds no logic of its own beyond fan-out, except
     * that notifications are also delivered as frames.
     */
    final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            // The PHY callbacks exist only from API 26, so forwarding is skipped on older
            // releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                for (BluetoothGattCallback callback : mGattCallbacks) {
                    callback.onPhyUpdate(gatt, txPhy, rxPhy, status);
                }
            }
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                for (BluetoothGattCallback callback : mGattCallbacks) {
                    callback.onPhyRead(gatt, txPhy, rxPhy, status);
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
            // Frame delivery runs only after every registered GATT callback has returned. The
            // frame gets the owning service UUID, the characteristic UUID and the value as it
            // stands at that point.
            handleValue(characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onReliableWriteCompleted(gatt, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onReadRemoteRssi(gatt, rssi, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onMtuChanged(gatt, mtu, status);
            }
        }
    };

    /**
     * Diagnostic-only listener. Each method returns at once when logging is off, and each
     * substitutes "n/a" for a null gatt, device, characteristic or descriptor, so logging never
     * dereferences null.
     */
    private final BluetoothGattCallback mLogCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            Logger.i(TAG, "cb connectionStateChange addr=" + address + " status=" + status + " newState=" + newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            Logger.d(TAG, "cb servicesDiscovered addr=" + address + " status=" + status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            String uuid = characteristic != null ? characteristic.getUuid().toString() : "n/a";
            byte[] value = characteristic != null ? characteristic.getValue() : null;
            Logger.d(TAG, "cb characteristicRead addr=" + address + " uuid=" + uuid
                    + " status=" + status + " len=" + (value != null ? value.length : 0));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            String uuid = characteristic != null ? characteristic.getUuid().toString() : "n/a";
            Logger.d(TAG, "cb characteristicWrite addr=" + address + " uuid=" + uuid + " status=" + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            String uuid = characteristic != null ? characteristic.getUuid().toString() : "n/a";
            byte[] value = characteristic != null ? characteristic.getValue() : null;
            // A null value counts as length 0, so it passes the length check below and is logged
            // with an empty hex string. A 90-byte or longer value is not logged at all.
            int len = value != null ? value.length : 0;
            // Only short values are logged, with a hex preview.
            if (len < 90) {
                Logger.d(TAG, "cb characteristicChanged addr=" + address + " uuid=" + uuid
                        + " len=" + len + " hex=" + (value != null ? Utils.hexByteToHexString(value) : ""));
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            String uuid = descriptor != null ? descriptor.getUuid().toString() : "n/a";
            byte[] value = descriptor != null ? descriptor.getValue() : null;
            Logger.d(TAG, "cb descriptorRead addr=" + address + " uuid=" + uuid
                    + " status=" + status + " len=" + (value != null ? value.length : 0));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            String uuid = descriptor != null ? descriptor.getUuid().toString() : "n/a";
            Logger.d(TAG, "cb descriptorWrite addr=" + address + " uuid=" + uuid + " status=" + status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            Logger.d(TAG, "cb mtuChanged addr=" + address + " mtu=" + mtu + " status=" + status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            Logger.d(TAG, "cb phyRead addr=" + address + " txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            Logger.d(TAG, "cb phyUpdate addr=" + address + " txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            Logger.d(TAG, "cb remoteRssi addr=" + address + " rssi=" + rssi + " status=" + status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            if (!Logger.isLoggingEnabled()) {
                return;
            }
            String address = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            Logger.d(TAG, "cb reliableWriteCompleted addr=" + address + " status=" + status);
        }
    };

    /**
     * Collectors and listeners both receive every frame. Listeners run first, see handleValue.
     */
    private final List<FrameCollector<Frame>> mCollectors;
    private final List<FrameListener<Frame>> mListeners;
    private final List<StateListener> mStateListeners;

    /**
     * Two executors keep link-management commands apart from data commands. Data commands wait
     * behind their gate until configuration succeeds, while connection commands can run from
     * construction on.
     */
    private final CommandExecutor mConnectionExecutor;
    private final CommandExecutor mDataExecutor;

    /**
     * Assigned only through changeState, first in the constructor, so the delegating public
     * methods never see null after construction.
     */
    private State mCurrentState;
    private final ConnectionWatchDog mConnectionWatchDog;

    public BleMaster(Context context, String mac) {
        mContext = context;
        mMac = mac;
        // The lists are created before the log callback and first state are installed, because
        // changeState iterates mStateListeners and a null list would throw there.
        mGattCallbacks = new CopyOnWriteArrayList<>();
        mCollectors = new CopyOnWriteArrayList<>();
        mListeners = new CopyOnWriteArrayList<>();
        mStateListeners = new CopyOnWriteArrayList<>();

        mConnectionExecutor = new CommandExecutor("ble-conn");
        // Opened immediately so connection commands can run while the master is still
        // disconnected.
        mConnectionExecutor.openGate();
        mDataExecutor = new CommandExecutor("ble-data");
        // The data gate opens once config() succeeds; see changeState().

        mConnectionWatchDog = new ConnectionWatchDog(this);
        mConnectionWatchDog.start();

        // The log callback is added first, so it runs before any callback registered later for the
        // same event.
        addGattCallback(mLogCallback);
        // The initial DisconnectedState goes through changeState's DISCONNECTED branch, so the
        // data gate is explicitly closed from the start. No state listener exists yet, so none
        // hears this first transition.
        changeState(new DisconnectedState());
    }

    public void addGattCallback(BluetoothGattCallback gattCallback) {
        mGattCallbacks.add(gattCallback);
    }

    public void removeGattCallback(BluetoothGattCallback gattCallback) {
        mGattCallbacks.remove(gattCallback);
    }

    public void addFrameCollector(FrameCollector<Frame> collector) {
        mCollectors.add(collector);
    }

    public void removeFrameCollector(FrameCollector<Frame> collector) {
        mCollectors.remove(collector);
    }

    public void addFrameListener(FrameListener<Frame> listener) {
        mListeners.add(listener);
    }

    public void removeFrameListener(FrameListener<Frame> listener) {
        mListeners.remove(listener);
    }

    public void addStateListener(StateListener listener) {
        mStateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        mStateListeners.remove(listener);
    }

    public void setHeartbeatProvider(HeartbeatProvider provider) {
        mHeartbeatProvider = provider;
    }

    public void connect() {
        // Each lifecycle call goes to the current state, which either acts or logs a refusal; for
        // example, ConfigSuccessState only logs a warning for connect.
        mCurrentState.handleConnect();
    }

    public void discoverServices() {
        mCurrentState.handleDiscoverServices();
    }

    public void config() {
        mCurrentState.handleConfig();
    }

    public void disconnect() {
        mCurrentState.handleDisconnect();
    }

    /**
     * Set by the first release() call so later calls return immediately. It is never reset, so a
     * released instance stays released.
     */
    private volatile boolean mReleasing;

    public void release() {
        if (mReleasing) {
            return;
        }
        mReleasing = true;
        // Teardown runs on a new thread so the caller is not blocked. mBluetoothGatt is read once
        // into a local, so the refresh and close below act on the same GATT object.
        new Thread(() -> {
            // Without a GATT only the GATT steps are skipped; the watchdog and executors are still
            // stopped.
            BluetoothGatt gatt = mBluetoothGatt;
            mConnectionWatchDog.stop();
            mConnectionWatchDog.release();

            // Only the log callback is removed here; other registered GATT callbacks stay in the
            // list.
            removeGattCallback(mLogCallback);

            // Refreshes the cached service table before the GATT is closed and the reference is
            // dropped.
            refreshGattCache(gatt);
            if (gatt != null) {
                gatt.close();
            }
            // Cleared after close, so later access finds null instead of a closed GATT.
            mBluetoothGatt = null;

            // Only the connection gate is closed here. The data gate is closed only by a
            // DISCONNECTED transition in changeState, and both executors are then shut down.
            mConnectionExecutor.closeGate();
            mConnectionExecutor.shutdown();
            mDataExecutor.shutdown();
        }).start();
    }

    public boolean writeData(UUID serviceUuid, byte[] data, boolean noResponse) {
        // In ConfigSuccessState this blocks the calling thread for up to 10 s while it waits for
        // the write callback.
        return mCurrentState.handleWriteData(serviceUuid, data, noResponse);
    }

    public byte[] readData() {
        return mCurrentState.handleReadData();
    }

    public boolean heartbeat() {
        return mCurrentState.handleHeartbeat();
    }

    public PriorityCommand submit(Command command) {
        return submit(command, 0);
    }

    public PriorityCommand submit(Command command, int priority) {
        // Routing depends only on the command's type: ConnectionCommand instances go to the
        // connection executor, and everything else goes to the data executor and waits there until
        // its gate opens. The one-argument overload passes priority 0.
        if (command instanceof ConnectionCommand) {
            return mConnectionExecutor.submit(command, priority);
        }
        return mDataExecutor.submit(command, priority);
    }

    /** Coarse state label suitable for logging and UI display. */
    public StateName getCurrentState() {
        return toStateName(mCurrentState);
    }

    /** Negotiated MTU, or 512 if not yet negotiated. */
    public int getMtu() {
        return mMtu;
    }

    private void handleValue(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        // One Frame instance is shared by all receivers. Listeners are called before collectors,
        // each in registration order.
        Frame frame = new Frame(serviceUuid, characteristicUuid, value);
        for (FrameListener<Frame> listener : mListeners) {
            listener.processFrame(frame);
        }
        for (FrameCollector<Frame> collector : mCollectors) {
            collector.processFrame(frame);
        }
    }

    private static void refreshGattCache(BluetoothGatt gatt) {
        if (gatt != null) {
            try {
                // refresh is looked up by reflection because it is not part of the public SDK. Any
                // failure (method missing, access refused, invocation throwing) is logged as a
                // warning and swallowed, so release continues to close the GATT.
                Method localMethod = BluetoothGatt.class.getMethod("refresh");
                localMethod.setAccessible(true);
                localMethod.invoke(gatt);
            } catch (Exception localException) {
                Logger.w(TAG, "refreshGattCache:" + localException.getMessage());
            }
        }
    }

    void changeState(State state) {
        mCurrentState = state;
        // The context is attached before any listener is told, so a listener that calls back into
        // this master reaches a ready state.
        mCurrentState.setStateContext(this);

        StateName stateName = toStateName(mCurrentState);
        Logger.i(TAG, "state -> " + stateName);

        for (StateListener stateListener : mStateListeners) {
            stateListener.onStateChanged(stateName);
        }

        // The gate change runs after the listeners have been notified. CONFIG_SUCCESS opens the
        // data gate and DISCONNECTED closes it; any other state, such as CONFIG_FAILED, leaves the
        // gate as it was.
        if (stateName == StateName.CONFIG_SUCCESS) {
            mDataExecutor.openGate();
        } else if (stateName == StateName.DISCONNECTED) {
            mDataExecutor.closeGate();
        }
    }

    private static StateName toStateName(State state) {
        if (state instanceof DisconnectedState) return StateName.DISCONNECTED;
        if (state instanceof ConnectedState) return StateName.CONNECTED;
        if (state instanceof ServicesDiscoveredState) return StateName.SERVICES_DISCOVERED;
        if (state instanceof ServicesDiscoverFailedState) return StateName.SERVICES_DISCOVER_FAILED;
        if (state instanceof ConfigSuccessState) return StateName.CONFIG_SUCCESS;
        // Any state not matched above maps to CONFIG_FAILED, including ConfigFailedState.
        return StateName.CONFIG_FAILED;
    }

    public enum StateName {
        DISCONNECTED,
        CONNECTED,
        SERVICES_DISCOVERED,
        SERVICES_DISCOVER_FAILED,
        CONFIG_SUCCESS,
        CONFIG_FAILED
    }
}
