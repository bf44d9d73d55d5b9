/*
 * Sends an activation code to the API and reports the outcome through LiveData the activity
 * observes. progress is true while the request runs. Success sends a one-shot redeem result, a
 * server rejection sends a one-shot error message, and a failed request sends toast text.
 */
package com.obreren.ai.app.ui.membership;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obreren.ai.app.App;
import com.obreren.ai.app.data.entity.UseActivationCodeDto;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ActivationCodeViewModel extends ViewModel {

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The underscore fields are written here, while the package-private LiveData views are what
     * the activity observes.
     */
    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    final LiveData<Boolean> progress = _progress;

    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = _toastEvent;

    private final SingleLiveEvent<Boolean> _redeemResult = new SingleLiveEvent<>();
    final LiveData<Boolean> redeemResult = _redeemResult;

    private final SingleLiveEvent<String> _errorEvent = new SingleLiveEvent<>();
    final LiveData<String> errorEvent = _errorEvent;

    public void redeem(String code) {
        // Progress is raised before subscribing and lowered in both the success and error
        // handlers, so it does not stay on after a finished request.
        _progress.setValue(true);
        disposables.add(App.getInstance().getRestAPI().apiService()
                .useActivationCode(new UseActivationCodeDto(code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    _progress.setValue(false);
                    if (response.isSuccess()) {
                        _redeemResult.setValue(true);
                    } else {
                        _errorEvent.setValue(response.message);
                    }
                }, e -> {
                    _progress.setValue(false);
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e));
                }));
    }

    @Override
    protected void onCleared() {
        // Clearing disposes any request still running, so its result no longer updates this
        // ViewModel's LiveData.
        disposables.clear();
    }
}
