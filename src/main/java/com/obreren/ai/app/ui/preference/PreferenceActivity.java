/*
 * Shows and edits the user's default note preferences. A ViewModel holds each value as LiveData,
 * and observeViewModel pushes every change into the matching row of the bound layout. Edits come
 * back three ways: switch and row taps call ViewModel setters directly, picker dialogs call
 * setters from their selection listener, and three sub-screens return results through
 * ActivityResultLaunchers registered in onCreate. The industry label is stored as a "~~"-joined
 * pair of English keys and is shown with localized names from the cached IndustryConfig when it
 * can be matched. Most row taps also log an analytics event.
 */
package com.obreren.ai.app.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.IntentCompat;
import androidx.lifecycle.ViewModelProvider;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.data.entity.IndustryConfig;
import com.obreren.ai.app.data.entity.Level1Category;
import com.obreren.ai.app.data.entity.Level2Category;
import com.obreren.ai.app.databinding.ActivityPreferenceBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.CommonPickerDialog;

import java.io.Serializable;
import java.util.List;

/**
 * 偏好设置页面（个人默认设置）
 *
 * <p>包含以下设置项：</p>
 * <ul>
 *   <li>自动转写概述（Switch）</li>
 *   <li>说话人标签（Switch）</li>
 *   <li>转写输入语言（选择）</li>
 *   <li>转写概述语言（选择）</li>
 *   <li>概述模板（跳转）</li>
 *   <li>转写翻译语言（选择）</li>
 *   <li>多语言（选择）</li>
 *   <li>AI 模型（跳转）</li>
 *   <li>所属行业标签（跳转）</li>
 *   <li>自定义术语（跳转）</li>
 * </ul>
 */
public class PreferenceActivity extends BaseActivity {

    /**
     * Inflated in onCreate before any setup method runs; every row, switch and value text below is
     * reached through it.
     */
    private ActivityPreferenceBinding binding;
    /**
     * Scoped to this activity through ViewModelProvider, so it outlives configuration changes and
     * holds the state that every listener reads and writes.
     */
    private PreferenceViewModel viewModel;

    // ==================== 跳转方法 ====================

    public static void start(Context context) {
        // Takes no extras; all values come from the ViewModel once the page is created.
        context.startActivity(new Intent(context, PreferenceActivity.class));
    }

    // ==================== 生命周期 ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPreferenceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // Must exist before the setup calls below, because their listeners and observers all reach
        // it.
        viewModel = new ViewModelProvider(this).get(PreferenceViewModel.class);

        // Launchers are registered during onCreate because registerForActivityResult must be
        // called before the activity starts; the row click handlers only launch them later.
        setupActivityResultLauncher();
        setupToolbar();
        setupAutoSummarySection();
        setupSpeakerLabelSection();
        setupPreferenceRows();
        // Observers are attached last. The setChecked calls they make fire the switch listeners,
        // which ignore them because the switch is not pressed.
        observeViewModel();
    }


    // ==================== ActivityResultLauncher ====================

    // Activity 跳转结果接收器（类字段，生命周期与 Activity 一致）
    private ActivityResultLauncher<Intent> aiModelLauncher;
    /**
     * Each launcher serves one sub-screen (AI model, summary template or industry label). Its
     * handler writes the returned value into the ViewModel, and the row then updates through its
     * observer.
     */
    private ActivityResultLauncher<Intent> summaryTemplateLauncher;
    private ActivityResultLauncher<Intent> industryLabelLauncher;

    /**
     * 注册 ActivityResultLauncher，统一处理子页面返回结果
     */
    private void setupActivityResultLauncher() {
        // AI 模型返回
        aiModelLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only an OK result that carries data is applied, so cancel or back keeps the
                    // current model. The extra itself may still be null and is passed on
                    // unchanged.
                    if (result.getResultCode() == android.app.Activity.RESULT_OK
                            && result.getData() != null) {
                        DictGroup.Dict model = IntentCompat.getSerializableExtra(
                                result.getData(), "selected_model",
                                DictGroup.Dict.class);
                        viewModel.setAiModel(model);
                    }
                });

        // 概述模板返回
        summaryTemplateLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The template refresh below runs on every return, OK or not, so the list is
                    // reloaded even when the user backs out.
                    if (result.getResultCode() == android.app.Activity.RESULT_OK
                            && result.getData() != null) {
                        // Unlike the AI model handler, a missing "selected_template" extra is not
                        // applied.
                        DictGroup.Dict template = IntentCompat.getSerializableExtra(
                                result.getData(), "selected_template",
                                DictGroup.Dict.class);
                        if (template != null) {
                            viewModel.setSummaryTemplate(template);
                        }
                    }
                    // 返回时刷新模板数据
                    viewModel.refreshSummaryTemplates();
                });

        // 所属行业标签返回
        industryLabelLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == android.app.Activity.RESULT_OK
                            && result.getData() != null) {
                        // The label arrives as the raw "~~"-joined string and is stored unchanged,
                        // including a null value.
                        String industryLabel = result.getData()
                                .getStringExtra("industry_label");
                        viewModel.setIndustryLabel2(industryLabel);
                    }
                });
    }

    // ==================== View 初始化 ====================

    private void setupToolbar() {
        // Routing through the back dispatcher lets any registered back callbacks run, just as they
        // do for system back.
        binding.toolbar.setNavigationOnClickListener(
                v -> getOnBackPressedDispatcher().onBackPressed());
    }

    /**
     * 初始化自动转写概述开关
     */
    private void setupAutoSummarySection() {
        // The extra getCurrentPreference check means a toggle made before preferences load only
        // changes the switch visually and saves nothing.
        binding.switchAutoSummary.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 仅在用户主动操作时更新，避免 setChecked 导致的回调覆盖
            if (buttonView.isPressed() && viewModel.getCurrentPreference() != null) {
                viewModel.setAutoSummaryEnabled(isChecked);
                MobclickAgent.onEvent(this, "note_preference_setting_auto_summary_use");
            }
        });
        // 整行可点击切换开关
        binding.rowAutoSummary.setOnClickListener(v -> {
            // Tapping the row outside the switch toggles it in code, so the switch is not pressed
            // and its own listener skips the save; this handler saves instead. Example: the switch
            // is off and the row is tapped, so toggle turns it on, isPressed is false, and
            // setAutoSummaryEnabled(true) plus one analytics event follow.
            binding.switchAutoSummary.toggle();
            // A touch presses the switch with the row, and its own listener saves that change.
            if (!binding.switchAutoSummary.isPressed() && viewModel.getCurrentPreference() != null) {
                viewModel.setAutoSummaryEnabled(binding.switchAutoSummary.isChecked());
                MobclickAgent.onEvent(this, "note_preference_setting_auto_summary_use");
            }
        });
    }

    /**
     * 初始化说话人标签开关
     */
    private void setupSpeakerLabelSection() {
        // Same pressed-and-loaded rule as the auto-summary switch, but no analytics event is
        // logged.
        binding.switchSpeakerLabel.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                if (viewModel.getCurrentPreference() != null) {
                    viewModel.setSpeakerLabelEnabled(isChecked);
                }
            }
        });
        // 整行可点击切换开关
        binding.rowSpeakerLabel.setOnClickListener(v -> {
            // Example: the switch is on and the row is tapped away from it, so it turns off and
            // setSpeakerLabelEnabled(false) is saved once here.
            binding.switchSpeakerLabel.toggle();
            // A touch presses the switch with the row, and its own listener saves that change.
            if (!binding.switchSpeakerLabel.isPressed() && viewModel.getCurrentPreference() != null) {
                viewModel.setSpeakerLabelEnabled(binding.switchSpeakerLabel.isChecked());
            }
        });
    }

    /**
     * 初始化各配置行点击事件
     */
    private void setupPreferenceRows() {
        // 转写输入语言
        binding.rowInputLanguage.setOnClickListener(v -> {
            // The event is logged even when the picker returns early because it has no options.
            showInputLanguagePicker();
            MobclickAgent.onEvent(v.getContext(), "note_transcription_language_use");
        });

        // 转写概述语言
        binding.rowSummaryLanguage.setOnClickListener(v -> {
            showSummaryLanguagePicker();
            MobclickAgent.onEvent(v.getContext(), "note_summary_language_use");
        });

        // 概述模板（跳转子页面）
        binding.rowSummaryTemplate.setOnClickListener(v -> {
            openSummaryTemplate();
            MobclickAgent.onEvent(v.getContext(), "note_summary_template_use");
        });

        // 转写翻译语言
        binding.rowTranslationLanguage.setOnClickListener(v -> {
            showTranslationLanguagePicker();
            MobclickAgent.onEvent(v.getContext(), "note_translation_language_use");
        });

        // APP语言
        binding.rowAppLanguage.setOnClickListener(v -> showAppLanguagePicker());

        // AI 模型（跳转子页面）
        binding.rowAiModel.setOnClickListener(v -> {
            // Launched through aiModelLauncher so the chosen model comes back to its result
            // handler.
            aiModelLauncher.launch(AiModelActivity.createIntent(this));
            MobclickAgent.onEvent(v.getContext(), "note_ai_model_use");
        });

        // 所属行业标签（跳转子页面）
        binding.rowIndustry.setOnClickListener(v -> {
            // The chosen label returns through industryLabelLauncher as a "~~"-joined string.
            industryLabelLauncher.launch(IndustryLabelActivity.createIntent(this));
            MobclickAgent.onEvent(v.getContext(), "note_preference_setting_click");
        });

        // 自定义术语（跳转子页面）
        binding.rowCustomTerms.setOnClickListener(v -> {
            // Started without a launcher, so this page receives no result from the custom terms
            // screen.
            CustomTermsActivity.start(this);
            MobclickAgent.onEvent(v.getContext(), "note_preference_custom_terms_click");
        });

    }

    /**
     * 观察 ViewModel 数据变化
     */
    private void observeViewModel() {
        // 页面级加载状态
        viewModel.loading.observe(this, isLoading -> {
            // The progress indicator for page-level loading is shown or hidden, following the
            // ViewModel flag.
            if (isLoading) showProgress();
            else hideProgress();
        });

        // 自动转写概述开关状态
        viewModel.autoSummaryEnabled.observe(this, enabled -> {
            // Null values are skipped. When the switch is off, its description text uses
            // font_disabled instead of font_secondary.
            if (enabled != null) {
                binding.switchAutoSummary.setChecked(enabled);
                binding.tvAutoSummaryDesc.setTextColor(
                        ContextCompat.getColor(this, enabled ? R.color.font_secondary : R.color.font_disabled));
            }
        });

        // 说话人标签开关状态
        viewModel.speakerLabelEnabled.observe(this, enabled -> {
            if (enabled != null) {
                binding.switchSpeakerLabel.setChecked(enabled);
                binding.tvSpeakerLabelDesc.setTextColor(
                        ContextCompat.getColor(this, enabled ? R.color.font_secondary : R.color.font_disabled));
            }
        });

        // 转写输入语言
        viewModel.inputLanguage.observe(this, item -> {
            // Each dictionary-backed row displays the item's dictValue as its current value.
            binding.tvInputLanguageValue.setText(item.dictValue);
        });

        // 转写概述语言
        viewModel.summaryLanguage.observe(this, item -> {
            binding.tvSummaryLanguageValue.setText(item.dictValue);
        });

        // 概述模板
        viewModel.summaryTemplate.observe(this, item -> {
            binding.tvSummaryTemplateValue.setText(item.dictValue);
        });

        // 转写翻译语言
        viewModel.translationLanguage.observe(this, item -> {
            binding.tvTranslationLanguageValue.setText(item.dictValue);
        });

        // APP语言
        viewModel.appLanguage.observe(this, item -> {
            binding.tvAppLanguageValue.setText(item.dictValue);
        });

        // AI 模型
        viewModel.aiModel.observe(this, item -> {
            binding.tvAiModelValue.setText(item.dictValue);
        });

        // 所属行业标签
        viewModel.industryLabel.observe(this, label -> {
            // Formatting depends on the cached industry config, which is read at the moment the
            // label changes.
            updateIndustryLabel(label);
        });

        // 错误提示
        viewModel.errorEvent.observe(this, this::showToast);
    }

    /**
     * 更新所属行业标签显示
     * <p>
     * 标签格式 "一级label~~二级label"。
     * 优先尝试从缓存中匹配本地化 displayName，匹配成功则显示本地化标签，
     * 匹配失败则兜底显示换行格式。
     * </p>
     */
    private void updateIndustryLabel(String label) {
        // A null or empty label shows the "not set" string instead of an empty value.
        if (TextUtils.isEmpty(label)) {
            binding.tvIndustryValue.setText(R.string.preference_not_set);
        } else {
            binding.tvIndustryValue.setText(getLocalizedIndustryLabel(label));
        }
    }

    /**
     * 将行业标签原始值（"~~" 分隔）转换为本地化显示文本
     * <p>
     * 流程：
     * <ol>
     *   <li>解析原始标签为 (l1, l2)</li>
     *   <li>从 IndustryConfig 中用 keyEn 匹配找到对应的 Level1/Level2 分类</li>
     *   <li>拼装 "一级displayName\n二级displayName"</li>
     *   <li>匹配失败则兜底替换换行</li>
     * </ol>
     * </p>
     *
     * @param rawLabel 原始标签（"~~" 分隔）
     * @return 本地化的标签显示文本（换行分隔）
     */
    private String getLocalizedIndustryLabel(String rawLabel) {
        // 缓存中无分类数据时，兜底替换分隔符
        IndustryConfig config = viewModel.industryConfig.getValue();
        // With no cached config the raw label is only reformatted. Example: "Tech~~AI" becomes
        // "Tech" and "AI" on two lines.
        if (config == null) {
            return rawLabel.replace("~~", "\n");
        }

        // 依据 ~~ 拆分
        String[] lables = rawLabel.split("~~");
        // The first part is the level-1 key and the second is the level-2 key. Parts after the
        // second are ignored, so "A~~B~~C" uses only A and B.
        String l1KeyEn = lables[0];
        String l2KeyEn = lables[1];

        // 从缓存中找到对应的 Level1 分类
        Level1Category l1 = config.categories.stream()
                .filter(item -> matchesKeyEn(item.keyEn, l1KeyEn))
                .findFirst().orElse(null);

        // Only a missing level-1 category falls back to the raw text. A missing level-2 category
        // still shows the localized level-1 name.
        if (l1 == null) {
            // 缓存中找不到 Level1，兜底替换分隔符
            return rawLabel.replace("~~", "\n");
        }

        // 从 Level1 的 level2 列表中找到对应的 Level2 分类
        Level2Category l2 = l1.level2 != null
                ? l1.level2.stream()
                        .filter(item -> matchesKeyEn(item.keyEn, l2KeyEn))
                        .findFirst().orElse(null)
                : null;

        // 拼装本地化显示文本
        String displayL1 = TextUtils.isEmpty(l1.displayName) ? l1.keyEn : l1.displayName;
        // Each level shows its displayName, or its keyEn when that is empty. An unmatched level-2
        // shows the raw key. Example: level-1 matches with a localized name and level-2 "AI" has
        // no match, so the result is that name, then "AI" on the next line.
        String displayL2 = l2 != null
                ? (TextUtils.isEmpty(l2.displayName) ? l2.keyEn : l2.displayName)
                : l2KeyEn;

        return displayL1 + "\n" + displayL2;
    }

    /**
     * 判断两个 keyEn 是否匹配（trim 后比较）
     */
    private boolean matchesKeyEn(String keyEn1, String keyEn2) {
        // A null or empty key on either side never matches, so two empty keys are not equal. The
        // comparison ignores surrounding whitespace but is case-sensitive.
        if (TextUtils.isEmpty(keyEn1) || TextUtils.isEmpty(keyEn2)) return false;
        return TextUtils.equals(keyEn1.trim(), keyEn2.trim());
    }

    // ==================== 弹层操作 ====================

    /**
     * 显示转写输入语言选择弹层
     */
    private void showInputLanguagePicker() {
        // No dialog opens when there are no options. The ViewModel's current selection marks the
        // preselected item.
        List<Serializable> data = viewModel.getInputLanguagePickerData();
        if (data == null || data.isEmpty()) return;

        CommonPickerDialog dialog = CommonPickerDialog.newInstance(
                getString(R.string.preference_input_language),
                data,
                viewModel.getSelectedInputLanguage());
        // Only the second listener argument, the newly picked item, is saved.
        dialog.setOnItemSelectedListener((from, to) -> viewModel.setInputLanguage(to));
        // The tag names the dialog in the fragment manager.
        dialog.show(getSupportFragmentManager(), "InputLanguagePicker");
    }

    /**
     * 显示转写概述语言选择弹层
     */
    private void showSummaryLanguagePicker() {
        // Follows the same pattern as the input-language picker: return early with no data,
        // preselect the current value.
        List<Serializable> data = viewModel.getSummaryLanguagePickerData();
        if (data == null || data.isEmpty()) return;

        CommonPickerDialog dialog = CommonPickerDialog.newInstance(
                getString(R.string.preference_summary_language),
                data,
                viewModel.getSelectedSummaryLanguage());
        // Saves the picked item as the summary language.
        dialog.setOnItemSelectedListener((from, to) -> viewModel.setSummaryLanguage(to));
        dialog.show(getSupportFragmentManager(), "SummaryLanguagePicker");
    }

    /**
     * 显示转写翻译语言选择弹层
     */
    private void showTranslationLanguagePicker() {
        // Returns without a dialog when the ViewModel offers no translation languages.
        List<Serializable> data = viewModel.getTranslationLanguagePickerData();
        if (data == null || data.isEmpty()) return;

        CommonPickerDialog dialog = CommonPickerDialog.newInstance(
                getString(R.string.preference_translation_language),
                data,
                viewModel.getSelectedTranslationLanguage());
        // Saves the picked item as the translation language.
        dialog.setOnItemSelectedListener((from, to) -> viewModel.setTranslationLanguage(to));
        dialog.show(getSupportFragmentManager(), "TranslationLanguagePicker");
    }

    /**
     * 跳转到概述模板页面
     */
    private void openSummaryTemplate() {
        // The current template goes in the intent for the sub-screen, and its result is handled by
        // summaryTemplateLauncher.
        summaryTemplateLauncher.launch(SummaryTemplateActivity.createIntent(this, viewModel.getSelectedSummaryTemplate()));
    }

    /**
     * 显示 APP 语言选择弹层
     */
    private void showAppLanguagePicker() {
        // This row logs no analytics event, unlike the other pickers.
        List<Serializable> data = viewModel.getAppLanguagePickerData();
        if (data == null || data.isEmpty()) return;

        CommonPickerDialog dialog = CommonPickerDialog.newInstance(
                getString(R.string.preference_app_language),
                data,
                viewModel.getSelectedAppLanguage());
        // The chosen language goes to setAppLanguage, and the row text follows through the
        // appLanguage observer.
        dialog.setOnItemSelectedListener((from, to) -> viewModel.setAppLanguage(to));
        dialog.show(getSupportFragmentManager(), "AppLanguagePicker");
    }
}
