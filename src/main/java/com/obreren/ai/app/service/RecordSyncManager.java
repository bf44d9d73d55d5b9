/*
 * Uploads locally stored recordings to the server, then asks the server to turn each uploaded file
 * into a private file. sync() is the only entry point. It uses isSyncing so only one run happens
 * at a time and uses pendingSync to queue extra requests. Each run fetches the cloud file list,
 * refreshes each matching local record's cloudId, cloudStatus and zxStatus, and then runs
 * uploadLoop. uploadLoop first works through records waiting for the private transfer, then
 * uploads pending records one at a time. A transfer is allowed by the per-record manual request
 * flag, or by the auto-transfer setting unless the server marked the record as proactively
 * deleted; Wi-Fi-only applies unless cellular was temporarily allowed.
 */
package com.obreren.ai.app.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obreren.ai.app.App;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.CloudRecord;
import com.obreren.ai.app.util.AudioUtils;
import com.obreren.ai.app.util.EmitterEncryptCallback;
import com.obreren.ai.app.util.ProgressRequestBody;
import com.obreren.ai.app.util.Sm2JsEncryptor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * 负责录音文件同步到服务器，以及将录音文件转为私密文件。
 */
public class RecordSyncManager {

    /**
     * Used for the connectivity lookup in isWifiConnected and for the local progress broadcasts.
     */
    private final Context context;

    /**
     * Run on the main thread from doFinally, only when a run ends with no queued rerun.
     */
    private Runnable onFinished;
    private final AppDatabase database;
    private final File recordDir;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Claimed by the compareAndSet in sync and released in doFinally or cancel, so at most one
     * pipeline per instance runs at once.
     */
    private final AtomicBoolean isSyncing = new AtomicBoolean(false);
    /**
     * Set when sync is requested during a run; doFinally consumes it to start one follow-up run,
     * so many requests made during one run collapse into a single rerun.
     */
    private final AtomicBoolean pendingSync = new AtomicBoolean(false);
    /**
     * Stays set across queued reruns; doFinally resets it only on the branch that calls
     * onFinished.
     */
    private final AtomicBoolean tempAllowCellularSync = new AtomicBoolean(false);

    /**
     * 服务端标记为主动删除的本地录音 ID 集合，每次拉取云端列表时重建。
     */
    private final Set<Long> proactiveDeletedIds = new HashSet<>();

    public RecordSyncManager(Context context, AppDatabase database, File recordDir) {
        this.context = context;
        this.database = database;
        this.recordDir = recordDir;
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    /**
     * Also true while a rerun is queued, so a caller waiting for idle does not treat the gap
     * between two runs as finished.
     */
    public boolean isSyncing() {
        return isSyncing.get() || pendingSync.get();
    }

    /**
     * 标记本次同步是否绕过 Wi-Fi 限制（用户手动在流量下发起上传）。
     */
    public boolean tempAllowCellular() {
        return tempAllowCellularSync.get();
    }

    /**
     * 同步本地录音记录到服务端。
     *
     * @param recordId 若非 null，则将该记录标记为手动请求上传
     */
    public void sync(Boolean tempAllowCellular, Long recordId) {
        // The atomic claim decides between starting a run and queuing; a caller that loses the
        // race takes the queuing branch below.
        if (!isSyncing.compareAndSet(false, true)) {
            if (Boolean.TRUE.equals(tempAllowCellular)) {
                tempAllowCellularSync.set(true);
            }
            if (recordId == null) {
                pendingSync.set(true);
            } else {
                // For a specific record while busy, the manual flag is written on the IO thread
                // first and only then is a rerun queued, so the next run sees the flag; if the
                // current run finished in the meantime, nothing else would consume pendingSync, so
                // a new sync starts here.
                disposables.add(
                        Completable
                                .fromAction(() -> database.recordDao().updateManualUploadRequested(recordId, true))
                                .subscribeOn(Schedulers.io())
                                .subscribe(() -> {
                                    pendingSync.set(true);
                                    // getAndSet(false) means only one of this callback and
                                    // doFinally consumes the queued request, so no two reruns
                                    // start for it.
                                    if (!isSyncing.get() && pendingSync.getAndSet(false)) {
                                        sync(null, null);
                                    }
                                })
                );
            }
            Timber.d("Record sync already running; queued another run");
            return;
        }

        // On the IO thread: apply the cellular and manual flags, fetch the cloud list, refresh
        // local cloud fields, wait one second, then run the upload loop; doFinally and the result
        // callbacks run on the main thread.
        disposables.add(
                Completable.fromAction(() -> {
                    if (Boolean.TRUE.equals(tempAllowCellular)) {
                        tempAllowCellularSync.set(true);
                    }
                    if (recordId != null) {
                        database.recordDao().updateManualUploadRequested(recordId, true);
                    }
                })
                        .andThen(
                                App.getInstance().getRestAPI()
                                        .apiService()
                                        .getAllFiles()
                                        .map(it -> it.data)
                        )
                        .doOnSuccess(this::updateLocalCloudFlags)
                        .delay(1, TimeUnit.SECONDS)
                        .flatMapCompletable(_list -> uploadLoop())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> {
                            // Released before checking the queue so that the recursive sync call
                            // can claim it again.
                            isSyncing.set(false);
                            if (pendingSync.getAndSet(false)) {
                                Timber.d("Running queued record sync");
                                sync(null, null);
                            } else if (onFinished != null) {
                                tempAllowCellularSync.set(false);
                                onFinished.run();
                            }
                        })
                        .subscribe(() -> Timber.d("Record sync completed"),
                                error -> Timber.e(error, "Record sync failed"))
        );
    }

    /**
     * The flags are reset before disposing, so the doFinally that runs on disposal finds no queued
     * rerun and does not restart the work.
     */
    public void cancel() {
        pendingSync.set(false);
        isSyncing.set(false);
        disposables.clear();
    }


    /**
     * 以服务端返回的云端记录为基准，更新本地记录的 cloudId、cloudStatus、data（zxStatus）字段。
     */
    private void updateLocalCloudFlags(List<CloudRecord> cloudRecords) {
        // Rebuilt from each cloud fetch, so a record the server no longer marks becomes eligible
        // again on the next run.
        proactiveDeletedIds.clear();
        // Local and cloud records are matched by the key sn + "_" + sessionId, e.g. sn "A1" and
        // sessionId 7 give "A1_7"; if two local records share a key, the first one is kept.
        Map<String, Record> localRecords = database.recordDao()
                .getActiveRecords()
                .stream()
                .collect(Collectors.toMap(
                        (r) -> r.sn + "_" + r.sessionId,
                        r -> r,
                        (a, _b) -> a,
                        HashMap::new
                ));
        // Cloud entries with no local match are ignored, and database writes happen only when a
        // value actually differs.
        for (CloudRecord cr : cloudRecords) {
            Record localRecord = localRecords.get(cr.sn + "_" + cr.sessionId);
            if (localRecord == null) {
                continue;
            }
            if (cr.proactiveDeleted) {
                proactiveDeletedIds.add(localRecord.id);
            }
            if (!Objects.equals(localRecord.cloudStatus, cr.status) || !Objects.equals(localRecord.cloudId, cr.id)) {
                database.recordDao().updateCloudIdAndStatus(localRecord.id, cr.id, cr.status);
            }
            // zxStatus is stored as its decimal string in the record's data field; a null zxStatus
            // clears the field.
            String zxStatusStr = cr.zxStatus == null ? null : String.valueOf(cr.zxStatus);
            if (!Objects.equals(localRecord.data, zxStatusStr)) {
                database.recordDao().updateData(localRecord.id, zxStatusStr);
            }
        }
    }

    // ---------- 上传循环 ----------

    private Completable uploadLoop() {
        // 先处理待转私密的记录，再逐条上传新文件
        return syncPendingTransfers().andThen(uploadNextRecord());
    }

    /**
     * 循环处理待转为私密的记录，每次处理一条，直到没有可处理的记录为止。
     */
    private Completable syncPendingTransfers() {
        // Each pass re-reads the pending list and handles at most one eligible record, emitting
        // true to repeat; false ends the loop through takeUntil, and an error ends it and fails
        // the sync.
        return Single.defer(() -> Single.fromCallable(() -> database.recordDao().getPendingSyncRecords())
                .flatMap(record -> {
                    if (record.isEmpty()) {
                        return Single.just(false);
                    }
                    for (Record recItem : record) {
                        // 仅处理手动触发的记录，或开启自动传输且服务器未主动删除的记录
                        boolean shouldProcess = isManualUploadRequested(recItem.id)
                                || (isAutoTransferEnabled()
                                && !proactiveDeletedIds.contains(recItem.id));
                        if (!shouldProcess) {
                            continue;
                        }
                        // A Wi-Fi-only setting without Wi-Fi stops the whole loop, because no
                        // later record could proceed either; the manual request flag is dropped
                        // first so the request is not kept.
                        if (isWifiOnly() && !isWifiConnected()) {
                            database.recordDao().updateManualUploadRequested(recItem.id, false);
                            return Single.just(false);
                        }
                        // An empty encrypted serial is sent as null; the server's returned data
                        // becomes the new cloudId, with status 2.
                        return encryptSn(recItem.sn)
                                .flatMap(encrypted -> App.getInstance().getRestAPI().apiService()
                                        .changeFileToPrivate(TextUtils.isEmpty(encrypted) ? null : encrypted, recItem.sessionId))
                                .doOnSuccess(data -> {
                                    if (data.isSuccess()) {
                                        database.recordDao().updateCloudIdAndStatus(
                                                recItem.id, String.valueOf(data.data), (short) 2);
                                    }
                                })
                                .ignoreElement()
                                .toSingleDefault(true)
                                .doFinally(() -> database.recordDao().updateManualUploadRequested(recItem.id, false));
                    }
                    // Reached when every pending record was skipped, which ends the loop.
                    return Single.just(false);
                }))
                .repeat()
                .takeUntil(more -> !more)
                .ignoreElements();
    }

    /**
     * Records are uploaded one per pass until the database returns none, after which the loop
     * completes and the sync chain moves on to completion.
     */
    private Completable uploadNextRecord() {
        return Single.defer(() -> Single.fromCallable(() -> {
            Record record = database.recordDao().getNextPendingUploadRecord();
            // A Single cannot emit null, so an empty Record with a null id stands for "nothing
            // left".
            return record == null ? new Record() : record;
        }).flatMap(record -> {
            if (record.id == null) {
                return Single.just(false);
            }
            // Each finished upload emits true to fetch the next record; the manual flag is cleared
            // afterwards in every case.
            return uploadOneRecord(record)
                    .toSingleDefault(true)
                    .doFinally(() -> database.recordDao().updateManualUploadRequested(record.id, false));
        }))
                .repeat()
                .takeUntil(more -> !more)
                .ignoreElements();
    }

    /**
     * Converts the file to Ogg if needed, encrypts the serial, and sends the metadata fields and
     * the audio as a multipart upload with progress reporting. On success it stores status 1, then
     * tries the private transfer right away under the same eligibility rules as
     * syncPendingTransfers.
     */
    private Completable uploadOneRecord(Record record) {
        File recordFile = new File(recordDir, record.fileName);
        return Single.fromCallable(() -> AudioUtils.ensureOggFile(recordFile))
                .flatMap(oggFile -> encryptSn(record.sn).map(sn -> new Pair<>(oggFile, sn)))
                .flatMap(pair -> App.getInstance().getRestAPI().apiService().syncFileV2(
                        pair.second,
                        plain(record.title),
                        plain(record.scene),
                        plain(record.recordTime.getTime()),
                        plain(record.duration),
                        plain(record.sessionId),
                        MultipartBody.Part.createFormData(
                                "file",
                                pair.first.getName(),
                                wrapWithProgress(record.sn, String.valueOf(record.sessionId),
                                        RequestBody.create(pair.first, MediaType.parse("audio/ogg")))
                        )))
                .doOnSuccess(data -> {
                    if (data.isSuccess()) {
                        // 云端返回的 data 作为本地 cloudId
                        database.recordDao().updateCloudIdAndStatus(
                                record.id, String.valueOf(data.data), (short) 1);
                    }
                })
                .flatMapCompletable(resp -> {
                    // A failed upload response still completes normally, so the loop goes on to
                    // the next record.
                    if (!resp.isSuccess()) {
                        return Completable.complete();
                    }
                    boolean allowed = isManualUploadRequested(record.id)
                            || (isAutoTransferEnabled()
                            && !proactiveDeletedIds.contains(record.id));
                    if (!allowed) {
                        return Completable.complete();
                    }
                    // Without Wi-Fi under Wi-Fi-only, only the private transfer is skipped; the
                    // upload has already been done.
                    if (isWifiOnly() && !isWifiConnected()) {
                        return Completable.complete();
                    }
                    return encryptSn(record.sn)
                            .flatMap(encrypted -> App.getInstance().getRestAPI().apiService()
                                    .changeFileToPrivate(TextUtils.isEmpty(encrypted) ? null : encrypted, record.sessionId))
                            .doOnSuccess(data -> {
                                if (data.isSuccess()) {
                                    database.recordDao().updateCloudIdAndStatus(
                                            record.id, String.valueOf(data.data), (short) 2);
                                }
                            })
                            .ignoreElement();
                });
    }

    // ---------- 策略检查 ----------

    private boolean isAutoTransferEnabled() {
        // Reads the current setting synchronously; these checks are called from inside the
        // IO-thread chains, and a null value counts as disabled.
        return Boolean.TRUE.equals(App.getInstance().getDataStoreManager().getAutoTransfer().blockingFirst());
    }

    /**
     * 是否由用户手动针对该条录音触发了上传请求。
     * 每次都从数据库实时查询。
     */
    private boolean isManualUploadRequested(Long recordId) {
        // Queried on each call rather than cached, so a flag written by a concurrent sync call is
        // seen.
        return database.recordDao().getRecordById(recordId).blockingFirst().manualUploadRequested;
    }

    /**
     * A temporary cellular allowance overrides the stored Wi-Fi-only setting.
     */
    private boolean isWifiOnly() {
        // 如果允许流量，则不强制 Wi-Fi-only（即使设置开启）
        return !tempAllowCellularSync.get() && Boolean.TRUE.equals(App.getInstance().getDataStoreManager().getWifiOnly().blockingFirst());
    }

    /**
     * Any missing service, network or capabilities object counts as not on Wi-Fi.
     */
    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    // ---------- 加密与网络适配工具 ----------

    private Single<String> encryptSn(String sn) {
        // An empty serial short-circuits to "" without encrypting; the transfer calls map "" to
        // null, while the upload sends "" as-is.
        if (TextUtils.isEmpty(sn)) return Single.just("");
        // The encryptor is created and called on the main thread, and its callback delivers the
        // result into the emitter.
        return Single.<String>create(emitter -> {
                    Sm2JsEncryptor encryptor = new Sm2JsEncryptor(App.getInstance());
                    encryptor.encrypt(sn,
                            "044b1dcb7b1c09dadc9caf5faa9e65624ff64fc57079dea6c60c425c845fe28a73a8d2e02e69e2f9f438db21e793ff07e7593b0488b9d98f2c138a87eeecbc1d82",
                            new EmitterEncryptCallback(emitter));
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 返回一个上报上传进度的 RequestBody，百分比变化时通过 LocalBroadcast 通知 UI
     */
    private RequestBody wrapWithProgress(String sn, String sessionId, RequestBody raw) {
        // A one-element array lets the lambda remember the last percentage; e.g. 512 of 2048 bytes
        // gives 25, and the broadcast is sent only when that integer changes.
        final int[] lastPercent = {-1};
        return new ProgressRequestBody(raw, (written, total) -> {
            // An unknown or zero total is skipped, which also avoids dividing by zero.
            if (total <= 0) return;
            int percent = (int) Math.min(100, written * 100 / total);
            if (percent != lastPercent[0]) {
                lastPercent[0] = percent;
                sendUploadProgress(sn + "_" + sessionId, percent);
            }
        });
    }

    /**
     * recordId here is the sn_sessionId key, not the database id; the action and extra names are
     * the constants on SyncForegroundService.
     */
    private void sendUploadProgress(String recordId, int percent) {
        Intent intent = new Intent(SyncForegroundService.ACTION_UPLOAD_PROGRESS);
        intent.putExtra(SyncForegroundService.EXTRA_SN_SESSION_ID, recordId);
        intent.putExtra(SyncForegroundService.EXTRA_PROGRESS_PERCENT, percent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A null value becomes an empty form field.
     */
    private static RequestBody plain(Object value) {
        return RequestBody.create(Objects.toString(value, ""), MultipartBody.FORM);
    }
}
