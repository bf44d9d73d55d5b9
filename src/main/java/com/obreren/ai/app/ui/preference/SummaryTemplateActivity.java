/*
 * Lets the user pick a summary template from server-fetched dictionary entries, and optionally a
 * summary language, and hands both back to the caller as result extras. onCreate reads the current
 * choices from the intent, wires the views, then fetchTemplates loads the list. populateGroups
 * splits that list into one custom group followed by groups keyed by moduleName, and the outer
 * adapter binds each group into its own horizontal inner RecyclerView. The selection lives in the
 * shared selectedTemplate field. A click updates it and notifySelectionChanged redraws every inner
 * list, so cards whose dictKey matches get the selected background. Creating or editing a custom
 * template goes through customTemplateLauncher, which refetches the list and can preselect the id
 * the editor returns.
 */
package com.obreren.ai.app.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.IntentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.databinding.ActivitySummaryTemplateBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.AdvanceAdapter;
import com.obreren.ai.app.ui.widget.CommonPickerDialog;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class SummaryTemplateActivity extends BaseActivity {

    /**
     * Checked in openCreateCustomTemplate against the size of the first group when that group is a
     * MyTemplateGroup; with 20 custom templates, tapping the create card shows a toast instead of
     * opening the editor.
     */
    private static final int MAX_CUSTOM_TEMPLATES = 20;

    private static final String EXTRA_SELECTED_KEY = "selected_template";
    private static final String EXTRA_SUMMARY_LANGUAGES = "summary_languages";
    /**
     * Used as the key for both the incoming extra and the outgoing result extra.
     */
    public static final String EXTRA_SELECTED_SUMMARY_LANGUAGE = "selected_summary_language";

    private ActivitySummaryTemplateBinding binding;
    private SlimAdapter groupAdapter;

    private Disposable fetchDisposable;
    private DictGroup.Dict selectedTemplate;
    private DictGroup.Dict selectedSummaryLanguage;
    private ArrayList<Serializable> summaryLanguageData;

    /**
     * Id returned by the editor, held until the next populateGroups so the refreshed custom
     * template can be selected; cleared after that one use whether or not it matched.
     */
    private Long pendingSelectTemplateId;

    /**
     * Rebuilt on each successful fetch with a MyTemplateGroup at index 0; showTemplateDetail also
     * searches it to find the group of a clicked card.
     */
    private final List<TemplateGroup> groups = new ArrayList<>();
    /**
     * Gains one entry each time an outer view holder runs onInit, so notifySelectionChanged can
     * reach every inner list that has been created.
     */
    private final List<SlimAdapter> innerAdapters = new ArrayList<>();

    /**
     * Only RESULT_OK triggers a refetch; a missing or -1 template_id still refetches, and the
     * selection is then re-matched by dictKey instead of by id.
     */
    private final ActivityResultLauncher<Intent> customTemplateLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getData() != null) {
                        long newId = result.getData().getLongExtra("template_id", -1);
                        if (newId != -1) {
                            pendingSelectTemplateId = newId;
                        }
                    }
                    fetchTemplates();
                }
            });

    /**
     * With no language passed, setupSummaryLanguageButton hides the language button because
     * selectedSummaryLanguage is null.
     */
    public static Intent createIntent(Context context, DictGroup.Dict selectedTemplate) {
        return createIntent(context, selectedTemplate, null, null);
    }

    public static Intent createIntent(Context context, DictGroup.Dict selectedTemplate,
                                      DictGroup.Dict selectedSummaryLanguage, List<java.io.Serializable> summaryLanguageData) {
        Intent intent = new Intent(context, SummaryTemplateActivity.class);
        intent.putExtra(EXTRA_SELECTED_KEY, selectedTemplate);
        intent.putExtra(EXTRA_SELECTED_SUMMARY_LANGUAGE, selectedSummaryLanguage);
        if (summaryLanguageData != null) {
            // Copied into an ArrayList because putExtra needs a Serializable and the List
            // interface is not one.
            intent.putExtra(EXTRA_SUMMARY_LANGUAGES, new ArrayList<>(summaryLanguageData));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivitySummaryTemplateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // Type-checked read that yields null when the caller omitted the extra.
        selectedTemplate = IntentCompat.getSerializableExtra(getIntent(), EXTRA_SELECTED_KEY, DictGroup.Dict.class);
        selectedSummaryLanguage = IntentCompat.getSerializableExtra(getIntent(), EXTRA_SELECTED_SUMMARY_LANGUAGE, DictGroup.Dict.class);
        // Unchecked cast; null when the caller passed no language list.
        summaryLanguageData = (ArrayList<Serializable>) getIntent().getSerializableExtra(EXTRA_SUMMARY_LANGUAGES);

        setupToolbar();
        setupRecyclerView();
        setupSummaryLanguageButton();
        setupConfirmButton();
        setupBackCallback();

        // Must run after setupRecyclerView, because the response path calls
        // groupAdapter.submitList and that adapter is created there.
        fetchTemplates();
    }

    private void setupSummaryLanguageButton() {
        // Shown only when there is both a current language and a non-empty list to pick from; the
        // two-argument createIntent always hides it.
        boolean shouldShow = selectedSummaryLanguage != null
                && summaryLanguageData != null
                && !summaryLanguageData.isEmpty();
        binding.btnSummaryLanguage.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        if (!shouldShow) return;
        binding.btnSummaryLanguage.setText(selectedSummaryLanguage.dictValue);
        binding.btnSummaryLanguage.setOnClickListener(v -> showSummaryLanguagePicker());
    }

    private void showSummaryLanguagePicker() {
        if (summaryLanguageData == null || summaryLanguageData.isEmpty()) return;
        CommonPickerDialog dialog = CommonPickerDialog.newInstance(
                getString(R.string.preference_summary_language),
                summaryLanguageData,
                selectedSummaryLanguage
        );
        // A null pick is ignored and the previous language stays in place.
        dialog.setOnItemSelectedListener((index, dict) -> {
            if (dict != null) {
                selectedSummaryLanguage = dict;
                binding.btnSummaryLanguage.setText(dict.dictValue);
            }
        });
        dialog.show(getSupportFragmentManager(), "SummaryLanguagePickerInTemplate");
    }

    private void populateGroups(List<DictGroup.Dict> allTemplates) {
        groups.clear();

        // isCustom is a Boolean, so null counts as non-custom and such entries land in the module
        // groups.
        List<DictGroup.Dict> customTemplates = allTemplates.stream()
                .filter(d -> Boolean.TRUE.equals(d.isCustom))
                .collect(Collectors.toList());

        List<DictGroup.Dict> nodeTemplates = allTemplates.stream()
                .filter(d -> !Boolean.TRUE.equals(d.isCustom))
                .collect(Collectors.toList());

        // Added first even when empty, so the create header card always appears and
        // openCreateCustomTemplate finds the group at index 0.
        groups.add(new MyTemplateGroup(customTemplates));

        // 自定义模板保存后选中该模板
        if (pendingSelectTemplateId != null) {
            // Only custom templates are searched; if the id is not found, the previous selection
            // is kept.
            for (DictGroup.Dict t : customTemplates) {
                if (Objects.equals(t.id, pendingSelectTemplateId)) {
                    selectedTemplate = t;
                    break;
                }
            }
            pendingSelectTemplateId = null;
        } else if (selectedTemplate != null && selectedTemplate.dictKey != null) {
            // Swaps the selection for the fetched entry with the same dictKey, so the returned
            // result carries the fresh data; if nothing matches, the old object stays.
            for (DictGroup.Dict template : allTemplates) {
                if (!TextUtils.equals(template.dictKey, selectedTemplate.dictKey)) continue;
                selectedTemplate = template;
                break;
            }
        }

        // LinkedHashMap keeps modules in first-appearance order, e.g. entries from modules A, B, A
        // produce groups A then B.
        nodeTemplates.stream()
                .collect(Collectors.groupingBy(d -> d.moduleName, LinkedHashMap::new, Collectors.toList()))
                .forEach((moduleName, templates) -> groups.add(new TemplateGroup(moduleName, templates)));

        groupAdapter.submitList(groups);
    }

    private void fetchTemplates() {
        showProgress();
        // The request runs on the io scheduler and results arrive on the main thread; a failure or
        // an unsuccessful response only hides the progress and leaves the current groups as they
        // were.
        fetchDisposable = App.getInstance().getRestAPI().apiService().getSummaryTemplateDict()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    hideProgress();
                    if (!resp.isSuccess() || resp.data == null) {
                        return;
                    }
                    populateGroups(resp.data);
                }, err -> hideProgress());
    }

    private void setupToolbar() {
        // Routed through the dispatcher so the navigation icon runs the same callback as the
        // system back action.
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    private void setupBackCallback() {
        // Back returns RESULT_OK carrying only the language, so a language change is kept even
        // when no template is confirmed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent result = new Intent();
                if (selectedSummaryLanguage != null) {
                    result.putExtra(EXTRA_SELECTED_SUMMARY_LANGUAGE, selectedSummaryLanguage);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private void setupRecyclerView() {
        binding.rvGroups.setLayoutManager(new LinearLayoutManager(this));
        // Two group types are registered here: the custom group with its own header layout, and
        // the ordinary module group showing its name.
        groupAdapter = SlimAdapter.create()
                // 我的模板分组（独特标题 + 含 header 的卡片行）
                .register(new SlimAdapter.SlimInjector<MyTemplateGroup>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.header_template_group;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<MyTemplateGroup> holder) {
                        // onInit builds the inner adapter once per view holder and stores it in
                        // the RecyclerView tag; onBind reads the tag back to submit this group's
                        // templates.
                        holder.with(R.id.rv_group_templates, v -> setupMyTemplateRv((RecyclerView) v));
                    }

                    @Override
                    public void onBind(MyTemplateGroup data, SlimAdapter.SlimViewHolder<MyTemplateGroup> injector) {
                        injector.with(R.id.rv_group_templates, v -> {
                            SlimAdapter inner = (SlimAdapter) v.getTag();
                            inner.submitList(data.templates);
                        });
                    }
                })
                // 模板分组（通用 item_template_group）
                .register(new SlimAdapter.SlimInjector<TemplateGroup>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_template_group;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<TemplateGroup> holder) {
                        holder.with(R.id.rv_group_templates, v -> setupGroupTemplateRv((RecyclerView) v));
                    }

                    @Override
                    public void onBind(TemplateGroup data, SlimAdapter.SlimViewHolder<TemplateGroup> injector) {
                        injector.text(R.id.tv_group_name, data.groupName)
                                .with(R.id.rv_group_templates, v -> {
                                    SlimAdapter inner = (SlimAdapter) v.getTag();
                                    inner.submitList(data.templates);
                                });
                    }
                })
                .attachTo(binding.rvGroups);
    }

    private void setupMyTemplateRv(RecyclerView rv) {
        SlimAdapter inner = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<DictGroup.Dict>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_template_card_custom;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<DictGroup.Dict> holder) {
                        // A tap on the whole card selects it, while the expand icon opens the
                        // detail sheet instead.
                        holder.clicked(v -> {
                            selectedTemplate = holder.itemData;
                            notifySelectionChanged();
                        }).clicked(R.id.iv_expand, v -> showTemplateDetail(holder.itemData));
                    }

                    @Override
                    public void onBind(DictGroup.Dict data, SlimAdapter.SlimViewHolder<DictGroup.Dict> injector) {
                        // The highlight is decided by comparing dictKey, not the object, so every
                        // card sharing the selected key is drawn as selected.
                        injector.text(R.id.tv_template_name, data.dictValue)
                                .background(R.id.card_root,
                                        selectedTemplate != null && TextUtils.equals(selectedTemplate.dictKey, data.dictKey)
                                                ? R.drawable.bg_template_card_selected
                                                : R.drawable.bg_template_card_normal
                                );
                    }
                });

        // Wraps the inner adapter so the create card can sit in front of the templates; the tag
        // holds the inner adapter, not this wrapper, so onBind submits to the right list.
        AdvanceAdapter advanceAdapter = new AdvanceAdapter(inner);

        // "新建模板卡片" 作为第一个 header 项
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_template_card_custom, rv, false);
        headerView.setOnClickListener(v -> openCreateCustomTemplate());
        advanceAdapter.addHeader(headerView);

        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(advanceAdapter);
        rv.setTag(inner);
        innerAdapters.add(inner);
    }

    private void openCreateCustomTemplate() {
        // Reads group 0; before the first fetch succeeds, groups is empty and the limit is not
        // enforced.
        if (!groups.isEmpty() && groups.get(0) instanceof MyTemplateGroup
                && groups.get(0).templates.size() >= MAX_CUSTOM_TEMPLATES) {
            showToast(getString(R.string.custom_template_limit_error));
            return;
        }
        customTemplateLauncher.launch(
                CustomTemplateEditActivity.createIntentForCreate(this));
    }

    private void openEditCustomTemplate(DictGroup.Dict template) {
        // The editor is opened by template.id, and its result goes through the same launcher,
        // which refetches the list.
        customTemplateLauncher.launch(
                CustomTemplateEditActivity.createIntentForEdit(this, template.id));
    }

    private void setupGroupTemplateRv(RecyclerView rv) {
        SlimAdapter inner = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<DictGroup.Dict>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_template_card;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<DictGroup.Dict> holder) {
                        holder.clicked(v -> {
                            selectedTemplate = holder.itemData;
                            notifySelectionChanged();
                        }).clicked(R.id.iv_expand, v -> showTemplateDetail(holder.itemData));
                    }

                    @Override
                    public void onBind(DictGroup.Dict data, SlimAdapter.SlimViewHolder<DictGroup.Dict> injector) {
                        injector.text(R.id.tv_template_name, data.dictValue)
                                .text(R.id.tv_template_desc, data.description)
                                .background(R.id.card_root,
                                        selectedTemplate != null && TextUtils.equals(selectedTemplate.dictKey, data.dictKey)
                                                ? R.drawable.bg_template_card_selected
                                                : R.drawable.bg_template_card_normal
                                );
                    }
                }).attachTo(rv);

        // Unlike the custom row, this row has no header, so the inner adapter is attached
        // directly.
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv.setTag(inner);
        innerAdapters.add(inner);
    }

    /**
     * Every inner list is rebound because the old and new selected cards can sit in different
     * groups.
     */
    private void notifySelectionChanged() {
        for (SlimAdapter adapter : innerAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupConfirmButton() {
        // Confirm returns the template as well as the language, while back returns only the
        // language.
        binding.btnConfirm.setOnClickListener(v -> finishWithResult());
    }

    private void showTemplateDetail(DictGroup.Dict clickedTemplate) {
        // Uses the first group whose list contains the clicked object; the dialog pages through
        // that group only, starting at the clicked position.
        for (TemplateGroup group : groups) {
            int clickedIndex = group.templates.indexOf(clickedTemplate);
            if (clickedIndex < 0) continue;
            TemplateDetailDialog dialog = TemplateDetailDialog.newInstance(group.templates, clickedIndex);
            dialog.setOnTemplateConfirmListener(template -> {
                selectedTemplate = template;
                notifySelectionChanged();
            });
            // An edit request from the dialog opens the editor, whose result triggers a refetch.
            dialog.setOnEditRequestListener(this::openEditCustomTemplate);
            dialog.show(getSupportFragmentManager(), "TemplateDetailDialog");
            break;
        }
    }

    private void finishWithResult() {
        // With nothing selected, the activity finishes without setting a result, so the caller
        // receives the default canceled result.
        if (selectedTemplate != null) {
            Intent result = new Intent();
            result.putExtra(EXTRA_SELECTED_KEY, selectedTemplate);
            if (selectedSummaryLanguage != null) {
                result.putExtra(EXTRA_SELECTED_SUMMARY_LANGUAGE, selectedSummaryLanguage);
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the subscriber from touching views once the activity is gone.
        if (fetchDisposable != null) {
            fetchDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Pairs a module name with its templates; this is the item type of the outer list.
     */
    static class TemplateGroup {
        final String groupName;
        final List<DictGroup.Dict> templates;

        TemplateGroup(String groupName, List<DictGroup.Dict> templates) {
            this.groupName = groupName;
            this.templates = templates;
        }
    }

    // 标记"我的模板"分组，使其使用独特的布局
    static class MyTemplateGroup extends TemplateGroup {
        /**
         * A null group name is passed because this group's layout shows no group title.
         */
        MyTemplateGroup(List<DictGroup.Dict> templates) {
            super(null, templates);
        }
    }
}
