/*
 * Binds the views of R.layout.activity_ai_model, rooted in a ConstraintLayout, into eight final
 * fields. Both inflate overloads funnel into bind, which resolves each child by ID in field order.
 * It either builds the instance or throws NullPointerException for the first ID it cannot find.
 * getRoot returns the root that bind received, so the fields and the root always come from one
 * hierarchy.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

public final class ActivityAiModelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardModels;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final RecyclerView rvModels;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSectionTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the views exactly as bind resolved them. Because the constructor is private, bind is
   * the only way to get an instance.
   */
  private ActivityAiModelBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardModels, @NonNull ImageView ivIcon,
      @NonNull RecyclerView rvModels, @NonNull NestedScrollView scrollContent,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvDescription,
      @NonNull TextView tvSectionTitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cardModels = cardModels;
    this.ivIcon = ivIcon;
    this.rvModels = rvModels;
    this.scrollContent = scrollContent;
    this.toolbar = toolbar;
    this.tvDescription = tvDescription;
    this.tvSectionTitle = tvSectionTitle;
    this.tvTitle = tvTitle;
  }

  /**
   * Narrows the View type declared by ViewBinding to ConstraintLayout, so callers can use
   * layout-specific methods without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiModelBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no container to resolve against, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiModelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ai_model, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiModelBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // The labeled block replaces a chain of nested ifs. Any failed lookup jumps past the return to
    // the shared error path, with id still naming the view that was not found.
    missingId: {
      id = R.id.card_models;
      MaterialCardView cardModels = ViewBindings.findChildViewById(rootView, id);
      if (cardModels == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.rv_models;
      RecyclerView rvModels = ViewBindings.findChildViewById(rootView, id);
      if (rvModels == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      // findChildViewById searches the descendants of rootView, so scroll_content need not be a
      // direct child of the root.
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_section_title;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This runs only if all eight lookups succeeded. A root that is not a ConstraintLayout fails
      // here with ClassCastException rather than with the missing-view message.
      return new ActivityAiModelBinding((ConstraintLayout) rootView, cardModels, ivIcon, rvModels,
          scrollContent, toolbar, tvDescription, tvSectionTitle, tvTitle);
    }
    // For example, if card_models, iv_icon and rv_models are found but scroll_content is absent,
    // id equals R.id.scroll_content, and the message ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
