/*
 * Binds the dialog_code_tip layout to two buttons and two TextViews. inflate makes the tree and
 * may attach it; bind then finds btn_close, btn_got_it, tv_email and tv_title in that order. If
 * one is missing, bind throws a NullPointerException that names it. Instances come only from bind,
 * so the fields are never null.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Holds the views of R.layout.dialog_code_tip. The root must be a LinearLayout.
 */
public final class DialogCodeTipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnGotIt;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; reached only from bind once all four views are found.
   */
  private DialogCodeTipBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnClose,
      @NonNull MaterialButton btnGotIt, @NonNull TextView tvEmail, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnGotIt = btnGotIt;
    this.tvEmail = tvEmail;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCodeTipBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root stays unattached and gets no LayoutParams from its XML layout_
    // attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCodeTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced false here so that addView below attaches the root; a true flag
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_code_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCodeTipBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup overwrites id before searching, so on a break id names the view that failed.
      // For example, if tv_email is absent, id is R.id.tv_email and tv_title is not searched.
      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_got_it;
      MaterialButton btnGotIt = ViewBindings.findChildViewById(rootView, id);
      if (btnGotIt == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here; a root of any other class throws ClassCastException
      // after the id checks pass.
      return new DialogCodeTipBinding((LinearLayout) rootView, btnClose, btnGotIt, tvEmail,
          tvTitle);
    }
    // Turns the numeric id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
