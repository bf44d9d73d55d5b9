/*
 * Backs a preferences screen. It loads the saved Preference, several dictionary lists from the
 * REST API and an industry-category config from assets in one zipped request, then builds cached
 * picker lists in which a DictGroup header precedes the DictGroup.Dict entries of each section.
 * The keys stored in the Preference are then resolved against those lists to publish the selected
 * Dict objects through LiveData. Plain setters update the LiveData and the shared Preference and
 * upload it at once, while the setters ending in 2 change local state only. The caches and
 * currentPreference stay null until the first load succeeds, so setters and pickers depend on
 * loadPreference finishing first.
 */
package com.obreren.ai.app.ui.preference;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.data.entity.IndustryConfig;
import com.obreren.ai.app.data.entity.Preference;
import com.obreren.ai.app.data.entity.RecordDetail;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.LocaleUtils;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import timber.log.Timber;

/**
 * 偏好设置 ViewModel
 */
public class PreferenceViewModel extends BaseViewModel {
    /**
     * Dictionary type codes passed to getDict; each code fetches one server list.
     */
    private static final String DICT_MODEL_CODE = "model_code";
    private static final String DICT_TRANSFER_TYPE_OFTEN = "transfer_type_often";
    private static final String DICT_TRANSFER_TYPE = "transfer_type";
    private static final String DICT_TRANSLATE_TYPE_OFTEN = "translate_type_often";
    private static final String DICT_TRANSLATE_TYPE = "translate_type";
    private static final String DICT_SUMMARY_TEMPLATE = "summary_template";
    // 行业分类配置文件回退文件
    private static final String ASSET_CONFIG_FALLBACK = "industry_categories_en.json";
    /**
     * Holds every subscription so onCleared can drop them all together and no callback touches
     * LiveData afterwards.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    // 数据
    private final MutableLiveData<Boolean> _autoSummaryEnabled = new MutableLiveData<>();
    public final LiveData<Boolean> autoSummaryEnabled = _autoSummaryEnabled;
    private final MutableLiveData<Boolean> _speakerLabelEnabled = new MutableLiveData<>();
    public final LiveData<Boolean> speakerLabelEnabled = _speakerLabelEnabled;
    private final MutableLiveData<DictGroup.Dict> _inputLanguage = new MutableLiveData<>();
    public final LiveData<DictGroup.Dict> inputLanguage = _inputLanguage;
    private final MutableLiveData<DictGroup.Dict> _summaryLanguage = new MutableLiveData<>();
    public final LiveData<DictGroup.Dict> summaryLanguage = _summaryLanguage;
    private final MutableLiveData<DictGroup.Dict> _summaryTemplate = new MutableLiveData<>();
    public final LiveData<DictGroup.Dict> summaryTemplate = _summaryTemplate;
    private final MutableLiveData<DictGroup.Dict> _translationLanguage = new MutableLiveData<>();
    public final LiveData<DictGroup.Dict> translationLanguage = _translationLanguage;
    private final MutableLiveData<DictGroup.Dict> _appLanguage = new MutableLiveData<>();
    public final LiveData<DictGroup.Dict> appLanguage = _appLanguage;
    private final MutableLiveData<DictGroup.Dict> _aiModel = new MutableLiveData<>();
    public final LiveData<DictGroup.Dict> aiModel = _aiModel;
    private final MutableLiveData<String> _industryLabel = new MutableLiveData<>();
    public final LiveData<String> industryLabel = _industryLabel;
    private final MutableLiveData<IndustryConfig> _industryConfig = new MutableLiveData<>();
    public final LiveData<IndustryConfig> industryConfig = _industryConfig;
    /**
     * Starts false; loadPreference and refreshSummaryTemplates set it true and clear it in both
     * their success and error callbacks.
     */
    private final MutableLiveData<Boolean> _loading = new MutableLiveData<>(false);
    public final LiveData<Boolean> loading = _loading;
    /**
     * Receives the server message of an unsuccessful response, or the text NetworkErrorHandler
     * derives from a throwable.
     */
    private final SingleLiveEvent<String> _errorEvent = new SingleLiveEvent<>();
    public final LiveData<String> errorEvent = _errorEvent;
    /**
     * Holds only the Dict entries of the model cache, with any header objects filtered out.
     */
    private final MutableLiveData<List<DictGroup.Dict>> _aiModelList = new MutableLiveData<>();
    public final LiveData<List<DictGroup.Dict>> aiModelList = _aiModelList;
    private final MutableLiveData<List<DictGroup.Dict>> _summaryTemplateList = new MutableLiveData<>();
    public final LiveData<List<DictGroup.Dict>> summaryTemplateList = _summaryTemplateList;
    /**
     * These caches are mixed lists of header and entry objects for the pickers; each stays null
     * until the first successful load and is replaced wholesale, never edited in place.
     */
    private List<Serializable> _cachedInputLanguageData;
    private List<Serializable> _cachedSummaryLanguageData;
    private List<Serializable> _cachedTranslationLanguageData;
    private List<Serializable> _cachedSummaryTemplateData;
    private List<Serializable> _cachedAppLanguageData;
    private List<Serializable> _cachedAiModelData;
    /**
     * The one Preference object that every setter mutates and that submitPreference uploads; it is
     * null until the zip in loadPreference completes.
     */
    private Preference currentPreference;
    /**
     * Set through setRd and read by setPreference.
     */
    private RecordDetail rd;

    /**
     * Starts loading at once, so observers get data without an explicit call.
     */
    public PreferenceViewModel(Application application) {
        super(application);
        loadPreference();
    }

    /**
     * Also re-run after a successful app-language change, so header titles and synthetic entries
     * are rebuilt from the strings of the new locale.
     */
    public void loadPreference() {
        // Single.zip waits for all nine sources; if any one emits an error, the combiner never
        // runs, the caches keep their previous values (null on first load) and only the error
        // callback fires.
        _loading.setValue(true);

        // 一次性加载偏好设置和所有字典数据，合并后再刷新UI
        disposables.add(Single.zip(
                App.getInstance().getRestAPI().apiService().getPreference().observeOn(AndroidSchedulers.mainThread()),
                App.getInstance().getRestAPI().apiService().getDict(DICT_TRANSFER_TYPE_OFTEN).observeOn(AndroidSchedulers.mainThread()),
                App.getInstance().getRestAPI().apiService().getDict(DICT_TRANSFER_TYPE).observeOn(AndroidSchedulers.mainThread()),
                App.getInstance().getRestAPI().apiService().getDict(DICT_TRANSLATE_TYPE_OFTEN).observeOn(AndroidSchedulers.mainThread()),
                App.getInstance().getRestAPI().apiService().getDict(DICT_TRANSLATE_TYPE).observeOn(AndroidSchedulers.mainThread()),
                App.getInstance().getRestAPI().apiService().getDict(DICT_SUMMARY_TEMPLATE).observeOn(AndroidSchedulers.mainThread()),
                App.getInstance().getRestAPI().apiService().getSummaryTemplateDict().observeOn(AndroidSchedulers.mainThread()),
                App.getInstance().getRestAPI().apiService().getDict(DICT_MODEL_CODE).observeOn(AndroidSchedulers.mainThread()),
                Single.fromCallable(this::loadIndustryConfigInternal).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
                (prefResponse, inputCommonResponse, inputAllResponse,
                 translationCommonResponse, translationAllResponse,
                 summaryResponse, templateResponse, modelCodeResponse, industryConfig) -> {
                    // 设置偏好
                    if (prefResponse.isSuccess()) {
                        // On failure a blank Preference is used, so the code that follows and the
                        // setters never see a null currentPreference.
                        currentPreference = prefResponse.data;
                    } else {
                        currentPreference = new Preference();
                    }
                    // appLanguage 默认值
                    if (TextUtils.isEmpty(currentPreference.appLanguage)) {
                        // The defaults "system", "transcription" and "auto" equal the keys of the
                        // synthetic first entries added to the app-language, summary-language and
                        // model lists, so an unset field still resolves to a selectable entry.
                        currentPreference.appLanguage = "system";
                    }
                    // summaryLanguage 默认值：未设置时与转写一致
                    if (TextUtils.isEmpty(currentPreference.summaryLanguage)) {
                        currentPreference.summaryLanguage = "transcription";
                    }
                    // aiModel 默认值
                    if (TextUtils.isEmpty(currentPreference.model)) {
                        currentPreference.model = "auto";
                    }

                    // 行业分类配置
                    _industryConfig.postValue(industryConfig);

                    // 转写语言
                    List<Serializable> inputData = new ArrayList<>();
                    // Layout is "common" header, common entries, "all" header, all entries.
                    // Headers are added even when a request fails, so with 3 common and 40 other
                    // entries the list has 45 items, and a failed call leaves a header with
                    // nothing under it.
                    inputData.add(new DictGroup(getString(R.string.preference_item_group_common)));
                    if (inputCommonResponse.isSuccess())
                        inputData.addAll(inputCommonResponse.data);
                    inputData.add(new DictGroup(getString(R.string.preference_item_group_all)));
                    if (inputAllResponse.isSuccess())
                        inputData.addAll(inputAllResponse.data);
                    _cachedInputLanguageData = inputData;

                    // 翻译语言
                    List<Serializable> translationData = new ArrayList<>();
                    // Same two-section layout as the input-language list, built from the two
                    // translation dictionaries.
                    translationData.add(new DictGroup(getString(R.string.preference_item_group_common)));
                    if (translationCommonResponse.isSuccess())
                        translationData.addAll(translationCommonResponse.data);
                    translationData.add(new DictGroup(getString(R.string.preference_item_group_all)));
                    if (translationAllResponse.isSuccess())
                        translationData.addAll(translationAllResponse.data);
                    _cachedTranslationLanguageData = translationData;

                    // 总结语言列表：先添加「跟随转写」，再追加其他语言
                    List<Serializable> summaryLangData = new ArrayList<>();
                    // The synthetic "transcription" entry and the server entries are added only on
                    // success; a failed request leaves an empty list, so no summary language can
                    // be matched.
                    if (summaryResponse.isSuccess()) {
                        summaryLangData.add(new DictGroup.Dict(
                                null,
                                "transcription",
                                getString(R.string.preference_follow_transcription)));
                        summaryLangData.addAll(summaryResponse.data);
                    }
                    _cachedSummaryLanguageData = summaryLangData;

                    // 总结模板
                    List<Serializable> summaryTemplateData = new ArrayList<>();
                    if (templateResponse.isSuccess()) {
                        // A LinkedHashMap keeps module names in first-seen order. Items with
                        // module names A, B, A become header A, A1, A2, header B, B1. A null
                        // moduleName makes groupingBy throw, and RxJava routes that exception to
                        // the error callback.
                        Map<String, List<DictGroup.Dict>> groupedData = templateResponse.data.stream()
                                .collect(Collectors.groupingBy(
                                        i -> i.moduleName,
                                        LinkedHashMap::new,
                                        Collectors.toList()
                                ));
                        groupedData.forEach((key, group) -> {
                            summaryTemplateData.add(new DictGroup(key));
                            summaryTemplateData.addAll(group);
                        });
                    }
                    _cachedSummaryTemplateData = summaryTemplateData;

                    // AI模型列表
                    List<Serializable> aiModelData = new ArrayList<>();
                    if (modelCodeResponse.isSuccess()) {
                        // The synthetic "auto" entry is added first and only together with a
                        // successful server list.
                        aiModelData.add(new DictGroup.Dict(null, "auto", getString(R.string.preference_option_auto)));
                        aiModelData.addAll(modelCodeResponse.data);
                    }
                    _cachedAiModelData = aiModelData;

                    // App语言列表
                    buildAppLanguageList();

                    // The value is only a completion signal; every result has already been stored
                    // in fields above.
                    return true;
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The boolean result is ignored; everything is read from the cached fields.
                    _loading.setValue(false);

                    // 更新LiveData
                    if (_cachedAiModelData != null) {
                        // Headers are stripped so the list holds only selectable entries;
                        // Stream.toList returns an unmodifiable list.
                        _aiModelList.setValue(_cachedAiModelData.stream()
                                .filter(item -> item instanceof DictGroup.Dict)
                                .map(item -> (DictGroup.Dict) item)
                                .toList());
                    }
                    if (_cachedSummaryTemplateData != null) {
                        _summaryTemplateList.setValue(_cachedSummaryTemplateData.stream()
                                .filter(item -> item instanceof DictGroup.Dict)
                                .map(item -> (DictGroup.Dict) item)
                                .toList());
                    }

                    // The industry label is taken straight from the preference with no dictionary
                    // lookup.
                    _industryLabel.setValue(currentPreference.label);

                    // 用最新偏好匹配值缓存，填充选中状态
                    setPreference();
                }, throwable -> {
                    // Clearing loading here keeps the progress state from sticking when any of the
                    // zipped requests fails.
                    _loading.setValue(false);
                    _errorEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    /**
     * 加载行业分类配置，同步执行
     */
    private IndustryConfig loadIndustryConfigInternal() {
        // 根据当前语言选择配置文件
        String lang = LocaleUtils.getAcceptLanguage();
        // Only the five listed codes have localized assets; any other value, such as "en" or "fr",
        // selects the English file. For example, "ja" gives "industry_categories_ja.json".
        String assetName = switch (lang) {
            case "zh", "ja", "ko", "de", "es" -> "industry_categories_" + lang + ".json";
            default -> ASSET_CONFIG_FALLBACK;
        };
        // 尝试读取对应语言的配置文件
        IndustryConfig config = readIndustryConfigFromAsset(assetName);
        // A localized file that is missing or fails to parse falls back to the English asset.
        if (config == null) {
            // 回退到英文版本
            config = readIndustryConfigFromAsset(ASSET_CONFIG_FALLBACK);
        }
        // Never returns null, because a null result from Single.fromCallable would be emitted as
        // an error and fail the whole zip.
        return config != null ? config : new IndustryConfig();
    }

    /**
     * 从 assets 目录读取指定文件名的配置，并解析为 IndustryConfig
     */
    private IndustryConfig readIndustryConfigFromAsset(String assetName) {
        // Try-with-resources closes the stream; any exception, whether a missing asset or bad
        // JSON, is logged and turned into a null result for the caller's fallback.
        try (InputStream is = getApplication().getAssets().open(assetName)) {
            // The buffer is sized from available() and filled by a single read, and only the count
            // actually read is decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            int read = is.read(buffer);
            String json = new String(buffer, 0, read, StandardCharsets.UTF_8);
            return new Gson().fromJson(json, IndustryConfig.class);
        } catch (Exception e) {
            Timber.w(e, "Failed to read industry config asset: %s", assetName);
            return null;
        }
    }

    /**
     * 匹配偏好设置中的 key 到缓存的 Dict 对象，更新 LiveData
     */
    private void matchPreferenceWithDicts() {
        // Returns early when setRd runs before the load finishes; the load completion calls
        // setPreference again and matching happens then.
        if (currentPreference == null) return;

        // 自动总结
        _autoSummaryEnabled.setValue(currentPreference.autoSummary);

        // 说话人标记
        _speakerLabelEnabled.setValue(currentPreference.speakerLabel);

        // 转写语言
        findDictByKey(_cachedInputLanguageData, currentPreference.inputLanguage)
                .ifPresent(_inputLanguage::setValue);

        // 总结语言
        findDictByKey(_cachedSummaryLanguageData, currentPreference.summaryLanguage)
                .ifPresent(_summaryLanguage::setValue);

        // 总结模板
        findDictByKey(_cachedSummaryTemplateData, currentPreference.summaryTemplate)
                .ifPresentOrElse(_summaryTemplate::setValue, () -> {
                    // An unknown or empty template key is replaced by "default" in
                    // currentPreference itself, so the next submit sends "default". If that key is
                    // missing too, the template LiveData is left unchanged.
                    currentPreference.summaryTemplate = "default";
                    findDictByKey(_cachedSummaryTemplateData, currentPreference.summaryTemplate)
                            .ifPresent(_summaryTemplate::setValue);
                });

        // 翻译语言
        findDictByKey(_cachedTranslationLanguageData, currentPreference.translationLanguage)
                .ifPresent(_translationLanguage::setValue);

        // App语言
        findDictByKey(_cachedAppLanguageData, currentPreference.appLanguage)
                .ifPresent(_appLanguage::setValue);

        // AI模型
        findDictByKey(_cachedAiModelData, currentPreference.model)
                .ifPresent(_aiModel::setValue);
    }

    /**
     * 从 Dict 列表中根据 key 查找匹配的 Dict
     */
    private Optional<DictGroup.Dict> findDictByKey(List<Serializable> list, String key) {
        // Returns empty before the caches exist or for an empty key. Header objects are skipped,
        // and the first match wins: a language listed both under common and under all resolves to
        // the entry in the common section, which comes first.
        if (list == null || TextUtils.isEmpty(key)) return Optional.empty();
        return list.stream()
                .filter(item -> item instanceof DictGroup.Dict)
                .map(item -> (DictGroup.Dict) item)
                .filter(dict -> TextUtils.equals(dict.dictKey, key))
                .findFirst();
    }

    /**
     * Each plain setter updates the LiveData first, then mutates currentPreference and uploads it.
     * Nothing is rolled back if the upload fails, and currentPreference must already be loaded.
     */
    public void setAutoSummaryEnabled(boolean isEnabled) {
        _autoSummaryEnabled.setValue(isEnabled);
        currentPreference.autoSummary = isEnabled;

        submitPreference(currentPreference);
    }

    public void setSpeakerLabelEnabled(boolean isEnabled) {
        _speakerLabelEnabled.setValue(isEnabled);
        currentPreference.speakerLabel = isEnabled;

        submitPreference(currentPreference);
    }

    /**
     * Only dictKey is stored in the preference; the label is recovered later through
     * findDictByKey.
     */
    public void setInputLanguage(DictGroup.Dict item) {
        _inputLanguage.setValue(item);
        currentPreference.inputLanguage = item.dictKey;

        submitPreference(currentPreference);
    }

    public void setSummaryLanguage(DictGroup.Dict item) {
        _summaryLanguage.setValue(item);
        currentPreference.summaryLanguage = item.dictKey;

        submitPreference(currentPreference);
    }

    public void setSummaryTemplate(DictGroup.Dict item) {
        _summaryTemplate.setValue(item);
        currentPreference.summaryTemplate = item.dictKey;

        submitPreference(currentPreference);
    }

    public void setTranslationLanguage(DictGroup.Dict item) {
        _translationLanguage.setValue(item);
        currentPreference.translationLanguage = item.dictKey;

        submitPreference(currentPreference);
    }

    /**
     * Passes true, so a successful upload also changes the app locale and reloads every list.
     */
    public void setAppLanguage(DictGroup.Dict item) {
        _appLanguage.setValue(item);
        currentPreference.appLanguage = item.dictKey;

        submitPreference(currentPreference, true);
    }

    public void setAiModel(DictGroup.Dict item) {
        _aiModel.setValue(item);
        currentPreference.model = item.dictKey;

        submitPreference(currentPreference);
    }

    /**
     * Call order does not matter: setPreference applies rd only once currentPreference exists, and
     * the load completion calls setPreference again.
     */
    public void setRd(RecordDetail rd) {
        this.rd = rd;
        setPreference();
    }

    private void setPreference() {
        // rd overrides the in-memory preference only when its status is 2 and the preference is
        // loaded, and nothing is uploaded here. Empty values in rd get the same defaults as in
        // loadPreference and are written back into rd. The model is lowercased, so "AUTO" matches
        // the "auto" key.
        if (rd != null && rd.status == 2 && currentPreference != null) {
            if (TextUtils.isEmpty(rd.summaryLanguage))
                rd.summaryLanguage = "transcription";
            if (TextUtils.isEmpty(rd.model))
                rd.model = "auto";

            currentPreference.speakerLabel = rd.speakerLabel;
            currentPreference.inputLanguage = rd.transcriptLanguage;
            currentPreference.summaryLanguage = rd.summaryLanguage;
            currentPreference.summaryTemplate = rd.summarizeTemplate;
            currentPreference.model = rd.model.toLowerCase();
        }

        matchPreferenceWithDicts();
    }

    /**
     * The setters ending in 2 change only the LiveData and currentPreference. Their values reach
     * the server only if a later plain setter submits the same shared object.
     */
    public void setSpeakerLabelEnabled2(boolean isEnabled) {
        _speakerLabelEnabled.setValue(isEnabled);
        currentPreference.speakerLabel = isEnabled;
    }

    public void setInputLanguage2(DictGroup.Dict item) {
        _inputLanguage.setValue(item);
        currentPreference.inputLanguage = item.dictKey;
    }

    public void setSummaryLanguage2(DictGroup.Dict item) {
        _summaryLanguage.setValue(item);
        currentPreference.summaryLanguage = item.dictKey;
    }

    public void setSummaryTemplate2(DictGroup.Dict item) {
        _summaryTemplate.setValue(item);
        currentPreference.summaryTemplate = item.dictKey;
    }

    public void setTranslationLanguage2(DictGroup.Dict item) {
        _translationLanguage.setValue(item);
        currentPreference.translationLanguage = item.dictKey;
    }

    public void setAiModel2(DictGroup.Dict item) {
        _aiModel.setValue(item);
        currentPreference.model = item.dictKey;
    }

    /**
     * Sets the industry label; like the other setters ending in 2, it does not submit.
     */
    public void setIndustryLabel2(String label) {
        _industryLabel.setValue(label);
        currentPreference.label = label;
    }

    /**
     * 提交偏好设置到服务器
     */
    private void submitPreference(Preference preference) {
        submitPreference(preference, false);
    }

    /**
     * When isU is true, a successful response applies preference.appLanguage as the locale and
     * schedules a full reload.
     */
    private void submitPreference(Preference preference, boolean isU) {
        // 提交时用 null 表示与转写一致
        if ("transcription".equals(currentPreference.summaryLanguage))
            currentPreference.summaryLanguage = null;

        // The "transcription" key is sent as null. currentPreference, which every caller here
        // passes as preference, keeps null afterwards until loadPreference restores the default.
        disposables.add(App.getInstance().getRestAPI().apiService().updatePreference(preference)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // An unsuccessful response only surfaces its message; the local values set by
                    // the setter remain.
                    if (!response.isSuccess()) {
                        _errorEvent.setValue(response.message);
                        return;
                    }
                    // delay runs on RxJava's computation scheduler, so observeOn switches back to
                    // the main thread before loadPreference calls setValue, which requires it. The
                    // reload starts 500 ms after the locale call.
                    if (isU) {
                        // 更新本地语言
                        LocaleUtils.setLocale(preference.appLanguage);
                        // 设置语言后，延迟重新加载数据
                        disposables.add(Single.just(true)
                                .delay(500, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMapCompletable(m ->
                                        Completable.fromAction(this::loadPreference)
                                )
                                .subscribe());
                    }
                }, throwable -> _errorEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable))));
    }

    /**
     * Returns the cached list itself, not a copy; it is null before the first load.
     */
    public List<Serializable> getInputLanguagePickerData() {
        return _cachedInputLanguageData;
    }

    public List<Serializable> getSummaryLanguagePickerData() {
        return _cachedSummaryLanguageData;
    }

    /**
     * Unlike the other picker getters, this returns a fresh ArrayList that is never null, so
     * callers can change it without touching the cache.
     */
    public ArrayList<Serializable> getSummaryLanguagePickerDataArray() {
        return _cachedSummaryLanguageData == null ? new ArrayList<>() : new ArrayList<>(_cachedSummaryLanguageData);
    }

    /** 根据 dictKey 从缓存的总结语言列表中查找总结语言 */
    public DictGroup.Dict findSummaryLanguageByKey(String dictKey) {
        // Returns null both before the load and when no entry has that key.
        return findDictByKey(_cachedSummaryLanguageData, dictKey).orElse(null);
    }

    public List<Serializable> getTranslationLanguagePickerData() {
        return _cachedTranslationLanguageData;
    }

    public List<Serializable> getSummaryTemplatePickerData() {
        return _cachedSummaryTemplateData;
    }

    public List<Serializable> getAppLanguagePickerData() {
        return _cachedAppLanguageData;
    }

    /**
     * The selected getters return the current LiveData values, which stay null until a key has
     * been matched or set.
     */
    public DictGroup.Dict getSelectedInputLanguage() {
        return _inputLanguage.getValue();
    }

    public DictGroup.Dict getSelectedSummaryLanguage() {
        return _summaryLanguage.getValue();
    }

    public DictGroup.Dict getSelectedTranslationLanguage() {
        return _translationLanguage.getValue();
    }

    public DictGroup.Dict getSelectedSummaryTemplate() {
        return _summaryTemplate.getValue();
    }

    public DictGroup.Dict getSelectedAppLanguage() {
        return _appLanguage.getValue();
    }

    /**
     * Returns the shared object; changes made to it by a caller are included in the next submit.
     */
    public Preference getCurrentPreference() {
        return currentPreference;
    }

    /**
     * A fixed list of seven entries with "system" first, matching the default given in
     * loadPreference; labels come from string resources at build time.
     */
    private void buildAppLanguageList() {
        LocaleUtils.getLocalizedContext(getApplication());
        List<Serializable> data = new ArrayList<>();

        data.add(new DictGroup.Dict(null, "system",
                getString(R.string.preference_follow_system)));
        data.add(new DictGroup.Dict(null, "zh",
                getString(R.string.preference_app_language_chinese)));
        data.add(new DictGroup.Dict(null, "en",
                getString(R.string.preference_app_language_english)));
        data.add(new DictGroup.Dict(null, "ja",
                getString(R.string.preference_app_language_japanese)));
        data.add(new DictGroup.Dict(null, "ko",
                getString(R.string.preference_app_language_korean)));
        data.add(new DictGroup.Dict(null, "de",
                getString(R.string.preference_app_language_german)));
        data.add(new DictGroup.Dict(null, "es",
                getString(R.string.preference_app_language_spanish)));

        _cachedAppLanguageData = data;
    }

    /**
     * Refetches only the template dictionary and regroups it the same way loadPreference does.
     */
    public void refreshSummaryTemplates() {
        _loading.setValue(true);

        disposables.add(App.getInstance().getRestAPI().apiService().getSummaryTemplateDict()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    _loading.setValue(false);
                    // A failed response or null data clears loading but posts no error event and
                    // leaves the caches unchanged.
                    if (response.isSuccess() && response.data != null) {
                        List<Serializable> list = new ArrayList<>();

                        Map<String, List<DictGroup.Dict>> groupedData = response.data.stream()
                                .collect(Collectors.groupingBy(
                                        i -> i.moduleName,
                                        LinkedHashMap::new,
                                        Collectors.toList()
                                ));
                        groupedData.forEach((key, group) -> {
                            list.add(new DictGroup(key));
                            list.addAll(group);
                        });

                        _cachedSummaryTemplateData = list;
                        // Publishes the raw response order, unlike loadPreference, which publishes
                        // the grouped order. Raw A1, B1, A2 stays in that order here, but
                        // loadPreference would give A1, A2, B1.
                        _summaryTemplateList.setValue(response.data);
                        // Rematches so the selected template follows the new list; a key that no
                        // longer exists falls back to "default".
                        matchPreferenceWithDicts();
                    }
                }, throwable -> {
                    _loading.setValue(false);
                    _errorEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                }));
    }

    @Override
    protected void onCleared() {
        // Disposes every pending request and the delayed reload, so no callback writes to LiveData
        // after the ViewModel is cleared.
        disposables.clear();
    }
}
