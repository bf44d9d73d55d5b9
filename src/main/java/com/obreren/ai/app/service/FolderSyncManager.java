package com.obreren.ai.app.service;

import android.text.TextUtils;

import com.obreren.ai.app.App;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.entity.CloudFolderDto;
import com.obreren.ai.app.data.entity.UpdateFolderDto;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Brings the local folder table and the user's cloud folders into agreement. Screens change the
 * server first and the local row after, so the server's list is taken as the truth for every
 * folder that has a cloud id; local folders without one are submitted to the server.
 */
public class FolderSyncManager {

    private final AppDatabase database;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Runnable onFinished;
    /**
     * Same single-run guard as RecordSyncManager: requests during a run queue one follow-up run.
     */
    private final AtomicBoolean isSyncing = new AtomicBoolean(false);
    private final AtomicBoolean pendingSync = new AtomicBoolean(false);

    public FolderSyncManager(AppDatabase database) {
        this.database = database;
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    public boolean isSyncing() {
        return isSyncing.get() || pendingSync.get();
    }

    public void sync() {
        if (!isSyncing.compareAndSet(false, true)) {
            pendingSync.set(true);
            Timber.d("Folder sync already running; queued another run");
            return;
        }
        disposables.add(
                App.getInstance().getRestAPI()
                        .apiService()
                        .getUserFolders()
                        .map(resp -> {
                            if (!resp.isSuccess()) {
                                throw new RuntimeException(resp.message);
                            }
                            return resp.data;
                        })
                        .flatMapCompletable(cloudFolders -> {
                            pullCloudFolders(cloudFolders);
                            return pushLocalFolders();
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> {
                            isSyncing.set(false);
                            if (pendingSync.getAndSet(false)) {
                                Timber.d("Running queued folder sync");
                                sync();
                            } else if (onFinished != null) {
                                onFinished.run();
                            }
                        })
                        .subscribe(() -> Timber.d("Folder sync completed"),
                                error -> Timber.e(error, "Folder sync failed"))
        );
    }

    public void cancel() {
        pendingSync.set(false);
        isSyncing.set(false);
        disposables.clear();
    }

    /**
     * Cloud folders missing locally are inserted, keeping the local id the server stored as
     * localDirCode when that id is free; changed names and colors are copied; local folders whose
     * cloud id the server no longer lists are deleted (their records fall back to no folder).
     */
    private void pullCloudFolders(List<CloudFolderDto> cloudFolders) {
        Map<String, Folder> localByCloudId = new HashMap<>();
        for (Folder folder : database.folderDao().getAllSync()) {
            if (!TextUtils.isEmpty(folder.cloudId)) {
                localByCloudId.put(folder.cloudId, folder);
            }
        }
        Date now = new Date();
        for (CloudFolderDto cloud : cloudFolders) {
            // A folder the server marks deleted counts as absent.
            if (Integer.valueOf(1).equals(cloud.isDeleted)) {
                continue;
            }
            Folder local = localByCloudId.remove(cloud.id);
            if (local == null) {
                Long localId = parseLocalId(cloud.localDirCode);
                Folder byLocalId = localId != null ? database.folderDao().getFolderByIdSync(localId) : null;
                if (byLocalId != null && TextUtils.isEmpty(byLocalId.cloudId)) {
                    // The local folder was already submitted; only its cloud id was not stored.
                    byLocalId.cloudId = cloud.id;
                    byLocalId.name = cloud.dirName;
                    byLocalId.color = cloud.color;
                    byLocalId.updateTime = now;
                    database.folderDao().update(byLocalId);
                    continue;
                }
                Folder folder = new Folder();
                if (localId != null && byLocalId == null) {
                    folder.id = localId;
                }
                folder.cloudId = cloud.id;
                folder.name = cloud.dirName;
                folder.color = cloud.color;
                folder.createTime = now;
                folder.updateTime = now;
                database.folderDao().insert(folder);
            } else if (!Objects.equals(local.name, cloud.dirName) || !Objects.equals(local.color, cloud.color)) {
                local.name = cloud.dirName;
                local.color = cloud.color;
                local.updateTime = now;
                database.folderDao().update(local);
            }
        }
        // What is left has a cloud id the server no longer knows.
        if (!localByCloudId.isEmpty()) {
            database.folderDao().delete(localByCloudId.values().toArray(new Folder[0]));
        }
    }

    /**
     * Submits each local folder that never got a cloud id, as createOrUpdateFolder does for a new
     * folder, and stores the id the server returns.
     */
    private Completable pushLocalFolders() {
        return Observable.fromIterable(database.folderDao().getAllSync())
                .filter(folder -> TextUtils.isEmpty(folder.cloudId))
                .concatMapCompletable(folder -> App.getInstance().getRestAPI()
                        .apiService()
                        .createOrUpdateFolder(new UpdateFolderDto(null, folder.name, folder.color,
                                String.valueOf(folder.id)))
                        .flatMapCompletable(resp -> {
                            if (!resp.isSuccess()) {
                                return Completable.error(new RuntimeException(resp.message));
                            }
                            folder.cloudId = resp.data;
                            folder.updateTime = new Date();
                            database.folderDao().update(folder);
                            return Completable.complete();
                        }));
    }

    private static Long parseLocalId(String localDirCode) {
        try {
            return localDirCode == null ? null : Long.valueOf(localDirCode);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
