/*
 * Keeps the custom terms screen's save button, terms list and toolbar from one inflated layout.
 * Both inflate forms feed the new root to bind, which looks up the three views in order and
 * returns the binding, or throws for the first one it lacks.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
 * Holds the views of R.layout.activity_custom_terms. The root must be a ConstraintLayout.
 */
public final class ActivityCustomTermsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final RecyclerView rvTerms;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private: only bind creates an instance, after checking all three views.
   */
  private ActivityCustomTermsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSave, @NonNull RecyclerView rvTerms,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.rvTerms = rvTerms;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomTermsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the returned view is the layout root that bind expects,
    // not the parent.
    View root = inflater.inflate(R.layout.activity_custom_terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomTermsBinding bind(@NonNull View rootView) {
    int id;
    // Checks run btn_save, rv_terms, toolbar; the first absent one ends the block.
    missingId: {
      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.rv_terms;
      RecyclerView rvTerms = ViewBindings.findChildViewById(rootView, id);
      if (rvTerms == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Fails with ClassCastException when the layout root is some other ViewGroup.
      return new ActivityCustomTermsBinding((ConstraintLayout) rootView, btnSave, rvTerms, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
