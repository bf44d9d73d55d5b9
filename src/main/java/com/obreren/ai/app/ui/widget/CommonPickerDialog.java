/*
 * Bottom-sheet picker that shows a mixed list of DictGroup headers, NoLoginDict rows and Dict rows
 * taken from the fragment arguments, with a text filter above it. Tapping a NoLoginDict row
 * reports it to the listener at once and closes the sheet. Dict rows instead move a single checked
 * mark, and the confirm button reports that mark. The cancel and confirm buttons appear only when
 * the list holds at least one Dict. Each keystroke in the filter rebuilds the shown list from the
 * full source list and drops group headers that are left empty.
 */
package com.obreren.ai.app.ui.widget;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.data.entity.DictGroup.Dict;
import com.obreren.ai.app.data.entity.DictGroup.NoLoginDict;
import com.obreren.ai.app.databinding.DialogCountryPickerBinding;
import com.obreren.ai.app.ui.widget.SlimAdapter.SlimInjector;
import com.obreren.ai.app.ui.widget.SlimAdapter.SlimViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonPickerDialog extends RoundedBottomSheetDialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DATA = "data";
    private static final String ARG_CHECKED = "checked";

    private DialogCountryPickerBinding binding;
    private String title;
    private SlimAdapter slimAdapter;
    private List<Serializable> sourceDataList;
    private Dict checked;
    private OnItemSelectedListener listener;

    public static CommonPickerDialog newInstance(String title, List<? extends Serializable> data) {
        // Opens with no row preselected.
        return newInstance(title, data, null);
    }

    public static CommonPickerDialog newInstance(String title, List<? extends Serializable> data, Dict checked) {
        CommonPickerDialog dialog = new CommonPickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        // The cast throws unless the list object itself implements Serializable, as ArrayList
        // does.
        args.putSerializable(ARG_DATA, (Serializable) data);
        args.putSerializable(ARG_CHECKED, checked);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            sourceDataList = (List<Serializable>) getArguments().getSerializable(ARG_DATA);
            // The stored preselection may not be the same instance as any list element. So the
            // element with the same dictKey is looked up and kept, because onBind marks the
            // checked row by identity (data == checked). If no key matches, checked stays null.
            Dict checked = (Dict) getArguments().getSerializable(ARG_CHECKED);
            if (checked != null && sourceDataList != null) {
                for (Serializable data : sourceDataList) {
                    if (data instanceof Dict) {
                        if (TextUtils.equals(((Dict) data).dictKey, checked.dictKey)) {
                            this.checked = (Dict) data;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogCountryPickerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // An empty or null title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(title)) {
            binding.tvTitle.setText(title);
        }
        initData();
        initEvents();
        // The buttons are shown and wired on the first Dict found. Confirm sends (null, checked)
        // and dismisses even when nothing is checked; in that case it reports nothing.
        for (Serializable datum : sourceDataList) {
            if (datum instanceof Dict) {
                binding.btnCancel.setVisibility(View.VISIBLE);
                binding.btnConfirm.setVisibility(View.VISIBLE);
                binding.btnCancel.setOnClickListener(v -> dismiss());
                binding.btnConfirm.setOnClickListener(v -> {
                    if (listener != null && checked != null) {
                        listener.onItemSelected(null, checked);
                    }
                    dismiss();
                });
                return;
            }
        }
        binding.btnCancel.setVisibility(View.GONE);
        binding.btnConfirm.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void initData() {
        binding.countryRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Registers one layout and binding for each of the three item types, then fills the
        // RecyclerView with the full unfiltered list.
        slimAdapter = SlimAdapter.create()
                .register(new SlimInjector<NoLoginDict>() {

                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_picker_no_login;
                    }

                    @Override
                    public void onInit(SlimViewHolder<NoLoginDict> holder) {
                        // A NoLoginDict pick is final: it reports (item, null) and closes the
                        // sheet without waiting for confirm.
                        holder.clicked(v -> {
                            if (listener != null) {
                                listener.onItemSelected(holder.itemData, null);
                            }
                            dismiss();
                        });
                    }

                    @Override
                    public void onBind(NoLoginDict data, SlimViewHolder<NoLoginDict> holder) {
                        holder.text(R.id.tv_name, data.dictValue)
                                .text(R.id.tv_value, data.dictKey);
                    }
                })
                .register(new SlimInjector<Dict>() {

                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_picker;
                    }

                    @Override
                    public void onInit(SlimViewHolder<Dict> holder) {
                        holder.clicked(v -> {
                            // isUse equal to false marks a disabled row that ignores taps; null
                            // counts as usable. The previous and new checked positions are both
                            // redrawn, so the tick and text weight move between the two rows.
                            if (holder.itemData.isUse != null && !holder.itemData.isUse) return;
                            if (checked != null) {
                                slimAdapter.notifyItemChanged(slimAdapter.getData().indexOf(checked));
                            }
                            checked = holder.itemData;
                            slimAdapter.notifyItemChanged(slimAdapter.getData().indexOf(checked));
                        });
                    }

                    @Override
                    public void onBind(Dict data, SlimViewHolder<Dict> holder) {
                        holder.with(R.id.tv_value, view -> {
                            TextView textView = (TextView) view;
                            // From API 28 the weight is set numerically on the current typeface,
                            // 500 for the checked row and 400 otherwise. Older versions fall back
                            // to bold or the default typeface.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                Typeface typeface = textView.getTypeface();
                                textView.setTypeface(Typeface.create(typeface, data == checked ? 500 : 400, false));
                            } else {
                                textView.setTypeface(data == checked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                            }
                            textView.setText(data.dictValue);
                            // Disabled rows, where isUse is false, use the disabled text colour,
                            // whatever their checked state.
                            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), data.isUse != null && !data.isUse ? R.color.font_disabled : R.color.font_primary));
                        }).visibility(R.id.iv_check, data == checked ? View.VISIBLE : View.INVISIBLE);
                    }
                })
                .register(new SlimInjector<DictGroup>() {

                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_picker_group;
                    }

                    @Override
                    public void onBind(DictGroup data, SlimViewHolder<DictGroup> holder) {
                        holder.text(R.id.tv_name, data.name);
                    }
                })
                .attachTo(binding.countryRv)
                .submitList(sourceDataList);
    }

    private void initEvents() {
        binding.ivClose.setOnClickListener(v -> dismiss());

        binding.filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every text change, working from the full source list, so deleting
                // characters brings rows back.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Matching is case-insensitive: both dictValue and the query are upper-cased before the
     * contains check. Rows with a null dictValue never match a non-empty query. Group headers are
     * all kept at first and pruned afterwards. For example, the query "ca" matches a Dict named
     * "Canada" but not one named "Peru".
     */
    private void filterData(String filterStr) {
        if (sourceDataList == null) {
            return;
        }

        List<Serializable> filterList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterList.addAll(sourceDataList);
        } else {
            for (Serializable data : sourceDataList) {
                if (data instanceof DictGroup) {
                    filterList.add(data);
                } else if (data instanceof NoLoginDict) {
                    String name = ((NoLoginDict) data).dictValue;
                    if (name != null && name.toUpperCase().contains(filterStr.toUpperCase())) {
                        filterList.add(data);
                    }
                } else if (data instanceof Dict) {
                    String name = ((Dict) data).dictValue;
                    if (name != null && name.toUpperCase().contains(filterStr.toUpperCase())) {
                        filterList.add(data);
                    }
                }
            }
        }

        // Drop group headers that have no items left under them
        int idx = 0;
        // idx is not advanced after a removal, because the next element has shifted into that
        // slot. For example, [G1, G2, D1, G3] loses G1 (followed by a group) and G3 (last),
        // leaving [G2, D1].
        while (idx < filterList.size()) {
            Serializable data = filterList.get(idx);
            if (data instanceof DictGroup) {
                if (idx + 1 == filterList.size() || filterList.get(idx + 1) instanceof DictGroup) {
                    filterList.remove(data);
                    continue;
                }
            }
            idx++;
        }

        // A new list is submitted each time, so sourceDataList itself is never altered by
        // filtering.
        slimAdapter.submitList(filterList);

        // The no-result panel is shown only when nothing, not even a header, survives the filter.
        if (filterList.isEmpty()) {
            binding.llNoResult.setVisibility(View.VISIBLE);
        } else {
            binding.llNoResult.setVisibility(View.GONE);
        }
    }

    /**
     * The two arguments are used one at a time: a NoLoginDict row sends (item, null), and the
     * confirm button sends (null, checked Dict).
     */
    public interface OnItemSelectedListener {
        void onItemSelected(NoLoginDict noLoginDict, Dict dict);
    }
}
