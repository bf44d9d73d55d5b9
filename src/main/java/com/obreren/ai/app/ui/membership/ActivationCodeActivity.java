/*
 * Screen for redeeming an activation code. The input is trimmed and handed to
 * ActivationCodeViewModel, whose LiveData drive the screen. progress toggles the progress
 * indicator, and a true redeem result opens RedeemSuccessDialog, whose dismissal closes the
 * activity. A server rejection shows an inline error and a request failure shows a toast. The
 * error state clears as soon as the field has text again or is emptied with the clear button.
 */
package com.obreren.ai.app.ui.membership;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityActivationCodeBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.util.Spans;

public class ActivationCodeActivity extends BaseActivity {

    private ActivityActivationCodeBinding binding;
    private ActivationCodeViewModel mViewModel;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivationCodeActivity.class));
    }

    @Override
    protected boolean isLight() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityActivationCodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.clRoot);

        mViewModel = new ViewModelProvider(this).get(ActivationCodeViewModel.class);
        binding.toolbar.setNavigationOnClickListener(v ->
                getOnBackPressedDispatcher().onBackPressed());

        setupHeadline();
        setupInput();

        binding.btnRedeem.setOnClickListener(v -> redeem());

        observeViewModel();
    }

    private void setupHeadline() {
        String gradientText = getString(R.string.activation_code_headline_gradient);
        // Only the part of the headline matching the gradient string is styled; the supplier
        // builds the GradientSpan to apply there.
        CharSequence styledText = new Spans(getString(R.string.activation_code_headline))
                .findAndSpan(
                        gradientText,
                        () -> new Object[]{new GradientSpan(0xFFF45750, 0xFFFDA84E)},
                        false
                );
        binding.tvHeadline.setText(styledText);
    }

    private void setupInput() {
        binding.etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text, and typing after an error hides
                // the error again.
                boolean hasText = s.length() > 0;
                binding.btnClear.setVisibility(hasText ? View.VISIBLE : View.GONE);
                if (hasText) {
                    clearError();
                }
            }
        });
        binding.btnClear.setOnClickListener(v -> {
            // Emptying the field fires afterTextChanged, which hides the button. clearError is
            // still called here because the watcher only clears errors when text is present.
            binding.etCode.setText("");
            clearError();
        });
    }

    private void observeViewModel() {
        mViewModel.progress.observe(this, isShow -> {
            if (isShow) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        mViewModel.toastEvent.observe(this, this::showToast);
        // Only true is acted on, and finish is deferred until the success dialog is dismissed.
        mViewModel.redeemResult.observe(this, success -> {
            if (success) {
                RedeemSuccessDialog.newInstance()
                        .setOnDismissAction(() -> finish())
                        .show(getSupportFragmentManager(), "RedeemSuccessDialog");
            }
        });
        mViewModel.errorEvent.observe(this, this::showError);
    }

    private void redeem() {
        // Trimmed so a code of only spaces counts as empty and sends no request.
        String code = binding.etCode.getText() != null
                ? binding.etCode.getText().toString().trim() : "";
        if (TextUtils.isEmpty(code)) return;
        mViewModel.redeem(code);
    }

    private void showError(String message) {
        binding.tvError.setVisibility(View.VISIBLE);
        // A leading asterisk marks the message, and the input switches to the error background
        // until clearError restores the normal one.
        binding.tvError.setText("*" + message);
        binding.inputContainer.setBackgroundResource(R.drawable.bg_activation_input_error);
    }

    private void clearError() {
        binding.tvError.setVisibility(View.GONE);
        binding.inputContainer.setBackgroundResource(R.drawable.bg_activation_input_normal);
    }
}
