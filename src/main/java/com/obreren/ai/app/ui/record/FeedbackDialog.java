/*
 * A centered feedback dialog with three category chips and a free-text field. Every chip change
 * and every edit re-evaluates whether submitting is allowed. Submitting hands the comma-joined
 * category labels and the trimmed text to the listener set with setOnFeedbackSubmitListener, then
 * closes. onViewCreated wires the chips, the field and the buttons, then computes the submit state
 * once, because the listeners fire only on later changes. All methods read views through binding,
 * which is valid only between onCreateView and onDestroyView.
 */
package com.obreren.ai.app.ui.record;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.databinding.DialogFeedbackBinding;
import com.obreren.ai.app.ui.widget.RoundedCenterDialogFragment;

/**
 * 反馈对话框
 *
 * <p>用于收集用户反馈，包括问题类别选择和详细描述。
 *
 */
public class FeedbackDialog extends RoundedCenterDialogFragment {

    /**
     * 最大输入字数
     */
    private static final int MAX_LENGTH = 255;

    private DialogFeedbackBinding binding;
    private OnFeedbackSubmitListener listener;

    /**
     * 反馈提交监听器
     */
    public interface OnFeedbackSubmitListener {
        /**
         * 反馈提交回调
         *
         * @param feedbackType 选中的问题类别文本（多选用逗号分隔）
         * @param content      详细描述
         */
        void onFeedbackSubmit(String feedbackType, String content);
    }

    public static FeedbackDialog newInstance() {
        return new FeedbackDialog();
    }

    public void setOnFeedbackSubmitListener(OnFeedbackSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DialogFeedbackBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All three setups must run before the closing updateSubmitButtonState call, which reads
        // both the chips and the text through binding.
        setupChips();
        setupEditText();
        setupButtons();

        // 初始状态：未选择时提交按钮禁用
        updateSubmitButtonState();
    }

    /**
     * 设置 Chip 选择监听
     */
    private void setupChips() {
        // One shared listener serves all chips. Any check or uncheck recomputes the submit state
        // from scratch, so the handler never needs to know which chip changed.
        CompoundButton.OnCheckedChangeListener chipListener = (buttonView, isChecked) ->
                updateSubmitButtonState();

        binding.chipHarmful.setOnCheckedChangeListener(chipListener);
        binding.chipFalse.setOnCheckedChangeListener(chipListener);
        binding.chipInsufficient.setOnCheckedChangeListener(chipListener);
    }

    /**
     * 设置输入框监听
     */
    private void setupEditText() {
        // 初始化字数统计
        updateCharCount(0);

        // The updateCharCount(0) call above assumes the field starts empty. After that, this
        // watcher keeps the counter and the submit state current on every edit.
        binding.etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 更新字数统计
                updateCharCount(s.length());
                // 更新提交按钮状态
                updateSubmitButtonState();
            }
        });
    }

    /**
     * 设置按钮点击事件
     */
    private void setupButtons() {
        // 关闭按钮
        binding.btnClose.setOnClickListener(v -> dismiss());

        // 提交按钮
        binding.btnSubmit.setOnClickListener(v -> {
            // Both values are read at click time, so they reflect the chips and the text as they
            // stand when submit is tapped.
            String feedbackType = getSelectedCategories();
            String content = binding.etFeedback.getText().toString().trim();

            if (listener != null) {
                listener.onFeedbackSubmit(feedbackType, content);
            }

            dismiss();
        });
    }

    /**
     * 更新提交按钮状态
     * 必须同时满足：至少选择1个类别 AND 详细描述不为空
     */
    private void updateSubmitButtonState() {
        // Whitespace does not count as content: a description made only of spaces leaves
        // hasContent false and submit disabled.
        String text = binding.etFeedback.getText() != null
                ? binding.etFeedback.getText().toString().trim()
                : "";
        boolean hasCategory = !getSelectedCategories().isEmpty();
        boolean hasContent = !text.isEmpty();

        // Example: one chip checked with the text "crashes on save" enables submit. Unchecking
        // that chip, or clearing the text, disables it again.
        binding.btnSubmit.setEnabled(hasCategory && hasContent);
    }

    /**
     * 获取选中的类别，多选用逗号分隔
     *
     * @return 由选中 Chip 文本组成的类别字符串
     */
    private String getSelectedCategories() {
        // Builds the string in the fixed chip order harmful, false, insufficient. A comma is added
        // only when something already precedes the entry, so there is never a leading or trailing
        // comma.
        StringBuilder categories = new StringBuilder();

        if (binding.chipHarmful.isChecked()) {
            categories.append(binding.chipHarmful.getText().toString());
        }
        if (binding.chipFalse.isChecked()) {
            if (categories.length() > 0) {
                categories.append(",");
            }
            categories.append(binding.chipFalse.getText().toString());
        }
        if (binding.chipInsufficient.isChecked()) {
            if (categories.length() > 0) {
                categories.append(",");
            }
            categories.append(binding.chipInsufficient.getText().toString());
        }

        // Example: with the second and third chips checked, the result is their two labels as
        // "X,Y" in that order. With none checked it is the empty string, which
        // updateSubmitButtonState treats as no category.
        return categories.toString();
    }

    /**
     * 更新字数统计显示
     *
     * @param count 当前输入字数
     */
    private void updateCharCount(int count) {
        // The denominator is the fixed 255, e.g. "12/255"; this method only displays the count.
        binding.tvCharCount.setText(count + "/" + MAX_LENGTH);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view tree; later calls must not reach binding.
        binding = null;
    }
}
