/*
 * Screen that shows the cache size and clears the cache after the user confirms, driven by its own
 * CleanCacheViewModel's LiveData. Observers for size, success, error and loading are registered in
 * onCreate, and then the first size calculation is requested.
 */
package com.obreren.ai.app.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityCleanCacheBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;

/**
 * 清理缓存界面
 */
public class CleanCacheActivity extends BaseActivity {

    private ActivityCleanCacheBinding binding;
    private CleanCacheViewModel viewModel;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CleanCacheActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCleanCacheBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupEdgeToEdge(binding.getRoot());

        viewModel = new ViewModelProvider(this).get(CleanCacheViewModel.class);

        setupToolbar();
        setupClickListeners();
        observeViewModel();

        // 初始计算缓存
        viewModel.calculateCacheSize();
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    private void setupClickListeners() {
        binding.btnCleanCache.setOnClickListener(v -> showCleanCacheConfirmation());
    }

    /**
     * Every observer uses this activity as lifecycle owner, so none of them fire after the
     * activity is destroyed.
     */
    private void observeViewModel() {
        // 观察缓存大小
        viewModel.cacheSize.observe(this, size -> {
            binding.tvStorageSize.setText(size);
        });

        // 观察清理成功事件
        viewModel.cleanSuccessEvent.observe(this, unused -> {
            showToast(getString(R.string.clean_cache_success));
            // 重新计算缓存大小
            viewModel.calculateCacheSize();
        });

        // 观察错误事件
        viewModel.errorEvent.observe(this, this::showToast);

        // 观察加载状态
        viewModel.loading.observe(this, isLoading -> {
            // The progress indicator follows the view model's loading flag, so it hides only when
            // the view model posts false.
            if (isLoading) {
                showProgress();
            } else {
                hideProgress();
            }
        });
    }

    private void showCleanCacheConfirmation() {
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.clean_all_cache),
                getString(R.string.clean_cache_dialog_message),
                getString(R.string.confirm),
                getString(R.string.cancel)
        );
        // cleanAllCache runs only from the dialog's confirm action; cancelling leaves the cache
        // untouched.
        dialog.setOnActionConfirmedListener(() -> viewModel.cleanAllCache());
        dialog.show(getSupportFragmentManager(), "CleanCacheDialog");
    }
}
