/*
 * Inflates activity_add_assignee and binds seven child views by ID into final fields, with a
 * ConstraintLayout as root. Inflating leads to bind, which checks the IDs in a fixed order. It
 * then either builds the object through the private constructor or throws a NullPointerException
 * naming the first missing ID.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;
import com.obreren.ai.app.R;

/**
 * Instances exist only after every required view was found, since bind is the sole caller of the
 * private constructor.
 */
public final class ActivityAddAssigneeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The app bar container and the toolbar are separate fields, each found by its own ID.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final ChipGroup chipGroupRecent;

  @NonNull
  public final EditText etName;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvNameCount;

  @NonNull
  public final TextView tvRecentLabel;

  private ActivityAddAssigneeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull Button btnSave, @NonNull ChipGroup chipGroupRecent,
      @NonNull EditText etName, @NonNull MaterialToolbar toolbar, @NonNull TextView tvNameCount,
      @NonNull TextView tvRecentLabel) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnSave = btnSave;
    this.chipGroupRecent = chipGroupRecent;
    this.etName = etName;
    this.toolbar = toolbar;
    this.tvNameCount = tvNameCount;
    this.tvRecentLabel = tvRecentLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddAssigneeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddAssigneeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root; the conditional addView
    // attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_add_assignee, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddAssigneeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported.
    int id;
    // Lookups run app_bar, btn_save, chip_group_recent, et_name, toolbar, tv_name_count,
    // tv_recent_label; a break from any of them skips the rest and the constructor.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.chip_group_recent;
      ChipGroup chipGroupRecent = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupRecent == null) {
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

      id = R.id.tv_name_count;
      TextView tvNameCount = ViewBindings.findChildViewById(rootView, id);
      if (tvNameCount == null) {
        break missingId;
      }

      id = R.id.tv_recent_label;
      TextView tvRecentLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentLabel == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after the seven children are found; another root
      // type throws ClassCastException.
      return new ActivityAddAssigneeBinding((ConstraintLayout) rootView, appBar, btnSave,
          chipGroupRecent, etName, toolbar, tvNameCount, tvRecentLabel);
    }
    // For example, a layout lacking both tv_name_count and tv_recent_label fails with a message
    // naming only tv_name_count, since id stopped there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
