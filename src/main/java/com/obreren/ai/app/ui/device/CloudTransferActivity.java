/*
 * Shows the user's cloud recordings as a selectable list and lets them download the selected ones
 * to the device or delete them on the server. All data comes from CloudTransferViewModel: the
 * activity observes its LiveData streams, copies the file list into currentFiles and redraws rows
 * as the run state, current id and progress change. The selection set is owned here but shared by
 * reference with the view model, which reads it when starting downloads or deletions and clears it
 * after a successful delete. Leaving while downloads run needs a confirmation that cancels them
 * first.
 */
package com.obreren.ai.app.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.CloudRecord;
import com.obreren.ai.app.databinding.ActivityCloudTransferBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.LocaleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 云端文件传输{@link Activity}
 */
public class CloudTransferActivity extends BaseActivity {

    /**
     * Opens the screen with a plain intent and no extras; the list is loaded by the view model
     * itself.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CloudTransferActivity.class));
    }

    private ActivityCloudTransferBinding binding;
    private CloudTransferViewModel viewModel;
    private SlimAdapter adapter;
    /**
     * Local copy of the last list emitted by the view model; row positions for notifyItemChanged
     * are looked up in it, so it must match what the adapter shows.
     */
    private final List<CloudRecord> currentFiles = new ArrayList<>();
    /**
     * Selected rows keyed by newTempId. This same set instance is handed to the view model, which
     * reads it to pick downloads and deletions and clears it after a successful delete.
     */
    private final Set<String> selectedIds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCloudTransferBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        viewModel = new ViewModelProvider(this).get(CloudTransferViewModel.class);
        // Must run before any transfer or delete is requested; after recreation the surviving view
        // model is repointed at this instance's new, empty set.
        viewModel.setSelectedIds(selectedIds);
        // A dialog restored by the fragment manager after recreation is found by the tag used in
        // showExitConfirmDialog and gets its confirm action wired to this instance again.
        ActionConfirmationDialog exitDialog = (ActionConfirmationDialog) getSupportFragmentManager().findFragmentByTag("CloudExitConfirmDialog");
        if (exitDialog != null) {
            listenForExitConfirmed(exitDialog);
        }
        // 初始化组件
        setupRecyclerView();
        setupClickListeners();
        observeViewModel();
        // Back is intercepted only while a download run is active, to ask before leaving;
        // otherwise the screen just closes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (Boolean.TRUE.equals(viewModel.transferring.getValue())) {
                    showExitConfirmDialog();
                } else {
                    finish();
                }
            }
        });
    }


    private void setupRecyclerView() {
        binding.rvFile.setLayoutManager(new LinearLayoutManager(this));
        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<CloudRecord>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_cloud_transfer_file;
                    }

                    @Override
                    public void onInit(final SlimAdapter.SlimViewHolder<CloudRecord> holder) {
                        // Tapping either the check box or anywhere on the row toggles the same
                        // selection, except on the row currently being downloaded.
                        holder.clicked(R.id.check_box, v -> toggleSelection(holder.itemData))
                                .clicked(v -> {
                                    if (!isBeingTransferred(holder.itemData)) {
                                        toggleSelection(holder.itemData);
                                    }
                                });
                    }

                    @Override
                    public void onBind(CloudRecord item, SlimAdapter.SlimViewHolder<CloudRecord> holder) {
                        String title = item.title;
                        // sessionId is read as epoch seconds, so a value of 1700000000 becomes
                        // 1700000000000 ms before formatting.
                        String date = DateUtils.dateToStr(
                                new Date(item.sessionId * 1000L), LocaleUtils.getLocaleDateTimePattern());
                        String duration = DateUtils.formatDuration2(item.duration);
                        // 进度状态
                        @Nullable Integer progressValue = viewModel.fileProgress.getValue();
                        // A row counts as transferring only while a run is active and its id
                        // matches the current one; that row hides its check box and, unless
                        // already local, shows the progress circle.
                        boolean transferring = isBeingTransferred(item);
                        // One progress value serves the whole run and is applied to every row, but
                        // only the transferring row shows it; null, before the first download,
                        // reads as 0.
                        int progress = progressValue == null ? 0 : progressValue;
                        holder
                                .with(R.id.tv_file_date, (view -> {
                                    TextView tvDate = (TextView) view;
                                    tvDate.setText(date);
                                    // Scene 2 gets the phone icon; any other value, null included,
                                    // gets the microphone.
                                    tvDate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                            item.scene != null && item.scene == 2
                                                    ? R.drawable.ic_list_phone
                                                    : R.drawable.ic_list_microphone,
                                            0, 0, 0);
                                }))
                                .text(R.id.tv_file_title, title)
                                .text(R.id.tv_file_duration, duration)
                                .visibility(R.id.iv_in_local, item.inLocal ? View.VISIBLE : View.GONE)
                                .visibility(R.id.tv_in_local, item.inLocal ? View.VISIBLE : View.GONE)
                                .visibility(R.id.check_box,
                                        transferring ? View.GONE : View.VISIBLE)
                                .visibility(R.id.progress_container,
                                        item.inLocal || !transferring ? View.GONE : View.VISIBLE)
                                .progress(R.id.progress_circle, progress)
                                .checked(R.id.check_box, selectedIds.contains(item.newTempId));
                    }
                })
                .attachTo(binding.rvFile);
    }

    private void setupClickListeners() {
        // 返回按钮
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        // 转移按钮
        binding.btnTransfer.setOnClickListener(v -> {
            // The same button starts or cancels, matching the label set by the transferring
            // observer.
            boolean transferring = Boolean.TRUE.equals(viewModel.transferring.getValue());
            if (transferring) {
                viewModel.cancelTransfer();
            } else {
                viewModel.startTransfer();
            }
        });
        // 删除按钮
        binding.btnDelete.setOnClickListener(view -> {
            // With nothing selected no dialog is shown.
            if (selectedIds.isEmpty()) {
                return;
            }

            // Confirming hands the deletion to the view model, which reads the shared selection
            // set itself.
            ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                    getString(R.string.cloud_transfer_delete_title),
                    getString(R.string.cloud_transfer_delete_message),
                    getString(R.string.delete),
                    getString(R.string.cancel),
                    R.style.Widget_App_Button_Primary
            );

            // 设置确认回调
            dialog.setOnActionConfirmedListener(() -> viewModel.deleteFiles());

            // 显示对话框
            dialog.show(getSupportFragmentManager(), "CloudDeleteConfirmDialog");
        });
    }

    /**
     * Flips one id in the shared set, redraws only that row by finding its index in currentFiles,
     * then recomputes which buttons are enabled.
     */
    private void toggleSelection(CloudRecord item) {
        boolean selected = selectedIds.contains(item.newTempId);
        if (selected) {
            selectedIds.remove(item.newTempId);
        } else {
            selectedIds.add(item.newTempId);
        }
        // 更新视图
        adapter.notifyItemChanged(currentFiles.indexOf(item));
        // 更新按钮
        updateButtonState();
    }

    /**
     * Used after a successful run; every row's check box may change, so the whole list is redrawn.
     */
    private void clearSelection() {
        selectedIds.clear();
        adapter.notifyDataSetChanged();
        updateButtonState();
    }

    /**
     * Transfer stays enabled while running so it can act as cancel; otherwise it needs at least
     * one selected file not yet local. For example, two selected files that are both local leave
     * Transfer disabled but Delete enabled. Delete is blocked during a run.
     */
    private void updateButtonState() {
        boolean isTransferring = Boolean.TRUE.equals(viewModel.transferring.getValue());
        boolean isEmptySelected = selectedIds.isEmpty();
        boolean isAnyInLocal = currentFiles.stream().anyMatch(file ->
                selectedIds.contains(file.newTempId) && !file.inLocal);
        // 判断是否禁用
        binding.btnTransfer.setEnabled(isAnyInLocal || isTransferring);
        binding.btnDelete.setEnabled(!isEmptySelected && !isTransferring);
    }

    private void observeViewModel() {
        // 文件列表观察
        viewModel.fileList.observe(
                this,
                list -> {
                    // The list is copied into currentFiles first so that the selection pruning and
                    // later position lookups see the new rows; ids of rows that disappeared, such
                    // as deleted files, drop out of the selection.
                    currentFiles.clear();
                    currentFiles.addAll(list);
                    // 当期列表不存在的ID，移除出选中集合
                    selectedIds.removeIf(id ->
                            currentFiles.stream().noneMatch(item -> item.newTempId.equals(id))
                    );
                    // The adapter gets currentFiles itself, the same list later indexed for
                    // single-row updates.
                    adapter.submitList(currentFiles);
                    // 空视图
                    binding.layoutEmpty.setVisibility(currentFiles.isEmpty() ? View.VISIBLE : View.GONE);
                    binding.rvFile.setVisibility(currentFiles.isEmpty() ? View.GONE : View.VISIBLE);
                    // 更新按钮状态
                    updateButtonState();
                }
        );

        // 传输状态观察
        viewModel.transferring.observe(
                this,
                isTransferring -> {
                    // While transferring the button reads Cancel; every row is redrawn because
                    // check box and progress visibility depend on the run state.
                    binding.btnTransfer.setText(isTransferring
                            ? R.string.cancel : R.string.cloud_transfer_begin);
                    adapter.notifyDataSetChanged();
                    // 更新按钮状态
                    updateButtonState();
                }
        );
        // The previous and the new downloading rows both change their progress bar and check box.
        viewModel.currentTransferringId.observe(this, id -> adapter.notifyDataSetChanged());
        // 单文件传输或下载进度
        viewModel.fileProgress.observe(
                this,
                progress -> {
                    // Only the row of the file being downloaded is redrawn; with no current id
                    // (empty string) or an id no longer listed, indexOf gives -1 and nothing is
                    // notified.
                    String newTempId = viewModel.currentTransferringId.getValue();
                    int position = currentFiles.stream()
                            .map(file -> file.newTempId)
                            .collect(Collectors.toList())
                            .indexOf(newTempId);
                    if (position >= 0) {
                        adapter.notifyItemChanged(position);
                    }
                }
        );
        // 异步任务进度
        viewModel.progress.observe(
                this,
                progress -> {
                    if (progress) {
                        showProgress();
                    } else {
                        hideProgress();
                    }
                }
        );
        // 消息提示
        viewModel.toastEvent.observe(
                this,
                msg -> showToast(msg)
        );
        // 传输成功
        viewModel.transferSuccessEvent.observe(
                this,
                v -> {
                    // 清空选中
                    clearSelection();
                }
        );
    }

    /**
     * The tag here is the one onCreate looks up, so the confirm action is rewired after
     * recreation.
     */
    private void showExitConfirmDialog() {
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.cloud_transfer_exit_title),
                getString(R.string.cloud_transfer_exit_message),
                getString(R.string.confirm),
                getString(R.string.cancel)
        );
        // 设置确认回调
        listenForExitConfirmed(dialog);
        // 显示对话框
        dialog.show(getSupportFragmentManager(), "CloudExitConfirmDialog");
    }

    /** Whether this row's file is the one being downloaded while a run is active. */
    private boolean isBeingTransferred(CloudRecord item) {
        return Boolean.TRUE.equals(viewModel.transferring.getValue())
                && item.newTempId.equals(viewModel.currentTransferringId.getValue());
    }

    /** Confirming the exit stops the downloads, then closes the screen. */
    private void listenForExitConfirmed(ActionConfirmationDialog dialog) {
        dialog.setOnActionConfirmedListener(() -> {
            // 停止传输及连接
            viewModel.cancelTransfer();
            dialog.dismiss();
            finish();
        });
    }
}
