/*
 * Backs a screen for one knowledge document identified by docId. It loads the document detail,
 * turns its session list into user and AI chat rows, and sends delete, rename, question, like,
 * dislike and export requests to the REST service. Results reach the screen through LiveData:
 * progress drives a loading indicator, one-shot events carry toasts, deletion, quota exhaustion,
 * the feedback prompt and the exported file, and docDetail and chatMessages hold the current
 * state. Asking a question restarts loadDocDetail, which keeps polling every three seconds while
 * the session is still answering, and askTime lets the answer duration be logged once. Request
 * subscriptions live in a CompositeDisposable, while the polling subscription is held apart and
 * replaced on each load; onCleared disposes both.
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
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.BatchFilesDto;
import com.obreren.ai.app.data.entity.FeedbackDto;
import com.obreren.ai.app.data.entity.KnowledgeItemDoc;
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

public class DocViewModel extends BaseViewModel {

    /**
     * Fixed for the instance's lifetime and sent with every request; the Factory supplies it.
     */
    private final String docId;
    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    public final LiveData<Boolean> progress = _progress;
    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    public final LiveData<String> toastEvent = _toastEvent;
    private final SingleLiveEvent<Boolean> _deleteSuccessEvent = new SingleLiveEvent<>();
    public final LiveData<Boolean> deleteSuccessEvent = _deleteSuccessEvent;
    private final MutableLiveData<KnowledgeItemDoc> _docDetail = new MutableLiveData<>();
    public final LiveData<KnowledgeItemDoc> docDetail = _docDetail;

    /**
     * Rows are UserNoteMessage or AiNoteMessage wrappers built in loadDocDetail; updateLike and
     * updateDislike replace single entries in this same list.
     */
    private final MutableLiveData<List<Object>> _chatMessages = new MutableLiveData<>();
    public final LiveData<List<Object>> chatMessages = _chatMessages;

    private final SingleLiveEvent<Void> _exhaustEvent = new SingleLiveEvent<>();
    public final LiveData<Void> exhaustEvent = _exhaustEvent;

    private final SingleLiveEvent<NoteMessage> _showFeedbackDialogEvent = new SingleLiveEvent<>();
    public final LiveData<NoteMessage> showFeedbackDialogEvent = _showFeedbackDialogEvent;

    private final SingleLiveEvent<File> _shareFileEvent = new SingleLiveEvent<>();
    public final LiveData<File> shareFileEvent = _shareFileEvent;

    /**
     * Held apart from disposables so a new loadDocDetail call can cancel the running poll without
     * touching other requests.
     */
    private Disposable pollingDisposable;
    /**
     * Epoch seconds when the last question was asked, or 0 when no answer is awaited; a positive
     * value also makes loadDocDetail pass the detail through deleteExpandJson before publishing
     * it.
     */
    private long askTime;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public DocViewModel(@NonNull Application application, String docId) {
        super(application);
        this.docId = docId;
        // Loading starts as soon as the model is built, so observers attached later receive the
        // detail through LiveData.
        loadDocDetail();
    }

    /**
     * On success only a one-shot deletion event is emitted and the screen decides what follows;
     * failures surface as a toast with the server message or a network error message.
     */
    public void deleteDoc() {
        _progress.postValue(true);
        BatchFilesDto params = new BatchFilesDto(null, docId, null);
        disposables.add(App.getInstance().getRestAPI().apiService().softDeleteFiles(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        _deleteSuccessEvent.setValue(true);
                    } else {
                        _toastEvent.setValue(response.message);
                    }
                }, throwable -> {
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    public void updateDocTitle(String content) {
        _progress.postValue(true);
        disposables.add(App.getInstance().getRestAPI().apiService().updateDocTitle(docId, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        // Reloads from the server instead of patching docDetail locally, so the
                        // title shown is the stored one; this also replaces any running poll.
                        loadDocDetail();
                        _toastEvent.setValue(getString(R.string.update_successfully));
                    } else {
                        _toastEvent.setValue(response.message);
                    }
                }, throwable -> {
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Fetches the detail once, publishes it, then repeats: repeatWhen's handler fires after each
     * completed fetch, takeWhile reads the freshly published docDetail, and while its
     * sessionStatus is 1 a 3 second timer triggers the next fetch. Once the status is anything
     * else the handler completes, which ends the chain and runs doFinally, so the progress
     * indicator stays on for the whole poll. An error ends polling as well.
     */
    public void loadDocDetail() {
        // Only one poll may run at a time; a later caller such as askQuestion or updateDocTitle
        // replaces the earlier one.
        if (pollingDisposable != null) pollingDisposable.dispose();

        _progress.postValue(true);
        pollingDisposable = Observable.just(true) // Initial trigger
                .flatMap(ignore -> App.getInstance().getRestAPI().apiService().getDocDetail(docId).toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> {
                    if (response.isSuccess()) {
                        KnowledgeItemDoc detail;
                        if (askTime > 0) {
                            detail = response.data.deleteExpandJson();
                        } else {
                            detail = response.data;
                        }
                        _docDetail.setValue(detail);

                        // The chat list is rebuilt from scratch on every fetch, so rows changed by
                        // updateLike or updateDislike are replaced by the server's copy on the
                        // next poll.
                        List<Object> chatList = new ArrayList<>();
                        if (detail.sessionList != null) {
                            for (NoteMessage item : detail.sessionList) {
                                if (item.type == 1) { // User
                                    chatList.add(new NoteMessage.UserNoteMessage(item));
                                } else {
                                    chatList.add(new NoteMessage.AiNoteMessage(item));
                                }
                            }
                        }
                        _chatMessages.setValue(chatList);

                        // Status 2 with a pending askTime means the answer has finished; duration
                        // is whole seconds, e.g. asked at 1000 and finished at 1012 gives 12.
                        if (detail.sessionStatus == 2 && askTime != 0L) {
                            long duration = System.currentTimeMillis() / 1000 - askTime;
                            Map<String, Object> map = new HashMap<>();
                            map.put("duration", duration);
                            MobclickAgent.onEventObject(App.getInstance(), "note_ai_dialog_ai_duration", map);
                            askTime = 0L; // Avoid repeated logging
                        }
                    } else {
                        // A failed response leaves docDetail unchanged, so the repeat check below
                        // still sees the last successful status and may keep polling.
                        _toastEvent.setValue(response.message);
                    }
                })
                .repeatWhen(handler -> handler
                        .takeWhile(ignore -> {
                            KnowledgeItemDoc detail = _docDetail.getValue();
                            return detail != null && detail.sessionStatus == 1; // Answering
                        })
                        .flatMap(ignore -> Observable.timer(3, TimeUnit.SECONDS)))
                .doFinally(() -> _progress.postValue(false))
                .subscribe(ignore -> {
                }, throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable)));
    }

    /**
     * There is no doFinally here: when the server accepts the question (data 1) the progress
     * indicator stays on and loadDocDetail's poll turns it off once the answer is done, while the
     * exhausted, failed and error branches clear askTime and the indicator themselves so no
     * duration is logged.
     */
    public void askQuestion(String content) {
        // Seconds, to match the subtraction in loadDocDetail.
        askTime = System.currentTimeMillis() / 1000;
        _progress.postValue(true);
        SessionQuizReq req = new SessionQuizReq(1, docId, content);
        disposables.add(App.getInstance().getRestAPI().apiService().createQuiz(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (res.isSuccess()) {
                        if (res.data == 1) {
                            loadDocDetail(); // Start polling
                            MobclickAgent.onEvent(getApplication(), "note_ai_dialog_submit");
                        } else if (res.data == 2) { // Exhausted
                            askTime = 0;
                            _progress.postValue(false);
                            _exhaustEvent.call();
                        }
                    } else {
                        askTime = 0;
                        _progress.postValue(false);
                        _toastEvent.setValue(res.message);
                    }
                }, throwable -> {
                    askTime = 0;
                    _progress.postValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Toggles the like on an AI answer: status 1 sends action 2 to cancel, any other status sends
     * action 1, so a disliked answer (status 2) becomes liked. The list entry is swapped only
     * after the server accepts, with status 0 after a cancel or 1 after a like.
     */
    public void updateLike(NoteMessage item) {
        if (item == null || item.id == null) return;

        int actionValue;
        int oldLike = item.likeStatus;
        if (oldLike == 1) { // Currently liked
            actionValue = 2; // Cancel like
        } else { // Not liked or disliked
            actionValue = 1; // Like
        }

        _progress.postValue(true);
        FeedbackDto feedbackDto = new FeedbackDto((byte) 11, String.valueOf(item.id), null, null, (byte) actionValue);
        disposables.add(App.getInstance().getRestAPI().apiService().updateLike(feedbackDto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(res -> {
                    if (res.isSuccess()) {
                        List<Object> old = _chatMessages.getValue();
                        if (old != null) {
                            // If no entry equals the item, the list is left as it is.
                            int index = old.indexOf(item);
                            if (index >= 0) {
                                old.set(index, new NoteMessage.AiNoteMessage(item.copyWithLikeStatus(oldLike == 1 ? 0 : 1)));
                                // The same list instance is changed and set again so observers are
                                // notified.
                                _chatMessages.setValue(old);
                            }
                        }
                    } else {
                        _toastEvent.setValue(res.message);
                    }
                }, throwable -> {
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Runs in two passes. With no label and the answer not yet disliked, it only asks the screen
     * for feedback through showFeedbackDialogEvent; a second call carrying a label then sends
     * action 1. Cancelling an existing dislike (status 2) skips the prompt and sends action 2 with
     * a null label. Example: status 1 with a label gives action 1 and, on success, status 2.
     */
    public void updateDislike(NoteMessage item, String label, String content) {
        if (item == null || item.id == null) return;

        int oldLike = item.likeStatus;
        if (oldLike != 2 && TextUtils.isEmpty(label)) {
            _showFeedbackDialogEvent.setValue(item);
            return;
        }

        int actionValue;
        if (oldLike == 2) { // Currently disliked
            actionValue = 2; // Cancel dislike
        } else { // Not disliked or liked
            actionValue = 1; // Dislike
        }

        _progress.postValue(true);
        FeedbackDto feedbackDto = new FeedbackDto((byte) 11, String.valueOf(item.id), label, content, (byte) actionValue);
        disposables.add(App.getInstance().getRestAPI().apiService().updateDislike(feedbackDto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _progress.postValue(false))
                .subscribe(res -> {
                    if (res.isSuccess()) {
                        List<Object> old = _chatMessages.getValue();
                        if (old != null) {
                            int index = old.indexOf(item);
                            if (index >= 0) {
                                old.set(index, new NoteMessage.AiNoteMessage(item.copyWithLikeStatus(oldLike == 2 ? 0 : 2)));
                                _chatMessages.setValue(old);
                            }
                        }
                    } else {
                        _toastEvent.setValue(res.message);
                    }
                }, throwable -> {
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * Progress turns on at subscription; the downloaded file goes to the screen through
     * shareFileEvent and any error becomes a toast.
     */
    public void getShareFile() {
        disposables.add(ShareFileUtils.downloadShareFile(App.getInstance().getRestAPI().apiService().exportKnowledgeFile(docId, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ignore -> _progress.postValue(true))
                .doFinally(() -> _progress.postValue(false))
                .subscribe(_shareFileEvent::setValue, throwable -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));
    }

    @Override
    protected void onCleared() {
        // The poll is not in disposables, so it needs its own dispose.
        if (pollingDisposable != null) pollingDisposable.dispose();
        disposables.dispose();
    }

    /**
     * Needed because the constructor takes docId, which the default factory cannot supply.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final String docId;

        public Factory(Application application, String docId) {
            this.application = application;
            this.docId = docId;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // isAssignableFrom also accepts a request for a supertype of DocViewModel.
            if (modelClass.isAssignableFrom(DocViewModel.class)) {
                try {
                    return (T) new DocViewModel(application, docId);
                } catch (Exception e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
            }
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
        }
    }
}
