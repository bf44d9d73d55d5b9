/*
 * A bottom sheet with three exits: close, a "maybe later" link that opens the device list screen,
 * and a buy button that opens a web page through an ACTION_VIEW intent. Both the link and the buy
 * button start their activity before dismissing the sheet.
 */
package com.obreren.ai.app.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.databinding.DialogBuyRecPointNoteBinding;
import com.obreren.ai.app.ui.device.DeviceListActivity;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;

public class BuyRecPointNoteDialog extends RoundedBottomSheetDialogFragment {

    private DialogBuyRecPointNoteBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogBuyRecPointNoteBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        binding.btnClose.setOnClickListener(v -> dismiss());
        
        // Starts the activity from the clicked view's context, and then dismisses the sheet.
        binding.tvMaybeLater.setOnClickListener(v -> {
            v.getContext().startActivity(new Intent(v.getContext(), DeviceListActivity.class));
            dismiss();
        });
        
        binding.btnBuy.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/")));
            dismiss();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy. Do
        // not touch binding after this point.
        binding = null;
    }
}
