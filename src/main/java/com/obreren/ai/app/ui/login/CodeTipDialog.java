/*
 * Shows a bottom sheet for users whose verification code never arrived. It has a gradient title, a
 * help sentence in which the support address can be tapped to copy it, and two buttons that both
 * dismiss the sheet. The view binding is created in onCreateView, used in onViewCreated and
 * released in onDestroyView. The three background overrides give the base sheet class its fill
 * color, drawable and scale type.
 */
package com.obreren.ai.app.ui.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogCodeTipBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.ui.widget.ImageBackgroundBottomSheetDialogFragment;
import com.obreren.ai.app.util.DimenUtils;
import com.obreren.ai.app.util.Spans;

public class CodeTipDialog extends ImageBackgroundBottomSheetDialogFragment {

    /**
     * Valid only between onCreateView and onDestroyView; it is null outside that window, so later
     * code must not touch it unguarded.
     */
    private DialogCodeTipBinding binding;

    public static CodeTipDialog newInstance() {
        return new CodeTipDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogCodeTipBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Apply gradient to title using GradientSpan
        String titleText = getString(R.string.code_not_received);
        // The title becomes a single span with a gradient between two fixed opaque ARGB colors.
        Spans spans = new Spans().append(titleText, new GradientSpan(0xFF0052FF, 0xFF00D4FF));
        binding.tvTitle.setText(spans);

        String fullText = getString(R.string.need_help);
        String email = "support@helpdesk.example";
        // The supplier returns a new array on each call, so every place where findAndSpan applies
        // it gets its own span instances rather than shared ones.
        Spans emailSpans = new Spans(fullText)
                .findAndSpan(email, () -> new Object[]{
                        new AbsoluteSizeSpan(DimenUtils.spToPixels(14, requireContext())),
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // Copy email to clipboard
                                ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                // getSystemService may return null; the tap then does nothing and
                                // no toast appears.
                                if (clipboard != null) {
                                    ClipData clip = ClipData.newPlainText("email", email);
                                    clipboard.setPrimaryClip(clip);
                                    ((BaseActivity) requireActivity()).showToast(getString(R.string.service_email_copied));
                                }
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                // Overriding updateDrawState replaces the default link styling, so
                                // the address keeps this color and underline in every theme.
                                ds.setColor(0xFF0052FF);
                                ds.setUnderlineText(true);
                            }
                        }
                }, true);
        binding.tvEmail.setText(emailSpans);
        // Without LinkMovementMethod the TextView never routes touches to the ClickableSpan, and
        // tapping the address would do nothing.
        binding.tvEmail.setMovementMethod(LinkMovementMethod.getInstance());

        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnGotIt.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy while
        // the fragment instance itself may live on.
        binding = null;
    }

    @Override
    @ColorInt
    protected int getBackgroundFillColor() {
        return 0xFFEFF1F6;
    }

    @Override
    protected int getBackgroundDrawableRes() {
        return R.drawable.bg_login_gradient;
    }

    @Override
    protected ImageView.ScaleType getBackgroundScaleType() {
        // FIT_XY stretches the drawable to the sheet's bounds, ignoring its aspect ratio.
        return ImageView.ScaleType.FIT_XY;
    }
}
