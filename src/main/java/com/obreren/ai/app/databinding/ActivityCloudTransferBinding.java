/*
 * Binds the cloud transfer screen's views (delete and transfer buttons, empty-state layout, file
 * list and toolbar) to the final fields of one object. Both inflate overloads end in bind, which
 * resolves every view under the given root or throws; getRoot then returns that root for the
 * caller to place. Nothing is cached or updated after construction.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Binding for activity_cloud_transfer. Every field is non-null once bind returns.
 */
public final class ActivityCloudTransferBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnTransfer;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RecyclerView rvFile;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityCloudTransferBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnDelete, @NonNull MaterialButton btnTransfer,
      @NonNull LinearLayout layoutEmpty, @NonNull RecyclerView rvFile,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnTransfer = btnTransfer;
    this.layoutEmpty = layoutEmpty;
    this.rvFile = rvFile;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudTransferBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach, so the root gets no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, because with attachToRoot true inflate would return
    // the parent and bind would search the wrong view; addView places the root afterwards.
    View root = inflater.inflate(R.layout.activity_cloud_transfer, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudTransferBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in field order, which is alphabetical by id here; when several views are absent,
    // only the first is reported.
    missingId: {
      id = R.id.btn_delete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_transfer;
      MaterialButton btnTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnTransfer == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.rv_file;
      RecyclerView rvFile = ViewBindings.findChildViewById(rootView, id);
      if (rvFile == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root of another type fails here with
      // ClassCastException.
      return new ActivityCloudTransferBinding((ConstraintLayout) rootView, btnDelete, btnTransfer,
          layoutEmpty, rvFile, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, since each field is declared non-null and cannot be left
    // empty.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
