package com.obreren.ai.app.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obreren.ai.app.databinding.ViewVerificationCodeInputBinding;

/**
 * Six-digit code input: the digits go into a hidden EditText and are shown one per box. When the
 * last digit is typed the listener gets the whole code. The box taking the next digit is
 * selected.
 */
public class VerificationCodeInputView extends LinearLayout {

    public interface OnCodeEnteredListener {
        void onCodeEntered(String code);
    }

    private final ViewVerificationCodeInputBinding binding;
    private final TextView[] boxes;
    private OnCodeEnteredListener onCodeEnteredListener;

    public VerificationCodeInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        binding = ViewVerificationCodeInputBinding.inflate(LayoutInflater.from(context), this);
        boxes = new TextView[]{binding.codeBox1, binding.codeBox2, binding.codeBox3,
                binding.codeBox4, binding.codeBox5, binding.codeBox6};
        binding.editTextCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(boxes.length)});
        binding.editTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged(s.toString());
            }
        });
        // Tapping the boxes brings up the keyboard for the hidden EditText.
        binding.linearLayoutCode.setOnClickListener(v -> {
            binding.editTextCode.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.editTextCode, InputMethodManager.SHOW_IMPLICIT);
        });
        binding.editTextCode.requestFocus();
        onCodeChanged("");
    }

    public void setOnCodeEnteredListener(OnCodeEnteredListener listener) {
        this.onCodeEnteredListener = listener;
    }

    /**
     * Shows the message under the boxes and clears the code for a new try; typing hides it.
     */
    public void setError(String error) {
        binding.editTextCode.setText("");
        binding.textError.setText(error);
        binding.textError.setVisibility(VISIBLE);
    }

    private void onCodeChanged(String code) {
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            boxes[i].setSelected(i == code.length());
        }
        binding.textError.setVisibility(GONE);
        if (code.length() == boxes.length && onCodeEnteredListener != null) {
            onCodeEnteredListener.onCodeEntered(code);
        }
    }
}
