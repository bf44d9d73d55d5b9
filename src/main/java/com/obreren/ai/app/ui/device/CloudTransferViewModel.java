/*
 * Loads the server's file list merged with local records, then downloads selected files one after
 * another or deletes them on the server, publishing state through LiveData for
 * CloudTransferActivity. fetchFiles keeps the list current, startTransfer and proceedNext walk the
 * selection sequentially through downloadFile, and finishTransfers or cancelTransfer reset the run
 * state. The selection set comes from the activity through setSelectedIds; until then it is an
 * empty set of its own, so nothing would be transferred or deleted. Network work runs on io
 * threads and results are set on the main thread, except the current id and progress, which are
 * posted.
 */
package com.obreren.ai.app.ui.device;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.CloudRecord;
import com.obreren.ai.app.data.entity.ResponseData;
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
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 云端文件传输{@link BaseViewModel}
 */
public class CloudTransferViewModel extends BaseViewModel {
    // 文件列表
    private final MutableLiveData<List<CloudRecord>> _fileList = new MutableLiveData<>(Collections.emptyList());
    final LiveData<List<CloudRecord>> fileList = _fileList;
    // 是否传输中
    private final MutableLiveData<Boolean> _transferring = new MutableLiveData<>(false);
    final LiveData<Boolean> transferring = _transferring;
    // 文件传输或下载进度
    private final MutableLiveData<Integer> _fileProgress = new MutableLiveData<>();
    final LiveData<Integer> fileProgress = _fileProgress;
    // 当前传输中的文件ID
    private final MutableLiveData<String> _currentTransferringId = new MutableLiveData<>("");
    /**
     * Empty string means no file is in flight; the activity compares it with each row's newTempId.
     */
    final LiveData<String> currentTransferringId = _currentTransferringId;
    // 传输事件
    private final SingleLiveEvent<Void> _transferSuccessEvent = new SingleLiveEvent<>();
    final LiveData<Void> transferSuccessEvent = _transferSuccessEvent;
    // 异步请求加载进度
    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    final LiveData<Boolean> progress = this._progress;
    // 提示事件
    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = this._toastEvent;
    // 异步请求 Disposable 集合，用于提前取消请求链
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Downloads have their own composite so cancelTransfer can stop them without touching the list
     * fetch or a pending delete.
     */
    private final CompositeDisposable mTransferDisposables = new CompositeDisposable();
    // 当前文件列表订阅
    @Nullable
    private Disposable mFetchDisposable;
    // 下载已完成的ID
    private final HashSet<String> completedIds = new HashSet<>();
    // 选中文件ID
    private Set<String> selectedIds = new HashSet<>();
    // 文件下载客户端
    private final OkHttpClient downloadClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    // 数据库实例
    private final AppDatabase mDatabase = App.getInstance().getDatabase();
    // 录音文件目录
    private final File mRecordDir = App.getInstance().getRecordDir();

    public CloudTransferViewModel(@NonNull Application application) {
        super(application);
        // Loading starts when the view model is created, so an activity recreation reuses the list
        // instead of fetching again.
        fetchFiles();
    }

    private void fetchFiles() {
        // 显示加载
        _progress.setValue(true);
        // remove() disposes the earlier subscription, so only one fetch pipeline feeds the list at
        // a time.
        if (mFetchDisposable != null) {
            mDisposables.remove(mFetchDisposable);
        }
        // combineLatest re-runs the merge with the last server response whenever the record query
        // emits again, so inLocal flags refresh as downloads are inserted.
        mDisposables.add(mFetchDisposable = Observable
                .combineLatest(
                    // 网络请求接口
                    App.getInstance().getRestAPI().apiService().getAllFiles().toObservable(),
                    // 监听数据库变化
                    mDatabase.recordDao().getAllAsync().toObservable(),
                    // 合并两个接口的结果
                    (ResponseData<List<CloudRecord>> res, List<Record> records) -> {
                        // A failed response is turned into an error, which ends this pipeline and
                        // reaches the toast handler below.
                        if (!res.isSuccess()) {
                            throw new RuntimeException(res.message);
                        }
                        // Only status 2 files are listed. inLocal is true when a local record has
                        // the same sn and sessionId, and newTempId becomes sn_sessionId, e.g. sn
                        // A1 with session 42 gives A1_42.
                        return res.data.stream()
                                .filter(file -> file.status == 2)
                                .map(file ->
                                        file.copyWithInLocal(
                                                records.stream().anyMatch(r ->
                                                        Objects.equals(r.sn, file.sn)
                                                                && Objects.equals(r.sessionId, file.sessionId)
                                                ),
                                                file.sn + "_" + file.sessionId
                                        )
                                )
                                .collect(Collectors.toList());
                    }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // 隐藏加载
                    this._progress.setValue(false);
                    _fileList.setValue(data);
                }, err -> {
                    this._progress.setValue(false);
                    this._toastEvent.setValue(NetworkErrorHandler.getErrorMessage(err));
                }
            )
        );
    }

    /**
     * Stores the caller's set itself, not a copy, so selections made in the activity are seen here
     * and clears made here are seen there.
     */
    void setSelectedIds(Set<String> ids) {
        this.selectedIds = ids;
    }

    void deleteFiles() {
        if (selectedIds.isEmpty()) {
            return;
        }
        // 拼接为逗号分隔的ID字符串
        List<CloudRecord> items = _fileList.getValue();
        if (items == null) {
            return;
        }
        // Server ids of the selected files joined with commas, e.g. ids 7 and 9 give "7,9";
        // selected ids not in the current list add nothing.
        String deleteIds = items.stream()
                .filter(item -> selectedIds.contains(item.newTempId))
                .map(item -> item.id)
                .collect(Collectors.joining(","));

        // If no listed file is selected, no request is sent.
        if (deleteIds.isEmpty()) {
            return;
        }

        this._progress.setValue(true);
        mDisposables.add(App.getInstance().getRestAPI().apiService()
                .deletePrivateFiles(deleteIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    this._progress.setValue(false);
                    // 更新文件列表
                    if (res.isSuccess()) {
                        // Clearing the shared set and refetching makes the activity drop the
                        // deleted rows; on a failed response the selection is kept.
                        selectedIds.clear();
                        fetchFiles();
                    } else {
                        _toastEvent.setValue(res.message);
                    }
                }, err -> {
                    this._progress.setValue(false);
                    this._toastEvent.setValue(NetworkErrorHandler.getErrorMessage(err));
                })
        );
    }

    void startTransfer() {
        // Ignored with nothing selected or while a run is active, so a second run cannot start on
        // top of the first.
        if (selectedIds.isEmpty() || Boolean.TRUE.equals(_transferring.getValue())) {
            return;
        }
        // 设置转移状态
        _transferring.setValue(true);
        // 开始传输
        proceedNext();
    }

    /**
     * Downloads the selected files one at a time: each success saves its record on the io thread,
     * then calls back here on the main thread for the next file, and a null from
     * findNextSelectedFile ends the run.
     */
    private void proceedNext() {
        // 提早处理取消
        if (!Boolean.TRUE.equals(_transferring.getValue())) {
            // A call arriving after cancelTransfer or a failed file stops here instead of starting
            // another download.
            return;
        }
        // 下一个文件条目
        @Nullable CloudRecord item = findNextSelectedFile();
        if (item == null) {
            // 最后一个文件传输完成
            finishTransfers();
            return;
        }
        // 设置当前传输文件ID
        this._currentTransferringId.postValue(item.newTempId);
        // 传输进度
        this._fileProgress.postValue(0);
        // 下载异步请求，设置重新尝试
        mTransferDisposables.add(downloadFile(item)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toObservable()
                .retryWhen(errors -> errors.zipWith(Observable.range(1, 4), (e, i) -> {
                    // Errors 1 to 3 pair with i 1 to 3 and are each retried after a 2-second
                    // timer; the fourth error meets i == 4 and is rethrown, so a file gets at most
                    // four attempts before the run fails.
                    if (i == 4) {
                        throw e;
                    }
                    return i;
                }).flatMap(i -> Observable.timer(2, TimeUnit.SECONDS)))
                .firstOrError()
                .doOnSuccess(record -> {
                    // 插入下载记录
                    mDatabase.recordDao().insert(record);
                    // 添加到已完成文件集合
                    this.completedIds.add(record.sn + "_" + record.sessionId);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (rst -> {
                            // 传输下一个文件
                            proceedNext();
                        }),
                        (err -> {
                            // 传输异常，直接返回状态
                            _transferring.setValue(false);
                            // A failed file stops the whole run; files already saved stay recorded
                            // and marked completed, and the selection is kept.
                            _currentTransferringId.setValue("");
                            _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(err));
                        })
                )
        );
    }

    @Nullable
    private CloudRecord findNextSelectedFile() {
        List<CloudRecord> items = _fileList.getValue();
        if (items == null) {
            return null;
        }
        // Picks the first selected file in list order that is neither already local nor saved in
        // this view model; the order in which rows were selected plays no part.
        return items.stream()
                .filter(item -> selectedIds.contains(item.newTempId))
                .filter(item -> !item.inLocal && !this.completedIds.contains(item.newTempId))
                .findFirst()
                .orElse(null);
    }

    /**
     * Run state is reset before the events are sent, so the activity's observers see a stopped run
     * when they clear the selection.
     */
    private void finishTransfers() {
        // 设置传输完成
        this._transferring.setValue(false);
        this._currentTransferringId.setValue("");
        this._fileProgress.setValue(0);
        // 提示成功
        this._toastEvent.setValue(getString(R.string.cloud_transfer_success));
        // 清空选中
        this._transferSuccessEvent.call();
        // 启动同步服务
        SyncForegroundService.start(getApplication(), true, false);
    }

    /**
     * clear() disposes the running download or pending retry, which cancels its HTTP call through
     * the cancellable in downloadFile, and leaves the composite usable for the next startTransfer.
     */
    void cancelTransfer() {
        // 取消所有异步请求
        mTransferDisposables.clear();
        // 设置传输状态
        this._transferring.setValue(false);
        this._currentTransferringId.setValue("");
        this._fileProgress.setValue(0);
    }

    private Single<Record> downloadFile(CloudRecord item) {
        // Two steps: ask the server for the file's URL by cloud id, then stream that URL to disk
        // with a blocking call on the subscribing io thread.
        return App.getInstance().getRestAPI().apiService().getFileDownloadUrl(item.id)
                .map(fileMeta -> {
                    if (!fileMeta.isSuccess()) {
                        throw new RuntimeException(fileMeta.message);
                    }
                    // A failed URL response becomes an error, which counts toward proceedNext's
                    // retries.
                    return item.copyWithFilePath(fileMeta.data);
                })
                .flatMap(cloudRecord -> Single.create(emitter -> {
                    Request r = new Request.Builder().url(cloudRecord.filePath).build();
                    // 用于标记请求是否已完成
                    final AtomicBoolean isCompleted = new AtomicBoolean(false);
                    // 创建请求并保存引用
                    final Call call = downloadClient.newCall(r);

                    // 注册取消回调
                    emitter.setCancellable(() -> {
                        // isCompleted stops a dispose that arrives after the download finished or
                        // failed from cancelling the call.
                        if (!isCompleted.get()) {
                            call.cancel();
                        }
                    });

                    // 保存到新文件
                    HttpUrl httpUrl = HttpUrl.get(cloudRecord.filePath);
                    // The extension comes from the URL's last path segment, dot included: a
                    // segment abc.wav keeps .wav and the file becomes
                    // received_audio_<sn>_<sessionId>.wav, so downloading the same file again
                    // overwrites it.
                    String fileName = httpUrl.pathSegments().get(httpUrl.pathSize() - 1);
                    String ext = fileName.substring(fileName.lastIndexOf("."));
                    // 文件存储路径
                    File recordFile = new File(mRecordDir,
                            "received_audio_" + cloudRecord.sn + "_" + cloudRecord.sessionId + ext);
                    try (Response response = call.execute()) {
                        // 检查请求是否成功
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            // contentLength is -1 when the server sends no length; then no
                            // intermediate progress is posted, only the final 100.
                            long totalBytes = body.contentLength();
                            byte[] b = new byte[8192];
                            long readBytes = 0;
                            try (InputStream is = body.byteStream();
                                 FileOutputStream fos = new FileOutputStream(recordFile)) {
                                int bytesRead;
                                while ((bytesRead = is.read(b)) != -1) {
                                    fos.write(b, 0, bytesRead);
                                    readBytes += bytesRead;
                                    // 发射进度更新
                                    if (totalBytes > 0) {
                                        // Computed in long before the cast: 4096 of 16384 bytes
                                        // gives 25.
                                        int progress = (int) ((readBytes * 100) / totalBytes);
                                        this._fileProgress.postValue(progress);
                                    }
                                }
                                fos.flush();
                                // 确保发射100%进度
                                this._fileProgress.postValue(100);

                                // 创建数据库记录
                                Record record = new Record();
                                record.cloudId = cloudRecord.id;
                                // Status 2 matches the status that fetchFiles keeps in the list.
                                record.cloudStatus = 2;
                                record.sn = cloudRecord.sn;
                                record.sessionId = cloudRecord.sessionId;
                                // 无标题时按场景和录音日期生成
                                record.title = cloudRecord.title != null ? cloudRecord.title :
                                        (cloudRecord.scene != null && cloudRecord.scene == 2
                                                ? getString(R.string.device_detail_call)
                                                : getString(R.string.device_detail_normal))
                                                + " " +
                                                DateUtils.dateToStr(
                                                        new Date(cloudRecord.sessionId * 1000L),
                                                        LocaleUtils.getLocaleDateWeekPattern()
                                                );
                                record.fileName = recordFile.getName();
                                // toIntExact throws for files above Integer.MAX_VALUE bytes; the
                                // catch below turns that into a failed attempt.
                                record.size = Math.toIntExact(recordFile.length());
                                record.duration = cloudRecord.duration;
                                record.scene = cloudRecord.scene;
                                // Recording time uses sessionId as epoch seconds, the same
                                // conversion the activity uses for display.
                                record.recordTime = new Date(cloudRecord.sessionId * 1000L);
                                record.createTime = record.updateTime = new Date();
                                // Set before success so the dispose that follows a finished
                                // download does not cancel the call.
                                isCompleted.set(true);
                                emitter.onSuccess(record);
                            }
                        } else {
                            // HTTP errors surface as an IOException carrying the status code and
                            // are retried like any other failure.
                            emitter.tryOnError(new IOException("Download failed:" + response.code()));
                        }
                    } catch (Exception e) {
                        isCompleted.set(true);
                        // tryOnError drops the error when the subscriber is already disposed, as
                        // after cancelTransfer cancels the call.
                        emitter.tryOnError(e);
                    }
                }));
    }

    @Override
    protected void onCleared() {
        // Stops the list fetch, a pending delete and any download when the view model is
        // discarded.
        mDisposables.clear();
        mTransferDisposables.clear();
    }
}
