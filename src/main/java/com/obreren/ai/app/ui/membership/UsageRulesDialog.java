/*
 * Bottom-sheet dialog that shows the usage rules over an image background, supplied through the
 * base class's three background hooks. The view comes from view binding, and the title is drawn
 * with a two-color gradient span. The close button and the confirm button both simply dismiss the
 * sheet.
 */
package com.obreren.ai.app.ui.membership;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogUsageRulesBinding;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.ui.widget.ImageBackgroundBottomSheetDialogFragment;
import com.obreren.ai.app.util.Spans;

/**
 * 使用规则对话框
 */
public class UsageRulesDialog extends ImageBackgroundBottomSheetDialogFragment {

    private DialogUsageRulesBinding binding;

    public static UsageRulesDialog newInstance() {
        return new UsageRulesDialog();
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
        return 0xFFEFF1F6;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment framework adds the returned root view
        // itself.
        binding = DialogUsageRulesBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String title = getString(R.string.usage_rules);
        binding.tvTitle.setText(new Spans()
                .append(title, new GradientSpan(0xFF0052FF, 0xFF00D4FF)));

        binding.btnClose.setOnClickListener(v -> dismiss());

        binding.btnGotIt.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView so the fragment keeps no views once they are gone.
        // binding is only valid between onCreateView and this call.
        binding = null;
    }
}
