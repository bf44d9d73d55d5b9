/*
 * Binds the activity_image_preview layout: a ConstraintLayout root holding a floating action
 * button and a zoomable image view from the PhotoView library. inflate produces the root and
 * passes it to bind. bind finds both views and throws a NullPointerException naming the first one
 * that is absent.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obreren.ai.app.R;

public final class ActivityImagePreviewBinding implements ViewBinding {
  /**
   * Returned by getRoot. The cast in bind makes this a ConstraintLayout or fails.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both public fields are non-null, because the constructor runs only after both lookups succeed.
   */
  @NonNull
  public final FloatingActionButton btnDelete;

  @NonNull
  public final PhotoView ivPreview;

  private ActivityImagePreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnDelete, @NonNull PhotoView ivPreview) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.ivPreview = ivPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's root rather than the parent. A given parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_image_preview, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent, or this throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagePreviewBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out and its ID is reported.
    int id;
    // If both views are missing, btn_delete is reported, since it is looked up first.
    missingId: {
      id = R.id.btn_delete;
      FloatingActionButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      PhotoView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      return new ActivityImagePreviewBinding((ConstraintLayout) rootView, btnDelete, ivPreview);
    }
    // getResourceName turns the failed ID into text for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
