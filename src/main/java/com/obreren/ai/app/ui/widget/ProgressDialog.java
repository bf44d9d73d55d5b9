/*
 * Shows one non-cancelable loading overlay, tracked by a fixed fragment tag. showProgress first
 * clears any existing overlay through hideProgress, stores the message in the fragment arguments
 * and shows the dialog synchronously. onCreateDialog strips the window's title and background.
 * onViewCreated then reads the message back and chooses between a bare animation and a captioned
 * card. The view binding is valid only between onCreateView and onDestroyView.
 */
package com.obreren.ai.app.ui.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogProgressBinding;

public class ProgressDialog extends DialogFragment {
    private static final String TAG = "ProgressDialog";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private DialogProgressBinding binding;

    public static void showProgress(FragmentManager fragmentManager, String message) {
        // Dismissing any dialog already under TAG first means repeated calls replace the overlay
        // instead of stacking several.
        hideProgress(fragmentManager);
        ProgressDialog dialog = new ProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MESSAGE, message);
        dialog.setArguments(bundle);
        // showNow commits the transaction before returning, so a hideProgress call made right
        // after can already find the fragment by TAG.
        dialog.showNow(fragmentManager, TAG);
    }

    public static void showProgress(FragmentManager fragmentManager) {
        showProgress(fragmentManager, null);
    }

    public static void hideProgress(FragmentManager fragmentManager) {
        // The cast assumes that whatever fragment is registered under TAG is a DialogFragment.
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (dialogFragment != null) {
            dialogFragment.dismissNow();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogProgressBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String message = bundle.getString(ARG_MESSAGE);
            // A null or empty message, as passed by the no-argument overload, gives the loading
            // animation with no text and no card background. Any other text gives the second
            // animation, shows the text and adds the rounded card background.
            if (TextUtils.isEmpty(message)) {
                binding.lottieAnimationView.setAnimation(R.raw.loading);
                binding.textMessage.setVisibility(View.GONE);
                binding.getRoot().setBackground(null);
            } else {
                binding.lottieAnimationView.setAnimation(R.raw.star_magic);
                binding.textMessage.setText(message);
                binding.textMessage.setVisibility(View.VISIBLE);
                binding.getRoot().setBackgroundResource(R.drawable.dialog_progress_background);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature has to run before the dialog's content is set, which is why it is
            // called here and not in onViewCreated.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setWindowAnimations(R.style.Dialog_Animation);
            window.setDimAmount(0.1f);
        }
        // Back presses and outside touches cannot close the overlay, so only hideProgress removes
        // it.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding keeps the fragment from holding the destroyed view hierarchy.
        binding = null;
    }
}
