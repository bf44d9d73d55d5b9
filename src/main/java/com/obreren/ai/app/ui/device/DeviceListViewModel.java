/*
 * Keeps a merged list of devices for the device screen, keyed by serial number in insertion order:
 * bound devices fetched from the server, BLE advertisers whose name starts with "REC", and devices
 * already connected over GATT. The constructor registers a local broadcast receiver, wires two Rx
 * pipelines and starts scanning at once. refresh() pushes into mUpdateSubject, which fetches the
 * bound list and then triggers mConnectedUpdateSubject; that connected-device stream is merged
 * with scan results into one subscriber that updates the map. Connect, bind and unbind share one
 * action disposable, and each first encrypts the serial with Sm2JsEncryptor before calling the
 * server. onCleared unregisters the receiver, disposes all subscriptions and stops the scan.
 */
package com.obreren.ai.app.ui.device;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Callback;
import com.rallero.ble.Utils;
import com.rallero.ble.VoidResult;
import com.rallero.ble.master.BleMaster;
import com.rallero.ble.scan.BleAdvertiseData;
import com.rallero.ble.scan.BleAdvertiseParser;
import com.rallero.business.BleCmdManager;
import com.rallero.business.Device;
import com.rallero.command.PriorityCommand;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.ble.DeviceRegistry;
import com.obreren.ai.app.data.entity.DeviceDto;
import com.obreren.ai.app.data.entity.ResponseData;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.EmitterEncryptCallback;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;
import com.obreren.ai.app.util.Sm2JsEncryptor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class DeviceListViewModel extends BaseViewModel {

    /**
     * Both actions arrive only through LocalBroadcastManager, so they must be sent from inside
     * this process; EXTRA_SN and EXTRA_STATE are read only for the state-changed action.
     */
    private static final String ACTION_BLE_STATE_CHANGED = "com.ai.zy.recpoint.app.action.BLE_STATE_CHANGED";
    private static final String ACTION_BLE_START_RECORD = "com.ai.zy.recpoint.app.action.BLE_START_RECORD";
    private static final String EXTRA_SN = "extra_sn";
    private static final String EXTRA_STATE = "extra_state";
    /**
     * Name given to connected devices rebuilt from GATT, and the advertised name that convert()
     * extends with the last four SN characters.
     */
    private static final String ORIGINAL_DEVICE_NAME = "REC-NOTE9";
    /**
     * Public key passed to every Sm2JsEncryptor.encrypt call; the connect, bind and unbind
     * endpoints receive the encrypted result, not the raw serial.
     */
    private static final String DEFAULT_SM2_PUBLIC_KEY = "044b1dcb7b1c09dadc9caf5faa9e65624ff64fc57079dea6c60c425c845fe28a73a8d2e02e69e2f9f438db21e793ff07e7593b0488b9d98f2c138a87eeecbc1d82";

    /**
     * The values() view of mDevicesMap is posted, not a copy, so observers read the map's contents
     * and order at the moment they look.
     */
    private final MutableLiveData<Collection<DeviceDto>> _deviceDtoLiveData = new MutableLiveData<>();
    final LiveData<Collection<DeviceDto>> deviceDtoLiveData = _deviceDtoLiveData;

    /**
     * True when the bound-device fetch failed, threw, or returned an empty list; false otherwise.
     */
    private final MutableLiveData<Boolean> _firstSearchLiveData = new MutableLiveData<>();
    final LiveData<Boolean> firstSearchLiveData = _firstSearchLiveData;

    private final MutableLiveData<Boolean> _progressEvent = new MutableLiveData<>();
    final LiveData<Boolean> progressEvent = _progressEvent;

    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = _toastEvent;

    private final SingleLiveEvent<String> _bindSuccessEvent = new SingleLiveEvent<>();
    final LiveData<String> bindSuccessEvent = _bindSuccessEvent;

    private final SingleLiveEvent<Void> _unbindSuccessEvent = new SingleLiveEvent<>();
    final LiveData<Void> unbindSuccessEvent = _unbindSuccessEvent;

    private final SingleLiveEvent<String> _connectSuccessEvent = new SingleLiveEvent<>();
    final LiveData<String> connectSuccessEvent = _connectSuccessEvent;

    private final SingleLiveEvent<Void> _finishActivityEvent = new SingleLiveEvent<>();
    final LiveData<Void> finishActivityEvent = _finishActivityEvent;

    private final LocalBroadcastManager localBroadcastManager;
    private final BroadcastReceiver bleEventReceiver;

    /**
     * Entries with a non-null id come from the server's bound list; entries with a null id come
     * only from scanning or GATT and survive a refresh.
     */
    private final LinkedHashMap<String, DeviceDto> mDevicesMap = new LinkedHashMap<>();

    /**
     * Each emission on these subjects restarts its downstream request through switchMap, dropping
     * any request still in flight.
     */
    private final Subject<Boolean> mUpdateSubject = BehaviorSubject.create();
    private final Subject<Boolean> mConnectedUpdateSubject = BehaviorSubject.create();

    /**
     * Fed by the scan callback with each advertised device that has a serial; it replays nothing,
     * but it is subscribed in the constructor before startScan runs.
     */
    private final Subject<Device> mDeviceSubject = PublishSubject.create();

    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Holds the single in-flight connect, bind or unbind request; starting a new action disposes
     * the previous one, so only the latest action reports back.
     */
    private Disposable mDeviceActionDisposable;

    private final BluetoothLeScanner mScanner;
    private final ScanCallback mScanCallback;

    public DeviceListViewModel(Application app) {
        super(app);

        localBroadcastManager = LocalBroadcastManager.getInstance(app);
        bleEventReceiver = createBleEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BLE_STATE_CHANGED);
        filter.addAction(ACTION_BLE_START_RECORD);
        localBroadcastManager.registerReceiver(bleEventReceiver, filter);

        // getBluetoothLeScanner() returns null while Bluetooth is off, which startScan and
        // stopScan check for.
        mScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Advertisements with no parsable record, no name, or a name not starting with
                // "REC" are ignored.
                BleAdvertiseData data = BleAdvertiseParser.parse(result.getScanRecord());
                if (data != null) {
                    String deviceName = data.getDeviceName();
                    if (!TextUtils.isEmpty(deviceName) && deviceName.startsWith("REC")) {
                        // Only devices whose manufacturer data yielded a serial are recorded in
                        // DeviceRegistry (serial to MAC) and forwarded; that registry is what
                        // later lets GATT-connected devices and unbind map between address and
                        // serial.
                        Device device = convert(result.getDevice().getAddress(), data, result.getRssi());
                        if (!TextUtils.isEmpty(device.sn)) {
                            DeviceRegistry.getInstance().register(device.sn, device.address);
                            mDeviceSubject.onNext(device);
                        }
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                // Any scan failure ends scanning; nothing in this class restarts it.
                stopScan();
            }
        };

        // Each refresh() starts a new getBindDevices request; switchMap discards the result of an
        // older request that has not finished.
        mDisposables.add(mUpdateSubject
                .switchMap(new Function<Boolean, ObservableSource<ResponseData<List<DeviceDto>>>>() {
                    @Override
                    public ObservableSource<ResponseData<List<DeviceDto>>> apply(Boolean aBoolean) throws Throwable {
                        return App.getInstance().getRestAPI().apiService().getBindDevices().toObservable();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Empty-state flag: true on a server failure or an empty bound list; the
                    // throwable branch below also sets it to true.
                    _firstSearchLiveData.postValue(!data.isSuccess() || data.data.isEmpty());
                    if (data.isSuccess()) {
                        // Drop the previously bound devices; scanned-only entries have no id
                        mDevicesMap.entrySet().removeIf(stringDeviceDtoEntry -> stringDeviceDtoEntry.getValue().id != null);
                        // LinkedHashMap.put on an existing key keeps its position, so a scanned
                        // device keeps its place while taking the server record; its localDevice
                        // is copied across so its BLE data is not lost.
                        for (DeviceDto it : data.data) {
                            DeviceDto dto = mDevicesMap.get(it.sn);
                            if (dto != null) {
                                DeviceDto dto2 = it.copyWithDevice(dto.localDevice);
                                mDevicesMap.put(dto2.sn, dto2);
                            } else {
                                mDevicesMap.put(it.sn, it);
                            }
                        }
                        _deviceDtoLiveData.postValue(mDevicesMap.values());
                    } else {
                        // setValue must run on the main thread, which observeOn(mainThread())
                        // above ensures; postValue is used for the other LiveData.
                        _toastEvent.setValue(data.message);
                    }
                    // The connected-device lookup runs whether the fetch succeeded or not, so
                    // GATT-connected devices still appear without server data.
                    mConnectedUpdateSubject.onNext(true);
                }, throwable -> {
                    _firstSearchLiveData.postValue(true);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                    mConnectedUpdateSubject.onNext(true);
                }));
        // Scan results and connected GATT devices share one handler, which reads the live BLE
        // state for the address and falls back to DISCONNECTED when BleMasterManager has no master
        // for it.
        mDisposables.add(Observable.merge(mConnectedUpdateSubject.switchMap(new Function<Boolean, ObservableSource<Device>>() {
                            @Override
                            public ObservableSource<Device> apply(Boolean aBoolean) throws Throwable {
                                return createConnectedDeviceObservable();
                            }
                        }),
                        mDeviceSubject)
                .subscribe(device -> {
                    DeviceDto dto = mDevicesMap.get(device.sn);
                    BleMaster.StateName stateName = BleMaster.StateName.DISCONNECTED;
                    BleMaster bleMaster = BleMasterManager.getInstance().getBleMaster(device.address);
                    if (bleMaster != null) {
                        stateName = bleMaster.getCurrentState();
                    }
                    // A known serial is rewritten only when Device.equals reports a difference, so
                    // repeated identical advertisements do not repost the list.
                    if (dto != null) {
                        if (!Objects.equals(dto.localDevice, device)) {
                            mDevicesMap.put(device.sn, dto.copyWithDevice(device, stateName));
                            _deviceDtoLiveData.postValue(mDevicesMap.values());
                        }
                        return;
                    }
                    // An unknown serial is added with a null id, which marks it as not bound so
                    // that the next refresh keeps it.
                    dto = new DeviceDto(null, null, device.sn, false, stateName, device);
                    mDevicesMap.put(device.sn, dto);
                    _deviceDtoLiveData.postValue(mDevicesMap.values());
                }));
        startScan();
    }

    @Override
    protected void onCleared() {
        // LocalBroadcastManager holds the receiver until it is unregistered, so it is removed here
        // together with the rest of the cleanup.
        localBroadcastManager.unregisterReceiver(bleEventReceiver);
        // The action disposable is disposed separately because it is replaced for each action
        // rather than added to mDisposables.
        mDisposables.dispose();
        if (mDeviceActionDisposable != null) {
            mDeviceActionDisposable.dispose();
        }
        stopScan();
    }

    void refresh() {
        // The value is ignored; any emission triggers a fresh bound-device fetch.
        mUpdateSubject.onNext(true);
    }

    private void startScan() {
        if (mScanner != null) {
            // A null filter list matches every advertisement, and name filtering happens in the
            // callback; low-latency mode stays on until stopScan.
            mScanner.startScan(null,
                    new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                    mScanCallback
            );
        }
    }

    private void stopScan() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
    }

    private Observable<Device> createConnectedDeviceObservable() {
        return Observable.create(emitter -> {
            // Runs on subscription, on the thread that emitted into mConnectedUpdateSubject, and
            // keeps only system GATT connections that have a BleMaster and a serial registered in
            // DeviceRegistry.
            BluetoothManager btManager = (BluetoothManager) getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
            for (BluetoothDevice it : btManager.getConnectedDevices(BluetoothProfile.GATT)) {
                String address = it.getAddress();
                if (BleMasterManager.getInstance().getBleMaster(address) != null) {
                    String sn = DeviceRegistry.getInstance().findSnByMac(address);
                    if (!TextUtils.isEmpty(sn)) {
                        Device device = new Device();
                        // No advertisement exists for an already connected device, so it gets the
                        // default name, and rssi, no, bindStatus and protocolVersion are not set.
                        device.name = ORIGINAL_DEVICE_NAME;
                        device.sn = sn;
                        device.address = it.getAddress();
                        emitter.onNext(device);
                    }
                }
            }
            emitter.onComplete();
        });
    }

    void connect(String sn) {
        // Every outcome below sets progress back to false; if a newer action disposes this one,
        // that action manages progress itself.
        _progressEvent.setValue(true);
        if (mDeviceActionDisposable != null) mDeviceActionDisposable.dispose();
        // encrypt reports through EmitterEncryptCallback into this Single. The subscribeOn closest
        // to create wins, so encryption starts on the main thread, and the later
        // subscribeOn(Schedulers.io()) only changes where subscription begins.
        mDeviceActionDisposable = Single.<String>create(emitter -> new Sm2JsEncryptor(App.getInstance())
                        .encrypt(sn,
                                DEFAULT_SM2_PUBLIC_KEY,
                                new EmitterEncryptCallback(emitter)))
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<String, SingleSource<ResponseData<Object>>>() {
                    @Override
                    public SingleSource<ResponseData<Object>> apply(String encodeData) {
                        return App.getInstance().getRestAPI().apiService().connectDevice(encodeData);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                            _progressEvent.setValue(false);
                            // A server-side rejection is shown with its own message; transport
                            // errors are turned into text by NetworkErrorHandler.
                            if (data.isSuccess()) {
                                _connectSuccessEvent.setValue(sn);
                            } else {
                                _toastEvent.setValue(data.message);
                            }
                        }, throwable -> {
                            _progressEvent.setValue(false);
                            _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                        }
                );
    }

    /**
     * Encrypts the serial, asks the server to bind it, and on success reloads the list so the
     * device appears with its server id.
     */
    void bindDevice(String sn) {
        _progressEvent.setValue(true);
        if (mDeviceActionDisposable != null) mDeviceActionDisposable.dispose();
        mDeviceActionDisposable = Single.<String>create(emitter -> new Sm2JsEncryptor(App.getInstance())
                        .encrypt(sn,
                                DEFAULT_SM2_PUBLIC_KEY,
                                new EmitterEncryptCallback(emitter)))
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<String, SingleSource<ResponseData<Object>>>() {
                    @Override
                    public SingleSource<ResponseData<Object>> apply(String encodeData) {
                        return App.getInstance().getRestAPI().apiService().bindDevice(encodeData);
                    }
                })
                .flatMap(new Function<ResponseData<Object>, SingleSource<Boolean>>() {
                    @Override
                    public SingleSource<Boolean> apply(ResponseData<Object> data) {
                        if (data.isSuccess()) {
                            return Single.just(true);
                        }
                        return Single.error(new RuntimeException(data.message));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                            _progressEvent.setValue(false);
                            _toastEvent.setValue(getString(R.string.bound_successfully));
                            _bindSuccessEvent.setValue(sn);
                            refresh();
                        }, throwable -> {
                            _progressEvent.setValue(false);
                            _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                        }
                );
    }

    /**
     * Uses the same encrypt-then-call sequence as connect, followed by a device-side unbind over
     * BLE.
     */
    void unbindDevice(String sn) {
        _progressEvent.setValue(true);
        if (mDeviceActionDisposable != null) mDeviceActionDisposable.dispose();
        mDeviceActionDisposable = Single.<String>create(emitter -> new Sm2JsEncryptor(App.getInstance())
                        .encrypt(sn,
                                DEFAULT_SM2_PUBLIC_KEY,
                                new EmitterEncryptCallback(emitter)))
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(encodeData -> App.getInstance().getRestAPI().apiService().unbindDevice(encodeData))
                .flatMap(data -> {
                    // After the server unbinds, the device-side unbind is limited to 15 s; a
                    // timeout or BLE error is swallowed, so the server result alone decides
                    // success.
                    if (data.isSuccess()) {
                        return unbindDeviceLocal(sn)
                                .timeout(15, TimeUnit.SECONDS)
                                .onErrorReturnItem(true);
                    }
                    return Single.error(new RuntimeException(data.message));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                            // Clears the whole BleMasterManager, not only the entry for this
                            // serial.
                            BleMasterManager.getInstance().clear();
                            _progressEvent.setValue(false);
                            _toastEvent.setValue(getString(R.string.unbound_successfully));
                            _unbindSuccessEvent.call();
                            refresh();
                        }, throwable -> {
                            _progressEvent.setValue(false);
                            _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                        }
                );
    }

    /**
     * Succeeds at once when the serial has no known MAC or no BleMaster; otherwise it sends the
     * unbind command and cancels it if the Single is disposed, for example by the 15 s timeout.
     */
    private Single<Boolean> unbindDeviceLocal(String sn) {
        return Single.create(emitter -> {
            String mac = DeviceRegistry.getInstance().findMacBySn(sn);
            BleMaster bleMaster = BleMasterManager.getInstance().getBleMaster(mac);
            if (!TextUtils.isEmpty(mac) && bleMaster != null) {
                PriorityCommand command = new BleCmdManager(bleMaster)
                        .unbind(new Callback<VoidResult>() {
                            @Override
                            public void onSuccess(VoidResult aVoid) {
                                emitter.onSuccess(true);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // tryOnError avoids an undeliverable-error crash when the timeout
                                // has already disposed the emitter.
                                emitter.tryOnError(throwable);
                            }
                        });
                emitter.setCancellable(command::cancel);
            } else {
                emitter.onSuccess(true);
            }
        });
    }

    private BroadcastReceiver createBleEventReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_BLE_STATE_CHANGED.equals(action)) {
                    String sn = intent.getStringExtra(EXTRA_SN);
                    // Senders must put the name of a BleMaster.StateName constant in EXTRA_STATE;
                    // valueOf rejects anything else.
                    BleMaster.StateName state = BleMaster.StateName.valueOf(intent.getStringExtra(EXTRA_STATE));
                    DeviceDto dto = mDevicesMap.get(sn);
                    // State changes for serials not in the list are ignored.
                    if (dto != null) {
                        mDevicesMap.put(sn, dto.copyWithState(state));
                        _deviceDtoLiveData.postValue(mDevicesMap.values());
                    }
                } else if (ACTION_BLE_START_RECORD.equals(action)) {
                    // A recording started elsewhere closes this screen.
                    _finishActivityEvent.call();
                }
            }
        };
    }

    /**
     * Builds a Device from an advertisement. Manufacturer fields are filled only when the data
     * exists and its first byte is not 4; a parse error is logged and leaves the remaining fields
     * unset.
     */
    public static Device convert(String address, BleAdvertiseData data, int rssi) {
        Device device = new Device();
        device.name = data.getDeviceName();
        device.address = address;
        device.rssi = rssi;
        try {
            byte[] manufacturerData = data.getManufacturerData();
            if (manufacturerData != null) {
                ByteBuffer buffer = ByteBuffer.wrap(manufacturerData).order(ByteOrder.BIG_ENDIAN);
                // The first byte is stored as hex in device.no; a value of 4 skips all further
                // parsing.
                byte id = buffer.get();
                if (id != 4) {
                    device.no = Utils.byteToHexString(id);
                    // Byte 7 holds the SN length, the SN itself starts at byte 8
                    byte r = buffer.get(7);
                    // Example: if byte 7 is 8, the SN is read from bytes 8–15, bindStatus from
                    // byte 16 and the protocol version from bytes 17–18; a length that runs past
                    // the data throws and is caught below.
                    byte[] sn = new byte[r];
                    buffer.position(8);
                    buffer.get(sn, 0, sn.length);
                    device.sn = new String(sn);
                    device.bindStatus = buffer.get();
                    byte v1 = buffer.get();
                    byte v2 = buffer.get();
                    byte[] protocolVersion = new byte[]{v1, v2};
                    device.protocolVersion = Utils.hexByteToHexString(protocolVersion);
                    // Example: the SN "ABC123456" turns "REC-NOTE9" into "REC-NOTE9-3456"; an SN
                    // of four characters or fewer leaves the name unchanged.
                    if (device.sn.length() > 4
                            && ORIGINAL_DEVICE_NAME.equals(device.name)) {
                        device.name += "-" + device.sn.substring(device.sn.length() - 4);
                    }
                }
            }
        } catch (Exception e) {
            Timber.w(e);
        }
        return device;
    }
}
