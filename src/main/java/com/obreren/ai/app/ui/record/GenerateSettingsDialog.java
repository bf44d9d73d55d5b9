/*
 * A bottom sheet for reviewing and changing generation settings (speaker labels, input, summary
 * and translation languages, summary template and AI model) and then starting generation. All
 * values are read and written through a PreferenceViewModel scoped to the host activity, so other
 * screens of that activity share the same state. LiveData observers push each value into the rows,
 * while user actions call the model's setters. A ViewFlipper holds the settings page and the model
 * list. Template choice also runs through two activity-result launchers, and the generate buttons
 * on both pages notify the listener and close the sheet.
 */
package com.obreren.ai.app.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.IntentCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.databinding.DialogGenerateSettingsBinding;
import com.obreren.ai.app.ui.preference.CustomTemplateEditActivity;
import com.obreren.ai.app.ui.preference.PreferenceViewModel;
import com.obreren.ai.app.ui.preference.SummaryTemplateActivity;
import com.obreren.ai.app.ui.preference.TemplateDetailDialog;
import com.obreren.ai.app.ui.widget.CommonPickerDialog;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.ui.widget.StartSnapHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 生成设置弹窗
 * 使用 ViewFlipper 在设置页和模型选择页之间切换
 * 共用 PreferenceViewModel 数据
 */
public class GenerateSettingsDialog extends RoundedBottomSheetDialogFragment {

    private static final String ARG_IS_TRANSLATE = "IS_TRANSLATE";

    private DialogGenerateSettingsBinding binding;
    private PreferenceViewModel viewModel;
    private SlimAdapter aiModelAdapter;
    private SlimAdapter templateAdapter;

    // 模板横向滚动和选择相关
    private DictGroup.Dict selectedTemplate;
    /**
     * Both launchers are registered in onCreate, before the fragment starts, as the Activity
     * Result API requires; they may only be launched after that.
     */
    private ActivityResultLauncher<Intent> templateLauncher;
    private ActivityResultLauncher<Intent> customTemplateLauncher;

    /**
     * Set by the caller before showing. Both generate buttons call it and then dismiss.
     */
    private OnGenerateListener onGenerateListener;
    private OnShownListener onShownListener;
    /**
     * Read from the arguments in onViewCreated. It only controls whether the translation-language
     * row and its divider are visible.
     */
    private boolean isTranslate;
    /**
     * Mirror of the view model's current AI model, used by the model rows to decide which one
     * shows the check mark.
     */
    private DictGroup.Dict selectedModel;

    /**
     * 生成按钮点击回调
     */
    public interface OnGenerateListener {
        void onGenerate();
    }

    /**
     * 弹窗显示回调
     */
    public interface OnShownListener {
        void onShown(FrameLayout bottomSheet);
    }

    public void setOnGenerateListener(OnGenerateListener listener) {
        this.onGenerateListener = listener;
    }

    public void setOnShownListener(OnShownListener listener) {
        this.onShownListener = listener;
    }

    @Override
    protected void onBottomSheetReady(@NonNull FrameLayout bottomSheet) {
        // The listener is checked at the moment the base class reports the sheet ready, so it must
        // be set before that.
        if (onShownListener != null) {
            // 在下一帧执行，等待布局完成
            bottomSheet.post(() -> onShownListener.onShown(bottomSheet));
        }
    }

    /**
     * The translate flag travels in the arguments bundle and is read back in onViewCreated.
     */
    public static GenerateSettingsDialog newInstance(boolean isTranslate) {
        GenerateSettingsDialog dialog = new GenerateSettingsDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_TRANSLATE, isTranslate);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initResultLaunchers();
        // expand only acts once the dialog and its sheet view exist; the summaryTemplate observer
        // calls it again on every template change.
        expand();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DialogGenerateSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * 使用 ActivityResultLauncher 注册
     */
    private void initResultLaunchers() {
        // 模板选择启动器
        templateLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a successful result that carries data is inspected. The chosen template
                    // is read from the "selected_template" extra and, if present, stored through
                    // setSummaryTemplate2.
                    if (result.getResultCode() == Activity.RESULT_OK
                            && result.getData() != null) {
                        DictGroup.Dict template = IntentCompat.getSerializableExtra(
                                result.getData(),
                                "selected_template",
                                DictGroup.Dict.class);
                        if (template != null) {
                            viewModel.setSummaryTemplate2(template);
                        }
                    }
                    // 无论选择结果如何，都刷新列表
                    viewModel.refreshSummaryTemplates();
                });

        // 自定义模板编辑启动器
        customTemplateLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The template list is reloaded only when the editor reports RESULT_OK;
                    // cancelled edits leave it as it is.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        viewModel.refreshSummaryTemplates();
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取参数
        isTranslate = getArguments() != null && getArguments().getBoolean(ARG_IS_TRANSLATE, false);

        // 获取 ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(PreferenceViewModel.class);

        // requireActivity() as the owner gives this sheet the same PreferenceViewModel instance as
        // other fragments of the activity. Views and both adapters are created before
        // observeViewModel, because its observers write into them.
        setupViews();
        setupAiModelRecyclerView();
        setupTemplateRecyclerView();
        observeViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void setupViews() {
        // 根据 isTranslate 显示/隐藏翻译语言选项和分割线
        int visibility = isTranslate ? View.VISIBLE : View.GONE;
        binding.vDividerTranslate.setVisibility(visibility);
        binding.rowTranslationLanguage.setVisibility(visibility);

        // 关闭按钮
        binding.btnCloseSettings.setOnClickListener(v -> dismiss());

        // 开关
        binding.switchSpeakerLabel.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed is true only for a user touch on the switch itself. As a result, the
            // setChecked call from the speakerLabelEnabled observer does not write the value back
            // into the view model.
            if (buttonView.isPressed() && viewModel.getCurrentPreference() != null) {
                viewModel.setSpeakerLabelEnabled2(isChecked);
            }
        });
        // 默认禁用开关，等数据加载完成后再启用
        binding.switchSpeakerLabel.setEnabled(false);

        // 行点击（整行可点击）
        binding.rowSpeakerLabel.setOnClickListener(v -> {
            // A programmatic toggle leaves isPressed false, so the switch's own listener skips it;
            // the row therefore writes the new state itself. The enabled check keeps the row inert
            // until the observer has delivered a value.
            if (binding.switchSpeakerLabel.isEnabled() && viewModel.getCurrentPreference() != null) {
                binding.switchSpeakerLabel.toggle();
                viewModel.setSpeakerLabelEnabled2(binding.switchSpeakerLabel.isChecked());
            }
        });
        binding.rowInputLanguage.setOnClickListener(v -> showInputLanguagePicker());
        binding.rowSummaryLanguage.setOnClickListener(v -> showSummaryLanguagePicker());
        binding.rowSummaryTemplate.setOnClickListener(v -> launchTemplateSelection());
        binding.rowTranslationLanguage.setOnClickListener(v -> showTranslationLanguagePicker());
        binding.rowAiModel.setOnClickListener(v -> showAiModelPage());

        // 生成按钮
        binding.btnGenerateSettings.setOnClickListener(v -> {
            if (onGenerateListener != null) {
                onGenerateListener.onGenerate();
            }
            dismiss();
        });

        // 模型选择页按钮
        binding.btnCloseModel.setOnClickListener(v -> showSettingsPage());
        // On the model page, both close and back return to the settings page instead of
        // dismissing; only the generate button closes the sheet from here.
        binding.btnBackModel.setOnClickListener(v -> showSettingsPage());
        binding.btnGenerateModel.setOnClickListener(v -> {
            if (onGenerateListener != null) {
                onGenerateListener.onGenerate();
            }
            dismiss();
        });
    }

    private void setupAiModelRecyclerView() {
        aiModelAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<DictGroup.Dict>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_ai_model;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<DictGroup.Dict> holder) {
                        // holder.itemData is read when the click happens, so a recycled holder
                        // reports the item it currently shows.
                        holder.clicked(v -> onModelSelected(holder.itemData));
                    }

                    @Override
                    public void onBind(DictGroup.Dict data,
                                       SlimAdapter.SlimViewHolder<DictGroup.Dict> holder) {
                        // The check mark compares by object identity with selectedModel. The
                        // divider is hidden only under the last item of the adapter's data: with
                        // three models, the row at index 2 shows no divider.
                        holder.text(R.id.tv_model_name, data.dictValue)
                                .visibility(R.id.iv_check,
                                        selectedModel == data ? View.VISIBLE : View.INVISIBLE)
                                .visibility(R.id.divider,
                                        aiModelAdapter.getData().get(
                                                aiModelAdapter.getItemCount() - 1) == data
                                                ? View.GONE : View.VISIBLE);
                    }
                })
                .attachTo(binding.rvModels);

        binding.rvModels.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * 初始化摘要模板 RecyclerView（水平滚动）
     */
    private void setupTemplateRecyclerView() {
        templateAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<DictGroup.Dict>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_template_card;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<DictGroup.Dict> holder) {
                        // 卡片点击事件
                        holder.clicked(v -> onTemplateSelected(holder.itemData));
                        // 展开详情按钮点击事件
                        holder.clicked(R.id.iv_expand, v -> {
                            // The position is taken at click time and used as an index into
                            // summaryTemplateList in showTemplateDetail, so the adapter and that
                            // LiveData must describe the same list.
                            int position = holder.getBindingAdapterPosition();
                            showTemplateDetail(position);
                        });
                    }

                    @Override
                    public void onBind(DictGroup.Dict data,
                                       SlimAdapter.SlimViewHolder<DictGroup.Dict> holder) {
                        // Cards are matched by dictKey, not by identity, so a template object
                        // returned from another screen still highlights the card with the same
                        // key. With no selection, every card uses the normal background.
                        holder.text(R.id.tv_template_name, data.dictValue)
                                .text(R.id.tv_template_desc, data.description)
                                .background(R.id.card_root,
                                        (selectedTemplate != null && TextUtils.equals(data.dictKey,
                                                selectedTemplate.dictKey))
                                                ? R.drawable.bg_template_card_selected
                                                : R.drawable.bg_template_card_normal);
                    }
                })
                .attachTo(binding.rvSummaryTemplates);

        // 设置横向滚动布局
        binding.rvSummaryTemplates.setLayoutManager(
                new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // 添加起始对齐辅助
        new StartSnapHelper().attachToRecyclerView(binding.rvSummaryTemplates);
    }

    private void observeViewModel() {
        // 观察说话人标签开关状态（等待数据加载完成）
        viewModel.speakerLabelEnabled.observe(getViewLifecycleOwner(), enabled -> {
            // A null value means the preference has not loaded yet. The switch stays disabled
            // until the first non-null value arrives, and the description color then follows the
            // checked state.
            if (enabled != null) {
                // 数据加载完成，启用开关
                binding.switchSpeakerLabel.setEnabled(true);
                binding.switchSpeakerLabel.setChecked(enabled);
                // 设置副标题颜色：启用时用灰色，禁用时用浅灰色
                int descColor = enabled
                        ? ContextCompat.getColor(requireContext(), R.color.font_secondary)
                        : ContextCompat.getColor(requireContext(), R.color.font_disabled);
                binding.tvSpeakerLabelDesc.setTextColor(descColor);
            }
        });

        // 观察输入语言
        viewModel.inputLanguage.observe(getViewLifecycleOwner(),
                inputLanguage -> binding.tvInputLanguageValue.setText(inputLanguage.dictValue));

        // 观察总结语言
        viewModel.summaryLanguage.observe(getViewLifecycleOwner(),
                summaryLanguage -> binding.tvSummaryLanguageValue.setText(summaryLanguage.dictValue));

        // 观察摘要模板选中状态
        viewModel.summaryTemplate.observe(getViewLifecycleOwner(), template -> {
            // Besides setting the row label, this keeps selectedTemplate in step so card
            // highlighting and scrolling use the current choice.
            binding.tvSummaryTemplateValue.setText(template.dictValue);
            this.selectedTemplate = template;
            templateAdapter.notifyDataSetChanged();
            scrollToSelectedTemplate();

            // 检查是否为自定义模板，联动处理总结语言选项
            boolean isCustom = Boolean.TRUE.equals(template.isCustom);
            // Boolean.TRUE.equals treats a null isCustom as not custom. A disabled row ignores
            // taps, so the summary language picker cannot be opened while a custom template is
            // selected; the half alpha signals this.
            binding.rowSummaryLanguage.setEnabled(!isCustom);
            binding.rowSummaryLanguage.setAlpha(isCustom ? 0.5f : 1.0f);
            // Asks for the expanded state again after each template change, since the label and
            // card updates can change the sheet's content height.
            expand();
        });

        // 观察翻译语言
        viewModel.translationLanguage.observe(getViewLifecycleOwner(), language ->
                binding.tvTranslationLanguageValue.setText(language.dictValue));

        // AI 模型
        viewModel.aiModel.observe(getViewLifecycleOwner(), model -> {
            binding.tvAiModelValue.setText(model.dictValue);
            // Stored before the redraw so every model row rebinds against the new selection.
            selectedModel = model;
            aiModelAdapter.notifyDataSetChanged();
        });

        // 观察 AI 模型列表数据
        viewModel.aiModelList.observe(getViewLifecycleOwner(), models ->
                aiModelAdapter.submitList(models));

        // 观察摘要模板完整列表
        viewModel.summaryTemplateList.observe(getViewLifecycleOwner(), templates ->
                templateAdapter.submitList(templates));

        // 错误事件
        viewModel.errorEvent.observe(getViewLifecycleOwner(), error ->
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show());
    }

    /**
     * 展开弹窗到完全高度
     */
    private void expand() {
        // Works only on a BottomSheetDialog. When getDialog() or the design_bottom_sheet view is
        // not available yet, nothing happens, and the call can simply be repeated later.
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            FrameLayout bottomSheet = dialog.findViewById(
                    com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                // 设置为展开状态，确保内容完整展现
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // 禁用折叠状态，防止用户手动拖动时出现 peek 高度
                behavior.setSkipCollapsed(true);
            }
        }
    }

    // ==================== 翻页切换 ====================

    private void showSettingsPage() {
        // Index 0 is the settings page and index 1 the model list.
        binding.viewFlipper.setDisplayedChild(0);
    }

    private void showAiModelPage() {
        binding.viewFlipper.setDisplayedChild(1);
    }

    // ==================== 选择器 ====================

    private void onModelSelected(DictGroup.Dict model) {
        // Only the view model is written here; selectedModel changes only in the aiModel observer.
        viewModel.setAiModel2(model);
    }

    /**
     * 模板选中后同步 Dialog 内部状态
     */
    private void onTemplateSelected(DictGroup.Dict template) {
        // Unlike onModelSelected, the local selection is set right away, so the highlight moves
        // without waiting for the observer.
        this.selectedTemplate = template;
        viewModel.setSummaryTemplate2(template);
        // 直接刷新适配器，更新选中状态
        templateAdapter.notifyDataSetChanged();
    }

    private void showInputLanguagePicker() {
        List<Serializable> items = viewModel.getInputLanguagePickerData();
        // A missing or empty list leaves nothing to choose from, so no picker is shown.
        if (items == null || items.isEmpty()) {
            return;
        }

        CommonPickerDialog dialog = CommonPickerDialog.newInstance(
                getString(R.string.preference_input_language),
                items,
                viewModel.getSelectedInputLanguage());
        // The picker receives the current selection and is hosted by this sheet's child fragment
        // manager. A chosen item goes straight to the view model.
        dialog.setOnItemSelectedListener((position, item) -> viewModel.setInputLanguage2(item));
        dialog.show(getChildFragmentManager(), "InputLanguagePicker");
    }

    private void showSummaryLanguagePicker() {
        List<Serializable> items = viewModel.getSummaryLanguagePickerData();
        if (items == null || items.isEmpty()) {
            return;
        }

        CommonPickerDialog dialog = CommonPickerDialog.newInstance(
                getString(R.string.preference_summary_language),
                items,
                viewModel.getSelectedSummaryLanguage());
        // Same flow as the input language picker, writing through setSummaryLanguage2.
        dialog.setOnItemSelectedListener((position, item) -> viewModel.setSummaryLanguage2(item));
        dialog.show(getChildFragmentManager(), "SummaryLanguagePicker");
    }

    /**
     * 启动模板选择
     */
    private void launchTemplateSelection() {
        // The current template is passed along. The chosen one comes back through
        // templateLauncher, which also reloads the list.
        Intent intent = SummaryTemplateActivity.createIntent(requireContext(),
                viewModel.getSelectedSummaryTemplate());
        templateLauncher.launch(intent);
    }

    /**
     * 滚动到选中的模板卡片
     */
    private void scrollToSelectedTemplate() {
        // 等待 ViewModel 数据更新并完成布局后再滚动
        // The list is held here: the dialog may be closed (binding null) before the post runs.
        RecyclerView templates = binding.rvSummaryTemplates;
        // The search matches on dictKey: with cards keyed a, b, c and c selected, the list scrolls
        // to position 2. A null selection, a null key or no match leaves the scroll position
        // unchanged.
        templates.postDelayed(() -> {
            if (selectedTemplate == null) {
                return;
            }

            List<?> list = templateAdapter.getData();
            int targetPosition = -1;

            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i);
                // 判断项是否为模板对象
                if (item instanceof DictGroup.Dict) {
                    if (selectedTemplate.dictKey != null &&
                            selectedTemplate.dictKey.equals(((DictGroup.Dict) item).dictKey)) {
                        targetPosition = i;
                        break;
                    }
                }
            }

            if (targetPosition >= 0) {
                templates.scrollToPosition(targetPosition);
            }
        }, 250L);
    }

    private void showTranslationLanguagePicker() {
        List<Serializable> items = viewModel.getTranslationLanguagePickerData();
        if (items == null || items.isEmpty()) {
            return;
        }

        CommonPickerDialog dialog = CommonPickerDialog.newInstance(
                getString(R.string.preference_translation_language),
                items,
                viewModel.getSelectedTranslationLanguage());
        // Same flow as the other pickers, writing through setTranslationLanguage2.
        dialog.setOnItemSelectedListener((position, item) -> viewModel.setTranslationLanguage2(item));
        dialog.show(getChildFragmentManager(), "TranslationLanguagePicker");
    }

    /**
     * 显示模板详情弹窗
     */
    private void showTemplateDetail(int position) {
        // The detail dialog receives the full template list and the tapped position. It is shown
        // on the parent fragment manager, the one that holds this sheet, rather than as a child of
        // it.
        TemplateDetailDialog dialog = TemplateDetailDialog.newInstance(
                viewModel.summaryTemplateList.getValue(), position);
        // Confirming repeats what onTemplateSelected does and also scrolls the cards to the chosen
        // one.
        dialog.setOnTemplateConfirmListener(template -> {
            // 确认选择时，更新 ViewModel 并刷新列表
            this.selectedTemplate = template;
            viewModel.setSummaryTemplate2(template);
            templateAdapter.notifyDataSetChanged();
            scrollToSelectedTemplate();
        });
        dialog.setOnEditRequestListener(template -> {
            // Opens the custom template editor by template id. A successful save comes back
            // through customTemplateLauncher, which reloads the list.
            Intent intent = CustomTemplateEditActivity.createIntentForEdit(
                    requireContext(), template.id);
            customTemplateLauncher.launch(intent);
        });
        dialog.show(getParentFragmentManager(), "TemplateDetailDialog");
    }

}
