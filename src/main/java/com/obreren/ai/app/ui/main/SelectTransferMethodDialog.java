/*
 * Lets the user pick Bluetooth or WiFi transfer in a bottom sheet and reports the choice to the
 * listener as an int on Confirm. Each option's click handler sets selectedMethod and swaps which
 * check mark is visible, so the number and the marks change together. The close button dismisses
 * without reporting.
 */
package com.obreren.ai.app.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.databinding.DialogSelectTransferMethodBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;

public class SelectTransferMethodDialog extends RoundedBottomSheetDialogFragment {

    private DialogSelectTransferMethodBinding binding;
    /**
     * Starts at 0, so confirming without any tap reports Bluetooth.
     */
    private int selectedMethod = 0; // 0: Bluetooth, 1: WiFi
    private OnMethodListener listener;

    public interface OnMethodListener {
        void onMethodSelected(int method);
    }

    public static SelectTransferMethodDialog newInstance() {
        return new SelectTransferMethodDialog();
    }

    public void setOnMethodListener(OnMethodListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogSelectTransferMethodBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        binding.clBluetoothTransfer.setOnClickListener(v -> {
            selectedMethod = 0;
            binding.ivCheckBluetooth.setVisibility(View.VISIBLE);
            binding.ivCheckWifi.setVisibility(View.INVISIBLE);
        });

        binding.clWifiTransfer.setOnClickListener(v -> {
            selectedMethod = 1;
            binding.ivCheckBluetooth.setVisibility(View.INVISIBLE);
            binding.ivCheckWifi.setVisibility(View.VISIBLE);
        });

        binding.btnClose.setOnClickListener(v -> dismiss());

        // Passes 0 or 1, the only values set in this class; the sheet closes even when no listener
        // is set.
        binding.btnConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMethodSelected(selectedMethod);
            }
            dismiss();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
