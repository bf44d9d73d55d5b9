/*
 * Binds a menu row layout, a ConstraintLayout with an arrow, an icon, a title and a value, to
 * typed fields. inflate creates the row and hands it to bind. bind checks the four children in a
 * fixed order and throws on the first one missing, so a returned binding has no null field.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

/**
 * Fields are assigned only in the private constructor; instances come from inflate or bind and
 * never change their views afterwards.
 */
public final class ItemAboutMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivMenuArrow;

  @NonNull
  public final ImageView ivMenuIcon;

  @NonNull
  public final TextView tvMenuTitle;

  @NonNull
  public final TextView tvMenuValue;

  private ItemAboutMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivMenuArrow, @NonNull ImageView ivMenuIcon, @NonNull TextView tvMenuTitle,
      @NonNull TextView tvMenuValue) {
    this.rootView = rootView;
    this.ivMenuArrow = ivMenuArrow;
    this.ivMenuIcon = ivMenuIcon;
    this.tvMenuTitle = tvMenuTitle;
    this.tvMenuValue = tvMenuValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAboutMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attach, so the root's XML layout attributes are not turned
    // into LayoutParams until the row is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAboutMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent while passing false lets the inflater build params for that parent without
    // adding the view. The explicit addView then runs only when asked, and it needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_about_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAboutMenuBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view is reported by name below.
    int id;
    // Lookups run arrow, icon, title, value. If both title and value are absent, only
    // tv_menu_title is reported, because the block breaks at the first null.
    missingId: {
      id = R.id.iv_menu_arrow;
      ImageView ivMenuArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivMenuArrow == null) {
        break missingId;
      }

      id = R.id.iv_menu_icon;
      ImageView ivMenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMenuIcon == null) {
        break missingId;
      }

      id = R.id.tv_menu_title;
      TextView tvMenuTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuTitle == null) {
        break missingId;
      }

      id = R.id.tv_menu_value;
      TextView tvMenuValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuValue == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout here, or the cast throws ClassCastException before any
      // binding exists.
      return new ItemAboutMenuBinding((ConstraintLayout) rootView, ivMenuArrow, ivMenuIcon,
          tvMenuTitle, tvMenuValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception message carries the full resource name of the first missing id rather than the
    // raw integer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
