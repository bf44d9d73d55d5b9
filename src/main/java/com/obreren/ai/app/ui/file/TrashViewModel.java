/*
 * Backs a trash screen that merges the record DAO's trash rows with cloud documents and notes of
 * status 3 into one list, and lets the user restore or permanently delete a selection. loadTrash
 * combines the three sources and pushes each merged list into trashRecords. Restore, delete and
 * clear all go through performAction, which sends cloud ids to the server first and changes the
 * local database and files only after the server reports success. Results and errors reach the UI
 * as one-shot toast messages, and a successful action reloads the list.
 */
package com.obreren.ai.app.ui.file;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.BatchFilesDto;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 回收站视图模型
 */
public class TrashViewModel extends BaseViewModel {
    /**
     * Holds a mixed list: Record rows first, then cloud document items, then cloud note items, so
     * observers must check each element's type.
     */
    private final MutableLiveData<List<Object>> trashRecords = new MutableLiveData<>();
    private final SingleLiveEvent<String> toastEvent = new SingleLiveEvent<>();
    /**
     * Owns every Rx subscription this model starts, so onCleared can dispose them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    // The current trash list subscription; a reload replaces it.
    private Disposable trashDisposable;
    private final AppDatabase database;
    private final File recordDir;

    public TrashViewModel(Application application) {
        super(application);
        this.database = App.getInstance().getDatabase();
        this.recordDir = App.getInstance().getRecordDir();
        // Loading starts at construction, so observers get the list without calling loadTrash
        // themselves.
        loadTrash();
    }

    public void loadTrash() {
        // combineLatest emits only after all three sources have emitted once, then again whenever
        // any one emits with the others' latest values; an error from any source ends the whole
        // stream and shows a toast.
        Observable<List<Object>> combined = Observable.combineLatest(
                database.recordDao().getTrashRecords().toObservable(),
                App.getInstance().getRestAPI().apiService().getKnowledgeDocList(3).toObservable(),
                App.getInstance().getRestAPI().apiService().getKnowledgeNoteList(3).toObservable(),
                (localRecords, docsResp, notesResp) -> {
                    List<Object> all = new ArrayList<>(localRecords);
                    // A failed or empty cloud response is skipped rather than failing the load, so
                    // the list may hold only local records; items are also filtered to status 3
                    // here, e.g. statuses 1, 3, 3 add two items.
                    if (docsResp.isSuccess() && docsResp.data != null) {
                        all.addAll(docsResp.data.stream().filter(d -> d.status == 3).collect(Collectors.toList()));
                    }
                    if (notesResp.isSuccess() && notesResp.data != null) {
                        all.addAll(notesResp.data.stream().filter(n -> n.status == 3).collect(Collectors.toList()));
                    }
                    return all;
                }
        );

        // CompositeDisposable.remove also disposes the old subscription, so repeated loads, such
        // as the one after each action, don't leave older streams writing into trashRecords.
        if (trashDisposable != null) {
            disposables.remove(trashDisposable);
        }
        disposables.add(trashDisposable = combined.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(trashRecords::setValue, e -> toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    public LiveData<List<Object>> getTrashRecords() { return trashRecords; }
    public SingleLiveEvent<String> getToastEvent() { return toastEvent; }

    public void restoreFiles(List<Long> localIds, List<String> docCloudIds, List<String> noteCloudIds) {
        performAction(localIds, docCloudIds, noteCloudIds, "restore", getString(R.string.trash_toast_restored));
    }

    public void deletePermanently(List<Long> localIds, List<String> docCloudIds, List<String> noteCloudIds) {
        performAction(localIds, docCloudIds, noteCloudIds, "delete", getString(R.string.trash_toast_deleted));
    }

    public void clearTrash(List<Long> localIds, List<String> docCloudIds, List<String> noteCloudIds) {
        performAction(localIds, docCloudIds, noteCloudIds, "delete", getString(R.string.trash_toast_deleted_all));
    }

    /**
     * Builds a BatchFilesDto on the io thread, calls the restore or delete endpoint, then applies
     * the same change locally. Any action other than "restore" is treated as a delete, and null or
     * empty id lists become null DTO fields.
     */
    private void performAction(List<Long> localIds, List<String> docCloudIds, List<String> noteCloudIds, String action, String successMsg) {
        disposables.add(Single.fromCallable(() -> {
                    // Local ids are mapped to their records' cloud ids and records without one are
                    // dropped, e.g. ids 4 and 7 where only 7 has cloud id "x" give "x"; if none
                    // has one, joining yields an empty string, not null.
                    String cloudRecordIds = (localIds != null && !localIds.isEmpty())
                            ? database.recordDao().getRecordsByIds(localIds).stream().map(r -> r.cloudId).filter(Objects::nonNull).collect(Collectors.joining(","))
                            : null;
                    String cloudDocIds = (docCloudIds != null && !docCloudIds.isEmpty()) ? String.join(",", docCloudIds) : null;
                    String cloudNoteIds = (noteCloudIds != null && !noteCloudIds.isEmpty()) ? String.join(",", noteCloudIds) : null;
                    return new BatchFilesDto(cloudRecordIds, cloudDocIds, cloudNoteIds);
                })
                .flatMap(dto -> "restore".equals(action)
                        ? App.getInstance().getRestAPI().apiService().restoreFiles(dto)
                        : App.getInstance().getRestAPI().apiService().deleteFilesPermanently(dto))
                .flatMapCompletable(resp -> {
                    // Local state changes only after the server accepts the request; a failure
                    // response becomes an error carrying the server message and nothing local is
                    // touched.
                    if (resp.isSuccess()) {
                        return Completable.fromAction(() -> {
                            if (localIds != null && !localIds.isEmpty()) {
                                if ("restore".equals(action)) {
                                    database.recordDao().restoreRecords(localIds);
                                } else {
                                    // The rows are read before they are deleted because their file
                                    // names are needed afterwards to remove the files on disk.
                                    List<Record> recordsToDelete = database.recordDao().getRecordsByIds(localIds);
                                    database.recordDao().deleteRecordsPermanently(localIds);
                                    for (Record rec : recordsToDelete) {
                                        File originalFile = new File(recordDir, rec.fileName);
                                        // Strips only the last extension, e.g. "a.b.wav" gives
                                        // "a.b", so the .opus and .ogg siblings in the same folder
                                        // can be named.
                                        String fileNameNoExt = originalFile.getName().contains(".")
                                                ? originalFile.getName().substring(0, originalFile.getName().lastIndexOf('.'))
                                                : originalFile.getName();
                                        // 删除对应的 opus 和 ogg 文件
                                        File opusFile = new File(originalFile.getParent(), fileNameNoExt + ".opus");
                                        File oggFile = new File(originalFile.getParent(), fileNameNoExt + ".ogg");
                                        // File.delete returns false instead of throwing and the
                                        // results are unchecked, so a missing file doesn't stop
                                        // the loop.
                                        opusFile.delete();
                                        oggFile.delete();
                                        originalFile.delete();
                                    }
                                }
                            }
                        });
                    } else {
                        return Completable.error(new RuntimeException(resp.message));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    toastEvent.setValue(successMsg);
                    // Reloading replaces the trash subscription so the list reflects the change.
                    loadTrash(); // 刷新列表
                }, e -> toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    @Override
    protected void onCleared() {
        // Disposes the trash load and any action still in flight, so none of them posts to
        // LiveData after the model is gone.
        disposables.clear();
    }
}
