/*
 * Presents the records from the activity-scoped AiAssistantViewModel as a single-choice list and
 * passes the chosen record to the listener when Get started is pressed. onCreateView builds the
 * adapter and the buttons, and onViewCreated then starts observing, so the adapter exists before
 * the first list arrives. selectedFile is shared by the observer, the row click handler and
 * onBind: the observer resets it, a click moves it, and onBind reads it to show the check mark. An
 * empty list clears the selection and disables the button.
 */
package com.obreren.ai.app.ui.main;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.pojo.RecordWithFolder;
import com.obreren.ai.app.databinding.DialogSelectFileBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.LocaleUtils;

public class SelectFileDialog extends RoundedBottomSheetDialogFragment {

    private DialogSelectFileBinding binding;
    private SlimAdapter adapter;
    /**
     * Null only while the list is empty or not yet loaded; otherwise the observer points it at a
     * record.
     */
    private RecordWithFolder selectedFile;
    private OnFileSelectedListener listener;

    public interface OnFileSelectedListener {

        void onFileSelected(RecordWithFolder file);
    }

    public static SelectFileDialog newInstance() {
        return new SelectFileDialog();
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogSelectFileBinding.inflate(inflater, container, false);
        setupRecycler();
        setupClicks();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AiAssistantViewModel viewModel = new ViewModelProvider(requireActivity()).get(
                AiAssistantViewModel.class);
        // 观察文件列表 LiveData
        viewModel.records.observe(getViewLifecycleOwner(), files -> {
            // Each emission selects the first record again and replaces any earlier pick, so the
            // button has a target whenever the list is non-empty.
            if (files.isEmpty()) {
                selectedFile = null;
                binding.tvEmpty.setVisibility(View.VISIBLE);
                binding.btnGetStarted.setEnabled(false);
            } else {
                selectedFile = files.get(0);
                binding.tvEmpty.setVisibility(View.GONE);
                binding.btnGetStarted.setEnabled(true);
            }
            // Submitted after selectedFile is set, so rows bound from this list already see the
            // new selection.
            adapter.submitList(files);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void setupRecycler() {
        binding.rvFiles.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = SlimAdapter.create().register(new SlimAdapter.SlimInjector<RecordWithFolder>() {
             // These values are looked up once, when the adapter is created, and reused for every
             // row instead of on each bind.
             final int recordChipTextColor = ContextCompat.getColor(requireContext(),
                                                                    R.color.secondary);
             final int recordChipBackground = ContextCompat.getColor(requireContext(),
                                                                       R.color.record_chip_background);
             final String unfiled = getString(R.string.unfiled);


                               @Override
                               public int onGetLayoutResource() {
                                   return R.layout.item_select_file;
                               }

                               @Override
                               public void onInit(SlimAdapter.SlimViewHolder<RecordWithFolder> holder) {
                                   // The previous pick is saved before reassigning so that both
                                   // the old row and the new row can be rebound; their positions
                                   // come from indexOf on the adapter's current data.
                                   holder.clicked(v -> {
                                       RecordWithFolder prev = selectedFile;
                                       selectedFile = holder.itemData;
                                       // 刷新之前选中项和当前选中项
                                       if (prev != null) {
                                           adapter.notifyItemChanged(adapter.getData().indexOf(prev));
                                       }
                                       adapter.notifyItemChanged(adapter.getData().indexOf(selectedFile));
                                   });
                               }

                               @Override
                               public void onBind(RecordWithFolder data,
                                                  SlimAdapter.SlimViewHolder<RecordWithFolder> holder) {
                                   // Compares by record id rather than by object, so a row still
                                   // matches the selection when it holds a different instance of
                                   // the same record.
                                   boolean isSelected = selectedFile != null && selectedFile.record.id.equals(
                                           data.record.id);
                                   holder.text(R.id.tv_file_title,
                                                      data.record.title)
                                             .text(R.id.tv_file_duration, DateUtils.formatDuration2(data.record.duration.intValue()))
                                           .text(R.id.tv_file_date,
                                                      DateUtils.dateToStr(data.record.recordTime, LocaleUtils.getLocaleDateTimePattern()))
                                                 .text(R.id.chip_folder,
                                                       TextUtils.isEmpty(data.folderName) ? unfiled : data.folderName)
                                                 .visibility(R.id.iv_status_tick,
                                                       TextUtils.isEmpty(data.record.tag) ? View.GONE : View.VISIBLE)
                                                 .visibility(R.id.iv_check,
                                                       isSelected ? View.VISIBLE : View.INVISIBLE)
                                           .with(R.id.chip_file_type, view -> {
                                               Chip chip = (Chip) view;
                                               chip.setChipBackgroundColor(
                                                       ColorStateList.valueOf(
                                                               recordChipBackground));
                                               chip.setTextColor(recordChipTextColor);
                                               // Shows the text after the last dot of the file
                                               // name, with opus shown as mp3. Example: "memo.opus"
                                               // gives "mp3" and "talk.wav" gives "wav". A name
                                               // with no dot shows the whole name, because
                                               // lastIndexOf returns -1 and substring then starts
                                               // at 0.
                                               chip.setText(data.record.fileName.substring(
                                                               data.record.fileName.lastIndexOf(
                                                                       ".") + 1)
                                                                               .replace("opus",
                                                                                        "mp3"));
                                           })
                                           .with(R.id.chip_group_tags, view -> {
                                               ChipGroup chipGroup = (ChipGroup) view;
                                               // Rows are reused, so the tag chips left from a
                                               // previous bind are removed before new ones are
                                               // added.
                                               chipGroup.removeAllViews();
                                               if (!TextUtils.isEmpty(data.record.tag)) {
                                                   // Tags are stored as one comma-separated string, so
                                                   // "work,idea" yields two chips. An empty tag leaves
                                                   // the group empty and also hides the status tick.
                                                   String[] tags = data.record.tag.split(",");
                                                   LayoutInflater inflater = LayoutInflater.from(
                                                           chipGroup.getContext());
                                                   for (String tag : tags) {
                                                       Chip chip = (Chip) inflater.inflate(
                                                               R.layout.item_chip_tag, chipGroup,
                                                               false);
                                                       chip.setText(tag);
                                                       chipGroup.addView(chip);
                                                   }
                                               }
                                           });
                               }
                           })
                           .attachTo(binding.rvFiles);
    }

    private void setupClicks() {
        binding.btnClose.setOnClickListener(v -> dismiss());
        // The listener fires only when a record is selected and a listener is set; the sheet
        // closes in every case.
        binding.btnGetStarted.setOnClickListener(v -> {
            if (selectedFile != null && listener != null) {
                listener.onFileSelected(selectedFile);
            }
            dismiss();
        });
    }

}
