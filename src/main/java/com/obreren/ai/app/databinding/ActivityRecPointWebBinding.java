/*
 * Binds the layout with the copy-link button, demo image, toolbar and two text views to typed
 * fields. Either inflate overload ends in bind, which resolves the five children by id and either
 * builds the binding with all of them or throws naming the first one it could not find.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Callers read the public fields directly and use getRoot for the outermost view.
 */
public final class ActivityRecPointWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCopyLink;

  @NonNull
  public final ImageView ivRecWebDemo;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEnhanced;

  @NonNull
  public final TextView tvEnhancedDetail;

  private ActivityRecPointWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCopyLink, @NonNull ImageView ivRecWebDemo,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvEnhanced,
      @NonNull TextView tvEnhancedDetail) {
    this.rootView = rootView;
    this.btnCopyLink = btnCopyLink;
    this.ivRecWebDemo = ivRecWebDemo;
    this.toolbar = toolbar;
    this.tvEnhanced = tvEnhanced;
    this.tvEnhancedDetail = tvEnhancedDetail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecPointWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecPointWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attachToParent as false so only layout params come from parent; a true
    // flag then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_rec_point_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecPointWebBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Checked in this order, so an absent btn_copy_link is reported ahead of any later missing
      // id.
      id = R.id.btn_copy_link;
      MaterialButton btnCopyLink = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyLink == null) {
        break missingId;
      }

      id = R.id.iv_rec_web_demo;
      ImageView ivRecWebDemo = ViewBindings.findChildViewById(rootView, id);
      if (ivRecWebDemo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_enhanced;
      TextView tvEnhanced = ViewBindings.findChildViewById(rootView, id);
      if (tvEnhanced == null) {
        break missingId;
      }

      id = R.id.tv_enhanced_detail;
      TextView tvEnhancedDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvEnhancedDetail == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type fails this cast with
      // ClassCastException.
      return new ActivityRecPointWebBinding((ConstraintLayout) rootView, btnCopyLink, ivRecWebDemo,
          toolbar, tvEnhanced, tvEnhancedDetail);
    }
    // Turns the failing id into its full resource name, e.g. "com.obreren.ai.app:id/tv_enhanced",
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
