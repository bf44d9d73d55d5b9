/*
 * Gives typed access to the views of the activity_files_management layout through final fields, so
 * callers look each view up only once. The inflate methods inflate the layout, optionally attach
 * it to a parent, and then pass the root to bind. bind searches that root for ten required IDs and
 * hands the views it finds to the private constructor. bind throws if any ID is absent or if the
 * root is not a ConstraintLayout. The instance holds only these view references, all fixed when it
 * is built.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

public final class ActivityFilesManagementBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot. Its type comes from the cast in bind, so a layout
   * whose top view is another class fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields are final and never null, because bind calls the constructor only after
   * every lookup has returned a view.
   */
  @NonNull
  public final LinearLayout bottomEditNavigation;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final Button btnEditDone;

  @NonNull
  public final TextView btnMerge;

  @NonNull
  public final TextView btnMove;

  @NonNull
  public final TextView btnRename;

  @NonNull
  public final FrameLayout flCount;

  @NonNull
  public final LinearLayout layoutEmptyState;

  @NonNull
  public final RecyclerView rvFiles;

  @NonNull
  public final TextView tvSelectedCount;

  private ActivityFilesManagementBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomEditNavigation, @NonNull TextView btnDelete,
      @NonNull Button btnEditDone, @NonNull TextView btnMerge, @NonNull TextView btnMove,
      @NonNull TextView btnRename, @NonNull FrameLayout flCount,
      @NonNull LinearLayout layoutEmptyState, @NonNull RecyclerView rvFiles,
      @NonNull TextView tvSelectedCount) {
    this.rootView = rootView;
    this.bottomEditNavigation = bottomEditNavigation;
    this.btnDelete = btnDelete;
    this.btnEditDone = btnEditDone;
    this.btnMerge = btnMerge;
    this.btnMove = btnMove;
    this.btnRename = btnRename;
    this.flCount = flCount;
    this.layoutEmptyState = layoutEmptyState;
    this.rvFiles = rvFiles;
    this.tvSelectedCount = tvSelectedCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilesManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilesManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument is needed: passing true would make inflate return the parent instead of
    // the layout's root, and bind would then search the wrong view. A non-null parent still
    // supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_files_management, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFilesManagementBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out and its ID is reported.
    int id;
    // A break leaves the block with id still holding the lookup that failed. Lookups run in
    // field-name order, so if both btn_delete and rv_files are absent, btn_delete is the one
    // reported.
    missingId: {
      id = R.id.bottom_edit_navigation;
      LinearLayout bottomEditNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomEditNavigation == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_edit_done;
      Button btnEditDone = ViewBindings.findChildViewById(rootView, id);
      if (btnEditDone == null) {
        break missingId;
      }

      id = R.id.btn_merge;
      TextView btnMerge = ViewBindings.findChildViewById(rootView, id);
      if (btnMerge == null) {
        break missingId;
      }

      id = R.id.btn_move;
      TextView btnMove = ViewBindings.findChildViewById(rootView, id);
      if (btnMove == null) {
        break missingId;
      }

      id = R.id.btn_rename;
      TextView btnRename = ViewBindings.findChildViewById(rootView, id);
      if (btnRename == null) {
        break missingId;
      }

      id = R.id.fl_count;
      FrameLayout flCount = ViewBindings.findChildViewById(rootView, id);
      if (flCount == null) {
        break missingId;
      }

      id = R.id.layout_empty_state;
      LinearLayout layoutEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyState == null) {
        break missingId;
      }

      id = R.id.rv_files;
      RecyclerView rvFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvFiles == null) {
        break missingId;
      }

      id = R.id.tv_selected_count;
      TextView tvSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCount == null) {
        break missingId;
      }

      // This is reached only when all ten lookups found a view.
      return new ActivityFilesManagementBinding((ConstraintLayout) rootView, bottomEditNavigation,
          btnDelete, btnEditDone, btnMerge, btnMove, btnRename, flCount, layoutEmptyState, rvFiles,
          tvSelectedCount);
    }
    // Java keeps labels and variables in separate namespaces, so this local can share the block's
    // name. getResourceName turns the int ID into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
