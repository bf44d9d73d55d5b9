/*
 * Holds the state behind the AI assistant screen and runs its two transcription checks. On
 * creation it subscribes to the database's record and folder streams and republishes them as
 * LiveData until the ViewModel is cleared. checkFileTranscription asks the server for one record's
 * detail. checkFolderTranscription loads a folder's records, joins their cloud ids and sends them
 * to the server's transcript check. Both checks require a cloud id and toggle the progress flag
 * around the request, then report either a one-shot result or a toast message; every subscription
 * goes into one CompositeDisposable.
 */
package com.obreren.ai.app.ui.main;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.pojo.RecordWithFolder;
import com.obreren.ai.app.data.entity.RecordDetail;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class AiAssistantViewModel extends BaseViewModel {

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Each private mutable holder is exposed through a package-visible, read-only LiveData, so
     * only this class can publish values.
     */
    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    final LiveData<Boolean> progress = _progress;

    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = _toastEvent;

    private final SingleLiveEvent<RecordDetail> _transcriptionCheckResult = new SingleLiveEvent<>();
    final LiveData<RecordDetail> transcriptionCheckResult = _transcriptionCheckResult;

    private final SingleLiveEvent<Boolean> _folderTranscriptionCheckResult = new SingleLiveEvent<>();
    final LiveData<Boolean> folderTranscriptionCheckResult = _folderTranscriptionCheckResult;

    private final MutableLiveData<List<RecordWithFolder>> _records = new MutableLiveData<>();
    final LiveData<List<RecordWithFolder>> records = _records;
    private final MutableLiveData<List<Folder>> _folders = new MutableLiveData<>();
    final LiveData<List<Folder>> folders = _folders;

    public AiAssistantViewModel(@NonNull Application application) {
        super(application);
        AppDatabase appDatabase = App.getInstance().getDatabase();
        // These streams stay subscribed for the ViewModel's lifetime and push each emission into
        // the record and folder lists.
        disposables.add(appDatabase.recordDao()
                .getRecordsWithFolderName()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(_records::postValue));
        disposables.add(appDatabase.folderDao()
                .getAllAsync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(_folders::postValue));
    }

    @Override
    protected void onCleared() {
        // clear disposes the database streams and any check still in flight, so no callback fires
        // after the screen is gone.
        disposables.clear();
    }

    void checkFileTranscription(RecordWithFolder record) {
        // A record without a cloud id gets a toast and no request, and the progress flag is never
        // raised for it.
        if (record.record.cloudId == null) {
            _toastEvent.setValue("File not synced to cloud");
            return;
        }
        _progress.setValue(true);
        // The lookup needs both the record's cloud id and its session id.
        disposables.add(App.getInstance().getRestAPI().apiService()
                .getRecordDetail(record.record.cloudId, record.record.sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Progress is cleared on success, failure and error alike, so the indicator
                    // cannot stay on.
                    _progress.setValue(false);
                    if (data.isSuccess()) {
                        _transcriptionCheckResult.setValue(data.data);
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, e -> {
                    _progress.setValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e));
                }));
    }

    void checkFolderTranscription(Folder folder) {
        // The folder's own cloud id is checked here, but the record query below uses its local id.
        if (folder.cloudId == null) {
            _toastEvent.setValue("Folder not synced to cloud");
            return;
        }
        _progress.setValue(true);

        disposables.add(App.getInstance().getDatabase().recordDao().getRecordsWithFolderId(folder.id)
                .firstOrError()
                .flatMap(records -> {
                    if (records.isEmpty()) {
                        // Throwing inside flatMap sends the empty-folder case down the error path,
                        // where NetworkErrorHandler turns the exception into the toast text.
                        throw new RuntimeException(getString(R.string.no_files_folder));
                    }
                    // Records without a cloud id are skipped, so ids "a", null and "b" become
                    // "a,b".
                    String cloudIds = records.stream()
                            .map(record -> record.record.cloudId)
                            .filter(Objects::nonNull)
                            .collect(Collectors.joining(","));
                    return App.getInstance().getRestAPI().apiService().checkTranscript(cloudIds);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    _progress.setValue(false);
                    if (data.isSuccess()) {
                        // The fragment opens the assistant only when this value is false.
                        _folderTranscriptionCheckResult.setValue(data.data);
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, e -> {
                    _progress.setValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e));
                })
        );
    }
}
