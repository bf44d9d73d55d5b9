/*
 * Binds the activity_summary_template layout to four typed view fields plus its ConstraintLayout
 * root. Both inflate overloads create the tree and delegate to bind. bind resolves each id under
 * the root and builds the object only when all four are found. Otherwise it throws, naming the
 * first id that was missing.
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

public final class ActivitySummaryTemplateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final MaterialButton btnSummaryLanguage;

  @NonNull
  public final RecyclerView rvGroups;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is the only way to obtain an instance and every field is non-null once one
   * exists.
   */
  private ActivitySummaryTemplateBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnConfirm, @NonNull MaterialButton btnSummaryLanguage,
      @NonNull RecyclerView rvGroups, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnSummaryLanguage = btnSummaryLanguage;
    this.rvGroups = rvGroups;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySummaryTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySummaryTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached guarantees bind receives the layout's own root rather than parent;
    // attaching, when requested, then follows via addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_summary_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySummaryTemplateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Checked in the order btn_confirm, btn_summary_language, rv_groups, toolbar; if the first
      // two are both absent, only btn_confirm appears in the error.
      id = R.id.btn_confirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_summary_language;
      MaterialButton btnSummaryLanguage = ViewBindings.findChildViewById(rootView, id);
      if (btnSummaryLanguage == null) {
        break missingId;
      }

      id = R.id.rv_groups;
      RecyclerView rvGroups = ViewBindings.findChildViewById(rootView, id);
      if (rvGroups == null) {
        break missingId;
      }

      // The view found under this id must be a MaterialToolbar, or the assignment throws
      // ClassCastException.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type fails at this cast.
      return new ActivitySummaryTemplateBinding((ConstraintLayout) rootView, btnConfirm,
          btnSummaryLanguage, rvGroups, toolbar);
    }
    // id still holds the value that failed, so the message carries that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
