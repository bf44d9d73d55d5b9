/*
 * Loads the category tree from a per-language JSON asset and fetches the user's saved preference
 * at the same time. It then prefills the selection from the stored label, drives the two-step
 * flow, and writes the chosen label back to the server. The activity reads the exposed LiveData
 * and calls the select, step and save methods. Step starts at 1 and moves only between 1 and 2.
 * The label is the two English keys joined by "~~", the same format prefillFromLabel parses. All
 * requests share one CompositeDisposable, which onCleared clears.
 */
package com.obreren.ai.app.ui.preference;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.data.entity.IndustryConfig;
import com.obreren.ai.app.data.entity.Level1Category;
import com.obreren.ai.app.data.entity.Level2Category;
import com.obreren.ai.app.data.entity.Preference;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.LocaleUtils;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class IndustryLabelViewModel extends BaseViewModel {

    /**
     * The English asset is used when the language has no asset of its own, and also when the
     * language-specific asset fails to read.
     */
    private static final String ASSET_CONFIG_FALLBACK = "industry_categories_en.json";
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Each state pairs a private MutableLiveData written only here with a package-visible
     * read-only LiveData that the activity observes.
     */
    private final MutableLiveData<IndustryConfig> _config = new MutableLiveData<>();
    final LiveData<IndustryConfig> config = _config;

    private final MutableLiveData<Integer> _step = new MutableLiveData<>(1);
    final LiveData<Integer> step = _step;

    private final MutableLiveData<Level1Category> _selectedLevel1 = new MutableLiveData<>();
    final LiveData<Level1Category> selectedLevel1 = _selectedLevel1;

    private final MutableLiveData<Level2Category> _selectedLevel2 = new MutableLiveData<>();
    final LiveData<Level2Category> selectedLevel2 = _selectedLevel2;

    private final MutableLiveData<Boolean> _loading = new MutableLiveData<>(false);
    final LiveData<Boolean> loading = _loading;

    private final SingleLiveEvent<String> _errorEvent = new SingleLiveEvent<>();
    final LiveData<String> errorEvent = _errorEvent;

    private final SingleLiveEvent<String> _saveSuccessEvent = new SingleLiveEvent<>();
    final LiveData<String> saveSuccessEvent = _saveSuccessEvent;

    /**
     * Holds the preference fetched at start-up, and only if that fetch succeeded. save writes the
     * new label into it and sends the whole object, so its other fields go back unchanged; if it
     * is null, a new Preference is sent instead.
     */
    private Preference currentPreference;

    public IndustryLabelViewModel(Application application) {
        super(application);
        initData();
    }

    private void initData() {
        _loading.setValue(true);
        // Both sources load on io threads and zip waits for both. A failed preference response
        // still yields the config, but an error from either source fails the whole zip, leaving
        // config unset.
        disposables.add(
                Single.zip(
                                Single.fromCallable(this::loadConfigInternal)
                                        .subscribeOn(Schedulers.io()),
                                App.getInstance()
                                        .getRestAPI()
                                        .apiService()
                                        .getPreference()
                                        .subscribeOn(Schedulers.io()),
                                (config, prefRes) -> {
                                    if (prefRes.isSuccess()) {
                                        currentPreference = prefRes.data;
                                    }
                                    return config;
                                }
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> _loading.setValue(false))
                        .subscribe(
                                config -> {
                                    _config.setValue(config);
                                    // Prefill must run after _config is set, because
                                    // prefillFromLabel reads the config back from _config.
                                    prefillFromLabel(currentPreference != null ? currentPreference.label : null);
                                },
                                error -> _errorEvent.setValue(NetworkErrorHandler.getErrorMessage(error))
                        )
        );
    }

    /**
     * Tries the language asset first, then the English asset, and finally an empty IndustryConfig.
     * It never returns null, which matters because RxJava treats a null from fromCallable as an
     * error.
     */
    private IndustryConfig loadConfigInternal() {
        IndustryConfig config = readConfigFromAsset(resolveLocaleAssetName());
        if (config == null) {
            config = readConfigFromAsset(ASSET_CONFIG_FALLBACK);
        }
        return config != null ? config : new IndustryConfig();
    }

    /**
     * For example, "ja" maps to "industry_categories_ja.json", while a language not listed, such
     * as "fr", gets the English asset.
     */
    private String resolveLocaleAssetName() {
        String lang = LocaleUtils.getAcceptLanguage();
        switch (lang) {
            case "zh":
            case "ko":
            case "ja":
            case "de":
            case "es":
                return "industry_categories_" + lang + ".json";
            default:
                return ASSET_CONFIG_FALLBACK;
        }
    }

    /**
     * Sizes the buffer from available() and reads the asset in one read call. Any failure, such as
     * a missing file or bad JSON, is logged and returns null so the caller can fall back.
     */
    private IndustryConfig readConfigFromAsset(String fileName) {
        try (InputStream inputStream = getApplication().getAssets().open(fileName)) {
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            int readCount = inputStream.read(buffer);
            String json = new String(buffer, 0, readCount, StandardCharsets.UTF_8);
            return new Gson().fromJson(json, IndustryConfig.class);
        } catch (Exception e) {
            Timber.w(e, "Failed to read asset: %s", fileName);
            return null;
        }
    }

    /**
     * The selections are taken from config.categories itself, so the activity's reference checks
     * recognize them.
     */
    private void prefillFromLabel(String label) {
        IndustryConfig config = _config.getValue();
        if (config == null || config.categories == null || TextUtils.isEmpty(label)) {
            return;
        }
        // Label is stored as "<level1 keyEn>~~<level2 keyEn>"
        String[] parts = label.split("~~");
        String level1KeyEn = parts[0];
        String level2KeyEn = parts.length > 1 ? parts[1] : null;
        Level1Category level1 = config.categories.stream()
                .filter(item -> matchesKeyEn(item.keyEn, level1KeyEn))
                .findFirst()
                .orElse(null);
        if (level1 == null) {
            return;
        }
        _selectedLevel1.setValue(level1);
        Level2Category level2 = level1.level2 != null ? level1.level2.stream()
                .filter(item -> matchesKeyEn(item.keyEn, level2KeyEn))
                .findFirst()
                .orElse(null) : null;
        _selectedLevel2.setValue(level2);
    }

    /**
     * Keys are compared after trimming, and an empty or null value on either side never matches.
     */
    private boolean matchesKeyEn(String keyEn, String raw) {
        if (TextUtils.isEmpty(keyEn) || TextUtils.isEmpty(raw)) {
            return false;
        }
        return TextUtils.equals(keyEn.trim(), raw.trim());
    }

    public void selectLevel1(Level1Category item) {
        _selectedLevel1.setValue(item);
    }

    public void selectLevel2(Level2Category item) {
        _selectedLevel2.setValue(item);
    }

    public void nextStep() {
        // Level 2 is cleared on advancing because the level-2 list changes with the level-1
        // choice.
        if (_step.getValue() == null || _step.getValue() != 1 || _selectedLevel1.getValue() == null) {
            return;
        }
        _selectedLevel2.setValue(null);
        _step.setValue(2);
    }

    public void prevStep() {
        if (_step.getValue() == null || _step.getValue() != 2) {
            return;
        }
        // Going back clears only level 2 and keeps level 1, so step 1 still shows the earlier
        // choice.
        _selectedLevel2.setValue(null);
        _step.setValue(1);
    }

    public void save() {
        Level1Category level1 = _selectedLevel1.getValue();
        Level2Category level2 = _selectedLevel2.getValue();
        if (level1 == null || level2 == null) {
            return;
        }
        // For example, keys "Retail" and "Grocery" give the label "Retail~~Grocery".
        String resolvedLabel = level1.keyEn + "~~" + level2.keyEn;
        Preference pref = currentPreference != null ? currentPreference : new Preference();
        pref.label = resolvedLabel;

        Map<String, Object> params = new HashMap<>();
        params.put("label", resolvedLabel);
        // The analytics event is sent before the request, so it is recorded even if the save
        // fails.
        MobclickAgent.onEventObject(getApplication(), "note_industry_preference_use", params);

        _loading.setValue(true);
        disposables.add(
                App.getInstance()
                        .getRestAPI()
                        .apiService()
                        .updatePreference(pref)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> _loading.setValue(false))
                        .subscribe(
                                data -> {
                                    // A success response emits the label so the activity can
                                    // return it; a failure response shows the server's message.
                                    if (data.isSuccess()) {
                                        _saveSuccessEvent.setValue(pref.label);
                                    } else {
                                        _errorEvent.setValue(data.message);
                                    }
                                },
                                error -> _errorEvent.setValue(NetworkErrorHandler.getErrorMessage(error))
                        )
        );
    }

    @Override
    protected void onCleared() {
        // Clearing disposes any request still in flight, so its callbacks do not write LiveData
        // after the view model is gone.
        disposables.clear();
    }
}
