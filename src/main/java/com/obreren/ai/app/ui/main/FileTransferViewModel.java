/*
 * Drives the main screen's device work. It loads bound devices from the REST API, picks the one in
 * use, and funnels sync requests through a debounced subject into syncTarget. syncTarget finds the
 * device over BLE, lists its files, subtracts those already in the local database or the cloud,
 * and pulls the rest one at a time into records. Local broadcasts from the BLE layer feed
 * recording start and stop, connection-state changes and upload progress into LiveData fields the
 * UI observes. While _recording is non-null, syncTarget does nothing and checkRecording blocks the
 * given action. Receivers registered in the constructor are unregistered in onCleared, where the
 * subscriptions are also disposed.
 */
package com.obreren.ai.app.ui.main;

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
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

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
import com.rallero.business.FileItem;
import com.rallero.business.FilesItems;
import com.rallero.command.PriorityCommand;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.ble.DeviceRegistry;
import com.obreren.ai.app.data.datastore.DataStoreManager;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.CloudRecord;
import com.obreren.ai.app.data.entity.DeviceDto;
import com.obreren.ai.app.data.entity.VersionInfo;
import com.obreren.ai.app.service.SyncForegroundService;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.ui.device.DeviceListViewModel;
import com.obreren.ai.app.util.AudioUtils;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.EmitterEncryptCallback;
import com.obreren.ai.app.util.LocaleUtils;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.PermissionUtils;
import com.obreren.ai.app.util.SingleLiveEvent;
import com.obreren.ai.app.util.Sm2JsEncryptor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kotlin.Triple;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

public class FileTransferViewModel extends BaseViewModel {

    /**
     * Public so other components can broadcast it through LocalBroadcastManager; receiving it
     * cancels the running missing-files pass.
     */
    public static final String ACTION_STOP_SYNC_MISSING = "com.ai.zy.recpoint.app.action.SYNC_MISSING";
    private final MutableLiveData<VersionInfo> _versionInfo = new MutableLiveData<>();
    public final LiveData<VersionInfo> versionInfo = _versionInfo;
    private final MutableLiveData<List<DeviceDto>> _deviceList = new MutableLiveData<>();
    public final LiveData<List<DeviceDto>> deviceList = _deviceList;
    private final MutableLiveData<Boolean> _inProgress = new MutableLiveData<>();
    public final LiveData<Boolean> inProgress = _inProgress;
    private final MutableLiveData<String> _countProgress = new MutableLiveData<>();
    public final LiveData<String> countProgress = _countProgress;
    private final MutableLiveData<Integer> _percentProgress = new MutableLiveData<>();
    public final LiveData<Integer> percentProgress = _percentProgress;
    /**
     * Non-null while the device is recording. It holds the session id and scene taken from the
     * BLE_START_RECORD broadcast, and it is the guard checked by syncTarget, checkRecording and
     * handleStartRecord.
     */
    private final MutableLiveData<FileItem> _recording = new MutableLiveData<>();
    public final LiveData<FileItem> recording = _recording;
    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    public final LiveData<Boolean> progress = _progress;
    /**
     * Shown while checkRecordCloudId uploads a record; it is exposed under the name progress2.
     */
    private final MutableLiveData<Boolean> _cloudProgress = new MutableLiveData<>();
    public final LiveData<Boolean> progress2 = _cloudProgress;
    private final MutableLiveData<String> _recordingLength = new MutableLiveData<>();
    public final LiveData<String> recordingLength = _recordingLength;
    /**
     * The one-shot events below use SingleLiveEvent; the Void ones are fired with call() and carry
     * no payload.
     */
    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    public final LiveData<String> toastEvent = _toastEvent;
    private final SingleLiveEvent<String> _connectSuccessEvent = new SingleLiveEvent<>();
    public final LiveData<String> connectSuccessEvent = _connectSuccessEvent;
    private final SingleLiveEvent<Long> _wifiOnlyBlockedEvent = new SingleLiveEvent<>();
    public final LiveData<Long> wifiOnlyBlockedEvent = _wifiOnlyBlockedEvent;
    private final SingleLiveEvent<Void> _useCellularDataEvent = new SingleLiveEvent<>();
    public final LiveData<Void> useCellularDataEvent = _useCellularDataEvent;
    private final SingleLiveEvent<Void> _usbModeEvent = new SingleLiveEvent<>();
    public final LiveData<Void> usbModeEvent = _usbModeEvent;
    private final MutableLiveData<Integer> _uploadProgress = new MutableLiveData<>();
    public final LiveData<Integer> uploadProgress = _uploadProgress;
    private final MutableLiveData<String> _uploadSnSessionId = new MutableLiveData<>();
    public final LiveData<String> uploadSnSessionId = _uploadSnSessionId;
    /**
     * Carries the device serial, a fixed label string and the formatted wifi_mac value once
     * speedUp's command chain succeeds.
     */
    private final SingleLiveEvent<Triple<String, String, String>> _wifiSuccessEvent = new SingleLiveEvent<>();
    public final LiveData<Triple<String, String, String>> wifiSuccessEvent = _wifiSuccessEvent;

    /**
     * Sync requests. Each emission is a DeviceDto whose sn names the target, and an empty sn means
     * there is no target. The constructor debounces this stream, so a burst of requests collapses
     * into the last one.
     */
    private final Subject<DeviceDto> syncAction = BehaviorSubject.create();
    /**
     * Set while a syncTarget pass runs and cleared in that pass's doFinally, so at most one pass
     * runs at a time.
     */
    private final AtomicBoolean syncingMissingBle = new AtomicBoolean(false);
    /**
     * Pair of (files transferred, total files) for the current pass; it is read and advanced on
     * each inserted record.
     */
    private final AtomicReference<Pair<Integer, Integer>> pendingMissingBle = new AtomicReference<>();
    /**
     * The missing files computed by the most recent pass. The list is kept after the pass ends and
     * is read by getPendingFileIds.
     */
    private final AtomicReference<List<FileItem>> pendingMissingFiles = new AtomicReference<>();

    /**
     * Handles for the refresh loop, the missing-files pass and the recording timer. They are kept
     * apart from the composite because each is disposed and replaced on its own.
     */
    private Disposable disposableFileList, disposableSyncMissing, disposableCount;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final DataStoreManager dataStoreManager;

    private final AppDatabase database;

    private final LocalBroadcastManager localBroadcastManager;

    private final BroadcastReceiver bleEventReceiver;
    private final BroadcastReceiver uploadProgressReceiver;
    private final BroadcastReceiver stopSyncMissingReceiver;
    private final BroadcastReceiver bleStateReceiver;
    private final BroadcastReceiver wifiRequiredReceiver;

    /**
     * Folder where transferred audio files are written and where checkRecordCloudId looks up a
     * record's fileName.
     */
    private final File recordDir;

    public FileTransferViewModel(Application application) {
        super(application);

        dataStoreManager = App.getInstance().getDataStoreManager();
        database = App.getInstance().getDatabase();
        recordDir = App.getInstance().getRecordDir();

        // Four receivers listen on the in-process LocalBroadcastManager. bleStateReceiver is
        // registered on the application context instead, because Bluetooth adapter state changes
        // arrive as a system broadcast.
        localBroadcastManager = LocalBroadcastManager.getInstance(application);
        bleEventReceiver = createBleEventReceiver();
        uploadProgressReceiver = createUploadProgressReceiver();
        stopSyncMissingReceiver = createStopSyncMissingReceiver();
        bleStateReceiver = createBleStateReceiver();
        wifiRequiredReceiver = createWifiRequiredReceiver();
        IntentFilter bleFilter = new IntentFilter();
        bleFilter.addAction("com.ai.zy.recpoint.app.action.BLE_STATE_CHANGED");
        bleFilter.addAction("com.ai.zy.recpoint.app.action.BLE_START_RECORD");
        bleFilter.addAction("com.ai.zy.recpoint.app.action.BLE_STOP_RECORD");
        bleFilter.addAction("com.ai.zy.recpoint.app.action.BLE_USB_MODE");
        bleFilter.addAction("com.ai.zy.recpoint.app.action.RECORDING_STATUS");
        localBroadcastManager.registerReceiver(bleEventReceiver, bleFilter);
        IntentFilter uploadFilter = new IntentFilter();
        uploadFilter.addAction("com.ai.zy.recpoint.app.action.UPLOAD_PROGRESS");
        localBroadcastManager.registerReceiver(uploadProgressReceiver, uploadFilter);
        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction(ACTION_STOP_SYNC_MISSING);
        localBroadcastManager.registerReceiver(stopSyncMissingReceiver, syncFilter);
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("com.ai.zy.recpoint.app.action.WIFI_REQUIRED");
        localBroadcastManager.registerReceiver(wifiRequiredReceiver, wifiFilter);
        getApplication().registerReceiver(bleStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // A request is acted on only after 2 seconds pass with no newer one. The foreground
        // service is started for every request. Syncing runs only with a serial plus full
        // Bluetooth and location permission; otherwise any running pass is cancelled and
        // BleMasterManager is cleared.
        disposables.add(syncAction
                .debounce(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dto -> {
                    SyncForegroundService.start(getApplication());
                    if (!TextUtils.isEmpty(dto.sn) && PermissionUtils.isBluetoothFullySatisfied() && PermissionUtils.isLocationFullySatisfied()) {
                        syncTarget(dto);
                    } else {
                        if (disposableSyncMissing != null) {
                            disposableSyncMissing.dispose();
                        }
                        BleMasterManager.getInstance().clear();
                    }
                }));
        // Fetches version info once per ViewModel with fixed arguments. Failures are only logged
        // and leave versionInfo unset.
        disposables.add(App.getInstance().getRestAPI().apiService().checkAppVersion(232, "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess() && data.data != null) {
                        _versionInfo.setValue(data.data);
                    }
                }, e -> Timber.w(e, "App version check failed")));
    }

    /**
     * Makes one getBindDevices call, and retryWhen resubscribes 15 seconds after any error, with
     * no limit, until stopRefresh disposes it. The first device flagged isUse becomes the sync
     * target and gets its live BLE state copied in when the registry knows its MAC and a BleMaster
     * exists. Devices after it are not checked.
     */
    public void startRefresh() {
        disposableFileList = App.getInstance().getRestAPI().apiService()
                .getBindDevices()
                .retryWhen(flowable -> flowable.flatMap(throwable -> Flowable.timer(15, TimeUnit.SECONDS)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    DeviceDto dto = null;
                    if (data.isSuccess()) {
                        for (int i = 0; i < data.data.size(); i++) {
                            DeviceDto cur = data.data.get(i);
                            if (cur.isUse) {
                                String address = DeviceRegistry.getInstance().findMacBySn(cur.sn);
                                if (!TextUtils.isEmpty(address)) {
                                    BleMaster ble = BleMasterManager.getInstance().getBleMaster(address);
                                    if (ble != null) {
                                        // The list entry is replaced with a copy that carries the
                                        // state, while dto keeps the original; only its sn is used
                                        // by the sync path.
                                        data.data.set(i, cur.copyWithState(ble.getCurrentState()));
                                    }
                                }
                                dto = cur;
                                break;
                            }
                        }
                        _deviceList.setValue(data.data);
                    }
                    // With no device in use, an empty DeviceDto is still sent, which makes the
                    // debounced subscriber cancel syncing and clear the BLE masters.
                    if (dto == null) {
                        dto = new DeviceDto(null, null, null, false, null, null);
                    }
                    syncAction.onNext(dto);
                });
    }

    public void stopRefresh() {
        if (disposableFileList != null) {
            disposableFileList.dispose();
        }
    }

    /**
     * Skips the server and reports success at once when a BleMaster already exists for the
     * serial's registered address. Otherwise the serial is encrypted with Sm2JsEncryptor and the
     * fixed hex string, then sent to connectDevice. Either outcome clears the progress flag and
     * yields connectSuccessEvent or a toast.
     */
    public void connect(String sn) {
        String address = DeviceRegistry.getInstance().findMacBySn(sn);
        if (!TextUtils.isEmpty(address) && BleMasterManager.getInstance().getBleMaster(address) != null) {
            _connectSuccessEvent.setValue(sn);
            return;
        }
        _progress.setValue(true);
        // The Single.create block runs on the main thread, because the subscribeOn nearest the
        // source decides where subscription happens; the later subscribeOn(Schedulers.io()) does
        // not move it.
        disposables.add(Single.<String>create(emitter -> new Sm2JsEncryptor(App.getInstance()).encrypt(sn,
                        "044b1dcb7b1c09dadc9caf5faa9e65624ff64fc57079dea6c60c425c845fe28a73a8d2e02e69e2f9f438db21e793ff07e7593b0488b9d98f2c138a87eeecbc1d82",
                        new EmitterEncryptCallback(emitter)))
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(s -> App.getInstance().getRestAPI().apiService().connectDevice(s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    _progress.setValue(false);
                    if (data.isSuccess()) {
                        _connectSuccessEvent.setValue(sn);
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, throwable -> {
                    _progress.setValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Needs Wi-Fi enabled on the phone and a current BLE device. Three commands run strictly in
     * sequence, each started from the previous one's success callback: getGeneralInfo to read
     * wifi_mac, then setWifiMode twice. Any failure stops the chain, clears progress and toasts
     * the error message.
     */
    public void speedUp() {
        WifiManager wifiManager = (WifiManager) getApplication().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            Device device = App.getInstance().getBleMasterListener().getCurrentDevice();
            if (device != null) {
                _progress.setValue(true);
                BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().retainAndClearOthers(device.address));
                cmdManager.getGeneralInfo(new Callback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // The MAC is read before the mode changes and captured for the final
                        // event.
                        String mac = Utils.formatMacAddress((String) data.get("wifi_mac"));
                        cmdManager.setWifiMode(new Callback<VoidResult>() {
                            @Override
                            public void onSuccess(VoidResult data) {
                                cmdManager.setWifiMode(new Callback<VoidResult>() {
                                    @Override
                                    public void onSuccess(VoidResult info) {
                                        _progress.setValue(false);
                                        _wifiSuccessEvent.setValue(new Triple<>(device.sn, "REC-NOTE9", mac));
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        _progress.setValue(false);
                                        _toastEvent.setValue(t.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable t) {
                                _progress.setValue(false);
                                _toastEvent.setValue(t.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {
                        _progress.setValue(false);
                        _toastEvent.setValue(t.getMessage());
                    }
                });
            } else {
                _toastEvent.setValue(getString(R.string.no_connected_device));
            }
        } else {
            _toastEvent.setValue(getString(R.string.please_enable_wifi));
        }
    }

    /**
     * Runs the action only when no recording is in progress; otherwise it shows a toast and drops
     * the action.
     */
    public void checkRecording(Runnable runnable) {
        if (_recording.getValue() != null) {
            _toastEvent.setValue(getString(R.string.recording_in_progress));
        } else {
            runnable.run();
        }
    }

    /**
     * Sends handleSettings with fixed arguments, reads rec_scene from the reply and starts
     * recording with that scene. Nothing happens if rec_scene is absent, and the start callbacks
     * leave results unhandled. _recording is set later, by handleStartRecord, when the BLE layer
     * broadcasts BLE_START_RECORD.
     */
    public void startRecord() {
        Device device = App.getInstance().getBleMasterListener().getCurrentDevice();
        if (device != null) {
            BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().retainAndClearOthers(device.address));
            cmdManager.handleSettings((byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0, new Callback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> info) {
                    Object value = info.get("rec_scene");
                    if (value != null) {
                        // The value is cast to Byte, so the map must hold a Byte here or a
                        // ClassCastException is thrown inside the callback.
                        byte sceneId = (Byte) value;
                        cmdManager.startRecord(sceneId, new Callback<Map<String, Object>>() {
                            @Override
                            public void onSuccess(Map<String, Object> data) {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        } else {
            _toastEvent.setValue(getString(R.string.no_connected_device));
        }
    }

    /**
     * Sends the stop command to the current device; _recording is cleared when BLE_STOP_RECORD
     * arrives, not here.
     */
    public void stopRecord() {
        Device device = App.getInstance().getBleMasterListener().getCurrentDevice();
        if (device != null) {
            BleCmdManager cmdManager = new BleCmdManager(BleMasterManager.getInstance().retainAndClearOthers(device.address));
            cmdManager.stopRecord(new Callback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> data) {
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        } else {
            _toastEvent.setValue(getString(R.string.no_connected_device));
        }
    }

    /**
     * Reads the Wi-Fi-only preference once. If it is on and the active network lacks Wi-Fi
     * transport, the record id goes to wifiOnlyBlockedEvent. Otherwise the service is started with
     * that record as its priority upload.
     */
    public void manualUpload(Long recordId) {
        disposables.add(dataStoreManager.getWifiOnly()
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wifiOnly -> {
                    if (wifiOnly && !isWifiConnected()) {
                        _wifiOnlyBlockedEvent.setValue(recordId);
                    } else {
                        SyncForegroundService.startPriority(getApplication(), recordId);
                    }
                }));
    }

    public void allowCellularAndResume() {
        SyncForegroundService.startAllowCellular(getApplication());
    }

    /**
     * startTime is in epoch seconds, matching System.currentTimeMillis() / 1000. interval ticks at
     * once and then every second, and combineLatest pairs each tick with the fixed start time. For
     * startTime 1000 and a clock at 1065 s, formatDuration3 receives 65. Any earlier timer is
     * disposed first, so two timers never write recordingLength.
     */
    public void startCountRecordingLength(long startTime) {
        if (disposableCount != null) {
            disposableCount.dispose();
        }
        // Shown immediately, before the first tick reaches the main thread.
        _recordingLength.setValue("00:00:00");
        disposableCount = Flowable.combineLatest(Flowable.just(startTime),
                        Flowable.interval(0, 1, TimeUnit.SECONDS),
                        (s, aLong) -> DateUtils.formatDuration3(System.currentTimeMillis() / 1000 - s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(_recordingLength::setValue);
    }

    /**
     * Leaves recordingLength at its last value.
     */
    public void stopCountRecordingLength() {
        if (disposableCount != null) {
            disposableCount.dispose();
        }
    }

    /**
     * Runs the action right away when the record already has a cloud id. Otherwise it stops
     * SyncForegroundService, makes sure an Ogg file exists for the record, encrypts the serial and
     * uploads the file and metadata with syncFileV2. The action runs only after the server reports
     * success.
     */
    public void checkRecordCloudId(Record record, Runnable runnable) {
        if (!TextUtils.isEmpty(record.cloudId)) {
            runnable.run();
        } else {
            getApplication().stopService(new Intent(getApplication(), SyncForegroundService.class));
            _cloudProgress.setValue(true);
            disposables.add(Single.fromCallable(() -> AudioUtils.ensureOggFile(new File(recordDir, record.fileName)))
                    .flatMap(file -> encryptSn(record.sn).map(s -> new Pair<>(file, s)))
                    .flatMap(s -> App.getInstance().getRestAPI().apiService().syncFileV2(s.second,
                            plain(record.title),
                            plain(record.scene),
                            plain(record.recordTime.getTime()),
                            plain(record.duration),
                            plain(record.sessionId),
                            MultipartBody.Part.createFormData("file", s.first.getName(), RequestBody.create(s.first, MediaType.parse("audio/ogg")))))
                    .doOnSuccess(data -> {
                        // The cloud id and status 1 are saved in doOnSuccess, before the switch to
                        // the main thread, so the action runs after the database holds them.
                        if (data.isSuccess()) {
                            record.cloudId = String.valueOf((Object) data.data);
                            database.recordDao().updateCloudIdAndStatus(record.id, record.cloudId, (short) 1);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> _cloudProgress.setValue(false))
                    .subscribe(data -> {
                        if (data.isSuccess()) {
                            runnable.run();
                        } else {
                            _toastEvent.setValue(data.message);
                        }
                    }, throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));
        }
    }

    /**
     * An empty or null serial skips encryption and yields an empty string, which syncFileV2 then
     * receives. As in connect, subscription to the encryptor is placed on the main thread.
     */
    private Single<String> encryptSn(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return Single.just("");
        }
        return Single.<String>create(emitter -> new Sm2JsEncryptor(App.getInstance()).encrypt(sn,
                        "044b1dcb7b1c09dadc9caf5faa9e65624ff64fc57079dea6c60c425c845fe28a73a8d2e02e69e2f9f438db21e793ff07e7593b0488b9d98f2c138a87eeecbc1d82",
                        new EmitterEncryptCallback(emitter)))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Wraps a value as a form text part; null becomes an empty string instead of the text null.
     */
    private static RequestBody plain(Object val) {
        return RequestBody.create(Objects.toString(val, ""), MultipartBody.FORM);
    }

    /**
     * Returns false whenever the service, the active network or its capabilities are missing. It
     * returns true only if the active network uses Wi-Fi transport.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private BroadcastReceiver createWifiRequiredReceiver() {
        return new BroadcastReceiver() {
            // Throttles useCellularDataEvent to one per 3000 ms of elapsedRealtime, which does not
            // jump when the wall clock is changed. With events at 10000, 12000 and 13000 ms, the
            // second is dropped because 2000 < 3000, and the third fires because 13000 - 10000
            // equals the limit.
            private static final long USE_CELLULAR_EVENT_THROTTLE_MS = 3000L;
            private final AtomicLong lastUseCellularEventAtMs = new AtomicLong(0L);

            @Override
            public void onReceive(Context context, Intent intent) {
                long now = SystemClock.elapsedRealtime();
                long lastTime = lastUseCellularEventAtMs.get();
                if (now - lastTime < USE_CELLULAR_EVENT_THROTTLE_MS) {
                    return;
                }
                // compareAndSet ensures that when two receives read the same lastTime, only one of
                // them fires the event.
                if (!lastUseCellularEventAtMs.compareAndSet(lastTime, now)) {
                    return;
                }
                _useCellularDataEvent.call();
            }
        };
    }

    /**
     * Disposing the pass runs its doFinally, which also clears syncingMissingBle and hides
     * progress.
     */
    private BroadcastReceiver createStopSyncMissingReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (disposableSyncMissing != null) {
                    disposableSyncMissing.dispose();
                }
            }
        };
    }

    private BroadcastReceiver createUploadProgressReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing percent arrives as -1. postValue is used for both values, and they
                // reach observers as two separate updates.
                String snSessionId = intent.getStringExtra("extra_sn_session_id");
                int progress = intent.getIntExtra("extra_progress_percent", -1);
                _uploadSnSessionId.postValue(snSessionId);
                _uploadProgress.postValue(progress);
            }
        };
    }

    private BroadcastReceiver createBleStateReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only STATE_OFF is acted on; ERROR is the default when the extra is absent and
                // leads to no action.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    _toastEvent.postValue(getString(R.string.please_enable_bluetooth));
                }
            }
        };
    }

    private BroadcastReceiver createBleEventReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dispatches the five local BLE actions registered in the constructor; any other
                // action is ignored.
                String action = intent.getAction();
                if ("com.ai.zy.recpoint.app.action.BLE_STATE_CHANGED".equals(action)) {
                    handleStateChanged(intent);
                } else if ("com.ai.zy.recpoint.app.action.BLE_START_RECORD".equals(action)) {
                    handleStartRecord(intent);
                } else if ("com.ai.zy.recpoint.app.action.BLE_STOP_RECORD".equals(action)) {
                    _recording.setValue(null);
                } else if ("com.ai.zy.recpoint.app.action.BLE_USB_MODE".equals(action)) {
                    _usbModeEvent.call();
                } else if ("com.ai.zy.recpoint.app.action.RECORDING_STATUS".equals(action)) {
                    // A status report while no local recording is tracked sends a start command
                    // through startRecord.
                    if (_recording.getValue() == null) {
                        startRecord();
                    }
                }
            }
        };
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name and NullPointerException if
     * extra_state is missing. CONFIG_SUCCESS queues a sync request for the serial; any other state
     * clears the recording marker. In both cases the matching device list entry gets the new
     * state.
     */
    private void handleStateChanged(Intent intent) {
        String sn = intent.getStringExtra("extra_sn");
        String state = intent.getStringExtra("extra_state");
        BleMaster.StateName stateName = BleMaster.StateName.valueOf(state);
        if (stateName == BleMaster.StateName.CONFIG_SUCCESS) {
            syncAction.onNext(new DeviceDto(null, null, sn, false, null, null));
        } else {
            _recording.setValue(null);
        }
        updateDeviceState(sn, stateName);
    }

    /**
     * Ignores a repeat start while a recording is tracked. Builds a FileItem from the broadcast,
     * with -1 and 0 as the defaults for session id and scene, marks it as recording and cancels
     * any running missing-files pass.
     */
    private void handleStartRecord(Intent intent) {
        if (_recording.getValue() != null) {
            return;
        }
        final String sn = intent.getStringExtra("extra_sn");
        final String mac = intent.getStringExtra("extra_mac");
        int sessionId = intent.getIntExtra("extra_session_id", -1);
        byte scene = intent.getByteExtra("extra_scene", (byte) 0);
        FileItem fileItem = new FileItem();
        fileItem.sessionId = sessionId;
        fileItem.scene = scene;
        _recording.setValue(fileItem);
        if (disposableSyncMissing != null) {
            disposableSyncMissing.dispose();
        }
        // After a 2 second delay on RxJava's computation scheduler, the session file is
        // transferred and its Record is inserted on an IO thread. Then the sync service is started
        // and a new sync request is sent for the same serial. A failure is only logged and leaves
        // _recording as it is.
        disposables.add(Single.just(true)
                .delay(2, TimeUnit.SECONDS)
                .flatMap(a -> syncFile(sn, mac, fileItem))
                .observeOn(Schedulers.io())
                .map(record -> {
                    database.recordDao().insert(record);
                    return true;
                })
                .doOnSuccess(a -> SyncForegroundService.start(getApplication(), true, false))
                .subscribe(a -> syncAction.onNext(new DeviceDto(null, null, sn, false, null, null)),
                        e -> Timber.w(e, "Live-recording sync failed")));
    }

    /**
     * Replaces the first entry whose sn equals the given serial, inside the list object held by
     * _deviceList itself, then reposts that same list. With no list or an empty one nothing
     * happens.
     */
    private void updateDeviceState(String sn, BleMaster.StateName stateName) {
        List<DeviceDto> currentList = _deviceList.getValue();
        if (currentList == null || currentList.isEmpty()) {
            return;
        }
        for (int i = 0; i < currentList.size(); i++) {
            DeviceDto dto = currentList.get(i);
            if (TextUtils.equals(dto.sn, sn)) {
                currentList.set(i, dto.copyWithState(stateName));
                break;
            }
        }
        _deviceList.postValue(currentList);
    }

    /**
     * Resolves a Device for deviceDto.sn in three steps: the current device if its serial matches;
     * else the first GATT-connected device that has a BleMaster, given the requested serial; else
     * a BLE scan. deviceDto.sn must be non-null, which the debounced sync subscriber checks before
     * calling syncTarget.
     */
    private Single<Device> scanOnce(DeviceDto deviceDto) {
        Device current = App.getInstance().getBleMasterListener().getCurrentDevice();
        if (current != null && deviceDto.sn.equals(current.sn)) {
            return Single.just(current);
        } else {
            for (BluetoothDevice btDevice : ((BluetoothManager) getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getConnectedDevices(BluetoothProfile.GATT)) {
                if (BleMasterManager.getInstance().getBleMaster(btDevice.getAddress()) != null) {
                    Device d = new Device();
                    d.sn = deviceDto.sn;
                    d.address = btDevice.getAddress();
                    return Single.just(d);
                }
            }
            // The scan uses no filters and default settings and has no timeout here. It ends on a
            // match, on a scan failure or when the Single is disposed.
            BluetoothLeScanner bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            return Single.create(
                    emitter -> {
                        ScanCallback scanCallback = new ScanCallback() {
                            @Override
                            public void onScanResult(int callbackType, ScanResult result) {
                                BleAdvertiseData advertiseData = BleAdvertiseParser.parse(result.getScanRecord());
                                // Every advertiser whose name starts with REC and yields a serial
                                // is recorded in DeviceRegistry, not only the target.
                                if (advertiseData != null && !TextUtils.isEmpty(advertiseData.getDeviceName()) && advertiseData.getDeviceName().startsWith("REC")) {
                                    Device device = DeviceListViewModel.convert(result.getDevice().getAddress(), advertiseData, result.getRssi());
                                    if (!TextUtils.isEmpty(device.sn)) {
                                        DeviceRegistry.getInstance().register(device.sn, device.address);
                                        if (device.sn.equals(deviceDto.sn)) {
                                            // Emits before stopping the scan; the emitter ignores
                                            // any result delivered after onSuccess.
                                            emitter.onSuccess(device);
                                            bluetoothLeScanner.stopScan(this);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onScanFailed(int errorCode) {
                                emitter.tryOnError(new RuntimeException("Scan failed: " + errorCode));
                                bluetoothLeScanner.stopScan(this);
                            }
                        };
                        bluetoothLeScanner.startScan(null, new ScanSettings.Builder().build(), scanCallback);
                        emitter.setCancellable(() -> bluetoothLeScanner.stopScan(scanCallback));
                    }
            );
        }
    }

    /**
     * Lists the files on the device through BleCmdManager. A null item list becomes an empty list,
     * and disposing the Single cancels the queued command.
     */
    private Single<List<FileItem>> getFiles(Device device) {
        return Single.create(emitter ->
        {
            BleMaster bleMaster = BleMasterManager.getInstance().retainAndClearOthers(device.address);
            BleCmdManager cmdManager = new BleCmdManager(bleMaster);
            PriorityCommand command = cmdManager.getFiles(new Callback<FilesItems>() {
                @Override
                public void onSuccess(FilesItems data) {
                    emitter.onSuccess(data.items == null ? Collections.emptyList() : data.items);
                }

                @Override
                public void onError(Throwable throwable) {
                    emitter.tryOnError(throwable);
                }
            });
            emitter.setCancellable(command::cancel);
        });
    }

    /**
     * Transfers one file into recordDir and builds an unsaved Record for it; the caller inserts
     * it. The Single fails at once with Device changed when no BleMaster exists for the address.
     * Disposal cancels the transfer command.
     */
    private Single<Record> syncFile(String sn, String address, FileItem fileItem) {
        return Single.create(emitter -> {
            BleMaster bleMaster = BleMasterManager.getInstance().getBleMaster(address);
            if (bleMaster == null) {
                emitter.tryOnError(new RuntimeException("Device changed"));
                return;
            }
            BleCmdManager cmdManager = new BleCmdManager(bleMaster);
            PriorityCommand command = cmdManager.syncFile(sn, fileItem, recordDir, new Callback<File>() {

                @Override
                public void onProgress(int progress) {
                    // Uses postValue, since the callback thread is not known to be the main
                    // thread.
                    _percentProgress.postValue(progress);
                }

                @Override
                public void onSuccess(File file) {
                    Record record = new Record();
                    // sessionId is taken as seconds since the epoch, so sessionId 60 gives 60000
                    // ms. The title uses the call label for scene 2 and the normal label
                    // otherwise, followed by the date.
                    record.recordTime = new Date(fileItem.sessionId * 1000L);
                    record.sn = sn;
                    record.sessionId = fileItem.sessionId;
                    record.title = (fileItem.scene == 2 ? getString(R.string.device_detail_call) : getString(R.string.device_detail_normal))
                            + " " +
                            DateUtils.dateToStr(record.recordTime, LocaleUtils.getLocaleDateWeekPattern());
                    record.fileName = file.getName();
                    // toIntExact throws ArithmeticException for a file over Integer.MAX_VALUE
                    // bytes. duration is the size divided by 8000, so a 160000-byte file gives 20.
                    record.size = Math.toIntExact(file.length());
                    record.duration = record.size / (8000);
                    record.scene = fileItem.scene;
                    record.updateTime = record.createTime = new Date();
                    emitter.onSuccess(record);
                }

                @Override
                public void onError(Throwable throwable) {
                    emitter.tryOnError(throwable);
                }
            });
            emitter.setCancellable(command::cancel);
        });
    }

    /**
     * Runs one missing-files pass for a device. It returns at once while recording, or while
     * another pass holds syncingMissingBle. Such a request is not stored, and only a later
     * emission through syncAction starts a new pass.
     */
    private void syncTarget(DeviceDto deviceDto) {
        if (_recording.getValue() != null) {
            return;
        }

        if (!syncingMissingBle.compareAndSet(false, true)) {
            Timber.d("syncTarget() is already running, queue the latest request");
            return;
        }

        if (disposableSyncMissing != null) {
            disposableSyncMissing.dispose();
        }
        // The device's files, sorted by descending sessionId so the newest come first, are zipped
        // with the cloud list from getAllFiles. Both must succeed, or the pass ends with an error.
        disposableSyncMissing = Single.just(deviceDto)
                .flatMap(dto ->
                        scanOnce(dto)
                                .flatMap(this::getFiles)
                                .map(list -> list.stream()
                                        .sorted((o1, o2) -> o2.sessionId - o1.sessionId)
                                        .collect(Collectors.toList()))
                                .zipWith(Single.just(dto.sn), Pair::new))
                .zipWith(App.getInstance().getRestAPI().apiService().getAllFiles(), (p, res) -> new Triple<>(p.first, res.data, p.second))
                .map(m -> {
                    // blockingFirst waits for the first emission of the local record list.
                    // Matching needs both sessionId and serial, so an equal session id from
                    // another device does not hide a file.
                    List<Record> exists = database.recordDao().getAllAsync().blockingFirst();
                    List<FileItem> bleFiles = m.getFirst();
                    List<CloudRecord> cloudFiles = m.getSecond();
                    String sn = m.getThird();
                    // Keep only device files that are neither stored locally nor in the cloud
                    List<FileItem> missingFiles = bleFiles.stream()
                            .filter(bleFileItem ->
                                    exists.stream().noneMatch(record -> record.sessionId == bleFileItem.sessionId && Objects.equals(record.sn, sn)))
                            .filter(bleFileItem ->
                                    cloudFiles.stream().noneMatch(cloudRecord -> cloudRecord.sessionId == bleFileItem.sessionId && Objects.equals(cloudRecord.sn, sn)))
                            .collect(Collectors.toList());
                    return Pair.create(missingFiles, sn);
                })
                .doOnSuccess(m -> {
                    // Publishes 0/total and resets the counter before any transfer. With no
                    // missing files this shows 0/0 and the pass completes.
                    int total = m.first.size();
                    _countProgress.postValue("0/" + total);
                    _inProgress.postValue(true);
                    pendingMissingBle.set(Pair.create(0, total));
                    pendingMissingFiles.set(m.first);
                })
                .toObservable()
                .concatMap(m -> Observable.fromIterable(m.first)
                        .concatMap(item -> syncFile(m.second, DeviceRegistry.getInstance().findMacBySn(m.second), item).toObservable()))
                .observeOn(Schedulers.io())
                .map(record -> {
                    database.recordDao().insert(record);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    syncingMissingBle.set(false);
                    _inProgress.postValue(false);
                    SyncForegroundService.start(getApplication(), true, false);
                })
                .subscribe(a -> {
                    Pair<Integer, Integer> pair = pendingMissingBle.get();
                    int total = pair.second;
                    int current = pair.first + 1;
                    pendingMissingBle.set(Pair.create(current, total));
                    _countProgress.postValue(current + "/" + total);
                }, e -> Timber.w(e, "Missing-files pass ended"));
    }

    public void delegateToast(String msg) {
        _toastEvent.setValue(msg);
    }

    /**
     * Session ids of the files from the most recent pass, newest first. The list is empty before
     * any pass and is returned read-only.
     */
    public List<Integer> getPendingFileIds() {
        List<FileItem> pending = pendingMissingFiles.get();
        if (pending == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(pending.stream().map(item -> item.sessionId).collect(Collectors.toList()));
    }

    /**
     * Unregisters all five receivers and disposes every subscription, including the separately
     * held refresh, sync and timer handles.
     */
    @Override
    protected void onCleared() {
        localBroadcastManager.unregisterReceiver(bleEventReceiver);
        localBroadcastManager.unregisterReceiver(uploadProgressReceiver);
        localBroadcastManager.unregisterReceiver(stopSyncMissingReceiver);
        localBroadcastManager.unregisterReceiver(wifiRequiredReceiver);
        getApplication().unregisterReceiver(bleStateReceiver);
        if (disposableFileList != null) {
            disposableFileList.dispose();
        }
        if (disposableSyncMissing != null) {
            disposableSyncMissing.dispose();
        }
        if (disposableCount != null) {
            disposableCount.dispose();
        }
        disposables.clear();
    }
}
