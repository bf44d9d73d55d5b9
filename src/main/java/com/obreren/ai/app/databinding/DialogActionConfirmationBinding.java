/*
 * Binds a confirmation dialog whose LinearLayout root holds a title, a message, a close button, a
 * negative button and two positive buttons. Both inflate overloads load
 * R.layout.dialog_action_confirmation and end in bind. bind resolves six ids in a fixed order and
 * returns a binding only when each one is present. The first missing id is turned into a
 * NullPointerException message.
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
 * Holds the views of R.layout.dialog_action_confirmation. The root must be a LinearLayout.
 */
public final class DialogActionConfirmationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnNegative;

  @NonNull
  public final MaterialButton btnPositive;

  /**
   * A second positive button, which bind requires. DialogActionConfirmation2Binding's set of views
   * has no such button, so a layout without btn_positive2 cannot be bound by this class.
   */
  @NonNull
  public final MaterialButton btnPositive2;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  private DialogActionConfirmationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnNegative,
      @NonNull MaterialButton btnPositive, @NonNull MaterialButton btnPositive2,
      @NonNull TextView tvMessage, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.btnPositive2 = btnPositive2;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActionConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActionConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the root itself for bind. addView runs only when attachToParent
    // is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_action_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActionConfirmationBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves id pointing at that view and jumps past construction to the throw
    // below.
    missingId: {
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

      // Checked after btn_positive and before tv_message, so if both btn_positive2 and tv_message
      // are missing, btn_positive2 is the one reported.
      id = R.id.btn_positive2;
      MaterialButton btnPositive2 = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive2 == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast, not looked up, and must be a LinearLayout.
      return new DialogActionConfirmationBinding((LinearLayout) rootView, btnClose, btnNegative,
          btnPositive, btnPositive2, tvMessage, tvTitle);
    }
    // getResourceName converts the int id into a name such as package:id/btn_positive2 for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
