/*
 * Bottom sheet that offers five mic gain levels, 0 to 4, and shows a check mark on the current
 * one. Tapping a row stores that level, moves the check mark, reports the level to the listener
 * and dismisses the sheet.
 */
package com.obreren.ai.app.ui.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.databinding.DialogSelectMicGainBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;

public class SelectMicGainDialog extends RoundedBottomSheetDialogFragment {

    public interface OnMicGainSelectedListener {
        void onMicGainSelected(byte micGain);
    }

    /**
     * Stays 0 when the dialog was made without arguments.
     */
    private byte currentMicGain = 0;
    private OnMicGainSelectedListener listener;
    private DialogSelectMicGainBinding binding;

    /**
     * The starting gain goes in the arguments Bundle, so it is restored when the fragment is
     * recreated.
     */
    public static SelectMicGainDialog newInstance(byte currentMicGain) {
        SelectMicGainDialog dialog = new SelectMicGainDialog();
        Bundle args = new Bundle();
        args.putByte("current_mic_gain", currentMicGain);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener is only a field and is not saved in the arguments, so after recreation it is
     * null until it is set again.
     */
    public void setOnMicGainSelectedListener(OnMicGainSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentMicGain = getArguments().getByte("current_mic_gain");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must exist before setupClicks and updateSelection run, since both use its
        // views.
        binding = DialogSelectMicGainBinding.inflate(inflater, container, false);
        setupClicks();
        updateSelection();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the view hierarchy be freed while the fragment lives on.
        binding = null;
    }

    private void setupClicks() {
        binding.btnClose.setOnClickListener(v -> dismiss());
        // Every row does the same three steps with its own index: store it, redraw the check mark,
        // then notify, which also closes the sheet.
        binding.row0.setOnClickListener(v -> {
            currentMicGain = 0;
            updateSelection();
            notifyListener();
        });
        binding.row1.setOnClickListener(v -> {
            currentMicGain = 1;
            updateSelection();
            notifyListener();
        });
        binding.row2.setOnClickListener(v -> {
            currentMicGain = 2;
            updateSelection();
            notifyListener();
        });
        binding.row3.setOnClickListener(v -> {
            currentMicGain = 3;
            updateSelection();
            notifyListener();
        });
        binding.row4.setOnClickListener(v -> {
            currentMicGain = 4;
            updateSelection();
            notifyListener();
        });
    }

    /**
     * Hides all five marks and then shows one; a gain outside 0–4 leaves none checked.
     */
    private void updateSelection() {
        binding.ivChecked0.setVisibility(View.INVISIBLE);
        binding.ivChecked1.setVisibility(View.INVISIBLE);
        binding.ivChecked2.setVisibility(View.INVISIBLE);
        binding.ivChecked3.setVisibility(View.INVISIBLE);
        binding.ivChecked4.setVisibility(View.INVISIBLE);

        switch (currentMicGain) {
            case 0:
                binding.ivChecked0.setVisibility(View.VISIBLE);
                break;
            case 1:
                binding.ivChecked1.setVisibility(View.VISIBLE);
                break;
            case 2:
                binding.ivChecked2.setVisibility(View.VISIBLE);
                break;
            case 3:
                binding.ivChecked3.setVisibility(View.VISIBLE);
                break;
            case 4:
                binding.ivChecked4.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void notifyListener() {
        // The listener is optional; the sheet closes whether or not anyone is listening.
        if (listener != null) listener.onMicGainSelected(currentMicGain);
        dismiss();
    }
}
