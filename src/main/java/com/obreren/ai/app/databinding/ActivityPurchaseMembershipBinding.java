/*
 * Gathers the views of the activity_purchase_membership layout so callers reach the purchase
 * button, labels, plan pager and the two option containers as typed, non-null fields. inflate
 * builds the tree from that layout and passes its root to bind. bind looks up all fifteen child
 * ids in field order and constructs the object only when every one is found. The root here is a
 * FrameLayout, and the ConstraintLayout cl_root is just one required descendant. A missing id ends
 * binding with a NullPointerException naming it.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class ActivityPurchaseMembershipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnPurchase;

  /**
   * clRoot is a child of the FrameLayout root, found by search like any other view, so it is not
   * what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final ImageView ivTopBg;

  /**
   * The two option rows are plain LinearLayouts, and the binding attaches no click handling, so
   * choosing between them is left to callers.
   */
  @NonNull
  public final LinearLayout optionAnnual;

  @NonNull
  public final LinearLayout optionMonthly;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAnnualLabel;

  @NonNull
  public final TextView tvAnnualPrice;

  @NonNull
  public final TextView tvAutoRenew;

  @NonNull
  public final TextView tvMonthlyLabel;

  @NonNull
  public final TextView tvMonthlyPrice;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvPlanSubtitle;

  @NonNull
  public final TextView tvSaveBadge;

  /**
   * The binding sets no adapter, so any pages come from whatever adapter callers attach.
   */
  @NonNull
  public final ViewPager2 vpPlans;

  /**
   * Reached only through bind. Its parameter order must match the call there, because the TextView
   * parameters accept one another's arguments without a compile error.
   */
  private ActivityPurchaseMembershipBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnPurchase, @NonNull ConstraintLayout clRoot,
      @NonNull ImageView ivTopBg, @NonNull LinearLayout optionAnnual,
      @NonNull LinearLayout optionMonthly, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvAnnualLabel, @NonNull TextView tvAnnualPrice,
      @NonNull TextView tvAutoRenew, @NonNull TextView tvMonthlyLabel,
      @NonNull TextView tvMonthlyPrice, @NonNull TextView tvPlanName,
      @NonNull TextView tvPlanSubtitle, @NonNull TextView tvSaveBadge, @NonNull ViewPager2 vpPlans) {
    this.rootView = rootView;
    this.btnPurchase = btnPurchase;
    this.clRoot = clRoot;
    this.ivTopBg = ivTopBg;
    this.optionAnnual = optionAnnual;
    this.optionMonthly = optionMonthly;
    this.toolbar = toolbar;
    this.tvAnnualLabel = tvAnnualLabel;
    this.tvAnnualPrice = tvAnnualPrice;
    this.tvAutoRenew = tvAutoRenew;
    this.tvMonthlyLabel = tvMonthlyLabel;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvPlanName = tvPlanName;
    this.tvPlanSubtitle = tvPlanSubtitle;
    this.tvSaveBadge = tvSaveBadge;
    this.vpPlans = vpPlans;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseMembershipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseMembershipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root itself. A given parent only
    // supplies LayoutParams, and the addView below does the attaching. A true flag with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.activity_purchase_membership, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The same search rules apply: only descendants of rootView are searched, a root that is not a
   * ViewGroup makes the first lookup (btn_purchase) fail, and a view of the wrong class throws
   * ClassCastException at its assignment.
   */
  @NonNull
  public static ActivityPurchaseMembershipBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.btn_purchase;
      MaterialButton btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.cl_root;
      ConstraintLayout clRoot = ViewBindings.findChildViewById(rootView, id);
      if (clRoot == null) {
        break missingId;
      }

      id = R.id.iv_top_bg;
      ImageView ivTopBg = ViewBindings.findChildViewById(rootView, id);
      if (ivTopBg == null) {
        break missingId;
      }

      id = R.id.option_annual;
      LinearLayout optionAnnual = ViewBindings.findChildViewById(rootView, id);
      if (optionAnnual == null) {
        break missingId;
      }

      id = R.id.option_monthly;
      LinearLayout optionMonthly = ViewBindings.findChildViewById(rootView, id);
      if (optionMonthly == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_annual_label;
      TextView tvAnnualLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualLabel == null) {
        break missingId;
      }

      id = R.id.tv_annual_price;
      TextView tvAnnualPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualPrice == null) {
        break missingId;
      }

      id = R.id.tv_auto_renew;
      TextView tvAutoRenew = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoRenew == null) {
        break missingId;
      }

      id = R.id.tv_monthly_label;
      TextView tvMonthlyLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyLabel == null) {
        break missingId;
      }

      id = R.id.tv_monthly_price;
      TextView tvMonthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyPrice == null) {
        break missingId;
      }

      id = R.id.tv_plan_name;
      TextView tvPlanName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanName == null) {
        break missingId;
      }

      id = R.id.tv_plan_subtitle;
      TextView tvPlanSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_save_badge;
      TextView tvSaveBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveBadge == null) {
        break missingId;
      }

      id = R.id.vp_plans;
      ViewPager2 vpPlans = ViewBindings.findChildViewById(rootView, id);
      if (vpPlans == null) {
        break missingId;
      }

      // The root must be a FrameLayout, and that is checked only by this cast, after every id has
      // been found.
      return new ActivityPurchaseMembershipBinding((FrameLayout) rootView, btnPurchase, clRoot,
          ivTopBg, optionAnnual, optionMonthly, toolbar, tvAnnualLabel, tvAnnualPrice, tvAutoRenew,
          tvMonthlyLabel, tvMonthlyPrice, tvPlanName, tvPlanSubtitle, tvSaveBadge, vpPlans);
    }
    // Reached only by a break, so id still holds the failed lookup. For example, it holds
    // R.id.tv_save_badge if every earlier view exists but that one does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
