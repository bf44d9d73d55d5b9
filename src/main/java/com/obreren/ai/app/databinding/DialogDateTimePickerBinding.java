/*
 * Binds the dialog_date_time_picker layout to eleven child views: two buttons, a CalendarView, two
 * plain divider Views, a SwitchMaterial, a TimePicker and four TextViews. inflate builds the view
 * tree, may attach it to a parent and passes the root to bind. bind resolves the ids one after
 * another and stops at the first gap with a NullPointerException naming that id. The private
 * constructor means any returned binding has all twelve fields set.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.obreren.ai.app.R;

/**
 * Holds the views of R.layout.dialog_date_time_picker. The root must be a LinearLayout.
 */
public final class DialogDateTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final CalendarView calendarView;

  /**
   * Declared as plain View, so any view class under this id is accepted; only a missing id fails
   * the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final SwitchMaterial switchTime;

  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final TextView tvSelectedDate;

  @NonNull
  public final TextView tvSelectedTime;

  @NonNull
  public final TextView tvSetTimeLabel;

  @NonNull
  public final TextView tvTimeLabel;

  /**
   * Private, and called only from bind once every one of the eleven lookups has returned a view.
   */
  private DialogDateTimePickerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnConfirm,
      @NonNull CalendarView calendarView, @NonNull View divider, @NonNull View divider2,
      @NonNull SwitchMaterial switchTime, @NonNull TimePicker timePicker,
      @NonNull TextView tvSelectedDate, @NonNull TextView tvSelectedTime,
      @NonNull TextView tvSetTimeLabel, @NonNull TextView tvTimeLabel) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnConfirm = btnConfirm;
    this.calendarView = calendarView;
    this.divider = divider;
    this.divider2 = divider2;
    this.switchTime = switchTime;
    this.timePicker = timePicker;
    this.tvSelectedDate = tvSelectedDate;
    this.tvSelectedTime = tvSelectedTime;
    this.tvSetTimeLabel = tvSetTimeLabel;
    this.tvTimeLabel = tvTimeLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDateTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, so no LayoutParams come from the root's layout_ attributes
    // and the caller adds the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDateTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build LayoutParams for the root. Attaching happens
    // only through the addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_date_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDateTimePickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step assigns id before searching, so a break leaves id naming the failed view. If
      // calendar_view is missing, the error names calendar_view and the eight later ids are not
      // searched.
      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.calendar_view;
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      // The target type is View, so a view of any class under divider and divider2 is accepted;
      // only their absence stops bind.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.switch_time;
      // Typed lookups such as this SwitchMaterial and the TimePicker below cast on assignment, so
      // a view of another class under the id throws ClassCastException instead of the missing-view
      // error.
      SwitchMaterial switchTime = ViewBindings.findChildViewById(rootView, id);
      if (switchTime == null) {
        break missingId;
      }

      id = R.id.time_picker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.tv_selected_date;
      TextView tvSelectedDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedDate == null) {
        break missingId;
      }

      id = R.id.tv_selected_time;
      TextView tvSelectedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedTime == null) {
        break missingId;
      }

      id = R.id.tv_set_time_label;
      TextView tvSetTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSetTimeLabel == null) {
        break missingId;
      }

      id = R.id.tv_time_label;
      TextView tvTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeLabel == null) {
        break missingId;
      }

      // The root cast comes last; a root that is not a LinearLayout passes all eleven id checks
      // and then throws ClassCastException.
      return new DialogDateTimePickerBinding((LinearLayout) rootView, btnClose, btnConfirm,
          calendarView, divider, divider2, switchTime, timePicker, tvSelectedDate, tvSelectedTime,
          tvSetTimeLabel, tvTimeLabel);
    }
    // The numeric id becomes its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
