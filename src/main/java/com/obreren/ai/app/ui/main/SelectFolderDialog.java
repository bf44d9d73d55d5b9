/*
 * Lists the folders from the activity-scoped AiAssistantViewModel as a single-choice list and
 * hands the chosen Folder to the listener when Get started is pressed. The adapter is built in
 * onCreateView before onViewCreated starts observing. selectedFolder is shared by the observer,
 * which resets it to the first folder, the row click handler, which moves it, and onBind, which
 * shows the check mark. An empty list clears the selection and disables the button.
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

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.databinding.DialogSelectFolderBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;
import com.obreren.ai.app.ui.widget.SlimAdapter;

public class SelectFolderDialog extends RoundedBottomSheetDialogFragment {

    private DialogSelectFolderBinding binding;
    private SlimAdapter adapter;
    /**
     * Held by object reference. onBind compares with ==, so it marks a row only when that row
     * holds this exact instance from the current list.
     */
    private Folder selectedFolder;
    private OnFolderSelectedListener listener;

    public interface OnFolderSelectedListener {

        void onFolderSelected(Folder folder);
    }

    public static SelectFolderDialog newInstance() {
        return new SelectFolderDialog();
    }

    public void setOnFolderSelectedListener(OnFolderSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogSelectFolderBinding.inflate(inflater, container, false);
        setupRecycler();
        setupClicks();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AiAssistantViewModel viewModel = new ViewModelProvider(requireActivity()).get(
                AiAssistantViewModel.class);
        // 观察文件夹列表 LiveData
        viewModel.folders.observe(getViewLifecycleOwner(), folders -> {
            if (folders.isEmpty()) {
                selectedFolder = null;
                binding.tvEmpty.setVisibility(View.VISIBLE);
                binding.btnGetStarted.setEnabled(false);
            } else {
                // Each emission selects the first folder again and replaces any earlier pick.
                // Because this instance comes from the new list, the identity check in onBind
                // matches it.
                selectedFolder = folders.get(0);
                binding.tvEmpty.setVisibility(View.GONE);
                binding.btnGetStarted.setEnabled(true);
            }
            adapter.submitList(folders);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void setupRecycler() {
        binding.rvFolders.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = SlimAdapter.create().register(new SlimAdapter.SlimInjector<Folder>() {
                               @Override
                               public int onGetLayoutResource() {
                                   return R.layout.item_select_folder;
                               }

                               @Override
                               public void onInit(SlimAdapter.SlimViewHolder<Folder> holder) {
                                   // The row positions come from indexOf, which uses equals.
                                   // onBind, by contrast, checks identity, and the two agree when
                                   // the tapped item comes from the adapter's own data.
                                   holder.clicked(v -> {
                                       Folder prev = selectedFolder;
                                       selectedFolder = holder.itemData;
                                       // 刷新之前选中项和当前选中项
                                       if (prev != null) {
                                           adapter.notifyItemChanged(adapter.getData().indexOf(prev));
                                       }
                                       adapter.notifyItemChanged(adapter.getData().indexOf(selectedFolder));
                                   });
                               }

                               @Override
                               public void onBind(Folder data,
                                                  SlimAdapter.SlimViewHolder<Folder> holder) {
                                   boolean isSelected = selectedFolder == data;
                                          holder.with(R.id.tv_name, (view) -> {
                                               TextView tv = (TextView) view;
                                               // The name is shown as stored; unlike the move
                                               // dialog, an empty name has no unfiled fallback.
                                               tv.setText(data.name);
                                               tv.setTextColor(
                                                       TextUtils.isEmpty(data.color)
                                                       ? ContextCompat.getColor(
                                                               requireContext(),
                                                               R.color.font_primary)
                                                       : Color.parseColor(data.color));
                                           })
                                           .with(R.id.iv_icon, view -> {
                                               ImageView iv = (ImageView) view;
                                               // The icon is always the folder icon; an empty color
                                               // changes only the tint, to the default font color.
                                               iv.setImageResource(R.drawable.ic_drawer_folder);
                                               iv.setColorFilter(
                                                       TextUtils.isEmpty(data.color)
                                                       ? ContextCompat.getColor(requireContext(),
                                                               R.color.font_primary)
                                                       : Color.parseColor(data.color));
                                           })
                                             .visibility(R.id.iv_check,
                                                       isSelected ? View.VISIBLE : View.INVISIBLE);
                               }
                           })
                           .attachTo(binding.rvFolders);
    }

    private void setupClicks() {
        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnGetStarted.setOnClickListener(v -> {
            // The listener fires only when a folder is selected and a listener is set; the sheet
            // closes in every case.
            if (selectedFolder != null && listener != null) {
                listener.onFolderSelected(selectedFolder);
            }
            dismiss();
        });
    }
}
