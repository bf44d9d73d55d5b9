/*
 * Binds the dialog_buy_rec_point_note layout to typed fields. inflate builds the view tree, may
 * attach it to a parent, and hands the root to bind. bind looks up btn_buy, btn_close and
 * tv_maybe_later by id and throws on the first one it cannot find. The constructor is private, so
 * every instance has passed those checks and holds all four views.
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
 * Holds the views of R.layout.dialog_buy_rec_point_note. The root must be a LinearLayout.
 */
public final class DialogBuyRecPointNoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnBuy;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final TextView tvMaybeLater;

  /**
   * Private, so the only caller is bind, and only after each lookup has returned a view.
   */
  private DialogBuyRecPointNoteBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnBuy, @NonNull MaterialButton btnClose,
      @NonNull TextView tvMaybeLater) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.btnClose = btnClose;
    this.tvMaybeLater = tvMaybeLater;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBuyRecPointNoteBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is not attached and the inflater makes no LayoutParams from the
    // root's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBuyRecPointNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching so the inflater can size the root's
    // LayoutParams for it; attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_buy_rec_point_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBuyRecPointNoteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_buy;
      MaterialButton btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.tv_maybe_later;
      TextView tvMaybeLater = ViewBindings.findChildViewById(rootView, id);
      if (tvMaybeLater == null) {
        break missingId;
      }

      return new DialogBuyRecPointNoteBinding((LinearLayout) rootView, btnBuy, btnClose,
          tvMaybeLater);
    }
    // Reached only through a break, with id holding the first id not found: if btn_buy exists but
    // btn_close does not, id is R.id.btn_close and tv_maybe_later is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
