/*
 * Binds the dialog_edit_speaker_name layout, with a ConstraintLayout root, to three buttons, the
 * et_speaker_name field and the tv_dialog_title text. Both inflate overloads end in bind. bind
 * checks five ids in field order and throws a NullPointerException naming the first one it cannot
 * find. Objects come only from bind, through the private constructor.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Binding for dialog_edit_speaker_name. Every field is non-null once bind returns.
 */
public final class DialogEditSpeakerNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnNegative;

  @NonNull
  public final MaterialButton btnPositive;

  @NonNull
  public final EditText etSpeakerName;

  @NonNull
  public final TextView tvDialogTitle;

  /**
   * Only bind calls this, with arguments it has already checked for null.
   */
  private DialogEditSpeakerNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnNegative,
      @NonNull MaterialButton btnPositive, @NonNull EditText etSpeakerName,
      @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.etSpeakerName = etSpeakerName;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditSpeakerNameBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is neither attached nor given LayoutParams from its XML, so the
    // caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditSpeakerNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed on as false; the root is attached by the addView below, which needs
    // a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.dialog_edit_speaker_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditSpeakerNameBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Search order is btn_close, btn_negative, btn_positive, et_speaker_name, tv_dialog_title.
      // If only btn_positive and tv_dialog_title are missing, the error names btn_positive.
      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_negative;
      MaterialButton btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      MaterialButton btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.et_speaker_name;
      // The assignment casts the found view to EditText, so a view of another class under this id
      // throws ClassCastException instead of reaching the null check.
      EditText etSpeakerName = ViewBindings.findChildViewById(rootView, id);
      if (etSpeakerName == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // The root is cast after all lookups, so a root of the wrong class fails here with
      // ClassCastException.
      return new DialogEditSpeakerNameBinding((ConstraintLayout) rootView, btnClose, btnNegative,
          btnPositive, etSpeakerName, tvDialogTitle);
    }
    // id holds the value assigned just before the failing lookup; getResourceName turns it into a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
