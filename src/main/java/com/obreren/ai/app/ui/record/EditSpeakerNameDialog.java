/*
 * Centered dialog that either adds a new speaker name or renames an existing one, chosen by
 * whether a non-empty name was passed in. In edit mode the field is prefilled and the title and
 * button use the speaker and save strings; otherwise they use add speaker and add. The positive
 * button trims the entry and calls the rename or add callback only when the text is non-empty,
 * differs from the passed name and a listener is set; every button dismisses the dialog.
 */
package com.obreren.ai.app.ui.record;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogEditSpeakerNameBinding;
import com.obreren.ai.app.ui.widget.RoundedCenterDialogFragment;

/**
 * 编辑说话人姓名弹窗
 */
public class EditSpeakerNameDialog extends RoundedCenterDialogFragment {
    private static final String ARG_SPEAKER_NAME = "speaker_name";

    private DialogEditSpeakerNameBinding binding;
    private OnSpeakerNameChangedListener listener;
    /**
     * Set on each view creation from the passed name and read by the positive button.
     */
    private boolean isEditMode;

    public interface OnSpeakerNameChangedListener {
        // 添加模式下用户点击添加按钮时回调
        void onNewSpeakerName(String newSpeakerName);

        // 当用户点击保存按钮且新旧说话人名称不同时回调
        void onSpeakerNameChanged(String oldSpeakerName, String newSpeakerName);
    }

    // 创建一个 newInstance 方法，允许你创建包含参数的 Fragment 实例
    public static EditSpeakerNameDialog newInstance(String speakerName) {
        EditSpeakerNameDialog fragment = new EditSpeakerNameDialog();
        Bundle args = new Bundle();
        args.putString(ARG_SPEAKER_NAME, speakerName);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSpeakerNameChangedListener(OnSpeakerNameChangedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogEditSpeakerNameBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments are treated as an empty name, which selects add mode.
        String speakerName = getArguments() != null ? getArguments().getString(ARG_SPEAKER_NAME) : "";
        // Null or empty means add mode, a real name means edit mode.
        isEditMode = !TextUtils.isEmpty(speakerName);

        binding.tvDialogTitle.setText(getString(isEditMode ? R.string.speaker : R.string.add_speaker));
        binding.btnPositive.setText(getString(isEditMode ? R.string.save : R.string.add));
        binding.etSpeakerName.setText(speakerName);
        Editable text = binding.etSpeakerName.getText();
        if (text != null) {
            // Puts the cursor after the prefilled text.
            binding.etSpeakerName.setSelection(text.length());
        }
        binding.etSpeakerName.requestFocus();

        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnNegative.setOnClickListener(v -> dismiss());
        binding.btnPositive.setOnClickListener(v -> {
            String newSpeakerName = binding.etSpeakerName.getText().toString().trim();
            // Trimming means an unchanged name still counts as unchanged: passed "Tom" and typed "
            // Tom " gives no callback, only a dismiss. In add mode the passed name is null or
            // empty, so any non-empty entry differs from it.
            if (!TextUtils.isEmpty(newSpeakerName)
                    && listener != null
                    && !newSpeakerName.equals(speakerName)) {
                if (isEditMode) {
                    listener.onSpeakerNameChanged(speakerName, newSpeakerName);
                } else {
                    listener.onNewSpeakerName(newSpeakerName);
                }
            }
            // Dismisses whether or not a callback ran, so empty or unchanged input simply closes
            // the dialog.
            dismiss();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
