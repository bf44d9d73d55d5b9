/*
 * A centered rename dialog that pre-fills the current name from its arguments and focuses the
 * field. On save, it trims the text and hands it to the listener set through setOnRenameListener.
 * The listener is a plain field set after newInstance, not part of the arguments.
 */
package com.obreren.ai.app.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.databinding.DialogRenameBinding;
import com.obreren.ai.app.ui.widget.RoundedCenterDialogFragment;

public class FileRenameDialog extends RoundedCenterDialogFragment {

    /**
     * The argument key that newInstance uses to store the current name and onViewCreated uses to
     * read it back.
     */
    private static final String ARG_CURRENT_NAME = "current_name";

    private DialogRenameBinding binding;
    private OnRenameListener onRenameListener;

    public interface OnRenameListener {
        void onRename(String newName);
    }

    public static FileRenameDialog newInstance(String currentName) {
        FileRenameDialog dialog = new FileRenameDialog();
        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_NAME, currentName);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnRenameListener(OnRenameListener listener) {
        this.onRenameListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogRenameBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    protected float getDialogWidthRatio() {
        // The width fraction the base dialog class uses when sizing this dialog.
        return 0.85f;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments, the field starts empty.
        String currentName = getArguments() != null ? getArguments().getString(ARG_CURRENT_NAME) : "";
        binding.etFileName.setText(currentName);
        binding.etFileName.requestFocus();

        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnCancel.setOnClickListener(v -> dismiss());
        binding.btnSave.setOnClickListener(v -> {
            // Leading and trailing spaces are stripped, so "  notes  " is saved as "notes". A
            // blank or whitespace-only entry leaves the dialog open and calls nothing.
            String newName = binding.etFileName.getText().toString().trim();
            if (newName.isEmpty()) {
                return;
            }
            // With no listener set, Save simply closes the dialog.
            if (onRenameListener != null) {
                onRenameListener.onRename(newName);
            }
            dismiss();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding here means the save handler must not run after the view is gone.
        binding = null;
    }
}
