/*
 * Shows one of four lists: audio records, documents, notes, or all of them, chosen by a type code
 * kept in the fragment arguments, inside a swipe-to-refresh RecyclerView. onViewCreated gets two
 * ViewModels scoped to the activity, builds a single adapter with one binder per item class, and
 * then subscribes to the one list LiveData that matches the type, plus the upload-progress stream.
 * Tapping a row opens a detail screen, tapping its folder chip opens a move dialog whose choice
 * goes to moveRecord, and a long press opens file management for the same type. Each
 * upload-progress value rebinds the matching record row so that its progress ring redraws.
 */
package com.obreren.ai.app.ui.main;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.db.pojo.RecordWithFolder;
import com.obreren.ai.app.data.entity.KnowledgeItemDoc;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;
import com.obreren.ai.app.databinding.FragmentFilesBinding;
import com.obreren.ai.app.ui.BaseFragment;
import com.obreren.ai.app.ui.file.FilesManagementActivity;
import com.obreren.ai.app.ui.knowledge.DocDetailActivity;
import com.obreren.ai.app.ui.knowledge.NoteDetailActivity;
import com.obreren.ai.app.ui.record.RecordDetailActivity;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.FileSizeUtils;
import com.obreren.ai.app.util.LocaleUtils;

import java.util.Collections;
import java.util.List;

/**
 * 文件列表 Fragment（按 type 显示录音/文档/笔记）
 */
public class FilesFragment extends BaseFragment {

    /**
     * These type codes select which LiveData is observed and which refresh calls run, and they are
     * passed on to FilesManagementActivity. Any value outside 1..3 takes the same path as
     * TYPE_ALL, both in the refresh switch and in observeViewModel.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_DOCS = 2;
    public static final int TYPE_NOTES = 3;

    /**
     * The type is stored in the arguments Bundle so that it survives when the system recreates the
     * fragment. A constructor parameter would be lost.
     */
    private static final String ARG_TYPE = "arg_type";

    /**
     * Only non-null between onCreateView and onDestroyView. Delayed runnables check it for null
     * before using it.
     */
    private FragmentFilesBinding binding;
    private FilesViewModel viewModel;
    private FileTransferViewModel transferViewModel;

    /**
     * Stays TYPE_ALL when the fragment was created without arguments.
     */
    private int type = TYPE_ALL;

    /**
     * Has one injector registered for each item class (RecordWithFolder, KnowledgeItemDoc and
     * KnowledgeItemNote), all inflating item_file. A mixed list can therefore be submitted for
     * TYPE_ALL.
     */
    private SlimAdapter recordsAdapter;

    public static FilesFragment newInstance(int type) {
        FilesFragment fragment = new FilesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null if the fragment was built without newInstance. In that case the
        // default type stays.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE, TYPE_ALL);
        }
        binding = FragmentFilesBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Scoping to requireActivity() means every fragment in the same activity that asks for
        // these classes gets the same instances.
        viewModel = new ViewModelProvider(requireActivity()).get(FilesViewModel.class);
        transferViewModel = new ViewModelProvider(requireActivity()).get(FileTransferViewModel.class);

        // setupAll must run first because the observers registered next call recordsAdapter, which
        // setupAll creates.
        setupAll();
        observeViewModel();

        // 进入时按类型主动刷新一次文档或笔记
        if (type == TYPE_DOCS) {
            // TYPE_AUDIO and TYPE_ALL make no call here and only receive what their LiveData
            // emits.
            viewModel.refreshDoc();
        } else if (type == TYPE_NOTES) {
            viewModel.refreshNote();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the view references. Any pending postDelayed runnable then
        // sees null and does nothing.
        binding = null;
    }

    private void setupAll() {
        binding.srlKnowledge.setColorSchemeResources(R.color.secondary);
        binding.srlKnowledge.setOnRefreshListener(() -> {
            // TYPE_AUDIO requests no reload and only hides the spinner after 1 second. TYPE_ALL,
            // and any unknown type, reloads both documents and notes.
            switch (type) {
                case TYPE_AUDIO:
                    // The runnable can run after the view is destroyed, hence the null check.
                    binding.srlKnowledge.postDelayed(() -> {
                        if (binding != null) binding.srlKnowledge.setRefreshing(false);
                    }, 1000);
                    break;
                case TYPE_DOCS:
                    viewModel.refreshDoc();
                    break;
                case TYPE_NOTES:
                    viewModel.refreshNote();
                    break;
                case TYPE_ALL:
                default:
                    viewModel.refreshDoc();
                    viewModel.refreshNote();
                    break;
            }
            // This runs for every branch, so the spinner is cleared after 3 seconds even if no
            // LiveData emits. When data does arrive, the observers clear it sooner. For audio, the
            // 1-second runnable has already cleared it.
            binding.srlKnowledge.postDelayed(() -> {
                if (binding != null) binding.srlKnowledge.setRefreshing(false);
            }, 3000);
        });

        binding.rvKnowledge.setLayoutManager(new LinearLayoutManager(requireContext()));
        recordsAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<RecordWithFolder>() {

                    // Colours and the unfiled label are resolved once, when the injector is
                    // created during onViewCreated, where requireContext() is valid.
                    private final int recordChipTextColor = ContextCompat.getColor(requireContext(), R.color.secondary);
                    private final int recordChipBackground = ContextCompat.getColor(requireContext(), R.color.record_chip_background);
                    private final String unfiled = getString(R.string.unfiled);

                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_file;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<RecordWithFolder> holder) {
                        // holder.itemData is read at click time, so the handler acts on whatever
                        // item the holder shows at that moment, not the item from when onInit ran.
                        holder.clicked(R.id.iv_cloud_status, v -> {
                                    int duration = holder.itemData.record.duration;
                                    // The row tap below applies the same limit: a duration of
                                    // 18000 is accepted and 18001 shows the toast instead.
                                    if (duration > 18000) {
                                        showToast(getString(R.string.audio_duration_limit_exceeded));
                                    } else {
                                        transferViewModel.manualUpload(holder.itemData.record.id);
                                    }
                                })
                                .clicked(R.id.chip_folder, v -> showMoveDialog(holder.itemData))
                                .clicked(v -> {
                                    int duration = holder.itemData.record.duration;
                                    if (duration > 18000) {
                                        showToast(getString(R.string.audio_duration_limit_exceeded));
                                    } else {
                                        // The detail screen opens only from the callback given to
                                        // checkRecordCloudId, never directly.
                                        transferViewModel.checkRecordCloudId(holder.itemData.record, () -> {
                                            RecordDetailActivity.start(getActivity(), holder.itemData.record);
                                        });
                                    }
                                })
                                .longClicked(v -> {
                                    // Passing this fragment's type opens the management screen on
                                    // the same category.
                                    FilesManagementActivity.start(getActivity(), type);
                                    return true;
                                });
                    }

                    @Override
                    public void onBind(RecordWithFolder wrapper, SlimAdapter.SlimViewHolder<RecordWithFolder> holder) {
                        // Also re-run when the upload-progress observer calls notifyItemChanged,
                        // so every view set here must be derived from current state.
                        holder.text(R.id.tv_file_title, wrapper.record.title)
                                .text(R.id.tv_file_duration, DateUtils.formatDuration2(wrapper.record.duration))
                                .text(R.id.tv_file_date, DateUtils.dateToStr(wrapper.record.recordTime, LocaleUtils.getLocaleDateTimePattern()))
                                .text(R.id.chip_folder, TextUtils.isEmpty(wrapper.folderName) ? unfiled : wrapper.folderName)
                                .visibility(R.id.iv_cloud_status, (wrapper.record.cloudStatus == 2 || (wrapper.record.cloudStatus == 0 && wrapper.record.manualUploadRequested)) ? View.GONE : View.VISIBLE)
                                .visibility(R.id.iv_status_dot, wrapper.record.isRead ? View.GONE : View.VISIBLE)
                                .visibility(R.id.iv_status_tick, (wrapper.record.isTranscribeSuccess()) ? View.VISIBLE : View.GONE)
                                .with(R.id.chip_file_type, view -> {
                                    Chip chip = (Chip) view;
                                    chip.setChipBackgroundColor(ColorStateList.valueOf(recordChipBackground));
                                    chip.setTextColor(recordChipTextColor);
                                    // Shows the text after the last dot, with "opus" replaced by
                                    // "mp3": "a.b.opus" gives "mp3". A name with no dot gives
                                    // lastIndexOf -1, so index 0, and the whole name is shown.
                                    chip.setText(wrapper.record.fileName.substring(wrapper.record.fileName.lastIndexOf(".") + 1).replace("opus", "mp3"));
                                })
                                .with(R.id.chip_group_tags, view -> {
                                    ChipGroup group = (ChipGroup) view;
                                    // Views are recycled, so the old tag chips are removed first;
                                    // otherwise tags from earlier bindings would pile up.
                                    group.removeAllViews();
                                    if (!TextUtils.isEmpty(wrapper.record.tag)) {
                                        // Split on commas with no trimming: "a, b" makes the chips
                                        // "a" and " b". String.split drops trailing empty parts,
                                        // but an inner ",," still makes an empty chip.
                                        String[] tags = wrapper.record.tag.split(",");
                                        LayoutInflater inflater = LayoutInflater.from(group.getContext());
                                        for (String tagText : tags) {
                                            Chip chip = (Chip) inflater.inflate(R.layout.item_chip_tag, group, false);
                                            chip.setText(tagText);
                                            group.addView(chip);
                                        }
                                    }
                                }).with(R.id.progress_circle, view -> {
                                    CircularProgressIndicator progressCircle = (CircularProgressIndicator) view;
                                    // Progress comes from transferViewModel at bind time, not from
                                    // the record. That is why the progress observer forces a
                                    // rebind.
                                    String sessionId = transferViewModel.uploadSnSessionId.getValue();
                                    Integer progress = transferViewModel.uploadProgress.getValue();
                                    // The ring shows in the same state that hides the cloud icon
                                    // (status 0 with an upload requested). It is determinate only
                                    // when this record's sn_sessionId key, for example "A1_7",
                                    // equals uploadSnSessionId and progress is non-null; otherwise
                                    // it spins indeterminately.
                                    if ((wrapper.record.manualUploadRequested && wrapper.record.cloudStatus == 0)) {
                                        progressCircle.setVisibility(View.VISIBLE);
                                        if ((wrapper.record.sn + "_" + wrapper.record.sessionId).equals(sessionId) && progress != null) {
                                            progressCircle.setIndeterminate(false);
                                            progressCircle.setProgressCompat(progress, false);
                                        } else {
                                            progressCircle.setIndeterminate(true);
                                        }
                                    } else {
                                        progressCircle.setVisibility(View.GONE);
                                    }
                                });
                    }
                })
                .register(new SlimAdapter.SlimInjector<KnowledgeItemDoc>() {

                    private final int txtChipTextColor = ContextCompat.getColor(requireContext(), R.color.font_txt_chip);
                    private final int txtChipBackground = ContextCompat.getColor(requireContext(), R.color.txt_chip_background);

                    private final int pdfChipTextColor = ContextCompat.getColor(requireContext(), R.color.font_pdf_chip);
                    private final int pdfChipBackground = ContextCompat.getColor(requireContext(), R.color.pdf_chip_background);

                    private final String unfiled = getString(R.string.unfiled);

                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_file;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<KnowledgeItemDoc> holder) {
                        // Doc rows hide the cloud icon and tag group once, in onInit, and this
                        // binder's onBind never shows them again.
                        holder.gone(R.id.iv_cloud_status)
                                .gone(R.id.chip_group_tags)
                                .clicked(R.id.chip_folder, v -> showMoveDialog(holder.itemData))
                                .clicked(v -> {
                                    DocDetailActivity.start(getActivity(), holder.itemData.id);
                                })
                                .longClicked(v -> {
                                    FilesManagementActivity.start(getActivity(), type);
                                    return true;
                                });
                    }

                    @Override
                    public void onBind(KnowledgeItemDoc item, SlimAdapter.SlimViewHolder<KnowledgeItemDoc> holder) {
                        holder.text(R.id.tv_file_title, item.title)
                                .text(R.id.tv_file_date, item.showCreateTime)
                                .text(R.id.tv_file_duration, FileSizeUtils.f(item.size))
                                .text(R.id.chip_folder, TextUtils.isEmpty(item.folderName) ? unfiled : item.folderName)
                                .image(R.id.iv_status_tick, (item.jxStatus == 2) ? R.drawable.iv_status_tick : R.drawable.ic_status_cross)
                                .visibility(R.id.iv_status_dot, item.isRead ? View.GONE : View.VISIBLE)
                                .with(R.id.chip_file_type, view -> {
                                    Chip chip = (Chip) view;
                                    // TextUtils.equals is case-sensitive and null-safe, so only an
                                    // exact "pdf" gets the pdf colours. "PDF" or null falls back
                                    // to the txt colours.
                                    chip.setChipBackgroundColor(ColorStateList.valueOf(TextUtils.equals("pdf", item.docType) ? pdfChipBackground : txtChipBackground));
                                    chip.setTextColor(ColorStateList.valueOf(TextUtils.equals("pdf", item.docType) ? pdfChipTextColor : txtChipTextColor));
                                    chip.setText(item.docType);
                                });
                    }
                })
                .register(new SlimAdapter.SlimInjector<KnowledgeItemNote>() {

                    private final int txtChipTextColor = ContextCompat.getColor(requireContext(), R.color.font_txt_chip);
                    private final int txtChipBackground = ContextCompat.getColor(requireContext(), R.color.txt_chip_background);

                    private final String unfiled = getString(R.string.unfiled);

                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_file;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<KnowledgeItemNote> holder) {
                        // Note rows also hide the unread dot, because this binder never reads
                        // isRead.
                        holder.gone(R.id.iv_cloud_status)
                                .gone(R.id.iv_status_dot)
                                .gone(R.id.chip_group_tags)
                                .clicked(R.id.chip_folder, v -> showMoveDialog(holder.itemData))
                                .clicked(v -> {
                                    NoteDetailActivity.start(getActivity(), holder.itemData.id);
                                })
                                .longClicked(v -> {
                                    FilesManagementActivity.start(getActivity(), type);
                                    return true;
                                });
                    }

                    @Override
                    public void onBind(KnowledgeItemNote item, SlimAdapter.SlimViewHolder<KnowledgeItemNote> holder) {
                        holder.text(R.id.tv_file_title, item.title)
                                .text(R.id.tv_file_date, item.showCreateTime)
                                .text(R.id.tv_file_duration, FileSizeUtils.f(item.size))
                                .text(R.id.chip_folder, TextUtils.isEmpty(item.folderName) ? unfiled : item.folderName)
                                .visibility(R.id.iv_status_tick, (item.status == 2) ? View.VISIBLE : View.GONE)
                                .with(R.id.chip_file_type, view -> {
                                    Chip chip = (Chip) view;
                                    chip.setChipBackgroundColor(ColorStateList.valueOf(txtChipBackground));
                                    chip.setTextColor(ColorStateList.valueOf(txtChipTextColor));
                                    // Notes show a fixed resource label instead of a file
                                    // extension.
                                    chip.setText(R.string.chip_note);
                                });
                    }
                })
                .attachTo(binding.rvKnowledge);
    }

    /**
     * Only a RecordWithFolder passes its current folderId to the dialog. Docs and notes open it
     * with null.
     */
    private void showMoveDialog(Object data) {
        MoveFilesDialog dialog = MoveFilesDialog.newInstance(data instanceof RecordWithFolder
                ? ((RecordWithFolder) data).record.folderId : null);
        dialog.setOnFolderSelectedListener(folderId -> {
            List recordIds = null;
            List docIds = null;
            List noteIds = null;

            // Exactly one list becomes a one-element list, matching the item class; the other two
            // stay null. An item of any other class leaves all three null.
            if (data instanceof RecordWithFolder) {
                recordIds = Collections.singletonList(((RecordWithFolder) data).record.id);
            } else if (data instanceof KnowledgeItemDoc) {
                docIds = Collections.singletonList(((KnowledgeItemDoc) data).id);
            } else if (data instanceof KnowledgeItemNote) {
                noteIds = Collections.singletonList(((KnowledgeItemNote) data).id);
            }
            viewModel.moveRecord(recordIds, docIds, noteIds, folderId);
        });
        // Using the child fragment manager ties the dialog to this fragment rather than to the
        // activity.
        dialog.show(getChildFragmentManager(), "MoveFilesDialog");
    }

    private void observeViewModel() {
        // Only one list LiveData is observed. This condition is true for TYPE_ALL and for any
        // unknown type code.
        if (type != TYPE_AUDIO && type != TYPE_DOCS && type != TYPE_NOTES) {
            viewModel.allFiles.observe(getViewLifecycleOwner(), files -> {
                // Every emission stops the spinner and toggles the empty state: null or an empty
                // list shows the empty layout. The value, even null, is still passed to
                // submitList.
                binding.srlKnowledge.setRefreshing(false);
                if (files == null || files.isEmpty()) {
                    binding.layoutEmptyState.setVisibility(View.VISIBLE);
                } else {
                    binding.layoutEmptyState.setVisibility(View.GONE);
                }
                recordsAdapter.submitList(files);
            });
        } else if (type == TYPE_AUDIO) {
            viewModel.recordList.observe(getViewLifecycleOwner(), records -> {
                binding.srlKnowledge.setRefreshing(false);
                if (records == null || records.isEmpty()) {
                    binding.layoutEmptyState.setVisibility(View.VISIBLE);
                } else {
                    binding.layoutEmptyState.setVisibility(View.GONE);
                }
                recordsAdapter.submitList(records);
            });
        } else if (type == TYPE_DOCS) {
            // Same handling as the other branches; here the empty check is stored in isEmpty
            // before the spinner is stopped.
            viewModel.docList.observe(getViewLifecycleOwner(), docs -> {
                boolean isEmpty = docs == null || docs.isEmpty();
                binding.srlKnowledge.setRefreshing(false);
                if (isEmpty) {
                    binding.layoutEmptyState.setVisibility(View.VISIBLE);
                } else {
                    binding.layoutEmptyState.setVisibility(View.GONE);
                }
                recordsAdapter.submitList(docs);
            });
        } else if (type == TYPE_NOTES) {
            viewModel.noteList.observe(getViewLifecycleOwner(), notes -> {
                binding.srlKnowledge.setRefreshing(false);
                if (notes == null || notes.isEmpty()) {
                    binding.layoutEmptyState.setVisibility(View.VISIBLE);
                } else {
                    binding.layoutEmptyState.setVisibility(View.GONE);
                }
                recordsAdapter.submitList(notes);
            });
        }

        // Each progress value finds the first record row whose sn_sessionId key equals the current
        // uploadSnSessionId. Only that row is notified, and onBind then re-reads the progress. Doc
        // and note items never match.
        transferViewModel.uploadProgress.observe(getViewLifecycleOwner(), progress -> {
            String sessionId = transferViewModel.uploadSnSessionId.getValue();
            // The loop scans the adapter's current data, so it sees whatever list was last
            // submitted.
            List<?> data = recordsAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                Object obj = data.get(i);
                if (obj instanceof RecordWithFolder) {
                    Record record = ((RecordWithFolder) obj).record;
                    if ((record.sn + "_" + record.sessionId).equals(sessionId)) {
                        recordsAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
    }
}
