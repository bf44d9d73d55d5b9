/*
 * Bottom sheet that lets the user pick another speaker from a list and reports the change through
 * a listener. The current speaker, the list and a speaker-to-color map travel in the arguments
 * bundle, and the selection starts at the current speaker. Each row shows the name in its mapped
 * color with a check mark on the selected row; tapping a row moves the selection and refreshes the
 * old and new rows. The switch button reports only a changed selection, and every button dismisses
 * the sheet. The listener is held only in a field, so the caller sets it after creating the
 * dialog.
 */
package com.obreren.ai.app.ui.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogChangeSpeakerBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 修改说话人弹窗
 */
public class ChangeSpeakerDialog extends RoundedBottomSheetDialogFragment {
    private static final String ARG_CURRENT_SPEAKER = "current_speaker";
    private static final String ARG_SPEAKERS = "speakers";
    private static final String ARG_SPEAKER_COLOR_MAP = "speaker_color_map";

    private DialogChangeSpeakerBinding binding;
    private SlimAdapter speakerAdapter;
    /**
     * Starting speaker, compared with the selection when switching.
     */
    private String currentSpeaker;
    /**
     * Changed by row taps and read by onBind to place the check mark.
     */
    private String selectedSpeaker;
    private ArrayList<String> speakers;
    private Map<String, Integer> speakerColorMap;

    public interface OnSpeakerChangedListener {
        void onSpeakerChanged(String oldSpeaker, String newSpeaker);
    }

    private OnSpeakerChangedListener listener;

    // 创建一个 newInstance 方法，允许你创建包含参数的 Fragment 实例
    public static ChangeSpeakerDialog newInstance(String currentSpeaker, List<String> speakers,
                                                  Map<String, Integer> speakerColorMap) {
        ChangeSpeakerDialog fragment = new ChangeSpeakerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_SPEAKER, currentSpeaker);
        // Bundles take an ArrayList, so the list is copied; speakers must not be null.
        args.putStringArrayList(ARG_SPEAKERS, new ArrayList<>(speakers));
        // The cast needs a Serializable map implementation such as HashMap; any other map type
        // fails here.
        args.putSerializable(ARG_SPEAKER_COLOR_MAP, (Serializable) speakerColorMap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentSpeaker = getArguments().getString(ARG_CURRENT_SPEAKER);
            speakers = getArguments().getStringArrayList(ARG_SPEAKERS);
            speakerColorMap = (Map<String, Integer>) getArguments().getSerializable(ARG_SPEAKER_COLOR_MAP);
            // With the selection starting at the current speaker, pressing switch without a tap
            // reports nothing.
            selectedSpeaker = currentSpeaker;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogChangeSpeakerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView();
        setupListeners();
    }

    private void setupRecyclerView() {
        speakerAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<String>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_speaker_selection;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<String> holder) {
                        holder.clicked(v -> {
                            // Only the two affected rows are refreshed; with [A, B, C] and A
                            // selected, tapping C rebinds rows 0 and 2.
                            String oldSpeaker = selectedSpeaker;
                            selectedSpeaker = holder.itemData;
                            if (oldSpeaker != null) {
                                // indexOf finds the first matching name, so with duplicate names
                                // the first row is the one refreshed.
                                speakerAdapter.notifyItemChanged(speakerAdapter.getData().indexOf(oldSpeaker));
                            }
                            speakerAdapter.notifyItemChanged(speakerAdapter.getData().indexOf(selectedSpeaker));
                        });
                    }

                    @Override
                    public void onBind(String speaker, SlimAdapter.SlimViewHolder<String> holder) {
                        Integer colorResId = speakerColorMap.get(speaker);
                        // A speaker missing from the color map falls back to color index 0.
                        SpeakerColor color = SpeakerColor.getColor(colorResId != null ? colorResId : 0);
                        holder.text(R.id.tv_speaker_name, speaker)
                                .textColor(R.id.tv_speaker_name, color.textColor)
                                .visibility(R.id.iv_checked, speaker.equals(selectedSpeaker) ? View.VISIBLE : View.INVISIBLE);
                    }
                });

        binding.rvSpeakers.setAdapter(speakerAdapter);
        // The list is submitted after the adapter is attached to the RecyclerView.
        speakerAdapter.submitList(speakers);
    }

    private void setupListeners() {
        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnCancel.setOnClickListener(v -> dismiss());
        binding.btnSwitch.setOnClickListener(v -> {
            // The listener receives the starting speaker and the new selection only when they
            // differ.
            if (listener != null && !selectedSpeaker.equals(currentSpeaker)) {
                listener.onSpeakerChanged(currentSpeaker, selectedSpeaker);
            }
            dismiss();
        });
    }

    public void setOnSpeakerChangedListener(OnSpeakerChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
