/*
 * Binds the dialog_share_secondary layout to typed fields. inflate creates the view tree and
 * passes its root to bind, which looks up six required views by id and hands them, with the root,
 * to the private constructor. The bound views are a close button, a confirm button, a LinearLayout
 * options container, a header divider, a NestedScrollView and a title. bind throws with the first
 * missing id rather than returning a partial binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class DialogShareSecondaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final MaterialButton btnConfirm;

  /**
   * Only the container itself is bound; any views it holds are reached through it, not through
   * fields of this class.
   */
  @NonNull
  public final LinearLayout containerOptions;

  @NonNull
  public final View dividerHeader;

  @NonNull
  public final NestedScrollView scrollOptions;

  @NonNull
  public final TextView tvTitle;

  private DialogShareSecondaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull MaterialButton btnConfirm,
      @NonNull LinearLayout containerOptions, @NonNull View dividerHeader,
      @NonNull NestedScrollView scrollOptions, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnConfirm = btnConfirm;
    this.containerOptions = containerOptions;
    this.dividerHeader = dividerHeader;
    this.scrollOptions = scrollOptions;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareSecondaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareSecondaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here, because an attached inflate would
    // return the parent instead of the root that bind needs.
    View root = inflater.inflate(R.layout.dialog_share_secondary, parent, false);
    // A true attachToParent needs a non-null parent for parent.addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareSecondaryBinding bind(@NonNull View rootView) {
    // On a missing view the block is left with id holding that view's ID.
    int id;
    missingId: {
      // If scroll_options is absent, the close button, confirm button, container and divider have
      // already been found but are discarded, and the message names scroll_options.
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

      id = R.id.container_options;
      LinearLayout containerOptions = ViewBindings.findChildViewById(rootView, id);
      if (containerOptions == null) {
        break missingId;
      }

      id = R.id.divider_header;
      View dividerHeader = ViewBindings.findChildViewById(rootView, id);
      if (dividerHeader == null) {
        break missingId;
      }

      id = R.id.scroll_options;
      NestedScrollView scrollOptions = ViewBindings.findChildViewById(rootView, id);
      if (scrollOptions == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type raises ClassCastException
      // even when all six lookups succeeded.
      return new DialogShareSecondaryBinding((ConstraintLayout) rootView, btnClose, btnConfirm,
          containerOptions, dividerHeader, scrollOptions, tvTitle);
    }
    // The resource name, such as com.obreren.ai.app:id/btn_confirm, identifies which layout entry is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
