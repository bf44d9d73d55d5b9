/*
 * Binds a dialog layout holding a close button, five check mark images and five row containers to
 * typed fields. The inflate overloads build the tree and call bind. bind looks up all eleven ids
 * below the root in field order and throws at the first one missing. Fields with the same digit
 * come from separate lookups, and nothing here ties a row to its check mark.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Binding for dialog_select_mic_gain. Row i and check mark i stand for gain value i.
 */
public final class DialogSelectMicGainBinding implements ViewBinding {
  /**
   * The same LinearLayout that bind received, exposed by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  /**
   * The check marks 0 through 4 are plain ImageViews. Nothing in this binding shows or hides them.
   */
  @NonNull
  public final ImageView ivChecked0;

  @NonNull
  public final ImageView ivChecked1;

  @NonNull
  public final ImageView ivChecked2;

  @NonNull
  public final ImageView ivChecked3;

  @NonNull
  public final ImageView ivChecked4;

  /**
   * The rows share the root's type, LinearLayout, but they are distinct views found below the
   * root.
   */
  @NonNull
  public final LinearLayout row0;

  @NonNull
  public final LinearLayout row1;

  @NonNull
  public final LinearLayout row2;

  @NonNull
  public final LinearLayout row3;

  @NonNull
  public final LinearLayout row4;

  /**
   * Private, and takes twelve arguments in field order. bind is the only place that calls it.
   */
  private DialogSelectMicGainBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull ImageView ivChecked0,
      @NonNull ImageView ivChecked1, @NonNull ImageView ivChecked2, @NonNull ImageView ivChecked3,
      @NonNull ImageView ivChecked4, @NonNull LinearLayout row0, @NonNull LinearLayout row1,
      @NonNull LinearLayout row2, @NonNull LinearLayout row3, @NonNull LinearLayout row4) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.ivChecked0 = ivChecked0;
    this.ivChecked1 = ivChecked1;
    this.ivChecked2 = ivChecked2;
    this.ivChecked3 = ivChecked3;
    this.ivChecked4 = ivChecked4;
    this.row0 = row0;
    this.row1 = row1;
    this.row2 = row2;
    this.row3 = row3;
    this.row4 = row4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectMicGainBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so no layout params are generated for the root and it is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectMicGainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached so the root itself comes back. Attaching is done by addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_select_mic_gain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectMicGainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The lookup order follows the field order: the close button, then check marks 0 to 4, then
      // rows 0 to 4. Example: if row_2 is missing, eight lookups succeed, row_3 and row_4 are
      // never searched, and the message names row_2.
      id = R.id.iv_checked_0;
      ImageView ivChecked0 = ViewBindings.findChildViewById(rootView, id);
      if (ivChecked0 == null) {
        break missingId;
      }

      id = R.id.iv_checked_1;
      ImageView ivChecked1 = ViewBindings.findChildViewById(rootView, id);
      if (ivChecked1 == null) {
        break missingId;
      }

      id = R.id.iv_checked_2;
      ImageView ivChecked2 = ViewBindings.findChildViewById(rootView, id);
      if (ivChecked2 == null) {
        break missingId;
      }

      id = R.id.iv_checked_3;
      ImageView ivChecked3 = ViewBindings.findChildViewById(rootView, id);
      if (ivChecked3 == null) {
        break missingId;
      }

      id = R.id.iv_checked_4;
      ImageView ivChecked4 = ViewBindings.findChildViewById(rootView, id);
      if (ivChecked4 == null) {
        break missingId;
      }

      id = R.id.row_0;
      LinearLayout row0 = ViewBindings.findChildViewById(rootView, id);
      if (row0 == null) {
        break missingId;
      }

      id = R.id.row_1;
      LinearLayout row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }

      id = R.id.row_2;
      LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
      if (row2 == null) {
        break missingId;
      }

      id = R.id.row_3;
      LinearLayout row3 = ViewBindings.findChildViewById(rootView, id);
      if (row3 == null) {
        break missingId;
      }

      id = R.id.row_4;
      LinearLayout row4 = ViewBindings.findChildViewById(rootView, id);
      if (row4 == null) {
        break missingId;
      }

      // Reached only when all eleven views were found. The cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new DialogSelectMicGainBinding((LinearLayout) rootView, btnClose, ivChecked0,
          ivChecked1, ivChecked2, ivChecked3, ivChecked4, row0, row1, row2, row3, row4);
    }
    // getResourceName gives the package:type/entry string, so the message ends with something like
    // id/row_2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
