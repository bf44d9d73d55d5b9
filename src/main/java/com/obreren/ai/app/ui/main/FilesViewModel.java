/*
 * Backs a file-browsing screen that merges local audio recordings with server-side documents and
 * notes into one list, filtered by folder and sorted newest first. Recordings stream from the
 * local database into one subject, and docs and notes are fetched on demand into two more. A
 * shared combineLatest of these three subjects feeds three derived pipelines: drawer counts,
 * per-folder counts, and the filtered, sorted lists exposed as LiveData. Folder and sort choices
 * enter through behavior subjects, and the constructor seeds both. Mutating operations call the
 * REST service first, mirror accepted changes into the local database, and report through a
 * progress flag and one-shot toast messages.
 */
package com.obreren.ai.app.ui.main;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.db.pojo.FolderWithCount;
import com.obreren.ai.app.data.db.pojo.RecordWithFolder;
import com.obreren.ai.app.data.entity.BatchFilesDto;
import com.obreren.ai.app.data.entity.KnowledgeBaseItem;
import com.obreren.ai.app.data.entity.KnowledgeItemDoc;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;
import com.obreren.ai.app.data.entity.MoveFilesDto;
import com.obreren.ai.app.data.entity.ResponseData;
import com.obreren.ai.app.data.entity.UpdateFolderDto;
import com.obreren.ai.app.service.SyncForegroundService;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.AudioUtils;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.FileUtils;
import com.obreren.ai.app.util.LocaleUtils;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Every subscription made here is added to one composite disposable, so it stops when the view
 * model is cleared. That includes the long-lived pipelines built in the constructor and each
 * one-off request started by the public methods. Results reach the UI only through the LiveData
 * fields below. Callers never read the subjects directly.
 */
public class FilesViewModel extends BaseViewModel {
    // 特殊文件夹标识符
    public static final String FOLDER_ALL = "__ALL__";
    // 未分类标识符（虚拟）
    public static final String FOLDER_UNCATEGORIZED = "__UNCATEGORIZED__";

    /**
     * The three source subjects start with empty lists, so the combined stream emits as soon as
     * recordings arrive. It does not wait for the first document or note fetch, which happens only
     * when a refresh is requested.
     */
    private final BehaviorSubject<List<RecordWithFolder>> audioSubject = BehaviorSubject.createDefault(new ArrayList<>());
    private final BehaviorSubject<List<KnowledgeItemDoc>> docSubject = BehaviorSubject.createDefault(new ArrayList<>());
    private final BehaviorSubject<List<KnowledgeItemNote>> noteSubject = BehaviorSubject.createDefault(new ArrayList<>());

    /**
     * Filled only by the filter pipeline, which observes on the main thread, so the first value
     * arrives asynchronously after construction.
     */
    private final MutableLiveData<List<RecordWithFolder>> _recordList = new MutableLiveData<>();
    public final LiveData<List<RecordWithFolder>> recordList = _recordList;

    private final MutableLiveData<List<KnowledgeItemDoc>> _docList = new MutableLiveData<>(Collections.emptyList());
    public final LiveData<List<KnowledgeItemDoc>> docList = _docList;

    private final MutableLiveData<List<KnowledgeItemNote>> _noteList = new MutableLiveData<>(Collections.emptyList());
    public final LiveData<List<KnowledgeItemNote>> noteList = _noteList;

    /**
     * Holds the filtered recordings, docs and notes in one mixed, sorted list. A fresh copy is set
     * on every emission.
     */
    private final MutableLiveData<List<Object>> _allFiles = new MutableLiveData<>();
    public final LiveData<List<Object>> allFiles = _allFiles;

    private final MutableLiveData<List<FolderWithCount>> _folders = new MutableLiveData<>(Collections.emptyList());
    public final LiveData<List<FolderWithCount>> folders = _folders;

    /**
     * Starts at zero counts until the combined stream produces its first list.
     */
    private final MutableLiveData<DrawerStats> _drawerStats = new MutableLiveData<>(DrawerStats.empty());
    public final LiveData<DrawerStats> drawerStats = _drawerStats;

    /**
     * Mirrors the folder of the latest filter request. For the special entries this is a
     * placeholder Folder that carries only the identifier as its name.
     */
    private final MutableLiveData<Folder> _currentFolder = new MutableLiveData<>();
    public final LiveData<Folder> currentFolder = _currentFolder;

    private final MutableLiveData<SortType> _sortType = new MutableLiveData<>(SortType.CREATED);
    public final LiveData<SortType> sortType = _sortType;

    /**
     * True while a create, move, delete, rename, merge, import or upload request is running.
     */
    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    public final LiveData<Boolean> progress = _progress;

    /**
     * A single-delivery event, so a message shown once is not replayed to an observer that
     * resubscribes, for example after a configuration change.
     */
    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    public final LiveData<String> toastEvent = _toastEvent;

    /**
     * Behavior subjects keep the latest folder and sort choice. The combined filter pipeline
     * cannot emit until both have received at least one value.
     */
    private final Subject<FilterRequest> filterAction = BehaviorSubject.create();
    private final Subject<SortType> sortTypeAction = BehaviorSubject.create();
    /**
     * Refresh triggers for notes and docs. The emitted value is ignored, and only the fact of an
     * emission starts a fetch.
     */
    private final Subject<Boolean> noteAction = BehaviorSubject.create();
    private final Subject<Boolean> docAction = BehaviorSubject.create();

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Database and record directory are taken once from the application singleton and reused by
     * every operation.
     */
    private final AppDatabase database = App.getInstance().getDatabase();
    private final File recordDir = App.getInstance().getRecordDir();

    public FilesViewModel(Application application) {
        super(application);

        // 观察录音变化
        disposables.add(database.recordDao().getRecordsWithFolderName()
                .subscribe(audioSubject::onNext));

        // 合并所有数据
        Observable<List<KnowledgeBaseItem>> allItems = Observable.combineLatest(
                audioSubject, docSubject, noteSubject,
                (audio, doc, note) -> {
                    // The merged list keeps the order recordings, docs, notes. Because List.sort
                    // is stable, items with equal times keep that order after sorting.
                    // replay(1).refCount() lets the three downstream pipelines share one combine,
                    // and each new subscriber gets the last merged list at once.
                    List<KnowledgeBaseItem> list = new ArrayList<>(
                            audio.size() + doc.size() + note.size());
                    list.addAll(audio);
                    list.addAll(doc);
                    list.addAll(note);
                    return list;
                }
        ).replay(1).refCount();

        // 计算抽屉统计
        disposables.add(allItems.map(items -> {
                    // Counts every merged item, and counts as uncategorized each item with a null
                    // folder id. For example, 5 items of which 2 have no folder give
                    // DrawerStats(5, 2). Items that point to an unknown folder id add to the total
                    // only.
                    int total = items.size();
                    int uncategorized = (int) items.stream()
                            .filter(item -> item.getFolderId() == null)
                            .count();
                    return new DrawerStats(total, uncategorized);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stats -> _drawerStats.setValue(stats)));

        // 计算文件夹列表（带文件数量）
        disposables.add(Observable.combineLatest(allItems,
                        database.folderDao().getAllAsync().toObservable(),
                        (items, folderList) -> {
                            // Groups non-null folder ids into counts, then looks each folder up
                            // twice: once by its local id as text and once by its cloud id. For
                            // example, a folder with id 7 and cloud id "c1", where two items say
                            // "7" and three say "c1", gets a count of 5. A folder with no items
                            // gets 0.
                            Map<String, Long> folderIdCountMap = items.stream()
                                    .filter(item -> item.getFolderId() != null)
                                    .collect(Collectors.groupingBy(
                                            KnowledgeBaseItem::getFolderId,
                                            Collectors.counting()
                                    ));
                            return folderList.stream()
                                    .map(folder -> {
                                        FolderWithCount fwc = new FolderWithCount();
                                        fwc.folder = folder;
                                        String idKey = String.valueOf(folder.id);
                                        long idCount = folderIdCountMap.getOrDefault(idKey, 0L);
                                        // The cloud lookup runs only when the folder has a cloud
                                        // id. A folder not yet synced is counted by local id
                                        // alone.
                                        long cloudCount = !TextUtils.isEmpty(folder.cloudId) ?
                                                folderIdCountMap.getOrDefault(folder.cloudId, 0L) : 0;
                                        fwc.count = (int) (idCount + cloudCount);
                                        return fwc;
                                    })
                                    .collect(Collectors.toList());
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(folders -> _folders.setValue(folders)));

        // 过滤和排序合并处理
        disposables.add(Observable.combineLatest(
                        allItems,
                        filterAction,
                        sortTypeAction,
                        (items, filter, type) -> {
                            // Re-runs whenever the items, the folder filter or the sort type
                            // change, so a new doc list or a folder switch re-sorts everything.
                            List<KnowledgeBaseItem> filtered = items.stream()
                                    .filter(item -> matchesFilter(item, filter))
                                    .collect(Collectors.toList());
                            // MODIFIED sorts by modified time, and any other value, which today
                            // means CREATED, sorts by the item's sort time. Comparator.comparing
                            // needs non-null keys from these getters.
                            Comparator<KnowledgeBaseItem> comparator = type == SortType.MODIFIED
                                    ? Comparator.comparing(KnowledgeBaseItem::getModifiedTime)
                                    : Comparator.comparing(KnowledgeBaseItem::getSortTime);
                            // 按时间倒序
                            filtered.sort((first, second) -> comparator.compare(second, first));
                            return new FilterResult(filtered);
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The sublists and the mixed list all come from the same filtered, sorted
                    // pass, so the tabs and the combined view never disagree.
                    _allFiles.setValue(new ArrayList<>(result.all));
                    _recordList.setValue(result.records);
                    _docList.setValue(result.docs);
                    _noteList.setValue(result.notes);
                }));

        // 文档列表刷新
        disposables.add(docAction.switchMap(v ->
                        App.getInstance().getRestAPI().apiService()
                                .getKnowledgeDocList(2)
                                .toObservable()
                                .doOnError(e -> _toastEvent.postValue(NetworkErrorHandler.getErrorMessage(e)))
                                .onErrorResumeNext(e -> Observable.empty())
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // switchMap drops an in-flight doc fetch when a new refresh arrives. A failure
                    // shows a toast and is replaced by an empty stream, so the refresh
                    // subscription stays alive and the previous doc list is kept. A response with
                    // null data also leaves the list unchanged.
                    if (result.data != null) docSubject.onNext(result.data);
                }));

        // 笔记列表刷新
        disposables.add(noteAction.switchMap(v ->
                        App.getInstance().getRestAPI().apiService()
                                .getKnowledgeNoteList(2)
                                .toObservable()
                                .doOnError(e -> _toastEvent.postValue(NetworkErrorHandler.getErrorMessage(e)))
                                .onErrorResumeNext(e -> Observable.empty())
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Same refresh pattern as for documents: only the latest request counts,
                    // errors become a toast, and null data keeps the previous notes.
                    if (result.data != null) noteSubject.onNext(result.data);
                }));

        // 当前文件夹变化
        disposables.add(filterAction.subscribe(filter -> {
            // Requests built by forFolder always carry FOLDER, so the current folder follows the
            // latest selection, including the placeholder for the all-files entry.
            if (filter.type == FilterType.FOLDER) {
                _currentFolder.setValue(filter.folder);
            } else {
                _currentFolder.setValue(null);
            }
        }));

        // 排序变化
        disposables.add(sortTypeAction.subscribe(_sortType::setValue));

        // 初始化
        changeFolder(FOLDER_ALL);
        // Seeding both the folder filter, set by changeFolder(FOLDER_ALL) just above, and the sort
        // type here lets the combined filter pipeline emit its first list. Without either value,
        // combineLatest would hold everything back.
        setSortType(SortType.CREATED);
    }

    /**
     * Special folders are recognised by name before any id matching. A real folder matches an item
     * whose folder id equals either its local id as text or its cloud id.
     */
    private boolean matchesFilter(KnowledgeBaseItem item, FilterRequest filter) {
        Folder folder = filter.folder;
        // Only the name is compared here, so the special entries can be bare Folder objects
        // without an id.
        if (FOLDER_ALL.equals(folder.name)) {
            return true;
        }
        if (FOLDER_UNCATEGORIZED.equals(folder.name)) {
            return item.getFolderId() == null;
        }
        String folderId = item.getFolderId();
        if (folderId == null) {
            return false;
        }
        // For example, a folder with id 12 and cloud id "c9" matches items whose folder id is "12"
        // or "c9". An item filed under either id therefore shows up before and after sync.
        boolean matchLocal = String.valueOf(folder.id).equals(folderId);
        boolean matchCloud = !TextUtils.isEmpty(folder.cloudId) && folder.cloudId.equals(folderId);
        return matchLocal || matchCloud;
    }


    /**
     * Each call starts a fresh note fetch and cancels any fetch still running, through the
     * switchMap in the constructor.
     */
    public void refreshNote() {
        noteAction.onNext(true);
    }

    /**
     * Each call starts a fresh doc fetch and cancels any fetch still running.
     */
    public void refreshDoc() {
        docAction.onNext(true);
    }

    /**
     * CREATED sorts by the item's sort time and MODIFIED by its modified time, both newest first.
     */
    public enum SortType {CREATED, MODIFIED}

    /**
     * Wraps a special identifier such as FOLDER_ALL or FOLDER_UNCATEGORIZED in a placeholder
     * Folder that has only its name set, which is what matchesFilter checks.
     */
    public void changeFolder(String folderName) {
        Folder folder = new Folder();
        folder.name = folderName;
        changeFolder(folder);
    }

    /**
     * The whole folder object is carried into the filter and becomes the current folder, so later
     * id and cloud id matching uses its fields.
     */
    public void changeFolder(Folder folder) {
        filterAction.onNext(FilterRequest.forFolder(folder));
    }

    public void setSortType(SortType sortType) {
        sortTypeAction.onNext(sortType);
    }

    /**
     * Sends one batch request covering all three kinds. Recording ids are translated to cloud ids
     * through the database, while doc and note ids are already server ids. Local recordings are
     * soft-deleted only after the server accepts. Docs and notes are refetched, and recordings
     * update through the database stream.
     */
    public void softDeleteFiles(List<Long> recordIds, List<String> docIds, List<String> noteIds) {
        _progress.postValue(true);
        disposables.add(
                Single.fromCallable(() -> {
                            // A kind with no ids stays null in the request instead of being sent
                            // as an empty string.
                            String recordIdsStr = null;
                            String docIdsStr = null;
                            String noteIdsStr = null;

                            if (recordIds != null && !recordIds.isEmpty()) {
                                // For example, local records 3 and 4 with cloud ids "a" and "b"
                                // become "a,b".
                                List<Record> records = database.recordDao().getRecordsByIds(recordIds);
                                List<String> cloudIds = records.stream()
                                        .map(r -> r.cloudId)
                                        .collect(Collectors.toList());
                                recordIdsStr = String.join(",", cloudIds);
                            }

                            if (docIds != null && !docIds.isEmpty()) {
                                docIdsStr = String.join(",", docIds);
                            }

                            if (noteIds != null && !noteIds.isEmpty()) {
                                noteIdsStr = String.join(",", noteIds);
                            }

                            return new BatchFilesDto(recordIdsStr, docIdsStr, noteIdsStr);
                        })
                        .flatMap(dto -> App.getInstance().getRestAPI()
                                .apiService()
                                .softDeleteFiles(dto))
                        .flatMapCompletable(result -> {
                            // The local soft delete runs only on a successful response. A rejected
                            // request leaves local recordings untouched.
                            if (result.isSuccess()) {
                                // 删除成功，同步删除本地录音记录
                                if (recordIds != null && !recordIds.isEmpty()) {
                                    database.recordDao().softDeleteRecords(recordIds);
                                }
                                return Completable.complete();
                            } else {
                                // The server message becomes the error, and the error handler
                                // turns it into the toast text.
                                return Completable.error(new RuntimeException(result.message));
                            }
                        })
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                () -> {
                                    // Docs and notes have no local copy, so they are refetched.
                                    // Each is refetched only if that kind was part of the request.
                                    _progress.postValue(false);
                                    _toastEvent.setValue(getString(R.string.files_moved_to_trash));
                                    // 刷新文档和笔记列表
                                    if (docIds != null && !docIds.isEmpty()) {
                                        refreshDoc();
                                    }
                                    if (noteIds != null && !noteIds.isEmpty()) {
                                        refreshNote();
                                    }
                                },
                                throwable -> {
                                    _progress.postValue(false);
                                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                                }
                        )
        );

    }

    /**
     * Renames a recording only if no record already has that title, which includes the record's
     * own current title. A record with a cloud id is renamed on the server first. A record without
     * one skips the server. The local title is written only after success.
     */
    public void updateRecordTitle(Long id, String title) {
        disposables.add(Single.just(title)
                .map(_title -> database.recordDao().getRecordCountByTitle(_title))
                .flatMap(countInt -> {
                    // A count of zero is required. Any match ends the chain with the "title
                    // exists" error, shown as a toast.
                    if (countInt == 0)
                        return database.recordDao().getRecordById(id).firstOrError();
                    return Single.error(new RuntimeException(getString(R.string.title_already_exists)));
                })
                .flatMap(record -> {
                    // A record not yet synced gets a synthetic success response with code 200 and
                    // data true. The next step then treats it like an accepted server rename.
                    if (TextUtils.isEmpty(record.cloudId)) {
                        ResponseData<Boolean> result = new ResponseData<>();
                        result.code = 200;
                        result.data = true;
                        return Single.just(result);
                    }
                    return App.getInstance().getRestAPI()
                            .apiService().updateRecordTitle(record.cloudId, title);
                })
                .doOnSuccess(result -> {
                    // Throwing inside doOnSuccess turns a rejected or false response into an
                    // error. The local title is therefore updated only when the server, or the
                    // synthetic response, confirms.
                    if (!result.isSuccess() || !result.data)
                        throw new RuntimeException(result.message);
                    database.recordDao().updateTitle(id, title);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> _progress.setValue(true))
                .doFinally(() -> _progress.setValue(false))
                .subscribe(
                        s -> {
                        },
                        throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));

    }

    /**
     * Renames a document on the server only. On success the doc list is refetched to show the new
     * title. On failure the server message is shown as is.
     */
    public void updateDocTitle(String id, String title) {
        _progress.postValue(true);
        disposables.add(App.getInstance().getRestAPI()
                .apiService().updateDocTitle(id, title)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(
                        result -> {
                            if (result.isSuccess()) {
                                refreshDoc();
                                _toastEvent.setValue(getString(R.string.update_successfully));
                            } else {
                                _toastEvent.setValue(result.message);
                            }
                        },
                        throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));
    }

    /**
     * Renames a note on the server and refetches notes on success, mirroring updateDocTitle.
     */
    public void updateNoteTitle(String id, String title) {
        _progress.postValue(true);
        disposables.add(App.getInstance().getRestAPI()
                .apiService().updateNoteTitle(id, title)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(
                        result -> {
                            if (result.isSuccess()) {
                                refreshNote();
                                _toastEvent.setValue(getString(R.string.update_successfully));
                            } else {
                                _toastEvent.setValue(result.message);
                            }
                        },
                        throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));
    }

    /**
     * Moves any mix of recordings, docs and notes to a folder, or to uncategorized when folderId
     * is null. The request is built off the main thread and sent to the server. Local recording
     * folder ids are updated only after the server accepts.
     */
    public void moveRecord(List<Long> recordIds, List<String> docIds, List<String> noteIds, Long folderId) {
        _progress.postValue(true);
        disposables.add(Single.fromCallable(() -> {
                    Folder targetFolder;
                    if (folderId == null) {
                        targetFolder = new Folder();
                        // A placeholder folder whose cloud id is the uncategorized marker lets the
                        // cloud id check below pass. It also selects the uncategorized branch when
                        // the request is built.
                        targetFolder.cloudId = FOLDER_UNCATEGORIZED;
                    } else {
                        targetFolder = database.folderDao().getFolderByIdSync(folderId);
                    }

                    String recordIdsStr = null;
                    String docIdsStr = null;
                    String noteIdsStr = null;

                    // 处理录音文件
                    if (recordIds != null && !recordIds.isEmpty()) {
                        List<Record> records = database.recordDao().getRecordsByIds(recordIds);
                        List<String> cloudIds = records.stream()
                                .map(r -> r.cloudId)
                                .collect(Collectors.toList());
                        // A single recording without a cloud id aborts the whole move before any
                        // server call. Nothing is moved, not even the docs and notes.
                        if (cloudIds.contains(null)) {
                            throw new RuntimeException(getString(R.string.file_synchronization_not_completed));
                        }
                        recordIdsStr = String.join(",", cloudIds);
                    }

                    // 处理文档文件
                    if (docIds != null && !docIds.isEmpty()) {
                        docIdsStr = String.join(",", docIds);
                    }

                    // 处理笔记文件
                    if (noteIds != null && !noteIds.isEmpty()) {
                        noteIdsStr = String.join(",", noteIds);
                    }

                    // A real target folder must already have a cloud id, because the server
                    // identifies folders by cloud id.
                    if (TextUtils.isEmpty(targetFolder.cloudId))
                        throw new RuntimeException("Target folder cloud ID not found.");

                    // For example, a null folderId gives (-1, null, ids...), while folder 5 with
                    // cloud id "x" gives (1, "x", ids...).
                    return new MoveFilesDto(
                            FOLDER_UNCATEGORIZED.equals(targetFolder.cloudId) ? -1 : 1,
                            FOLDER_UNCATEGORIZED.equals(targetFolder.cloudId) ? null : targetFolder.cloudId,
                            recordIdsStr,
                            docIdsStr,
                            noteIdsStr
                    );
                })
                .flatMap(dto -> App.getInstance().getRestAPI()
                        .apiService()
                        .moveFiles(dto))
                .flatMapCompletable(result -> {
                    if (result.isSuccess()) {
                        // 更新本地录音文件的文件夹ID
                        if (recordIds != null && !recordIds.isEmpty()) {
                            // Local recordings store the local folder id, or null for
                            // uncategorized, while the server gets the cloud id. The counting and
                            // filter code matches both forms.
                            database.recordDao().updateFolderIds(recordIds, folderId);
                        }
                        return Completable.complete();
                    } else {
                        return Completable.error(new RuntimeException(result.message));
                    }
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            // Docs and notes are refetched only if they were part of the move.
                            // Recordings refresh through the database stream.
                            _progress.postValue(false);
                            _toastEvent.postValue(getString(R.string.file_moved));
                            // 刷新文档和笔记列表
                            if (docIds != null && !docIds.isEmpty()) {
                                refreshDoc();
                            }
                            if (noteIds != null && !noteIds.isEmpty()) {
                                refreshNote();
                            }
                        },
                        throwable -> {
                            _progress.postValue(false);
                            _toastEvent.postValue(NetworkErrorHandler.getErrorMessage(throwable));
                        }));
    }

    /**
     * Concatenates the chosen recordings into one new ogg file in the record directory and inserts
     * it as a new record. The source recordings are left in place. The combined duration must not
     * exceed the limit.
     */
    public void mergeRecords(ArrayList<Long> recordIdList) {
        _progress.setValue(true);
        disposables.add(Single.just(recordIdList)
                .map(ids -> database.recordDao().getRecordsByIds(ids))
                .map(list -> {
                    // Null durations count as zero. For example, 6000 + 7000 + null sums to 13000
                    // and passes, while 10000 + 9000 sums to 19000 and is rejected before any file
                    // work.
                    int duration = list.stream()
                            .filter(r -> r.duration != null)
                            .mapToInt(r -> r.duration)
                            .sum();
                    if (duration > 18000)
                        throw new IllegalArgumentException(getString(R.string.merge_duration_limit_exceeded));
                    // File paths follow the order in which the DAO returns the records, and that
                    // order decides the order of the merged audio.
                    return list.stream()
                            .map(r -> new File(recordDir, r.fileName).getAbsolutePath())
                            .toList();
                })
                .map(list -> {
                    // The session id is epoch seconds. The same value names the output file and,
                    // multiplied back by 1000, sets the record time, so that time has whole-second
                    // precision.
                    int sessionId = Math.toIntExact(System.currentTimeMillis() / 1000);
                    File output = new File(recordDir, "merged_" + sessionId + ".ogg");
                    AudioUtils.mergeOggFiles(list, output.getAbsolutePath(), getApplication().getExternalCacheDir());
                    return new Pair<>(output, sessionId);
                })
                .flatMapCompletable(pair -> Completable.fromAction(() -> {
                    // When no output file exists, nothing is inserted, yet the chain still
                    // completes and the success toast is shown.
                    if (pair.first.exists()) {
                        Record record = new Record();
                        record.recordTime = new Date(pair.second * 1000L);
                        record.sessionId = pair.second;
                        // The title is a fixed resource label followed by the record time in the
                        // locale's date-and-weekday pattern.
                        record.title = getString(R.string.device_detail_normal) +
                                " " + DateUtils.dateToStr(record.recordTime, LocaleUtils.getLocaleDateWeekPattern());
                        record.fileName = pair.first.getName();
                        // Math.toIntExact throws for values beyond int range, which sends the
                        // chain to the error toast.
                        record.size = Math.toIntExact(pair.first.length());
                        record.duration = Math.toIntExact(Math.round(AudioUtils.getAudioDuration(pair.first.getAbsolutePath())));
                        record.scene = (short) 1;
                        record.updateTime = record.createTime = new Date();
                        database.recordDao().insert(record);
                    }
                }))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                            _progress.setValue(false);
                            _toastEvent.setValue(getString(R.string.merged_successfully));
                        }
                        , throwable -> {
                            _progress.setValue(false);
                            _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                        }));
    }

    /**
     * Creates a folder when its id is null and otherwise updates the stored copy with the new name
     * and color. In both cases the folder is sent to the server first, then written locally, then
     * a sync is started.
     */
    public void createOrUpdateFolder(Folder _folder) {
        _progress.postValue(true);
        disposables.add(Observable.just(_folder)
                .map(folder -> {
                    if (folder.id != null) {
                        Folder attached = database.folderDao()
                                .getFolderByIdSync(folder.id);
                        if (attached == null)
                            throw new RuntimeException("Folder not found");
                        attached.name = folder.name;
                        attached.color = folder.color;
                        return attached;
                    }
                    // A new folder gets its local id from the DAO before the server call, because
                    // the id is sent to the server as text.
                    folder.id = database.folderDao().getNextFolderId();
                    return folder;
                })
                .publish(shared -> shared.zipWith(
                        shared.flatMap(folder -> App.getInstance().getRestAPI()
                                .apiService()
                                .createOrUpdateFolder(new UpdateFolderDto(
                                        folder.cloudId,
                                        folder.name,
                                        folder.color,
                                        String.valueOf(folder.id)))
                                .toObservable()), Pair::new)
                )
                .flatMapCompletable(pair -> {
                    // publish shares the single mapped folder between the server call and the zip,
                    // so each response is paired with the exact folder object that produced it.
                    if (pair.second.isSuccess()) {
                        Folder folder = pair.first;
                        Date now = new Date();
                        // A null create time marks a folder never saved locally. Only then is the
                        // cloud id returned by the server stored and the row inserted. A stored
                        // folder is updated instead.
                        if (folder.createTime == null) {
                            folder.createTime = now;
                            folder.updateTime = now;
                            folder.cloudId = pair.second.data;
                            database.folderDao().insert(folder);
                        } else {
                            folder.updateTime = now;
                            database.folderDao().update(folder);
                            // If the edited folder is the one on screen, the updated object is
                            // posted, so its new name and color reach observers of the current
                            // folder.
                            Folder current = _currentFolder.getValue();
                            if (current != null && current.id != null && current.id.equals(folder.id))
                                _currentFolder.postValue(folder);
                        }
                        return Completable.complete();
                    }
                    return Completable.error(new RuntimeException(pair.second.message));
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(() -> {
                    // No observeOn is applied, so this runs on an io thread. That is why every
                    // LiveData update here uses postValue.
                    SyncForegroundService.start(App.getInstance(),
                            false, true);
                    _progress.postValue(false);
                    _toastEvent.postValue(getString(R.string.created_successfully));
                }, throwable -> {
                    _progress.postValue(false);
                    _toastEvent.postValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Deletes on the server by cloud id, then removes the local row and starts a sync. Items still
     * carrying that folder id keep counting toward the drawer total.
     */
    public void deleteFolder(Folder folder) {
        _progress.postValue(true);
        disposables.add(Single.just(folder)
                .flatMap(_folder -> App.getInstance().getRestAPI()
                        .apiService()
                        .deleteFolder(String.valueOf(_folder.cloudId)))
                .flatMapCompletable(resp -> {
                    if (resp.isSuccess()) {
                        // The local row is removed only after the server accepts, so a failed
                        // request leaves the folder in place.
                        database.folderDao().delete(folder);
                        return Completable.complete();
                    }
                    return Completable.error(new RuntimeException(resp.message));
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(() -> {
                    SyncForegroundService.start(App.getInstance(),
                            false, true);
                    _progress.postValue(false);
                    _toastEvent.postValue(getString(R.string.delete_successfully));
                }, throwable -> {
                    _progress.postValue(false);
                    _toastEvent.postValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Runs the whole import off the main thread. Any failure from copying, the duration check or
     * conversion is logged and shown as a toast.
     */
    public void importAudio(Uri uri) {
        _progress.postValue(true);
        disposables.add(Completable.fromAction(() -> doImportAudioAsOgg(uri))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(() -> _toastEvent.postValue(getString(R.string.file_imported_successfully)),
                        throwable -> {
                            Timber.e(throwable, "Import audio failed");
                            _toastEvent.postValue(NetworkErrorHandler.getErrorMessage(throwable));
                        }));
    }

    /**
     * Copies the picked document into the external cache under its display name, then uploads it
     * as multipart with a separate format field. On success the doc list is refetched.
     */
    public void uploadDoc(Uri uri) {
        _progress.postValue(true);
        disposables.add(Single.fromCallable(() -> {
                    ContentResolver resolver = getApplication().getContentResolver();
                    String displayName = lastPathSegment(FileUtils.getDisplayName(resolver, uri));
                    if (TextUtils.isEmpty(displayName))
                        displayName = "upload_" + System.currentTimeMillis();

                    String extension = FileUtils.getExtensionFromDisplayName(displayName);
                    // The extension picks the format sent to the server. For example,
                    // "notes.markdown" is sent as "md". Any other extension ends the chain with an
                    // error before anything is copied.
                    String format = switch (extension) {
                        case "pdf" -> "pdf";
                        case "md", "markdown" -> "md";
                        case "txt" -> "txt";
                        default -> throw new RuntimeException("Unsupported file type: " + extension);
                    };
                    File tempFile = new File(getApplication().getExternalCacheDir(), displayName);
                    FileUtils.copyUriToFile(resolver, uri, tempFile);
                    return Pair.create(tempFile, format);
                })
                .flatMap(pair -> {
                    File file = pair.first;
                    // The format travels as a plain-text part next to the file part, which is
                    // named "file".
                    RequestBody fmtBody = RequestBody.create(pair.second, MediaType.parse("text/plain"));
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData(
                            "file", file.getName(),
                            RequestBody.create(file, MediaType.parse("*/*")));
                    return App.getInstance().getRestAPI().apiService().uploadDoc(filePart, fmtBody);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        _toastEvent.setValue(getString(R.string.upload_successfully));
                        refreshDoc();
                    } else {
                        _toastEvent.setValue(result.message);
                        // A rejected upload is also reported as an analytics event that carries
                        // the server message under "error".
                        Map<String, Object> map = new HashMap<>();
                        map.put("error", result.message);
                        MobclickAgent.onEventObject(App.getInstance(), "app_upload_document_parse_fail", map);
                    }
                }, throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));
    }

    /**
     * Copies the picked audio into the record directory and checks its duration. It then converts
     * the audio to ogg, deletes the copy, and inserts a record for the ogg file. It runs on the
     * calling thread, and importAudio calls it on an io thread.
     */
    private void doImportAudioAsOgg(Uri importUri) {
        ContentResolver resolver = getApplication().getContentResolver();
        // A persistable read grant is taken for the picked document before it is read.
        resolver.takePersistableUriPermission(importUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Only the final path component of the display name is kept, so the copy lands directly
        // inside the record directory. A missing name falls back to "imported_audio".
        String displayName = lastPathSegment(FileUtils.getDisplayName(resolver, importUri));
        if (TextUtils.isEmpty(displayName)) {
            displayName = "imported_audio";
        }
        String nameWithoutExt = FileUtils.stripExtension(displayName);
        String ext = FileUtils.getExtensionFromDisplayName(displayName);
        // The extension comes first from the name, then from the MIME type reported by the
        // resolver, and finally defaults to "bin".
        if (TextUtils.isEmpty(ext)) {
            String mime = resolver.getType(importUri);
            ext = FileUtils.mimeToExtension(mime);
        }
        if (TextUtils.isEmpty(ext)) ext = "bin";

        File original = uniqueRecordFile(nameWithoutExt, ext);
        FileUtils.copyUriToFile(resolver, importUri, original);

        double duration = com.obreren.ai.app.util.AudioUtils.getAudioDuration(original.getAbsolutePath());
        // The limit is checked on the copied original before conversion. A rejected file is
        // deleted so it does not stay in the record directory.
        if (duration > 18000.0) {
            original.delete();
            throw new IllegalArgumentException(getString(R.string.audio_duration_limit_exceeded));
        }

        // The ogg name is chosen after the original exists. Importing "song.ogg" therefore stores
        // the copy as song.ogg and the converted file as song_1.ogg, and the copy is then deleted.
        File oggFile = uniqueRecordFile(nameWithoutExt, "ogg");
        com.obreren.ai.app.util.AudioUtils.convertAudio2Ogg(original.getAbsolutePath(), oggFile.getAbsolutePath());
        original.delete();

        long nowMs = System.currentTimeMillis();
        // Epoch seconds, cast to int, serve as the session id, and the record time keeps the full
        // millisecond value.
        int sessionId = (int) (nowMs / 1000);
        Record record = new Record();
        record.recordTime = new Date(nowMs);
        record.sessionId = sessionId;
        // The title is the file name without its extension, cut to at most 100 characters.
        record.title = nameWithoutExt.length() > 100 ? nameWithoutExt.substring(0, 100) : nameWithoutExt;
        record.fileName = oggFile.getName();
        record.size = Math.toIntExact(oggFile.length());
        // Duration and size are taken from the converted ogg, not from the original.
        record.duration = Math.toIntExact(Math.round(com.obreren.ai.app.util.AudioUtils.getAudioDuration(oggFile.getAbsolutePath())));
        record.scene = (short) 1;
        record.updateTime = record.createTime = new Date(nowMs);
        database.recordDao().insert(record);
    }

    /**
     * Adds _1, _2 and so on until the name is free. For example, with a.ogg and a_1.ogg present,
     * the method returns a_2.ogg.
     */
    private File uniqueRecordFile(String base, String ext) {
        File file = new File(recordDir, base + "." + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(recordDir, base + "_" + i + "." + ext);
        }
        return file;
    }

    /**
     * Reduces a name to its last path component. For example, "dir/x.pdf" becomes "x.pdf", while
     * "", "." and ".." become null, and callers then substitute a generated name.
     */
    private static String lastPathSegment(String name) {
        if (name == null) return null;
        String base = new File(name).getName();
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) return null;
        return base;
    }

    /**
     * Disposing every subscription here also stops the database observer and the refresh
     * pipelines, so no result is delivered after the screen is gone.
     */
    @Override
    protected void onCleared() {
        disposables.clear();
    }

    /**
     * Immutable pair of counts shown in the drawer: the number of all merged items and the number
     * of those without a folder.
     */
    public static class DrawerStats {
        public final int totalCount;
        public final int uncategorizedCount;

        public DrawerStats(int total, int uncategorized) {
            this.totalCount = total;
            this.uncategorizedCount = uncategorized;
        }

        public static DrawerStats empty() {
            return new DrawerStats(0, 0);
        }
    }

    /**
     * Carries the selected folder into the filter pipeline. It is created only through forFolder,
     * so its type is always FOLDER.
     */
    private static class FilterRequest {
        final FilterType type;
        final Folder folder;

        private FilterRequest(FilterType type, Folder folder) {
            this.type = type;
            this.folder = folder;
        }

        static FilterRequest forFolder(Folder folder) {
            return new FilterRequest(FilterType.FOLDER, folder);
        }
    }

    private enum FilterType {FOLDER}

    /**
     * Splits the filtered, sorted list by item type. Each sublist keeps the sorted order, and an
     * item of any other type appears only in the mixed list.
     */
    private static class FilterResult {
        final List<RecordWithFolder> records = new ArrayList<>();
        final List<KnowledgeItemDoc> docs = new ArrayList<>();
        final List<KnowledgeItemNote> notes = new ArrayList<>();
        final List<KnowledgeBaseItem> all;

        FilterResult(List<KnowledgeBaseItem> filteredAll) {
            this.all = filteredAll;
            for (KnowledgeBaseItem item : filteredAll) {
                if (item instanceof RecordWithFolder) {
                    records.add((RecordWithFolder) item);
                } else if (item instanceof KnowledgeItemDoc) {
                    docs.add((KnowledgeItemDoc) item);
                } else if (item instanceof KnowledgeItemNote) {
                    notes.add((KnowledgeItemNote) item);
                }
            }
        }
    }
}
