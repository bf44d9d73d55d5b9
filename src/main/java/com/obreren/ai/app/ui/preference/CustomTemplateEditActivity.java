/*
 * Lets the user create a new custom template or edit an existing one, each with a name and a
 * content field. The mode depends on whether EXTRA_ID was supplied. In edit mode the screen asks
 * CustomTemplateEditViewModel for the template, and detailLoadedEvent fills the fields and records
 * their trimmed text as the baseline for unsaved-change checks. Length filters cap each field and
 * show a throttled toast. Save, delete and AI optimize requests go to the view model. Its events
 * update the fields or finish the screen with a result. Back and toolbar navigation finish
 * directly or ask before discarding edits.
 */
package com.obreren.ai.app.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityCustomTemplateEditBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog2;

import java.util.Locale;

public class CustomTemplateEditActivity extends BaseActivity {
    /**
     * Result key for the new template's id. It is filled only after a create, never after an edit.
     */
    public static final String EXTRA_RESULT_TEMPLATE_ID = "template_id";
    private static final String EXTRA_ID = "extra_id";
    /**
     * Sentinel for "no id passed". An actual id of -1 would therefore open the screen in create
     * mode.
     */
    private static final long NO_ID = -1;
    /**
     * Minimum gap between two "too long" toasts for the same field, so holding a key or repeated
     * pastes do not stack toasts.
     */
    private static final long LENGTH_TOAST_MIN_INTERVAL_MS = 1200;

    private ActivityCustomTemplateEditBinding binding;
    private CustomTemplateEditViewModel viewModel;
    private boolean editMode;
    private Long templateId;
    /**
     * elapsedRealtime of the last length toast, kept per field. Starting at 0 means the first
     * overflow always shows a toast.
     */
    private long lastNameLengthToastTime;
    private long lastContentLengthToastTime;
    /**
     * Stays empty in create mode, so any non-blank text counts as an unsaved change.
     */
    private String originalName = "";
    private String originalContent = "";

    public static Intent createIntentForCreate(Context context) {
        return new Intent(context, CustomTemplateEditActivity.class);
    }

    public static Intent createIntentForEdit(Context context, Long id) {
        Intent intent = new Intent(context, CustomTemplateEditActivity.class);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCustomTemplateEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupKeyboardHandling(binding.getRoot());

        viewModel = new ViewModelProvider(this).get(CustomTemplateEditViewModel.class);

        // Reads the id with the NO_ID default, so an intent from createIntentForCreate yields -1
        // and therefore create mode.
        long extraId = getIntent().getLongExtra(EXTRA_ID, NO_ID);
        editMode = extraId != NO_ID;
        // templateId stays null in create mode, and that null is what saveTemplate receives.
        templateId = editMode ? extraId : null;

        setupToolbar();
        setupInputs();
        setupActions();
        setupBackCallback();
        observeViewModel();

        if (editMode) {
            viewModel.loadTemplateDetail(templateId);
        }

        // Fires on every onCreate, including recreation after a configuration change.
        MobclickAgent.onEvent(this, "note_summary_template_create_template_use");
    }

    private void setupToolbar() {
        binding.toolbar.setTitle(editMode ? R.string.custom_template_edit_title : R.string.custom_template_create_title);
        // Navigation goes through the dispatcher so the toolbar arrow gets the same
        // unsaved-changes check as the back key.
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    private void setupBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Only a differing trimmed name or content triggers the confirmation; otherwise
                // the screen closes at once.
                if (hasUnsavedChanges()) {
                    showExitConfirmDialog();
                } else {
                    finish();
                }
            }
        });
    }

    private boolean hasUnsavedChanges() {
        String currentName = binding.etName.getText() == null ? "" : binding.etName.getText().toString().trim();
        String currentContent = binding.etContent.getText() == null ? "" : binding.etContent.getText().toString().trim();
        // Both sides are trimmed, so adding or removing only leading or trailing whitespace does
        // not count as a change.
        return !TextUtils.equals(currentName, originalName) || !TextUtils.equals(currentContent, originalContent);
    }

    private void showExitConfirmDialog() {
        ActionConfirmationDialog2 dialog = ActionConfirmationDialog2.newInstance(
                getString(R.string.custom_terms_unsaved_title),
                getString(R.string.custom_template_unsaved_message),
                getString(R.string.custom_terms_continue_editing),
                getString(R.string.custom_terms_discard)
        );
        // The confirmed action closes the screen without saving.
        dialog.setOnActionConfirmedListener(this::finish);
        dialog.show(getSupportFragmentManager(), "CustomTemplateExitConfirmDialog");
    }

    private void setupInputs() {
        // setFilters replaces any filters the layout set, so these two caps are the only ones
        // applied.
        binding.etName.setFilters(new InputFilter[]{createMaxLengthFilter(CustomTemplateEditViewModel.MAX_NAME_CHARS, true)});
        binding.etContent.setFilters(new InputFilter[]{createMaxLengthFilter(CustomTemplateEditViewModel.MAX_CONTENT_CHARS, false)});

        binding.etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length including whitespace, while the save button
                // state uses trimmed text.
                updateNameCount(s.length());
                updateSaveButtonState();
            }
        });

        binding.etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateContentCount(s.length());
                updateSaveButtonState();
            }
        });

        // Sets the counters and button state once for the empty fields, because the watchers fire
        // only on later changes.
        updateNameCount(binding.etName.getText() == null ? 0 : binding.etName.getText().length());
        updateContentCount(binding.etContent.getText() == null ? 0 : binding.etContent.getText().length());
        updateSaveButtonState();
    }

    private void updateNameCount(int length) {
        binding.tvNameCount.setText(String.format(Locale.US, "%d/%d", length, CustomTemplateEditViewModel.MAX_NAME_CHARS));
    }

    private void updateContentCount(int length) {
        binding.tvContentCount.setText(String.format(Locale.US, "%d/%d", length, CustomTemplateEditViewModel.MAX_CONTENT_CHARS));
    }

    private void updateSaveButtonState() {
        String name = binding.etName.getText() == null ? "" : binding.etName.getText().toString().trim();
        String content = binding.etContent.getText() == null ? "" : binding.etContent.getText().toString().trim();
        // Enabled when either field has non-blank text, although saveTemplate requires both. A tap
        // with one field blank therefore produces an error toast instead of a request.
        boolean valid = !name.isEmpty() || !content.isEmpty();
        binding.btnSave.setEnabled(valid);
    }

    private InputFilter createMaxLengthFilter(int maxLength, boolean isNameField) {
        // Computes how many characters still fit after the edit replaces dest[dstart, dend). For
        // example, with max 80, a 78-char dest and a selection of 2 chars being replaced, retained
        // is 76 and allowed is 4. A 10-char paste is then cut to its first 4 chars.
        return (source, start, end, dest, dstart, dend) -> {
            int currentLength = dest.length();
            int retainedLength = currentLength - (dend - dstart);
            int allowedLength = maxLength - retainedLength;
            if (allowedLength >= end - start) {
                // Returning null accepts the input unchanged.
                return null;
            }
            long now = SystemClock.elapsedRealtime();
            long lastToastTime = isNameField ? lastNameLengthToastTime : lastContentLengthToastTime;
            // The toast is shown only if this field's last one is at least 1200 ms old; the text
            // is still truncated either way.
            if (now - lastToastTime >= LENGTH_TOAST_MIN_INTERVAL_MS) {
                showToast(getString(isNameField ? R.string.custom_template_name_max_length : R.string.custom_template_content_max_length));
                if (isNameField) {
                    lastNameLengthToastTime = now;
                } else {
                    lastContentLengthToastTime = now;
                }
            }
            if (allowedLength <= 0) {
                // Rejects the whole input when the field is already full.
                return "";
            }
            return source.subSequence(start, start + allowedLength);
        };
    }

    private void setupActions() {
        binding.btnDelete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The save button's label differs between create and edit mode.
        binding.btnSave.setText(editMode ? R.string.save : R.string.custom_template_save_full);

        binding.btnDelete.setOnClickListener(v -> showDeleteConfirmDialog());
        binding.btnSave.setOnClickListener(v -> {
            // Raw text is sent; the view model does the trimming and validation.
            String name = binding.etName.getText() == null ? "" : binding.etName.getText().toString();
            String content = binding.etContent.getText() == null ? "" : binding.etContent.getText().toString();
            viewModel.saveTemplate(templateId, name, content);
            MobclickAgent.onEvent(this, "note_summary_template_create_template_save_success");
        });
        binding.btnAiOptimize.setOnClickListener(v -> {
            String content = binding.etContent.getText() == null ? "" : binding.etContent.getText().toString();
            viewModel.optimizeContent(content);
            MobclickAgent.onEvent(this, "note_summary_template_create_template_ai_optimization_use");
        });
    }

    private void showDeleteConfirmDialog() {
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.delete_confirmation),
                getString(R.string.custom_template_delete_message),
                getString(R.string.delete),
                getString(R.string.cancel)
        );
        // Delete is reachable only in edit mode because the button is hidden otherwise, so
        // templateId is set here.
        dialog.setOnActionConfirmedListener(() -> viewModel.deleteTemplate(templateId));
        dialog.show(getSupportFragmentManager(), "DeleteCustomTemplateDialog");
    }

    private void observeViewModel() {
        viewModel.loading.observe(this, loading -> {
            if (loading) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        // Both loading and optimizing drive the same progress indicator, so either one turning
        // false hides it.
        viewModel.optimizing.observe(this, optimizing -> {
            if (optimizing) {
                showProgress(getString(R.string.custom_template_optimizing));
            } else {
                hideProgress();
            }
        });
        viewModel.errorEvent.observe(this, this::showToast);
        // A create returns the saved id under EXTRA_RESULT_TEMPLATE_ID. An edit returns RESULT_OK
        // with an empty Intent.
        viewModel.saveSuccessEvent.observe(this, savedTemplateId -> {
            showToast(getString(R.string.custom_template_save_success));
            Intent data = new Intent();
            if (!editMode) {
                data.putExtra(EXTRA_RESULT_TEMPLATE_ID, savedTemplateId);
            }
            setResult(RESULT_OK, data);
            finish();
        });
        viewModel.deleteSuccessEvent.observe(this, unused -> {
            showToast(getString(R.string.custom_template_delete_success));
            // Deletion reports only success, with no data.
            setResult(RESULT_OK);
            finish();
        });
        viewModel.optimizeSuccessEvent.observe(this, optimizedContent -> {
            // setText passes through the content length filter and the text watcher, so the
            // counter and a cap of 3000 chars apply to the optimized text too.
            binding.etContent.setText(optimizedContent);
            Editable editable = binding.etContent.getText();
            if (editable != null) {
                // Moves the cursor to the end of the replaced text.
                binding.etContent.setSelection(editable.length());
            }
            updateSaveButtonState();
        });
        viewModel.detailLoadedEvent.observe(this, detail -> {
            // Originals are stored trimmed to match how hasUnsavedChanges trims the current text.
            // The loaded template therefore starts as unchanged.
            originalName = detail.name == null ? "" : detail.name.trim();
            originalContent = detail.content == null ? "" : detail.content.trim();
            binding.etName.setText(detail.name);
            binding.etContent.setText(detail.content);
            updateSaveButtonState();
        });
        // A failed load leaves nothing to edit, so the screen shows the message and closes.
        viewModel.loadFailedEvent.observe(this, message -> {
            showToast(message);
            finish();
        });
    }

}
