/*
 * Binds the dialog_feedback layout, with a ConstraintLayout root, to seven child views: two
 * buttons, three Chips, the et_feedback field and tv_char_count. inflate builds the view tree and
 * may attach it to a parent, then passes the root to bind. bind resolves the ids in field order
 * and throws a NullPointerException at the first one it cannot find. The private constructor means
 * a returned binding always holds all eight views.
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
import com.google.android.material.chip.Chip;
import com.obreren.ai.app.R;

/**
 * Binding for dialog_feedback. Every field is non-null once bind returns.
 */
public final class DialogFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnSubmit;

  /**
   * One of three Chips, each found under its own id; any of them missing stops bind.
   */
  @NonNull
  public final Chip chipFalse;

  @NonNull
  public final Chip chipHarmful;

  @NonNull
  public final Chip chipInsufficient;

  @NonNull
  public final EditText etFeedback;

  @NonNull
  public final TextView tvCharCount;

  /**
   * Private; bind calls it only after all seven lookups return views.
   */
  private DialogFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnSubmit, @NonNull Chip chipFalse,
      @NonNull Chip chipHarmful, @NonNull Chip chipInsufficient, @NonNull EditText etFeedback,
      @NonNull TextView tvCharCount) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnSubmit = btnSubmit;
    this.chipFalse = chipFalse;
    this.chipHarmful = chipHarmful;
    this.chipInsufficient = chipInsufficient;
    this.etFeedback = etFeedback;
    this.tvCharCount = tvCharCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent with no attach: the root is not attached and gets no
    // LayoutParams from its XML attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build the root's LayoutParams; attachment happens
    // only in the addView below. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFeedbackBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Order is btn_close, btn_submit, chip_false, chip_harmful, chip_insufficient, et_feedback,
      // tv_char_count. If chip_harmful and et_feedback are both absent, the error names
      // chip_harmful and the last three ids are not searched.
      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.chip_false;
      // The found view is cast to Chip on assignment; a view of another class with this id throws
      // ClassCastException instead of the missing-view error.
      Chip chipFalse = ViewBindings.findChildViewById(rootView, id);
      if (chipFalse == null) {
        break missingId;
      }

      id = R.id.chip_harmful;
      Chip chipHarmful = ViewBindings.findChildViewById(rootView, id);
      if (chipHarmful == null) {
        break missingId;
      }

      id = R.id.chip_insufficient;
      Chip chipInsufficient = ViewBindings.findChildViewById(rootView, id);
      if (chipInsufficient == null) {
        break missingId;
      }

      id = R.id.et_feedback;
      EditText etFeedback = ViewBindings.findChildViewById(rootView, id);
      if (etFeedback == null) {
        break missingId;
      }

      id = R.id.tv_char_count;
      TextView tvCharCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCharCount == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds; a root that is not a ConstraintLayout
      // throws ClassCastException at this point.
      return new DialogFeedbackBinding((ConstraintLayout) rootView, btnClose, btnSubmit, chipFalse,
          chipHarmful, chipInsufficient, etFeedback, tvCharCount);
    }
    // id still holds the value set before the failed lookup, so the message names the first absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
