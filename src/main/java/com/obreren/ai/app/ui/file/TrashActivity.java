/*
 * Lists trashed recordings, documents and notes together and lets the user tick items, then
 * restore them, delete them permanently, or delete everything after a confirmation dialog. Each
 * list update from TrashViewModel refills currentItems, drops selected ids that are no longer
 * present, and refreshes the empty state, the buttons and the selection count. Selection is
 * tracked in three id sets, one per item type, because recordings use Long ids while docs and
 * notes use String ids. Confirmed actions pass copies of the selected ids, or every listed id, to
 * the view model.
 */
package com.obreren.ai.app.ui.file;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.KnowledgeItemDoc;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;
import com.obreren.ai.app.databinding.ActivityTrashBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.LocaleUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrashActivity extends BaseActivity {

    private ActivityTrashBinding binding;
    private TrashViewModel viewModel;
    private SlimAdapter adapter;
    /**
     * The same list object is refilled in place and handed to the adapter, so the rows and the
     * clear-all dialog both read it.
     */
    private final List<Object> currentItems = new ArrayList<>();

    // 分别跟踪三种类型的选中状态
    private final Set<Long> selectedAudioIds = new HashSet<>();
    /**
     * Separate sets also keep a doc and a note that share the same String id from being confused.
     */
    private final Set<String> selectedDocIds = new HashSet<>();
    private final Set<String> selectedNoteIds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTrashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        viewModel = new ViewModelProvider(this).get(TrashViewModel.class);

        setupRecyclerView();
        setupClickListeners();
        observeViewModel();
    }

    private void setupRecyclerView() {
        binding.rvTrash.setLayoutManager(new LinearLayoutManager(this));

        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<Record>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_file_simple;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<Record> holder) {
                        // Both the checkbox and the whole row toggle selection. holder.itemData is
                        // read when the click happens, so a reused holder toggles the item it
                        // shows at that moment.
                        holder.clicked(R.id.check_box, v -> toggleAudioSelection(holder.itemData.id))
                                .clicked(v -> toggleAudioSelection(holder.itemData.id));
                    }

                    @Override
                    public void onBind(Record data, SlimAdapter.SlimViewHolder<Record> holder) {
                        holder.text(R.id.tv_file_title, data.title)
                                .text(R.id.tv_file_date, DateUtils.dateToStr(data.recordTime,LocaleUtils.getLocaleDateTimeSecondsPattern()))
                                .text(R.id.tv_file_duration, DateUtils.formatDuration2(data.duration.intValue()))
                                .checked(R.id.check_box, selectedAudioIds.contains(data.id));
                    }
                })
                .register(new SlimAdapter.SlimInjector<KnowledgeItemDoc>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_file_simple;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<KnowledgeItemDoc> holder) {
                        holder.clicked(R.id.check_box, v -> toggleDocSelection(holder.itemData.id))
                                .clicked(v -> toggleDocSelection(holder.itemData.id));
                    }

                    @Override
                    public void onBind(KnowledgeItemDoc data, SlimAdapter.SlimViewHolder<KnowledgeItemDoc> holder) {
                        holder.text(R.id.tv_file_title, data.title)
                                .text(R.id.tv_file_date, data.showCreateTime)
                                .gone(R.id.tv_file_duration)
                                .checked(R.id.check_box, selectedDocIds.contains(data.id));
                    }
                })
                .register(new SlimAdapter.SlimInjector<KnowledgeItemNote>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_file_simple;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<KnowledgeItemNote> holder) {
                        holder.clicked(R.id.check_box, v -> toggleNoteSelection(holder.itemData.id))
                                .clicked(v -> toggleNoteSelection(holder.itemData.id));
                    }

                    @Override
                    public void onBind(KnowledgeItemNote data, SlimAdapter.SlimViewHolder<KnowledgeItemNote> holder) {
                        holder.text(R.id.tv_file_title, data.title)
                                .text(R.id.tv_file_date, data.showCreateTime)
                                .gone(R.id.tv_file_duration)
                                .checked(R.id.check_box, selectedNoteIds.contains(data.id));
                    }
                }).attachTo(binding.rvTrash);
    }

    private void setupClickListeners() {
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        binding.btnDeleteAll.setOnClickListener(v -> showClearTrashDialog());
        binding.btnRestore.setOnClickListener(v -> showRestoreDialog());
        binding.btnDelete.setOnClickListener(v -> showDeleteDialog());
    }

    private void observeViewModel() {
        viewModel.getTrashRecords().observe(this, items -> {
            currentItems.clear();
            currentItems.addAll(items);
            adapter.submitList(currentItems);

            // 清理已不存在的选中项
            selectedAudioIds.removeIf(id -> currentItems.stream()
                    .noneMatch(item -> item instanceof Record && id.equals(((Record)item).id)));
            selectedDocIds.removeIf(id -> currentItems.stream()
                    .noneMatch(item -> item instanceof KnowledgeItemDoc && id.equals(((KnowledgeItemDoc)item).id)));
            selectedNoteIds.removeIf(id -> currentItems.stream()
                    .noneMatch(item -> item instanceof KnowledgeItemNote && id.equals(((KnowledgeItemNote)item).id)));

            // Rows are redrawn even when the list content is unchanged, because pruning can clear
            // checkboxes on items that are still present.
            adapter.notifyDataSetChanged();
            updateAll();
            updateSelection();
        });

        viewModel.getToastEvent().observe(this, this::showToast);
    }

    private void updateAll() {
        boolean isEmpty = currentItems.isEmpty();
        binding.layoutEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        binding.rvTrash.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        // Delete-all is disabled and dimmed to half opacity when the trash is empty.
        binding.btnDeleteAll.setEnabled(!isEmpty);
        binding.btnDeleteAll.setAlpha(isEmpty ? 0.5f : 1.0f);
    }

    private void updateSelection() {
        // The count covers all three item types together, so restore and delete are enabled as
        // soon as any one item is ticked.
        int selectedCount = selectedAudioIds.size() + selectedDocIds.size() + selectedNoteIds.size();
        boolean hasSelection = selectedCount > 0;

        binding.btnRestore.setEnabled(hasSelection);
        binding.btnRestore.setAlpha(hasSelection ? 1.0f : 0.5f);

        binding.btnDelete.setEnabled(hasSelection);
        binding.btnDelete.setAlpha(hasSelection ? 1.0f : 0.5f);

        binding.tvCount.setText(getString(R.string.selected_count, selectedCount));
    }

    private void toggleAudioSelection(Long id) {
        if (selectedAudioIds.contains(id)) selectedAudioIds.remove(id);
        else selectedAudioIds.add(id);
        // Every row is rebound so the toggled checkbox matches the set, and the count and buttons
        // are then recalculated.
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    private void toggleDocSelection(String id) {
        if (selectedDocIds.contains(id)) selectedDocIds.remove(id);
        else selectedDocIds.add(id);
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    private void toggleNoteSelection(String id) {
        if (selectedNoteIds.contains(id)) selectedNoteIds.remove(id);
        else selectedNoteIds.add(id);
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    private void showRestoreDialog() {
        // With nothing selected no dialog opens, which also stops an empty request if the disabled
        // button is bypassed.
        if (selectedAudioIds.isEmpty() && selectedDocIds.isEmpty() && selectedNoteIds.isEmpty()) return;
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.trash_restore_title),
                getString(R.string.trash_restore_message),
                getString(R.string.restore), getString(R.string.cancel),
                R.style.Widget_App_Button_Primary
        );
        // The sets are copied when the user confirms, not when the dialog opens, so the view model
        // gets the selection as it stands then and is unaffected by later toggles.
        dialog.setOnActionConfirmedListener(() -> viewModel.restoreFiles(
                new ArrayList<>(selectedAudioIds),
                new ArrayList<>(selectedDocIds),
                new ArrayList<>(selectedNoteIds)
        ));
        dialog.show(getSupportFragmentManager(), "TrashRestoreDialog");
    }

    private void showDeleteDialog() {
        if (selectedAudioIds.isEmpty() && selectedDocIds.isEmpty() && selectedNoteIds.isEmpty()) return;
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.trash_delete_title),
                getString(R.string.trash_delete_message),
                getString(R.string.delete), getString(R.string.cancel),
                R.style.Widget_App_Button_Primary
        );
        // Like restore, the ids are copied when the user confirms the dialog.
        dialog.setOnActionConfirmedListener(() -> viewModel.deletePermanently(
                new ArrayList<>(selectedAudioIds),
                new ArrayList<>(selectedDocIds),
                new ArrayList<>(selectedNoteIds)
        ));
        dialog.show(getSupportFragmentManager(), "TrashDeleteDialog");
    }

    private void showClearTrashDialog() {
        // With an empty list no dialog opens.
        if (currentItems.isEmpty()) return;
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.trash_delete_all_title),
                getString(R.string.trash_delete_all_message),
                getString(R.string.delete), getString(R.string.cancel),
                R.style.Widget_App_Button_Primary
        );
        dialog.setOnActionConfirmedListener(() -> {
            // 从所有items中分类提取IDs
            List<Long> audioIds = new ArrayList<>();
            List<String> docIds = new ArrayList<>();
            List<String> noteIds = new ArrayList<>();
            // The ids are gathered when the user confirms, so they match whatever list is shown at
            // that moment; items of any other class are skipped.
            for (Object item : currentItems) {
                if (item instanceof Record) audioIds.add(((Record) item).id);
                else if (item instanceof KnowledgeItemDoc) docIds.add(((KnowledgeItemDoc) item).id);
                else if (item instanceof KnowledgeItemNote) noteIds.add(((KnowledgeItemNote) item).id);
            }
            viewModel.clearTrash(audioIds, docIds, noteIds);
        });
        dialog.show(getSupportFragmentManager(), "TrashDeleteAllDialog");
    }
}
