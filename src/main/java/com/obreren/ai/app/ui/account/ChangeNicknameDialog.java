/*
 * A rounded dialog that edits a nickname pre-filled from its arguments and passes the trimmed,
 * non-empty text to a listener. The confirm button is enabled only while the trimmed text is
 * non-empty, and this is rechecked after every edit. The listener lives in a plain field set by
 * the caller, not in the arguments. A dialog recreated by the system therefore has no listener,
 * and confirming only dismisses it.
 */
package com.obreren.ai.app.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.databinding.DialogChangeNicknameBinding;
import com.obreren.ai.app.ui.widget.RoundedCenterDialogFragment;

/**
 * Dialog for changing nickname
 */
public class ChangeNicknameDialog extends RoundedCenterDialogFragment {

    private static final String ARG_CURRENT_NICKNAME = "current_nickname";

    private DialogChangeNicknameBinding binding;
    private OnConfirmListener onConfirmListener;

    /**
     * Listener for confirming new nickname.
     */
    public interface OnConfirmListener {
        /**
         * Called when user confirms the new nickname.
         *
         * @param nickname New nickname entered by user
         */
        void onConfirm(String nickname);
    }

    /**
     * Create new instance of ChangeNicknameDialog with current nickname.
     *
     * @param currentNickname Current nickname to pre-fill
     * @return ChangeNicknameDialog instance
     */
    public static ChangeNicknameDialog newInstance(String currentNickname) {
        // The nickname travels in the arguments Bundle, so the pre-fill survives if the fragment
        // is recreated.
        ChangeNicknameDialog dialog = new ChangeNicknameDialog();
        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_NICKNAME, currentNickname);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Set confirm listener.
     *
     * @param listener OnConfirmListener
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The binding is valid from here until onDestroyView sets it to null. The view-based
        // methods below rely on it.
        binding = DialogChangeNicknameBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pre-fill current nickname
        String currentNickname = getArguments() != null
                ? getArguments().getString(ARG_CURRENT_NICKNAME, "")
                : "";
        binding.etNickname.setText(currentNickname);
        if (binding.etNickname.getText() != null) {
            // This puts the cursor after the last character: "Tom" gives selection 3.
            binding.etNickname.setSelection(binding.etNickname.getText().length());
        }
        // setText above ran before any watcher was attached, so the button state is set once by
        // hand next.
        binding.etNickname.requestFocus();

        // Update confirm button state
        updateConfirmButtonState();

        // Listen for text changes
        binding.etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing only spaces trims to "", so confirm is disabled.
                updateConfirmButtonState();
            }
        });

        // Close button
        binding.btnClose.setOnClickListener(v -> dismiss());

        // Cancel button
        binding.btnCancel.setOnClickListener(v -> dismiss());

        // Confirm button
        binding.btnConfirm.setOnClickListener(v -> {
            // "  Amy " is trimmed to "Amy". The dialog closes even when no listener is set.
            String nickname = binding.etNickname.getText().toString().trim();
            if (!nickname.isEmpty() && onConfirmListener != null) {
                onConfirmListener.onConfirm(nickname);
            }
            dismiss();
        });
    }

    private void updateConfirmButtonState() {
        String nickname = binding.etNickname.getText().toString().trim();
        binding.btnConfirm.setEnabled(!nickname.isEmpty());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the destroyed view hierarchy. The fragment instance itself
        // may live longer.
        binding = null;
    }
}
