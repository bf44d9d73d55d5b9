/*
 * Shows a bottom-sheet confirmation whose title, message and button labels come from fragment
 * arguments, falling back to delete-related string resources when a value is missing or empty. The
 * factory overloads store the arguments, and onCreateView writes them into the inflated layout
 * before wiring the buttons. Two positive buttons share one confirm handler, and the style id
 * decides which one is visible. The close and negative buttons only dismiss, while the separately
 * set listener is called after dismissal on confirm.
 */
package com.obreren.ai.app.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogActionConfirmationBinding;

public class ActionConfirmationDialog extends RoundedBottomSheetDialogFragment {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_POSITIVE = "arg_positive";
    private static final String ARG_NEGATIVE = "arg_negative";
    /**
     * Only the boolean overload stores this flag; for the others applyContentFromArgs reads it as
     * true by default.
     */
    private static final String ARG_NEGATIVE_VISIBLE = "arg_negative_visible";
    private static final String ARG_POSITIVE_STYLE = "arg_positive_style";

    public interface OnActionConfirmedListener {
        void onConfirmed();
    }

    private DialogActionConfirmationBinding binding;
    private OnActionConfirmedListener listener;

    /**
     * Every value is null, so each label falls back to its resource string and btnPositive shows
     * alongside the negative button.
     */
    public static ActionConfirmationDialog newInstance() {
        return newInstance(null, null, null, null, 0);
    }

    public static ActionConfirmationDialog newInstance(String title, String message, String positiveText, String negativeText) {
        return newInstance(title, message, positiveText, negativeText, 0);
    }

    /**
     * Stores no negative text or style. Passing false hides the negative button and also switches
     * to the primary positive style. Passing true keeps style 0 and btnPositive.
     */
    public static ActionConfirmationDialog newInstance(String title, String message, String positiveText, boolean showNegative) {
        ActionConfirmationDialog dialog = new ActionConfirmationDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveText);
        args.putBoolean(ARG_NEGATIVE_VISIBLE, showNegative);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * positiveStyleRes only selects which positive button shows: it is compared with
     * R.style.Widget_App_Button_Primary and is never applied to a view in this class.
     */
    public static ActionConfirmationDialog newInstance(
            String title,
            String message,
            String positiveText,
            String negativeText,
            int positiveStyleRes
    ) {
        ActionConfirmationDialog dialog = new ActionConfirmationDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_NEGATIVE, negativeText);
        args.putInt(ARG_POSITIVE_STYLE, positiveStyleRes);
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
        binding = DialogActionConfirmationBinding.inflate(inflater, container, false);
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
        // dismiss() is called before the listener. Both positive buttons share this handler, so
        // whichever one is visible confirms.
        android.view.View.OnClickListener confirmClickListener = v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirmed();
            }
        };
        // Close and negative dismiss without notifying the listener.
        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnNegative.setOnClickListener(v -> dismiss());
        binding.btnPositive.setOnClickListener(confirmClickListener);
        binding.btnPositive2.setOnClickListener(confirmClickListener);
    }

    private void applyContentFromArgs() {
        Bundle args = getArguments();
        String title = args != null ? args.getString(ARG_TITLE) : null;
        String message = args != null ? args.getString(ARG_MESSAGE) : null;
        String positiveText = args != null ? args.getString(ARG_POSITIVE) : null;
        String negativeText = args != null ? args.getString(ARG_NEGATIVE) : null;
        // Without arguments, or when the flag was never stored, the negative button is shown.
        boolean showNegative = args == null || args.getBoolean(ARG_NEGATIVE_VISIBLE, true);
        // Hiding the negative button forces the primary style; otherwise the stored style is used,
        // or 0 if absent.
        int positiveStyleRes = showNegative
                ? (args != null ? args.getInt(ARG_POSITIVE_STYLE, 0) : 0)
                : R.style.Widget_App_Button_Primary;

        binding.tvTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.delete_confirmation) : title);
        binding.tvMessage.setText(TextUtils.isEmpty(message) ? getString(R.string.delete_des) : message);
        binding.btnNegative.setText(TextUtils.isEmpty(negativeText) ? getString(R.string.cancel) : negativeText);
        // Example: newInstance(t, m, p, false) yields the primary style, so btnPositive2 shows
        // text p and btnPositive becomes INVISIBLE. newInstance(t, m, p, n) yields 0, so
        // btnPositive shows text p and btnPositive2 is hidden.
        boolean usePrimaryPositive = positiveStyleRes == R.style.Widget_App_Button_Primary;
        com.google.android.material.button.MaterialButton standardPositiveButton = usePrimaryPositive
                ? binding.btnPositive2
                : binding.btnPositive;
        com.google.android.material.button.MaterialButton primaryPositiveButton = usePrimaryPositive
                ? binding.btnPositive
                : binding.btnPositive2;
        // The hidden positive button is INVISIBLE, keeping its layout space, while a hidden
        // negative button below is GONE.
        primaryPositiveButton.setVisibility(android.view.View.INVISIBLE);
        standardPositiveButton.setVisibility(android.view.View.VISIBLE);
        standardPositiveButton.setText(TextUtils.isEmpty(positiveText) ? getString(R.string.delete) : positiveText);
        binding.btnNegative.setVisibility(showNegative
                ? android.view.View.VISIBLE
                : android.view.View.GONE);
    }
}
