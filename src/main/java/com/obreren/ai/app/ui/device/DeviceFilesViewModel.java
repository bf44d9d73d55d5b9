/*
 * Loads and deletes the recordings on one device, addressed by its MAC, by wrapping callback-based
 * device commands in RxJava Singles and publishing the outcome through LiveData. Both flows raise
 * progress, run their chain on the io scheduler, return to the main thread to set LiveData, then
 * lower progress; errors become toast messages. Deletion sends one command per session ID in
 * sequence, reports full or partial success, fires deleteSuccessEvent and reloads the list. Every
 * subscription sits in one CompositeDisposable that onCleared clears, which cancels any device
 * command still waiting for an answer.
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
import com.obreren.ai.app.R;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class DeviceFilesViewModel extends BaseViewModel {

    /**
     * Starts as an empty list so observers never receive null before the first load finishes.
     */
    private final MutableLiveData<List<FileItem>> _fileList = new MutableLiveData<>(Collections.emptyList());
    final LiveData<List<FileItem>> fileList = _fileList;

    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    final LiveData<Boolean> progress = _progress;

    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = _toastEvent;

    private final SingleLiveEvent<Void> _deleteSuccessEvent = new SingleLiveEvent<>();
    final LiveData<Void> deleteSuccessEvent = _deleteSuccessEvent;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private final String mMacAddress;

    public DeviceFilesViewModel(@NonNull Application application, String macAddress) {
        super(application);
        this.mMacAddress = macAddress;
        // Loading starts as soon as the factory builds the ViewModel; setValue inside requires
        // that construction happens on the main thread.
        loadFiles();
    }

    @Override
    protected void onCleared() {
        // Disposing each chain also runs its Single's cancellable, which cancels the device
        // command if it has not answered yet.
        mDisposables.clear();
    }

    void loadFiles() {
        _progress.setValue(true);
        // Newest first: the comparator sorts by descending sessionId, e.g. IDs 3, 10, 7 come out
        // as 10, 7, 3. A device silent for 15 seconds yields a TimeoutException, which reaches the
        // error branch and disposes the pending command.
        mDisposables.add(getFilesFromDevice()
                .map(it -> it.stream().sorted((o1, o2) -> o2.sessionId - o1.sessionId).collect(Collectors.toList()))
                .timeout(15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    _progress.setValue(false);
                    _fileList.setValue(items);
                }, throwable -> {
                    _progress.setValue(false);
                    _toastEvent.setValue(throwable.getMessage());
                }));
    }

    void deleteFiles(List<Integer> sessionIds) {
        // An empty list returns at once, leaving progress untouched and firing no events.
        if (sessionIds.isEmpty()) {
            return;
        }
        _progress.setValue(true);
        // concatMapSingle sends one delete at a time and waits for its answer before the next.
        // Each inner Single reports failure as false instead of an error, so toList collects one
        // Boolean per ID.
        mDisposables.add(Observable.fromIterable(sessionIds)
                .concatMapSingle(this::deleteFileFromDevice)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    _progress.setValue(false);
                    long successCount = results.stream().filter(success -> success).count();
                    // E.g. three IDs with results true, false, true give successCount 2 and the
                    // partial-failure message with 2 and 3.
                    if (successCount == sessionIds.size()) {
                        _toastEvent.setValue(getString(R.string.delete_successfully));
                    } else {
                        _toastEvent.setValue(getString(R.string.delete_partially_failed, successCount, sessionIds.size()));
                    }
                    // Fired after partial failures too, so the screen clears its selection either
                    // way; the reload then shows which files remain.
                    _deleteSuccessEvent.call();
                    loadFiles();
                }, throwable -> {
                    _progress.setValue(false);
                    _toastEvent.setValue(throwable.getMessage());
                }));
    }

    /**
     * Adapts the callback command to a Single; a null items list from the device becomes an empty
     * list.
     */
    private Single<List<FileItem>> getFilesFromDevice() {
        return Single.create(emitter -> {
            PriorityCommand priorityCommand = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress))
                    .getFiles(new Callback<FilesItems>() {
                        @Override
                        public void onSuccess(FilesItems result) {
                            emitter.onSuccess(result.items == null ? Collections.emptyList() : result.items);
                        }

                        @Override
                        public void onError(Throwable t) {
                            // tryOnError drops the error instead of raising an undeliverable-error
                            // crash when the Single is already disposed, e.g. after the timeout.
                            emitter.tryOnError(t);
                        }
                    });
            // A null command makes requireNonNull throw, which Single.create turns into an error
            // for the subscriber.
            Objects.requireNonNull(priorityCommand);
            emitter.setCancellable(priorityCommand::cancel);
        });
    }

    private Single<Boolean> deleteFileFromDevice(int sessionId) {
        return Single.<Boolean>create(emitter -> {
            PriorityCommand priorityCommand = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mMacAddress))
                    .deleteFile(sessionId, new Callback<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            Object o = result.get("result");
                            // Only a result entry equal to 0 counts as success; a missing entry
                            // gives false.
                            if (o != null && (Byte) o == 0) {
                                emitter.onSuccess(true);
                            } else {
                                emitter.onSuccess(false);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Errors become false so one failing delete does not stop the rest of
                            // the sequence.
                            emitter.onSuccess(false);
                        }
                    });
            Objects.requireNonNull(priorityCommand);
            emitter.setCancellable(priorityCommand::cancel);
        }).timeout(15, TimeUnit.SECONDS, Single.just(false));
    }

    /**
     * Needed because the ViewModel's constructor takes the MAC address, which the default provider
     * cannot supply.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final String macAddress;

        public Factory(Application application, String macAddress) {
            this.application = application;
            this.macAddress = macAddress;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Accepts DeviceFilesViewModel or any of its supertypes; any other class throws.
            if (modelClass.isAssignableFrom(DeviceFilesViewModel.class)) {
                return (T) new DeviceFilesViewModel(application, macAddress);
            }
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
