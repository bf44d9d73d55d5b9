/*
 * Shows a bottom-sheet confirmation with a title, a message and two button labels taken from
 * fragment arguments, each falling back to a string resource when missing or empty. newInstance
 * stores the four strings, and onCreateView applies them to the inflated layout before wiring the
 * buttons. The confirm listener is called only from the negative button, after dismissal; the
 * positive and close buttons just dismiss.
 */
package com.obreren.ai.app.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogActionConfirmation2Binding;

public class ActionConfirmationDialog2 extends RoundedBottomSheetDialogFragment {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_POSITIVE = "arg_positive";
    private static final String ARG_NEGATIVE = "arg_negative";

    public interface OnActionConfirmedListener {
        void onConfirmed();
    }

    private DialogActionConfirmation2Binding binding;
    private OnActionConfirmedListener listener;

    /**
     * Null or empty values fall back to resource strings, and the positive label defaults to the
     * confirm string rather than delete.
     */
    public static ActionConfirmationDialog2 newInstance(
            String title,
            String message,
            String positiveText,
            String negativeText
    ) {
        ActionConfirmationDialog2 dialog = new ActionConfirmationDialog2();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_NEGATIVE, negativeText);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnActionConfirmedListener(OnActionConfirmedListener listener) {
        this.listener = listener;
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
                                          android.view.ViewGroup container,
                                          Bundle savedInstanceState) {
        binding = DialogActionConfirmation2Binding.inflate(inflater, container, false);
        applyContentFromArgs();
        initEvents();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void initEvents() {
        binding.btnClose.setOnClickListener(v -> dismiss());
        // This button, not btnPositive, notifies the listener, with dismiss() running first. With
        // no listener set, it only dismisses.
        binding.btnNegative.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirmed();
            }
        });
        binding.btnPositive.setOnClickListener(v -> dismiss());
    }

    private void applyContentFromArgs() {
        Bundle args = getArguments();
        // Missing arguments behave as if all four values were null.
        String title = args != null ? args.getString(ARG_TITLE) : null;
        String message = args != null ? args.getString(ARG_MESSAGE) : null;
        String positiveText = args != null ? args.getString(ARG_POSITIVE) : null;
        String negativeText = args != null ? args.getString(ARG_NEGATIVE) : null;

        binding.tvTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.delete_confirmation) : title);
        binding.tvMessage.setText(TextUtils.isEmpty(message) ? getString(R.string.delete_des) : message);
        binding.btnNegative.setText(TextUtils.isEmpty(negativeText) ? getString(R.string.cancel) : negativeText);
        binding.btnPositive.setText(TextUtils.isEmpty(positiveText) ? getString(R.string.confirm) : positiveText);
    }
}
