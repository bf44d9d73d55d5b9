/*
 * Performs the network side of the template edit screen: loading one template, saving, deleting
 * and AI-optimizing content. Each request subscribes on the io scheduler and delivers on the main
 * thread. It resets loading, or optimizing for the AI call, in doFinally whatever the outcome.
 * Results go out as one-shot SingleLiveEvents so a delivered toast or finish is not replayed to a
 * new observer. All subscriptions are held in one CompositeDisposable that onCleared clears,
 * dropping results still in flight.
 */
package com.obreren.ai.app.ui.preference;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.SaveCustomTemplateDto;
import com.obreren.ai.app.data.entity.TermsInfo;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CustomTemplateEditViewModel extends BaseViewModel {
    /**
     * Shared with the activity's length filters and counters, so the UI caps and these limits stay
     * equal.
     */
    static final int MAX_NAME_CHARS = 80;
    static final int MAX_CONTENT_CHARS = 3000;

    /**
     * Loading and optimizing are plain LiveData so their last state is replayed; the outcome
     * streams are one-shot events.
     */
    private final MutableLiveData<Boolean> _loading = new MutableLiveData<>(false);
    final LiveData<Boolean> loading = _loading;

    private final SingleLiveEvent<String> _errorEvent = new SingleLiveEvent<>();
    final LiveData<String> errorEvent = _errorEvent;

    private final SingleLiveEvent<Long> _saveSuccessEvent = new SingleLiveEvent<>();
    final LiveData<Long> saveSuccessEvent = _saveSuccessEvent;

    private final SingleLiveEvent<Void> _deleteSuccessEvent = new SingleLiveEvent<>();
    final LiveData<Void> deleteSuccessEvent = _deleteSuccessEvent;

    private final SingleLiveEvent<String> _optimizeSuccessEvent = new SingleLiveEvent<>();
    final LiveData<String> optimizeSuccessEvent = _optimizeSuccessEvent;

    private final SingleLiveEvent<TemplateDetail> _detailLoadedEvent = new SingleLiveEvent<>();
    final LiveData<TemplateDetail> detailLoadedEvent = _detailLoadedEvent;

    private final SingleLiveEvent<String> _loadFailedEvent = new SingleLiveEvent<>();
    final LiveData<String> loadFailedEvent = _loadFailedEvent;

    private final MutableLiveData<Boolean> _optimizing = new MutableLiveData<>(false);
    final LiveData<Boolean> optimizing = _optimizing;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public CustomTemplateEditViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * A successful response with data yields the "name" and "content" map values as strings, with
     * "" for a missing key. Any other outcome, including an error, emits loadFailedEvent.
     */
    void loadTemplateDetail(Long id) {
        _loading.setValue(true);
        disposables.add(App.getInstance().getRestAPI()
                .apiService()
                .getCustomTemplateDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _loading.setValue(false))
                .subscribe(response -> {
                    if (response.isSuccess() && response.data != null) {
                        Object nameValue = response.data.get("name");
                        Object contentValue = response.data.get("content");
                        String detailName = nameValue == null ? "" : nameValue.toString();
                        String detailContent = contentValue == null ? "" : contentValue.toString();
                        _detailLoadedEvent.setValue(new TemplateDetail(detailName, detailContent));
                    } else {
                        _loadFailedEvent.setValue(getString(R.string.custom_template_load_failed));
                    }
                }, throwable -> _loadFailedEvent.setValue(getString(R.string.custom_template_load_failed))));
    }

    void saveTemplate(Long id, String name, String content) {
        // Validates trimmed input and checks the name first, so when both are blank only the
        // name-required error is shown.
        String trimmedName = name == null ? "" : name.trim();
        String trimmedContent = content == null ? "" : content.trim();
        if (TextUtils.isEmpty(trimmedName)) {
            _errorEvent.setValue(getString(R.string.custom_template_name_required));
            return;
        }
        if (TextUtils.isEmpty(trimmedContent)) {
            _errorEvent.setValue(getString(R.string.custom_template_content_required));
            return;
        }

        _loading.setValue(true);
        disposables.add(App.getInstance().getRestAPI()
                .apiService()
                .saveCustomTemplate(new SaveCustomTemplateDto(id, trimmedName, trimmedContent))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _loading.setValue(false))
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        // response.data is forwarded as the saved template's id.
                        _saveSuccessEvent.setValue(response.data);
                    } else {
                        // For a rejected request the server's message is shown; the fixed
                        // save-failed text is used only when the call itself errors.
                        _errorEvent.setValue(response.message);
                    }
                }, throwable -> _errorEvent.setValue(getString(R.string.custom_template_save_failed))));
    }

    void deleteTemplate(Long id) {
        _loading.setValue(true);
        disposables.add(App.getInstance().getRestAPI()
                .apiService()
                .deleteCustomTemplate(String.valueOf(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _loading.setValue(false))
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        // Emits with no value; observers only react to the event itself.
                        _deleteSuccessEvent.call();
                    } else {
                        _errorEvent.setValue(response.message);
                    }
                }, throwable -> _errorEvent.setValue(getString(R.string.custom_template_delete_failed))));
    }

    void optimizeContent(String content) {
        // An empty content is rejected before any request, reusing the content-required message.
        String trimmedContent = content == null ? "" : content.trim();
        if (TextUtils.isEmpty(trimmedContent)) {
            _errorEvent.setValue(getString(R.string.custom_template_content_required));
            return;
        }

        _optimizing.setValue(true);
        disposables.add(App.getInstance().getRestAPI()
                .apiService()
                .aiOptimization(new TermsInfo(trimmedContent))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _optimizing.setValue(false))
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        // The optimized text is taken from the response data's content field.
                        _optimizeSuccessEvent.setValue(response.data.content);
                    } else {
                        _errorEvent.setValue(response.message);
                    }
                }, throwable -> _errorEvent.setValue(getString(R.string.custom_template_optimize_failed))));
    }

    @Override
    protected void onCleared() {
        // clear disposes every pending subscription, so no callback writes to the events after the
        // view model is gone.
        disposables.clear();
    }

    /**
     * Immutable pair for one loaded template. When built by loadTemplateDetail, neither field is
     * null.
     */
    static class TemplateDetail {
        final String name;
        final String content;

        TemplateDetail(String name, String content) {
            this.name = name;
            this.content = content;
        }
    }
}
