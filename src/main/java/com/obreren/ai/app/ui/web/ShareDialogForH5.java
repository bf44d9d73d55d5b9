/*
 * Shows a bottom-sheet dialog whose title, confirm-button text and selectable options come from a
 * JSON string stored in the fragment arguments by newInstance. onViewCreated parses that JSON into
 * H5Params, dismisses at once if parsing yields nothing, then runs buildOptions to give each typed
 * option an icon and renderOptions to draw one row per option. Tapping a row moves selectedIndex
 * and redraws every row, so the check mark follows the tap. The confirm button passes the selected
 * option's type and label to the listener and dismisses; the close button only dismisses.
 */
package com.obreren.ai.app.ui.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogShareSecondaryBinding;
import com.obreren.ai.app.databinding.ItemShareOptionBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * H5 调用的二级分享弹框
 * 支持通过传入的参数动态生成选项和标题。
 */
public class ShareDialogForH5 extends RoundedBottomSheetDialogFragment {

    /**
     * Bundle key under which newInstance stores the raw JSON that onViewCreated reads back.
     */
    private static final String ARG_PARAM_JSON = "arg_param_json";
    private static final Gson GSON = new Gson();

    /**
     * Assigned in onCreateView and cleared in onDestroyView, so it is valid only while the view
     * exists.
     */
    private DialogShareSecondaryBinding binding;
    private H5Params h5Params;
    /**
     * Index into h5Params.options of the row showing the check mark; buildOptions resets it to 0,
     * so the first option starts selected.
     */
    private int selectedIndex = 0;
    private OnShareActionListener onShareActionListener;

    /**
     * 二级分享操作回调。
     * 用户点击确认按钮时触发，通知调用方选中的分享类型。
     */
    public interface OnShareActionListener {
        /**
         * 用户选择了某个分享选项。
         *
         * @param shareType 分享类型标识
         * @param label     分享选项标签
         */
        void onOptionSelected(String shareType, String label);
    }

    /**
     * 创建弹框实例。
     *
     * @param jsonParam 传递给弹框的 JSON 格式分享参数
     * @return 弹框实例
     */
    public static ShareDialogForH5 newInstance(String jsonParam) {
        ShareDialogForH5 dialog = new ShareDialogForH5();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_JSON, jsonParam);
        dialog.setArguments(args);
        return dialog;
    }

    /** 设置分享操作监听器。 */
    public void setOnShareActionListener(OnShareActionListener listener) {
        this.onShareActionListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the dialog framework adds the returned root view itself.
        binding = DialogShareSecondaryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            String jsonParam = args.getString(ARG_PARAM_JSON);
            try {
                // Missing arguments or a string Gson cannot turn into an object leave h5Params
                // null, which the check below turns into an immediate dismiss.
                h5Params = GSON.fromJson(jsonParam, H5Params.class);
            } catch (JsonParseException e) {
                h5Params = null;
            }
        }
        if (h5Params == null) {
            dismiss();
            return;
        }
        // A JSON payload without an options array becomes an empty list, so the later loops and
        // handleConfirm can rely on a non-null list.
        if (h5Params.options == null) {
            h5Params.options = new ArrayList<>();
        }

        binding.tvTitle.setText(h5Params.title);
        binding.btnConfirm.setText(h5Params.subText);

        buildOptions();
        renderOptions();

        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnConfirm.setOnClickListener(v -> handleConfirm());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the fragment does not hold the destroyed view hierarchy.
        binding = null;
    }

    /**
     * Replaces each option that has a type with a copy carrying the matching icon, because
     * OptionItem fields are final; options with a null type keep the iconRes parsed from JSON, 0
     * when absent.
     */
    private void buildOptions() {
        for (int i = 0; i < h5Params.options.size(); i++) {
            OptionItem item = h5Params.options.get(i);
            if (item.type != null) {
                OptionItem resolved = item.copyWithIconRes(resolveIconRes(item.type));
                h5Params.options.set(i, resolved);
            }
        }
        selectedIndex = 0;
    }

    /**
     * Clears and re-inflates every row on each call; with three options, tapping the third sets
     * selectedIndex to 2 and the redraw shows the check only on that row.
     */
    private void renderOptions() {
        binding.containerOptions.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < h5Params.options.size(); i++) {
            OptionItem option = h5Params.options.get(i);
            ItemShareOptionBinding itemBinding = ItemShareOptionBinding.inflate(inflater, binding.containerOptions, false);
            itemBinding.ivIcon.setImageResource(option.iconRes);
            itemBinding.tvLabel.setText(option.label);
            // INVISIBLE rather than GONE keeps the check mark's space, so labels stay aligned
            // whichever row is selected.
            itemBinding.ivCheck.setVisibility(i == selectedIndex ? View.VISIBLE : View.INVISIBLE);

            final int index = i;
            itemBinding.getRoot().setOnClickListener(v -> {
                selectedIndex = index;
                renderOptions();
            });

            binding.containerOptions.addView(itemBinding.getRoot());
        }
    }

    private void handleConfirm() {
        // With no listener or an empty option list nothing is reported, but the dialog still
        // closes below.
        if (onShareActionListener != null && !h5Params.options.isEmpty()) {
            // Math.min clamps the index to the last option, so an index past the end still picks a
            // real item.
            OptionItem selected = h5Params.options.get(
                    Math.min(selectedIndex, h5Params.options.size() - 1));
            onShareActionListener.onOptionSelected(selected.type, selected.label);
        }
        dismiss();
    }

    /**
     * 根据 H5 传入的 type 值动态匹配图标资源。
     * 支持常见的文件类型标识：txt、srt、md/MARKDOWN、html、mp3、wav、docx、png。
     * 无法识别时返回 txt 图标。
     */
    private int resolveIconRes(String type) {
        // Trimming and upper-casing makes matching case-insensitive, so " md " becomes "MD" and
        // gets the markdown icon, while an unknown value such as "pdf" falls through to the txt
        // icon.
        String upper = type.trim().toUpperCase();
        switch (upper) {
            case "TXT":
                return R.drawable.ic_txt;
            case "SRT":
                return R.drawable.ic_srt;
            case "MD":
            case "MARKDOWN":
                return R.drawable.ic_markdown;
            case "HTML":
                return R.drawable.ic_html;
            case "MP3":
                return R.drawable.ic_mp3;
            case "WAV":
                return R.drawable.ic_wav;
            case "DOCX":
                return R.drawable.ic_docx;
            case "PNG":
                return R.drawable.ic_png;
            default:
                return R.drawable.ic_txt;
        }
    }

    /** 弹框参数 POJO，map 到 H5 传入的 JSON 结构。 */
    private static class H5Params {
        /**
         * Field names must match the JSON keys, since Gson maps keys to fields by name.
         */
        String title;
        String subText;
        List<OptionItem> options;
    }

    /** 分享选项项：包含图标资源 ID、显示文本和分享类型。 */
    private static class OptionItem {
        final int iconRes;
        final String label;
        final String type;

        OptionItem(int iconRes, String label, String type) {
            this.iconRes = iconRes;
            this.label = label;
            this.type = type;
        }

        /** 使用动态匹配的图标资源创建新的选项项。 */
        OptionItem copyWithIconRes(int newIconRes) {
            // Keeps label and type and swaps only the icon resource.
            return new OptionItem(newIconRes, label, type);
        }
    }
}
