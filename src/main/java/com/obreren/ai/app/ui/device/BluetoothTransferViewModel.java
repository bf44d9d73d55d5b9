/*
 * Holds the state of a Bluetooth file transfer screen: it loads the device's file list, drops
 * files already saved as local records, and copies selected files one at a time. The constructor
 * combines the device file query with the database records for the serial number; startTransfer
 * resets counters and calls proceedNext, which syncs one file, inserts its Record and calls itself
 * until no selected, uncompleted file remains. Each LiveData field exposed to the activity is a
 * read-only view of a private mutable twin. The selection set is owned by the activity and must be
 * supplied through setSelectedSessions before refreshTotal or startTransfer run.
 */
package com.obreren.ai.app.ui.device;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Callback;
import com.rallero.business.BleCmdManager;
import com.rallero.business.FileItem;
import com.rallero.business.FilesItems;
import com.rallero.command.PriorityCommand;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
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

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class BluetoothTransferViewModel extends BaseViewModel {

    /**
     * Lets ViewModelProvider build the view model with the serial number and MAC address it needs;
     * other classes are rejected with IllegalArgumentException.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final String sn;
        private final String macAddress;

        public Factory(Application application, String sn, String macAddress) {
            this.application = application;
            this.sn = sn;
            this.macAddress = macAddress;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            if (modelClass.isAssignableFrom(BluetoothTransferViewModel.class)) {
                return (T) new BluetoothTransferViewModel(application, sn, macAddress);
            }
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }

    final LiveData<List<FileItem>> fileList;
    private final MutableLiveData<List<FileItem>> _fileList = new MutableLiveData<>(Collections.emptyList());
    final LiveData<Boolean> transferring;
    private final MutableLiveData<Boolean> _transferring = new MutableLiveData<>(false);
    final LiveData<Integer> fileProgress;
    private final MutableLiveData<Integer> _fileProgress = new MutableLiveData<>();
    final LiveData<Integer> currentTransferringId;
    /**
     * -1 marks that no file is being transferred.
     */
    private final MutableLiveData<Integer> _currentTransferringId = new MutableLiveData<>(-1);
    final LiveData<String> toastEvent;
    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<Void> transferSuccessEvent;
    private final SingleLiveEvent<Void> _transferSuccessEvent = new SingleLiveEvent<>();
    final LiveData<Integer> totalToTransfer;
    private final MutableLiveData<Integer> _totalToTransfer = new MutableLiveData<>(0);
    final LiveData<Integer> completedCount;
    private final MutableLiveData<Integer> _completedCount = new MutableLiveData<>(0);

    private Set<Integer> selectedSessionIds;
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private final CompositeDisposable mTransferDisposables = new CompositeDisposable();

    /**
     * Session ids finished in the current or last run; kept after a failure or cancel so the next
     * start can skip them.
     */
    private final HashSet<Integer> completedSessionIds = new HashSet<>();

    private final AppDatabase mDatabase;
    private final File mRecordDir;

    private final String mSn;
    private final String mMacAddress;


    public BluetoothTransferViewModel(@NonNull Application application, String sn, String macAddress) {
        super(application);
        fileList = _fileList;
        transferring = _transferring;
        fileProgress = _fileProgress;
        currentTransferringId = _currentTransferringId;
        toastEvent = _toastEvent;
        transferSuccessEvent = _transferSuccessEvent;
        totalToTransfer = _totalToTransfer;
        completedCount = _completedCount;
        mDatabase = App.getInstance().getDatabase();
        mRecordDir = App.getInstance().getRecordDir();

        mSn = sn;
        mMacAddress = macAddress;

        // The device list is fetched once; the record query may emit again, and each emission
        // refilters the same device files.
        Observable<List<FileItem>> fileList = getFilesFromDevice().toObservable();
        Observable<List<Record>> recordList = mDatabase.recordDao().getRecordsBySn(sn).toObservable();
        mDisposables.add(Observable.combineLatest(fileList, recordList, (items, records) -> {
                    // Keeps device files with no record of the same sessionId and orders them by
                    // sessionId, largest first; this order is also the transfer order used by
                    // findNextSelectedFile.
                    List<FileItem> validFiles = items.stream()
                            .filter(file -> records.stream().noneMatch(record -> record.sessionId == file.sessionId))
                            .sorted((o1, o2) -> o2.sessionId - o1.sessionId)
                            .collect(Collectors.toList());
                    return validFiles;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(_fileList::setValue,
                        throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));
    }

    @Override
    protected void onCleared() {
        // Disposing the subscriptions triggers the cancellables set in getFilesFromDevice and
        // syncFile, which cancel the pending BLE commands.
        mDisposables.clear();
        mTransferDisposables.clear();
    }

    void setSelectedSessions(Set<Integer> sessions) {
        this.selectedSessionIds = sessions;
    }

    public void refreshTotal() {
        _totalToTransfer.setValue(selectedSessionIds.size());
    }

    void startTransfer() {
        if (selectedSessionIds.isEmpty()) {
            return;
        }

        Boolean current = _transferring.getValue();
        if (Boolean.TRUE.equals(current)) {
            return;
        }

        // Drops ids that finished in an earlier, interrupted run, e.g. selected {5, 6, 7} after a
        // run that completed 5 and then failed leaves {6, 7} and a total of 2.
        selectedSessionIds.removeIf(task -> completedSessionIds.stream().anyMatch(task::equals));

        completedSessionIds.clear();
        _totalToTransfer.setValue(selectedSessionIds.size());
        _completedCount.setValue(0);
        _transferring.setValue(true);

        proceedNext();
    }

    private void proceedNext() {
        // A cancel sets transferring to false, so a chain step that is already in flight stops
        // here instead of starting another file.
        if (!Boolean.TRUE.equals(_transferring.getValue())) {
            return;
        }

        FileItem next = findNextSelectedFile();
        if (next == null) {
            finishTransfers();
            return;
        }
        _currentTransferringId.postValue(next.sessionId);
        _fileProgress.postValue(0);
        // The file is synced and its Record inserted on an io thread; the counters and the next
        // step then run on the main thread.
        mTransferDisposables.add(syncFile(next)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSuccess(record -> {
                    mDatabase.recordDao().insert(record);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        record -> {
                            // Marking the id completed keeps findNextSelectedFile from returning
                            // the same file again.
                            completedSessionIds.add(record.sessionId);
                            Integer completed = _completedCount.getValue();
                            _completedCount.setValue(completed != null ? completed + 1 : 1);
                            proceedNext();
                        },
                        throwable -> {
                            // Any error ends the whole run; files finished before it stay in
                            // completedSessionIds.
                            _transferring.setValue(false);
                            _currentTransferringId.setValue(-1);
                            _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                        }
                ));
    }

    private FileItem findNextSelectedFile() {
        // Walks the current list in its sorted order and returns the first selected file not yet
        // completed, or null when none is left or no list exists.
        List<FileItem> files = _fileList.getValue();
        if (files == null) {
            return null;
        }

        for (FileItem file : files) {
            if (selectedSessionIds.contains(file.sessionId) && !completedSessionIds.contains(file.sessionId)) {
                return file;
            }
        }
        return null;
    }

    private void finishTransfers() {
        // Only completed ids leave the selection here; the activity clears the rest when it
        // receives the success event.
        selectedSessionIds.removeIf(completedSessionIds::contains);
        _transferring.setValue(false);
        _toastEvent.setValue(getString(R.string.bluetooth_transfer_success));
        _transferSuccessEvent.call();
        SyncForegroundService.start(getApplication(), true, false);
    }

    void cancelTransfer() {
        // Disposes the running sync, which cancels its BLE command through the emitter's
        // cancellable; completedSessionIds is left intact.
        mTransferDisposables.clear();
        _transferring.setValue(false);
    }

    private Single<List<FileItem>> getFilesFromDevice() {
        return Single.create(emitter -> {
            Callback<FilesItems> callback = new Callback<FilesItems>() {
                @Override
                public void onSuccess(FilesItems filesItems) {
                    // A null item list from the device is treated as an empty list.
                    emitter.onSuccess(filesItems.items == null ? Collections.emptyList() : filesItems.items);
                }

                @Override
                public void onError(Throwable throwable) {
                    // tryOnError does not throw into the global handler when the Single was
                    // already disposed, e.g. after a cancel.
                    emitter.tryOnError(throwable);
                }
            };

            PriorityCommand command = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress))
                    .getFiles(callback);

            // Disposing the subscription cancels the BLE command.
            emitter.setCancellable(command::cancel);
        });
    }

    private Single<Record> syncFile(FileItem fileItem) {
        return Single.create(emitter -> {
            Callback<File> callback = new Callback<File>() {
                @Override
                public void onProgress(int progress) {
                    Integer p = _fileProgress.getValue();
                    // Repeated values are skipped so observers only hear about changed progress.
                    if (p != null && p.equals(progress)) {
                        return;
                    }
                    _fileProgress.postValue(progress);
                }

                @Override
                public void onSuccess(File file) {
                    Record record = new Record();
                    record.sn = mSn;
                    record.sessionId = fileItem.sessionId;
                    // Builds the title the same way the activity builds the row title.
                    record.title = (fileItem.scene == 2
                            ? getString(R.string.device_detail_call)
                            : getString(R.string.device_detail_normal)) + " "
                            + DateUtils.dateToStr(new Date(fileItem.sessionId * 1000L), LocaleUtils.getLocaleDateWeekPattern());
                    record.fileName = file.getName();
                    // toIntExact throws ArithmeticException instead of wrapping when the file
                    // length exceeds int range.
                    record.size = Math.toIntExact(file.length());
                    // size / 8000 gives the duration in seconds
                    record.duration = record.size / 8000;
                    record.scene = fileItem.scene;
                    record.recordTime = new Date(fileItem.sessionId * 1000L);
                    // createTime and updateTime share one Date instance.
                    record.updateTime = record.createTime = new Date();
                    emitter.onSuccess(record);
                }

                @Override
                public void onError(Throwable throwable) {
                    emitter.tryOnError(throwable);
                }
            };

            PriorityCommand command = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress))
                    .syncFile(mSn, fileItem, mRecordDir, callback);

            emitter.setCancellable(command::cancel);
        });
    }
}
