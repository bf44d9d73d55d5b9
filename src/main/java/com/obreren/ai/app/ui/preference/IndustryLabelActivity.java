/*
 * Runs a two-step picker for an industry label. Step one lists the top-level categories from the
 * view model's config, and step two lists the children of the chosen category. The activity keeps
 * no selection state of its own: clicks call into IndustryLabelViewModel, and each change to
 * config, step or either selection re-runs renderStep, which rebuilds the titles, progress bars,
 * button and list from the current LiveData values. The toolbar back button and the primary button
 * both branch on the step. A successful save returns the label with RESULT_OK and finishes.
 */
package com.obreren.ai.app.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.IndustryConfig;
import com.obreren.ai.app.data.entity.Level1Category;
import com.obreren.ai.app.data.entity.Level2Category;
import com.obreren.ai.app.databinding.ActivityIndustryLabelBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.util.Collections;
import java.util.List;

public class IndustryLabelActivity extends BaseActivity {

    private ActivityIndustryLabelBinding binding;
    private IndustryLabelViewModel viewModel;
    private SlimAdapter adapter;

    /**
     * createIntent suits a launch that expects a result, since a successful save sets RESULT_OK
     * with the label; start() uses plain startActivity, so the caller never receives that result.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, IndustryLabelActivity.class);
    }
    public static void start(Context context) {
        context.startActivity(new Intent(context, IndustryLabelActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityIndustryLabelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // Scoping the view model to this activity keeps the loaded config and the selections
        // across recreation, and the initial load runs only when the view model is first
        // constructed.
        viewModel = new ViewModelProvider(this).get(IndustryLabelViewModel.class);

        // The adapter must exist before the observers are registered, because renderStep and the
        // selection observers both use it.
        setupList();
        setupActions();
        observeViewModel();
    }

    private void setupList() {
        binding.rvOptions.setLayoutManager(new LinearLayoutManager(this));
        // Both category types use the same row layout, and each has its own injector so that a
        // click routes to the matching select method.
        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<Level1Category>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_industry_option;
                    }

                    @Override
                    public void onBind(Level1Category data, SlimAdapter.SlimViewHolder<Level1Category> holder) {
                        // Selection is checked by reference (==), so a row shows its checkmark
                        // only if it is the same instance as in the current config; prefill picks
                        // its instances from config.categories for this reason.
                        boolean selected = data == viewModel.selectedLevel1.getValue();
                        holder.text(R.id.tv_name, getDisplayName(data))
                                .visibility(R.id.iv_selected, selected ? View.VISIBLE : View.GONE)
                                .clicked(v -> viewModel.selectLevel1(data));
                    }
                })
                .register(new SlimAdapter.SlimInjector<Level2Category>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_industry_option;
                    }

                    @Override
                    public void onBind(Level2Category data, SlimAdapter.SlimViewHolder<Level2Category> holder) {
                        boolean selected = data == viewModel.selectedLevel2.getValue();
                        holder.text(R.id.tv_name, getDisplayName(data))
                                .visibility(R.id.iv_selected, selected ? View.VISIBLE : View.GONE)
                                .clicked(v -> viewModel.selectLevel2(data));
                    }
                })
                .attachTo(binding.rvOptions);
    }

    private void setupActions() {
        binding.toolbar.setNavigationOnClickListener(v -> {
            // On step 2, the navigation icon returns to step 1, which also clears the level-2
            // choice; on step 1, or if the step is null, it leaves the screen.
            if (viewModel.step.getValue() != null && viewModel.step.getValue() == 2) {
                viewModel.prevStep();
            } else {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        binding.toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_skip) {
                // Skipping logs an analytics event and leaves through the back dispatcher without
                // calling setResult.
                MobclickAgent.onEvent(this, "note_industry_preference_skip_click");
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            }
            return false;
        });
        binding.btnPrimary.setOnClickListener(v -> {
            // On step 1 the button advances, and on any other step it saves. Each path has its own
            // guard in the view model, so an enabled button with a missing selection does nothing.
            if (viewModel.step.getValue() != null && viewModel.step.getValue() == 1) {
                viewModel.nextStep();
            } else {
                viewModel.save();
            }
        });
    }

    private void observeViewModel() {
        viewModel.config.observe(this, config -> renderStep());
        viewModel.step.observe(this, step -> renderStep());
        // The checkmarks depend on the selection rather than on the list contents, so the rows are
        // rebound explicitly after each selection change.
        viewModel.selectedLevel1.observe(this, selected -> {
            renderStep();
            adapter.notifyDataSetChanged();
        });
        viewModel.selectedLevel2.observe(this, selected -> {
            renderStep();
            adapter.notifyDataSetChanged();
        });
        viewModel.loading.observe(this, isLoading -> {
            if (isLoading) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        viewModel.errorEvent.observe(this, this::showToast);
        // The label has the form "<level1 keyEn>~~<level2 keyEn>", the same format the view model
        // stores and parses.
        viewModel.saveSuccessEvent.observe(this, label -> {
            setResult(RESULT_OK, new Intent().putExtra("industry_label", label));
            finish();
        });
    }

    private void renderStep() {
        IndustryConfig config = viewModel.config.getValue();
        Integer step = viewModel.step.getValue();
        Level1Category level1 = viewModel.selectedLevel1.getValue();
        Level2Category level2 = viewModel.selectedLevel2.getValue();
        // Nothing is drawn until the config has loaded. If loading fails, config stays unset, so
        // the screen remains without a list.
        if (config == null || config.categories == null || step == null) {
            return;
        }
        // Any step other than 1 is drawn as step 2. For example, on step 1 with no category
        // chosen, the button reads "next", is disabled and sits at 0.4 alpha.
        if (step == 1) {
            binding.vProgress1.setCardBackgroundColor(getColor(R.color.font_primary));
            binding.vProgress2.setCardBackgroundColor(getColor(R.color.drawer_item_selected));
            binding.tvTitle.setText(getLevel1Title(config));
            binding.tvSubtitle.setText(R.string.industry_label_subtitle_step1);
            binding.btnPrimary.setText(R.string.industry_label_next);
            adapter.submitList(config.categories);
            binding.btnPrimary.setEnabled(level1 != null);
            binding.btnPrimary.setAlpha(level1 != null ? 1f : 0.4f);
        } else {
            binding.vProgress1.setCardBackgroundColor(getColor(R.color.drawer_item_selected));
            binding.vProgress2.setCardBackgroundColor(getColor(R.color.font_primary));
            binding.tvTitle.setText(level1 != null ? getLevel2Title(level1) : "");
            binding.tvSubtitle.setText(R.string.industry_label_subtitle_step2);
            binding.btnPrimary.setText(R.string.done);
            // With no chosen category, or one without children, the list is empty, so no level-2
            // item can be picked and Done stays disabled.
            List<Level2Category> children = level1 != null && level1.level2 != null ? level1.level2 : Collections.emptyList();
            adapter.submitList(children);
            binding.btnPrimary.setEnabled(level2 != null);
            binding.btnPrimary.setAlpha(level2 != null ? 1f : 0.4f);
        }
    }

    /**
     * Uses the localized title when it is non-empty and otherwise falls back to level1TitleEn;
     * getLevel2Title below applies the same rule to the chosen category.
     */
    private String getLevel1Title(IndustryConfig config) {
        if (config == null) {
            return "";
        }
        return TextUtils.isEmpty(config.level1Title) ? config.level1TitleEn : config.level1Title;
    }

    private String getLevel2Title(Level1Category level1) {
        if (level1 == null) {
            return "";
        }
        return TextUtils.isEmpty(level1.level2Title) ? level1.level2TitleEn : level1.level2Title;
    }

    /**
     * Shows displayName and falls back to the English key keyEn when displayName is empty, for
     * both category levels.
     */
    private String getDisplayName(Level1Category category) {
        if (category == null) {
            return "";
        }
        return TextUtils.isEmpty(category.displayName) ? category.keyEn : category.displayName;
    }

    private String getDisplayName(Level2Category category) {
        if (category == null) {
            return "";
        }
        return TextUtils.isEmpty(category.displayName) ? category.keyEn : category.displayName;
    }
}
