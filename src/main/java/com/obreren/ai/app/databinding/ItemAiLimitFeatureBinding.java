/*
 * Binds a feature tile layout, a ConstraintLayout with a background image, an icon, a title and a
 * description, to typed fields. inflate produces the root and delegates to bind. bind resolves
 * each child by id and fails fast with the name of the first absent one, so every returned binding
 * holds all four views.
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
 * All view references are final and set in the private constructor, so a binding stays tied to the
 * one inflated tile it was built from.
 */
public final class ItemAiLimitFeatureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvFeatureDesc;

  @NonNull
  public final TextView tvFeatureTitle;

  private ItemAiLimitFeatureBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBackground, @NonNull ImageView ivIcon, @NonNull TextView tvFeatureDesc,
      @NonNull TextView tvFeatureTitle) {
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.ivIcon = ivIcon;
    this.tvFeatureDesc = tvFeatureDesc;
    this.tvFeatureTitle = tvFeatureTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiLimitFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, leaving the root without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiLimitFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in the inflater call so that LayoutParams come from parent
    // while adding is done separately. Passing true for attachToParent with a null parent fails on
    // addView.
    View root = inflater.inflate(R.layout.item_ai_limit_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiLimitFeatureBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view is reported by name below.
    int id;
    // The order is background, icon, description, title. With the icon and title both missing, the
    // error names iv_icon, since the first null ends the block.
    missingId: {
      id = R.id.iv_background;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_feature_desc;
      TextView tvFeatureDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureDesc == null) {
        break missingId;
      }

      id = R.id.tv_feature_title;
      TextView tvFeatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureTitle == null) {
        break missingId;
      }

      // Requires the bound view itself to be a ConstraintLayout; a differently typed root throws
      // ClassCastException.
      return new ItemAiLimitFeatureBinding((ConstraintLayout) rootView, ivBackground, ivIcon,
          tvFeatureDesc, tvFeatureTitle);
    }
    // Reached only by a break, with id set to the failing lookup; getResourceName converts it for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
