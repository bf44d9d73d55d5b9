/*
 * Runs a note's server operations (save, delete, load, question, like or dislike feedback, share
 * export) and publishes their results through LiveData for the screens. Each request runs on the
 * IO scheduler and delivers on the main thread, and most of them switch the shared progress flag
 * on before the request and off when it ends. askQuestion records a start time and, once the
 * server accepts the question, calls loadNoteDetail, which polls every few seconds while the
 * session status is 1, turns the session list into user and AI chat entries, and reports the
 * answer time when the status reaches 2. The like and dislike calls rewrite the matching chat
 * entry in place, and onCleared disposes every running request, including the poll.
 */
package com.obreren.ai.app.ui.knowledge;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.data.entity.BatchFilesDto;
import com.obreren.ai.app.data.entity.FeedbackDto;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;
import com.obreren.ai.app.data.entity.NoteMessage;
import com.obreren.ai.app.data.entity.SessionQuizReq;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.ShareFileUtils;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NoteViewModel extends BaseViewModel {

    /**
     * Used by delete, detail, question and share requests; submitNote takes its id from the note
     * it receives instead.
     */
    private final String noteId;

    /**
     * Written with postValue so it can be set from any thread; each private mutable holder is
     * exposed through a LiveData field, whose setters are not public.
     */
    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();

    public final LiveData<Boolean> progress = _progress;

    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();

    public final LiveData<String> toastEvent = _toastEvent;

    private final SingleLiveEvent<Boolean> _submitSuccessEvent = new SingleLiveEvent<>();

    public final LiveData<Boolean> submitSuccessEvent = _submitSuccessEvent;

    private final SingleLiveEvent<Boolean> _deleteSuccessEvent = new SingleLiveEvent<>();

    public final LiveData<Boolean> deleteSuccessEvent = _deleteSuccessEvent;

    private final MutableLiveData<KnowledgeItemNote> _noteDetail = new MutableLiveData<>();

    public final LiveData<KnowledgeItemNote> noteDetail = _noteDetail;

    private final MutableLiveData<List<Object>> _chatMessages = new MutableLiveData<>();

    public final LiveData<List<Object>> chatMessages = _chatMessages;

    private final SingleLiveEvent<Void> _exhaustEvent = new SingleLiveEvent<>();

    public final LiveData<Void> exhaustEvent = _exhaustEvent;

    private final SingleLiveEvent<NoteMessage> _showFeedbackDialogEvent = new SingleLiveEvent<>();

    public final LiveData<NoteMessage> showFeedbackDialogEvent = _showFeedbackDialogEvent;

    private final SingleLiveEvent<File> _shareFileEvent = new SingleLiveEvent<>();

    public final LiveData<File> shareFileEvent = _shareFileEvent;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Kept outside the composite so loadNoteDetail can cancel an earlier poll on its own before
     * starting a new one.
     */
    private Disposable pollingDisposable;

    /**
     * Epoch seconds when the last question was sent; 0 means no answer is being timed, which also
     * selects the raw detail data in loadNoteDetail.
     */
    private long askTime;

    public NoteViewModel(@NonNull Application application, String noteId) {
        super(application);
        this.noteId = noteId;
    }

    public void submitNote(KnowledgeItemNote note) {
        _progress.postValue(true);
        // doFinally clears the progress flag after both success and error.
        disposables.add(App.getInstance().getRestAPI().apiService()
                .submitNote(note)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(data -> {
                    // A success emits the save event and an analytics event; a failure response
                    // shows the server's message.
                    if (data.isSuccess()) {
                        _submitSuccessEvent.setValue(true);
                        MobclickAgent.onEvent(getApplication(), "note_new_note_save_success");
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, e -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    public void deleteNote() {
        _progress.postValue(true);
        // Only the third constructor argument carries the note id; the other two are null.
        BatchFilesDto dto = new BatchFilesDto(null, null, noteId);
        disposables.add(App.getInstance().getRestAPI().apiService()
                .softDeleteFiles(dto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        _deleteSuccessEvent.setValue(true);
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, e -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    public void loadNoteDetail() {
        // Cancelling first keeps two polling loops from running at once.
        if (pollingDisposable != null) {
            pollingDisposable.dispose();
        }
        _progress.postValue(true);
        // Wrapping the request in flatMap makes each repeat call getNoteDetail again. The progress
        // flag stays on until polling stops, because doFinally sits after repeatWhen; an error in
        // the request ends the whole loop with a toast.
        pollingDisposable = Observable.just(true)
                .flatMap(ignored -> App.getInstance().getRestAPI().apiService()
                        .getNoteDetail(noteId)
                        .toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(data -> {
                    if (data.isSuccess()) {
                        KnowledgeItemNote notes;
                        // While an answer is being timed, the copy returned by deleteExpandJson is
                        // published instead of the raw data.
                        if (askTime > 0) {
                            notes = data.data.deleteExpandJson();
                        } else {
                            notes = data.data;
                        }
                        _noteDetail.setValue(notes);
                        List<Object> chat = new ArrayList<>();
                        if (notes.sessionList != null) {
                            for (NoteMessage msg : notes.sessionList) {
                                // Type 1 becomes a user entry; every other type becomes an AI
                                // entry.
                                if (msg.type == 1) {
                                    chat.add(new NoteMessage.UserNoteMessage(msg));
                                } else {
                                    chat.add(new NoteMessage.AiNoteMessage(msg));
                                }
                            }
                        }
                        // A failure response leaves the previous detail in place, so the repeat
                        // check keeps using the last successful status.
                        _chatMessages.setValue(chat);
                        // Example: a question asked at 1000 s and answered with status 2 at 1012 s
                        // reports a duration of 12. Resetting askTime afterwards makes the report
                        // happen once.
                        if (notes.sessionStatus == 2 && askTime != 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("duration", System.currentTimeMillis() / 1000 - askTime);
                            MobclickAgent.onEventObject(App.getInstance(), "note_ai_dialog_ai_duration", map);
                            askTime = 0;
                        }
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                })
                // Poll again every 3 seconds while the session status is 1
                .repeatWhen(observable -> observable.takeWhile(ignored ->
                        _noteDetail.getValue() != null && _noteDetail.getValue().sessionStatus == 1)
                        .flatMap(i -> Observable.timer(3, TimeUnit.SECONDS)))
                .doFinally(() -> _progress.postValue(false))
                .subscribe(data -> {
                }, e -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e)));
    }

    public void askQuestion(String question) {
        askTime = System.currentTimeMillis() / 1000;
        _progress.postValue(true);
        // The first argument is the constant 2 and the note id follows it.
        SessionQuizReq req = new SessionQuizReq(2, noteId, question);
        disposables.add(App.getInstance().getRestAPI().apiService()
                .createQuiz(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        // Result 1 starts polling for the answer; result 2 clears the timer and
                        // progress and fires exhaustEvent.
                        if (data.data == 1) {
                            loadNoteDetail();
                            MobclickAgent.onEvent(getApplication(), "note_ai_dialog_submit");
                        } else if (data.data == 2) {
                            askTime = 0;
                            _progress.postValue(false);
                            _exhaustEvent.call();
                        }
                    } else {
                        askTime = 0;
                        _progress.postValue(false);
                        _toastEvent.setValue(data.message);
                    }
                }, e -> {
                    askTime = 0;
                    _progress.postValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e));
                }));
    }

    /**
     * Trace: a message with status 1 sends 2 and becomes 0 locally; any other status sends 1 and
     * becomes 1 locally.
     */
    public void updateLike(NoteMessage message) {
        if (message == null || message.id == null) {
            return;
        }
        int likeStatus = message.likeStatus;
        int newLikeStatus = likeStatus == 1 ? 2 : 1;
        _progress.postValue(true);
        FeedbackDto feedbackDto = new FeedbackDto((byte) 12, String.valueOf(message.id), null, null, (byte) newLikeStatus);
        disposables.add(App.getInstance().getRestAPI().apiService()
                .updateLike(feedbackDto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        List<Object> chatMessages = _chatMessages.getValue();
                        if (chatMessages != null) {
                            // indexOf compares with equals, so the list is changed only when an
                            // element equals the given message; the entry is always replaced with
                            // an AI entry, and the same list is set again to notify observers.
                            int index = chatMessages.indexOf(message);
                            if (index >= 0) {
                                chatMessages.set(index, new NoteMessage.AiNoteMessage(message.copyWithLikeStatus(likeStatus == 1 ? 0 : 1)));
                                _chatMessages.setValue(chatMessages);
                            }
                        }
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, e -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    public void updateDislike(NoteMessage message, String category, String reason) {
        if (message == null || message.id == null) {
            return;
        }
        // Without a category, a message that is not already at status 2 sends no request and is
        // emitted on showFeedbackDialogEvent instead.
        if (message.likeStatus != 2 && TextUtils.isEmpty(category)) {
            _showFeedbackDialogEvent.setValue(message);
            return;
        }
        // Trace: status 2 sends 2 and becomes 0 locally; any other status sends 1 together with
        // the category and reason and becomes 2 locally.
        int newLikeStatus = message.likeStatus == 2 ? 2 : 1;
        _progress.postValue(true);
        FeedbackDto feedbackDto = new FeedbackDto((byte) 12, String.valueOf(message.id), category, reason, (byte) newLikeStatus);
        disposables.add(App.getInstance().getRestAPI().apiService()
                .updateDislike(feedbackDto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        List<Object> chatMessages = _chatMessages.getValue();
                        if (chatMessages != null) {
                            int index = chatMessages.indexOf(message);
                            if (index >= 0) {
                                chatMessages.set(index, new NoteMessage.AiNoteMessage(message.copyWithLikeStatus(newLikeStatus == 2 ? 0 : 2)));
                                _chatMessages.setValue(chatMessages);
                            }
                        }
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, e -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    /**
     * Progress is switched on in doOnSubscribe, so it starts only when the download is subscribed;
     * the downloaded File goes to shareFileEvent.
     */
    public void getShareFile() {
        disposables.add(ShareFileUtils.downloadShareFile(App.getInstance().getRestAPI().apiService().exportKnowledgeFile(noteId, 2))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> _progress.postValue(true))
                .doFinally(() -> _progress.postValue(false))
                .subscribe(_shareFileEvent::setValue, e -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    @Override
    protected void onCleared() {
        // The poll is not in the composite, so it needs its own dispose call.
        if (pollingDisposable != null) {
            pollingDisposable.dispose();
        }
        disposables.dispose();
    }

    /**
     * Needed because the view model's constructor takes a note id, which the default factory
     * cannot supply.
     */
    public static class Factory implements ViewModelProvider.Factory {

        private final Application application;

        private final String noteId;

        public Factory(Application application, String noteId) {
            this.application = application;
            this.noteId = noteId;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // isAssignableFrom also accepts a request for a supertype of NoteViewModel; the cast
            // is unchecked, and constructor failures are rethrown wrapped in a RuntimeException.
            if (modelClass.isAssignableFrom(NoteViewModel.class)) {
                try {
                    return (T) new NoteViewModel(application, noteId);
                } catch (Exception e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
            }
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
        }
    }
}
