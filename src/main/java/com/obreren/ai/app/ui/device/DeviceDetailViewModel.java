/*
 * Backs a detail screen for one BLE recorder, identified by its serial number. On construction it
 * resolves the device's MAC address, either from the registry or from a low-latency BLE scan, and
 * publishes whether that device is connected. After a 500 ms delay it reads battery, settings,
 * device status, serial info and storage over BLE, merging each reply into one detail map, and
 * asks the server whether a firmware update exists. User actions (mic gain, U-disk mode, factory
 * reset, disconnect, unbind) each raise the progress flag, run as an Rx Single and report through
 * a toast or a one-shot event. A local broadcast receiver, registered here and removed in
 * onCleared, follows connection changes and record-start events.
 */
package com.obreren.ai.app.ui.device;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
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
import com.obreren.ai.app.data.entity.BleOtaDetail;
import com.obreren.ai.app.data.entity.ResponseData;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.EmitterEncryptCallback;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;
import com.obreren.ai.app.util.Sm2JsEncryptor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Private LiveData fields are written only by this class, and the package-visible read-only views
 * are what the screen observes.
 */
public class DeviceDetailViewModel extends BaseViewModel {

    /**
     * Holds the mic gain last written successfully by setMicGain; settings replies update
     * micGainMap, not this field.
     */
    private final MutableLiveData<Byte> _micGain = new MutableLiveData<>();
    final LiveData<Byte> micGain = _micGain;

    private final MutableLiveData<String> _mac = new MutableLiveData<>();
    final LiveData<String> mac = _mac;

    /**
     * Holds the map built by merging every BLE query reply; keys from later replies overwrite
     * earlier ones.
     */
    private final MutableLiveData<Map<String, Object>> _deviceDetail = new MutableLiveData<>();
    final LiveData<Map<String, Object>> deviceDetail = _deviceDetail;

    /**
     * Is true only while the device's BleMaster reports CONFIG_SUCCESS; it becomes false on a
     * failed MAC lookup or on any other broadcast state.
     */
    private final MutableLiveData<Boolean> _connected = new MutableLiveData<>();
    final LiveData<Boolean> connected = _connected;

    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    final LiveData<Boolean> progress = _progress;

    /**
     * Events from here down are single-shot, so each one is delivered once rather than replayed to
     * a re-attached observer.
     */
    private final SingleLiveEvent<Void> _disconnectSuccessEvent = new SingleLiveEvent<>();
    final LiveData<Void> disconnectSuccessEvent = _disconnectSuccessEvent;

    private final SingleLiveEvent<Void> _unbindSuccessEvent = new SingleLiveEvent<>();
    final LiveData<Void> unbindSuccessEvent = _unbindSuccessEvent;

    private final SingleLiveEvent<Void> _usbModeSuccessEvent = new SingleLiveEvent<>();
    final LiveData<Void> usbModeSuccessEvent = _usbModeSuccessEvent;

    private final SingleLiveEvent<BleOtaDetail> _checkVersionEvent = new SingleLiveEvent<>();
    final LiveData<BleOtaDetail> checkVersionEvent = _checkVersionEvent;

    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = _toastEvent;

    private final SingleLiveEvent<Void> _finishActivityEvent = new SingleLiveEvent<>();
    final LiveData<Void> finishActivityEvent = _finishActivityEvent;

    private final String mSn;
    private final boolean mAutoConnect;
    /**
     * Is null until findMacBySn emits; every BLE command builds its BleCmdManager from whatever
     * master this address yields at subscribe time.
     */
    private String mMacAddress;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private final LocalBroadcastManager localBroadcastManager;
    private final BroadcastReceiver bleEventReceiver;
    /**
     * Holds the last settings reply, filled by getSettings and patched by setMicGain; setMicGain
     * and getCurrentMicGain read their fields from it.
     */
    private Map<String, Object> micGainMap;
    /**
     * Is cached so the serial-info read runs until it first succeeds and its result is then
     * replayed to both the detail merge and the OTA check, without a second BLE request.
     */
    private final Single<Map<String, Object>> ssnSingleCached;

    public DeviceDetailViewModel(Application application, String sn, boolean autoConnect) {
        super(application);
        this.mSn = sn;
        this.mAutoConnect = autoConnect;

        // The receiver must be registered before the MAC lookup starts so state broadcasts can be
        // matched once mMacAddress is set; until then they are ignored.
        localBroadcastManager = LocalBroadcastManager.getInstance(application);

        bleEventReceiver = createBleEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ai.zy.recpoint.app.action.BLE_START_RECORD");
        intentFilter.addAction("com.ai.zy.recpoint.app.action.BLE_STATE_CHANGED");
        localBroadcastManager.registerReceiver(bleEventReceiver, intentFilter);

        // Resolves the MAC, then picks the master: with autoConnect it keeps this device's master
        // and drops all others, otherwise it only looks the master up.
        mDisposables.add(findMacBySn(sn)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mac -> {
                            mMacAddress = mac;
                            _mac.setValue(this.mMacAddress);
                            final BleMaster master = mAutoConnect
                                    ? BleMasterManager.getInstance().retainAndClearOthers(mMacAddress)
                                    : BleMasterManager.getInstance().getBleMaster(mMacAddress);
                            // A missing master counts as not connected, as does any state other
                            // than CONFIG_SUCCESS.
                            _connected.setValue(master != null
                                    && BleMaster.StateName.CONFIG_SUCCESS.equals(master.getCurrentState()));
                        },
                        e -> _connected.setValue(false)));

        // Each failure resubscribes after 1 s with no retry limit, and cache() starts the read on
        // the first subscriber and shares the single successful map.
        ssnSingleCached = getSSN()
                .retryWhen(throwableFlowable -> throwableFlowable.delay(1000, TimeUnit.MILLISECONDS))
                .cache();
        // Single.merge emits each reply as soon as its Single succeeds, so the subscriber receives
        // up to five separate maps in completion order, not one combined map. Each query retries
        // every second until it succeeds.
        mDisposables.add(Flowable.timer(500, TimeUnit.MILLISECONDS)
                .flatMap((Function<Long, Flowable<Map<String, Object>>>) aLong ->
                        Single.merge(Arrays.asList(
                                getBatteryStatus()
                                        .retryWhen(throwableFlowable -> throwableFlowable.delay(1000, TimeUnit.MILLISECONDS)),
                                getSettings()
                                        .retryWhen(throwableFlowable -> throwableFlowable.delay(1000, TimeUnit.MILLISECONDS)),
                                getDeviceStatus()
                                        .retryWhen(throwableFlowable -> throwableFlowable.delay(1000, TimeUnit.MILLISECONDS)),
                                ssnSingleCached,
                                getStorageCapacity()
                                        .retryWhen(throwableFlowable -> throwableFlowable.delay(1000, TimeUnit.MILLISECONDS))
                        ))
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> {
                            // The first map that arrives becomes the value. Each later one is
                            // copied into it with putAll and set again so observers are notified.
                            // For example, if the battery map arrives first and the settings map
                            // second, the value ends as the battery map plus all settings keys.
                            Map<String, Object> dd = _deviceDetail.getValue();
                            if (dd != null) {
                                dd.putAll(map);
                                _deviceDetail.setValue(dd);
                            } else {
                                _deviceDetail.setValue(map);
                            }
                        },
                        throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));

        // The retry sits after flatMap, so an error anywhere in the check, including the
        // encryption, the SSN wait or the REST call, reruns the whole check after 1 s.
        mDisposables.add(Flowable.timer(500, TimeUnit.MILLISECONDS)
                .flatMap((Function<Long, Flowable<ResponseData<BleOtaDetail>>>) aLong -> checkOtaVersion())
                .retryWhen(throwableFlowable -> throwableFlowable.delay(1000, TimeUnit.MILLISECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                            // A response that arrives but reports failure is shown as a toast and
                            // is not retried; only thrown errors trigger the retry.
                            if (data.isSuccess()) {
                                _checkVersionEvent.setValue(data.data);
                            } else {
                                _toastEvent.setValue(data.message);
                            }
                        },
                        throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));
    }

    @Override
    protected void onCleared() {
        // Clearing the disposables cancels pending BLE commands through their cancellables and
        // stops any scan still running in findMacBySn.
        localBroadcastManager.unregisterReceiver(bleEventReceiver);

        mDisposables.clear();
    }

    /**
     * Rewrites the device settings with only the mic gain changed. The command's first byte is
     * 0x02 here, while getSettings sends 0x01; secret, scene, mode, ADC gain and auto shutdown are
     * copied from micGainMap, so a settings reply must have arrived first.
     */
    void setMicGain(final byte mg) {
        _progress.setValue(true);
        mDisposables.add(Single.create((SingleOnSubscribe<Boolean>) emitter -> {
                    BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress));
                    byte secret = (Byte) micGainMap.get("rec_secret");
                    byte scene = (Byte) micGainMap.get("rec_scene");
                    byte mode = (Byte) micGainMap.get("rec_mode");
                    // adc_gain is stored as a hex string, and only the first byte of its
                    // conversion is sent.
                    byte adcGain = Utils.hexStringToHexByte((String) micGainMap.get("adc_gain"))[0];
                    short autoShutdown = (Short) micGainMap.get("auto_shutdown");
                    PriorityCommand priorityCommand = cmdManager.handleSettings((byte) 0x02, secret, scene, mode, mg,
                            adcGain, autoShutdown, new Callback<Map<String, Object>>() {
                                @Override
                                public void onSuccess(Map<String, Object> result) {
                                    emitter.onSuccess(true);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    // tryOnError is used so an error reported after a timeout or
                                    // disposal is dropped instead of reaching RxJava's global
                                    // error handler.
                                    emitter.tryOnError(t);
                                }
                            });
                    // Timeout or disposal cancels the queued command instead of leaving it waiting
                    // in the BLE queue.
                    emitter.setCancellable(priorityCommand::cancel);
                }).timeout(15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                            // The cached map is also updated so getCurrentMicGain returns the new
                            // value without waiting for another settings read.
                            _progress.setValue(false);
                            _micGain.setValue(mg);
                            micGainMap.put("mic_gain", mg);
                        },
                        throwable -> {
                            _progress.setValue(false);
                            _toastEvent.setValue(throwable.getMessage());
                        }));
    }

    /**
     * Sends the U-disk mode command with argument 0x01 and interprets the result byte of the
     * reply.
     */
    void enterUDiskMode() {
        _progress.setValue(true);
        mDisposables.add(Single.create((SingleOnSubscribe<Map<String, Object>>) emitter -> {
                    BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress));
                    PriorityCommand priorityCommand = cmdManager.setUDiskMode((byte) 0x01, new Callback<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            emitter.onSuccess(result);
                        }

                        @Override
                        public void onError(Throwable t) {
                            emitter.tryOnError(t);
                        }
                    });
                    emitter.setCancellable(priorityCommand::cancel);
                }).timeout(15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> {
                            _progress.setValue(false);
                            // A reply without a result key only clears progress, with no event and
                            // no toast.
                            Object o = map.get("result");
                            if (o != null) {
                                byte b = (Byte) o;
                                // Result 0x00 fires the success event, and 0x03 shows the
                                // not-supported message; any other value is inserted into the
                                // failure message, so 0x05 gives the failure text with 5.
                                if (b == 0x00) {
                                    _usbModeSuccessEvent.call();
                                } else {
                                    if (b == 0x03) {
                                        _toastEvent.setValue(getString(R.string.operation_not_supported));
                                    } else {
                                        _toastEvent.setValue(getString(R.string.ble_operation_failed, o));
                                    }
                                }
                            }
                        },
                        throwable -> {
                            _progress.setValue(false);
                            _toastEvent.setValue(throwable.getMessage());
                        }));
    }

    /**
     * Encrypts the serial number with Sm2JsEncryptor and the fixed hex string shown, then sends
     * the ciphertext in the server disconnect call.
     */
    void disconnect() {
        _progress.setValue(true);
        mDisposables.add(Single.<String>create(emitter -> {
                            Sm2JsEncryptor encryptor = new Sm2JsEncryptor(App.getInstance());
                            encryptor.encrypt(mSn,
                                    "044b1dcb7b1c09dadc9caf5faa9e65624ff64fc57079dea6c60c425c845fe28a73a8d2e02e69e2f9f438db21e793ff07e7593b0488b9d98f2c138a87eeecbc1d82",
                                    new EmitterEncryptCallback(emitter));
                        }).subscribeOn(AndroidSchedulers.mainThread())
                        .flatMap(s -> App.getInstance().getRestAPI().apiService().disconnectDevice(s))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                                    _progress.setValue(false);
                                    if (data.isSuccess()) {
                                        // Server success drops every BleMaster held by the
                                        // manager, not only this device's.
                                        BleMasterManager.getInstance().clear();
                                        _toastEvent.setValue(getString(R.string.disconnected_successfully));
                                        _disconnectSuccessEvent.call();
                                    } else {
                                        _toastEvent.setValue(data.message);
                                    }
                                },
                                throwable -> {
                                    _progress.setValue(false);
                                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                                }));
    }

    /**
     * Unbinds on the server first, using the same encrypted serial as disconnect, and then unbinds
     * over BLE.
     */
    void unbindDevice() {
        _progress.setValue(true);
        mDisposables.add(Single.<String>create(emitter -> {
                            Sm2JsEncryptor encryptor = new Sm2JsEncryptor(App.getInstance());
                            encryptor.encrypt(mSn,
                                    "044b1dcb7b1c09dadc9caf5faa9e65624ff64fc57079dea6c60c425c845fe28a73a8d2e02e69e2f9f438db21e793ff07e7593b0488b9d98f2c138a87eeecbc1d82",
                                    new EmitterEncryptCallback(emitter));
                        }).subscribeOn(AndroidSchedulers.mainThread())
                        .flatMap(s -> App.getInstance().getRestAPI().apiService().unbindDevice(s))
                        .flatMap(data -> {
                            if (data.isSuccess()) {
                                // The local BLE unbind is given 15 s, and its errors become true,
                                // so a server-confirmed unbind always completes even if the device
                                // is unreachable.
                                return unbindDeviceLocal()
                                        .timeout(15, TimeUnit.SECONDS)
                                        .onErrorReturnItem(true);
                            } else {
                                // A server-side refusal becomes an error carrying the server
                                // message, which the error handler below turns into the toast.
                                return Single.<Boolean>error(new RuntimeException(data.message));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(b -> {
                                    BleMasterManager.getInstance().clear();
                                    _progress.setValue(false);
                                    _toastEvent.setValue(getString(R.string.unbound_successfully));
                                    _unbindSuccessEvent.call();
                                },
                                throwable -> {
                                    _progress.setValue(false);
                                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                                }));
    }

    /**
     * Sends the factory-reset command with a 15 s limit. Success only shows a toast; no detail
     * data is reloaded.
     */
    void formatDevice() {
        _progress.setValue(true);
        mDisposables.add(Single.create((SingleOnSubscribe<Boolean>) emitter -> {
                    BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress));
                    PriorityCommand priorityCommand = cmdManager.resetFactory(new Callback<VoidResult>() {
                        @Override
                        public void onSuccess(VoidResult result) {
                            emitter.onSuccess(true);
                        }

                        @Override
                        public void onError(Throwable t) {
                            emitter.tryOnError(t);
                        }
                    });
                    emitter.setCancellable(priorityCommand::cancel);
                }).timeout(15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                            _progress.setValue(false);
                            _toastEvent.setValue(getString(R.string.formatting_success));
                        },
                        throwable -> {
                            _progress.setValue(false);
                            _toastEvent.setValue(throwable.getMessage());
                        }));
    }

    /**
     * Waits for the cached serial-info map and the encrypted serial, pairs them, and then asks the
     * server about updates on the io scheduler.
     */
    private Flowable<ResponseData<BleOtaDetail>> checkOtaVersion() {
        return ssnSingleCached
                .zipWith(Single.<String>create(emitter -> {
                    Sm2JsEncryptor encryptor = new Sm2JsEncryptor(App.getInstance());
                    encryptor.encrypt(mSn,
                            "044b1dcb7b1c09dadc9caf5faa9e65624ff64fc57079dea6c60c425c845fe28a73a8d2e02e69e2f9f438db21e793ff07e7593b0488b9d98f2c138a87eeecbc1d82",
                            new EmitterEncryptCallback(emitter));
                }), (stringObjectMap, s) -> new Pair<>(stringObjectMap, s))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .flatMap((Function<Pair<Map<String, Object>, String>, Single<ResponseData<BleOtaDetail>>>) pair -> {
                    // The firmware version is read from the serial-info reply and cast to Integer;
                    // when the key is missing, 100 is sent instead.
                    Object fwVersionValue = pair.first.get("fw_version_value");
                    int fwVersion;
                    if (fwVersionValue != null) {
                        fwVersion = (Integer) fwVersionValue;
                    } else {
                        fwVersion = 100;
                    }
                    return App.getInstance().getRestAPI().apiService().checkBleVersion(pair.second, fwVersion);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .toFlowable();
    }

    /**
     * Wraps the BLE unbind command. It has no timeout of its own; unbindDevice adds one.
     */
    private Single<Boolean> unbindDeviceLocal() {
        return Single.create(emitter -> {
            BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress));
            PriorityCommand priorityCommand = cmdManager.unbind(new Callback<VoidResult>() {
                @Override
                public void onSuccess(VoidResult result) {
                    emitter.onSuccess(true);
                }

                @Override
                public void onError(Throwable t) {
                    emitter.tryOnError(t);
                }
            });
            emitter.setCancellable(priorityCommand::cancel);
        });
    }

    /**
     * Wraps one BLE query in a Single, as the status and serial-info getters below also do. None
     * sets a timeout, so the constructor's retries react only to errors the command reports.
     */
    private Single<Map<String, Object>> getStorageCapacity() {
        return Single.create(emitter -> {
            BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress));
            PriorityCommand priorityCommand = cmdManager.getStorageCapacity(new Callback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    emitter.onSuccess(result);
                }

                @Override
                public void onError(Throwable t) {
                    emitter.tryOnError(t);
                }
            });
            emitter.setCancellable(priorityCommand::cancel);
        });
    }

    private Single<Map<String, Object>> getBatteryStatus() {
        return Single.create(emitter -> {
            BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress));
            PriorityCommand priorityCommand = cmdManager.getBatteryStatus(new Callback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    emitter.onSuccess(result);
                }

                @Override
                public void onError(Throwable t) {
                    emitter.tryOnError(t);
                }
            });
            emitter.setCancellable(priorityCommand::cancel);
        });
    }

    private Single<Map<String, Object>> getSSN() {
        return Single.create(emitter -> {
            BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress));
            PriorityCommand priorityCommand = cmdManager.getSSN(new Callback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    emitter.onSuccess(result);
                }

                @Override
                public void onError(Throwable t) {
                    emitter.tryOnError(t);
                }
            });
            emitter.setCancellable(priorityCommand::cancel);
        });
    }

    private Single<Map<String, Object>> getSettings() {
        return Single.create(emitter -> {
            BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress));
            // The settings command with first byte 0x01 and all other arguments zero is the read
            // whose reply fills micGainMap.
            PriorityCommand priorityCommand = cmdManager.handleSettings((byte) 0x01, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (short) 0x00, new Callback<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            // The map is stored before emitting, so by the time the merged detail
                            // appears, setMicGain can rely on it.
                            micGainMap = result;
                            emitter.onSuccess(result);
                        }

                        @Override
                        public void onError(Throwable t) {
                            emitter.tryOnError(t);
                        }
                    });
            emitter.setCancellable(priorityCommand::cancel);
        });
    }

    private Single<Map<String, Object>> getDeviceStatus() {
        return Single.create(emitter -> {
            BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress));
            PriorityCommand priorityCommand = cmdManager.getDeviceStatus(new Callback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    emitter.onSuccess(result);
                }

                @Override
                public void onError(Throwable t) {
                    emitter.tryOnError(t);
                }
            });
            emitter.setCancellable(priorityCommand::cancel);
        });
    }

    /**
     * Handles only the two registered actions: a record-start event closes the screen, and a state
     * change updates connected for this device alone.
     */
    private BroadcastReceiver createBleEventReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.ai.zy.recpoint.app.action.BLE_START_RECORD".equals(action)) {
                    _finishActivityEvent.call();
                    return;
                }
                if ("com.ai.zy.recpoint.app.action.BLE_STATE_CHANGED".equals(action)) {
                    String mac = intent.getStringExtra("extra_mac");
                    // Broadcasts for other devices, and any that arrive before the MAC is
                    // resolved, are ignored.
                    if (mMacAddress != null && mMacAddress.equals(mac)) {
                        // The extra is compared with the enum constant's name, so only the exact
                        // string "CONFIG_SUCCESS" gives true.
                        _connected.setValue(BleMaster.StateName.CONFIG_SUCCESS.name()
                                .equals(intent.getStringExtra("extra_state")));
                    }
                }
            }
        };
    }

    /**
     * Returns null until an update check has succeeded, because the value is set only on a
     * successful response.
     */
    public BleOtaDetail getBleOtaDetail() {
        return _checkVersionEvent.getValue();
    }

    /**
     * Looks the serial up in the registry first. Otherwise it runs an unfiltered low-latency scan
     * until an advertisement yields this serial, the scan fails, or the Single is disposed; there
     * is no timeout.
     */
    private Single<String> findMacBySn(String sn) {
        return Single.create(emitter -> {
            String cached = DeviceRegistry.getInstance().findMacBySn(sn);
            if (!TextUtils.isEmpty(cached)) {
                emitter.onSuccess(cached);
                return;
            }
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            // getBluetoothLeScanner returns null when Bluetooth is off, and the lookup then fails
            // at once.
            if (scanner == null) {
                emitter.tryOnError(new RuntimeException("BLE scanner unavailable"));
                return;
            }
            ScanCallback cb = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BleAdvertiseData d = BleAdvertiseParser.parse(result.getScanRecord());
                    // Only parsable advertisements whose device name starts with "REC" are
                    // converted to a Device and compared.
                    if (d == null || TextUtils.isEmpty(d.getDeviceName()) || !d.getDeviceName().startsWith("REC")) {
                        return;
                    }
                    Device device = DeviceListViewModel.convert(result.getDevice().getAddress(), d, result.getRssi());
                    if (sn.equals(device.sn)) {
                        // The match is registered so later lookups for this serial skip the scan,
                        // and scanning stops before the address is emitted.
                        DeviceRegistry.getInstance().register(sn, device.address);
                        scanner.stopScan(this);
                        emitter.onSuccess(device.address);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    scanner.stopScan(this);
                    emitter.tryOnError(new RuntimeException("BLE scan failed"));
                }
            };
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), cb);
            // Disposal stops the scan, so clearing the ViewModel mid-scan does not leave the radio
            // scanning.
            emitter.setCancellable(() -> scanner.stopScan(cb));
        });
    }

    /**
     * Returns -1 while no settings reply has arrived. Otherwise it returns the cached mic_gain
     * byte, which reflects the last successful setMicGain.
     */
    public byte getCurrentMicGain() {
        if (micGainMap == null) {
            return -1;
        }
        return (Byte) micGainMap.get("mic_gain");
    }

    /**
     * Supplies the serial and autoConnect flag to the constructor, which the default
     * ViewModelProvider factory cannot pass.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final String sn;
        private final boolean autoConnect;

        public Factory(Application application, String sn, boolean autoConnect) {
            this.application = application;
            this.sn = sn;
            this.autoConnect = autoConnect;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Any class other than this ViewModel or one of its supertypes is rejected with
            // IllegalArgumentException.
            if (modelClass.isAssignableFrom(DeviceDetailViewModel.class)) {
                return (T) new DeviceDetailViewModel(application, sn, autoConnect);
            }
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
