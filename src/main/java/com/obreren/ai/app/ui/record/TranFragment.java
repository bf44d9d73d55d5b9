/*
 * Shows the transcription or the translation of one recording, chosen by an argument, and lets the
 * user act on it. The status held in the activity-scoped RecordDetailViewModel picks which view
 * group is shown: start prompt, progress, result list, or error. Speaker and line edits, likes and
 * feedback go out as view model calls, and the UI redraws when the observed record detail changes.
 * On first use in transcription mode, a guide overlay on the transcribe button leads to a second
 * overlay inside the generate settings dialog. Lists and the footer are built once per view and
 * refilled on each update.
 */
package com.obreren.ai.app.ui.record;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.chip.Chip;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.RecordDetail;
import com.obreren.ai.app.data.entity.TranItem;
import com.obreren.ai.app.databinding.FragmentTranBinding;
import com.obreren.ai.app.databinding.LayoutTransSuccessBinding;
import com.obreren.ai.app.ui.BaseFragment;
import com.obreren.ai.app.ui.common.GuideOverlayView;
import com.obreren.ai.app.ui.widget.AdvanceAdapter;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TranFragment extends BaseFragment {

    /**
     * Bundle key for the mode flag; onViewCreated reads it back with false as the default.
     */
    private static final String ARG_TRANSLATE = "arg_translate";

    /**
     * One fragment class serves both modes; true gives the translation screen, false the
     * transcription screen.
     */
    public static TranFragment newInstance(boolean isTranslate) {
        TranFragment fragment = new TranFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_TRANSLATE, isTranslate);
        fragment.setArguments(args);
        return fragment;
    }

    private FragmentTranBinding binding;
    private LayoutTransSuccessBinding successBinding;
    private View footerView;
    private RecordDetailViewModel viewModel;
    private AudioPlayerViewModel viewPlayerModel;
    private GuideOverlayView guideOverlayView;
    /**
     * Loaded asynchronously from the data store in onViewCreated and set to true as soon as the
     * guide is shown, so it appears at most once.
     */
    private boolean transcribeGuideShown;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private SlimAdapter speakerAdapter;
    private SlimAdapter transcriptAdapter;

    /**
     * Maps each speaker name to its position in the comma-separated speaker string, which picks
     * its colour. Insertion order is kept, so its key set is also the ordered speaker list passed
     * to the change-speaker dialog.
     */
    private final Map<String, Integer> speakerColorMap = new LinkedHashMap<>();

    private boolean isTranslate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTranBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments the fragment stays in transcription mode.
        Bundle args = getArguments();
        if (args != null) {
            isTranslate = args.getBoolean(ARG_TRANSLATE, false);
        }

        // Sets the mode's image before any record detail arrives; updateUI sets it again for
        // status 0.
        binding.demoImg.setImageResource(isTranslate ? R.drawable.ic_ai_translation : R.drawable.ic_ai_transcript);

        // Both view models are scoped to the activity, so other fragments of the same activity
        // share their data and playback state.
        viewModel = new ViewModelProvider(requireActivity()).get(RecordDetailViewModel.class);
        viewPlayerModel = new ViewModelProvider(requireActivity()).get(AudioPlayerViewModel.class);
        binding.tvTitle.setText(viewModel.getTitle());
        binding.tvTitle.setVisibility(isTranslate ? View.GONE : View.VISIBLE);

        // Reads one value only; on error the flag stays false and the guide may show.
        disposables.add(App.getInstance().getDataStoreManager()
                .getTranGuide()
                .firstOrError()
                .subscribe(shown -> transcribeGuideShown = shown, throwable -> {
                }));

        // The analytics event follows the current mode status: 0 logs a start click, any other
        // value logs a retry. Nothing is logged while no record detail is loaded.
        binding.btnTranscribe.setOnClickListener(v -> {
            viewModel.transcribe(isTranslate);
            RecordDetail value = viewModel.recordDetail.getValue();
            if (value != null) {
                if (isTranslate) {
                    if (value.fyStatus == 0) {
                        MobclickAgent.onEvent(v.getContext(), "note_translation_start_click");
                    } else {
                        MobclickAgent.onEvent(v.getContext(), "note_translation_retry_click");
                    }
                } else {
                    if (value.status == 0) {
                        MobclickAgent.onEvent(v.getContext(), "note_transcription_start_click");
                    } else {
                        MobclickAgent.onEvent(v.getContext(), "note_transcription_retry_click");
                    }
                }
            }
        });

        observeViewModel();
    }

    private void observeViewModel() {
        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and are added again when it is recreated.
        viewModel.recordDetail.observe(getViewLifecycleOwner(), this::updateUI);
        viewModel.showFeedbackDialogEvent.observe(getViewLifecycleOwner(), this::showFeedbackDialog);
    }


    private void updateUI(RecordDetail data) {
        // Every group is hidden first so only the groups for the current status stay visible. A
        // status outside 0 to 4 leaves the screen blank.
        binding.groupUntranscribed.setVisibility(View.GONE);
        binding.groupTranscribing.setVisibility(View.GONE);
        binding.layoutSuccess.setVisibility(View.GONE);
        binding.groupError.setVisibility(View.GONE);
        binding.groupBottom.setVisibility(View.GONE);

        // Translation mode reads fyStatus and transcription mode reads status, so the two flows
        // progress on their own.
        short status = isTranslate ? data.fyStatus : data.status;
        switch (status) {
            case 0:
                binding.btnTranscribe.setText(isTranslate ? R.string.go_translate : R.string.go_transcribe);
                binding.groupBottom.setVisibility(View.VISIBLE);
                binding.groupUntranscribed.setVisibility(View.VISIBLE);

                binding.demoImg.setImageResource(isTranslate ? R.drawable.ic_ai_translation : R.drawable.ic_ai_transcript);
                binding.demoTxt.setText(isTranslate ? R.string.ai_translation : R.string.ai_transcript);
                binding.demoTxtDes.setText(isTranslate ? R.string.ai_translation_des : R.string.ai_transcript_des);
                maybeShowTranscribeGuide();
                break;
            // While processing, the bottom button group stays hidden, so no new request can be
            // started from here.
            case 1:
                binding.groupTranscribing.setVisibility(View.VISIBLE);
                break;
            case 2:
                binding.btnTranscribe.setText(isTranslate ? R.string.re_translate : R.string.re_transcribe);
                binding.groupBottom.setVisibility(View.VISIBLE);
                // Status 2 with an empty or null item list shows a no-content error instead of the
                // result list. The early return skips the footer icon update.
                boolean hasContent = isTranslate ? (data.translateInfo != null && data.translateInfo.tranItems != null && !data.translateInfo.tranItems.isEmpty()) : (data.tranItems != null && !data.tranItems.isEmpty());
                if (!hasContent) {
                    binding.tvErrorTitle.setText(R.string.processing_failed_no_content);
                    binding.tvErrorSubtitle.setText(R.string.please_check_audio_file);
                    binding.groupError.setVisibility(View.VISIBLE);
                    return;
                }
                binding.layoutSuccess.setVisibility(View.VISIBLE);
                setupSuccessView(data);
                // footerView is set by setupSuccessView on the first success, which runs just
                // above, so it is non-null here. Feedback value 1 fills the like icon, 2 fills the
                // dislike icon, and any other value leaves both outlined.
                short feedStatus = isTranslate ? data.fyFeedStatus : data.zxFeedStatus;
                ((ImageButton) footerView.findViewById(R.id.btn_like)).setImageResource(feedStatus == 1 ? R.drawable.ic_thumbs_up_ed : R.drawable.ic_thumbs_up);
                ((ImageButton) footerView.findViewById(R.id.btn_dislike)).setImageResource(feedStatus == 2 ? R.drawable.ic_thumbs_down_ed : R.drawable.ic_thumbs_down);
                break;
            // Status 3 shows the bottom button again, labelled to retry.
            case 3:
                binding.btnTranscribe.setText(isTranslate ? R.string.re_translate : R.string.re_transcribe);
                binding.groupBottom.setVisibility(View.VISIBLE);
                binding.tvErrorTitle.setText(R.string.processing_failed);
                binding.tvErrorSubtitle.setText(R.string.please_try_again);
                binding.groupError.setVisibility(View.VISIBLE);
                break;
            // For status 4 the bottom group stays hidden, so no retry button appears with the
            // network error.
            case 4:
                binding.tvErrorTitle.setText(R.string.poor_network);
                binding.tvErrorSubtitle.setText(R.string.please_check_network_connection);
                binding.groupError.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs on every successful update. The first call builds the nested layout and both adapters;
     * later calls only resubmit the lists.
     */
    private void setupSuccessView(RecordDetail data) {
        // Inflate the success layout and its lists only once
        if (successBinding == null) {
            successBinding = LayoutTransSuccessBinding.inflate(getLayoutInflater(), binding.layoutSuccess, true);

            // An empty name opens the speaker dialog to add a speaker rather than rename one.
            successBinding.btnAddSpeaker.setOnClickListener(v -> showEditSpeakerDialog(""));

            setupSpeakerRecyclerView();
            setupTranscriptRecyclerView();
        }

        // In translation mode a missing translateInfo gives no speakers and an empty item list.
        String speakers = isTranslate ? (data.translateInfo == null ? null : data.translateInfo.speakers) : data.speakers;
        List<TranItem> tranItems = isTranslate ? (data.translateInfo == null ? Collections.emptyList() : data.translateInfo.tranItems) : data.tranItems;
        // Names are split on commas without trimming, so "A, B" yields "A" and " B". An empty or
        // null string gives an empty list.
        List<String> speakerNames = TextUtils.isEmpty(speakers) ? Collections.emptyList() : Arrays.asList(speakers.split(","));

        // Colour indices are rebuilt from the new speaker list. For "A,B,C", A gets 0, B gets 1
        // and C gets 2. A repeated name keeps the index of its last position.
        speakerColorMap.clear();
        for (int i = 0; i < speakerNames.size(); i++) {
            speakerColorMap.put(speakerNames.get(i), i);
        }

        speakerAdapter.submitList(speakerNames);
        transcriptAdapter.submitList(tranItems);
    }

    private void setupSpeakerRecyclerView() {
        speakerAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<String>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_speaker;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<String> holder) {
                        // holder.itemData is read when the chip is clicked, so a recycled holder
                        // opens the dialog for the speaker it shows now.
                        holder.clicked(R.id.chip_speaker, v -> {
                            showEditSpeakerDialog(holder.itemData);
                        });
                    }

                    @Override
                    public void onBind(String speaker, SlimAdapter.SlimViewHolder<String> holder) {
                        // A name missing from the map falls back to colour index 0.
                        Integer colorIndex = speakerColorMap.get(speaker);
                        SpeakerColor color = SpeakerColor.getColor(colorIndex != null ? colorIndex : 0);
                        holder.with(R.id.chip_speaker, view -> {
                            Chip chip = (Chip) view;
                            chip.setText(speaker);
                            chip.setCheckable(false);
                            chip.setChipBackgroundColor(ColorStateList.valueOf(color.bgColor));
                            chip.setTextColor(color.textColor);
                        });
                    }
                });
        successBinding.rvSpeakers.setAdapter(speakerAdapter);
    }


    private void setupTranscriptRecyclerView() {
        transcriptAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<TranItem>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_tran;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<TranItem> holder) {
                        // Editing and speaker changes go through dialogs. Tapping the text seeks
                        // playback to the line start, but only in transcription mode, since the
                        // guard leaves translated lines without seeking.
                        holder.clicked(R.id.btn_edit, v -> showEditTranscriptDialog(holder.itemData))
                                .clicked(R.id.tv_speaker, v -> showChangeSpeakerDialog(holder.itemData))
                                .clicked(R.id.tv_content, v -> {
                                    if (!isTranslate)
                                        viewPlayerModel.seekTo(holder.itemData.beginStamp);
                                });
                    }

                    @Override
                    public void onBind(TranItem item, SlimAdapter.SlimViewHolder<TranItem> holder) {
                        Integer colorIndex = speakerColorMap.get(item.getSpeaker());
                        SpeakerColor color = SpeakerColor.getColor(colorIndex != null ? colorIndex : 0);
                        // The speaker label is coloured with that speaker's chip colour. The
                        // timestamp passes beginStamp divided by 1000 to formatDuration, so 65000
                        // becomes 65.
                        holder.text(R.id.tv_speaker, item.getSpeaker())
                                .text(R.id.tv_timestamp, DateUtils.formatDuration(item.beginStamp / 1000))
                                .text(R.id.tv_content, item.text)
                                .textColor(R.id.tv_speaker, color.textColor);
                    }
                });
        AdvanceAdapter advanceAdapter = new AdvanceAdapter(transcriptAdapter);
        // The footer is inflated without attaching it to the list and then added as a footer
        // through AdvanceAdapter, which wraps the transcript adapter. Its buttons are wired once
        // here, and updateUI only changes their icons.
        footerView = LayoutInflater.from(requireContext()).inflate(R.layout.footer_transcript_actions, successBinding.rvTranscripts, false);
        setupFooterActions();
        advanceAdapter.addFooter(footerView);
        successBinding.rvTranscripts.setAdapter(advanceAdapter);
    }

    // --- Dialog Show Methods ---

    private void showEditSpeakerDialog(String speakerName) {
        EditSpeakerNameDialog dialog = EditSpeakerNameDialog.newInstance(speakerName);
        dialog.setOnSpeakerNameChangedListener(new EditSpeakerNameDialog.OnSpeakerNameChangedListener() {
            @Override
            public void onSpeakerNameChanged(String oldName, String newName) {
                // Renaming passes operation 1 with the old and new names and no line or text.
                viewModel.updateSpeaker(isTranslate, 1, oldName, newName, null, null);
            }

            @Override
            public void onNewSpeakerName(String newName) {
                // Adding passes operation 2 with only the new name.
                viewModel.updateSpeaker(isTranslate, 2, null, newName, null, null);
            }
        });
        dialog.show(getChildFragmentManager(), "EditSpeakerNameDialog");
    }

    private void showEditTranscriptDialog(TranItem tranItem) {
        // The item's maxLength is passed to the dialog along with its current text.
        EditTranscriptDialog dialog = EditTranscriptDialog.newInstance(tranItem.text, tranItem.maxLength);
        dialog.setOnTranscriptChangedListener(newText -> {
            // Operation 3 targets the line by its sort value and carries the new text.
            viewModel.updateSpeaker(isTranslate, 3, null, null, tranItem.sort, newText);
        });
        dialog.show(getChildFragmentManager(), "EditTranscriptDialog");
    }

    private void showChangeSpeakerDialog(final TranItem transcriptItem) {
        ArrayList<String> allSpeakers = new ArrayList<>(speakerColorMap.keySet());
        // The dialog receives the ordered speaker names and the live colour map, so its choices
        // match the chip colours.
        ChangeSpeakerDialog dialog = ChangeSpeakerDialog.newInstance(transcriptItem.getSpeaker(), allSpeakers, speakerColorMap);
        dialog.setOnSpeakerChangedListener((oldName, newName) -> {
            // Operation 0 moves one line, identified by sort, from the old speaker to the new one.
            viewModel.updateSpeaker(isTranslate, 0, oldName, newName, transcriptItem.sort, null);
        });
        dialog.show(getChildFragmentManager(), "ChangeSpeakerDialog");
    }

    private void setupFooterActions() {
        footerView.findViewById(R.id.btn_like).setOnClickListener(v -> viewModel.updateLike(isTranslate));
        // Dislike sends null feedback text and content. FeedbackDialog sends them later through
        // updateDislike.
        footerView.findViewById(R.id.btn_dislike).setOnClickListener(v -> viewModel.updateDislike(isTranslate, null, null));
    }

    /**
     * The parameter hides the field, so the mode comes from the emitted event, not from this
     * fragment's flag.
     */
    private void showFeedbackDialog(boolean isTranslate) {
        FeedbackDialog dialog = FeedbackDialog.newInstance();
        dialog.setOnFeedbackSubmitListener((feedbackText, content) -> viewModel.updateDislike(isTranslate, feedbackText, content));
        dialog.show(getChildFragmentManager(), "FeedbackDialog");
    }

    private void maybeShowTranscribeGuide() {
        // The guide appears only in transcription mode, only once, only when no overlay is open,
        // and only while the fragment is added and resumed.
        if (isTranslate || transcribeGuideShown || guideOverlayView != null || !isAdded() || !isResumed()) {
            return;
        }
        // The flag is set and saved before the overlay is shown, so a later update during the
        // guide cannot open it again.
        transcribeGuideShown = true;
        disposables.add(App.getInstance().getDataStoreManager().saveTranGuide(true).subscribe());
        // When the first overlay on the transcribe button is acted on, it closes, queues the
        // second guide step with the activity, and then presses the button for the user.
        guideOverlayView = GuideOverlayView.show(requireActivity(), binding.btnTranscribe, R.layout.view_guide_card_3, () -> {
            if (guideOverlayView != null) {
                guideOverlayView.dismiss();
                guideOverlayView = null;
            }
            // The cast assumes the hosting activity is RecordDetailActivity.
            RecordDetailActivity activity = (RecordDetailActivity) requireActivity();
            // The listener looks up the generate settings dialog by tag and anchors a second
            // overlay on the given view inside that dialog's window. It does nothing if the dialog
            // or its window is missing.
            activity.setPendingGenerateSettingsShownListener(targetView -> {
                GenerateSettingsDialog generateSettingsDialog = (GenerateSettingsDialog) requireActivity().getSupportFragmentManager().findFragmentByTag("GenerateSettingsDialog");
                // Check for null on dialog and its window
                if (generateSettingsDialog == null || generateSettingsDialog.getDialog() == null || generateSettingsDialog.getDialog().getWindow() == null) {
                    return;
                }
                guideOverlayView = GuideOverlayView.show(generateSettingsDialog.getDialog().getWindow(), targetView, R.layout.view_guide_card_4, false, () -> {
                    if (guideOverlayView != null) {
                        guideOverlayView.dismiss();
                        guideOverlayView = null;
                    }
                });
            });
            // performClick runs the normal transcribe handler, including the view model call and
            // the start-click analytics event.
            binding.btnTranscribe.performClick();
        });
    }

    @Override
    public void onDestroyView() {
        // clear disposes the pending subscriptions but keeps the composite usable, so a recreated
        // view can add new ones.
        disposables.clear();
        super.onDestroyView();
        if (guideOverlayView != null) {
            guideOverlayView.dismiss();
            guideOverlayView = null;
        }
        // Clearing the success binding makes the next view rebuild the nested layout, adapters and
        // footer instead of using views from the destroyed hierarchy.
        successBinding = null;
        binding = null;
    }
}
