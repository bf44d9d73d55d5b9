/*
 * Lists a recording's marks (text notes, images and points) from the RecordDetailViewModel the
 * activity owns, or shows an empty layout when there are none. onViewCreated fetches the view
 * model and builds a SlimAdapter with one injector per mark class. It then observes
 * recordMarkList, and each emission is converted by mapToUiItems into objects of those three
 * classes before being submitted. Tapping an image thumbnail opens ImagePreviewActivity with a
 * shared-element transition from that thumbnail.
 */
package com.obreren.ai.app.ui.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.RecordMarkItem;
import com.obreren.ai.app.databinding.FragmentMarkBinding;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.util.ArrayList;
import java.util.List;

public class MarkFragment extends Fragment {

    private FragmentMarkBinding binding;
    /**
     * This is the same instance RecordDetailActivity uses, so one mark list drives both this list
     * and the activity's tab setup.
     */
    private RecordDetailViewModel viewModel;
    private SlimAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentMarkBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping to requireActivity() returns the instance the activity created with its factory,
        // which already carries the record id and title.
        viewModel = new ViewModelProvider(requireActivity()).get(RecordDetailViewModel.class);
        setupList();
        observeViewModel();
    }

    private void setupList() {
        binding.rvMarks.setLayoutManager(new LinearLayoutManager(getContext()));

        // Three injectors are registered, one each for the text, image and point item classes;
        // these are the only classes mapToUiItems produces.
        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<RecordMarkItem.RecordMarkTextItem>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_record_mark_text;
                    }

                    @Override
                    public void onBind(RecordMarkItem.RecordMarkTextItem data,
                                       SlimAdapter.SlimViewHolder<RecordMarkItem.RecordMarkTextItem> viewHolder) {
                        viewHolder.text(R.id.tv_timestamp, data.timeSpan)
                                .text(R.id.tv_content, data.content);
                    }
                })
                .register(new SlimAdapter.SlimInjector<RecordMarkItem.RecordMarkImageItem>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_record_mark_image;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<RecordMarkItem.RecordMarkImageItem> viewHolder) {
                        // The delete button is hidden, so this list only previews images. The
                        // click reads viewHolder.itemData when it fires, so a recycled holder
                        // opens whichever mark it currently shows.
                        viewHolder.visibility(R.id.btn_delete, View.GONE)
                                .clicked(R.id.iv_preview, v -> ImagePreviewActivity.start(
                                        requireActivity(), v,
                                        viewHolder.itemData.showFilePath,
                                        viewHolder.itemData.id,
                                        viewHolder.itemData.timeSpan));
                    }

                    @Override
                    public void onBind(RecordMarkItem.RecordMarkImageItem data,
                                       SlimAdapter.SlimViewHolder<RecordMarkItem.RecordMarkImageItem> viewHolder) {
                        viewHolder.text(R.id.tv_timestamp, data.timeSpan)
                                .with(R.id.iv_preview, view -> {
                                    ImageView imageView = (ImageView) view;
                                    // Every thumbnail carries the same name, but only the clicked
                                    // view is passed to start() as the shared element, so only
                                    // that one animates.
                                    imageView.setTransitionName("image_preview");
                                    // The camera icon appears both while the image loads and when
                                    // showFilePath fails to load.
                                    Glide.with(view)
                                            .load(data.showFilePath)
                                            .placeholder(R.drawable.ic_recording_camera)
                                            .error(R.drawable.ic_recording_camera)
                                            .into(imageView);
                                });
                    }
                })
                .register(new SlimAdapter.SlimInjector<RecordMarkItem.RecordMarkPointItem>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_record_mark_point;
                    }

                    @Override
                    public void onBind(RecordMarkItem.RecordMarkPointItem data, SlimAdapter.SlimViewHolder<RecordMarkItem.RecordMarkPointItem> viewHolder) {
                        viewHolder.text(R.id.tv_timestamp, data.timeSpan)
                                .text(R.id.tv_content, data.content);
                    }
                })
                .attachTo(binding.rvMarks);
    }

    private void observeViewModel() {
        viewModel.recordMarkList.observe(getViewLifecycleOwner(), marks -> {
            // A null list is handled the same as an empty one.
            boolean isEmpty = (marks == null || marks.isEmpty());
            if (isEmpty) {
                // Nothing is submitted on the empty path, so the adapter keeps its previous items
                // while hidden.
                binding.rvMarks.setVisibility(View.GONE);
                binding.layoutEmpty.setVisibility(View.VISIBLE);
            } else {
                binding.rvMarks.setVisibility(View.VISIBLE);
                binding.layoutEmpty.setVisibility(View.GONE);
                adapter.submitList(mapToUiItems(marks));
            }
        });
    }

    /**
     * Builds a fresh UI item for each stored mark according to its type. Type 1 becomes a text
     * item with content, type 2 an image item with showFilePath, and type 3 a point item with
     * content; all three copy id and timeSpan. Any other type is dropped, so source types [1, 4,
     * 2] yield two items, text then image.
     */
    private List<Object> mapToUiItems(List<RecordMarkItem> source) {
        List<Object> items = new ArrayList<>();
        for (RecordMarkItem item : source) {
            if (item.type == 1) {
                RecordMarkItem.RecordMarkTextItem uiItem = new RecordMarkItem.RecordMarkTextItem();
                uiItem.id = item.id;
                uiItem.timeSpan = item.timeSpan;
                uiItem.content = item.content;
                items.add(uiItem);
            } else if (item.type == 2) {
                RecordMarkItem.RecordMarkImageItem uiItem = new RecordMarkItem.RecordMarkImageItem();
                uiItem.id = item.id;
                uiItem.timeSpan = item.timeSpan;
                uiItem.showFilePath = item.showFilePath;
                items.add(uiItem);
            } else if (item.type == 3) {
                RecordMarkItem.RecordMarkPointItem uiItem = new RecordMarkItem.RecordMarkPointItem();
                uiItem.id = item.id;
                uiItem.timeSpan = item.timeSpan;
                uiItem.content = item.content;
                items.add(uiItem);
            }
        }
        return items;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the binding does not outlive the fragment's view.
        binding = null;
    }
}
