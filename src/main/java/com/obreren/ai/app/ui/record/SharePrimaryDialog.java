/*
 * Bottom sheet that offers share and export choices. It shows one of two option sections depending
 * on a podcast flag, and reports each tapped row to a listener as a PrimaryItem before closing
 * itself. The flag travels in the fragment arguments: newInstanceForPodcast sets it and onCreate
 * reads it, so it survives re-creation by the system. The listener is a plain field set after
 * construction.
 */
package com.obreren.ai.app.ui.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.obreren.ai.app.databinding.DialogSharePrimaryBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;

public class SharePrimaryDialog extends RoundedBottomSheetDialogFragment {

    /**
     * One constant per clickable row; setupClicks binds each row to exactly one constant.
     */
    public enum PrimaryItem {
        SHARE_LINK,
        EXPORT_TRANSCRIPTION,
        EXPORT_SUMMARY,
        EXPORT_AUDIO,
        EXPORT_MIND_MAP,
        EXPORT_TRANSLATION,
        EXPORT_PODCAST_AUDIO,
        EXPORT_PODCAST_TEXT
    }

    /**
     * Receives the chosen item. The dialog dismisses itself right after the call, so the callback
     * does not need to close it.
     */
    public interface OnShareItemSelectedListener {
        void onItemSelected(PrimaryItem item);
    }

    private DialogSharePrimaryBinding binding;
    private OnShareItemSelectedListener onShareItemSelectedListener;
    private boolean isPodcast;
    private static final String ARG_IS_PODCAST = "is_podcast";

    /**
     * Sets no arguments, so isPodcast stays false and the normal section shows.
     */
    public static SharePrimaryDialog newInstance() {
        return new SharePrimaryDialog();
    }

    public static SharePrimaryDialog newInstanceForPodcast() {
        SharePrimaryDialog dialog = new SharePrimaryDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PODCAST, true);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnShareItemSelectedListener(OnShareItemSelectedListener listener) {
        this.onShareItemSelectedListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the default of false is kept.
        if (getArguments() != null) {
            isPodcast = getArguments().getBoolean(ARG_IS_PODCAST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogSharePrimaryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupClicks();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped with the view, so setupClicks must only run while a view exists.
        binding = null;
    }

    /**
     * Shows one section and hides the other. Rows in the hidden section still get listeners, but
     * they cannot be tapped while gone.
     */
    private void setupClicks() {
        if(isPodcast){
            binding.llNormal.setVisibility(View.GONE);
            binding.llPodcast.setVisibility(View.VISIBLE);
        }else{
            binding.llNormal.setVisibility(View.VISIBLE);
            binding.llPodcast.setVisibility(View.GONE);
        }
        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.rowShareLink.setOnClickListener(v -> notifySelection(PrimaryItem.SHARE_LINK));
        binding.rowExportTranscription.setOnClickListener(v -> notifySelection(PrimaryItem.EXPORT_TRANSCRIPTION));
        binding.rowExportSummary.setOnClickListener(v -> notifySelection(PrimaryItem.EXPORT_SUMMARY));
        binding.rowExportAudio.setOnClickListener(v -> notifySelection(PrimaryItem.EXPORT_AUDIO));
        binding.rowExportMindMap.setOnClickListener(v -> notifySelection(PrimaryItem.EXPORT_MIND_MAP));
        binding.rowExportTranslation.setOnClickListener(v -> notifySelection(PrimaryItem.EXPORT_TRANSLATION));
        binding.rowExportPodcastAudio.setOnClickListener(v -> notifySelection(PrimaryItem.EXPORT_PODCAST_AUDIO));
        binding.rowExportPodcastText.setOnClickListener(v -> notifySelection(PrimaryItem.EXPORT_PODCAST_TEXT));
    }

    /**
     * With no listener set, for example after the dialog is re-created and before the setter is
     * called again, a tap only dismisses.
     */
    private void notifySelection(PrimaryItem item) {
        if (onShareItemSelectedListener != null) {
            onShareItemSelectedListener.onItemSelected(item);
        }
        dismiss();
    }
}
