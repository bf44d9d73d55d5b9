/*
 * Keeps typed references to each view of the dialog_folder_editor layout, so callers skip repeated
 * id lookups. An instance comes from inflate, which builds the layout and hands its root to bind,
 * or from bind alone when the view tree already exists. bind resolves every id before the object
 * is built, so it either returns an instance whose public fields are all non-null or throws. The
 * root card stays private and is reached only through getRoot.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

/**
 * Instances never change: every reference is final and set once by the private constructor, which
 * only bind calls.
 */
public final class DialogFolderEditorBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final MaterialButton btnConfirm;

  /**
   * The seven colour cards, colorOption0 through colorOption6, are separate fields rather than a
   * collection, so code that handles them as a group must name each one.
   */
  @NonNull
  public final MaterialCardView colorOption0;

  @NonNull
  public final MaterialCardView colorOption1;

  @NonNull
  public final MaterialCardView colorOption2;

  @NonNull
  public final MaterialCardView colorOption3;

  @NonNull
  public final MaterialCardView colorOption4;

  @NonNull
  public final MaterialCardView colorOption5;

  @NonNull
  public final MaterialCardView colorOption6;

  @NonNull
  public final View divider;

  @NonNull
  public final View dividerAfter;

  @NonNull
  public final View dividerBefore;

  @NonNull
  public final EditText etFolderName;

  @NonNull
  public final HorizontalScrollView layoutColorOptions;

  @NonNull
  public final TextView tvColorLabel;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvNameLabel;

  /**
   * Private so that every instance passes through bind, which has already rejected any null
   * argument.
   */
  private DialogFolderEditorBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnClose, @NonNull MaterialButton btnConfirm,
      @NonNull MaterialCardView colorOption0, @NonNull MaterialCardView colorOption1,
      @NonNull MaterialCardView colorOption2, @NonNull MaterialCardView colorOption3,
      @NonNull MaterialCardView colorOption4, @NonNull MaterialCardView colorOption5,
      @NonNull MaterialCardView colorOption6, @NonNull View divider, @NonNull View dividerAfter,
      @NonNull View dividerBefore, @NonNull EditText etFolderName,
      @NonNull HorizontalScrollView layoutColorOptions, @NonNull TextView tvColorLabel,
      @NonNull TextView tvDialogTitle, @NonNull TextView tvNameLabel) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnConfirm = btnConfirm;
    this.colorOption0 = colorOption0;
    this.colorOption1 = colorOption1;
    this.colorOption2 = colorOption2;
    this.colorOption3 = colorOption3;
    this.colorOption4 = colorOption4;
    this.colorOption5 = colorOption5;
    this.colorOption6 = colorOption6;
    this.divider = divider;
    this.dividerAfter = dividerAfter;
    this.dividerBefore = dividerBefore;
    this.etFolderName = etFolderName;
    this.layoutColorOptions = layoutColorOptions;
    this.tvColorLabel = tvColorLabel;
    this.tvDialogTitle = tvDialogTitle;
    this.tvNameLabel = tvNameLabel;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFolderEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params, and the
    // returned view is attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFolderEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that match it; attaching
    // is left to the explicit addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_folder_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFolderEditorBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // A null lookup leaves this labelled block, skipping construction and falling through to the
    // throw. Lookups run in alphabetical order of id, so if btn_close and tv_name_label are both
    // missing, the error names btn_close.
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.color_option_0;
      MaterialCardView colorOption0 = ViewBindings.findChildViewById(rootView, id);
      if (colorOption0 == null) {
        break missingId;
      }

      id = R.id.color_option_1;
      MaterialCardView colorOption1 = ViewBindings.findChildViewById(rootView, id);
      if (colorOption1 == null) {
        break missingId;
      }

      id = R.id.color_option_2;
      MaterialCardView colorOption2 = ViewBindings.findChildViewById(rootView, id);
      if (colorOption2 == null) {
        break missingId;
      }

      id = R.id.color_option_3;
      MaterialCardView colorOption3 = ViewBindings.findChildViewById(rootView, id);
      if (colorOption3 == null) {
        break missingId;
      }

      id = R.id.color_option_4;
      MaterialCardView colorOption4 = ViewBindings.findChildViewById(rootView, id);
      if (colorOption4 == null) {
        break missingId;
      }

      id = R.id.color_option_5;
      MaterialCardView colorOption5 = ViewBindings.findChildViewById(rootView, id);
      if (colorOption5 == null) {
        break missingId;
      }

      id = R.id.color_option_6;
      MaterialCardView colorOption6 = ViewBindings.findChildViewById(rootView, id);
      if (colorOption6 == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider_after;
      View dividerAfter = ViewBindings.findChildViewById(rootView, id);
      if (dividerAfter == null) {
        break missingId;
      }

      id = R.id.divider_before;
      View dividerBefore = ViewBindings.findChildViewById(rootView, id);
      if (dividerBefore == null) {
        break missingId;
      }

      id = R.id.et_folder_name;
      EditText etFolderName = ViewBindings.findChildViewById(rootView, id);
      if (etFolderName == null) {
        break missingId;
      }

      id = R.id.layout_color_options;
      HorizontalScrollView layoutColorOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutColorOptions == null) {
        break missingId;
      }

      id = R.id.tv_color_label;
      TextView tvColorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvColorLabel == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_name_label;
      TextView tvNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNameLabel == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a MaterialCardView throws
      // ClassCastException here even when every child was found.
      return new DialogFolderEditorBinding((MaterialCardView) rootView, btnClose, btnConfirm,
          colorOption0, colorOption1, colorOption2, colorOption3, colorOption4, colorOption5,
          colorOption6, divider, dividerAfter, dividerBefore, etFolderName, layoutColorOptions,
          tvColorLabel, tvDialogTitle, tvNameLabel);
    }
    // getResourceName turns the numeric id into its full name, so a missing et_folder_name is
    // reported as <package>:id/et_folder_name rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
