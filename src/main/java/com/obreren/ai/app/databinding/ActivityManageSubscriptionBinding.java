/*
 * Binds the subscription management screen, so that after bind succeeds each public field points
 * at one view inside the tree. Those views are a header container, the toolbar and seven text
 * views for plan, billing period, renewal, source, status, email and cancellation. The inflate
 * overloads load R.layout.activity_manage_subscription and pass the root to bind. bind resolves
 * the nine ids in declaration order and fails fast on the first absent one. All fields are final,
 * so a binding stays tied to the tree it was built from.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.obreren.ai.app.R;

/**
 * Holds the views of R.layout.activity_manage_subscription. The root must be a ConstraintLayout.
 */
public final class ActivityManageSubscriptionBinding implements ViewBinding {
  /**
   * The layout root, kept private and exposed through getRoot. bind casts it to ConstraintLayout
   * when constructing the binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout membershipHeader;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvBillingPeriod;

  @NonNull
  public final TextView tvCancellation;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvRenewalValue;

  @NonNull
  public final TextView tvSourceValue;

  @NonNull
  public final TextView tvStatusBadge;

  private ActivityManageSubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout membershipHeader, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvBillingPeriod, @NonNull TextView tvCancellation,
      @NonNull TextView tvEmail, @NonNull TextView tvPlanName, @NonNull TextView tvRenewalValue,
      @NonNull TextView tvSourceValue, @NonNull TextView tvStatusBadge) {
    this.rootView = rootView;
    this.membershipHeader = membershipHeader;
    this.toolbar = toolbar;
    this.tvBillingPeriod = tvBillingPeriod;
    this.tvCancellation = tvCancellation;
    this.tvEmail = tvEmail;
    this.tvPlanName = tvPlanName;
    this.tvRenewalValue = tvRenewalValue;
    this.tvSourceValue = tvSourceValue;
    this.tvStatusBadge = tvStatusBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManageSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Single-argument form with no parent: the root gets no parent-derived layout params and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that inflate returns the layout root itself. Attaching
    // is then done by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_manage_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManageSubscriptionBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block to the throw below, with id still set to
    // that lookup's id. So only the first missing view is reported, even if several are absent.
    missingId: {
      id = R.id.membership_header;
      ConstraintLayout membershipHeader = ViewBindings.findChildViewById(rootView, id);
      if (membershipHeader == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_billing_period;
      TextView tvBillingPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvBillingPeriod == null) {
        break missingId;
      }

      id = R.id.tv_cancellation;
      TextView tvCancellation = ViewBindings.findChildViewById(rootView, id);
      if (tvCancellation == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_plan_name;
      TextView tvPlanName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanName == null) {
        break missingId;
      }

      id = R.id.tv_renewal_value;
      TextView tvRenewalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewalValue == null) {
        break missingId;
      }

      id = R.id.tv_source_value;
      TextView tvSourceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceValue == null) {
        break missingId;
      }

      id = R.id.tv_status_badge;
      TextView tvStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusBadge == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null. The root cast throws
      // ClassCastException if bind was given a view that is not a ConstraintLayout.
      return new ActivityManageSubscriptionBinding((ConstraintLayout) rootView, membershipHeader,
          toolbar, tvBillingPeriod, tvCancellation, tvEmail, tvPlanName, tvRenewalValue,
          tvSourceValue, tvStatusBadge);
    }
    // For example, if only tv_email is missing, the first four lookups pass, and the message names
    // tv_email's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
