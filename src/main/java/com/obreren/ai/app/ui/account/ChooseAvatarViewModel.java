/*
 * Sends an avatar change to the server and reports back through three LiveData values: a progress
 * flag, a one-shot success event and a one-shot error message. The request runs on the io
 * scheduler and its result is handled on the main thread. The subscription is held in a
 * CompositeDisposable that is cleared with the ViewModel.
 */
package com.obreren.ai.app.ui.account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obreren.ai.app.App;
import com.obreren.ai.app.data.entity.User;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ChooseAvatarViewModel extends ViewModel {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    private final SingleLiveEvent<Void> _updateSuccessEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> _errorEvent = new SingleLiveEvent<>();

    LiveData<Boolean> progress = _progress;
    LiveData<Void> updateSuccessEvent = _updateSuccessEvent;
    LiveData<String> errorEvent = _errorEvent;

    void updateAvatar(int avatarNumber) {
        _progress.postValue(true);
        // The number is sent as a static path, so avatar 3 becomes "/static/avatar/3.png".
        disposables.add(App.getInstance().getRestAPI().apiService()
                .updateUserAvatar(User.ofAvatar("/static/avatar/" + avatarNumber + ".png"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    _progress.postValue(false);
                    // Success needs both a successful response and a true data flag; any other
                    // response shows the server's message.
                    if (response.isSuccess() && response.data) {
                        _updateSuccessEvent.call();
                    } else {
                        // setValue is usable here because observeOn moves this callback to the
                        // main thread.
                        _errorEvent.setValue(response.message);
                    }
                }, error -> {
                    _progress.postValue(false);
                    _errorEvent.setValue(NetworkErrorHandler.getErrorMessage(error));
                }));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
