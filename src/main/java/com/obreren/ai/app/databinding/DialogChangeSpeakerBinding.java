/*
 * Binds the dialog_change_speaker layout, whose root is a ConstraintLayout, to three buttons and
 * the rv_speakers RecyclerView. inflate creates the tree and may attach it to a parent; bind then
 * resolves each child by id and either builds the binding or throws naming the first id it did not
 * find. The private constructor means a returned binding always has every field set.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Binding for dialog_change_speaker. rv_speakers gets its layout manager from the layout.
 */
public final class DialogChangeSpeakerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnSwitch;

  @NonNull
  public final RecyclerView rvSpeakers;

  /**
   * Only bind calls this, after checking each argument for null.
   */
  private DialogChangeSpeakerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnClose,
      @NonNull MaterialButton btnSwitch, @NonNull RecyclerView rvSpeakers) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnClose = btnClose;
    this.btnSwitch = btnSwitch;
    this.rvSpeakers = rvSpeakers;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeSpeakerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeSpeakerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, lets the inflater build the root's LayoutParams; attachment is left
    // to the addView below.
    View root = inflater.inflate(R.layout.dialog_change_speaker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeSpeakerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in field order: btn_cancel, btn_close, btn_switch, rv_speakers. A layout
      // lacking both btn_close and rv_speakers reports only btn_close.
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_switch;
      MaterialButton btnSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitch == null) {
        break missingId;
      }

      id = R.id.rv_speakers;
      // A view with this id that is not a RecyclerView fails with ClassCastException on
      // assignment, not with the missing-view error.
      RecyclerView rvSpeakers = ViewBindings.findChildViewById(rootView, id);
      if (rvSpeakers == null) {
        break missingId;
      }

      // The cast comes after every lookup, so a non-ConstraintLayout root passes the id checks and
      // then throws ClassCastException.
      return new DialogChangeSpeakerBinding((ConstraintLayout) rootView, btnCancel, btnClose,
          btnSwitch, rvSpeakers);
    }
    // id still holds the value set just before the failed lookup, which is what the message names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
