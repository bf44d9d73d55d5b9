/*
 * Screen for writing a new note or editing an existing one: it reads an optional note id, title
 * and content from the launching Intent, pre-fills the fields only when an id is present, and
 * passes the trimmed text to NoteViewModel on save. Text watchers on both fields refresh the
 * character counters and enable saving only while both trimmed fields are non-empty. The activity
 * follows the view model's progress, toast and submit-success streams, and closes itself once a
 * save succeeds.
 */
package com.obreren.ai.app.ui.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.lifecycle.ViewModelProvider;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;
import com.obreren.ai.app.databinding.ActivityNoteEditBinding;
import com.obreren.ai.app.ui.BaseActivity;

import java.util.Locale;

public class NoteEditActivity extends BaseActivity {

    private static final String EXTRA_NOTE_ID = "extra_note_id";

    private static final String EXTRA_NOTE_TITLE = "extra_note_title";

    private static final String EXTRA_NOTE_CONTENT = "extra_note_content";

    private ActivityNoteEditBinding binding;

    private NoteViewModel viewModel;

    private String noteId;

    /**
     * Any of the three values may be null; a null or empty id makes onCreate open the screen in
     * new-note mode.
     */
    public static Intent createIntent(Context context, String noteId, String title, String content) {
        Intent intent = new Intent(context, NoteEditActivity.class);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        intent.putExtra(EXTRA_NOTE_TITLE, title);
        intent.putExtra(EXTRA_NOTE_CONTENT, content);
        return intent;
    }

    /**
     * Passing no id means the screen opens empty with the new-note title.
     */
    public static void start(Context context) {
        start(context, null, null, null);
    }

    public static void start(Context context, String noteId, String title, String content) {
        context.startActivity(createIntent(context, noteId, title, content));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNoteEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupKeyboardHandling(binding.getRoot());

        // Stored in a field because the save handler puts it into the submitted KnowledgeItemNote;
        // it stays null for a new note.
        noteId = getIntent().getStringExtra(EXTRA_NOTE_ID);
        // The factory hands the id to the view model's constructor; ViewModelProvider reuses an
        // existing instance for this activity, so the factory only runs when none exists yet.
        viewModel = new ViewModelProvider(this, new NoteViewModel.Factory(getApplication(), getIntent().getStringExtra(EXTRA_NOTE_ID))).get(NoteViewModel.class);
        String title = getIntent().getStringExtra(EXTRA_NOTE_TITLE);
        String content = getIntent().getStringExtra(EXTRA_NOTE_CONTENT);
        // TextUtils.isEmpty treats null and "" alike, so either one selects new-note mode and the
        // title and content extras are then ignored.
        if (!TextUtils.isEmpty(noteId)) {
            binding.toolbar.setTitle(R.string.edit_note);
            binding.etTitle.setText(title);
            binding.etContent.setText(content);
        } else {
            binding.toolbar.setTitle(R.string.new_note);
        }

        setupUI();
        observeViewModel();
    }

    private void setupUI() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // Each edit refreshes the counter and re-checks whether saving is allowed.
        binding.etTitle.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTitleCount(s.length());
                validateInput();
            }
        });

        binding.etContent.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateContentCount(s.length());
                validateInput();
            }
        });

        binding.btnSave.setOnClickListener(v -> {
            // Trimmed the same way as in validateInput, so an enabled button means both submitted
            // values are non-empty.
            String title = binding.etTitle.getText().toString().trim();
            String content = binding.etContent.getText().toString().trim();
            viewModel.submitNote(new KnowledgeItemNote(noteId, title, content));
            MobclickAgent.onEvent(v.getContext(), "note_new_note_click");
        });

        // The watchers were attached after the fields were pre-filled, so this one-time sync makes
        // the counters and button state match any text already present.
        updateTitleCount(binding.etTitle.length());
        updateContentCount(binding.etContent.length());
        validateInput();
    }

    private void updateTitleCount(int count) {
        // The format receives the current length and the fixed limit 50, e.g. 12 typed characters
        // give the arguments 12 and 50; the limit is only displayed, not enforced here.
        binding.tvTitleCount.setText(String.format(Locale.getDefault(), getString(R.string.char_limit_format), count, 50));
    }

    private void updateContentCount(int count) {
        // Same display as the title counter, with a limit of 3000.
        binding.tvContentCount.setText(String.format(Locale.getDefault(), getString(R.string.char_limit_format), count, 3000));
    }

    private void validateInput() {
        String title = binding.etTitle.getText().toString().trim();
        String content = binding.etContent.getText().toString().trim();
        // Whitespace-only input counts as empty and keeps the button disabled.
        binding.btnSave.setEnabled(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content));
    }

    private void observeViewModel() {
        // Only a true value closes the screen after the confirmation toast.
        viewModel.submitSuccessEvent.observe(this, success -> {
            if (success) {
                showToast(getString(R.string.saved_to_knowledge_base));
                finish();
            }
        });

        viewModel.progress.observe(this, isLoading -> {
            if (isLoading) {
                showProgress();
            } else {
                hideProgress();
            }
        });

        viewModel.toastEvent.observe(this, this::showToast);
    }

    /**
     * Empty defaults for all three TextWatcher callbacks, so each watcher above overrides only
     * onTextChanged.
     */
    private abstract static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
