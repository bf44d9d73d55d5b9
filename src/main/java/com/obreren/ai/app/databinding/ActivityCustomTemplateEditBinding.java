/*
 * Gathers the eight child views of the custom template edit screen (name and content fields with
 * their counters, the save, delete and btnAiOptimize buttons, and the toolbar) under one root.
 * Callers get an instance only from inflate or bind: inflate inflates detached, optionally adds
 * the root to the parent, and passes it to bind, which finds each view by id or throws, naming the
 * first absent one. Once built, every field refers to a view under getRoot.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * Holds the views of R.layout.activity_custom_template_edit. The root must be a ConstraintLayout.
 */
public final class ActivityCustomTemplateEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAiOptimize;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final EditText etName;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvContentCount;

  @NonNull
  public final TextView tvNameCount;

  /**
   * Called only from bind after all eight lookups succeeded; the parameters follow the field
   * order.
   */
  private ActivityCustomTemplateEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAiOptimize, @NonNull MaterialButton btnDelete,
      @NonNull MaterialButton btnSave, @NonNull EditText etContent, @NonNull EditText etName,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvContentCount,
      @NonNull TextView tvNameCount) {
    this.rootView = rootView;
    this.btnAiOptimize = btnAiOptimize;
    this.btnDelete = btnDelete;
    this.btnSave = btnSave;
    this.etContent = etContent;
    this.etName = etName;
    this.toolbar = toolbar;
    this.tvContentCount = tvContentCount;
    this.tvNameCount = tvNameCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomTemplateEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params and the view
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomTemplateEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because true would make inflate return the parent, and bind must
    // run on the inflated root itself.
    View root = inflater.inflate(R.layout.activity_custom_template_edit, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomTemplateEditBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id set to the view it wanted; with et_content and et_name
    // both absent, et_content is reported because it is checked first.
    missingId: {
      id = R.id.btn_ai_optimize;
      MaterialButton btnAiOptimize = ViewBindings.findChildViewById(rootView, id);
      if (btnAiOptimize == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.et_content;
      // findChildViewById searches the root's descendants and returns null, rather than throwing,
      // when none has the id.
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_content_count;
      TextView tvContentCount = ViewBindings.findChildViewById(rootView, id);
      if (tvContentCount == null) {
        break missingId;
      }

      id = R.id.tv_name_count;
      TextView tvNameCount = ViewBindings.findChildViewById(rootView, id);
      if (tvNameCount == null) {
        break missingId;
      }

      // The root cast is the last check: a layout whose root is not a ConstraintLayout fails with
      // ClassCastException.
      return new ActivityCustomTemplateEditBinding((ConstraintLayout) rootView, btnAiOptimize,
          btnDelete, btnSave, etContent, etName, toolbar, tvContentCount, tvNameCount);
    }
    // Reached only through a break, so id names the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
