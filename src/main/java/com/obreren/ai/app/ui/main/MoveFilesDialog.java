/*
 * Shows a bottom sheet listing a fixed unfiled row followed by each folder from the
 * activity-scoped FilesViewModel. The user ticks one, and Move reports the chosen folder id to the
 * registered listener, or null for the unfiled row. The selection is kept only as an id in
 * selectedFolderId, which survives recreation through the saved-state bundle and drives the check
 * mark in each bound row. onCreateView must build the adapter before observeFolders runs, because
 * the observer pushes each folder list into it. A new-folder button opens an editor whose result
 * is saved through the same view model.
 */
package com.obreren.ai.app.ui.main;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.pojo.FolderWithCount;
import com.obreren.ai.app.databinding.DialogMoveFilesBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MoveFilesDialog extends RoundedBottomSheetDialogFragment {

    /**
     * One bundle key serves both the initial argument and the saved state, so onCreateView can
     * read either source with a single lookup.
     */
    private static final String ARG_SELECTED_FOLDER_ID = "arg_selected_folder_id";

    /**
     * Holds the rows last handed to the adapter, in the same order, so findPositionForId can turn
     * an id into an adapter position; index 0 is always the unfiled row.
     */
    private final List<FolderOption> folderOptions = new ArrayList<>();

    private DialogMoveFilesBinding binding;
    private FilesViewModel         viewModel;
    private SlimAdapter            adapter;
    /**
     * Null stands for the unfiled row, whose FolderOption id is also null, so Objects.equals
     * matches it without a special case.
     */
    private Long                   selectedFolderId;
    private OnFolderSelectedListener listener;

    /**
     * A null id leaves the key out of the bundle, which onCreateView reads as the unfiled row
     * being preselected.
     */
    public static MoveFilesDialog newInstance(@Nullable Long selectedFolderId) {
        MoveFilesDialog dialog = new MoveFilesDialog();
        Bundle args = new Bundle();
        if (selectedFolderId != null) {
            args.putLong(ARG_SELECTED_FOLDER_ID, selectedFolderId);
        }
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnFolderSelectedListener(OnFolderSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogMoveFilesBinding.inflate(inflater, container, false);
        // Saved state takes priority over the arguments, so a choice made before recreation wins.
        // If the saved bundle lacks the key, the selection was the unfiled row, and it stays null
        // rather than falling back to the argument.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null && args.containsKey(ARG_SELECTED_FOLDER_ID)) {
            selectedFolderId = args.getLong(ARG_SELECTED_FOLDER_ID);
        }
        setupRecycler();
        setupClicks();
        // Scoped to the activity, so the folder list and folder writes are shared with the host
        // screen; requireMainViewModel returns this same instance.
        viewModel = new ViewModelProvider(requireActivity()).get(FilesViewModel.class);
        observeFolders();
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedFolderId != null) {
            outState.putLong(ARG_SELECTED_FOLDER_ID, selectedFolderId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void setupRecycler() {
        binding.rvFolders.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = SlimAdapter.create()
                             .register(new SlimAdapter.SlimInjector<FolderOption>() {
                                 @Override
                                 public int onGetLayoutResource() {
                                     return R.layout.item_move_folder;
                                 }

                                 @Override
                                 public void onInit(
                                         SlimAdapter.SlimViewHolder<FolderOption> holder) {
                                     // A tap on the row that is already selected does nothing.
                                     // Otherwise the old position must be found before
                                     // selectedFolderId changes, because findPositionForId
                                     // searches by the current id; both rows are then rebound so
                                     // onBind moves the check mark. Example: with unfiled
                                     // selected, tapping the folder at row 2 refreshes prevPos 0
                                     // and currPos 2.
                                     holder.clicked(v -> {
                                         if (!Objects.equals(selectedFolderId,
                                                             holder.itemData.id)) {
                                             int prevPos = findPositionForId(selectedFolderId);
                                             selectedFolderId = holder.itemData.id;
                                             int currPos = findPositionForId(selectedFolderId);
                                             if (prevPos != RecyclerView.NO_POSITION) {
                                                 adapter.notifyItemChanged(prevPos);
                                             }
                                             if (currPos != RecyclerView.NO_POSITION) {
                                                 adapter.notifyItemChanged(currPos);
                                             }
                                         }
                                     });
                                 }

                                 @Override
        public void onBind(FolderOption data,
                           SlimAdapter.SlimViewHolder<FolderOption> holder) {
                                     holder.with(R.id.tv_name, view -> {
                                               TextView tv = (TextView) view;
                                               // A folder with an empty name is shown with the
                                               // unfiled label. A color, when present, must be a
                                               // string Color.parseColor accepts, such as
                                               // "#RRGGBB", or parseColor throws.
                                               tv.setText(TextUtils.isEmpty(data.name) ? getString(
                                                       R.string.unfiled) : data.name);
                                               tv.setTextColor(
                                                       TextUtils.isEmpty(data.color)
                                                       ? ContextCompat.getColor(
                                                               requireContext(),
                                                               R.color.font_primary)
                                                       : Color.parseColor(data.color));
                                           })
                                           .with(R.id.iv_icon, view -> {
                                               ImageView iv = (ImageView) view;
                                               // An empty color marks the unfiled row here, which
                                               // gets the uncategorized icon and the default tint
                                               // instead of a tinted folder icon.
                                               if (TextUtils.isEmpty(data.color)) {
                                                   iv.setImageResource(R.drawable.ic_drawer_uncat);
                                                   iv.setColorFilter(
                                                           ContextCompat.getColor(requireContext(),
                                                                                  R.color.font_primary));
                                               } else {
                                                   iv.setImageResource(R.drawable.ic_drawer_folder);
                                                   iv.setColorFilter(Color.parseColor(data.color));
                                               }
                                           })
                                           .visibility(R.id.iv_check,
                                                       isSelected(data) ? View.VISIBLE
                                                                        : View.INVISIBLE);
                                 }
                             })
                             .setUseDiffer(false)
                             .attachTo(binding.rvFolders);
    }

    private void setupClicks() {
        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnCancel.setOnClickListener(v -> dismiss());
        // The id may be null, meaning the unfiled row; the sheet closes whether or not a listener
        // was set.
        binding.btnMove.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFolderSelected(selectedFolderId);
            }
            dismiss();
        });
        // The editor opens with no id, an empty name and no color. Its confirm callback copies the
        // returned fields into a new Folder and hands it to createOrUpdateFolder. The editor is
        // shown through the child fragment manager, which ties it to this sheet.
        binding.btnNewFolder.setOnClickListener(v -> {
            FolderEditorDialog dialog = FolderEditorDialog.newInstance(null, "", null);
            dialog.setOnFolderConfirmListener((id, name, color) -> {
                Folder folder = new Folder();
                folder.id = id;
                folder.name = name;
                folder.color = color;
                requireMainViewModel().createOrUpdateFolder(folder);
            });
            dialog.show(getChildFragmentManager(), "CreateFolderInMoveDialog");
        });
    }

    private void observeFolders() {
        // Each emission rebuilds the whole list with the unfiled row first. Because the selection
        // is kept as an id, the same folder stays ticked across rebuilds as long as it is still
        // present.
        requireMainViewModel().folders.observe(getViewLifecycleOwner(), items -> {
            folderOptions.clear();
            folderOptions.add(FolderOption.uncategorized());
            for (FolderWithCount item : items) {
                folderOptions.add(FolderOption.from(item));
            }
            // A fresh copy is submitted so that clearing folderOptions on the next emission does
            // not change the list given to the adapter earlier.
            adapter.submitList(new ArrayList<>(folderOptions));
        });
    }

    private boolean isSelected(FolderOption item) {
        return Objects.equals(item.id, selectedFolderId);
    }

    /**
     * Scans linearly by id and returns NO_POSITION when the id is absent, for example before the
     * first list arrives; the click handler then skips that notify.
     */
    private int findPositionForId(@Nullable Long id) {
        for (int i = 0; i < folderOptions.size(); i++) {
            if (Objects.equals(folderOptions.get(i).id, id)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Fetches the activity-scoped view model lazily, so callbacks can use it even while viewModel
     * is still unset.
     */
    private FilesViewModel requireMainViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(requireActivity()).get(FilesViewModel.class);
        }
        return viewModel;
    }

    public interface OnFolderSelectedListener {
        void onFolderSelected(@Nullable Long folderId);
    }

    /**
     * Row model for the list; a null id with null name and color is the unfiled row that
     * uncategorized() builds.
     */
    private static class FolderOption implements Serializable {
        final Long   id;
        final String name;
        final String color;

        private FolderOption(Long id, String name, String color) {
            this.id = id;
            this.name = name;
            this.color = color;
        }

        static FolderOption from(FolderWithCount item) {
            return new FolderOption(item.folder.id, item.folder.name, item.folder.color);
        }

        static FolderOption uncategorized() {
            return new FolderOption(null, null, null);
        }
    }
}
