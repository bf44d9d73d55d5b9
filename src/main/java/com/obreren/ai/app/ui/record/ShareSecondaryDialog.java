/*
 * Shows a bottom sheet where the user either picks several kinds of content to share as a link or
 * picks one export format for a given file category, then reports the choice to a listener. The
 * factory methods store the mode and category as enum names in the fragment arguments.
 * onViewCreated reads them back, sets the title and button text, builds the option list and draws
 * one row per option. Clicking a row updates the selection and redraws every row. Confirm turns
 * the selection into LinkOption or FileFormat values, calls the listener if one is set, then
 * dismisses.
 */
package com.obreren.ai.app.ui.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogShareSecondaryBinding;
import com.obreren.ai.app.databinding.ItemShareOptionBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用二级分享弹窗
 * - LINK模式：链接分享（多选）
 * - FILE模式：导出文件（单选格式）
 */
public class ShareSecondaryDialog extends RoundedBottomSheetDialogFragment {

    // ===== 链接分享的分享选项 =====
    public enum LinkOption {
        RECORDING_AUDIO,  // 录音音频（默认选中）
        TRANSCRIPTION,    // 转写文本
        SUMMARY,          // AI总结
        MIND_MAP,        // 思维导图
        TRANSLATION      // 翻译
    }

    // ===== 文件导出格式 =====
    public enum FileFormat {
        TXT,
        DOCX,
        SRT,
        WAV,
        MP3,
        PNG,
        HTML,
        MARKDOWN
    }

    // ===== 文件类型（用于确定可用格式） =====
    public enum FileCategory {
        TRANSCRIPTION,   // 原文：TXT/SRT/DOCX
        SUMMARY,        // AI总结：TXT/DOCX/Markdown
        AUDIO,          // 音频：WAV/MP3
        MIND_MAP,       // 思维导图：PNG/HTML
        TRANSLATION,    // 翻译：TXT/DOCX/SRT
        PODCAST_AUDIO,  // 播客音频
        PODCAST_TEXT,   // 播客文字
        TODO            // 待办清单：TXT/DOCX/Markdown
    }

    /**
     * Argument keys; the values are enum names, turned back into constants with valueOf in
     * parseArgs.
     */
    private static final String ARG_MODE = "arg_mode";
    private static final String ARG_FILE_CATEGORY = "arg_file_category";

    public enum Mode { LINK, FILE }

    private DialogShareSecondaryBinding binding;
    /**
     * Defaults that stay in effect when the fragment has no arguments bundle.
     */
    private Mode mode = Mode.LINK;
    private FileCategory fileCategory = FileCategory.TRANSCRIPTION;

    /**
     * Rows in display order; a row's position here is the index used by selectedIndex and
     * selectedLinkIndices.
     */
    private final List<OptionItem> optionItems = new ArrayList<>();
    /**
     * Checked row in FILE mode, as an index into optionItems.
     */
    private int selectedIndex = 0;
    /**
     * Checked rows in LINK mode, kept in click order rather than row order; buildOptions seeds it
     * with 0 so the first row starts checked.
     */
    private final List<Integer> selectedLinkIndices = new ArrayList<>();

    /**
     * Held only in this field and not in the arguments, so the caller has to set it on the
     * instance that is shown.
     */
    private OnShareActionListener onShareActionListener;

    public interface OnShareActionListener {
        void onShareLinks(List<LinkOption> options);
        void onExportFile(FileCategory category, FileFormat format);
    }

    public static ShareSecondaryDialog newLink() {
        ShareSecondaryDialog d = new ShareSecondaryDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, Mode.LINK.name());
        d.setArguments(args);
        return d;
    }

    /**
     * category must not be null, because its name() is stored.
     */
    public static ShareSecondaryDialog newFile(FileCategory category) {
        ShareSecondaryDialog d = new ShareSecondaryDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, Mode.FILE.name());
        args.putString(ARG_FILE_CATEGORY, category.name());
        d.setArguments(args);
        return d;
    }

    public void setOnShareActionListener(OnShareActionListener listener) {
        this.onShareActionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // binding is only usable between this call and onDestroyView, which clears it.
        binding = DialogShareSecondaryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the header and the options depend on the mode and fileCategory read here,
        // and renderOptions reads the rows that buildOptions fills.
        parseArgs();
        setupHeader();
        buildOptions();
        renderOptions();

        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnConfirm.setOnClickListener(v -> handleConfirm());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void parseArgs() {
        Bundle args = getArguments();
        if (args == null) return;

        // A missing key falls back to LINK; a stored string that is not a Mode constant makes
        // valueOf throw IllegalArgumentException.
        String modeStr = args.getString(ARG_MODE, Mode.LINK.name());
        mode = Mode.valueOf(modeStr);

        // The category is read only in FILE mode; in LINK mode fileCategory keeps its default and
        // is never used.
        if (mode == Mode.FILE) {
            String catStr = args.getString(ARG_FILE_CATEGORY, FileCategory.TRANSCRIPTION.name());
            fileCategory = FileCategory.valueOf(catStr);
        }
    }

    private void setupHeader() {
        binding.tvTitle.setText(getString(getTitleRes()));
        binding.btnConfirm.setText(mode == Mode.LINK ? R.string.share_copy_link : R.string.share_export);
    }

    private int getTitleRes() {
        if (mode == Mode.LINK) {
            return R.string.share_link;
        }
        // TRANSCRIPTION and any category without its own case share the transcription title.
        switch (fileCategory) {
            case SUMMARY: return R.string.share_export_summary;
            case AUDIO: return R.string.share_export_audio;
            case MIND_MAP: return R.string.share_export_mind_map;
            case TRANSLATION: return R.string.share_export_translation;
            case PODCAST_AUDIO: return R.string.share_export_podcast_audio;
            case PODCAST_TEXT: return R.string.share_export_podcast_text;
            case TODO: return R.string.share_export_todo_list;
            case TRANSCRIPTION:
            default: return R.string.share_export_transcription;
        }
    }

    private void buildOptions() {
        // Clearing first lets a second call rebuild the list without duplicating rows.
        optionItems.clear();

        if (mode == Mode.LINK) {
            optionItems.add(new OptionItem(R.drawable.ic_link_recording_audio,
                    getString(R.string.share_link_recording_audio), LinkOption.RECORDING_AUDIO, null));
            optionItems.add(new OptionItem(R.drawable.ic_link_transcription,
                    getString(R.string.share_link_transcription), LinkOption.TRANSCRIPTION, null));
            optionItems.add(new OptionItem(R.drawable.ic_summary,
                    getString(R.string.share_link_summary), LinkOption.SUMMARY, null));
            optionItems.add(new OptionItem(R.drawable.ic_link_mind_map,
                    getString(R.string.share_link_mind_map), LinkOption.MIND_MAP, null));
            optionItems.add(new OptionItem(R.drawable.ic_link_translation,
                    getString(R.string.share_link_translation), LinkOption.TRANSLATION, null));
            // Resets the link selection to the first row only, RECORDING_AUDIO.
            selectedLinkIndices.clear();
            selectedLinkIndices.add(0);
        } else {
            // Each category maps to a fixed format list whose first entry becomes the default, so
            // TRANSLATION gives TXT, DOCX, SRT with TXT preselected. Every FileCategory constant
            // has a case here, so the list is never empty in FILE mode.
            switch (fileCategory) {
                case TRANSCRIPTION:
                case TRANSLATION:
                    optionItems.add(new OptionItem(R.drawable.ic_txt,
                            getString(R.string.share_format_txt), null, FileFormat.TXT));
                    optionItems.add(new OptionItem(R.drawable.ic_docx,
                            getString(R.string.share_format_docx), null, FileFormat.DOCX));
                    optionItems.add(new OptionItem(R.drawable.ic_srt,
                            getString(R.string.share_format_srt), null, FileFormat.SRT));
                    break;
                case SUMMARY:
                case TODO:
                    optionItems.add(new OptionItem(R.drawable.ic_txt,
                            getString(R.string.share_format_txt), null, FileFormat.TXT));
                    optionItems.add(new OptionItem(R.drawable.ic_docx,
                            getString(R.string.share_format_docx), null, FileFormat.DOCX));
                    optionItems.add(new OptionItem(R.drawable.ic_markdown,
                            getString(R.string.share_format_markdown), null, FileFormat.MARKDOWN));
                    break;
                case AUDIO:
                case PODCAST_AUDIO:
                    optionItems.add(new OptionItem(R.drawable.ic_wav,
                            getString(R.string.share_format_wav), null, FileFormat.WAV));
                    optionItems.add(new OptionItem(R.drawable.ic_mp3,
                            getString(R.string.share_format_mp3), null, FileFormat.MP3));
                    break;
                case MIND_MAP:
                    optionItems.add(new OptionItem(R.drawable.ic_png,
                            getString(R.string.share_format_png), null, FileFormat.PNG));
                    optionItems.add(new OptionItem(R.drawable.ic_html,
                            getString(R.string.share_format_html), null, FileFormat.HTML));
                    break;
                case PODCAST_TEXT:
                    optionItems.add(new OptionItem(R.drawable.ic_txt,
                            getString(R.string.share_format_txt), null, FileFormat.TXT));
                    optionItems.add(new OptionItem(R.drawable.ic_docx,
                            getString(R.string.share_format_docx), null, FileFormat.DOCX));
                    break;
            }
        }
        // Resets the single selection to the first format; it is also set in LINK mode, where
        // nothing reads it.
        selectedIndex = 0;
    }

    private void renderOptions() {
        // Row click handlers call this again later, so it returns quietly once the view is
        // destroyed or the fragment is detached.
        if (binding == null || getContext() == null) return;
        // Each render rebuilds all rows from the current state instead of toggling individual
        // check marks.
        binding.containerOptions.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < optionItems.size(); i++) {
            OptionItem item = optionItems.get(i);
            ItemShareOptionBinding optionBinding = ItemShareOptionBinding.inflate(
                    inflater, binding.containerOptions, false);

            optionBinding.ivIcon.setImageResource(item.iconRes);
            optionBinding.tvLabel.setText(item.label);

            final int index = i;
            if (mode == Mode.LINK) {
                boolean isSelected = selectedLinkIndices.contains(index);
                // INVISIBLE keeps the check icon's space, so the row layout does not shift when
                // selection changes.
                optionBinding.ivCheck.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                optionBinding.getRoot().setOnClickListener(v -> {
                    if (selectedLinkIndices.contains(index)) {
                        // Integer.valueOf makes this remove(Object), matching by value;
                        // remove(int) would drop whatever sits at that position.
                        selectedLinkIndices.remove(Integer.valueOf(index));
                    } else {
                        selectedLinkIndices.add(index);
                    }
                    // 至少保留一个选中项
                    if (selectedLinkIndices.isEmpty()) {
                        // Clicking the only checked row removes it and adds it back, so it stays
                        // checked: selection [0], click row 0, then [] and then [0].
                        selectedLinkIndices.add(index);
                    }
                    renderOptions();
                });
            } else {
                optionBinding.ivCheck.setVisibility(i == selectedIndex ? View.VISIBLE : View.INVISIBLE);
                // Single choice: a click replaces the checked index, and the redraw clears the
                // previous check.
                optionBinding.getRoot().setOnClickListener(v -> {
                    selectedIndex = index;
                    renderOptions();
                });
            }

            binding.containerOptions.addView(optionBinding.getRoot());
        }
    }

    private void handleConfirm() {
        // Nothing to choose, so it just closes without calling the listener.
        if (optionItems.isEmpty()) {
            dismiss();
            return;
        }

        if (mode == Mode.LINK) {
            if (onShareActionListener != null) {
                List<LinkOption> options = getLinkOptions();
                onShareActionListener.onShareLinks(options);
            }
        } else {
            // Clamps the index to the last row: selectedIndex 2 with only 2 rows uses index 1.
            int safeIndex = Math.min(selectedIndex, optionItems.size() - 1);
            OptionItem item = optionItems.get(safeIndex);
            // fileFormat is null only on LINK rows, so in FILE mode this effectively checks only
            // the listener.
            if (onShareActionListener != null && item.fileFormat != null) {
                onShareActionListener.onExportFile(fileCategory, item.fileFormat);
            }
        }
        // Dismisses whether or not a listener was set or called.
        dismiss();
    }

    private List<LinkOption> getLinkOptions() {
        List<LinkOption> options = new ArrayList<>();
        // The output follows click order: from the default [0], checking SUMMARY and then
        // TRANSCRIPTION yields RECORDING_AUDIO, SUMMARY, TRANSCRIPTION.
        for (Integer index : selectedLinkIndices) {
            if (index != null && index >= 0 && index < optionItems.size()) {
                LinkOption option = optionItems.get(index).linkOption;
                if (option != null) {
                    options.add(option);
                }
            }
        }
        // Falls back to the first row's option. This relies on optionItems being non-empty, which
        // handleConfirm checks before calling here.
        if (options.isEmpty()) {
            LinkOption option = optionItems.get(0).linkOption;
            if (option != null) {
                options.add(option);
            }
        }
        return options;
    }

    /**
     * One row: its icon and label, plus a linkOption in LINK mode or a fileFormat in FILE mode,
     * with the other left null.
     */
    private static class OptionItem {
        final int iconRes;
        final String label;
        final LinkOption linkOption;
        final FileFormat fileFormat;

        OptionItem(int iconRes, String label, LinkOption linkOption, FileFormat fileFormat) {
            this.iconRes = iconRes;
            this.label = label;
            this.linkOption = linkOption;
            this.fileFormat = fileFormat;
        }
    }
}
