/*
 * Shows the files a device offers over Wi-Fi, lets the user tick which to transfer, and turns the
 * view model's state into the button, list and connection screens. The activity keeps the ticked
 * session ids in a set it hands to the view model. After each change it calls refreshTotal. The
 * view model runs the transfer and publishes whether it is transferring, which row is current,
 * per-file progress and counts. The observers below redraw rows and the button from those values.
 * The view model is built before the list and observers because their callbacks read it.
 */
package com.obreren.ai.app.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.transition.TransitionManager;

import com.rallero.business.FileItem;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityWifiTransferBinding;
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

public class WifiTransferActivity extends BaseActivity {

    private static final String EXTRA_SN = "extra_sn";
    private static final String EXTRA_DEVICE_NAME = "extra_device_name";
    private static final String EXTRA_WIFI_MAC = "extra_wifi_mac";

    private ActivityWifiTransferBinding binding;
    private WifiTransferViewModel viewModel;
    private SlimAdapter adapter;

    /**
     * Mirrors the latest file list so list positions can be found by indexOf; it is cleared and
     * refilled in place and submitted as the same instance each time.
     */
    private final List<FileItem> currentFiles = new ArrayList<>();
    /**
     * Ticked rows, keyed by FileItem.sessionId rather than position, so a selection stays on its
     * file when the list is replaced.
     */
    private final Set<Integer> selectedSessionIds = new HashSet<>();

    /**
     * Starts the screen with the serial number, display name and Wi-Fi MAC as extras; onCreate
     * reads them back and passes them to the view model factory.
     */
    public static void start(Context context, String sn, String deviceName, String wifiMac) {
        Intent intent = new Intent(context, WifiTransferActivity.class);
        intent.putExtra(EXTRA_SN, sn);
        intent.putExtra(EXTRA_DEVICE_NAME, deviceName);
        intent.putExtra(EXTRA_WIFI_MAC, wifiMac);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWifiTransferBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        String sn = getIntent().getStringExtra(EXTRA_SN);
        String deviceName = getIntent().getStringExtra(EXTRA_DEVICE_NAME);
        String wifiMac = getIntent().getStringExtra(EXTRA_WIFI_MAC);

        WifiTransferViewModel.Factory factory = new WifiTransferViewModel.Factory(
                App.getInstance(), sn, deviceName, wifiMac
        );
        // ViewModelProvider keeps one view model per activity scope, so the factory's arguments
        // only matter the first time; after a rotation the existing instance is returned.
        viewModel = new ViewModelProvider(this, factory).get(WifiTransferViewModel.class);
        viewModel.setSelectedSessions(selectedSessionIds);

        // A dialog restored by the fragment manager after recreation has lost its confirm lambda,
        // so it is found by the tag used in showExitConfirmDialog and wired again.
        ActionConfirmationDialog exitDialog = (ActionConfirmationDialog) getSupportFragmentManager().findFragmentByTag("WifiExitConfirmDialog");
        if (exitDialog != null) {
            listenForExitConfirmed(exitDialog);
        }

        setupRecyclerView();
        setupClickListeners();
        observeViewModel();

        // While a transfer runs, back asks for confirmation instead of closing; otherwise it
        // finishes at once.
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
                .register(new SlimAdapter.SlimInjector<FileItem>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_transfer_file;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<FileItem> holder) {
                        // Tapping either the checkbox or the whole row toggles the same selection,
                        // except on the row currently being transferred.
                        holder.clicked(R.id.check_box, v -> toggleSelection(holder.itemData))
                                .clicked(v -> {
                                    if (!isBeingTransferred(holder.itemData)) {
                                        toggleSelection(holder.itemData);
                                    }
                                });
                    }

                    @Override
                    public void onBind(FileItem item, SlimAdapter.SlimViewHolder<FileItem> holder) {
                        // sessionId is read as epoch seconds; the 1000L makes the multiply long,
                        // since e.g. 1,700,000,000 × 1000 would overflow int.
                        Date date = new Date(item.sessionId * 1000L);
                        // Scene 2 gets the call label, every other scene the normal label.
                        String title = getString(item.scene == 2
                                        ? R.string.device_detail_call : R.string.device_detail_normal)
                                + " " + DateUtils.dateToStr(date, LocaleUtils.getLocaleDateWeekPattern());
                        String dateStr = DateUtils.dateToStr(date, LocaleUtils.getLocaleDateTimePattern());
                        // Integer division truncates, so a size of 84,000 passes 10 to
                        // formatDuration2.
                        String duration = DateUtils.formatDuration2(item.size / 8000);

                        Integer progress = viewModel.fileProgress.getValue();
                        boolean isCurrent = isBeingTransferred(item);
                        // Before the first progress update fileProgress is null, so the bar shows
                        // 0.
                        int safeProgress = progress != null ? progress : 0;

                        // Only the current row swaps its checkbox for the progress bar; INVISIBLE
                        // keeps the hidden view's space, so swapping the two doesn't resize the
                        // row.
                        holder.text(R.id.tv_file_title, title)
                                .text(R.id.tv_file_date, dateStr)
                                .text(R.id.tv_file_duration, duration)
                                .visibility(R.id.progress_bar, isCurrent ? View.VISIBLE : View.INVISIBLE)
                                .visibility(R.id.check_box, isCurrent ? View.INVISIBLE : View.VISIBLE)
                                .progress(R.id.progress_bar, safeProgress)
                                .checked(R.id.check_box, selectedSessionIds.contains(item.sessionId));
                    }
                })
                .setUseDiffer(false)
                .attachTo(binding.rvFile);
    }

    private void setupClickListeners() {
        // Routing the toolbar arrow through the dispatcher runs the same transfer check as the
        // hardware back key.
        binding.toolbar.setNavigationOnClickListener(v ->
                getOnBackPressedDispatcher().onBackPressed());

        binding.ivRobot.setOnClickListener(v -> {
            // Tapping the robot icon toggles the description between one ellipsized line and full
            // text.
            if (binding.tvDescription.isSingleLine()) {
                binding.tvDescription.setSingleLine(false);
                binding.tvDescription.setEllipsize(null);
            } else {
                binding.tvDescription.setSingleLine(true);
                binding.tvDescription.setEllipsize(TextUtils.TruncateAt.END);
            }
        });

        binding.btnTransfer.setOnClickListener(v -> {
            // The same button cancels while a transfer runs and starts one otherwise;
            // updateButtonState keeps it enabled in both cases.
            if (Boolean.TRUE.equals(viewModel.transferring.getValue())) {
                viewModel.cancelTransfer();
            } else {
                viewModel.startTransfer();
            }
        });
    }

    private void observeViewModel() {
        viewModel.closeEvent.observe(this, v -> finish());

        // 连接状态变化 -> 控制连接页面显隐
        viewModel.connected.observe(this, connected -> {
            // Animates the connection overlay in or out; it covers the list until connected is
            // TRUE, and null counts as not connected.
            TransitionManager.beginDelayedTransition(binding.getRoot());
            binding.fragmentConnection.setVisibility(Boolean.TRUE.equals(connected) ? View.GONE : View.VISIBLE);
            updateButtonState();
        });

        // 文件列表更新
        viewModel.fileList.observe(this, files -> {
            currentFiles.clear();
            currentFiles.addAll(files);
            adapter.submitList(currentFiles);
            binding.layoutEmpty.setVisibility(currentFiles.isEmpty() ? View.VISIBLE : View.GONE);
            binding.rvFile.setVisibility(currentFiles.isEmpty() ? View.GONE : View.VISIBLE);
            updateButtonState();
        });

        // 传输状态变化
        viewModel.transferring.observe(this, transferring -> {
            updateTransferButtonText();
            // Every row's checkbox/progress visibility depends on the transferring flag, so all
            // rows are rebound.
            adapter.notifyDataSetChanged();
            updateButtonState();
        });

        // 传输进度变化
        viewModel.completedCount.observe(this, count -> updateTransferButtonText());
        viewModel.totalToTransfer.observe(this, total -> updateTransferButtonText());

        // The previous and the new transferring rows both change their progress bar and checkbox.
        viewModel.currentTransferringId.observe(this, id -> adapter.notifyDataSetChanged());

        // 单个文件进度变化 -> 刷新 ProgressBar
        viewModel.fileProgress.observe(this, progress -> {
            // Finds the current row's position by its session id, using -1 when no id is set yet,
            // and refreshes only that row's progress bar.
            int currentId = viewModel.currentTransferringId.getValue() != null ?
                    viewModel.currentTransferringId.getValue() : -1;
            adapter.notifyItemChanged(currentFiles.stream()
                    .map(file -> file.sessionId).collect(Collectors.toList())
                    .indexOf(currentId));
        });

        // Toast
        viewModel.toastEvent.observe(this, this::showToast);

        // 传输成功
        viewModel.transferSuccessEvent.observe(this, v -> clearSelection());
    }

    /**
     * Toggles the item's id, then lets the view model recount its total before the row and button
     * are refreshed; the row position comes from indexOf on currentFiles, so it relies on FileItem
     * equality.
     */
    private void toggleSelection(FileItem item) {
        if (selectedSessionIds.contains(item.sessionId)) {
            selectedSessionIds.remove(item.sessionId);
        } else {
            selectedSessionIds.add(item.sessionId);
        }
        viewModel.refreshTotal();
        adapter.notifyItemChanged(currentFiles.indexOf(item));
        updateButtonState();
    }

    /**
     * Run after a successful transfer: every checkbox is unticked, and with no selection the
     * button disables unless a transfer is still marked as running.
     */
    private void clearSelection() {
        selectedSessionIds.clear();
        adapter.notifyDataSetChanged();
        updateButtonState();
    }

    /**
     * Enabled only when connected and either something is ticked or a transfer is running, so an
     * active run can always be cancelled.
     */
    private void updateButtonState() {
        boolean noSelection = selectedSessionIds.isEmpty();
        boolean isConnected = Boolean.TRUE.equals(viewModel.connected.getValue());
        binding.btnTransfer.setEnabled(isConnected &&
                (!noSelection || Boolean.TRUE.equals(viewModel.transferring.getValue())));
    }

    private void updateTransferButtonText() {
        if (Boolean.TRUE.equals(viewModel.transferring.getValue())) {
            int completed = viewModel.completedCount.getValue() != null ? viewModel.completedCount.getValue() : 0;
            int total = viewModel.totalToTransfer.getValue() != null ? viewModel.totalToTransfer.getValue() : 0;
            // Integer percentage guarded against a zero total; 3 of 8 done gives 300 / 8 = 37.
            int percent = total != 0 ? (completed * 100 / total) : 0;
            // Arguments go in as completed, total, percent, e.g. 3, 8, 37.
            binding.btnTransfer.setText(getString(R.string.wi_fi_transfer_progress, completed, total, percent));
        } else {
            binding.btnTransfer.setText(R.string.bluetooth_transfer_begin);
        }
    }

    private void showExitConfirmDialog() {
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.bluetooth_transfer_exit_title),
                getString(R.string.bluetooth_transfer_exit_message),
                getString(R.string.confirm),
                getString(R.string.cancel)
        );
        listenForExitConfirmed(dialog);
        // The tag must match the one onCreate looks up, or a restored dialog would lose its
        // listener.
        dialog.show(getSupportFragmentManager(), "WifiExitConfirmDialog");
    }

    /** Whether this row's file is the one being transferred while a run is active. */
    private boolean isBeingTransferred(FileItem item) {
        // Integer.equals returns false when currentTransferringId is null, so no row is current
        // before a file starts.
        return Boolean.TRUE.equals(viewModel.transferring.getValue())
                && Integer.valueOf(item.sessionId).equals(viewModel.currentTransferringId.getValue());
    }

    /** Confirming the exit stops the running transfer, then closes the screen. */
    private void listenForExitConfirmed(ActionConfirmationDialog dialog) {
        // The transfer is cancelled before the dialog is dismissed and the activity finished.
        dialog.setOnActionConfirmedListener(() -> {
            viewModel.cancelTransfer();
            dialog.dismiss();
            finish();
        });
    }
}
