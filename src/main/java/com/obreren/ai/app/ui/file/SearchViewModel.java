/*
 * Backs a search screen that merges local recordings with remote documents and notes into one
 * in-memory list, then filters that list by title, speaker tag or date. The constructor subscribes
 * to saved search history and starts the combined load. When the load arrives it replaces
 * masterList, and it re-runs the filter if a query or a time-mode date was already set. search and
 * setTimeFilter update the shared query, filter and date state, and performFilter publishes the
 * matches to searchResults. checkRecordCloudId uploads a recording that has no cloud id before it
 * runs the caller's callback, and it raises progress2 while the upload runs.
 */
package com.obreren.ai.app.ui.file;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obreren.ai.app.App;
import com.obreren.ai.app.data.datastore.DataStoreManager;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.db.pojo.RecordWithFolder;
import com.obreren.ai.app.data.entity.KnowledgeItemDoc;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;
import com.obreren.ai.app.service.SyncForegroundService;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.AudioUtils;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.EmitterEncryptCallback;
import com.obreren.ai.app.util.LocaleUtils;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;
import com.obreren.ai.app.util.Sm2JsEncryptor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SearchViewModel extends BaseViewModel {

    // SM2 public key used to encrypt the device serial number
    private static final String PUBLIC_KEY =
            "044b1dcb7b1c09dadc9caf5faa9e65624ff64fc57079dea6c60c425c845fe28a73a8d2e02e69e2f9f438db21e793ff07e7593b0488b9d98f2c138a87eeecbc1d82";

    /**
     * Holds a mix of RecordWithFolder, KnowledgeItemDoc and KnowledgeItemNote objects, so
     * observers must check the type of each element.
     */
    private final MutableLiveData<List<Object>> _searchResults = new MutableLiveData<>();
    final LiveData<List<Object>> searchResults = _searchResults;

    private final MutableLiveData<List<String>> _searchHistory = new MutableLiveData<>();
    final LiveData<List<String>> searchHistory = _searchHistory;

    private final MutableLiveData<Boolean> _isDeleteMode = new MutableLiveData<>(false);
    final LiveData<Boolean> isDeleteMode = _isDeleteMode;

    /**
     * True only while the upload in checkRecordCloudId runs; doFinally resets it to false after
     * success, error or disposal.
     */
    private final MutableLiveData<Boolean> _progress2 = new MutableLiveData<>();
    final LiveData<Boolean> progress2 = _progress2;

    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = _toastEvent;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Unfiltered snapshot from the latest combined emission. It stays empty until the first load
     * completes, so a search made before then publishes an empty result until the data arrives and
     * the filter is re-applied.
     */
    private final List<Object> masterList = new ArrayList<>();
    /**
     * These values are kept so the filter can be re-applied when fresh data arrives; an empty
     * string means no query or no date.
     */
    private String currentQuery = "";
    private String selectedDate = "";
    private SearchFilter currentFilter = SearchFilter.ALL;
    private final File recordDir;
    private final AppDatabase database;
    private final DataStoreManager dataStoreManager;

    public SearchViewModel(Application application) {
        super(application);
        // Initialize any necessary resources here, such as database access or data loading
        recordDir = App.getInstance().getRecordDir();
        database = App.getInstance().getDatabase();
        dataStoreManager = App.getInstance().getDataStoreManager();
        // Every history change is pushed into searchHistory on the main thread for the lifetime of
        // this view model, including changes caused by search, clearHistory and removeFromHistory.
        disposables.add(dataStoreManager.getSearchHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(_searchHistory::setValue));
        fetchInitialData();
    }

    private void fetchInitialData() {
        // combineLatest waits until all three sources have emitted once, then emits again whenever
        // any of them emits, for example when the local record table changes. An error from any
        // source ends the whole stream and is only shown as a toast.
        disposables.add(Observable.combineLatest(
                database.recordDao().getAllRecordsWithFolderName().toObservable(),

                App.getInstance().getRestAPI().apiService().getKnowledgeDocList(2).toObservable(),

                App.getInstance().getRestAPI().apiService().getKnowledgeNoteList(2).toObservable(),

                (localRecords, docResponse, noteResponse) -> {
                    List<Object> combinedList = new ArrayList<>();
                    // recordings
                    if (localRecords != null) {
                        combinedList.addAll(localRecords.stream()
                                .filter(r -> r.record.deleteStatus == 0)
                                .collect(Collectors.toList()));
                    }
                    // docs
                    if (docResponse.isSuccess() && docResponse.data != null) {
                        // A failed or empty response adds nothing to the list and does not fail
                        // the stream; only docs and notes with status 2 are kept.
                        combinedList.addAll(docResponse.data.stream()
                                .filter(doc -> doc.status == 2)
                                .collect(Collectors.toList()));
                    }
                    // notes
                    if (noteResponse.isSuccess() && noteResponse.data != null) {
                        combinedList.addAll(noteResponse.data.stream()
                                .filter(note -> note.status == 2)
                                .collect(Collectors.toList()));
                    }
                    return combinedList;
                }
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(combinedList -> {
                    // The snapshot is replaced in place, so the final field keeps pointing at the
                    // same list.
                    masterList.clear();
                    masterList.addAll(combinedList);
                    // An empty query leaves the results untouched here unless time mode has a
                    // selected date. Outside time mode an empty query would filter to an empty
                    // list anyway.
                    if (!currentQuery.isEmpty()
                            || (currentFilter == SearchFilter.TIME && !selectedDate.isEmpty())) {
                        // If there was a query or date before data loaded, re-apply it
                        performFilter();
                    }
                },
                throwable -> {
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }
        ));

    }

    void setDeleteMode(boolean isDeleteMode) { _isDeleteMode.setValue(isDeleteMode); }

    void search(String query, SearchFilter filter) {
        // A null query becomes empty and whitespace is trimmed, so a query of only spaces counts
        // as no query and is not saved to history.
        currentQuery = (query == null) ? "" : query.trim();
        currentFilter = filter;
        if (!currentQuery.isEmpty()) {
            // Saving to history runs in the background; the updated history comes back through the
            // constructor's subscription.
            disposables.add(dataStoreManager.addToSearchHistory(currentQuery).subscribe());
        }
        performFilter();
    }

    void setTimeFilter(String date) {
        // The date only matters while currentFilter is TIME, because performFilter ignores
        // selectedDate in every other mode.
        selectedDate = (date == null) ? "" : date.trim();
        performFilter();
    }

    private void performFilter() {
        // Both the query and every compared field are lower-cased, so matching ignores case. For
        // example, the query Meet matches the title Team meeting.
        String lowerCaseQuery = currentQuery.toLowerCase();

        List<Object> filteredList = masterList.stream()
                .filter(item -> {
                    String title = "";
                    String speaker = "";
                    String date = "";

                    // A date matches by substring containment. A record's date is formatted with
                    // the locale date pattern, while docs and notes use showCreateTime as given,
                    // so selectedDate has to be written in the same textual form to match.
                    if (item instanceof RecordWithFolder) {
                        RecordWithFolder rwf = (RecordWithFolder) item;
                        title = rwf.record.title;
                        // Only recordings have a speaker, taken from their tag. Docs and notes
                        // keep an empty speaker, so the SPEAKER filter with a non-empty query
                        // never matches them.
                        speaker = rwf.record.tag != null ? rwf.record.tag : "";
                        date = DateUtils.dateToStr(rwf.record.recordTime,LocaleUtils.getLocaleDatePattern());
                    } else if (item instanceof KnowledgeItemDoc) {
                        KnowledgeItemDoc doc = (KnowledgeItemDoc) item;
                        title = doc.title;
                        date = doc.showCreateTime;
                    } else if (item instanceof KnowledgeItemNote) {
                        title = ((KnowledgeItemNote) item).title;
                        date = ((KnowledgeItemNote) item).showCreateTime;
                    }

                    // Both matches are computed for every item but are used only by the ALL and
                    // TIME cases.
                    boolean titleMatches = title.toLowerCase().contains(lowerCaseQuery);
                    boolean speakerMatches = speaker.toLowerCase().contains(lowerCaseQuery);

                    if (currentFilter == SearchFilter.TIME) {
                        if (selectedDate.isEmpty()) {
                            return false; // If no date is selected, but we are in time mode, show nothing
                        }
                        // Check if the item's date contains the selected date string
                        if (!date.contains(selectedDate)) {
                            return false; // This item does not match the date filter
                        }
                        if (lowerCaseQuery.isEmpty()) {
                            return true; // Date matches and no text query, so show this item
                        }
                        // If there IS a text query, we fall through to check against it
                    } else {
                        // Empty query shows nothing outside time mode
                        if (lowerCaseQuery.isEmpty()) return false;
                    }

                    // Filtering by text based on currentFilter
                    switch (currentFilter) {
                        case TITLE:
                            return title.toLowerCase().contains(lowerCaseQuery);
                        case SPEAKER:
                            return speaker.toLowerCase().contains(lowerCaseQuery);
                        case TIME:
                        // In TIME mode with a non-empty query, an item must first contain the
                        // selected date and then match on its title or speaker.
                        case ALL:
                        default:
                            return titleMatches || speakerMatches;
                    }
                })
                .collect(Collectors.toList());

        // setValue requires the main thread, so performFilter must only be called from it.
        _searchResults.setValue(filteredList);
    }

    void clearHistory() {
        // The change reaches the UI through the history subscription made in the constructor.
        disposables.add(dataStoreManager.clearSearchHistory().subscribe());
    }

    void removeFromHistory(String query) {
        disposables.add(dataStoreManager.removeFromSearchHistory(query).subscribe());
    }

    /**
     * Runs callback at once if the record already has a cloud id. Otherwise it converts the audio
     * to an ogg file, encrypts the serial number, uploads everything as multipart form fields,
     * stores the returned id, and only then runs callback. On an unsuccessful response or an
     * error, callback is not run and a toast is posted instead.
     */
    void checkRecordCloudId(Record record, Runnable callback) {
        // check in-cloud
        if(!TextUtils.isEmpty(record.cloudId)){
            callback.run();
            return;
        }
        // The sync service is stopped before this upload starts, and nothing here starts it again.
        getApplication().stopService(new Intent(getApplication(), SyncForegroundService.class));
        _progress2.setValue(true);
        // save to cloud
        disposables.add(Single.fromCallable(() -> AudioUtils.ensureOggFile(new File(recordDir, record.fileName)))
                .flatMap(oggFile -> encryptSn(record.sn).map(hexSn -> Pair.create(oggFile, hexSn)))
                .flatMap(pair -> App.getInstance().getRestAPI().apiService().syncFileV2(
                        pair.second,
                        plain(record.title),
                        plain(record.scene),
                        plain(record.recordTime.getTime()),
                        plain(record.duration),
                        plain(record.sessionId),
                        MultipartBody.Part.createFormData("file", pair.first.getName(),
                                RequestBody.create(pair.first, MediaType.parse("audio/ogg")))))

                .doOnSuccess(data -> {
                    if (data.isSuccess()) {
                        // 服务器返回 cloudId
                        record.cloudId = String.valueOf(data.data);
                        database.recordDao().updateCloudIdAndStatus(record.id, record.cloudId, (short) 1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress2.setValue(false))
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        callback.run();
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, throwable -> {
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    private Single<String> encryptSn(String plainSn) {
        // A null or empty serial skips encryption and sends an empty string.
        if (TextUtils.isEmpty(plainSn)) return Single.just("");
        // The encryptor is created and called on the main thread, overriding the outer io
        // scheduler for this step; EmitterEncryptCallback turns its callback into the result or
        // error of this Single.
        return Single.<String>create(emitter -> new Sm2JsEncryptor(App.getInstance()).encrypt(plainSn,
                        PUBLIC_KEY, new EmitterEncryptCallback(emitter))).subscribeOn(AndroidSchedulers.mainThread());
    }

    private static RequestBody plain(Object value) {
        // A null value becomes an empty string, and each value is sent as a text part typed
        // multipart/form-data.
        return RequestBody.create(Objects.toString(value, ""), MultipartBody.FORM);
    }

    @Override
    protected void onCleared() {
        // clear disposes every subscription, including the history stream, the combined load and
        // any upload in progress.
        disposables.clear(); // Clean up subscriptions
    }

    /**
     * TIME is the only mode that reads selectedDate.
     */
    enum SearchFilter { ALL, TITLE, SPEAKER, TIME }
}
