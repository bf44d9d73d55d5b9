/*
 * Binds the dialog_edit_transcript layout, with a ConstraintLayout root, to three buttons, the
 * et_transcript_content field and the tv_char_count text. inflate creates the view tree, may
 * attach it to a parent, and calls bind. bind finds the five children in a fixed order and throws
 * on the first one missing. Because the constructor is private, each binding a caller holds has
 * every view present.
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
 * Binding for dialog_edit_transcript. Every field is non-null once bind returns.
 */
public final class DialogEditTranscriptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnNegative;

  @NonNull
  public final MaterialButton btnPositive;

  @NonNull
  public final EditText etTranscriptContent;

  @NonNull
  public final TextView tvCharCount;

  /**
   * Private; bind is its sole caller, and only after each lookup has returned a view.
   */
  private DialogEditTranscriptBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnNegative,
      @NonNull MaterialButton btnPositive, @NonNull EditText etTranscriptContent,
      @NonNull TextView tvCharCount) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.etTranscriptContent = etTranscriptContent;
    this.tvCharCount = tvCharCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditTranscriptBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no LayoutParams are built from the
    // root's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditTranscriptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent lets the inflater build LayoutParams for the root, while the attach flag
    // stays false. attachToParent true needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_edit_transcript, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditTranscriptBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Every lookup sets id first, so a break leaves id on the failed view. With
      // et_transcript_content missing, id is R.id.et_transcript_content and tv_char_count is never
      // searched.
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

      id = R.id.et_transcript_content;
      EditText etTranscriptContent = ViewBindings.findChildViewById(rootView, id);
      if (etTranscriptContent == null) {
        break missingId;
      }

      id = R.id.tv_char_count;
      // A view under tv_char_count that is not a TextView throws ClassCastException on this
      // assignment, before the null check.
      TextView tvCharCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCharCount == null) {
        break missingId;
      }

      // The root is cast after all five lookups pass; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new DialogEditTranscriptBinding((ConstraintLayout) rootView, btnClose, btnNegative,
          btnPositive, etTranscriptContent, tvCharCount);
    }
    // getResourceName gives the id's package:type/entry name, such as
    // com.obreren.ai.app:id/tv_char_count.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
