/*
 * Provides typed, final references to the eight required views of the activity_industry_label
 * layout: a toolbar, titles, a RecyclerView, a primary button, and two progress cards inside a
 * progress row. The inflate overloads inflate the layout, attach it only when asked, and give its
 * root to bind. bind checks each ID in order and builds the object only if all are present.
 * Otherwise it throws a NullPointerException carrying the first missing ID's name.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

public final class ActivityIndustryLabelBinding implements ViewBinding {
  /**
   * Handed out by getRoot. bind casts to ConstraintLayout, so a root of another class fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields are final and never null, since bind checks every view before it constructs.
   */
  @NonNull
  public final MaterialButton btnPrimary;

  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final RecyclerView rvOptions;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * The two cards are separate required views. bind does not check that they lie inside
   * layout_progress, only that each ID exists under the root.
   */
  @NonNull
  public final MaterialCardView vProgress1;

  @NonNull
  public final MaterialCardView vProgress2;

  private ActivityIndustryLabelBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnPrimary, @NonNull LinearLayout layoutProgress,
      @NonNull RecyclerView rvOptions, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle, @NonNull MaterialCardView vProgress1,
      @NonNull MaterialCardView vProgress2) {
    this.rootView = rootView;
    this.btnPrimary = btnPrimary;
    this.layoutProgress = layoutProgress;
    this.rvOptions = rvOptions;
    this.toolbar = toolbar;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.vProgress1 = vProgress1;
    this.vProgress2 = vProgress2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIndustryLabelBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is returned detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIndustryLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view equal to the layout's root. true would return the parent and
    // make bind search the wrong view.
    View root = inflater.inflate(R.layout.activity_industry_label, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIndustryLabelBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out and its ID is reported.
    int id;
    // After a break, id holds the lookup that failed. The order runs btn_primary, layout_progress,
    // rv_options, toolbar, tv_subtitle, tv_title, v_progress_1, v_progress_2. If both rv_options
    // and v_progress_2 are absent, rv_options is reported.
    missingId: {
      id = R.id.btn_primary;
      MaterialButton btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.layout_progress;
      LinearLayout layoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.rv_options;
      RecyclerView rvOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvOptions == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_progress_1;
      MaterialCardView vProgress1 = ViewBindings.findChildViewById(rootView, id);
      if (vProgress1 == null) {
        break missingId;
      }

      id = R.id.v_progress_2;
      MaterialCardView vProgress2 = ViewBindings.findChildViewById(rootView, id);
      if (vProgress2 == null) {
        break missingId;
      }

      // Reached only after all eight views were found.
      return new ActivityIndustryLabelBinding((ConstraintLayout) rootView, btnPrimary,
          layoutProgress, rvOptions, toolbar, tvSubtitle, tvTitle, vProgress1, vProgress2);
    }
    // The label and this variable share a name, which Java allows. getResourceName converts the
    // int ID into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
