/*
 * Shows the recordings stored on one device and lets the user select and delete them. The device's
 * MAC address arrives in the launch intent and is passed to the ViewModel, which owns loading and
 * deleting. This activity copies each published file list into currentFiles and keeps its own set
 * of selected session IDs, which the adapter reads when binding each row's check box. Taps toggle
 * an ID and rebind that row, and each new list drops selected IDs whose file is gone. Confirming
 * the delete dialog hands a copy of the set to the ViewModel, whose delete event clears the
 * selection.
 */
package com.obreren.ai.app.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.rallero.business.FileItem;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityDeviceFilesBinding;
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

public class DeviceFilesActivity extends BaseActivity {
    private ActivityDeviceFilesBinding binding;
    private DeviceFilesViewModel viewModel;
    private SlimAdapter adapter;

    // Local copy of current files for selection indexing
    private final List<FileItem> currentFiles = new ArrayList<>();
    /**
     * Selection is keyed by sessionId rather than by list position, so it survives reloads and
     * reordering; IDs whose file disappears are pruned in observeViewModel.
     */
    private final Set<Integer> selectedSessionIds = new HashSet<>();

    /**
     * Callers must supply the MAC address; onCreate reads it back under the same extra key and
     * gives it to the ViewModel factory.
     */
    public static void start(Context context, String macAddress) {
        Intent intent = new Intent(context, DeviceFilesActivity.class);
        intent.putExtra("extra_mac", macAddress);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDeviceFilesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        String macAddress = getIntent().getStringExtra("extra_mac");

        // Initialize ViewModel
        DeviceFilesViewModel.Factory factory = new DeviceFilesViewModel.Factory(App.getInstance(), macAddress);
        // ViewModelProvider keeps the same ViewModel across configuration changes, so the load its
        // constructor starts runs once per screen, not once per rotation.
        viewModel = new ViewModelProvider(this, factory).get(DeviceFilesViewModel.class);

        // The adapter must exist before observeViewModel runs, because the fileList observer calls
        // adapter.submitList.
        setupRecyclerView();
        setupClickListeners();
        observeViewModel();
    }

    private void setupRecyclerView() {
        binding.rvFile.setLayoutManager(new LinearLayoutManager(this));

        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<FileItem>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_device_file;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<FileItem> holder) {
                        // Both the check box and the whole row toggle the same selection;
                        // holder.itemData is read at click time, so the handler follows whatever
                        // item the recycled holder is bound to then.
                        holder.clicked(R.id.check_box, v -> toggleSelection(holder.itemData))
                              .clicked(v -> toggleSelection(holder.itemData)); // Also handle root click
                    }

                    @Override
                    public void onBind(FileItem data, SlimAdapter.SlimViewHolder<FileItem> injector) {
                        // Scene 2 gets the call label and phone icon; every other value gets the
                        // normal label and microphone icon. sessionId is read as seconds and
                        // multiplied by 1000L for Date's milliseconds, e.g. 100 becomes 100000;
                        // the long literal keeps the product from overflowing int.
                        String scene = getString(data.scene == 2 ? R.string.device_detail_call : R.string.device_detail_normal) + " " +
                                DateUtils.dateToStr(new Date(data.sessionId * 1000L), LocaleUtils.getLocaleDateWeekPattern());
                        String sessionDate = DateUtils.dateToStr(new Date(data.sessionId * 1000L), LocaleUtils.getLocaleDateTimeSecondsPattern());
                        // Integer division: a size of 80000 passes 10 to formatDuration2, and any
                        // remainder below 8000 is dropped.
                        String duration = DateUtils.formatDuration2(data.size / 8000);

                        injector.with(R.id.tv_file_title, v -> {
                                    TextView textView = (TextView) v;
                                    textView.setText(scene);
                                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(data.scene == 2 ? R.drawable.ic_list_phone : R.drawable.ic_list_microphone, 0, 0, 0);
                                })
                                .text(R.id.tv_file_date, sessionDate)
                                .text(R.id.tv_file_duration, duration)
                                .checked(R.id.check_box, selectedSessionIds.contains(data.sessionId));
                    }
                })
                .setUseDiffer(false)
                .attachTo(binding.rvFile);
    }

    private void setupClickListeners() {
        binding.toolbar.setNavigationOnClickListener(v -> {
            // The toolbar arrow goes through the back dispatcher so it behaves like the system
            // back action.
            getOnBackPressedDispatcher().onBackPressed();
        });

        binding.btnDelete.setOnClickListener(v -> showDeleteDialog());
    }

    private void observeViewModel() {
        viewModel.fileList.observe(this, files -> {
            // currentFiles is refilled in place because toggleSelection finds row positions in it
            // with indexOf.
            currentFiles.clear();
            currentFiles.addAll(files);

            adapter.submitList(currentFiles);

            // Drop selected IDs that match no file in the new list, e.g. a set {5, 9} against
            // files 9 and 12 becomes {9}; all rows are rebound only when something was actually
            // removed.
            if (this.selectedSessionIds.removeIf(it -> currentFiles.stream().noneMatch(file -> file.sessionId == it))) {
                adapter.notifyDataSetChanged();
            }

            // Toggle empty view
            binding.layoutEmpty.setVisibility(currentFiles.isEmpty() ? View.VISIBLE : View.GONE);
            binding.rvFile.setVisibility(currentFiles.isEmpty() ? View.GONE : View.VISIBLE);

            // Runs on every list update because pruning may have emptied the selection.
            updateDeleteButtonState();
        });

        viewModel.progress.observe(this, isLoading -> {
            if (isLoading) showProgress();
            else hideProgress();
        });

        viewModel.toastEvent.observe(this, this::showToast);

        // The whole selection is cleared once a delete batch finishes; the ViewModel reloads the
        // list itself.
        viewModel.deleteSuccessEvent.observe(this, unused -> clearSelection());
    }

    private void toggleSelection(FileItem fileItem) {
        if (selectedSessionIds.contains(fileItem.sessionId)) {
            selectedSessionIds.remove(fileItem.sessionId);
        } else {
            selectedSessionIds.add(fileItem.sessionId);
        }
        // Only the tapped row is rebound, located by its index in currentFiles, which holds the
        // same objects the adapter shows.
        adapter.notifyItemChanged(currentFiles.indexOf(fileItem));
        updateDeleteButtonState();
    }

    private void clearSelection() {
        selectedSessionIds.clear();
        adapter.notifyDataSetChanged();
        updateDeleteButtonState();
    }

    private void updateDeleteButtonState() {
        boolean hasSelection = !selectedSessionIds.isEmpty();
        // The button is enabled exactly when at least one ID is selected, so the dialog cannot be
        // opened with nothing to delete.
        binding.btnDelete.setEnabled(hasSelection);
    }

    private void showDeleteDialog() {
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.delete_device_file),
                getString(R.string.delete_device_file_message, selectedSessionIds.size()),
                getString(R.string.delete),
                getString(R.string.cancel)
        );
        // The set is read and copied when the user confirms, so later changes such as
        // clearSelection do not alter the list being deleted.
        dialog.setOnActionConfirmedListener(() -> viewModel.deleteFiles(new ArrayList<>(selectedSessionIds)));
        dialog.show(getSupportFragmentManager(), "DeleteDeviceFilesDialog");
    }
}
