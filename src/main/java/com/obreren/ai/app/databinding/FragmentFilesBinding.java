/*
 * Holds typed references to the fragment_files layout: its ConstraintLayout root, an empty-state
 * LinearLayout, a RecyclerView and a SwipeRefreshLayout. inflate builds the tree and passes the
 * root to bind. bind looks up the three child ids in order and returns a complete instance, or
 * throws naming the first id it cannot find.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

public final class FragmentFilesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutEmptyState;

  /**
   * main is the root view itself, so it and rootView always refer to the same object.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final RecyclerView rvKnowledge;

  @NonNull
  public final SwipeRefreshLayout srlKnowledge;

  private FragmentFilesBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutEmptyState, @NonNull ConstraintLayout main,
      @NonNull RecyclerView rvKnowledge, @NonNull SwipeRefreshLayout srlKnowledge) {
    this.rootView = rootView;
    this.layoutEmptyState = layoutEmptyState;
    this.main = main;
    this.rvKnowledge = rvKnowledge;
    this.srlKnowledge = srlKnowledge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the call return the layout's root; attaching, if
    // requested, is done by hand on the next line and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.layout_empty_state;
      LinearLayout layoutEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyState == null) {
        break missingId;
      }

      // main comes from casting the root rather than from a lookup, so it can never be missing;
      // the cast throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.rv_knowledge;
      RecyclerView rvKnowledge = ViewBindings.findChildViewById(rootView, id);
      if (rvKnowledge == null) {
        break missingId;
      }

      id = R.id.srl_knowledge;
      SwipeRefreshLayout srlKnowledge = ViewBindings.findChildViewById(rootView, id);
      if (srlKnowledge == null) {
        break missingId;
      }

      return new FragmentFilesBinding((ConstraintLayout) rootView, layoutEmptyState, main,
          rvKnowledge, srlKnowledge);
    }
    // Reached only through break; id then holds the first of layout_empty_state, rv_knowledge and
    // srl_knowledge, checked in that order, that was not found, and its resource name goes into
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
