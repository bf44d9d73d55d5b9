/*
 * Drives a search screen over records, documents and notes, highlighting the current query in the
 * shown results. Typed text is capped at 80 characters, but searching starts only from the
 * keyboard search action, the search button, a history chip or a filter chip change; each of these
 * calls SearchViewModel.search with a filter taken from the checked chip. Observers on the view
 * model switch the screen between three panels: the result list, the empty view, and the history
 * chips. mQuery is shared state, read by every binder and matching helper, so highlights follow
 * the last query set by performSearch.
 */
package com.obreren.ai.app.ui.file;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.pojo.RecordWithFolder;
import com.obreren.ai.app.data.entity.KnowledgeItemDoc;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;
import com.obreren.ai.app.databinding.ActivitySearchBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.knowledge.DocDetailActivity;
import com.obreren.ai.app.ui.knowledge.NoteDetailActivity;
import com.obreren.ai.app.ui.record.RecordDetailActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.ui.widget.DateTimePickerDialog;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.FileSizeUtils;
import com.obreren.ai.app.util.LocaleUtils;

import java.util.List;

public class SearchActivity extends BaseActivity {

    private ActivitySearchBinding binding;
    private SearchViewModel viewModel;
    private SlimAdapter recordsAdapter;
    /**
     * Last query set by performSearch, trimmed. When empty, titles are shown without highlighting
     * and no tag or speaker counts as a match.
     */
    private String mQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The binding must be inflated before setContentView, and the view model created before
        // the setup calls, because their listeners and observers use both.
        setupEdgeToEdge(binding.getRoot());

        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);

        setupToolbar();
        // The adapter is built here before observeViewModel registers the observer that submits
        // lists to it.
        setupRecyclerView();
        setupFilters();
        setupSearch();
        observeViewModel();
        setupClickListeners();

        binding.etSearch.requestFocus();
        // Showing the keyboard is delayed 200 ms after the focus request rather than done straight
        // away.
        binding.etSearch.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(binding.etSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    private void setupFilters() {
        // The All chip is checked before the listener is attached, so this first check does not
        // start a search.
        binding.chipFilterAll.setChecked(true);
        // The checked IDs are tested in a fixed order, and All is the fallback when no other
        // filter chip is checked. The field text is passed as typed, without trimming, and mQuery
        // is not changed here.
        binding.chipGroupFilters.setOnCheckedStateChangeListener((group, checkedIds) -> {
            SearchViewModel.SearchFilter filter = SearchViewModel.SearchFilter.ALL;
            if (checkedIds.contains(R.id.chip_filter_title)) {
                filter = SearchViewModel.SearchFilter.TITLE;
                MobclickAgent.onEvent(this, "note_knowledge_search_tabs_title_use");
            } else if (checkedIds.contains(R.id.chip_filter_speaker)) {
                filter = SearchViewModel.SearchFilter.SPEAKER;
                MobclickAgent.onEvent(this, "note_knowledge_search_tabs_speaker_use");
            } else if (checkedIds.contains(R.id.chip_filter_time)) {
                filter = SearchViewModel.SearchFilter.TIME;
            }
            viewModel.search(binding.etSearch.getText().toString(), filter);
        });

        // The time chip's click opens the date picker in addition to changing the checked state in
        // the group listener.
        binding.chipFilterTime.setOnClickListener(v -> showDatePicker());
    }

    private void showDatePicker() {
        DateTimePickerDialog dialog = DateTimePickerDialog.newInstance(false, null);
        // The picked date is formatted with the locale pattern and used both as the chip label and
        // as the time filter. Checking the chip fires the group listener, which searches with
        // TIME. If the chip is already checked, nothing fires, so only setTimeFilter reaches the
        // view model.
        dialog.setOnDateTimeSelectedListener((calendar, withTime) -> {
            String pattern = LocaleUtils.getLocaleDatePattern();
            String dateStr = DateUtils.dateToStr(calendar.getTime(), pattern);
            binding.chipFilterTime.setText(dateStr);
            viewModel.setTimeFilter(dateStr);
            if (!binding.chipFilterTime.isChecked()) {
                binding.chipFilterTime.setChecked(true);
            }
        });
        dialog.show(getSupportFragmentManager(), "SearchDatePicker");
    }

    private void setupRecyclerView() {
        binding.rvSearchResults.setLayoutManager(new LinearLayoutManager(this));
        // Three injectors share the item_file layout, one per result type, so a single list can
        // mix records, documents and notes.
        recordsAdapter = SlimAdapter.create()
                .setUseDiffer(false)
                .register(new SlimAdapter.SlimInjector<RecordWithFolder>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_file;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<RecordWithFolder> holder) {
                        // onInit runs once per holder, so the click reads holder.itemData when
                        // clicked and gets whichever item is bound at that moment.
                        holder.gone(R.id.iv_status_dot).clicked(v -> {
                            // Records longer than the supported limit cannot be opened
                            if (holder.itemData.record.duration > 18000) {
                                showToast(getString(R.string.audio_duration_limit_exceeded));
                            } else {
                                // The detail screen opens only through the callback passed to
                                // checkRecordCloudId, so the view model decides whether and when
                                // it starts.
                                viewModel.checkRecordCloudId(holder.itemData.record,
                                        () -> RecordDetailActivity.start(v.getContext(), holder.itemData.record));
                            }
                        });
                    }

                    @Override
                    public void onBind(RecordWithFolder record, SlimAdapter.SlimViewHolder<RecordWithFolder> holder) {
                        bindRecordCard(record, holder);
                    }
                })
                .register(new SlimAdapter.SlimInjector<KnowledgeItemDoc>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_file;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<KnowledgeItemDoc> holder) {
                        // The same layout is used for records, so these record-only views are
                        // hidden once per holder.
                        holder.gone(R.id.iv_cloud_status).gone(R.id.iv_status_dot).gone(R.id.chip_group_tags)
                                .clicked(v -> DocDetailActivity.start(SearchActivity.this, holder.itemData.id));
                    }

                    @Override
                    public void onBind(KnowledgeItemDoc item, SlimAdapter.SlimViewHolder<KnowledgeItemDoc> holder) {
                        // The dot shows for unread documents, and the tick shows when jxStatus
                        // equals 2.
                        bindKnowledgeCard(holder, item.title, item.docType, item.showCreateTime,
                                FileSizeUtils.f(item.size), item.folderName, !item.isRead, item.jxStatus == 2);
                    }
                })
                .register(new SlimAdapter.SlimInjector<KnowledgeItemNote>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_file;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<KnowledgeItemNote> holder) {
                        holder.gone(R.id.iv_cloud_status).gone(R.id.iv_status_dot).gone(R.id.chip_group_tags)
                                .clicked(v -> NoteDetailActivity.start(SearchActivity.this, holder.itemData.id));
                    }

                    @Override
                    public void onBind(KnowledgeItemNote item, SlimAdapter.SlimViewHolder<KnowledgeItemNote> holder) {
                        // Notes always show the fixed type label "NOTE" and never show the unread
                        // dot. The tick follows status equal to 2.
                        bindKnowledgeCard(holder, item.title, "NOTE", item.showCreateTime,
                                FileSizeUtils.f(item.size), item.folderName, false, item.status == 2);
                    }
                })
                .attachTo(binding.rvSearchResults);
    }

    private void bindRecordCard(RecordWithFolder record, SlimAdapter.SlimViewHolder<RecordWithFolder> holder) {
        holder.text(R.id.tv_file_duration, DateUtils.formatDuration2(record.record.duration.intValue()))
                .text(R.id.tv_file_date, DateUtils.dateToStr(record.record.recordTime, LocaleUtils.getLocaleDateTimePattern()))
                .text(R.id.chip_folder, TextUtils.isEmpty(record.folderName) ? getString(R.string.unfiled) : record.folderName)
                .visibility(R.id.iv_cloud_status, record.record.cloudStatus == 2 ? View.INVISIBLE : View.VISIBLE)
                .visibility(R.id.iv_status_dot, record.record.isRead ? View.GONE : View.VISIBLE)
                .visibility(R.id.iv_status_tick, !record.record.isTranscribeSuccess() ? View.GONE : View.VISIBLE)
                .with(R.id.tv_file_date, view -> {
                    TextView dateView = (TextView) view;
                    // The date turns to the secondary colour when any comma-separated tag contains
                    // the query. This is how speaker matches show on a record card.
                    dateView.setTextColor(ContextCompat.getColor(this, hasMatchingSpeaker(record.record.tag) ? R.color.secondary : R.color.font_secondary));
                })
                .with(R.id.tv_file_title, view -> highlightText((TextView) view, record.record.title))
                .with(R.id.chip_file_type, view -> {
                    Chip chip = (Chip) view;
                    // The text after the last dot becomes the type label. With no dot, lastIndexOf
                    // gives -1, so the whole file name is used; "rec.opus" gives "opus", which is
                    // shown as "mp3".
                    String ext = record.record.fileName.substring(record.record.fileName.lastIndexOf(".") + 1);
                    chip.setText(ext.replace("opus", "mp3"));
                })
                .with(R.id.chip_group_tags, view -> bindTags((ChipGroup) view, record.record.tag));
    }

    /**
     * Shared by the document and note injectors, which pass already formatted values. The holder
     * type is a wildcard so that both can call it.
     */
    private void bindKnowledgeCard(SlimAdapter.SlimViewHolder<?> holder, String title, String typeName, String date,
                                   String size, String folderName, boolean showDot, boolean showTick) {
        holder.text(R.id.tv_file_date, date)
                .text(R.id.tv_file_duration, size)
                .text(R.id.chip_folder, TextUtils.isEmpty(folderName) ? getString(R.string.unfiled) : folderName)
                .visibility(R.id.iv_status_dot, showDot ? View.VISIBLE : View.GONE)
                .visibility(R.id.iv_status_tick, !showTick ? View.GONE : View.VISIBLE)
                .with(R.id.tv_file_title, view -> highlightText((TextView) view, title))
                .with(R.id.chip_file_type, view -> ((Chip) view).setText(typeName));
    }

    private void bindTags(ChipGroup group, String tags) {
        // Holders are recycled, so old chips are removed before the current item's tags are added.
        group.removeAllViews();
        if (!TextUtils.isEmpty(tags)) {
            // Tags are split on commas with no trimming, so "a, b" yields "a" and " b".
            for (String tag : tags.split(",")) {
                Chip chip = (Chip) getLayoutInflater().inflate(R.layout.item_chip_tag, group, false);
                chip.setText(tag);
                // Matching tags get the secondary background with white text. All others get the
                // normal chip colours, which also resets any chip inflated fresh.
                if (!TextUtils.isEmpty(mQuery) && matchesQuery(tag)) {
                    chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.secondary)));
                    chip.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.normal_chip_background)));
                    chip.setTextColor(ContextCompat.getColor(this, R.color.font_secondary));
                }
                group.addView(chip);
            }
        }
    }

    private boolean hasMatchingSpeaker(String tags) {
        // Returns false on empty tags or an empty query. Otherwise it is true as soon as any
        // comma-separated tag contains the query, ignoring case.
        if (TextUtils.isEmpty(tags) || TextUtils.isEmpty(mQuery)) {
            return false;
        }
        for (String tag : tags.split(",")) {
            if (matchesQuery(tag)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesQuery(String value) {
        // Case-insensitive substring test. An empty or null value never matches, and callers check
        // mQuery for emptiness first, because every string contains "".
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains(mQuery.toLowerCase());
    }

    private void highlightText(TextView textView, String value) {
        // A null title is shown as an empty string, not passed to SpannableString.
        if (value == null) {
            value = "";
        }
        if (TextUtils.isEmpty(mQuery)) {
            textView.setText(value);
            return;
        }

        SpannableString span = new SpannableString(value);
        String lowerValue = value.toLowerCase();
        String lowerQuery = mQuery.toLowerCase();
        int start = lowerValue.indexOf(lowerQuery);
        while (start >= 0) {
            int end = start + lowerQuery.length();
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#147BFE")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts one character past the current match, not at its end, so
            // overlapping matches are all marked. For "aaa" with query "aa", spans cover 0–2 and
            // 1–3.
            start = lowerValue.indexOf(lowerQuery, start + 1);
        }
        textView.setText(span);
    }

    private void setupSearch() {
        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds text.
                binding.btnClearSearch.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // Text longer than 80 characters is cut back to its first 80 and the cursor moved
                // to the end. That setText re-enters this watcher with length 80, so the
                // truncation does not loop.
                if (s.length() > 80) {
                    showToast(getString(R.string.maximum_characters));
                    binding.etSearch.setText(s.subSequence(0, 80));
                    binding.etSearch.setSelection(80);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only clearing the field changes panels here: results and the empty view are
                // hidden and history is shown. Non-empty edits do not search.
                if (TextUtils.isEmpty(s)) {
                    binding.rvSearchResults.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.GONE);
                    binding.historyView.setVisibility(View.VISIBLE);
                }
            }
        });

        binding.etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Consuming the search action returns true. Other IME actions return false so they
            // keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch(v.getText().toString());
                return true;
            }
            return false;
        });

        binding.btnSearch.setOnClickListener(v -> performSearch(binding.etSearch.getText().toString()));
    }

    private void observeViewModel() {
        // The progress dialog follows a boolean LiveData: true shows it with the processing
        // message, false hides it.
        viewModel.progress2.observe(this, show -> {
            if (show) {
                showProgress(getString(R.string.processing_file));
            } else {
                hideProgress();
            }
        });
        viewModel.toastEvent.observe(this, this::showToast);

        viewModel.searchResults.observe(this, items -> {
            recordsAdapter.submitList(items);
            // A null or empty list shows the empty view. The history panel is hidden either way.
            boolean hasResults = items != null && !items.isEmpty();
            binding.rvSearchResults.setVisibility(hasResults ? View.VISIBLE : View.GONE);
            binding.emptyView.setVisibility(hasResults ? View.GONE : View.VISIBLE);
            binding.historyView.setVisibility(View.GONE);
        });

        viewModel.searchHistory.observe(this, this::updateHistoryView);

        viewModel.isDeleteMode.observe(this, isDeleteMode -> {
            binding.btnEnterDeleteMode.setVisibility(isDeleteMode ? View.GONE : View.VISIBLE);
            binding.deleteModeActions.setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
            // The history is redrawn so chips switch between close icons and tap-to-search.
            // updateHistoryView may hide btnEnterDeleteMode again when there are no chips.
            updateHistoryView(viewModel.searchHistory.getValue());
        });
    }

    private void setupClickListeners() {
        // Setting empty text fires afterTextChanged, which brings back the history panel.
        binding.btnClearSearch.setOnClickListener(v -> binding.etSearch.setText(""));

        binding.btnEnterDeleteMode.setOnClickListener(v -> viewModel.setDeleteMode(true));

        binding.btnComplete.setOnClickListener(v -> viewModel.setDeleteMode(false));

        binding.btnDeleteAll.setOnClickListener(v -> {
            ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                    getString(R.string.delete_all_search_history),
                    getString(R.string.delete_all_search_history_confirmation),
                    getString(R.string.delete),
                    getString(R.string.cancel));
            // History is cleared only after the dialog's action is confirmed.
            dialog.setOnActionConfirmedListener(() -> viewModel.clearHistory());
            dialog.show(getSupportFragmentManager(), "delete_all_history");
        });
    }

    private void updateHistoryView(List<String> history) {
        binding.chipGroupHistory.removeAllViews();
        // A null delete mode value is treated as off, both for the chips and for the enter-delete
        // button.
        Boolean isDeleteMode = viewModel.isDeleteMode.getValue();

        if (history == null || history.isEmpty()) {
            binding.btnEnterDeleteMode.setVisibility(View.GONE);
            return;
        }

        for (String item : history) {
            // Empty history entries are skipped, so they add no chip and do not count toward
            // showing the delete button.
            if (item.isEmpty()) {
                continue;
            }
            Chip chip = new Chip(this);
            chip.setText(item);

            // In delete mode a chip's close icon removes that entry. Otherwise tapping the chip
            // searches for it.
            if (isDeleteMode != null && isDeleteMode) {
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(v -> viewModel.removeFromHistory(item));
            } else {
                chip.setCloseIconVisible(false);
                chip.setOnClickListener(v -> performSearch(item));
            }

            binding.chipGroupHistory.addView(chip);
        }

        // The enter-delete button shows only when at least one chip was added and delete mode is
        // off.
        binding.btnEnterDeleteMode.setVisibility(binding.chipGroupHistory.getChildCount() > 0 && (isDeleteMode == null || !isDeleteMode) ? View.VISIBLE : View.GONE);
    }

    private void performSearch(String searchText) {
        // A null text does nothing. A blank text such as "   " resets mQuery and searches with an
        // empty query under the active filter.
        if (searchText == null || searchText.trim().isEmpty()) {
            if (searchText != null && searchText.trim().isEmpty()) {
                mQuery = "";
                viewModel.search("", getActiveFilter());
            }
            return;
        }

        mQuery = searchText.trim();
        // The trimmed query is written back into the field, which matters for history chips. It
        // stays within 80 characters because any longer text from typing is truncated by the
        // watcher.
        binding.etSearch.setText(mQuery);
        binding.etSearch.setSelection(mQuery.length());

        SearchViewModel.SearchFilter filter = SearchViewModel.SearchFilter.ALL;
        // The filter is read from the single checked chip in the group. Any other ID, including
        // none, falls back to ALL.
        int checkedId = binding.chipGroupFilters.getCheckedChipId();
        if (checkedId == R.id.chip_filter_title) {
            filter = SearchViewModel.SearchFilter.TITLE;
        } else if (checkedId == R.id.chip_filter_speaker) {
            filter = SearchViewModel.SearchFilter.SPEAKER;
        } else if (checkedId == R.id.chip_filter_time) {
            filter = SearchViewModel.SearchFilter.TIME;
        }

        viewModel.search(mQuery, filter);
    }

    /**
     * Same mapping as in performSearch, used for the blank-query reset. A checked ID matching none
     * of the three chips gives ALL.
     */
    private SearchViewModel.SearchFilter getActiveFilter() {
        int checkedId = binding.chipGroupFilters.getCheckedChipId();
        if (checkedId == R.id.chip_filter_title) {
            return SearchViewModel.SearchFilter.TITLE;
        }
        if (checkedId == R.id.chip_filter_speaker) {
            return SearchViewModel.SearchFilter.SPEAKER;
        }
        if (checkedId == R.id.chip_filter_time) {
            return SearchViewModel.SearchFilter.TIME;
        }
        return SearchViewModel.SearchFilter.ALL;
    }
}
