/*
 * The navigation drawer for the files screen shows user folders with their counts, the "all" and
 * "uncategorized" pseudo-folders, and the sort choices, and it links to search, trash and
 * new-folder creation. It gets FilesViewModel from the host activity, so the folder and sort
 * choices made here go into a model the activity shares. LiveData observers then push the folders,
 * counts, current folder and sort type back into the views. onViewCreated builds the adapter
 * before it registers observers, because those observers use folderAdapter. Folder rename and
 * delete go through a popup menu, then a dialog, and then back into the view model.
 */
package com.obreren.ai.app.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.pojo.FolderWithCount;
import com.obreren.ai.app.databinding.FragmentDrawerBinding;
import com.obreren.ai.app.ui.BaseFragment;
import com.obreren.ai.app.ui.file.SearchActivity;
import com.obreren.ai.app.ui.file.TrashActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DimenUtils;

import java.util.Locale;
import java.util.Objects;

public class DrawerFragment extends BaseFragment {

    private FragmentDrawerBinding binding;
    /**
     * Scoped to the activity rather than this fragment, so other screens of the same activity see
     * the same state.
     */
    private FilesViewModel viewModel;
    private SlimAdapter folderAdapter;
    @Nullable
    private Folder currentFolder;
    private PopupWindow folderActionsPopup;

    public static DrawerFragment newInstance() {
        return new DrawerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentDrawerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(FilesViewModel.class);
        // The original margin is captured once, so each inset pass sets base plus inset instead of
        // stacking. With a 16px margin and a 48px navigation bar, the margin is 64px on every
        // dispatch.
        int marginBottom = ((ViewGroup.MarginLayoutParams) binding.btnTrash.getLayoutParams()).bottomMargin;
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.btnTrash.getLayoutParams();
            layoutParams.bottomMargin = marginBottom + systemBars.bottom;
            binding.btnTrash.setLayoutParams(layoutParams);
            return insets;
        });

        setupRecyclerView();
        setupClickListeners();
        observeViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissFolderActionsPopup();
        binding = null;
    }

    private void setupRecyclerView() {
        binding.rvFolders.setLayoutManager(new LinearLayoutManager(requireContext()));
        folderAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<FolderWithCount>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_drawer_folder;
                    }

                    @Override
                    public void onInit(@NonNull SlimAdapter.SlimViewHolder<FolderWithCount> holder) {
                        // The "more" button opens the rename/delete popup. A tap anywhere else on
                        // the row selects that folder and closes the drawer.
                        holder.clicked(R.id.btn_more, v -> showFolderActionsPopup(v, holder.itemData))
                                .clicked(v -> {
                                    viewModel.changeFolder(holder.itemData.folder);
                                    closeDrawer();
                                });
                    }

                    @Override
                    public void onBind(@NonNull FolderWithCount data, @NonNull SlimAdapter.SlimViewHolder<FolderWithCount> holder) {
                        holder.text(R.id.tv_folder_name, data.folder.name)
                                .text(R.id.tv_folder_count, formatCount(data.count.intValue()))
                                .with(R.id.iv_folder_icon, v -> {
                                    ImageView icon = (ImageView) v;
                                    String colorHex = data.folder.color;
                                    // A null or empty color removes the tint. Any other value is
                                    // parsed as a color string and applied as the icon's filter.
                                    if (TextUtils.isEmpty(colorHex)) {
                                        icon.clearColorFilter();
                                    } else {
                                        icon.setColorFilter(Color.parseColor(colorHex));
                                    }
                                });
                        // Selection is matched by folder id against currentFolder. The row only
                        // refreshes when the whole list is rebound, which is why the currentFolder
                        // observer calls notifyDataSetChanged.
                        holder.itemView.setSelected(currentFolder != null && Objects.equals(currentFolder.id, data.folder.id));
                    }
                })
                .attachTo(binding.rvFolders);
    }

    private void setupClickListeners() {
        binding.itemLocalFiles.setOnClickListener(v -> {
            // These sentinel strings must match the names checked in the currentFolder observer,
            // because that is how the pseudo-folder rows get highlighted.
            viewModel.changeFolder("__ALL__");
            closeDrawer();
        });
        binding.itemUncatFiles.setOnClickListener(v -> {
            viewModel.changeFolder("__UNCATEGORIZED__");
            closeDrawer();
        });
        binding.itemSortCreated.setOnClickListener(v -> {
            viewModel.setSortType(FilesViewModel.SortType.CREATED);
            closeDrawer();
        });
        binding.itemSortModified.setOnClickListener(v -> {
            viewModel.setSortType(FilesViewModel.SortType.MODIFIED);
            closeDrawer();
        });
        binding.btnNewFolder.setOnClickListener(v -> showNewFolderDialog());
        binding.btnGoSearch.setOnClickListener(v -> {
            startActivity(new Intent(requireContext(), SearchActivity.class));
        });
        binding.btnTrash.setOnClickListener(v -> {
            startActivity(new Intent(requireContext(), TrashActivity.class));
            MobclickAgent.onEvent(v.getContext(), "note_recycle_bin_click");
        });
    }

    private void observeViewModel() {
        viewModel.folders.observe(getViewLifecycleOwner(), folders -> folderAdapter.submitList(folders));
        viewModel.drawerStats.observe(getViewLifecycleOwner(), stats -> {
            // When stats are null, both counters show zero instead of staying stale.
            int totalCount = stats != null ? stats.totalCount : 0;
            int uncategorizedCount = stats != null ? stats.uncategorizedCount : 0;
            binding.tvLocalFilesCount.setText(formatCount(totalCount));
            binding.tvUncatFilesCount.setText(formatCount(uncategorizedCount));
        });
        viewModel.currentFolder.observe(getViewLifecycleOwner(), folder -> {
            currentFolder = folder;
            if (folder == null) {
                binding.itemLocalFiles.setSelected(false);
                binding.itemUncatFiles.setSelected(false);
            } else {
                binding.itemLocalFiles.setSelected("__ALL__".equals(folder.name));
                binding.itemUncatFiles.setSelected("__UNCATEGORIZED__".equals(folder.name));
            }
            // Selection depends on currentFolder rather than on the list items, so a submitList
            // alone would not redraw the highlight. A full rebind is forced here.
            folderAdapter.notifyDataSetChanged();
        });
        viewModel.sortType.observe(getViewLifecycleOwner(), type -> {
            binding.ivSortCreated.setVisibility(type == FilesViewModel.SortType.CREATED ?View.VISIBLE : View.GONE);
            binding.ivSortModified.setVisibility(type == FilesViewModel.SortType.MODIFIED ?View.VISIBLE : View.GONE);
        });
    }

    /**
     * Formats a count with the default locale's digits, so 7 becomes "( 7 )".
     */
    private static String formatCount(int count) {
        return String.format(Locale.getDefault(), "( %d )", count);
    }

    private void showFolderActionsPopup(View anchor, FolderWithCount data) {
        // Any open popup is closed first, so at most one is showing and the field always refers to
        // it.
        dismissFolderActionsPopup();
        View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_folder_actions, null, false);
        contentView.findViewById(R.id.action_rename).setOnClickListener(v -> {
            dismissFolderActionsPopup();
            showRenameFolderDialog(data);
        });
        contentView.findViewById(R.id.action_delete).setOnClickListener(v -> {
            dismissFolderActionsPopup();
            showDeleteFolderDialog(data);
        });

        // Passing true makes the popup focusable. Together with the transparent background and
        // setOutsideTouchable, this lets outside taps and Back dismiss it.
        folderActionsPopup = new PopupWindow(
                contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        folderActionsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        folderActionsPopup.setOutsideTouchable(true);
        folderActionsPopup.setElevation(DimenUtils.dipToPixels(6, requireContext()));

        // The content is measured with unconstrained specs before it is shown, so its width is
        // known for the offset.
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        // The popup's right edge lands one anchor-width past the anchor's right edge. With a 40px
        // anchor and 160px content, xOff is 80 - 160 = -80, so the popup spans from the anchor's
        // left edge minus 80 to its right edge plus 40.
        int xOff = anchor.getWidth() * 2 - contentView.getMeasuredWidth();
        folderActionsPopup.showAsDropDown(anchor, xOff, 0);
    }

    /**
     * Clearing the field makes a second call do nothing. onDestroyView relies on this to close the
     * popup along with the view.
     */
    private void dismissFolderActionsPopup() {
        if (folderActionsPopup != null) {
            folderActionsPopup.dismiss();
            folderActionsPopup = null;
        }
    }

    private void showNewFolderDialog() {
        // A null id, empty name and null color open the editor for a new folder. Both dialogs
        // share the same confirm callback.
        FolderEditorDialog dialog = FolderEditorDialog.newInstance(null, "", null);
        dialog.setOnFolderConfirmListener(this::createOrUpdateFolder);
        dialog.show(getParentFragmentManager(), "FolderEditorDialog");
    }

    private void showRenameFolderDialog(FolderWithCount data) {
        // Passes the folder's id, so the shared callback builds a Folder that carries the existing
        // id.
        FolderEditorDialog dialog = FolderEditorDialog.newInstance(data.folder.id, data.folder.name, data.folder.color);
        dialog.setOnFolderConfirmListener(this::createOrUpdateFolder);
        dialog.show(getParentFragmentManager(), "FolderRenameDialog");
    }

    private void showDeleteFolderDialog(FolderWithCount data) {
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.delete_folder_title),
                getString(R.string.delete_folder_message),
                getString(R.string.delete),
                getString(R.string.cancel)
        );
        // Deletion happens only after confirmation, on the folder captured when the popup was
        // opened.
        dialog.setOnActionConfirmedListener(() -> viewModel.deleteFolder(data.folder));
        dialog.show(getParentFragmentManager(), "FolderDeleteDialog");
    }

    /**
     * An empty name is ignored. Otherwise a fresh Folder takes the id (null for a new folder), the
     * name and the tag as its color, and goes to the model in a single call for both create and
     * rename.
     */
    private void createOrUpdateFolder(@Nullable Long id, String data, @Nullable String tag) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        Folder folder = new Folder();
        folder.id = id;
        folder.name = data;
        folder.color = tag;
        viewModel.createOrUpdateFolder(folder);
    }

    private void closeDrawer() {
        // When the host is not MainActivity, this does nothing and the drawer stays as it is.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).closeDrawer();
        }
    }
}
