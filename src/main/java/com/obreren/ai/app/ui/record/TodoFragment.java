package com.obreren.ai.app.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.RecordDetail;
import com.obreren.ai.app.data.entity.TodoItem;
import com.obreren.ai.app.databinding.FragmentTodoBinding;
import com.obreren.ai.app.ui.BaseFragment;
import com.obreren.ai.app.ui.widget.DateTimePickerDialog;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.LocaleUtils;

public class TodoFragment extends BaseFragment {

    private FragmentTodoBinding binding;
    private RecordDetailViewModel viewModel;
    private SlimAdapter adapter;

    /**
     * Item whose assignee is being edited, held between launching AddAssigneeActivity and
     * receiving its result; cleared only after a successful result.
     */
    private TodoItem pendingEditItem;

    /**
     * Registered as a field initializer so registration happens before the fragment starts, which
     * the activity result API requires.
     */
    private final ActivityResultLauncher<Intent> assigneeLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Needs an OK result, returned data and a pending item; a cancelled picker
                        // changes nothing.
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && pendingEditItem != null) {
                            pendingEditItem.assignee = result.getData().getStringExtra("extra_name");
                            viewModel.updateTodo(pendingEditItem);
                            pendingEditItem = null;
                            MobclickAgent.onEvent(requireContext(), "note_file_detail_todo_add_executor_success");
                        }
                    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentTodoBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        viewModel = new ViewModelProvider(requireActivity()).get(RecordDetailViewModel.class);
        binding.btnTranscribe.setOnClickListener(v -> {
            RecordDetail detail = viewModel.recordDetail.getValue();
            if (detail != null && detail.zjStatus == 2) {
                // The analytics event is picked from the button's current text, which
                // observeViewModel sets to regen_todos once a list or an error exists.
                MobclickAgent.onEvent(v.getContext(), TextUtils.equals(getString(R.string.regen_todos), ((Button) v).getText()) ? "note_todo_regenerate_click" : "note_todo_generate_click");
                viewModel.generateTodo();
            } else {
                // When zjStatus is not 2, the record goes to transcription first.
                viewModel.goTran();
            }
        });

        setupRecyclerView();
        observeViewModel();
    }

    private void setupRecyclerView() {
        binding.rvTodo.setLayoutManager(new LinearLayoutManager(requireContext()));

        // One injector builds every row; both colors are resolved once when the injector is
        // created.
        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<TodoItem>() {

                    private final int textColorP = ContextCompat.getColor(requireContext(), R.color.font_primary);
                    private final int textColorS = ContextCompat.getColor(requireContext(), R.color.font_secondary);

                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_todo;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<TodoItem> holder) {
                        // Listeners are attached once per view holder and read holder.itemData at
                        // click time, so a recycled row edits the item it currently shows.
                        holder.clicked(R.id.check_box, v -> {
                                    // The checkbox flips the item's completed flag in place, saves
                                    // it, and logs which way it was flipped.
                                    holder.itemData.completed = !holder.itemData.completed;
                                    viewModel.updateTodo(holder.itemData);
                                    MobclickAgent.onEvent(requireContext(), holder.itemData.completed ? "note_file_detail_todo_completion_click" : "note_file_detail_todo_cancel_completion_click");
                                })
                                .clicked(R.id.tv_date, v -> showDatePicker(holder.itemData))
                                .clicked(R.id.tv_assignee, v -> {
                                    pendingEditItem = holder.itemData;
                                    assigneeLauncher.launch(AddAssigneeActivity.createIntent(requireContext(), holder.itemData.assignee));
                                });
                    }

                    @Override
                    public void onBind(TodoItem todo, SlimAdapter.SlimViewHolder<TodoItem> holder) {
                        holder.text(R.id.tv_content, todo.content)
                                .checked(R.id.check_box, todo.completed);
                        holder.with(R.id.tv_date, v -> {
                            final TextView tvDate = (TextView) v;
                            // Empty dates and dates containing "-" show the add-date prompt; any
                            // other value must parse as a long millisecond timestamp, or parseLong
                            // throws.
                            if (TextUtils.isEmpty(todo.date) || todo.date.contains("-")) {
                                tvDate.setText(R.string.add_date);
                                tvDate.setTextColor(textColorS);
                                // OR adds the underline bit and AND with its complement removes
                                // it; both branches set it explicitly because a recycled view
                                // keeps the flags of its previous row.
                                tvDate.setPaintFlags(tvDate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            } else {
                                // includeTime decides whether the locale pattern shows the time as
                                // well or only the date.
                                tvDate.setText(DateUtils.dateToStr(Long.parseLong(todo.date), todo.includeTime ? LocaleUtils.getLocaleDateTimePattern() : LocaleUtils.getLocaleDatePattern()));
                                tvDate.setTextColor(textColorP);
                                tvDate.setPaintFlags(tvDate.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                            }
                        });
                        holder.with(R.id.tv_assignee, v -> {
                            final TextView tvAssignee = (TextView) v;
                            if (TextUtils.isEmpty(todo.assignee)) {
                                tvAssignee.setText(R.string.add_assignee);
                                tvAssignee.setTextColor(textColorS);
                                tvAssignee.setPaintFlags(tvAssignee.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            } else {
                                tvAssignee.setText(todo.assignee);
                                tvAssignee.setTextColor(textColorP);
                                tvAssignee.setPaintFlags(tvAssignee.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                            }
                        });
                        holder.with(R.id.tv_content, v -> {
                            final TextView tvContent = (TextView) v;
                            // Completed items are struck through in the secondary color; the flag
                            // is reset both ways for recycled views.
                            if (todo.completed) {
                                tvContent.setTextColor(textColorS);
                                tvContent.setPaintFlags(tvContent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                tvContent.setTextColor(textColorP);
                                tvContent.setPaintFlags(tvContent.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        });
                    }
                }).attachTo(binding.rvTodo);
    }

    /**
     * Opens the picker at the stored timestamp, or with no initial value when the date is unset; a
     * selection stores epoch milliseconds as a string with the includeTime flag and saves the
     * item.
     */
    private void showDatePicker(TodoItem item) {
        // Dates containing "-" are not timestamps and are shown as unset
        final DateTimePickerDialog dialog = DateTimePickerDialog.newInstance(true, TextUtils.isEmpty(item.date) || item.date.contains("-") ? null : Long.parseLong(item.date));
        dialog.setOnDateTimeSelectedListener((calendar, includeTime) -> {
            item.date = String.valueOf(calendar.getTime().getTime());
            item.includeTime = includeTime;
            viewModel.updateTodo(item);
            MobclickAgent.onEvent(requireContext(), "note_file_detail_todo_add_date_success");
        });
        dialog.show(getChildFragmentManager(), "TodoDatePicker");
    }

    private void observeViewModel() {
        viewModel.todoList.observe(getViewLifecycleOwner(), todoList -> {
            // A null list is treated like status 0: the intro and the generate button, with the
            // list hidden.
            if (todoList == null || todoList.status == 0) {
                binding.groupUntranscribed.setVisibility(View.VISIBLE);
                binding.groupBottom.setVisibility(View.VISIBLE);
                binding.groupError.setVisibility(View.GONE);
                binding.groupTranscribing.setVisibility(View.GONE);
                binding.rvTodo.setVisibility(View.GONE);
                binding.btnTranscribe.setText(R.string.go_todos);
            } else if (todoList.status == 1) {
                binding.groupUntranscribed.setVisibility(View.GONE);
                binding.groupBottom.setVisibility(View.GONE);
                binding.groupError.setVisibility(View.GONE);
                binding.groupTranscribing.setVisibility(View.VISIBLE);
                binding.rvTodo.setVisibility(View.GONE);
            } else if (todoList.status == 2) {
                binding.groupUntranscribed.setVisibility(View.GONE);
                binding.groupBottom.setVisibility(View.VISIBLE);
                binding.groupError.setVisibility(View.GONE);
                binding.groupTranscribing.setVisibility(View.GONE);
                binding.rvTodo.setVisibility(View.VISIBLE);
                // Only status 2 pushes items into the adapter; other states hide the list but
                // leave its last items in place.
                adapter.submitList(todoList.todoItems);
                binding.btnTranscribe.setText(R.string.regen_todos);
            } else {
                binding.groupUntranscribed.setVisibility(View.GONE);
                binding.groupBottom.setVisibility(View.VISIBLE);
                binding.groupError.setVisibility(View.VISIBLE);
                binding.groupTranscribing.setVisibility(View.GONE);
                binding.rvTodo.setVisibility(View.GONE);
                binding.btnTranscribe.setText(R.string.regen_todos);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the fragment does not hold the destroyed view hierarchy.
        binding = null;
    }
}
