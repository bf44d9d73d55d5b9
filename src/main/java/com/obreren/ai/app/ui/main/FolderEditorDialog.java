/*
 * Collects a folder name and a color choice in a centered dialog and hands both to a listener when
 * the user confirms; it writes nothing to storage itself. newInstance packs the optional folder
 * id, initial name and initial color into the arguments. onViewCreated reads them back, builds the
 * color cards, wires the listeners and sets the confirm button's state, in that order, because
 * each step uses the binding and the selectedColor left by the one before. selectedColor is shared
 * by the card click handlers, the stroke refresh and the confirm handler.
 */
package com.obreren.ai.app.ui.main;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogFolderEditorBinding;
import com.obreren.ai.app.ui.widget.RoundedCenterDialogFragment;
import com.obreren.ai.app.util.DimenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 目录创建/重命名弹窗，仅负责输入与颜色选择，不直接触库。
 */
public class FolderEditorDialog extends RoundedCenterDialogFragment {

    /**
     * Implemented by the caller to receive the trimmed name and the chosen hex color; the confirm
     * handler calls it once per tap, just before the dialog dismisses.
     */
    public interface OnFolderConfirmListener {
        /** 确认后回调，folderId 为空表示新建 */
        void onFolderConfirmed(@Nullable Long folderId, @NonNull String name, @NonNull String color);
    }

    /**
     * The folder id key is written only when an id is given, so its presence alone tells an edit
     * from a new folder.
     */
    private static final String ARG_FOLDER_ID = "arg_folder_id";
    private static final String ARG_INITIAL_NAME = "arg_initial_name";
    private static final String ARG_INITIAL_COLOR = "arg_initial_color";

    /**
     * Nine hex strings in the form Color.parseColor accepts; only the first seven are shown, one
     * per card, and the first is the default when no initial color is given.
     */
    private static final List<String> COLOR_PALETTE = Arrays.asList(
        "#23DBE2", "#8277FF", "#819EFF", "#C258FF",
        "#FF58A9", "#FFCA67", "#FF7542", "#3AC990", "#376DE0"
    );

    /**
     * Valid only between onCreateView and onDestroyView; anything touching it must run inside that
     * window.
     */
    private DialogFolderEditorBinding binding;
    @Nullable
    private Long folderId;
    @Nullable
    private OnFolderConfirmListener onFolderConfirmListener;
    /**
     * May hold an initial color that matches no card, in which case no card is stroked until the
     * user taps one.
     */
    private String selectedColor;
    /**
     * Cleared in onDestroyView so the next onViewCreated starts from an empty list instead of
     * adding a second set of cards.
     */
    private final List<MaterialCardView> colorCards = new ArrayList<>();

    /**
     * Inputs go into the argument bundle so they survive the fragment being recreated; for example
     * newInstance(null, null, null) gives a create dialog with an empty name and the first palette
     * color.
     */
    public static FolderEditorDialog newInstance(@Nullable Long folderId, @Nullable String initialName, @Nullable String initialColor) {
        FolderEditorDialog dialog = new FolderEditorDialog();
        Bundle bundle = new Bundle();
        if (folderId != null) {
            bundle.putLong(ARG_FOLDER_ID, folderId);
        }
        bundle.putString(ARG_INITIAL_NAME, initialName);
        bundle.putString(ARG_INITIAL_COLOR, initialColor);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The listener lives only in this field, not in the arguments, so a recreated dialog has none
     * until it is set again.
     */
    public void setOnFolderConfirmListener(@Nullable OnFolderConfirmListener listener) {
        this.onFolderConfirmListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogFolderEditorBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFromArgs();
        setupColorOptions();
        setupListeners();
        updateConfirmEnabledState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the binding keeps the destroyed view tree from being retained; the card list
        // is cleared for the same reason.
        binding = null;
        colorCards.clear();
    }

    /**
     * 读取参数初始化标题、名称和默认颜色。
     */
    private void setupFromArgs() {
        Bundle arguments = getArguments();
        // containsKey is needed because getLong returns 0 for a missing key, which would turn a
        // new folder into an edit of id 0.
        if (arguments != null && arguments.containsKey(ARG_FOLDER_ID)) {
            folderId = arguments.getLong(ARG_FOLDER_ID);
        }
        String initialName = arguments != null ? arguments.getString(ARG_INITIAL_NAME) : null;
        String initialColor = arguments != null ? arguments.getString(ARG_INITIAL_COLOR) : null;
        binding.etFolderName.setText(initialName);
        // Puts the cursor after any prefilled name so typing appends to it.
        Editable text = binding.etFolderName.getText();
        if (text != null) {
            binding.etFolderName.setSelection(text.length());
        }
        binding.etFolderName.requestFocus();
        boolean isEdit = folderId != null;
        binding.tvDialogTitle.setText(getString(isEdit ? R.string.edit_folder_title : R.string.new_folder_title));
        binding.btnConfirm.setText(getString(R.string.confirm));
        // A null or empty initial color falls back to the first palette entry.
        selectedColor = TextUtils.isEmpty(initialColor) ? COLOR_PALETTE.get(0) : initialColor;
    }

    /**
     * 初始化颜色选项点击。
     */
    private void setupColorOptions() {
        colorCards.add(binding.colorOption0);
        colorCards.add(binding.colorOption1);
        colorCards.add(binding.colorOption2);
        colorCards.add(binding.colorOption3);
        colorCards.add(binding.colorOption4);
        colorCards.add(binding.colorOption5);
        colorCards.add(binding.colorOption6);
        // i % size keeps the index inside the palette; with seven cards and nine colors it is just
        // i, so the cards show colors 0 to 6. Each card's tag holds its color string so the click
        // handler and updateColorSelection can read it back.
        for (int i = 0; i < colorCards.size(); i++) {
            MaterialCardView card = colorCards.get(i);
            String color = COLOR_PALETTE.get(i % COLOR_PALETTE.size());
            card.setCardBackgroundColor(Color.parseColor(color));
            card.setTag(color);
            card.setOnClickListener(v -> {
                selectedColor = (String) v.getTag();
                updateColorSelection();
            });
        }
        // Strokes the card for the initial color, so setupFromArgs must already have set
        // selectedColor.
        updateColorSelection();
    }

    /**
     * 注册关闭、确认和输入监听。
     */
    private void setupListeners() {
        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnConfirm.setOnClickListener(v -> {
            // The name is trimmed the same way as in updateConfirmEnabledState, so the listener
            // gets the text the enabled check approved; the dialog closes whether or not a
            // listener is set.
            String name = binding.etFolderName.getText() != null
                ? binding.etFolderName.getText().toString().trim()
                : "";
            if (onFolderConfirmListener != null) {
                onFolderConfirmListener.onFolderConfirmed(folderId, name, selectedColor);
            }
            dismiss();
        });
        binding.etFolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmEnabledState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 名称为空时禁止确认。
     */
    private void updateConfirmEnabledState() {
        // For example, a name of only spaces trims to empty and disables confirm, while " A "
        // enables it and is later sent as "A".
        String name = binding.etFolderName.getText() != null ? binding.etFolderName.getText().toString().trim() : "";
        binding.btnConfirm.setEnabled(!name.isEmpty());
    }

    /**
     * 更新颜色卡片选中态。
     */
    private void updateColorSelection() {
        // Matching uses TextUtils.equals on the tagged strings, which is case-sensitive, so
        // "#23dbe2" would not select the first card. The matching card gets a 2dp stroke in the
        // primary color, and every other card gets a transparent, zero-width stroke.
        int primaryColor = ContextCompat.getColor(requireContext(), R.color.primary);
        int selectedStrokeWidth = (int) DimenUtils.dipToPixels(2, requireContext());
        for (MaterialCardView card : colorCards) {
            boolean selected = TextUtils.equals((String) card.getTag(), selectedColor);
            card.setStrokeColor(selected ? primaryColor : Color.TRANSPARENT);
            card.setStrokeWidth(selected ? selectedStrokeWidth : 0);
        }
    }
}
