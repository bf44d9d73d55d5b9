/*
 * Binds the dialog_wifi_transfer layout to eleven typed child views under a ConstraintLayout root.
 * These are two buttons, a nested ConstraintLayout, two plain Views and six TextViews. Callers
 * obtain the binding only through inflate or bind. bind looks up all eleven IDs in declaration
 * order, then builds the binding or throws. Every public field is final and non-null after
 * construction, so callers read them directly without null checks.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class DialogWifiTransferBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final MaterialButton btnExite;

  @NonNull
  public final ConstraintLayout clWifiTransferProgress;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView tvCurrentProgress;

  @NonNull
  public final TextView tvNoDisturb;

  @NonNull
  public final TextView tvNoDisturbDes;

  @NonNull
  public final TextView tvSummaryProgress;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, and reached only from bind once all eleven lookups have succeeded, so no field can be
   * null.
   */
  private DialogWifiTransferBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull MaterialButton btnExite,
      @NonNull ConstraintLayout clWifiTransferProgress, @NonNull View divider,
      @NonNull View divider2, @NonNull TextView textView3, @NonNull TextView tvCurrentProgress,
      @NonNull TextView tvNoDisturb, @NonNull TextView tvNoDisturbDes,
      @NonNull TextView tvSummaryProgress, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnExite = btnExite;
    this.clWifiTransferProgress = clWifiTransferProgress;
    this.divider = divider;
    this.divider2 = divider2;
    this.textView3 = textView3;
    this.tvCurrentProgress = tvCurrentProgress;
    this.tvNoDisturb = tvNoDisturb;
    this.tvNoDisturbDes = tvNoDisturbDes;
    this.tvSummaryProgress = tvSummaryProgress;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWifiTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWifiTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root itself. Attaching is then done
    // with addView when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_wifi_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWifiTransferBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run from btn_close to tv_title, and id is overwritten before each one. A break
    // therefore reports exactly the first ID that was not found, and any later missing IDs go
    // unreported in the same call.
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_exite;
      MaterialButton btnExite = ViewBindings.findChildViewById(rootView, id);
      if (btnExite == null) {
        break missingId;
      }

      id = R.id.cl_wifi_transfer_progress;
      ConstraintLayout clWifiTransferProgress = ViewBindings.findChildViewById(rootView, id);
      if (clWifiTransferProgress == null) {
        break missingId;
      }

      // divider and divider_2 are typed as plain View, so any view class with these IDs satisfies
      // the lookup.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider_2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      // The field name textView3 comes straight from this ID.
      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.tv_current_progress;
      TextView tvCurrentProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentProgress == null) {
        break missingId;
      }

      id = R.id.tv_no_disturb;
      TextView tvNoDisturb = ViewBindings.findChildViewById(rootView, id);
      if (tvNoDisturb == null) {
        break missingId;
      }

      id = R.id.tv_no_disturb_des;
      TextView tvNoDisturbDes = ViewBindings.findChildViewById(rootView, id);
      if (tvNoDisturbDes == null) {
        break missingId;
      }

      id = R.id.tv_summary_progress;
      TextView tvSummaryProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryProgress == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a ConstraintLayout, before the
      // binding is created.
      return new DialogWifiTransferBinding((ConstraintLayout) rootView, btnClose, btnExite,
          clWifiTransferProgress, divider, divider2, textView3, tvCurrentProgress, tvNoDisturb,
          tvNoDisturbDes, tvSummaryProgress, tvTitle);
    }
    // Converts the int ID to its resource name so the NullPointerException names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
