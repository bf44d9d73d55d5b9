/*
 * Backs a screen that lists and adds time-stamped labels for one recording session: text, image
 * and marker labels. It keeps the label list, a loading flag, toast messages, the running length
 * text and a marker cooldown flag in LiveData for the view. The session id also serves as the
 * recording's start time in epoch seconds, so each new label's time span and the running length
 * are computed as now minus that id. Every write goes through the REST service and then reloads
 * the full list, and each reload re-derives the marker cooldown from the newest marker. Local BLE
 * broadcasts can clear the recording or switch it to a new session, which reloads the labels.
 */
package com.obreren.ai.app.ui.record;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Callback;
import com.rallero.ble.master.BleMaster;
import com.rallero.business.BleCmdManager;
import com.rallero.business.Device;
import com.rallero.business.FileItem;
import com.obreren.ai.app.App;
import com.obreren.ai.app.Constants;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.RecordMarkItem;
import com.obreren.ai.app.data.entity.RecordMarkSubmitDto;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.FileUtils;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;

public class RecordMarkViewModel extends BaseViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds text, image and marker view items in server order, as built by mapToUiItems; it starts
     * empty so observers never see null.
     */
    private final MutableLiveData<List<Object>> _labels = new MutableLiveData<>(Collections.emptyList());
    final LiveData<List<Object>> labels = _labels;
    /**
     * Null means no active recording. It is set by the constructor and by start broadcasts, and
     * cleared by stop broadcasts and by any BLE state other than CONFIG_SUCCESS.
     */
    private final MutableLiveData<FileItem> _recording = new MutableLiveData<>();
    final LiveData<FileItem> recording = _recording;
    private final MutableLiveData<String> _recordingLength = new MutableLiveData<>();
    final LiveData<String> recordingLength = _recordingLength;
    private final MutableLiveData<Boolean> _loading = new MutableLiveData<>(false);
    final LiveData<Boolean> loading = _loading;
    /**
     * Carries messages for the view to show as toasts: server messages, mapped network errors and
     * the image-deleted confirmation.
     */
    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = _toastEvent;
    /**
     * Used both as the key for the label query and as the start time in epoch seconds; it is
     * replaced when a start-record broadcast arrives.
     */
    private int sessionId;
    private Disposable disposableCount;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_MARKER = 3;
    /**
     * Length of the marker cooldown window, in seconds; it is also the span written into each
     * marker's content.
     */
    private static final long MARKER_COOLDOWN_SECONDS = 30;
    private final MutableLiveData<Boolean> _markerCooldownActive = new MutableLiveData<>(false);
    final LiveData<Boolean> markerCooldownActive = _markerCooldownActive;
    /**
     * Timer that clears the cooldown flag; it is kept so that a new cooldown, a failed marker
     * submit or onCleared can cancel it.
     */
    private Disposable markerCooldownDisposable;
    private final LocalBroadcastManager localBroadcastManager;
    private final BroadcastReceiver bleEventReceiver ;

    /**
     * Registers the BLE receiver before the first load, so broadcasts that arrive during loading
     * are handled; onCleared must unregister it.
     */
    public RecordMarkViewModel(@NonNull Application application, FileItem recording) {
        super(application);
        this.sessionId = recording.sessionId;
        this.localBroadcastManager = LocalBroadcastManager.getInstance(application);
        this.bleEventReceiver = createBleEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ai.zy.recpoint.app.action.BLE_STATE_CHANGED");
        filter.addAction("com.ai.zy.recpoint.app.action.BLE_START_RECORD");
        filter.addAction("com.ai.zy.recpoint.app.action.BLE_STOP_RECORD");
        localBroadcastManager.registerReceiver(bleEventReceiver, filter);
        // LiveData.setValue requires the main thread, so this ViewModel must be built there.
        _recording.setValue(recording);
        loadLabels();
    }

    /**
     * Fetches the labels for the current sessionId on the io scheduler and handles the result on
     * the main thread. A response with isSuccess false shows its message and leaves the list
     * unchanged.
     */
    private void loadLabels() {
        _loading.setValue(true);
        disposables.add(App.getInstance().getRestAPI().apiService()
                .getRecordMarkList(sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    _loading.setValue(false);
                    if (!data.isSuccess()) {
                        _toastEvent.setValue(data.message);
                        return;
                    }
                    // Each successful load re-derives the cooldown from the server's markers,
                    // replacing whatever the local timer had set.
                    restoreMarkerCooldownFromServer(data.data);
                    _labels.setValue(mapToUiItems(data.data));
                }, throwable -> {
                    _loading.setValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Works out how much of the 30-second cooldown is left after the last marker in list order.
     * That marker's timeSpan must have at least three numeric parts separated by colons, or
     * parsing throws. Example: a last marker at 00:01:10 is 70 s; if now minus sessionId is 85,
     * elapsed is 15 and the cooldown resumes for 15 s. At 110, elapsed would be 40 and remaining
     * would be -10, so the flag is cleared.
     */
    private void restoreMarkerCooldownFromServer(List<RecordMarkItem> source) {
        List<RecordMarkItem> markers = source.stream().filter(r -> r.type == TYPE_MARKER).collect(Collectors.toList());
        int count = markers.size();
        if (count > 0) {
            RecordMarkItem lastMarker = markers.get(count - 1);
            String[] parts = lastMarker.timeSpan.trim().split(":");
            int lastSeconds = Integer.parseInt(parts[0]) * 3600
                    + Integer.parseInt(parts[1]) * 60
                    + Integer.parseInt(parts[2]);
            int recordingSeconds = (int) (System.currentTimeMillis() / 1000 - sessionId);
            // Clamped at zero, so a marker stamped later than the current elapsed time gives the
            // full 30 s and never more.
            int elapsed = Math.max(0, recordingSeconds - lastSeconds);
            long remaining = MARKER_COOLDOWN_SECONDS - elapsed;
            if (remaining > 0) {
                startMarkerCooldown(remaining);
                return;
            }
        }
        // Reached when there are no markers or when the window has already passed.
        _markerCooldownActive.setValue(false);
    }

    /**
     * Cancels any running timer so that only one timer can clear the flag. The flag goes true at
     * once and returns to false on the main thread after the given number of seconds.
     */
    private void startMarkerCooldown(long seconds) {
        if (markerCooldownDisposable != null) {
            markerCooldownDisposable.dispose();
        }
        _markerCooldownActive.setValue(true);
        markerCooldownDisposable = Single.timer(seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> _markerCooldownActive.setValue(false));
    }

    /**
     * Copies each raw item into the view class for its type. Items of any other type are dropped,
     * so the result can be shorter than the input.
     */
    private List<Object> mapToUiItems(List<RecordMarkItem> source) {
        List<Object> uiItems = new ArrayList<>();
        for (RecordMarkItem r : source) {
            if (r.type == TYPE_TEXT) {
                RecordMarkItem.RecordMarkTextItem textItem = new RecordMarkItem.RecordMarkTextItem();
                textItem.id = r.id;
                textItem.timeSpan = r.timeSpan;
                textItem.content = r.content;
                uiItems.add(textItem);
            } else if (r.type == TYPE_IMAGE) {
                RecordMarkItem.RecordMarkImageItem imageItem = new RecordMarkItem.RecordMarkImageItem();
                imageItem.id = r.id;
                imageItem.timeSpan = r.timeSpan;
                imageItem.showFilePath = r.showFilePath;
                uiItems.add(imageItem);
            } else if (r.type == TYPE_MARKER) {
                RecordMarkItem.RecordMarkPointItem markerItem = new RecordMarkItem.RecordMarkPointItem();
                markerItem.id = r.id;
                markerItem.timeSpan = r.timeSpan;
                markerItem.content = r.content;
                uiItems.add(markerItem);
            }
        }
        return uiItems;
    }

    /**
     * Posts one label and, only if the server accepts it, reloads the whole list in the same
     * chain. A rejection is thrown as a RuntimeException carrying the server message, so it
     * reaches the error handler. next runs only after a successful reload.
     */
    private void submit(RecordMarkSubmitDto source, Runnable next) {
        _loading.setValue(true);
        disposables.add(App.getInstance().getRestAPI().apiService()
                .submitFileLabel(source)
                .flatMap(submitResponse -> {
                    if (submitResponse.isSuccess()) {
                        return App.getInstance().getRestAPI().apiService()
                                .getRecordMarkList(sessionId);
                    }
                    throw new RuntimeException(submitResponse.message);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listResponse -> {
                            _loading.setValue(false);
                            if (!listResponse.isSuccess()) {
                                _toastEvent.setValue(listResponse.message);
                                return;
                            }
                            restoreMarkerCooldownFromServer(listResponse.data);
                            _labels.setValue(mapToUiItems(listResponse.data));
                            if (next != null) {
                                next.run();
                            }
                        },
                        throwable -> {
                            _loading.setValue(false);
                            // A marker that was not saved does not hold the button back.
                            if (source.type == TYPE_MARKER && markerCooldownDisposable != null) {
                                markerCooldownDisposable.dispose();
                                _markerCooldownActive.setValue(false);
                            }
                            _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                        }));
    }

    /**
     * A null item creates a new text label. A non-null item reuses its id, so that label is
     * submitted again with the new content. The time span is always taken at the moment of the
     * call, not from the item.
     */
    void submitText(RecordMarkItem.RecordMarkTextItem item, String content) {
        RecordMarkSubmitDto source = new RecordMarkSubmitDto();
        if (item != null) {
            source.id = item.id;
        }
        source.sessionId = sessionId;
        source.type = TYPE_TEXT;
        source.content = content;
        long currentTime = System.currentTimeMillis() / 1000;
        source.timeSpan = DateUtils.formatDuration3(currentTime - sessionId);
        submit(source, null);
    }

    /**
     * This sets the cooldown flag as soon as the marker is sent, and the reloaded list then sets
     * it from the server, so a second tap before the reload returns is blocked.
     */
    void submitMarkerWithCooldown() {
        // A tap during a cooldown is ignored, and no request is sent.
        if (Boolean.TRUE.equals(_markerCooldownActive.getValue())) {
            return;
        }
        startMarkerCooldown(MARKER_COOLDOWN_SECONDS);
        long currentTime = System.currentTimeMillis() / 1000;
        long elapsed = currentTime - sessionId;
        String start = DateUtils.formatDuration3(elapsed);
        // Example: 125 s into the recording, the content runs from formatDuration3(125) to
        // formatDuration3(155), while timeSpan holds only the start.
        String end = DateUtils.formatDuration3(elapsed + MARKER_COOLDOWN_SECONDS);
        RecordMarkSubmitDto source = new RecordMarkSubmitDto();
        source.sessionId = sessionId;
        source.type = TYPE_MARKER;
        source.content = start + "-" + end;
        source.timeSpan = start;
        submit(source, null);
    }

    /**
     * Submits the image's id with empty content and leaves session and type unset. The
     * confirmation toast appears only after the reload succeeds.
     */
    void deleteImage(RecordMarkItem.RecordMarkImageItem item) {
        RecordMarkSubmitDto source = new RecordMarkSubmitDto();
        source.id = item.id;
        source.content = "";
        submit(source, () -> _toastEvent.setValue(getString(R.string.file_label_image_deleted)));
    }

    /**
     * Runs the copy, compression, upload, label submit and list reload as one chain on the io
     * scheduler, so a failure at any step skips the rest and reaches the single error handler. The
     * time span is taken before the chain starts, so the label marks the moment the image was
     * picked, not the moment the upload finished.
     */
    void submitImage(Uri uri) {
        long currentTime = System.currentTimeMillis() / 1000;
        String timeSpan = DateUtils.formatDuration3(currentTime - sessionId);
        _loading.setValue(true);
        disposables.add(
                Single.just(uri)
                        .map(this::createTempImageFile)
                        .map(file -> {
                            File compressed = Luban.with(getApplication())
                                    .load(file)
                                    .setTargetDir(Constants.IMAGE_DIR.getAbsolutePath())
                                    .get().get(0);
                            // When Luban returns a different file, the uncompressed copy is
                            // deleted so only one temporary file remains.
                            if (!compressed.equals(file)) {
                                file.delete();
                            }
                            return compressed;
                        })
                        .flatMap(file -> {
                            RequestBody requestFile = RequestBody.create(file, MediaType.parse("image/*"));
                            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                            // The upload sends a plain-text type field alongside the file part.
                            RequestBody type = RequestBody.create("5", MediaType.parse("text/plain"));
                            return App.getInstance().getRestAPI().apiService()
                                    .uploadFileLabelImage(body, type)
                                    .doFinally(file::delete);
                        })
                        .flatMap(data -> {
                            if (!data.isSuccess()) {
                                throw new RuntimeException(data.message);
                            }
                            RecordMarkSubmitDto source = new RecordMarkSubmitDto();
                            source.sessionId = sessionId;
                            source.type = TYPE_IMAGE;
                            // The data returned by the upload becomes the content of the image
                            // label.
                            source.content = data.data;
                            source.timeSpan = timeSpan;
                            return App.getInstance().getRestAPI().apiService().submitFileLabel(source);
                        })
                        .flatMap(data -> {
                            if (!data.isSuccess()) {
                                throw new RuntimeException(data.message);
                            }
                            return App.getInstance().getRestAPI().apiService().getRecordMarkList(sessionId);
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                                    _loading.setValue(false);
                                    if (!data.isSuccess()) {
                                        _toastEvent.setValue(data.message);
                                        return;
                                    }
                                    restoreMarkerCooldownFromServer(data.data);
                                    _labels.setValue(mapToUiItems(data.data));
                                },
                                throwable -> {
                                    _loading.setValue(false);
                                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                                }));
    }

    /**
     * Copies the picked content into a new file in IMAGE_DIR, named by the current millisecond. It
     * falls back to jpg when the display name or its extension is empty.
     */
    private File createTempImageFile(Uri uri) {
        ContentResolver cr = getApplication().getContentResolver();
        String displayName = FileUtils.getDisplayName(cr, uri);
        if (TextUtils.isEmpty(displayName)) {
            displayName = "label_image.jpg";
        }
        String extension = FileUtils.getExtensionFromDisplayName(displayName);
        if (TextUtils.isEmpty(extension)) {
            extension = "jpg";
        }
        File imageDir = Constants.IMAGE_DIR;
        if (!imageDir.exists()) {
            // mkdirs also creates any missing parent folders before the copy.
            imageDir.mkdirs();
        }
        File imageFile = new File(Constants.IMAGE_DIR, "label_" + System.currentTimeMillis() + "." + extension);
        FileUtils.copyUriToFile(cr, uri, imageFile);
        return imageFile;
    }

    /**
     * Works on the currently connected device, or shows a toast when there is none. The device
     * address is passed to retainAndClearOthers, and the result backs a BleCmdManager that sends
     * the stop command.
     */
    void stopRecord() {
        Device device = App.getInstance().getBleMasterListener().getCurrentDevice();
        if (device == null) {
            _toastEvent.setValue(getString(R.string.no_connected_device));
            return;
        }
        BleCmdManager bleCmdManager = new BleCmdManager(BleMasterManager.getInstance().retainAndClearOthers(device.address));
        bleCmdManager.stopRecord(new Callback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> stringObjectMap) {

            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    /**
     * Shows 00:00:00 at once, then recomputes now minus the given start every second. The
     * parameter is the start time here, not the field. Any earlier counter is disposed first, so
     * only one counter updates the LiveData.
     */
    void startCountRecordingLength(long sessionId) {
        if (disposableCount != null) {
            disposableCount.dispose();
        }
        _recordingLength.setValue("00:00:00");
        // combineLatest pairs the fixed start with each tick, and interval begins at 0, so the
        // first value arrives right away.
        disposableCount = Flowable.combineLatest(Flowable.just(sessionId), Flowable.interval(0, 1, TimeUnit.SECONDS),
                        (before, after) -> {
                            long currentTime = System.currentTimeMillis() / 1000;
                            long duration = currentTime - before;
                            return DateUtils.formatDuration3(duration);
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(_recordingLength::setValue);
    }

    /**
     * Leaves the last shown length on screen.
     */
    void stopCountRecordingLength() {
        if (disposableCount != null) {
            disposableCount.dispose();
        }
    }

    /**
     * Dispatches on the action and ignores any other action. A stop broadcast only clears the
     * recording; the loaded labels stay.
     */
    private BroadcastReceiver createBleEventReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.ai.zy.recpoint.app.action.BLE_STATE_CHANGED".equals(action)) {
                    handleStateChanged(intent);
                } else if ("com.ai.zy.recpoint.app.action.BLE_START_RECORD".equals(action)) {
                    handleStartRecord(intent);
                } else if ("com.ai.zy.recpoint.app.action.BLE_STOP_RECORD".equals(action)) {
                    _recording.setValue(null);
                }
            }
        };
    }

    private void handleStateChanged(Intent intent) {
        // The extra must be the exact name of a StateName constant, because valueOf throws on any
        // other string and on null.
        String stateName = intent.getStringExtra("extra_state");
        BleMaster.StateName state = BleMaster.StateName.valueOf(stateName);
        if (state != BleMaster.StateName.CONFIG_SUCCESS) {
            // 断开连接时清除录音状态
            _recording.setValue(null);
        }
    }

    private void handleStartRecord(Intent intent) {
        // 防止重复处理
        if (_recording.getValue() != null) {
            return;
        }
        // A missing extra gives session -1 and scene 0.
        int sessionId = intent.getIntExtra("extra_session_id", -1);
        byte scene = intent.getByteExtra("extra_scene", (byte) 0);
        FileItem fileItem = new FileItem();
        fileItem.sessionId = sessionId;
        fileItem.scene = scene;
        // The field is switched before loadLabels, so the reload and later submits use the new
        // session.
        this.sessionId = sessionId;
        _recording.setValue(fileItem);
        loadLabels();
    }

    /**
     * Undoes the constructor's registration and stops both timers and all pending requests, so no
     * callback touches LiveData after the ViewModel is gone. clear disposes the requests but
     * leaves the composite usable.
     */
    @Override
    protected void onCleared() {
        localBroadcastManager.unregisterReceiver(bleEventReceiver);
        if (disposableCount != null) {
            disposableCount.dispose();
        }
        if (markerCooldownDisposable != null) {
            markerCooldownDisposable.dispose();
        }
        disposables.clear();
    }

    /**
     * Builds the ViewModel from a FileItem that carries only the session id. create rejects any
     * class that RecordMarkViewModel cannot be assigned to.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final FileItem fileItem;

        public Factory(Application application, int sessionId) {
            this.application = application;
            this.fileItem = new FileItem();
            this.fileItem.sessionId = sessionId;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            if (modelClass.isAssignableFrom(RecordMarkViewModel.class)) {
                // The unchecked cast holds because the assignability test above passed.
                return (T) new RecordMarkViewModel(application, fileItem);
            }
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
