/*
 * Holds the account screen's state, which is the user, the avatar drawable, the membership data,
 * the preferences and one-off toast messages, as LiveData written here and read by the UI. Data
 * comes either from a caller pushing values in or from REST calls made on the IO scheduler, whose
 * results are delivered on the main thread so setValue is used. Preference updates are optimistic:
 * the local value changes first, then the server is called, and on failure the server copy is
 * fetched again. Every subscription goes into one CompositeDisposable that is cleared when the
 * view model is destroyed.
 */
package com.obreren.ai.app.ui.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.Preference;
import com.obreren.ai.app.data.entity.User;
import com.obreren.ai.app.data.entity.UserMember;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MeViewModel extends ViewModel {

    /**
     * Collects the request subscriptions so onCleared can dispose any that are still running when
     * the owner goes away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<User> _user = new MutableLiveData<>();
    /**
     * Each private mutable holder is exposed only as read-only LiveData, so only this class can
     * write to it.
     */
    public LiveData<User> user = _user;

    private final MutableLiveData<Integer> _avatarResId = new MutableLiveData<>();
    public LiveData<Integer> avatarResId = _avatarResId;

    private final MutableLiveData<UserMember> _userMember = new MutableLiveData<>();
    public LiveData<UserMember> userMember = _userMember;

    private final MutableLiveData<Preference> _preference = new MutableLiveData<>();
    public final LiveData<Preference> preference = _preference;

    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    public final LiveData<String> toastEvent = _toastEvent;

    /**
     * Null arguments are skipped rather than stored, so a caller can update only the user or only
     * the membership. The avatar is re-derived whenever the user changes.
     */
    public void setUserInfo(User user, UserMember userMember) {
        if (user != null) {
            _user.setValue(user);
            _avatarResId.setValue(parseAvatarResId(user.avatar));
        }
        if (userMember != null) {
            _userMember.setValue(userMember);
        }
    }

    public void fetchUserDetail() {
        // subscribeOn moves the network call to the IO pool, and observeOn brings the result back
        // to the main thread, where setValue is allowed.
        disposables.add(App.getInstance().getRestAPI().apiService().getUserDetail()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // A failed response keeps the previous user and shows the server message; a
                    // thrown error shows a message mapped by NetworkErrorHandler.
                    if (data.isSuccess()) {
                        _user.setValue(data.data);
                        _avatarResId.setValue(parseAvatarResId(data.data.avatar));
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, e -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    public void fetchUserMember() {
        disposables.add(App.getInstance().getRestAPI().apiService().getUserMember()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        _userMember.setValue(data.data);

                        // The member level is also written to local storage in a separate,
                        // untracked subscription.
                        App.getInstance().getDataStoreManager().saveMemberLevel(data.data.memberLevel).subscribe();
                    } else {
                        _toastEvent.setValue(data.message);
                    }
                }, e -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    /**
     * For example, an avatar URL ending in "7.png" gives the number 7 and then the ic_avatar_7
     * drawable.
     */
    public static int parseAvatarResId(String avatarUrl) {
        return getAvatarResId(parseAvatarNumber(avatarUrl));
    }

    public static int parseAvatarNumber(String avatarUrl) {
        // A null or empty URL falls back to avatar 1.
        if (avatarUrl == null || avatarUrl.isEmpty()) return 1;
        try {
            // When there is no slash, lastIndexOf returns -1, so the substring starts at 0 and the
            // whole string is used as the file name.
            String fileName = avatarUrl.substring(avatarUrl.lastIndexOf('/') + 1);
            // Only .png and .jpg are stripped; any other extension, or a non-numeric name, makes
            // parseInt throw and falls to avatar 1.
            String numPart = fileName.replace(".png", "").replace(".jpg", "");
            return Integer.parseInt(numPart);
        } catch (Exception e) {
            return 1;
        }
    }

    public static int getAvatarResId(int avatarNum) {
        // Numbers 2 to 16 have their own drawables; 1 and any other value, including 0, negatives
        // or 17, use ic_avatar_1.
        switch (avatarNum) {
            case 2:
                return R.drawable.ic_avatar_2;
            case 3:
                return R.drawable.ic_avatar_3;
            case 4:
                return R.drawable.ic_avatar_4;
            case 5:
                return R.drawable.ic_avatar_5;
            case 6:
                return R.drawable.ic_avatar_6;
            case 7:
                return R.drawable.ic_avatar_7;
            case 8:
                return R.drawable.ic_avatar_8;
            case 9:
                return R.drawable.ic_avatar_9;
            case 10:
                return R.drawable.ic_avatar_10;
            case 11:
                return R.drawable.ic_avatar_11;
            case 12:
                return R.drawable.ic_avatar_12;
            case 13:
                return R.drawable.ic_avatar_13;
            case 14:
                return R.drawable.ic_avatar_14;
            case 15:
                return R.drawable.ic_avatar_15;
            case 16:
                return R.drawable.ic_avatar_16;
            default:
                return R.drawable.ic_avatar_1;
        }
    }

    /**
     * Like setUserInfo, null arguments leave the current value untouched.
     */
    public void setPreference(Preference preference, UserMember userMember) {
        if (preference != null) {
            _preference.setValue(preference);
        }
        if (userMember != null) {
            _userMember.setValue(userMember);
        }
    }

    public void fetchPreference() {
        disposables.add(App.getInstance().getRestAPI().apiService().getPreference()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // An unsuccessful response is ignored without a toast; only thrown errors show
                    // a message.
                    if (data.isSuccess()) _preference.setValue(data.data);
                }, e -> _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e))));
    }

    public void updateCloudSync(boolean enable) {
        // The backup variable is the same object held by the LiveData, not a copy, so the field
        // write below changes the current value in place.
        Preference backup = _preference.getValue();
        if (backup == null) return;

        // The UI is updated before the server replies, so the switch reflects the change at once.
        backup.autoTransfer = enable;
        _preference.setValue(backup);
        disposables.add(App.getInstance().getRestAPI().apiService().updatePreference(backup)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        // On success the value is written to local storage too, read back from the
                        // current LiveData value.
                        App.getInstance().getDataStoreManager().saveAutoTransfer(_preference.getValue().autoTransfer).subscribe();
                    } else {
                        _toastEvent.setValue(data.message);
                        // On a rejected update, the server copy is fetched again so the UI drops
                        // the optimistic change.
                        fetchPreference();
                    }
                }, e -> {
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e));
                    fetchPreference();
                }));
    }

    public void updateWifiOnly(boolean enable) {
        Preference backup = _preference.getValue();
        if (backup == null) return;

        backup.wifiOnly = enable;
        _preference.setValue(backup);
        disposables.add(App.getInstance().getRestAPI().apiService().updatePreference(backup)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        App.getInstance().getDataStoreManager().saveWifiOnly(_preference.getValue().wifiOnly).subscribe();
                    } else {
                        _toastEvent.setValue(data.message);
                        fetchPreference();
                    }
                }, e -> {
                    _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(e));
                    fetchPreference();
                }));
    }

    @Override
    protected void onCleared() {
        // clear disposes every pending request, so no callback writes to LiveData after the view
        // model is gone.
        disposables.clear();
    }
}
