/*
 * Shows the AI model list from PreferenceViewModel and lets the user pick one. The current pick is
 * kept in selectedModel, and onBind compares it by reference to show the check icon. A tap clears
 * the old row's check, marks the new row and forwards the choice through setAiModel. The toolbar's
 * navigation button and the system back key both go through finishWithResult, which returns the
 * chosen model to the caller.
 */
package com.obreren.ai.app.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.databinding.ActivityAiModelBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.SlimAdapter;

public class AiModelActivity extends BaseActivity {
    private ActivityAiModelBinding binding;
    private PreferenceViewModel viewModel;
    private SlimAdapter adapter;
    /**
     * Rows are matched with ==, so this must be the same instance as the element in the adapter's
     * list for its check icon to show.
     */
    private DictGroup.Dict selectedModel;

    public static Intent createIntent(Context context) {
        return new Intent(context, AiModelActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAiModelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // The provider is scoped to this activity, so the view model and its loaded list survive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(PreferenceViewModel.class);

        setupToolbar();
        setupRecyclerView();
        observeViewModel();
        setupBackCallback();
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> {
            finishWithResult();
        });
    }

    private void setupBackCallback() {
        // The enabled callback takes over system back, so the result is set before the activity
        // finishes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 处理系统返回键，带回用户选择
                finishWithResult();
            }
        });
    }

    private void setupRecyclerView() {
        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<DictGroup.Dict>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_ai_model;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<DictGroup.Dict> viewHolder) {
                        // itemData is read when the click happens, not when the holder is created,
                        // so a recycled holder reports the item it currently shows.
                        viewHolder.clicked(v -> onModelSelected(viewHolder.itemData));
                    }

                    @Override
                    public void onBind(DictGroup.Dict data, SlimAdapter.SlimViewHolder<DictGroup.Dict> viewHolder) {
                        // The divider is hidden only on the row whose item is the same instance as
                        // the adapter's last element. For example, with three models, only the
                        // third row has no divider.
                        viewHolder.text(R.id.tv_model_name, data.dictValue)
                                .visibility(R.id.iv_check, selectedModel == data ? View.VISIBLE : View.INVISIBLE)
                                .visibility(R.id.divider, adapter.getData().get(adapter.getItemCount() - 1) == data ? View.GONE : View.VISIBLE);
                    }
                }).attachTo(binding.rvModels);
        binding.rvModels.setLayoutManager(new LinearLayoutManager(this));
    }

    private void observeViewModel() {
        viewModel.loading.observe(this, loading -> {
            if (loading) showProgress();
            else hideProgress();
        });
        viewModel.errorEvent.observe(this, this::showToast);
        // Each new list from the view model replaces the adapter's data.
        viewModel.aiModelList.observe(this, modelList -> adapter.submitList(modelList));
        viewModel.aiModel.observe(this, model -> {
            selectedModel = model;
            // Redraws the row of the model pushed by the view model so its check icon appears.
            adapter.notifyItemChanged(adapter.getData().indexOf(selectedModel));
        });
    }

    private void onModelSelected(DictGroup.Dict model) {
        // The previous pick is kept so its row can be redrawn without the check. If nothing was
        // picked before, indexOf(null) yields -1.
        DictGroup.Dict oldSelected = selectedModel;
        selectedModel = model;

        // 只刷新相关的两个项目，避免整个列表刷新
        adapter.notifyItemChanged(adapter.getData().indexOf(oldSelected));
        adapter.notifyItemChanged(adapter.getData().indexOf(selectedModel));

        // Records the choice in the view model right away, separately from the result returned on
        // exit.
        viewModel.setAiModel(selectedModel);
    }

    private void finishWithResult() {
        // 仅在有选中的模型时返回结果
        if (selectedModel != null) {
            // 将选中的模型以返回值形式传回
            Intent resultIntent = new Intent();
            // The model is put into the Intent directly, which compiles only because
            // DictGroup.Dict is Serializable or Parcelable.
            resultIntent.putExtra("selected_model", selectedModel);
            setResult(RESULT_OK, resultIntent);
        }

        // Without a pick no result is set, so the caller receives RESULT_CANCELED.
        finish();
    }
}
