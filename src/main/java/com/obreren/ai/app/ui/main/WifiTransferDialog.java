/*
 * Bottom sheet that starts a Wi-Fi transfer of the requested file ids once the device's file list
 * arrives, then shows its progress. newInstance packs sn, device name, Wi-Fi MAC and file ids into
 * the arguments. onViewCreated reads them back and builds a fragment-scoped WifiTransferViewModel
 * from the first three. After that, observers drive everything: the first non-empty file list
 * selects the matching sessions and starts the transfer, later emissions update visibility, the
 * file count and the percentage, and messages go to an optional listener.
 */
package com.obreren.ai.app.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogWifiTransferBinding;
import com.obreren.ai.app.ui.device.WifiTransferViewModel;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class WifiTransferDialog extends RoundedBottomSheetDialogFragment {

    private static final String EXTRA_SN = "extra_sn";
    private static final String EXTRA_DEVICE_NAME = "extra_device_name";
    private static final String EXTRA_WIFI_MAC = "extra_wifi_mac";
    private static final String EXTRA_PENDING_FILE_IDS = "extra_pending_file_ids";

    private DialogWifiTransferBinding binding;
    private OnMessageListener listener;
    private WifiTransferViewModel viewModel;

    private String sn;
    private String deviceName;
    private String wifiMac;
    private List<Integer> pendingFileIds;
    /**
     * Set after the first non-empty file list is handled, so later list updates never restart the
     * transfer.
     */
    private boolean filesHandled;
    /**
     * completed counts currentTransferringId emissions since the transfer started; total is how
     * many listed sessions matched pendingFileIds.
     */
    private int completed;
    private int total;

    public static WifiTransferDialog newInstance(
            String sn,
            String deviceName,
            String wifiMac,
            List<Integer> pendingFileIds
    ) {
        WifiTransferDialog dialog = new WifiTransferDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_SN, sn);
        args.putString(EXTRA_DEVICE_NAME, deviceName);
        args.putString(EXTRA_WIFI_MAC, wifiMac);
        // Copied into an ArrayList because the Bundle stores only ArrayList<Integer>; a null list
        // would throw in this constructor.
        args.putIntegerArrayList(EXTRA_PENDING_FILE_IDS, new ArrayList<>(pendingFileIds));
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener is not part of the arguments, so the caller sets it after newInstance; messages
     * arriving without one are dropped.
     */
    public void setOnMessageListener(OnMessageListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogWifiTransferBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside taps can't close the sheet; only the two buttons or
        // closeDialogEvent dismiss it.
        setCancelable(false);

        Bundle args = getArguments();
        if (args != null) {
            sn = args.getString(EXTRA_SN);
            deviceName = args.getString(EXTRA_DEVICE_NAME);
            wifiMac = args.getString(EXTRA_WIFI_MAC);
            pendingFileIds = args.getIntegerArrayList(EXTRA_PENDING_FILE_IDS);
        }

        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnExite.setOnClickListener(v -> dismiss());

        // Scoped to this fragment, so the ViewModel and its transfer state survive configuration
        // changes of the dialog.
        viewModel = new ViewModelProvider(this, new WifiTransferViewModel.Factory(
                App.getInstance(), sn, deviceName, wifiMac)
        ).get(WifiTransferViewModel.class);

        observeViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All observers use the view lifecycle owner, so they stop before binding is cleared here.
        binding = null;
    }

    private void observeViewModel() {
        viewModel.closeDialogEvent.observe(getViewLifecycleOwner(), v -> dismiss());

        viewModel.connected.observe(getViewLifecycleOwner(), connected -> {
            if (Boolean.TRUE.equals(connected)) {
                showToast(getString(R.string.connected_successfully));
            }
        });

        viewModel.fileList.observe(getViewLifecycleOwner(), fileItems -> {
            // An empty list is ignored, so the transfer waits for a list that actually has items.
            if (filesHandled || fileItems.isEmpty()) {
                return;
            }
            // Starts at -1 because each currentTransferringId emission marks a file starting. With
            // 3 matched sessions, left_files gets (0, 3) when the first file begins, then (1, 3)
            // and (2, 3).
            completed = -1;
            // Only sessions present in both the device list and pendingFileIds are selected. Ids
            // missing from the list drop out and duplicates collapse, so total can be smaller than
            // the requested count.
            Set<Integer> pendingSessionIds = fileItems.stream()
                    .filter(it -> pendingFileIds.contains(it.sessionId))
                    .map(it -> it.sessionId)
                    .collect(Collectors.toSet());
            total = pendingSessionIds.size();
            viewModel.setSelectedSessions(pendingSessionIds);
            viewModel.startTransfer();
            filesHandled = true;
        });

        viewModel.transferring.observe(getViewLifecycleOwner(), transferring -> {
            // INVISIBLE rather than GONE keeps the progress area's space, so the sheet keeps its
            // height.
            binding.clWifiTransferProgress.setVisibility(transferring ? View.VISIBLE : View.INVISIBLE);
        });

        viewModel.currentTransferringId.observe(getViewLifecycleOwner(), transferringId -> {
            completed++;
            binding.tvSummaryProgress.setText(String.format(getString(R.string.left_files), completed, total));
        });

        // The value is printed as is with a percent sign, e.g. 42 becomes "42%".
        viewModel.fileProgress.observe(getViewLifecycleOwner(), progress ->
                binding.tvCurrentProgress.setText(String.format("%s%%", progress)));

        viewModel.toastEvent.observe(getViewLifecycleOwner(), this::showToast);
    }

    private void showToast(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    public interface OnMessageListener {
        void onMessage(String message);
    }
}
