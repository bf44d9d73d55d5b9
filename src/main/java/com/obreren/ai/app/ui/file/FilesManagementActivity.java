/*
 * Lets the user multi-select audio records, documents and notes in one list, then rename, move,
 * merge or soft-delete them through the view model. onCreate reads an int type extra that picks
 * which view-model LiveData feeds the list and which lists get refreshed. The observed list goes
 * to a SlimAdapter with one injector per item class. Taps toggle ids in three per-kind selection
 * sets: bind reads them to draw check boxes, and updateSelectionUI reads them to enable buttons.
 * Move, merge and delete pass copies of the sets to the view model and then clear them, while
 * rename leaves the selection as it is.
 */
package com.obreren.ai.app.ui.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.db.pojo.RecordWithFolder;
import com.obreren.ai.app.data.entity.KnowledgeItemDoc;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;
import com.obreren.ai.app.databinding.ActivityFilesManagementBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.main.FileRenameDialog;
import com.obreren.ai.app.ui.main.FilesViewModel;
import com.obreren.ai.app.ui.main.MoveFilesDialog;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.FileSizeUtils;
import com.obreren.ai.app.util.LocaleUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilesManagementActivity extends BaseActivity {
    private static final String EXTRA_TYPE = "extra_type";

    private ActivityFilesManagementBinding binding;
    private FilesViewModel viewModel;
    private SlimAdapter adapter;
    /**
     * Chooses the list source in observeViewModel: 1 is recordList, 2 is docList, 3 is noteList
     * and any other value is allFiles.
     */
    private int type;

    // Selections
    private final Set<Long> selectedAudioIds = new HashSet<>();
    /**
     * Documents and notes are keyed by String ids, while audio records use Long ids, so each kind
     * keeps its own set and an id from one kind can never match another kind.
     */
    private final Set<String> selectedDocIds = new HashSet<>();
    private final Set<String> selectedNoteIds = new HashSet<>();

    /**
     * Puts type into the intent as an int extra, which onCreate reads back under the same key.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, FilesManagementActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFilesManagementBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // When the extra is missing this defaults to 0, which observes allFiles and refreshes both
        // documents and notes.
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        viewModel = new ViewModelProvider(this).get(FilesViewModel.class);

        // setupUI must run before observeViewModel because the observer calls adapter.submitList
        // and the adapter is created here; setupUI also sets the initial count and button states.
        setupUI();
        observeViewModel();

        // Explicitly refresh the specific type requested
        if (type == 2) {
            // Type 1 matches none of these branches, so the record list is observed without an
            // explicit refresh from here.
            viewModel.refreshDoc();
        } else if (type == 3) {
            viewModel.refreshNote();
        } else if (type == 0) {
            // All files: refresh documents and notes
            viewModel.refreshDoc();
            viewModel.refreshNote();
        }
    }

    private void setupUI() {
        binding.btnEditDone.setOnClickListener(v -> finish());

        binding.rvFiles.setLayoutManager(new LinearLayoutManager(this));
        // All three injectors use the same item_file_simple layout, and each is typed to one item
        // class: RecordWithFolder, KnowledgeItemDoc or KnowledgeItemNote.
        adapter = SlimAdapter.create()
                // Audio Record
                .register(new SlimAdapter.SlimInjector<RecordWithFolder>() {
                    @Override
                    public int onGetLayoutResource() { return R.layout.item_file_simple; }
                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<RecordWithFolder> holder) {
                        // The whole row and its check box both toggle the same id. The holder's
                        // current adapter position is passed so that only that row is rebound.
                        holder.clicked(v -> {
                            toggleAudioSelection(holder.itemData.record.id, holder.getBindingAdapterPosition());
                        }).clicked(R.id.check_box, v -> {
                            toggleAudioSelection(holder.itemData.record.id, holder.getBindingAdapterPosition());
                        });
                    }
                    @Override
                    public void onBind(RecordWithFolder data, SlimAdapter.SlimViewHolder<RecordWithFolder> holder) {
                        // The check box state comes from the selection set, so a recycled row
                        // always shows the right state for the item bound to it. record.duration
                        // is a boxed number that is narrowed with intValue before formatting.
                        holder.text(R.id.tv_file_title, data.record.title)
                                .text(R.id.tv_file_duration, DateUtils.formatDuration2(data.record.duration.intValue()))
                                .text(R.id.tv_file_date, DateUtils.dateToStr(data.record.recordTime, LocaleUtils.getLocaleDateTimePattern()))
                                .checked(R.id.check_box, selectedAudioIds.contains(data.record.id));
                    }
                })
                // Document
                .register(new SlimAdapter.SlimInjector<KnowledgeItemDoc>() {
                    @Override
                    public int onGetLayoutResource() { return R.layout.item_file_simple; }
                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<KnowledgeItemDoc> holder) {
                        holder.clicked(v -> {
                            toggleDocSelection(holder.itemData.id, holder.getBindingAdapterPosition());
                        }).clicked(R.id.check_box, v -> {
                            toggleDocSelection(holder.itemData.id, holder.getBindingAdapterPosition());
                        });
                    }
                    @Override
                    public void onBind(KnowledgeItemDoc data, SlimAdapter.SlimViewHolder<KnowledgeItemDoc> holder) {
                        // Document and note rows reuse the duration view to show the size
                        // formatted by FileSizeUtils, and they use the stored showCreateTime
                        // string as the date.
                        holder.text(R.id.tv_file_title, data.title)
                                .text(R.id.tv_file_date, data.showCreateTime)
                                .text(R.id.tv_file_duration, FileSizeUtils.f(data.size))
                                .checked(R.id.check_box, selectedDocIds.contains(data.id));
                    }
                })
                // Note
                .register(new SlimAdapter.SlimInjector<KnowledgeItemNote>() {
                    @Override
                    public int onGetLayoutResource() { return R.layout.item_file_simple; }
                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<KnowledgeItemNote> holder) {
                        holder.clicked(v -> {
                            toggleNoteSelection(holder.itemData.id, holder.getBindingAdapterPosition());
                        }).clicked(R.id.check_box, v -> {
                            toggleNoteSelection(holder.itemData.id, holder.getBindingAdapterPosition());
                        });
                    }
                    @Override
                    public void onBind(KnowledgeItemNote data, SlimAdapter.SlimViewHolder<KnowledgeItemNote> holder) {
                        holder.text(R.id.tv_file_title, data.title)
                                .text(R.id.tv_file_date, data.showCreateTime)
                                .text(R.id.tv_file_duration, FileSizeUtils.f(data.size))
                                .checked(R.id.check_box, selectedNoteIds.contains(data.id));
                    }
                })
                .attachTo(binding.rvFiles);

        // Actions
        binding.btnRename.setOnClickListener(v -> {
            // The button is enabled only when the total selection is exactly 1, so exactly one of
            // these counts is 1. The branches are tried in the order audio, document, note.
            int audioCount = selectedAudioIds.size();
            int docCount = selectedDocIds.size();
            int noteCount = selectedNoteIds.size();

            if (audioCount == 1) {
                Long id = selectedAudioIds.iterator().next();
                Record record = null;
                // Searches the adapter's current data for the item with the selected id. If the
                // list has changed and the item is no longer there, record stays null and no
                // dialog opens.
                for (Object o : adapter.getData()) {
                    if (o instanceof RecordWithFolder && ((RecordWithFolder) o).record.id.equals(id)) {
                        record = ((RecordWithFolder) o).record;
                        break;
                    }
                }
                if (record != null) {
                    FileRenameDialog dialog = FileRenameDialog.newInstance(record.title);
                    // Copied into a new local because the lambda may only capture effectively
                    // final variables, and record is reassigned in the loop.
                    Record finalRecord = record;
                    // Renaming does not clear the selection, so the row stays checked after the
                    // new title is saved.
                    dialog.setOnRenameListener(name -> viewModel.updateRecordTitle(finalRecord.id, name));
                    dialog.show(getSupportFragmentManager(), "FileRenameDialog");
                }
            } else if (docCount == 1) {
                String id = selectedDocIds.iterator().next();
                KnowledgeItemDoc doc = null;
                for (Object o : adapter.getData()) {
                    if (o instanceof KnowledgeItemDoc && ((KnowledgeItemDoc) o).id.equals(id)) {
                        doc = (KnowledgeItemDoc) o;
                        break;
                    }
                }
                if (doc != null) {
                    FileRenameDialog dialog = FileRenameDialog.newInstance(doc.title);
                    KnowledgeItemDoc finalDoc = doc;
                    dialog.setOnRenameListener(name -> viewModel.updateDocTitle(finalDoc.id, name));
                    dialog.show(getSupportFragmentManager(), "FileRenameDialog");
                }
            } else if (noteCount == 1) {
                String id = selectedNoteIds.iterator().next();
                KnowledgeItemNote note = null;
                for (Object o : adapter.getData()) {
                    if (o instanceof KnowledgeItemNote && ((KnowledgeItemNote) o).id.equals(id)) {
                        note = (KnowledgeItemNote) o;
                        break;
                    }
                }
                if (note != null) {
                    FileRenameDialog dialog = FileRenameDialog.newInstance(note.title);
                    KnowledgeItemNote finalNote = note;
                    dialog.setOnRenameListener(name -> viewModel.updateNoteTitle(finalNote.id, name));
                    dialog.show(getSupportFragmentManager(), "FileRenameDialog");
                }
            }
        });

        binding.btnMove.setOnClickListener(v -> {
            MoveFilesDialog dialog = MoveFilesDialog.newInstance(null);
            dialog.setOnFolderSelectedListener(folderId -> {
                // The sets are copied into new lists, so the clearSelections call right after
                // cannot empty the lists already handed to the view model.
                viewModel.moveRecord(new ArrayList<>(selectedAudioIds), 
                                   new ArrayList<>(selectedDocIds), 
                                   new ArrayList<>(selectedNoteIds), 
                                   folderId);
                clearSelections();
                updateSelectionUI();
            });
            dialog.show(getSupportFragmentManager(), "MoveFilesDialog");
        });

        binding.btnMerge.setOnClickListener(v -> {
            // Only audio ids are passed. updateSelectionUI enables this button only when 2 or 3
            // audio records are selected and nothing else is.
            viewModel.mergeRecords(new ArrayList<>(selectedAudioIds));
            clearSelections();
            updateSelectionUI();
        });

        binding.btnDelete.setOnClickListener(v -> {
            ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                    getString(R.string.move_files_to_trash_confirmation),
                    getString(R.string.move_files_to_trash_message),
                    getString(R.string.delete),
                    getString(R.string.cancel),
                    R.style.Widget_App_Button_Primary);
            // Files are deleted only when the user confirms. Cancelling leaves the sets and the
            // buttons unchanged.
            dialog.setOnActionConfirmedListener(() -> {
                viewModel.softDeleteFiles(new ArrayList<>(selectedAudioIds), 
                                         new ArrayList<>(selectedDocIds), 
                                         new ArrayList<>(selectedNoteIds));
                clearSelections();
                updateSelectionUI();
            });
            dialog.show(getSupportFragmentManager(), "ActionConfirmationDialog");
        });

        updateSelectionUI();
    }

    private void toggleAudioSelection(Long id, int pos) {
        // Adds the id if it is absent and removes it if it is present. Rebinding that one position
        // redraws its check box from the updated set.
        if (selectedAudioIds.contains(id)) selectedAudioIds.remove(id);
        else selectedAudioIds.add(id);
        adapter.notifyItemChanged(pos);
        updateSelectionUI();
    }

    private void toggleDocSelection(String id, int pos) {
        if (selectedDocIds.contains(id)) selectedDocIds.remove(id);
        else selectedDocIds.add(id);
        adapter.notifyItemChanged(pos);
        updateSelectionUI();
    }

    private void toggleNoteSelection(String id, int pos) {
        if (selectedNoteIds.contains(id)) selectedNoteIds.remove(id);
        else selectedNoteIds.add(id);
        adapter.notifyItemChanged(pos);
        updateSelectionUI();
    }

    /**
     * Empties all three sets. Every caller here follows this with updateSelectionUI so that the
     * count and buttons match the empty selection.
     */
    private void clearSelections() {
        selectedAudioIds.clear();
        selectedDocIds.clear();
        selectedNoteIds.clear();
    }

    private void updateSelectionUI() {
        int audio = selectedAudioIds.size();
        int doc = selectedDocIds.size();
        int note = selectedNoteIds.size();
        int total = audio + doc + note;

        // The count covers all kinds together; for example, 2 audio records plus 1 document show a
        // count of 3.
        binding.tvSelectedCount.setText(getString(R.string.selected_count, total));
        
        boolean onlyAudioSelected = audio > 0 && doc == 0 && note == 0;
        
        binding.btnRename.setEnabled(total == 1);
        binding.btnMove.setEnabled(total > 0);
        // For example, 2 or 3 audio records with no documents or notes enable merge, while 1 or 4
        // audio records, or 2 audio records plus 1 note, disable it.
        binding.btnMerge.setEnabled(audio > 1 && audio < 4 && onlyAudioSelected);
        binding.btnDelete.setEnabled(total > 0);
    }

    private void observeViewModel() {
        // Raw LiveData is used because the four sources hold lists of different item types. The
        // observer below is cast to a raw List so one lambda can handle all of them.
        LiveData source;
        if (type == 1) {
            source = viewModel.recordList;
        } else if (type == 2) {
            source = viewModel.docList;
        } else if (type == 3) {
            source = viewModel.noteList;
        } else {
            source = viewModel.allFiles;
        }
        source.observe(this, (Observer<List>) list -> {
            // A null list and an empty list both show the empty state. The list is still submitted
            // either way, so the adapter always matches the latest value.
            if (list == null || list.isEmpty()) {
                binding.layoutEmptyState.setVisibility(View.VISIBLE);
            } else {
                binding.layoutEmptyState.setVisibility(View.GONE);
            }
            adapter.submitList(list);
        });
        
        // Shows the progress indicator while the view model reports true and hides it on false.
        viewModel.progress.observe(this, show -> {
            if (show) showProgress();
            else hideProgress();
        });
        // Each toast event from the view model is shown through showToast.
        viewModel.toastEvent.observe(this, this::showToast);
    }
}
