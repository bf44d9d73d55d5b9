/*
 * Bottom-sheet dialog that cannot be cancelled; its close button notifies the registered listener,
 * if there is one, and then dismisses the dialog. The listener is a plain field, so it must be set
 * again on an instance that the system has recreated.
 */
package com.obreren.ai.app.ui.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obreren.ai.app.databinding.DialogFirmwareUpdateProgressBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;

/**
 * 固件升级进度弹窗
 */
public class FirmWareUpdateProgressDialog extends RoundedBottomSheetDialogFragment {
    public interface OnCloseClickListener {
        void onCloseClick();
    }

    private DialogFirmwareUpdateProgressBinding binding;
    private OnCloseClickListener onCloseClickListener;

    public static FirmWareUpdateProgressDialog newInstance() {
        return new FirmWareUpdateProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside taps do not dismiss the dialog; only the close button does.
        setCancelable(false);

        binding = DialogFirmwareUpdateProgressBinding.inflate(inflater, container, false);

        binding.btnClose.setOnClickListener(v -> {
            if (onCloseClickListener != null) {
                onCloseClickListener.onCloseClick();
            }
            dismiss();
        });

        return binding.getRoot();
    }

    public void setOnCloseClickListener(OnCloseClickListener onClose) {
        this.onCloseClickListener = onClose;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding because the view is gone while the fragment may live on.
        binding = null;
    }
}
