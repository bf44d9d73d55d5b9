/*
 * A bottom sheet that offers three ways to add content: upload audio, select a file or write a new
 * note. The host sets an OnActionSelectedListener to receive the choice, and can also set an
 * OnShownListener that is handed the sheet's container once it is ready. Each choice dismisses the
 * sheet before calling the listener, and the close button only dismisses.
 */
package com.obreren.ai.app.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.databinding.DialogAddContentBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;

public class AddContentDialog extends RoundedBottomSheetDialogFragment {

    private DialogAddContentBinding binding;
    private OnActionSelectedListener listener;
    private OnShownListener onShownListener;

    public static AddContentDialog newInstance() {
        return new AddContentDialog();
    }

    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnShownListener(OnShownListener onShownListener) {
        this.onShownListener = onShownListener;
    }

    @Override
    protected void onBottomSheetReady(@NonNull FrameLayout bottomSheet) {
        // The callback is posted to the sheet's message queue so it runs after the current setup
        // pass, and only when a listener was set before the sheet became ready.
        if (onShownListener != null) {
            bottomSheet.post(() -> onShownListener.onShown(bottomSheet));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogAddContentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        binding.btnClose.setOnClickListener(v -> dismiss());

        binding.cardUploadAudio.setOnClickListener(v -> {
            // Dismissing first closes the sheet before the host acts, and with no listener set the
            // click simply closes the sheet.
            dismiss();
            if (listener != null) listener.onUploadAudio();
        });

        binding.cardSelectFile.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onSelectFile();
        });

        binding.cardNewNote.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onNewNote();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is cleared to let go of the old views.
        binding = null;
    }

    public interface OnActionSelectedListener {
        void onUploadAudio();
        void onSelectFile();
        void onNewNote();
    }

    public interface OnShownListener {
        void onShown(FrameLayout bottomSheet);
    }
}
