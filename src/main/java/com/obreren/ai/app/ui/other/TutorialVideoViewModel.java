/*
 * Loads the tutorial video list once and filters it by a search keyword. search pushes keywords
 * into a subject. After a one-second debounce and duplicate removal, each keyword is combined with
 * the latest API response and filtered by name on an io thread. The result reaches videos on the
 * main thread. A pending video URL and title are also kept in SavedStateHandle so the activity can
 * reopen the player dialog after full screen.
 */
package com.obreren.ai.app.ui.other;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.obreren.ai.app.App;
import com.obreren.ai.app.data.entity.TutorialVideo;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TutorialVideoViewModel extends ViewModel {

    private static final String KEY_PENDING_VIDEO_URL = "pending_video_url";
    private static final String KEY_PENDING_VIDEO_TITLE = "pending_video_title";

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Fed by search; the pipeline built in the constructor subscribes to it at once.
     */
    private final Subject<String> searchAction = BehaviorSubject.create();
    private final SavedStateHandle savedStateHandle;

    LiveData<List<TutorialVideo>> videos;
    LiveData<Boolean> loading;
    LiveData<String> errorEvent;

    private final MutableLiveData<List<TutorialVideo>> _videos = new MutableLiveData<>();
    private final MutableLiveData<Boolean> _loading = new MutableLiveData<>();
    private final SingleLiveEvent<String> _errorEvent = new SingleLiveEvent<>();

    private String currentQuery;

    public TutorialVideoViewModel(SavedStateHandle savedStateHandle) {
        this.savedStateHandle = savedStateHandle;

        videos = _videos;
        loading = _loading;
        errorEvent = _errorEvent;

        // combineLatest emits only after both the response and a debounced keyword exist; after
        // that, each new distinct keyword re-filters the same response without another request.
        Observable<List<TutorialVideo>> searchObservable = Observable.combineLatest(
                searchAction.debounce(1, TimeUnit.SECONDS).distinctUntilChanged(),
                App.getInstance().getRestAPI().apiService().getTutorialVideos().toObservable()
                        .doOnSubscribe(disposable -> _loading.postValue(true)).doFinally(() -> _loading.postValue(false)),
                (keyword, response) -> {
                    // A failed response throws inside the combiner, which ends the stream with an
                    // error; errorEvent gets the NetworkErrorHandler message and later searches
                    // emit no new lists.
                    if (!response.isSuccess()) {
                        throw new RuntimeException(response.message);
                    }
                    // The keyword is lower-cased and trimmed, so " Guide " matches names
                    // containing "guide"; an empty keyword keeps every video.
                    keyword = keyword.toLowerCase().trim();
                    List<TutorialVideo> filteredList = new ArrayList<>();
                    for (TutorialVideo video : response.data) {
                        if (TextUtils.isEmpty(keyword) || video.name.toLowerCase().contains(keyword)) {
                            filteredList.add(video);
                        }
                    }
                    return filteredList;
                }
        );

        disposables.add(searchObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        _videos::setValue,
                        e -> _errorEvent.setValue(NetworkErrorHandler.getErrorMessage(e))
                ));
    }

    void search(String keyword) {
        // Stored at once, not debounced, so the adapter's highlighting follows the latest typed
        // text.
        currentQuery = keyword;
        searchAction.onNext(keyword);
    }

    String getCurrentQuery() {
        return currentQuery;
    }

    void setPendingVideo(String url, String title) {
        // Both values go into SavedStateHandle under fixed keys, so they outlive activity
        // recreation; clearPendingVideo removes both.
        savedStateHandle.set(KEY_PENDING_VIDEO_URL, url);
        savedStateHandle.set(KEY_PENDING_VIDEO_TITLE, title);
    }

    String getPendingVideoUrl() {
        return savedStateHandle.get(KEY_PENDING_VIDEO_URL);
    }

    String getPendingVideoTitle() {
        return savedStateHandle.get(KEY_PENDING_VIDEO_TITLE);
    }

    void clearPendingVideo() {
        savedStateHandle.remove(KEY_PENDING_VIDEO_URL);
        savedStateHandle.remove(KEY_PENDING_VIDEO_TITLE);
    }

    @Override
    protected void onCleared() {
        // Disposes the search subscription, including any request still in flight.
        disposables.clear();
    }
}
