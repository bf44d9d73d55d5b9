/*
 * Backs the record detail screen: it loads one local recording by id, fetches its server-side
 * detail and to-do list, and publishes results through LiveData fields and one-shot events for the
 * UI to observe. The constructor starts all initial work. It registers a local broadcast receiver
 * for share-file downloads, prepares the playable audio file, loads marks, and starts the detail
 * and to-do polling loops. Those loops re-query every 5 seconds while any tracked status equals 1,
 * and wait 20 seconds before retrying after an error. Action methods call the REST service on the
 * io scheduler and return to the main thread. Each then either restarts polling or patches the
 * cached RecordDetail in place and republishes it, with the spinner driven through _progress and
 * failures through _toastEvent.
 */
package com.obreren.ai.app.ui.record;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.Constants;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.FeedbackDto;
import com.obreren.ai.app.data.entity.RecordDetail;
import com.obreren.ai.app.data.entity.RecordMarkItem;
import com.obreren.ai.app.data.entity.ResponseData;
import com.obreren.ai.app.data.entity.TodoItem;
import com.obreren.ai.app.data.entity.TodoList;
import com.obreren.ai.app.data.entity.TodoReq;
import com.obreren.ai.app.data.entity.TranItem;
import com.obreren.ai.app.data.entity.TranscriptDto;
import com.obreren.ai.app.data.entity.TranslateDto;
import com.obreren.ai.app.data.entity.UpdateSpeakerDto;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.AudioUtils;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.ShareFileUtils;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kotlin.Triple;

public class RecordDetailViewModel extends BaseViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final AppDatabase database;
    private final File recordDir;
    /**
     * Local primary key of the record row. Every database lookup here uses it, and updateRecord
     * writes the server title and speakers back under it.
     */
    private final Long id;
    private final String title;
    private final LocalBroadcastManager localBroadcastManager;
    /**
     * Kept as a field so onCleared can unregister the same instance that the constructor
     * registered.
     */
    private final BroadcastReceiver downloadShareFileReceiver;
    /**
     * Epoch seconds set by transcript; 0 means no timing is pending. When polling sees status 2 or
     * 3, the elapsed seconds are logged once and the field is reset to 0. For example, if it is
     * set at 1000 and the detail reaches status 2 at 1042, the duration logged is 42.
     */
    private long transcribeStartTime;
    /**
     * Same scheme as transcribeStartTime, but set by setSummaryStartTime and checked against
     * zjStatus instead of status.
     */
    private long summaryStartTime;
    /**
     * Current detail polling subscription. It is disposed and replaced on each getRecordDetail
     * call, so at most one detail loop runs.
     */
    private Disposable disposable = null;
    /**
     * Current to-do polling subscription, replaced on each getTodoDetail call in the same way.
     */
    private Disposable todoDisposable = null;
    /**
     * Single cached detail object. The speaker and feedback handlers mutate it in place and then
     * set it again to notify observers. The detail polling stop condition also reads it.
     */
    private final MutableLiveData<RecordDetail> _recordDetail = new MutableLiveData<>();
    final LiveData<RecordDetail> recordDetail = _recordDetail;
    private final MutableLiveData<List<RecordMarkItem>> _recordMarkList = new MutableLiveData<>();
    final LiveData<List<RecordMarkItem>> recordMarkList = _recordMarkList;
    /**
     * One-shot event carrying the isTranslate flag that transcribe received.
     */
    private final SingleLiveEvent<Boolean> _tranEvent = new SingleLiveEvent<>();
    final SingleLiveEvent<Boolean> tranEvent = _tranEvent;
    /**
     * Spinner flag. Code running on io threads must use postValue; main-thread callbacks use
     * either setter.
     */
    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    final LiveData<Boolean> progress = _progress;
    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = _toastEvent;
    private final SingleLiveEvent<Boolean> _showFeedbackDialogEvent = new SingleLiveEvent<>();
    final LiveData<Boolean> showFeedbackDialogEvent = _showFeedbackDialogEvent;
    private final MutableLiveData<File> _audioFile = new MutableLiveData<>();
    final LiveData<File> audioFile = _audioFile;
    private final SingleLiveEvent<File> _shareFileEvent = new SingleLiveEvent<>();
    final LiveData<File> shareFileEvent = _shareFileEvent;
    private final SingleLiveEvent<String> _shareLinkEvent = new SingleLiveEvent<>();
    final LiveData<String> shareLinkEvent = _shareLinkEvent;
    /**
     * Also read by the detail loop's stop condition, so a to-do list still in progress keeps
     * detail polling alive.
     */
    private final MutableLiveData<TodoList> _todoList = new MutableLiveData<>();
    final LiveData<TodoList> todoList = _todoList;
    private final SingleLiveEvent<Void> _exhaustEvent = new SingleLiveEvent<>();
    final LiveData<Void> exhaustEvent = _exhaustEvent;
    private final SingleLiveEvent<Void> _goTranEvent = new SingleLiveEvent<>();
    final LiveData<Void> goTranEvent = _goTranEvent;
    /**
     * Holds the (type, fullScreen) pair passed to setFullScreen.
     */
    private final MutableLiveData<Pair<Integer, Boolean>> _fullscreen = new MutableLiveData<>();
    final LiveData<Pair<Integer, Boolean>> fullscreen = _fullscreen;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The order matters: _progress is set true before getRecordDetail runs, and that loop clears
     * it on its first emission or first error. The remaining subscriptions are added to
     * disposables so onCleared cancels them.
     */
    public RecordDetailViewModel(@NonNull Application application, Long id, String title) {
        super(application);
        database = App.getInstance().getDatabase();
        recordDir = App.getInstance().getRecordDir();
        this.id = id;
        this.title = title;
        localBroadcastManager = LocalBroadcastManager.getInstance(application);
        // Reads the "url" extra, downloads it with ShareFileUtils.handleShareData on io, and shows
        // the spinner for the whole download. It delivers the resulting File to shareFileEvent or
        // toasts the error message.
        downloadShareFileReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String url = intent.getStringExtra("url");
                disposables.add(ShareFileUtils.handleShareData(url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> _progress.postValue(true))
                        .doFinally(() -> _progress.postValue(false))
                        .subscribe(_shareFileEvent::setValue, throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));
            }
        };
        // Registered through LocalBroadcastManager, so only broadcasts sent in-process with this
        // exact action reach the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ai.zy.recpoint.app.action.DOWNLOAD_SHARE_FILE");
        localBroadcastManager.registerReceiver(downloadShareFileReceiver, filter);

        // Takes the first emission of the record stream as a Single. doOnSuccess marks the record
        // read on the io thread, and the audio path is built from recordDir and fileName. That
        // path then goes through AudioUtils.ensureOggFile before it is published as audioFile. Any
        // failure toasts the raw exception message.
        disposables.add(database.recordDao().getRecordById(id)
                .firstOrError()
                .doOnSuccess(record -> database.recordDao().updateIsRead(record.id, true))
                .map(record -> new File(recordDir, record.fileName))
                .map(AudioUtils::ensureOggFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(_audioFile::setValue, throwable -> _toastEvent.setValue(throwable.getMessage())));

        // Loads marks using the record's sessionId as an int. A null sessionId makes intValue
        // throw inside flatMap, which becomes an error that the empty handler swallows.
        // Non-success responses are also ignored, so recordMarkList simply stays unset in those
        // cases.
        disposables.add(database.recordDao().getRecordById(id)
                .firstOrError()
                .flatMap(record -> App.getInstance().getRestAPI().apiService().getRecordMarkList(record.sessionId.intValue()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        _recordMarkList.setValue(data.data);
                    }
                }, throwable -> {
                }));

        _progress.setValue(true);
        getRecordDetail();
        getTodoDetail();
    }

    /**
     * Disposes the two polling loops separately because they are not in the composite. It then
     * clears the composite and unregisters the receiver so it cannot fire after the ViewModel is
     * gone.
     */
    @Override
    protected void onCleared() {
        if (disposable != null) {
            disposable.dispose();
        }
        if (todoDisposable != null) {
            todoDisposable.dispose();
        }
        disposables.clear();
        localBroadcastManager.unregisterReceiver(downloadShareFileReceiver);
    }

    /**
     * Stores epoch seconds. The next detail poll that sees zjStatus 2 or 3 uses this value to log
     * the summary duration.
     */
    void setSummaryStartTime() {
        summaryStartTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Disposing first guarantees a single detail loop. transcript and translate call this after a
     * successful request, so polling restarts even if the previous loop had already stopped.
     */
    void getRecordDetail() {
        if (disposable != null) {
            disposable.dispose();
        }
        // Wrapping the lookup in just(true).flatMap means every repeat or retry resubscribes the
        // whole chain. The record is therefore re-read each time, and the local-or-remote choice
        // below is made again with its current cloudId.
        disposable = Observable.just(true)
                .flatMap(aBoolean -> database.recordDao().getRecordById(id)
                        .firstOrError()
                        .toObservable())
                .flatMap(record -> {
                    // A record with no cloudId gets no network call. A response with code 200 and
                    // an empty RecordDetail is built locally and flows through the same handling
                    // as a server reply.
                    if (TextUtils.isEmpty(record.cloudId)) {
                        ResponseData<RecordDetail> responseData = new ResponseData<>();
                        responseData.code = 200;
                        responseData.data = new RecordDetail();
                        return Observable.just(responseData);
                    } else {
                        return App.getInstance().getRestAPI().apiService().getRecordDetail(record.cloudId, record.sessionId).toObservable();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(data -> {
                    _progress.setValue(false);
                    if (data.isSuccess()) {
                        // The result string is a JSON array of TranItem parsed into tranItems. The
                        // parse is not guarded, so malformed JSON throws and takes the retryWhen
                        // path, which marks the statuses 4 and waits 20 s.
                        data.data.tranItems = new Gson().fromJson(data.data.result, new TypeToken<List<TranItem>>() {
                        }.getType());

                        // Translation parsing is guarded. On failure, translateInfo.tranItems
                        // keeps whatever value it already had.
                        if (data.data.translateInfo != null) {
                            try {
                                data.data.translateInfo.tranItems = new Gson().fromJson(data.data.translateInfo.translation, new TypeToken<List<TranItem>>() {
                                }.getType());
                            } catch (Exception e) {
                                // 翻译结果解析失败时忽略
                            }
                        }

                        _recordDetail.setValue(data.data);

                        // Copies the server name and speakers into the local record before the
                        // analytics checks.
                        updateRecord();
                        // Only fires when a start time is pending. Resetting the start time to 0
                        // keeps later polls from logging the same duration again.
                        if ((data.data.zjStatus == 2 || data.data.zjStatus == 3) && summaryStartTime != 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("duration", System.currentTimeMillis() / 1000 - summaryStartTime);
                            MobclickAgent.onEventObject(App.getInstance(), "note_file_detail_summary_duration", map);
                            summaryStartTime = 0;
                        }
                        if ((data.data.status == 2 || data.data.status == 3) && transcribeStartTime != 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("duration", System.currentTimeMillis() / 1000 - transcribeStartTime);
                            MobclickAgent.onEventObject(App.getInstance(), "note_file_detail_transcription_duration", map);
                            transcribeStartTime = 0;
                        }
                    } else {
                        // The repeat decision still runs after a failed response. If nothing is
                        // cached yet, the null-detail checks below count as unfinished, so polling
                        // continues every 5 s.
                        _toastEvent.setValue(data.message);
                    }
                })
                .repeatWhen(observable -> observable.flatMap(o -> {
                    //总结、转录、翻译及待办状态均不为处理中时，不再自动刷新
                    RecordDetail recordDetail = _recordDetail.getValue();
                    TodoList todo = _todoList.getValue();
                    boolean isZjStatusFinish = null != recordDetail && recordDetail.zjStatus != 1;
                    boolean isTranStatusFinish = null != recordDetail && recordDetail.status != 1;
                    boolean isFyStatusFinish = null != recordDetail && recordDetail.fyStatus != 1;
                    boolean isTodoStatusFinish = null == todo || todo.status != 1;
                    if (isZjStatusFinish && isTranStatusFinish && isFyStatusFinish && isTodoStatusFinish) {
                        return Observable.empty();
                    }
                    return Observable.timer(5, TimeUnit.SECONDS);
                }))
                .retryWhen(observable -> observable.flatMap(throwable -> {
                    if (Boolean.TRUE.equals(_progress.getValue())) {
                        _progress.setValue(false);
                    }
                    RecordDetail recordDetail = _recordDetail.getValue();
                    if (recordDetail == null) {
                        recordDetail = new RecordDetail();
                    }
                    recordDetail.status = 4;
                    recordDetail.fyStatus = 4;
                    recordDetail.zjStatus = 4;
                    _recordDetail.setValue(recordDetail);
                    return Observable.timer(20, TimeUnit.SECONDS);
                }))
                .subscribe();
    }

    /**
     * A fire-and-forget io task. It is skipped when the server name is empty, so a local title is
     * never overwritten with a blank one.
     */
    private void updateRecord() {
        Completable.fromAction(() -> {
            RecordDetail recordDetail = _recordDetail.getValue();
            if (recordDetail != null && !TextUtils.isEmpty(recordDetail.name)) {
                database.recordDao().updateTitle(id, recordDetail.name);
                database.recordDao().updateTag(id, recordDetail.speakers);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Only signals the UI; no state changes here.
     */
    void goTran() {
        _goTranEvent.call();
    }

    void getTodoDetail() {
        if (todoDisposable != null) {
            todoDisposable.dispose();
        }
        todoDisposable = Observable.just(true)
                .flatMap(aBoolean -> database.recordDao().getRecordById(id)
                        .firstOrError()
                        .toObservable())
                .flatMap(record -> {
                    if (TextUtils.isEmpty(record.cloudId)) {
                        ResponseData<TodoList> responseData = new ResponseData<>();
                        responseData.code = 200;
                        responseData.data = new TodoList();
                        return Observable.just(responseData);
                    } else {
                        return App.getInstance().getRestAPI().apiService().getTodoDetail(new TodoReq(null, record.cloudId, 5)).toObservable();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(data -> {
                    if (data.isSuccess()) {
                        if (data.data.status == 2 && data.data.todoMap != null) {
                            Object content = data.data.todoMap.get("content");
                            if (content != null) {
                                data.data.todoItems = new Gson().fromJson(content.toString(), new TypeToken<List<TodoItem>>() {
                                }.getType());
                                Object id = data.data.todoMap.get("id");
                                if (id != null) {
                                    String todoId = id.toString();
                                    for (int i = 0; i < data.data.todoItems.size(); i++) {
                                        TodoItem item = data.data.todoItems.get(i);
                                        item.id = todoId;
                                        item.sort = i;
                                    }
                                }
                            }
                        }

                        _todoList.setValue(data.data);
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                })
                .repeatWhen(observable -> observable.flatMap(o -> {
                    TodoList todoList = _todoList.getValue();
                    if (todoList != null && todoList.status != 1) {
                        return Observable.empty();
                    }
                    return Observable.timer(5, TimeUnit.SECONDS);
                }))
                .retryWhen(observable -> observable.flatMap(throwable -> {
                    TodoList todoList = _todoList.getValue();
                    if (todoList == null) {
                        todoList = new TodoList();
                    }
                    todoList.status = 4;
                    _todoList.setValue(todoList);
                    return Observable.timer(20, TimeUnit.SECONDS);
                }))
                .subscribe();
    }

    /**
     * Needs a loaded list because the request uses its id; without one it returns silently. On
     * success, to-do polling restarts so the new generation status is picked up.
     */
    void generateTodo() {
        TodoList todoList = _todoList.getValue();
        if (todoList == null) {
            return;
        }
        _progress.postValue(true);
        disposables.add(App.getInstance().getRestAPI().apiService().generateTodo(new TodoReq(todoList.id, null, 5))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    _progress.postValue(false);
                    if (data.isSuccess()) {
                        getTodoDetail();
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, throwable -> {
                    _progress.postValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * On success, the list is refreshed through getTodoDetail, which replaces any running to-do
     * loop.
     */
    void updateTodo(TodoItem todoItem) {
        _progress.postValue(true);
        disposables.add(App.getInstance().getRestAPI().apiService().updateTodo(todoItem)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    _progress.postValue(false);
                    if (data.isSuccess()) {
                        getTodoDetail();
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, throwable -> {
                    _progress.postValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Refuses while status is 1. Otherwise it emits the flag so the UI can gather options, which
     * then come back through transcript or translate.
     */
    void transcribe(boolean isTranslate) {
        RecordDetail recordDetail = _recordDetail.getValue();
        if (recordDetail != null && recordDetail.status == 1) {
            _toastEvent.setValue(getString(R.string.transcribing));
            return;
        }
        _tranEvent.setValue(isTranslate);
    }

    /**
     * Records the transcription start time for analytics. A summaryPrompt equal to "transcription"
     * is sent as a null prompt. Only a record with a non-empty cloudId passes the filter; the
     * first such record supplies cloudId and sessionId through copyWithSessionId.
     */
    void transcript(Boolean diarization, String tag, String summaryPrompt, Boolean removePrompt, String category, String promptLanguage, String promptLanguageCode, String tone, String outputLanguage) {
        transcribeStartTime = System.currentTimeMillis() / 1000;

        _progress.postValue(true);
        TranscriptDto transcriptDto = new TranscriptDto(null, null, diarization, tag, "transcription".equals(summaryPrompt) ? null : summaryPrompt, removePrompt, category, promptLanguage, promptLanguageCode, tone, outputLanguage);
        disposables.add(Single.just(transcriptDto)
                .zipWith(database.recordDao().getRecordById(id)
                                .filter(record -> !TextUtils.isEmpty(record.cloudId))
                                .firstOrError(),
                        (dto, record) -> dto.copyWithSessionId(record.cloudId, record.sessionId))
                .flatMap(dto -> App.getInstance().getRestAPI().apiService().transcript(dto))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // The spinner stays on after success. The restarted detail loop clears it on
                    // its first emission.
                    if (data.isSuccess()) {
                        getRecordDetail();
                    } else {
                        _progress.postValue(false);
                        // A message of exactly "502" raises exhaustEvent instead of a toast.
                        if ("502".equals(data.message)) {
                            _exhaustEvent.call();
                        } else {
                            _toastEvent.setValue(data.message);
                        }
                    }
                }, throwable -> {
                    _progress.postValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Same flow as transcript, but with a TranslateDto and no duration timing.
     */
    void translate(String language, String languageCode) {
        _progress.postValue(true);

        TranslateDto translateDto = new TranslateDto(null, null, language, languageCode);
        disposables.add(Single.just(translateDto)
                .zipWith(database.recordDao().getRecordById(id)
                                .filter(record -> !TextUtils.isEmpty(record.cloudId))
                                .firstOrError(),
                        (dto, record) -> dto.copyWithSessionId(record.cloudId, record.sessionId))
                .flatMap(dto -> App.getInstance().getRestAPI().apiService().translate(dto))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        getRecordDetail();
                    } else {
                        _progress.postValue(false);
                        if ("502".equals(data.message)) {
                            _exhaustEvent.call();
                        } else {
                            _toastEvent.setValue(data.message);
                        }
                    }
                }, throwable -> {
                    _progress.postValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Targets translateInfo.id for the translation and the detail id otherwise. On success, the
     * cache is patched locally instead of refetched. For example, speakers "A,B" with type 1, old
     * name B and new name C become "A,C", and every item spoken by B is renamed C.
     */
    void updateSpeaker(boolean isTranslate, Integer speakerType, String oldName, String newName, Integer sort, String text) {
        RecordDetail recordDetail = _recordDetail.getValue();
        if (recordDetail == null) {
            return;
        }
        UpdateSpeakerDto updateSpeakerDto = new UpdateSpeakerDto(isTranslate ? recordDetail.translateInfo.id : recordDetail.id, speakerType, oldName, newName, sort, text);
        _progress.postValue(true);
        disposables.add(Single.just(isTranslate)
                .flatMap(b -> {
                    if (b) {
                        return App.getInstance().getRestAPI().apiService().updateSpeakerTranslate(updateSpeakerDto);
                    } else {
                        return App.getInstance().getRestAPI().apiService().updateSpeaker(updateSpeakerDto);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    _progress.postValue(false);
                    if (data.isSuccess()) {
                        RecordDetail value = _recordDetail.getValue();
                        if (value != null) {
                            // Type 2 only appends newName to the comma-separated speakers string;
                            // no items change.
                            if (speakerType == 2) {
                                if (isTranslate) {
                                    value.translateInfo.speakers = value.translateInfo.speakers + "," + newName;
                                } else {
                                    value.speakers = value.speakers + "," + newName;
                                }
                            } else {
                                // Type 0 renames the item whose sort matches, type 1 renames every
                                // item whose speaker equals oldName, and type 3 replaces the text
                                // of the item whose sort matches. Changed items are replaced by
                                // copyWith* results, and the mapped list is assigned back.
                                List<TranItem> updated = (isTranslate ? value.translateInfo.tranItems : value.tranItems).stream()
                                        .map(item -> {
                                            if (speakerType == 0 && item.sort == sort) {
                                                return item.copyWithSpeaker(newName);
                                            } else if (speakerType == 1 && item.getSpeaker().equals(oldName)) {
                                                return item.copyWithSpeaker(newName);
                                            } else if (speakerType == 3 && item.sort == sort) {
                                                return item.copyWithText(text);
                                            }
                                            return item;
                                        })
                                        .toList();
                                if (isTranslate) {
                                    value.translateInfo.tranItems = updated;

                                    // Type 1 also renames exact matches in the speakers string by
                                    // splitting on commas, replacing, and joining again.
                                    if (speakerType == 1) {
                                        value.translateInfo.speakers = Arrays.stream(value.translateInfo.speakers.split(","))
                                                .map(s -> s.equals(oldName) ? newName : s)
                                                .collect(Collectors.joining(","));
                                    }
                                } else {
                                    value.tranItems = updated;

                                    if (speakerType == 1) {
                                        value.speakers = Arrays.stream(value.speakers.split(","))
                                                .map(s -> s.equals(oldName) ? newName : s)
                                                .collect(Collectors.joining(","));
                                    }
                                }
                            }
                            // Setting the same object again is what notifies observers of the
                            // in-place edits. updateRecord then saves the new speakers locally.
                            _recordDetail.setValue(value);
                            updateRecord();
                        }
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, throwable -> {
                    _progress.postValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Works on zxFeedStatus, or fyFeedStatus for the translation. When the status is 0 or 1 and no
     * category is given, only the feedback dialog event is raised. Otherwise the request sends
     * flag 2 if the status is 2, else 1. On success the status toggles 2 to 0, or anything else to
     * 2. Trace: status 0 with a category sends 1 and stores 2; calling again sends 2 and stores 0.
     */
    void updateDislike(boolean isTranslate, String category, String content) {
        RecordDetail recordDetail = _recordDetail.getValue();
        if (recordDetail == null) {
            return;
        }
        short feedStatus;
        if (isTranslate) {
            feedStatus = recordDetail.fyFeedStatus;
        } else {
            feedStatus = recordDetail.zxFeedStatus;
        }
        if ((feedStatus == 0 || feedStatus == 1) && TextUtils.isEmpty(category)) {
            // 弹框
            _showFeedbackDialogEvent.setValue(isTranslate);
        } else {
            // The record type is 2 for the translation and 0 otherwise; the same mapping appears
            // in updateLike.
            int recordType = isTranslate ? 2 : 0;
            _progress.postValue(true);
            disposables.add(App.getInstance().getRestAPI().apiService().updateDislike(new FeedbackDto((byte) recordType, isTranslate ? recordDetail.translateInfo.id : recordDetail.id, category, content, feedStatus == 2 ? (byte) 2 : (byte) 1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        _progress.postValue(false);
                        if (data.isSuccess()) {
                            RecordDetail value = _recordDetail.getValue();
                            if (value != null) {
                                if (isTranslate) {
                                    if (feedStatus == 2) {
                                        value.fyFeedStatus = 0;
                                    } else {
                                        value.fyFeedStatus = 2;
                                    }
                                } else {
                                    if (feedStatus == 2) {
                                        value.zxFeedStatus = 0;
                                    } else {
                                        value.zxFeedStatus = 2;
                                    }
                                }
                                _recordDetail.setValue(value);
                            }
                        } else {
                            _toastEvent.setValue(data.message);
                        }
                    }, throwable -> {
                        _progress.postValue(false);
                        _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                    }));
        }
    }

    /**
     * Mirrors updateDislike with the value 1 and no dialog. Status 1 sends flag 2 and resets to 0;
     * any other status sends 1 and sets 1. A status of 2 therefore switches straight to 1.
     */
    void updateLike(boolean isTranslate) {
        RecordDetail recordDetail = _recordDetail.getValue();
        if (recordDetail == null) {
            return;
        }
        short feedStatus;
        if (isTranslate) {
            feedStatus = recordDetail.fyFeedStatus;
        } else {
            feedStatus = recordDetail.zxFeedStatus;
        }
        int recordType = isTranslate ? 2 : 0;
        _progress.postValue(true);
        disposables.add(App.getInstance().getRestAPI().apiService().updateLike(new FeedbackDto((byte) recordType, isTranslate ? recordDetail.translateInfo.id : recordDetail.id, null, null, feedStatus == 1 ? (byte) 2 : (byte) 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    _progress.postValue(false);
                    if (data.isSuccess()) {
                        RecordDetail value = _recordDetail.getValue();
                        if (value != null) {
                            if (isTranslate) {
                                if (feedStatus == 1) {
                                    value.fyFeedStatus = 0;
                                } else {
                                    value.fyFeedStatus = 1;
                                }
                            } else {
                                if (feedStatus == 1) {
                                    value.zxFeedStatus = 0;
                                } else {
                                    value.zxFeedStatus = 1;
                                }
                            }
                            _recordDetail.setValue(value);
                        }
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, throwable -> {
                    _progress.postValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Only allowed once the detail status is 2. doOnSubscribe sits above subscribeOn, so it runs
     * on the io thread, which is why postValue is used.
     */
    void getShareLink() {
        RecordDetail recordDetail = _recordDetail.getValue();
        if (recordDetail == null || recordDetail.status != 2) {
            _toastEvent.setValue(getString(R.string.no_share_content));
            return;
        }

        disposables.add(database.recordDao().getRecordById(id)
                .firstOrError()
                .flatMap(record -> App.getInstance().getRestAPI().apiService().getShareLink(record.cloudId, "1,1,1,1", record.sessionId))
                .doOnSubscribe(disposable -> _progress.postValue(true))
                .doFinally(() -> _progress.postValue(false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        _shareLinkEvent.setValue(data.data);
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));
    }

    /**
     * Document exports need detail status 2. MP3 and WAV skip that check because they are produced
     * from the local audio.
     */
    void getShareFile(ShareSecondaryDialog.FileCategory category, ShareSecondaryDialog.FileFormat format) {
        // MP3/WAV 音频导出不要求转录已完成
        if (format != ShareSecondaryDialog.FileFormat.MP3 && format != ShareSecondaryDialog.FileFormat.WAV) {
            RecordDetail recordDetail = _recordDetail.getValue();
            if (recordDetail == null || recordDetail.status != 2) {
                _toastEvent.setValue(getString(R.string.no_share_content));
                return;
            }
        }

        String suffix;
        // Any format not listed falls to ".html". The MIND_MAP branch relies on that suffix to
        // pick its two-step download.
        switch (format) {
            case TXT:
                suffix = ".txt";
                break;
            case DOCX:
                suffix = ".docx";
                break;
            case MARKDOWN:
                suffix = ".md";
                break;
            case SRT:
                suffix = ".srt";
                break;
            case PNG:
                suffix = ".png";
                break;
            case MP3:
                suffix = ".mp3";
                break;
            case WAV:
                suffix = ".wav";
                break;
            default:
                suffix = ".html";
        }
        // The zip bundles the record, category and suffix into a Triple for the branch below.
        // Every remote branch wraps an export call in ShareFileUtils.downloadShareFile, which
        // yields the local File delivered to shareFileEvent.
        disposables.add(Single.zip(database.recordDao().getRecordById(id).firstOrError(), Single.just(category), Single.just(suffix), Triple::new)
                .flatMap(triple -> {
                    Record record = triple.getFirst();
                    ShareSecondaryDialog.FileCategory category1 = triple.getSecond();
                    String suffix1 = triple.getThird();
                    if (category1 == ShareSecondaryDialog.FileCategory.TRANSCRIPTION) {
                        return ShareFileUtils.downloadShareFile(App.getInstance().getRestAPI().apiService().exportTranscriptionFile(record.cloudId, suffix1));
                    } else if (category1 == ShareSecondaryDialog.FileCategory.SUMMARY) {
                        return ShareFileUtils.downloadShareFile(App.getInstance().getRestAPI().apiService().exportSummaryFile(record.cloudId, suffix1));
                    } else if (category1 == ShareSecondaryDialog.FileCategory.AUDIO) {
                        // 音频特殊处理
                        return Single.just(record).map(record1 -> {
                            File oggFile = AudioUtils.ensureOggFile(new File(recordDir, record1.fileName));
                            File dstFile = new File(Constants.SHARE_DIR, record1.title + "-" + getString(R.string.share_type_audio) + suffix);
                            if (!dstFile.getParentFile().exists()) {
                                dstFile.getParentFile().mkdirs();
                            }
                            if (suffix1.equals(".mp3")) {
                                AudioUtils.convertOgg2Mp3(oggFile.getAbsolutePath(), dstFile.getAbsolutePath());
                            } else {
                                AudioUtils.convertOgg2Wav(oggFile.getAbsolutePath(), dstFile.getAbsolutePath());
                            }
                            return dstFile;
                        });
                    } else if (category1 == ShareSecondaryDialog.FileCategory.MIND_MAP) {
                        if (suffix1.equals(".html")) {
                            RecordDetail recordDetail1 = _recordDetail.getValue();
                            // First fetches a download URL for xmdFileId. An empty URL raises an
                            // error carrying no_share_content, which reaches the toast. Otherwise
                            // the downloadFile call is handed to downloadShareFile.
                            return App.getInstance().getRestAPI().apiService().getFileDownloadUrl(recordDetail1 == null ? null : recordDetail1.xmdFileId)
                                    .map(data -> {
                                        if (TextUtils.isEmpty(data.data)) {
                                            throw new RuntimeException(getString(R.string.no_share_content));
                                        }
                                        return App.getInstance().getRestAPI().apiService().downloadFile(data.data);
                                    })
                                    .flatMap(ShareFileUtils::downloadShareFile);
                        } else {
                            return ShareFileUtils.downloadShareFile(App.getInstance().getRestAPI().apiService().exportXmdFile(record.cloudId));
                        }
                    } else if (category1 == ShareSecondaryDialog.FileCategory.TRANSLATION) {
                        return ShareFileUtils.downloadShareFile(App.getInstance().getRestAPI().apiService().exportTranslationFile(record.cloudId, suffix1));
                    } else if (category1 == ShareSecondaryDialog.FileCategory.TODO) {
                        return ShareFileUtils.downloadShareFile(App.getInstance().getRestAPI().apiService().exportTodoList(record.cloudId, suffix1));
                    } else if (category1 == ShareSecondaryDialog.FileCategory.PODCAST_AUDIO) {
                        return ShareFileUtils.downloadShareFile(App.getInstance().getRestAPI().apiService().exportAudioFile(record.cloudId, suffix1));
                    } else {
                        return ShareFileUtils.downloadShareFile(App.getInstance().getRestAPI().apiService().exportPodcast(record.cloudId, suffix1));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> _progress.postValue(true))
                .doFinally(() -> _progress.postValue(false))
                .subscribe(_shareFileEvent::setValue, throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));
    }

    public void setFullScreen(int type, boolean fullScreen) {
        _fullscreen.setValue(Pair.create(type, fullScreen));
    }

    /**
     * Needed because the default factory cannot pass the record id and title. Any other requested
     * class gets IllegalArgumentException, and constructor failures are wrapped in
     * RuntimeException.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final Long id;
        private final String title;

        public Factory(Application application, Long id, String title) {
            this.application = application;
            this.id = id;
            this.title = title;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            if (modelClass.isAssignableFrom(RecordDetailViewModel.class)) {
                try {
                    return (T) new RecordDetailViewModel(application, id, title);
                } catch (Exception e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
            }
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
        }
    }
}
