/*
 * Binds the dialog_usage_rules layout, whose root is a LinearLayout, to typed fields for a close
 * ImageButton, a MaterialButton and a title TextView. Both inflate overloads end in bind. bind
 * checks the three IDs in order and throws if any one is absent, so a returned binding always has
 * all three views.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class DialogUsageRulesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final MaterialButton btnGotIt;

  @NonNull
  public final TextView tvTitle;

  private DialogUsageRulesBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnClose,
      @NonNull MaterialButton btnGotIt, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnGotIt = btnGotIt;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUsageRulesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment. The caller must add getRoot() to a container
    // or hand it to a dialog itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUsageRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation. When attachToParent is true, it is added with
    // addView afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_usage_rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUsageRulesBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labelled block skips the constructor call. It lands on the error path
    // with id still set to the lookup that returned null.
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_got_it;
      MaterialButton btnGotIt = ViewBindings.findChildViewById(rootView, id);
      if (btnGotIt == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting to LinearLayout requires the layout's root to be that type; otherwise a
      // ClassCastException is thrown instead of the missing-view error.
      return new DialogUsageRulesBinding((LinearLayout) rootView, btnClose, btnGotIt, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
