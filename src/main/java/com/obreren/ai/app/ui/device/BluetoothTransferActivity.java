/*
 * Shows the files a Bluetooth device reports that have no local record yet, lets the user tick
 * some, and runs a sequential transfer of them through BluetoothTransferViewModel. The activity
 * owns selectedSessionIds and hands that same set object to the view model in onCreate, so toggles
 * made here and removals made there act on one set. View-model LiveData drives the UI: the file
 * list fills the adapter, while the transferring flag, the current id and the per-file progress
 * decide which row shows a progress bar instead of its checkbox and what the transfer button says.
 * Back and toolbar navigation during a transfer go through an exit dialog that cancels the
 * transfer before finishing.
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

import com.rallero.business.FileItem;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityBluetoothTransferBinding;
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

public class BluetoothTransferActivity extends BaseActivity {

    private static final String EXTRA_SN = "extra_sn";
    private static final String EXTRA_MAC = "extra_mac";

    /**
     * Opens the screen for one device; the serial number and MAC address travel as extras and
     * reach the view model through its Factory.
     */
    public static void start(Context context, String sn, String macAddress) {
        Intent intent = new Intent(context, BluetoothTransferActivity.class);
        intent.putExtra(EXTRA_SN, sn);
        intent.putExtra(EXTRA_MAC, macAddress);
        context.startActivity(intent);
    }

    private ActivityBluetoothTransferBinding binding;
    private BluetoothTransferViewModel viewModel;

    /**
     * Local copy of the last emitted file list, so row positions can be looked up by item or by
     * session id.
     */
    private final List<FileItem> currentFiles = new ArrayList<>();
    /**
     * Session ids of ticked rows; the view model holds and mutates this same instance.
     */
    private final Set<Integer> selectedSessionIds = new HashSet<>();

    private SlimAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityBluetoothTransferBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        String sn = getIntent().getStringExtra(EXTRA_SN);
        String mac = getIntent().getStringExtra(EXTRA_MAC);

        BluetoothTransferViewModel.Factory factory = new BluetoothTransferViewModel.Factory(App.getInstance(), sn, mac);
        viewModel = new ViewModelProvider(this, factory).get(BluetoothTransferViewModel.class);
        // Must come before any click can reach refreshTotal or startTransfer, since both read the
        // set passed here.
        viewModel.setSelectedSessions(selectedSessionIds);

        // A dialog kept by the fragment manager under this tag gets the confirm listener attached
        // again, so confirming it still cancels and closes.
        ActionConfirmationDialog exitDialog = (ActionConfirmationDialog) getSupportFragmentManager().findFragmentByTag("ExitConfirmDialog");
        if (exitDialog != null) {
            listenForExitConfirmed(exitDialog);
        }

        setupRecyclerView();
        setupClickListeners();
        observeViewModel();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // With a transfer running, back asks for confirmation; otherwise the screen closes
                // at once.
                Boolean isTransferring = viewModel.transferring.getValue();
                if (Boolean.TRUE.equals(isTransferring)) {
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
                        // The row being transferred keeps its selection.
                        holder.clicked(R.id.check_box, v -> toggleSelection(holder.itemData))
                                .clicked(v -> {
                                    if (!isBeingTransferred(holder.itemData)) {
                                        toggleSelection(holder.itemData);
                                    }
                                });
                    }

                    @Override
                    public void onBind(FileItem data, SlimAdapter.SlimViewHolder<FileItem> holder) {
                        // sessionId is used as epoch seconds; the long multiplication matters
                        // because an int product overflows for any id above about 2.1 million.
                        Date date = new Date(data.sessionId * 1000L);
                        // A scene value of 2 selects the call title string and any other value the
                        // normal one, followed by the date in the locale's week pattern.
                        String title = (data.scene == 2
                                ? getString(R.string.device_detail_call)
                                : getString(R.string.device_detail_normal)) + " "
                                + DateUtils.dateToStr(date, LocaleUtils.getLocaleDateWeekPattern());
                        String time = DateUtils.dateToStr(date, LocaleUtils.getLocaleDateTimePattern());
                        // size / 8000 gives the duration in seconds
                        String duration = DateUtils.formatDuration2(data.size / 8000);
                        Integer fileProgress = viewModel.fileProgress.getValue();

                        // Only the active row swaps its checkbox for a progress bar; every other
                        // row keeps the checkbox.
                        boolean isCurrentTransferFile = isBeingTransferred(data);

                        holder.text(R.id.tv_file_title, title)
                                .text(R.id.tv_file_date, time)
                                .text(R.id.tv_file_duration, duration)
                                .visibility(R.id.progress_bar, isCurrentTransferFile ? View.VISIBLE : View.INVISIBLE)
                                .visibility(R.id.check_box, isCurrentTransferFile ? View.INVISIBLE : View.VISIBLE)
                                .progress(R.id.progress_bar, fileProgress == null ? 0 : fileProgress)
                                .checked(R.id.check_box, selectedSessionIds.contains(data.sessionId));
                    }
                }).setUseDiffer(false).attachTo(binding.rvFile);
    }

    private void setupClickListeners() {
        // Routes the toolbar arrow through the same back callback, so it also shows the exit
        // dialog mid-transfer.
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        // Tapping the robot image toggles the description between one ellipsized line and full
        // text.
        binding.ivRobot.setOnClickListener(v -> {
            if (binding.tvDescription.isSingleLine()) {
                binding.tvDescription.setSingleLine(false);
                binding.tvDescription.setEllipsize(null);
            } else {
                binding.tvDescription.setSingleLine(true);
                binding.tvDescription.setEllipsize(TextUtils.TruncateAt.END);
            }
        });

        // One button both starts and cancels, chosen by the current transferring value.
        binding.btnTransfer.setOnClickListener(v ->
        {
            boolean isTransferring = Boolean.TRUE.equals(viewModel.transferring.getValue());
            if (isTransferring) {
                viewModel.cancelTransfer();
            } else {
                viewModel.startTransfer();
            }
        });
    }

    private void observeViewModel() {
        viewModel.fileList.observe(this, records -> {
            // Copies into currentFiles so later index lookups match what the adapter shows.
            currentFiles.clear();
            currentFiles.addAll(records);
            adapter.submitList(currentFiles);

            // The empty layout and the list are mutually exclusive.
            binding.layoutEmpty.setVisibility(currentFiles.isEmpty() ? View.VISIBLE : View.GONE);
            binding.rvFile.setVisibility(currentFiles.isEmpty() ? View.GONE : View.VISIBLE);
            updateButtonState();
        });

        viewModel.transferring.observe(this, transferring -> {
            updateTransferButtonText();
            // Every row depends on the transferring flag through isBeingTransferred, so all rows
            // are rebound.
            adapter.notifyDataSetChanged();
            updateButtonState();
        });

        viewModel.completedCount.observe(this, count -> updateTransferButtonText());

        viewModel.totalToTransfer.observe(this, total -> updateTransferButtonText());

        // The previous and the new transferring rows both change their progress bar and checkbox.
        viewModel.currentTransferringId.observe(this, id -> adapter.notifyDataSetChanged());

        viewModel.fileProgress.observe(this, progress -> {
            Integer currentId = viewModel.currentTransferringId.getValue();
            // A null id becomes -1, the same value the view model uses when nothing is
            // transferring.
            int currentId2 = currentId == null ? -1 : currentId;

            // Refreshes just the row whose session id matches the current transfer, found by
            // position in currentFiles.
            adapter.notifyItemChanged(currentFiles.stream()
                    .map(fileItem -> fileItem.sessionId)
                    .collect(Collectors.toList()).indexOf(currentId2));
        });

        viewModel.toastEvent.observe(this, this::showToast);
        // After a successful run the whole selection is dropped and rows are rebound unticked.
        viewModel.transferSuccessEvent.observe(this, v -> clearSelection());
    }

    private void toggleSelection(FileItem item) {
        if (selectedSessionIds.contains(item.sessionId)) {
            selectedSessionIds.remove(item.sessionId);
        } else {
            selectedSessionIds.add(item.sessionId);
        }
        // Keeps the view model's total in step with the set size while idle.
        viewModel.refreshTotal();
        adapter.notifyItemChanged(currentFiles.indexOf(item));
        updateButtonState();
    }

    private void clearSelection() {
        selectedSessionIds.clear();
        adapter.notifyDataSetChanged();
        updateButtonState();
    }

    private void updateButtonState() {
        boolean hasSelection = !selectedSessionIds.isEmpty();
        // Enabled with any selection, or during a transfer even with nothing selected, so the run
        // can still be cancelled.
        binding.btnTransfer.setEnabled(hasSelection || Boolean.TRUE.equals(viewModel.transferring.getValue()));
    }

    private void updateTransferButtonText() {
        if (Boolean.TRUE.equals(viewModel.transferring.getValue())) {
            int completed = viewModel.completedCount.getValue() == null ? 0 : viewModel.completedCount.getValue();
            int total = viewModel.totalToTransfer.getValue() == null ? 0 : viewModel.totalToTransfer.getValue();
            // Integer percentage, e.g. 3 of 8 done gives 37; a total of 0 shows 0 instead of
            // dividing by zero.
            int percent = total != 0 ? completed * 100 / total : 0;
            binding.btnTransfer.setText(getString(R.string.bluetooth_transfer_progress, completed, total, percent));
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
        // The listener is attached before showing, so confirming always reaches
        // listenForExitConfirmed.
        listenForExitConfirmed(dialog);
        dialog.show(getSupportFragmentManager(), "ExitConfirmDialog");
    }

    /** Whether this row's file is the one being transferred while a run is active. */
    private boolean isBeingTransferred(FileItem item) {
        // The transferring check matters because currentTransferringId can still hold an id after
        // a cancel.
        return Boolean.TRUE.equals(viewModel.transferring.getValue())
                && Integer.valueOf(item.sessionId).equals(viewModel.currentTransferringId.getValue());
    }

    /** Confirming the exit stops the running transfer, then closes the screen. */
    private void listenForExitConfirmed(ActionConfirmationDialog dialog) {
        dialog.setOnActionConfirmedListener(() -> {
            viewModel.cancelTransfer();
            dialog.dismiss();
            finish();
        });
    }
}
