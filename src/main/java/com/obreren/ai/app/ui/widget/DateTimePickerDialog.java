/*
 * Shows a bottom sheet where the user picks a date on a calendar and, optionally, a 24-hour time,
 * with every change written into one shared Calendar. newInstance stores the include-time flag and
 * an optional initial time in epoch millis as arguments. setupUI, run from onViewCreated, reads
 * those arguments, seeds the Calendar and the two labels, and wires the calendar, time picker and
 * switch listeners to update that Calendar in place. Confirm hands that same Calendar, plus
 * whether a time was chosen, to the listener and then dismisses. onStart opens the sheet fully
 * expanded.
 */
package com.obreren.ai.app.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obreren.ai.app.databinding.DialogDateTimePickerBinding;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.LocaleUtils;

import java.util.Calendar;

/**
 * 日期时间选择弹窗
 * 包含日历和时间选择器
 */
public class DateTimePickerDialog extends RoundedBottomSheetDialogFragment {

    private DialogDateTimePickerBinding binding;
    private OnDateTimeSelectedListener listener;
    /**
     * Starts at the current moment, is overwritten by the initial time if one is supplied, then is
     * changed by each picker change; the listener receives this same object.
     */
    private final Calendar calendar = Calendar.getInstance();
    private static final String ARG_INITIAL_TIME = "initial_time";

    public static DateTimePickerDialog newInstance(boolean showSetTime, Long initialTime) {
        DateTimePickerDialog dialog = new DateTimePickerDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_INCLUDE_TIME, showSetTime);
        // A null initial time leaves the key absent, which setupUI reads as -1, meaning no preset.
        if (initialTime != null) {
            args.putLong(ARG_INITIAL_TIME, initialTime);
        }
        dialog.setArguments(args);
        return dialog;
    }

    private static final String ARG_INCLUDE_TIME = "include_time";

    public void setOnDateTimeSelectedListener(OnDateTimeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogDateTimePickerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI();
    }

    private void setupUI() {
        // With no arguments the time section is shown, and with arguments a missing flag also
        // defaults to true.
        boolean includeTime = getArguments() == null || getArguments().getBoolean(ARG_INCLUDE_TIME, true);
        // -1 means no initial time, so the Calendar keeps the current moment.
        long initialTime = getArguments() != null ? getArguments().getLong(ARG_INITIAL_TIME, -1) : -1;
        if (initialTime != -1) {
            calendar.setTimeInMillis(initialTime);
        }

        // 关闭按钮
        binding.btnClose.setOnClickListener(v -> dismiss());

        // 确认按钮
        binding.btnConfirm.setOnClickListener(v -> {
            if (listener != null) {
                // The time counts only when the time section is shown and the switch is on; with
                // the switch off, the Calendar still carries whatever hour and minute it holds.
                listener.onDateTimeSelected(calendar, includeTime && binding.switchTime.isChecked());
            }
            dismiss();
        });

        // 设置初始日期
        String dateStr = DateUtils.dateToStr(calendar.getTime(), LocaleUtils.getLocaleDatePattern());
        binding.tvSelectedDate.setText(dateStr);

        // 设置初始时间
        String timeStr = DateUtils.dateToStr(calendar.getTime(), "HH:mm");
        binding.tvSelectedTime.setText(timeStr);

        // 日历选择
        binding.calendarView.setDate(calendar.getTimeInMillis());
        // month arrives zero-based, matching Calendar.MONTH, so it is set directly; hour and
        // minute are left as they are.
        binding.calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String selectedDate = DateUtils.dateToStr(calendar.getTime(), LocaleUtils.getLocaleDatePattern());
            binding.tvSelectedDate.setText(selectedDate);
        });

        // Date-only mode hides every time-related view and returns before the time listeners are
        // attached, so the Calendar's hour and minute stay at their starting values.
        if (!includeTime) {
            binding.divider.setVisibility(View.GONE);
            binding.tvTimeLabel.setVisibility(View.GONE);
            binding.tvSelectedTime.setVisibility(View.GONE);
            binding.timePicker.setVisibility(View.GONE);
            binding.divider2.setVisibility(View.GONE);
            binding.tvSetTimeLabel.setVisibility(View.GONE);
            binding.switchTime.setVisibility(View.GONE);
            return;
        }

        // 时间选择器 (24小时制)
        binding.timePicker.setIs24HourView(true);
        // The picker is seeded before its listener is attached, so these setters never reach the
        // Calendar-updating code below.
        binding.timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        binding.timePicker.setMinute(calendar.get(Calendar.MINUTE));

        binding.timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            String selectedTime = DateUtils.dateToStr(calendar.getTime(), "HH:mm");
            binding.tvSelectedTime.setText(selectedTime);
        });

        // 开关逻辑
        binding.switchTime.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A disabled, half-transparent picker shows that the time is not part of the result.
            binding.timePicker.setEnabled(isChecked);
            binding.timePicker.setAlpha(isChecked ? 1.0f : 0.5f);
        });
        
        // The switch starts on only when an initial time was passed. Enabled state and alpha are
        // also set directly, because setChecked(false) on a switch that is already unchecked does
        // not fire the listener above.
        boolean hasInitialTime = initialTime != -1;
        binding.switchTime.setChecked(hasInitialTime);
        binding.timePicker.setEnabled(hasInitialTime);
        binding.timePicker.setAlpha(hasInitialTime ? 1.0f : 0.5f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding once the view is gone; the listeners that use binding belong to that
        // destroyed view.
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the dialog made by the parent class to be a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                com.google.android.material.bottomsheet.BottomSheetBehavior<FrameLayout> behavior = com.google.android.material.bottomsheet.BottomSheetBehavior.from(bottomSheet);
                // Fully expanded and with the collapsed state skipped, the calendar and time
                // picker are not cut off at peek height, and dragging down hides the sheet instead
                // of collapsing it.
                behavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
            }
        }
    }

    /**
     * Receives the shared Calendar and whether its hour and minute were chosen by the user.
     */
    public interface OnDateTimeSelectedListener {
        void onDateTimeSelected(Calendar calendar, boolean includeTime);
    }
}
