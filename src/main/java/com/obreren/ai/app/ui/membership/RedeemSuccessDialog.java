/*
 * Bottom-sheet dialog that confirms a successful redemption: it shows a gradient-coloured title
 * over an image background, and either button dismisses it and then runs an optional action set by
 * the caller.
 */
package com.obreren.ai.app.ui.membership;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogRedeemSuccessBinding;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.ui.widget.ImageBackgroundBottomSheetDialogFragment;
import com.obreren.ai.app.util.Spans;

/**
 * 兑换成功底部弹窗
 */
public class RedeemSuccessDialog extends ImageBackgroundBottomSheetDialogFragment {

    private DialogRedeemSuccessBinding binding;
    private Runnable onDismissAction;

    public static RedeemSuccessDialog newInstance() {
        return new RedeemSuccessDialog();
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public RedeemSuccessDialog setOnDismissAction(Runnable action) {
        this.onDismissAction = action;
        return this;
    }

    @Override
    protected int getBackgroundDrawableRes() {
        return R.drawable.bg_login_gradient;
    }

    @Override
    protected ImageView.ScaleType getBackgroundScaleType() {
        return ImageView.ScaleType.FIT_XY;
    }

    @Override
    protected int getBackgroundFillColor() {
        // Fully opaque ARGB colour (alpha FF).
        return 0xFFEFF1F6;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogRedeemSuccessBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String gradientText = getString(R.string.redeem_success_title);
        // Applies a two-colour GradientSpan across the whole title text.
        binding.tvTitle.setText(new Spans().append(gradientText, new GradientSpan(0xFF0052FF, 0xFF00D4FF)));

        binding.btnClose.setOnClickListener(v -> dismissAndFinish());
        binding.btnGotIt.setOnClickListener(v -> dismissAndFinish());
    }

    /**
     * Dismisses first and then runs the action; nothing else happens when no action was set.
     */
    private void dismissAndFinish() {
        dismiss();
        if (onDismissAction != null) {
            onDismissAction.run();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding because the view is destroyed while the fragment instance may still
        // exist.
        binding = null;
    }
}
