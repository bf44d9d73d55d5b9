/*
 * Runs a firmware update for one BLE device identified by MAC address. It gets a download URL for
 * the firmware file id, streams the file into the external cache, reads the device's version info
 * over BLE, then sends an OTA request with the file and the target version. All of this runs as
 * one RxJava chain, kept in updateDisposable and in mDisposables, so cancelUpdate or onCleared can
 * dispose it; disposing cancels the HTTP call or BLE command through each Single's cancellable.
 * Percent progress runs 0–80 while downloading, 85 once the file is saved, and 100 when the OTA
 * call returns.
 */
package com.obreren.ai.app.ui.device;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Callback;
import com.rallero.business.BleCmdManager;
import com.rallero.command.PriorityCommand;
import com.obreren.ai.app.App;
import com.obreren.ai.app.data.entity.BleOtaDetail;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 固件更新 ViewModel
 */
public class FirmwareUpdateViewModel extends BaseViewModel {

    /**
     * True while the update chain runs; set back to false on success, on error and on cancel.
     */
    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    final LiveData<Boolean> progress = _progress;

    /**
     * Written with postValue from the download thread and with setValue on the main thread, so it
     * can change from either side.
     */
    private final MutableLiveData<Integer> _updateProgress = new MutableLiveData<>(0);
    /**
     * 更新进度 (0-100)
     */
    final LiveData<Integer> updateProgress = _updateProgress;

    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = _toastEvent;

    /**
     * Emits true only when the device answers with result "0"; emits false on any other result or
     * on any error.
     */
    private final SingleLiveEvent<Boolean> _updateResultEvent = new SingleLiveEvent<>();
    /**
     * 更新结果事件
     */
    final LiveData<Boolean> updateResultEvent = _updateResultEvent;

    /**
     * Used by both BLE commands to look up the connection for this device.
     */
    private final String mMacAddress;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public FirmwareUpdateViewModel(Application application, String macAddress) {
        super(application);
        this.mMacAddress = macAddress;
    }

    @Override
    protected void onCleared() {
        // clear disposes every subscription added here, which cancels an in-flight download or BLE
        // command through its cancellable.
        mDisposables.clear();
    }

    /**
     * Holds the subscription from the latest startUpdate so cancelUpdate can stop it without
     * clearing the whole composite.
     */
    private Disposable updateDisposable;

    void startUpdate(BleOtaDetail detail) {
        _progress.setValue(true);
        _updateProgress.setValue(0);

        // The two zips build Pair(Pair(file, versionMap), targetVersion), which the later flatMap
        // unpacks. Integer.parseInt runs while the chain is being built, so a non-numeric
        // detail.version throws out of this method instead of reaching the error callback.
        updateDisposable = App.getInstance().getRestAPI().apiService()
                .getFileDownloadUrl(detail.fileId)
                .flatMap(response -> downloadFirmware(response.data))
                .zipWith(getVersion(), Pair::create)
                .zipWith(Single.just(Integer.parseInt(detail.version)), Pair::create)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(r -> requestOta(r.first.first, r.first.second, r.second))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    _progress.setValue(false);
                    // Progress is set to 100 whenever the OTA callback returns, even when r is
                    // false; the result event carries the real outcome.
                    _updateProgress.setValue(100);
                    _updateResultEvent.setValue(r);
                }, t -> {
                    _progress.setValue(false);
                    // Errors from any step, including the BLE timeout, end here as a false result
                    // plus a toast text built from the throwable.
                    _updateResultEvent.setValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(t));
                });
        mDisposables.add(updateDisposable);
    }

    void cancelUpdate() {
        if (updateDisposable != null) {
            // No result event is sent after a cancel, and updateProgress keeps its last value.
            updateDisposable.dispose();
        }
        _progress.setValue(false);
    }

    private Single<File> downloadFirmware(String filePath) {
        // The body blocks on call.execute(), so it relies on the io scheduler from startUpdate's
        // subscribeOn.
        return Single.create(emitter -> {
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();

            final Request request = new Request.Builder().url(filePath).build();
            final Call call = client.newCall(request);

            // Cancelling the call makes execute or read throw; the catch block then finds the
            // emitter disposed and drops the error.
            emitter.setCancellable(call::cancel);

            try (final Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    emitter.tryOnError(new RuntimeException("Download failed: " + response.code()));
                    return;
                }

                final ResponseBody body = response.body();
                // contentLength is -1 when the server sends no length, and then no percent is
                // posted during the download.
                final long totalBytes = body.contentLength();
                // The file name is fixed, so each download overwrites the previous file.
                final File file = new File(getApplication().getExternalCacheDir(), "firmware.bin");

                final boolean completed;
                try (final InputStream is = body.byteStream();
                     final FileOutputStream fos = new FileOutputStream(file)) {

                    final byte[] buffer = new byte[8192];
                    long downloadedBytes = 0;
                    int read;

                    // Checking disposal before each read stops the copy at the next 8 KB chunk
                    // after a cancel.
                    while (!emitter.isDisposed() && (read = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                        downloadedBytes += read;

                        if (totalBytes > 0) {
                            // Multiplying before dividing keeps long precision: 4096 of 8192 bytes
                            // gives 4096*80/8192 = 40.
                            int progress = (int) (downloadedBytes * 80 / totalBytes);
                            _updateProgress.postValue(progress);
                        }
                    }

                    // If the chain was disposed during the copy, nothing is emitted and the
                    // partial file is left as it is.
                    completed = !emitter.isDisposed();
                    if (completed) {
                        fos.flush();
                    }
                }

                // Report success only after the file streams have been closed
                if (completed) {
                    _updateProgress.postValue(85);
                    emitter.onSuccess(file);
                }
            } catch (Throwable t) {
                if (!emitter.isDisposed()) {
                    emitter.tryOnError(t);
                }
            }
        });
    }

    private Single<Map<String, Object>> getVersion() {
        // The callback map carries the fw_version_flag and fw_version_value entries that
        // requestOta reads. timeout gives a TimeoutException after 15 s and disposes upstream,
        // which cancels the BLE command.
        return Single.<Map<String, Object>>create(emitter -> {
            final PriorityCommand command = new BleCmdManager(
                    BleMasterManager.getInstance().getBleMaster(mMacAddress))
                    .getSSN(new Callback<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            emitter.onSuccess(map);
                        }

                        @Override
                        public void onError(Throwable t) {
                            emitter.tryOnError(t);
                        }
                    });
            emitter.setCancellable(command::cancel);
        }).timeout(15, TimeUnit.SECONDS);
    }

    private Single<Boolean> requestOta(File file, Map<String, Object> version, int toVersion) {
        return Single.create(emitter -> {
            // The flag's first character is sent as a byte. A missing entry or a different type
            // throws inside create, and Single.create turns that into an error.
            final String type = (String) version.get("fw_version_flag");
            final int model = (int) version.get("fw_version_value");

            final PriorityCommand command = new BleCmdManager(
                    BleMasterManager.getInstance().getBleMaster(mMacAddress))
                    .requestOta((byte) type.charAt(0), model, toVersion, file, new Callback<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            // Any result other than the string "0" counts as failure.
                            emitter.onSuccess(map.get("result").toString().equals("0"));
                        }

                        @Override
                        public void onError(Throwable t) {
                            emitter.tryOnError(t);
                        }
                    });
            emitter.setCancellable(command::cancel);
        });
    }

    /**
     * Needed because the ViewModel constructor takes a MAC address, which the default factory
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
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // isAssignableFrom also accepts requests for any supertype of this ViewModel.
            if (modelClass.isAssignableFrom(FirmwareUpdateViewModel.class)) {
                return (T) new FirmwareUpdateViewModel(application, macAddress);
            }
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
