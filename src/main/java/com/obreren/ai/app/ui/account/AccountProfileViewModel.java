/*
 * Holds the profile state and carries out profile actions against the REST API, the data store and
 * the BLE layer. Every action subscribes on the io scheduler, observes on the main thread and is
 * added to disposables, which onCleared clears. Results go out through _user and SingleLiveEvent
 * one-shot events. The package-private LiveData fields give the activity read-only views of the
 * same objects. deleteAccount chains the server deletion with a local device unbind capped at 15
 * seconds.
 */
package com.obreren.ai.app.ui.account;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Callback;
import com.rallero.ble.VoidResult;
import com.rallero.ble.master.BleMaster;
import com.rallero.business.BleCmdManager;
import com.rallero.business.Device;
import com.rallero.command.PriorityCommand;
import com.obreren.ai.app.App;
import com.obreren.ai.app.data.entity.User;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.ui.main.MeViewModel;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class AccountProfileViewModel extends BaseViewModel {

    /**
     * Clearing this in onCleared disposes pending requests and any BLE unbind still waiting.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<User> _user = new MutableLiveData<>();
    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    private final SingleLiveEvent<Void> _updateSuccessEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> _signOutSuccessEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> _deleteAccountSuccessEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> _errorEvent = new SingleLiveEvent<>();

    /**
     * These fields point at the same objects as the underscored ones above. They expose only the
     * LiveData type, so the activity can observe but not set values.
     */
    LiveData<User> user = _user;
    LiveData<Boolean> progress = _progress;
    LiveData<Void> updateSuccessEvent = _updateSuccessEvent;
    LiveData<Void> signOutSuccessEvent = _signOutSuccessEvent;
    LiveData<Void> deleteAccountSuccessEvent = _deleteAccountSuccessEvent;
    LiveData<String> errorEvent = _errorEvent;

    public AccountProfileViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Set user info from passed intent.
     *
     * @param user User data from previous screen
     */
    void setUserInfo(User user) {
        // A null argument leaves any existing value unchanged.
        if (user != null) {
            _user.setValue(user);
        }
    }

    /**
     * Fetch latest user detail from API.
     */
    void fetchUserDetail() {
        disposables.add(App.getInstance().getRestAPI().apiService().getUserDetail()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // A response with null data keeps the current user. No progress indicator is
                    // shown for this fetch.
                    if (data.data != null) {
                        _user.setValue(data.data);
                    }
                }, e -> _errorEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    /**
     * Update nickname via API.
     *
     * @param nickname New nickname
     */
    void updateNickname(String nickname) {
        _progress.postValue(true);
        disposables.add(App.getInstance().getRestAPI().apiService().updateUserName(User.ofName(nickname))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    _progress.postValue(false);
                    // Success needs both a successful response and a true Boolean payload.
                    // Otherwise the server's message is sent as the error.
                    if (data.isSuccess() && data.data) {
                        _updateSuccessEvent.call();
                    } else {
                        _errorEvent.setValue(data.message);
                    }
                }, e -> {
                    _progress.postValue(false);
                    _errorEvent.setValue(NetworkErrorHandler.getErrorMessage(e));
                }));
    }

    /**
     * Sign out - clear user from datastore.
     */
    void signOut() {
        // Saving a null user removes the stored login. Because doOnSuccess comes after observeOn,
        // the BLE masters are cleared on the main thread, and only when the save succeeds.
        disposables.add(App.getInstance().getDataStoreManager().saveUser(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(b -> BleMasterManager.getInstance().clear())
                .subscribe(b -> _signOutSuccessEvent.call()
                        , e -> _errorEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    /**
     * Delete account via API, then unbind the current device locally.
     */
    void deleteAccount() {
        _progress.postValue(true);
        disposables.add(App.getInstance().getRestAPI().apiService().deleteAccount()
                .flatMap(data -> {
                    if (data.isSuccess() && data.data) {
                        return Single.just(true);
                    }
                    return Single.error(new RuntimeException(data.message));
                })
                .flatMap(b -> unbindDeviceLocal().timeout(15, TimeUnit.SECONDS, Single.fromCallable(() -> {
                    BleMasterManager.getInstance().clear();
                    return true;
                })))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    _progress.postValue(false);
                    _deleteAccountSuccessEvent.call();
                }, e -> {
                    _progress.postValue(false);
                    _errorEvent.setValue(NetworkErrorHandler.getErrorMessage(e));
                }));
    }

    /**
     * Unbind the currently connected device locally via BLE command.
     * Clears the local BLE masters whether the unbind command succeeds or fails.
     */
    private Single<Boolean> unbindDeviceLocal() {
        // With no current device, or no master for its address, no BLE command is sent. The method
        // returns true at once.
        Device currentDevice = App.getInstance().getBleMasterListener().getCurrentDevice();
        if (currentDevice != null) {
            BleMaster bleMaster = BleMasterManager.getInstance().getBleMaster(currentDevice.address);
            if (bleMaster != null) {
                // Both callbacks clear the masters and emit true, so a failed unbind never fails
                // the account deletion.
                return Single.create(emitter -> {
                    PriorityCommand command = new BleCmdManager(bleMaster).unbind(new Callback<VoidResult>() {
                        @Override
                        public void onSuccess(VoidResult result) {
                            BleMasterManager.getInstance().clear();
                            emitter.onSuccess(true);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            BleMasterManager.getInstance().clear();
                            emitter.onSuccess(true);
                        }
                    });
                    // Disposal, whether from the timeout or from onCleared, cancels the pending
                    // unbind command.
                    emitter.setCancellable(command::cancel);
                });
            }
        }
        return Single.just(true);
    }

    /**
     * Get the drawable resource ID for the user's current avatar.
     *
     * @return Resource ID for the avatar, or 0 if there is none
     */
    int getAvatarResId() {
        // The avatar string is resolved by MeViewModel.parseAvatarResId.
        User user = _user.getValue();
        if (user != null && user.avatar != null) {
            return MeViewModel.parseAvatarResId(user.avatar);
        }
        return 0;
    }

    /**
     * Get login method: 0 when unknown, otherwise
     * APPLE=1 (any other type), PHONE=2, EMAIL=3, GOOGLE=4
     */
    int getLoginMethod() {
        User user = _user.getValue();
        if (user != null && user.loginType != null) {
            String loginType = user.loginType;
            // The match ignores case, so "EMAIL" gives 3. A non-null value such as "apple" or any
            // other string falls through to 1.
            if ("google".equalsIgnoreCase(loginType)) {
                return 4;
            } else if ("email".equalsIgnoreCase(loginType)) {
                return 3;
            } else if ("phone".equalsIgnoreCase(loginType)) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
