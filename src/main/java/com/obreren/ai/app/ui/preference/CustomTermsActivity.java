/*
 * Lets the user edit, add, remove and save a list of custom terms held by CustomTermsViewModel.
 * Each row's EditText pushes its text to viewModel.updateTerm on every change, on focus loss and
 * on Done/Enter. The view model republishes the list through its terms LiveData, and renderTerms
 * wraps each entry in a TermRow carrying a stable id before submitting it to the diffing adapter.
 * rowIds stays index-aligned with the term list, and the add and remove paths adjust it before the
 * view model publishes. Back and Save first clear focus so the focused field commits. Back asks
 * for confirmation while unsaved changes exist, and a successful save closes the screen.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityCustomTermsBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog2;
import com.obreren.ai.app.ui.widget.AdvanceAdapter;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomTermsActivity extends BaseActivity {

    private ActivityCustomTermsBinding binding;
    private CustomTermsViewModel viewModel;
    private SlimAdapter adapter;

    /**
     * Adapter position that onBind should focus exactly once; -1 is RecyclerView.NO_POSITION,
     * meaning nothing pending. It is set by renderTerms on the first list and by addEmptyTerm.
     */
    private int pendingFocusPosition = -1;
    /**
     * Time of the last max-length toast, in SystemClock.elapsedRealtime milliseconds; keeps that
     * toast to at most one per LENGTH_TOAST_MIN_INTERVAL_MS.
     */
    private long lastLengthToastTime = 0L;
    private boolean isFirstLoad = true;
    /**
     * Diff id for each row, at the same index as its term; nextRowId only increments, so an id is
     * never reused while this activity lives.
     */
    private final List<Long> rowIds = new ArrayList<>();
    private long nextRowId = 0L;
    private static final long LENGTH_TOAST_MIN_INTERVAL_MS = 1200L;

    public static Intent createIntent(Context context) {
        return new Intent(context, CustomTermsActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityCustomTermsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupKeyboardHandling(binding.getRoot());

        viewModel = new ViewModelProvider(this).get(CustomTermsViewModel.class);

        setupToolbar();
        setupList();
        setupActions();
        setupBackCallback();
        observeViewModel();

        MobclickAgent.onEvent(this, "note_preferences_custom_words_use");
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    private void setupBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Clearing focus makes the focused row commit its text before the unsaved-changes
                // check reads the list.
                commitPendingEdit();
                if (viewModel.hasUnsavedChanges()) {
                    showExitConfirmDialog();
                } else {
                    finish();
                }
            }
        });
    }

    private void showExitConfirmDialog() {
        ActionConfirmationDialog2 dialog = ActionConfirmationDialog2.newInstance(
                getString(R.string.custom_terms_unsaved_title),
                getString(R.string.custom_terms_unsaved_message),
                getString(R.string.custom_terms_continue_editing),
                getString(R.string.custom_terms_discard)
        );
        // A confirmed dialog finishes the activity without saving anything.
        dialog.setOnActionConfirmedListener(this::finish);
        dialog.show(getSupportFragmentManager(), "CustomTermsExitConfirmDialog");
    }

    private void setupList() {
        binding.rvTerms.setLayoutManager(new LinearLayoutManager(this));
        // Rows are resubmitted on every keystroke, so with no item animator those updates apply
        // without change animations.
        binding.rvTerms.setItemAnimator(null);
        adapter = SlimAdapter.create()
                .setUseDiffer(true)
                .register(new SlimAdapter.SlimInjector<TermRow>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_custom_term;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<TermRow> holder) {
                        holder.clicked(R.id.iv_remove, v -> {
                            // NO_POSITION means the holder is no longer bound, for example while
                            // its row is already being removed.
                            int position = holder.getBindingAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The id is dropped before removeTermAt publishes, so renderTerms
                            // pairs the remaining ids with the remaining terms. Example: ids
                            // [0,1,2] and terms [a,b,c]; removing position 1 gives [0,2] and
                            // [a,c], so the diff sees id 1 leave. When the last row is removed,
                            // the view model puts back one blank row and renderTerms gives it a
                            // fresh id.
                            if (position < rowIds.size()) {
                                rowIds.remove(position);
                            }
                            // 直接调用方法，由它内部的 setValue 触发刷新
                            viewModel.removeTermAt(position);
                        });

                        holder.with(R.id.et_term, view -> {
                            EditText editText = (EditText) view;
                            // Caps each term at MAX_TERM_CHARS (40) while typing or pasting; see
                            // createMaxLengthFilter.
                            editText.setFilters(new InputFilter[]{
                                    createMaxLengthFilter(CustomTermsViewModel.MAX_TERM_CHARS)
                            });
                            editText.setOnFocusChangeListener((v, hasFocus) -> {
                                if (!hasFocus) {
                                    commitTermEdit(holder, editText);
                                }
                            });
                            // Only Done or an Enter key-down is handled; Enter key-up and other
                            // actions return false so the default handling runs. A handled key
                            // commits, drops focus and appends a new row, which receives focus if
                            // the limit allows.
                            editText.setOnEditorActionListener((v, actionId, event) -> {
                                boolean isDone = actionId == EditorInfo.IME_ACTION_DONE;
                                boolean isEnter = event != null
                                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                        && event.getAction() == KeyEvent.ACTION_DOWN;
                                if (!isDone && !isEnter) {
                                    return false;
                                }
                                commitTermEdit(holder, editText);
                                editText.clearFocus();
                                addEmptyTerm();
                                return true;
                            });
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    // no-op
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // no-op
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Every keystroke is committed. The view model republishes the
                                    // list, and onBind then sees identical text and skips setText,
                                    // so no loop forms.
                                    commitTermEdit(holder, editText);
                                }
                            });
                        });
                    }

                    @Override
                    public void onBind(TermRow data, SlimAdapter.SlimViewHolder<TermRow> holder) {
                        holder.with(R.id.et_term, view -> {
                            EditText editText = (EditText) view;
                            String text = data == null || data.value == null ? "" : data.value;
                            String currentText = editText.getText() == null ? "" : editText.getText().toString();
                            // Setting equal text would reset the cursor and fire this row's
                            // TextWatcher again, so text is only replaced when it differs.
                            if (!TextUtils.equals(currentText, text)) {
                                editText.setText(text);
                            }
                            int adapterPosition = holder.getBindingAdapterPosition();
                            // Only focus if we are exactly at the pending position
                            if (pendingFocusPosition != RecyclerView.NO_POSITION
                                    && adapterPosition == pendingFocusPosition) {
                                pendingFocusPosition = RecyclerView.NO_POSITION;
                                // Posting defers the focus and keyboard request until the bind and
                                // layout pass has finished.
                                editText.post(() -> {
                                    editText.requestFocus();
                                    editText.setSelection(editText.getText().length());
                                    showKeyboard(editText);
                                });
                            }
                        });
                    }
                });
        // The term adapter is wrapped so that an "add" footer view can sit alongside the term
        // rows.
        AdvanceAdapter advanceAdapter = new AdvanceAdapter(adapter);
        View footer = LayoutInflater.from(this)
                .inflate(R.layout.footer_custom_term_add, binding.rvTerms, false);
        footer.setOnClickListener(v -> {
            addEmptyTerm();
            MobclickAgent.onEvent(this, "note_preferences_custom_words_add_words_click");
        });
        advanceAdapter.addFooter(footer);
        binding.rvTerms.setAdapter(advanceAdapter);
    }

    private void setupActions() {
        binding.btnSave.setOnClickListener(v -> {
            // Commits the focused field first, so its latest text is included when saveTerms
            // normalizes the list.
            commitPendingEdit();
            viewModel.saveTerms();
            MobclickAgent.onEvent(this, "note_preferences_custom_words_save_success");
        });
    }

    private void commitPendingEdit() {
        // Clearing focus fires the row's focus listener, which calls commitTermEdit with the
        // current text.
        View focus = binding.rvTerms.findFocus();
        if (focus != null) {
            focus.clearFocus();
        }
    }

    private void observeViewModel() {
        viewModel.terms.observe(this, this::renderTerms);

        // Save is enabled only while the view model marks the list dirty. Any edit sets that flag,
        // even one that restores the original text.
        viewModel.isDirty.observe(this, dirty -> binding.btnSave.setEnabled(dirty));

        viewModel.loading.observe(this, isLoading -> {
            if (isLoading) {
                showProgress();
            } else {
                hideProgress();
            }
        });

        viewModel.errorEvent.observe(this, message -> showToast(message));

        // Also fires when the normalized list equals the stored one and no request was sent.
        viewModel.saveSuccessEvent.observe(this, aVoid -> {
            showToast(getString(R.string.custom_terms_save_success));
            finish();
        });
    }

    private void renderTerms(List<String> terms) {
        if (terms == null) {
            terms = new ArrayList<>();
        }

        // Lengths are matched by appending fresh ids or trimming from the end. addEmptyTerm and
        // the remove handler already align rowIds before publishing, so on those paths both loops
        // usually do nothing.
        while (rowIds.size() < terms.size()) {
            rowIds.add(nextRowId++);
        }
        while (rowIds.size() > terms.size()) {
            rowIds.remove(rowIds.size() - 1);
        }

        List<TermRow> rows = new ArrayList<>(terms.size());
        for (int i = 0; i < terms.size(); i++) {
            rows.add(new TermRow(rowIds.get(i), terms.get(i)));
        }
        adapter.submitList(rows);

        // The label receives the count of terms that are non-blank after trimming, together with
        // the MAX_TERMS limit. Example: ["a", " ", ""] gives 1 and 100.
        binding.btnSave.setText(getString(R.string.custom_terms_save_format,
                viewModel.getValidCount(terms),
                CustomTermsViewModel.MAX_TERMS));

        // Only the first list delivered to this observer can request focus, and only on row 0 of a
        // non-empty list.
        if (isFirstLoad) {
            isFirstLoad = false;
            if (!terms.isEmpty()) {
                pendingFocusPosition = 0;
            }
        }
    }

    /**
     * Adapter item whose diff identity is the stable row id, while equals also compares the text.
     * An edited row therefore counts as the same item with changed content and is rebound rather
     * than replaced.
     */
    private static class TermRow implements SlimAdapter.Diffable {
        final long id;
        final String value;

        TermRow(long id, String value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public Object getDiffId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TermRow)) return false;
            TermRow termRow = (TermRow) o;
            return id == termRow.id && Objects.equals(value, termRow.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, value);
        }
    }

    /**
     * Appends a blank row and queues focus on it; the focus index is the old size, which is where
     * the new row lands. At MAX_TERMS no focus is queued, and the view model reports a limit error
     * instead of adding. The id is appended before viewModel.addEmptyTerm so renderTerms finds the
     * lengths already equal.
     */
    private void addEmptyTerm() {
        List<String> currentTerms = viewModel.terms.getValue();
        if (currentTerms != null && currentTerms.size() < CustomTermsViewModel.MAX_TERMS) {
            pendingFocusPosition = currentTerms.size();
        }
        rowIds.add(nextRowId++);
        viewModel.addEmptyTerm();

        // Posted so the scroll runs after the new list is applied; it targets the last adapter
        // item.
        binding.rvTerms.post(() -> {
            if (binding.rvTerms.getAdapter() != null) {
                binding.rvTerms.smoothScrollToPosition(binding.rvTerms.getAdapter().getItemCount() - 1);
            }
        });
    }

    /**
     * Sends the field's text to the row's current adapter position. It does nothing if the holder
     * is unbound, and updateTerm ignores out-of-range indexes and unchanged text.
     */
    private void commitTermEdit(SlimAdapter.SlimViewHolder<TermRow> holder, EditText editText) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        CharSequence text = editText.getText();
        String newValue = text == null ? "" : text.toString();

        // ViewModel 会自己更新 UI
        viewModel.updateTerm(position, newValue);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Builds a filter that allows at most maxLength characters. keep is the room left once the
     * replaced range is removed: maxLength minus (dest length minus the replaced span). Example:
     * limit 40, 38 characters present, 5 pasted with no selection gives keep 2, so only the first
     * 2 are inserted. With 40 already present, keep is 0 and the input becomes "". Returning null
     * accepts the input unchanged.
     */
    private InputFilter createMaxLengthFilter(int maxLength) {
        return (source, start, end, dest, dstart, dend) -> {
            int keep = maxLength - (dest.length() - (dend - dstart));
            if (keep >= end - start) {
                return null;
            }

            long now = SystemClock.elapsedRealtime();
            if (now - lastLengthToastTime >= LENGTH_TOAST_MIN_INTERVAL_MS) {
                showToast(getString(R.string.custom_terms_max_chars_error, maxLength));
                lastLengthToastTime = now;
            }
            if (keep <= 0) {
                return "";
            }
            return source.subSequence(start, start + keep);
        };
    }
}
