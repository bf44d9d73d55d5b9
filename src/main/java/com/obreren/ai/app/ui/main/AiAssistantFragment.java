/*
 * Lets the user run the AI assistant on one recording or on a whole folder. A click opens a picker
 * dialog, and the chosen item is kept in a field and handed to the activity-scoped
 * AiAssistantViewModel, which checks its transcription status on the server. Two observers react
 * to the results. When the check passes they open the assistant web page for that item; otherwise
 * they show a confirmation dialog whose action leads back to the main screen or to its Files tab.
 * The stored record or folder must be set before the check runs, so that the observer has a title
 * and an id to open.
 */
package com.obreren.ai.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.databinding.FragmentAiAssistantBinding;
import com.obreren.ai.app.ui.BaseFragment;
import com.obreren.ai.app.ui.web.WebViewActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;

public class AiAssistantFragment extends BaseFragment {

    private FragmentAiAssistantBinding binding;
    private AiAssistantViewModel viewModel;
    private Record record;
    private Folder folder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentAiAssistantBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Scoping the ViewModel to the activity shares it with anything else in the same activity
        // that asks for it, and lets it outlive this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(AiAssistantViewModel.class);
        observeViewModel();
        setupClicks();
    }

    private void observeViewModel() {
        // The observers are tied to the view lifecycle, so they stop once the view is destroyed
        // and are attached again when it is recreated.
        viewModel.transcriptionCheckResult.observe(getViewLifecycleOwner(), detail -> {
            // A status of 2 counts as transcribed, and any other value shows the confirmation
            // dialog.
            if (detail.status == 2) {
                // File is transcribed, show WebView
                if (record != null) {
                    // The last argument is false for a single record and true for a folder, paired
                    // with the record id here and with the folder id below.
                    WebViewActivity.start(requireContext(), "https://app.example/assistant", record.title, 0, record.id, false);
                }
            } else {
                // File is not transcribed, show confirmation dialog
                ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(getString(R.string.ai_assistant_file_not_transcribed_title), getString(R.string.ai_assistant_file_not_transcribed_message), getString(R.string.ai_assistant_transcribe), getString(R.string.ai_assistant_continue), R.style.Widget_App_Button_Primary);
                dialog.setOnActionConfirmedListener(() -> {
                    // Restart MainActivity as a fresh task
                    Intent intent = new Intent(requireContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                });
                dialog.show(getParentFragmentManager(), "TranscriptionConfirmation");
            }
        });

        viewModel.folderTranscriptionCheckResult.observe(getViewLifecycleOwner(), notTranscribed -> {
            if (!notTranscribed) {
                // All files in folder are transcribed, show WebView
                if (folder != null) {
                    WebViewActivity.start(requireContext(), "https://app.example/assistant", folder.name, 0, folder.id, true);
                }
            } else {
                // Some files in folder are not transcribed, show confirmation dialog
                ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(getString(R.string.ai_assistant_file_not_transcribed_title), getString(R.string.ai_assistant_file_not_transcribed_message), getString(R.string.ai_assistant_transcribe), getString(R.string.ai_assistant_continue), R.style.Widget_App_Button_Primary);
                // The cast requires this fragment to be hosted by MainActivity.
                dialog.setOnActionConfirmedListener(() -> {
                    // Navigate to Files tab
                    ((MainActivity) requireActivity()).navFiles();
                });
                dialog.show(getParentFragmentManager(), "TranscriptionConfirmation");
            }
        });
    }

    private void setupClicks() {
        binding.cardSingleFile.setOnClickListener(this::onSingleFileClicked);

        binding.cardWholeFolder.setOnClickListener(this::onWholeFolderClicked);
    }

    private void onSingleFileClicked(View v) {
        SelectFileDialog dialog = SelectFileDialog.newInstance();
        dialog.setOnFileSelectedListener(folder -> {
            // The selected item is a RecordWithFolder despite the parameter name, and its record
            // is kept so the result observer can read its title and id.
            record = folder.record;
            viewModel.checkFileTranscription(folder);
        });
        dialog.show(getParentFragmentManager(), "SelectFileDialog");
        // The analytics event is sent on every click, even if the picker is then closed without a
        // choice.
        MobclickAgent.onEvent(v.getContext(), "note_home_ai_assistant_single_file_process_click");
    }

    private void onWholeFolderClicked(View v) {
        SelectFolderDialog dialog = SelectFolderDialog.newInstance();
        dialog.setOnFolderSelectedListener(folder -> {
            // The folder is stored before the check for the same reason, because the folder
            // observer reads its name and id.
            this.folder = folder;
            viewModel.checkFolderTranscription(folder);
        });
        dialog.show(getParentFragmentManager(), "SelectFolderDialog");
        MobclickAgent.onEvent(v.getContext(), "note_home_ai_assistant_folder_process_click");
    }
}
