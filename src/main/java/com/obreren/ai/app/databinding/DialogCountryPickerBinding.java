/*
 * Binds the dialog_country_picker layout to its seven child views: two buttons, the country_rv
 * list, the filter_edit text field, the iv_close image, the ll_no_result container and tv_title.
 * inflate creates the view tree and may attach it to a parent, then calls bind. bind resolves each
 * id in field order and throws at the first one it cannot find. The constructor is private, so
 * every binding a caller gets holds all eight views.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Holds the views of R.layout.dialog_country_picker. The root must be a LinearLayout.
 */
public final class DialogCountryPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final RecyclerView countryRv;

  @NonNull
  public final EditText filterEdit;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout llNoResult;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind invokes this, after each of its seven lookups has returned a view.
   */
  private DialogCountryPickerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnConfirm,
      @NonNull RecyclerView countryRv, @NonNull EditText filterEdit, @NonNull ImageView ivClose,
      @NonNull LinearLayout llNoResult, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.countryRv = countryRv;
    this.filterEdit = filterEdit;
    this.ivClose = ivClose;
    this.llNoResult = llNoResult;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCountryPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCountryPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given so the inflater can build the root's LayoutParams, but attaching is done
    // by addView below. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_country_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCountryPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups stop at the first null. A layout missing filter_edit and tv_title fails with
      // filter_edit, and iv_close, ll_no_result and tv_title are not searched.
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.country_rv;
      // The generic lookup casts to RecyclerView on assignment, so a view of another class under
      // country_rv throws ClassCastException instead of failing the null check.
      RecyclerView countryRv = ViewBindings.findChildViewById(rootView, id);
      if (countryRv == null) {
        break missingId;
      }

      id = R.id.filter_edit;
      EditText filterEdit = ViewBindings.findChildViewById(rootView, id);
      if (filterEdit == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_no_result;
      LinearLayout llNoResult = ViewBindings.findChildViewById(rootView, id);
      if (llNoResult == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups succeed; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new DialogCountryPickerBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          countryRv, filterEdit, ivClose, llNoResult, tvTitle);
    }
    // id holds the last value assigned before the break, so the message names the view whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
