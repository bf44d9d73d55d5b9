/*
 * Binds a plan card layout, a FrameLayout root wrapping a LinearLayout card with badge and
 * benefits text views, to typed fields. inflate creates the layout and hands it to bind. bind
 * finds the three children by id and throws naming the first missing one. The inner card is a
 * child separate from the root, so the two can be styled independently.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

/**
 * All references are set once in the private constructor and never change after inflate or bind
 * returns.
 */
public final class ItemPlanCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by id below the FrameLayout root, so it is a different view from the one getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout cardRoot;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvBenefits;

  private ItemPlanCardBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout cardRoot,
      @NonNull TextView tvBadge, @NonNull TextView tvBenefits) {
    this.rootView = rootView;
    this.cardRoot = cardRoot;
    this.tvBadge = tvBadge;
    this.tvBenefits = tvBenefits;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlanCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the FrameLayout root gets no parent layout params here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlanCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent with attach false, then adds the view only when attachToParent is
    // true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_plan_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlanCardBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view is reported by name below.
    int id;
    // Order is card_root, tv_badge, tv_benefits. If the badge and benefits are both missing, only
    // tv_badge is reported.
    missingId: {
      id = R.id.card_root;
      LinearLayout cardRoot = ViewBindings.findChildViewById(rootView, id);
      if (cardRoot == null) {
        break missingId;
      }

      id = R.id.tv_badge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = R.id.tv_benefits;
      TextView tvBenefits = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefits == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast; any other root type throws
      // ClassCastException.
      return new ItemPlanCardBinding((FrameLayout) rootView, cardRoot, tvBadge, tvBenefits);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the first missing child by its resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
