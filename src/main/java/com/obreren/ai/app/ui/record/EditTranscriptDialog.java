/*
 * A centered dialog that edits one piece of transcript text. newInstance stores the text and a
 * length cap in the arguments, and onViewCreated reads them back, caps the field and fills it. A
 * counter label follows each edit, and the confirm button hands the trimmed text to the listener
 * set through setOnTranscriptChangedListener, then closes. Without a listener, confirming only
 * closes the dialog. The binding exists only between onCreateView and onDestroyView.
 */
package com.obreren.ai.app.ui.record;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.databinding.DialogEditTranscriptBinding;
import com.obreren.ai.app.ui.widget.RoundedCenterDialogFragment;

/**
 * 编辑转写结果对话框
 */
public class EditTranscriptDialog extends RoundedCenterDialogFragment {

    private static final String ARG_TRANSCRIPT_TEXT = "transcript_text";
    private static final String ARG_MAX_LENGTH = "max_length";

    private DialogEditTranscriptBinding binding;
    private OnTranscriptChangedListener listener;
    /**
     * Cap read from the arguments in onViewCreated. updateCharCount uses it as the denominator, so
     * it must be set before the first count update.
     */
    private int maxLength;

    /**
     * 转写内容变更监听器
     */
    public interface OnTranscriptChangedListener {
        /**
         * 转写内容已变更
         *
         * @param newText 新的转写文本
         */
        void onTranscriptChanged(String newText);
    }

    /**
     * The values go into the arguments bundle rather than fields. onViewCreated reads them back
     * from getArguments, which the framework keeps when the fragment is recreated.
     */
    public static EditTranscriptDialog newInstance(String transcriptText, int maxLength) {
        EditTranscriptDialog dialog = new EditTranscriptDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TRANSCRIPT_TEXT, transcriptText);
        args.putInt(ARG_MAX_LENGTH, maxLength);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnTranscriptChangedListener(OnTranscriptChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DialogEditTranscriptBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取参数
        String transcriptText = "";
        if (getArguments() != null) {
            transcriptText = getArguments().getString(ARG_TRANSCRIPT_TEXT);
        }
        // Falls back to 100 when there are no arguments or no max_length entry.
        maxLength = getArguments() != null ? getArguments().getInt(ARG_MAX_LENGTH, 100) : 100;

        // 设置输入限制
        binding.etTranscriptContent.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });

        // 设置初始内容
        binding.etTranscriptContent.setText(transcriptText);
        // The length filter is installed before setText, so it also applies to the initial text:
        // with a cap of 100 and a 120-character transcript, the field holds the first 100
        // characters. The cursor is then placed at the end of whatever remains.
        Editable editable = binding.etTranscriptContent.getText();
        if (editable != null) {
            binding.etTranscriptContent.setSelection(editable.length());
        }
        binding.etTranscriptContent.requestFocus();

        // 初始化字数统计
        updateCharCount(binding.etTranscriptContent.length());

        // 设置文本变化监听
        binding.etTranscriptContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is added after setText, so the initial fill never reaches this
                // method; that is why the count is set once by hand before registering it. From
                // then on each edit refreshes the counter and enables confirm only while the field
                // holds at least one character.
                updateCharCount(s.length());
                // 更新确认按钮状态
                binding.btnPositive.setEnabled(s.length() > 0);
            }
        });

        // 设置点击事件
        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnNegative.setOnClickListener(v -> dismiss());
        binding.btnPositive.setOnClickListener(v -> {
            // Trimmed before delivery, so leading and trailing spaces and newlines never reach the
            // listener.
            String newText = binding.etTranscriptContent.getText().toString().trim();
            if (listener != null) {
                listener.onTranscriptChanged(newText);
            }
            dismiss();
        });
    }

    /**
     * 更新字数统计
     */
    private void updateCharCount(int count) {
        // Shows, for example, "42/100" for 42 characters under the default cap.
        binding.tvCharCount.setText(count + "/" + maxLength);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view tree; no method may touch binding after this point.
        binding = null;
    }
}
