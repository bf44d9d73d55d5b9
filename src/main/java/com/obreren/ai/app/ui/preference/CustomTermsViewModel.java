/*
 * Holds the editable custom-term list and syncs it with a remote API. It loads the list when
 * constructed and saves a trimmed list with blanks removed. Every edit copies the current list,
 * changes the copy and publishes it, so observers always receive a new list instance.
 * originalTerms keeps the last loaded or saved list for the unsaved-changes and no-op-save checks.
 * loading brackets each request, and failures arrive as one-shot error events.
 */
package com.obreren.ai.app.ui.preference;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.TermsInfo;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CustomTermsViewModel extends BaseViewModel {

    /**
     * MAX_TERMS is checked only in addEmptyTerm, so a loaded list is not trimmed to it.
     * MAX_TERM_CHARS is applied by the activity's input filter.
     */
    public static final int MAX_TERMS = 100;
    public static final int MAX_TERM_CHARS = 40;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<List<String>> _terms = new MutableLiveData<>(new ArrayList<>());
    final LiveData<List<String>> terms = _terms;
    private final MutableLiveData<Boolean> _loading = new MutableLiveData<>(false);
    final LiveData<Boolean> loading = _loading;
    private final SingleLiveEvent<String> _errorEvent = new SingleLiveEvent<>();
    final LiveData<String> errorEvent = _errorEvent;
    private final SingleLiveEvent<Void> _saveSuccessEvent = new SingleLiveEvent<>();
    final LiveData<Void> saveSuccessEvent = _saveSuccessEvent;
    private final MutableLiveData<Boolean> _isDirty = new MutableLiveData<>(false);
    final LiveData<Boolean> isDirty = _isDirty;

    /**
     * Baseline for comparisons. After a load it holds the remote list as received; after a save it
     * holds the normalized list that was sent.
     */
    private final List<String> originalTerms = new ArrayList<>();

    public CustomTermsViewModel(Application application) {
        super(application);
        loadCustomTerms();
    }

    private void loadCustomTerms() {
        _loading.setValue(true);
        disposables.add(App.getInstance().getRestAPI().apiService()
                .getCustomTerms()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _loading.setValue(false))
                .subscribe(response -> {
                    if (!response.isSuccess()) {
                        _errorEvent.setValue(getString(R.string.custom_terms_load_failed));
                        return;
                    }

                    List<String> remoteTerms = response.data == null
                            ? new ArrayList<>()
                            : new Gson().fromJson(response.data.content, new TypeToken<List<String>>() {}.getType());
                    originalTerms.clear();
                    originalTerms.addAll(remoteTerms);

                    // An empty remote list shows one blank row so there is a field to type in,
                    // while originalTerms stays empty; hasUnsavedChanges treats that exact state
                    // as unchanged.
                    if (remoteTerms.isEmpty()) {
                        _terms.setValue(new ArrayList<>(List.of("")));
                    } else {
                        _terms.setValue(new ArrayList<>(remoteTerms));
                    }
                    _isDirty.setValue(false);
                }, throwable -> _errorEvent.setValue(getString(R.string.custom_terms_load_failed))));
    }

    void addEmptyTerm() {
        List<String> currentTerms = new ArrayList<>(getCurrentTerms());
        if (currentTerms.size() >= MAX_TERMS) {
            _errorEvent.setValue(getString(R.string.custom_terms_limit_error, MAX_TERMS));
            return;
        }
        currentTerms.add("");
        _terms.setValue(currentTerms);
        _isDirty.setValue(true);
    }

    void updateTerm(int index, String value) {
        List<String> currentTerms = new ArrayList<>(getCurrentTerms());
        if (index < 0 || index >= currentTerms.size()) {
            return;
        }

        String newValue = value == null ? "" : value;
        String oldValue = currentTerms.get(index);
        // Unchanged text publishes nothing, which stops the activity's rebind from echoing back
        // into another update.
        if (!TextUtils.equals(oldValue, newValue)) {
            currentTerms.set(index, newValue);
            _terms.setValue(currentTerms);
            _isDirty.setValue(true);
        }
    }

    void removeTermAt(int index) {
        List<String> currentTerms = new ArrayList<>(getCurrentTerms());
        if (index < 0 || index >= currentTerms.size()) {
            return;
        }
        currentTerms.remove(index);
        // The list never becomes empty; removing the last row leaves one blank row.
        if (currentTerms.isEmpty()) {
            currentTerms.add("");
        }
        _terms.setValue(currentTerms);
        _isDirty.setValue(true);
    }

    void saveTerms() {
        // Example: baseline ["a"] and current ["a ", ""] normalize to ["a"], so success is
        // reported with no request. hasUnsavedChanges still returns true for that raw list.
        List<String> termsToSave = normalizeTerms(getCurrentTerms());
        if (termsToSave.equals(originalTerms)) {
            _saveSuccessEvent.setValue(null);
            return;
        }

        _loading.setValue(true);
        disposables.add(App.getInstance().getRestAPI().apiService()
                .saveCustomTerms(new TermsInfo(new Gson().toJson(termsToSave)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> _loading.setValue(false))
                .subscribe(response -> {
                    if (!response.isSuccess()) {
                        _errorEvent.setValue(getString(R.string.custom_terms_save_failed));
                        return;
                    }

                    originalTerms.clear();
                    originalTerms.addAll(termsToSave);
                    _isDirty.setValue(false);
                    _saveSuccessEvent.setValue(null);
                }, throwable -> _errorEvent.setValue(getString(R.string.custom_terms_save_failed))));
    }

    boolean hasUnsavedChanges() {
        // Compares the raw list, not the normalized one, so blank rows or extra whitespace count
        // as unsaved changes. The single placeholder row shown for an empty saved list does not.
        List<String> currentTerms = getCurrentTerms();
        if (originalTerms.isEmpty() && currentTerms.size() == 1 && TextUtils.isEmpty(currentTerms.get(0))) {
            return false;
        }
        return !currentTerms.equals(originalTerms);
    }

    /**
     * Uses the same trim-and-drop-blank rule as normalizeTerms. Example: ["a", " ", null] gives 1.
     */
    public int getValidCount(List<String> terms) {
        if (terms == null) {
            return 0;
        }
        int count = 0;
        for (String term : terms) {
            if (!TextUtils.isEmpty((term == null ? "" : term.trim()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the live list itself, so callers that modify it copy it first.
     */
    private List<String> getCurrentTerms() {
        List<String> terms = _terms.getValue();
        return terms == null ? new ArrayList<>() : terms;
    }

    private List<String> normalizeTerms(List<String> source) {
        List<String> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (String term : source) {
            String normalized = term == null ? "" : term.trim();
            if (TextUtils.isEmpty(normalized)) {
                continue;
            }
            result.add(normalized);
        }
        return result;
    }

    @Override
    protected void onCleared() {
        // Disposing pending requests stops their callbacks from touching LiveData after the view
        // model is cleared.
        disposables.clear();
    }
}
