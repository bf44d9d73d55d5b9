/*
 * Joins a Wi-Fi access point whose name and password come from the device name and serial number,
 * then runs a WebSocket server on port 8081. After a handshake frame it asks the connected peer
 * for its file list and shows only files with no stored Record for this serial number. A selected
 * subset is downloaded one file at a time, and each finished file is saved as a Record row;
 * progress and outcomes go out as LiveData and one-shot events. The constructor starts the server,
 * the Wi-Fi state receiver, the file-list pipeline and the Wi-Fi connect, and onCleared tears them
 * down. The selected and completed session-id sets are shared by startTransfer, proceedNext and
 * findNextSelectedFile, which run on the main thread once a download completes.
 */
package com.obreren.ai.app.ui.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Callback;
import com.rallero.ble.WifiConnector;
import com.rallero.ble.frame.FrameListener;
import com.rallero.ble.ws.WsServer;
import com.rallero.business.FileItem;
import com.rallero.business.FilesItems;
import com.rallero.business.WsCmdManager;
import com.rallero.business.WsPdu;
import com.rallero.command.PriorityCommand;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.ble.DeviceRegistry;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.service.SyncForegroundService;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.LocaleUtils;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import timber.log.Timber;

public class WifiTransferViewModel extends BaseViewModel {

    // --- UI States ---
    private final MutableLiveData<Boolean> _connected = new MutableLiveData<>(false);
    /**
     * Set to true by a handshake frame and back to false when any WebSocket connection drops.
     */
    public final LiveData<Boolean> connected = _connected;

    /**
     * Files on the device that have no matching Record, ordered by sessionId from newest to
     * oldest; the batch download walks this order.
     */
    private final MutableLiveData<List<FileItem>> _fileList = new MutableLiveData<>(Collections.emptyList());
    public final LiveData<List<FileItem>> fileList = _fileList;

    private final MutableLiveData<Boolean> _transferring = new MutableLiveData<>(false);
    public final LiveData<Boolean> transferring = _transferring;

    /**
     * Has no initial value; it is reset to 0 before each file and then fed by the download's
     * progress callback.
     */
    private final MutableLiveData<Integer> _fileProgress = new MutableLiveData<>();
    public final LiveData<Integer> fileProgress = _fileProgress;

    /**
     * Holds -1 while no file is in progress, and is set back to -1 when a download fails.
     */
    private final MutableLiveData<Integer> _currentTransferringId = new MutableLiveData<>(-1);
    public final LiveData<Integer> currentTransferringId = _currentTransferringId;

    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    public final LiveData<String> toastEvent = _toastEvent;

    private final SingleLiveEvent<Void> _transferSuccessEvent = new SingleLiveEvent<>();
    public final LiveData<Void> transferSuccessEvent = _transferSuccessEvent;

    private final SingleLiveEvent<Void> _closeEvent = new SingleLiveEvent<>();
    public final LiveData<Void> closeEvent = _closeEvent;

    private final SingleLiveEvent<Void> _closeDialogEvent = new SingleLiveEvent<>();
    public final LiveData<Void> closeDialogEvent = _closeDialogEvent;

    private final MutableLiveData<Integer> _totalToTransfer = new MutableLiveData<>(0);
    public final LiveData<Integer> totalToTransfer = _totalToTransfer;

    private final MutableLiveData<Integer> _completedCount = new MutableLiveData<>(0);
    public final LiveData<Integer> completedCount = _completedCount;


    // --- Core Fields ---
    private final String mSn;
    private final String mDeviceName;
    private final String mWifiMac;

    private final WsServer mWsServer;
    private final WsCmdManager mWsCmdManager;
    private final WifiConnector mWifiConnector;
    private final ConnectivityManager.NetworkCallback mNetworkCallback;
    private final WsServer.ConnectionListener mRootWebSocketListener;
    private final FrameListener<WsServer.Frame> mHandShakeListener;
    private final BroadcastReceiver mWifiStateReceiver;

    /**
     * Holds the file-list pipeline for the whole life of the view model.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    // Scoped disposable specifically for the batch file download queue
    private final CompositeDisposable mTransferDisposables = new CompositeDisposable();

    private final AppDatabase mDatabase;
    private final File mRecordDir;
    /**
     * Emits true for every handshake frame, but the file-list pipeline uses only the first list it
     * leads to.
     */
    private final Subject<Boolean> handShakeEvent;
    /**
     * Session ids downloaded in the current run, so that findNextSelectedFile skips them;
     * startTransfer clears it only after removing those ids from the selection.
     */
    private final HashSet<Integer> completedSessionIds = new HashSet<>();
    /**
     * Replaced by reference in setSelectedSessions and then edited in place by startTransfer's
     * removeIf, so the caller's set must allow removal.
     */
    private Set<Integer> selectedSessionIds = new HashSet<>();

    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final String sn, deviceName, wifiMac;

        public Factory(Application application, String sn, String deviceName, String wifiMac) {
            this.application = application;
            this.sn = sn;
            this.deviceName = deviceName;
            this.wifiMac = wifiMac;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Returns this view model only when the requested class can take it; any other class
            // throws.
            if (modelClass.isAssignableFrom(WifiTransferViewModel.class)) {
                return (T) new WifiTransferViewModel(application, sn, deviceName, wifiMac);
            }
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }

    public WifiTransferViewModel(Application application, String sn, String deviceName, String wifiMac) {
        super(application);
        // Created before the frame listener and server exist, so a handshake frame can never reach
        // a null subject.
        this.handShakeEvent = PublishSubject.create();
        mDatabase = App.getInstance().getDatabase();
        mRecordDir = App.getInstance().getRecordDir();
        this.mSn = sn;
        this.mDeviceName = deviceName;
        this.mWifiMac = wifiMac;
        this.mWsServer = new WsServer(8081);
        this.mWsCmdManager = new WsCmdManager(mWsServer);
        this.mWifiConnector = new WifiConnector();

        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) { Timber.d("wifi onAvailable"); }
            @Override
            public void onUnavailable() { Timber.d("wifi onUnavailable"); }
        };

        mRootWebSocketListener = new WsServer.ConnectionListener() {
            @Override public void onConnected(WsServer.Connection connection) {}
            @Override public void onDisconnected(WsServer.Connection connection) { _connected.postValue(false); }
        };

        // Only frames whose payload parses to command 1 count as a handshake.
        mHandShakeListener = new FrameListener<WsServer.Frame>(frame -> WsPdu.parseCommand(frame.getPayload()) == 1) {
            @Override public void onFrame(WsServer.Frame frame) {
                _connected.postValue(true);
                handShakeEvent.onNext(true);
            }
        };

        // Listeners are attached before start() so that no frame or disconnect arriving right
        // after start is missed.
        mWsServer.addConnectionListener(mRootWebSocketListener);
        mWsServer.addFrameListener(mHandShakeListener);
        mWsServer.start();

        mWifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as UNKNOWN, so only an explicit DISABLED state shows the
                // toast.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    _toastEvent.postValue(getString(R.string.please_enable_wifi));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Unregistered in onCleared; this receiver lives as long as the view model.
        application.registerReceiver(mWifiStateReceiver, filter);

        // Each handshake switches to a new file request and cancels any earlier one. firstOrError
        // keeps the first list, and the one-minute timeout covers both the wait for a handshake
        // and the request itself. The list is then filtered against the records each time the
        // record source emits. Example: device ids 100, 300 and 200 with a stored record for 200
        // give [300, 100].
        mDisposables.add(Observable.combineLatest(
                        handShakeEvent.switchMap(b -> getFilesFromDevice().toObservable()).firstOrError().timeout(1, TimeUnit.MINUTES).toObservable(),
                        mDatabase.recordDao().getRecordsBySn(sn).toObservable(),
                        (fileList, records) -> fileList.stream()
                                .filter(fi -> records.stream().noneMatch(r -> r.sessionId == fi.sessionId))
                                .sorted((a, b) -> b.sessionId - a.sessionId)
                                .collect(Collectors.toList())
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        _fileList::setValue,
                        throwable -> {
                            // Any failure, including the timeout, a device error or a stream that
                            // ends empty, shows one toast and closes the screen.
                            _toastEvent.setValue(getString(R.string.wi_fi_connection_failed));
                            _closeEvent.call();
                        }
                )
        );

        BleMasterManager.getInstance().clear();
        connectWifi();
    }

    private void connectWifi() {
        // The password is the last 8 characters of the serial, or the whole serial when it is
        // shorter. The SSID is the name, a dash and the last 4 characters. Example: name "Rec" and
        // serial "ABC123456789" give password "23456789" and SSID "Rec-6789".
        final String password = mSn.length() >= 8 ? mSn.substring(mSn.length() - 8) : mSn;
        final String ssid = new StringBuilder()
                .append(mDeviceName).append("-")
                .append(mSn.length() >= 4 ? mSn.substring(mSn.length() - 4) : mSn)
                .toString();
        mWifiConnector.connectWifi(ssid, password, mWifiMac, mNetworkCallback);
    }

    // =========================================================================
    // Batch Transfer Logic
    // =========================================================================

    public void setSelectedSessions(Set<Integer> ids) {
        this.selectedSessionIds = ids;
    }

    /**
     * Publishes the current selection size without starting anything.
     */
    public void refreshTotal() {
        _totalToTransfer.setValue(selectedSessionIds.size());
    }

    public void startTransfer() {
        // Does nothing for an empty selection or while a batch is already running.
        if (selectedSessionIds.isEmpty() || Boolean.TRUE.equals(_transferring.getValue())) return;
        // Drops ids finished in an earlier run before the completed set is cleared. Example:
        // selection {1,2,3}, where 1 finished and 2 failed, becomes {2,3} with a total of 2.
        selectedSessionIds.removeIf(id -> completedSessionIds.stream().anyMatch(c -> c.equals(id)));
        completedSessionIds.clear();
        _totalToTransfer.setValue(selectedSessionIds.size());
        _completedCount.setValue(0);
        _transferring.setValue(true);
        proceedNext();
    }

    private void proceedNext() {
        // Ends the chain once cancelTransfer or a failed download has cleared the flag.
        if (!Boolean.TRUE.equals(_transferring.getValue())) return;

        FileItem nextFile = findNextSelectedFile();
        // No selected file remains in the list, including selected ids that were never in it, so
        // the batch counts as done.
        if (nextFile == null) {
            finishTransfers();
            return;
        }

        _currentTransferringId.postValue(nextFile.sessionId);
        _fileProgress.postValue(0);

        // The download and the database insert run on io. Counters and the recursive call then
        // move to the main thread, because setValue and getValue on LiveData need it.
        mTransferDisposables.add(
                syncFile(nextFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .doOnSuccess(record -> {
                            mDatabase.recordDao().insert(record);
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                record -> {
                                    // Marking the id is what makes the next findNextSelectedFile
                                    // call move past this file.
                                    completedSessionIds.add(record.sessionId);
                                    Integer count = _completedCount.getValue();
                                    _completedCount.setValue((count != null ? count : 0) + 1);
                                    proceedNext();
                                },
                                err -> {
                                    // One failure stops the whole batch. Ids already finished stay
                                    // in completedSessionIds, and the next startTransfer removes
                                    // them from the selection.
                                    _transferring.setValue(false);
                                    _currentTransferringId.setValue(-1);
                                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(err));
                                }
                        )
        );
    }

    private FileItem findNextSelectedFile() {
        // Returns the first item, in list order, that is selected and not finished, or null when
        // there is no list.
        List<FileItem> files = _fileList.getValue();
        if (files == null) return null;
        for (FileItem item : files) {
            if (selectedSessionIds.contains(item.sessionId) && !completedSessionIds.contains(item.sessionId)) {
                return item;
            }
        }
        return null;
    }

    private void finishTransfers() {
        _transferring.setValue(false);
        _toastEvent.setValue(getString(R.string.bluetooth_transfer_success));
        _transferSuccessEvent.call();
        _closeDialogEvent.call();
        // Starts the sync service once the whole selection has been saved.
        SyncForegroundService.start(getApplication(), true, false);
    }

    public void cancelTransfer() {
        // clear() disposes the running download, which cancels its command through setCancellable,
        // and leaves the container usable for a later startTransfer.
        mTransferDisposables.clear();
        _transferring.setValue(false);
    }

    // =========================================================================
    // File Operations
    // =========================================================================

    private Single<List<FileItem>> getFilesFromDevice() {
        // Turns the callback-based file request into a Single, treating null items as an empty
        // list.
        return Single.create(emitter -> {
            PriorityCommand command = mWsCmdManager.getFiles(new Callback<FilesItems>() {
                @Override
                public void onSuccess(FilesItems filesItems) {
                    List<FileItem> items = filesItems.items != null ? filesItems.items : Collections.emptyList();
                    emitter.onSuccess(items);
                }

                @Override
                public void onError(Throwable t) {
                    // tryOnError does not pass the error to the global RxJava handler when the
                    // subscriber has already been disposed, as after a timeout or switchMap.
                    emitter.tryOnError(t);
                }
            });
            // Disposing the subscription cancels the device command.
            emitter.setCancellable(command::cancel);
        });
    }

    private Single<Record> syncFile(FileItem fileItem) {
        return Single.create(emitter -> {
            PriorityCommand command = mWsCmdManager.syncFile(mSn, fileItem, mRecordDir, new Callback<File>() {
                @Override
                public void onProgress(int progress) {
                    // Skips repeated percentages. getValue shows only posts already applied on the
                    // main thread, so a repeat can still get through now and then.
                    Integer oldProgress = _fileProgress.getValue();
                    if (oldProgress != null && oldProgress.equals(progress)) return;
                    _fileProgress.postValue(progress);
                }

                @Override
                public void onSuccess(File value) {
                    Record record = new Record();
                    record.sn = mSn;
                    record.sessionId = fileItem.sessionId;
                    // Scene 2 gets the call label and any other scene the normal label. sessionId
                    // is read as epoch seconds, and the cast to long before multiplying keeps
                    // values such as 1,700,000,000 × 1000 from overflowing int.
                    record.title = (fileItem.scene == 2 ? getString(R.string.device_detail_call) : getString(R.string.device_detail_normal)) + " " +
                            DateUtils.dateToStr(new Date((long) fileItem.sessionId * 1000L), LocaleUtils.getLocaleDateWeekPattern());
                    record.fileName = value.getName();
                    // Throws ArithmeticException for a file of 2^31 bytes or more.
                    record.size = Math.toIntExact(value.length());
                    // Integer division, so a 80,000-byte file gives 10 and anything under 8,000
                    // bytes gives 0.
                    record.duration = record.size / 8000;
                    record.scene = fileItem.scene;
                    record.recordTime = new Date((long) fileItem.sessionId * 1000L);
                    // Both fields share one Date instance.
                    record.updateTime = record.createTime = new Date();
                    emitter.onSuccess(record);
                }

                @Override
                public void onError(Throwable t) {
                    emitter.tryOnError(t);
                }
            });
            emitter.setCancellable(command::cancel);
        });
    }

    @Override
    protected void onCleared() {
        // Disposing first cancels any running list or download command before the command manager
        // is released.
        mDisposables.dispose();
        mTransferDisposables.dispose();
        getApplication().unregisterReceiver(mWifiStateReceiver);
        mWsCmdManager.closeAP();
        mWsCmdManager.release();
        mWsServer.removeFrameListener(mHandShakeListener);
        mWsServer.removeConnectionListener(mRootWebSocketListener);
        // Stopping the server is delayed by one second on a separate thread so the main thread is
        // not blocked. If the sleep is interrupted the server is not stopped, but the Wi-Fi
        // disconnect still runs.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
                mWsServer.stop();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mWifiConnector.disconnectWifi(mNetworkCallback);
        }).start();
        // Passes the MAC that the registry holds for this serial number.
        BleMasterManager.getInstance().retainAndClearOthers(DeviceRegistry.getInstance().findMacBySn(mSn));
    }
}
