/*
 * Binds the views of R.layout.activity_addon_pack, whose root is a FrameLayout, into final fields
 * that callers read directly. Both inflate overloads hand the inflated root to bind, which
 * resolves every required child by ID before the private constructor runs. As a result, an
 * instance never holds a null field. A missing child stops binding with a NullPointerException
 * that names that ID.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class ActivityAddonPackBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnPurchase;

  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final RecyclerView rvAddonPacks;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvHeadline;

  @NonNull
  public final TextView tvTag;

  @NonNull
  public final TextView tvValidity;

  private ActivityAddonPackBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnPurchase, @NonNull ConstraintLayout clRoot,
      @NonNull RecyclerView rvAddonPacks, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvHeadline, @NonNull TextView tvTag, @NonNull TextView tvValidity) {
    this.rootView = rootView;
    this.btnPurchase = btnPurchase;
    this.clRoot = clRoot;
    this.rvAddonPacks = rvAddonPacks;
    this.toolbar = toolbar;
    this.tvHeadline = tvHeadline;
    this.tvTag = tvTag;
    this.tvValidity = tvValidity;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddonPackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddonPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater build the root's layout params from
    // parent without adding it there. Adding it below instead keeps the returned root equal to the
    // inflated view rather than parent.
    View root = inflater.inflate(R.layout.activity_addon_pack, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddonPackBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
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

      id = R.id.rv_addon_packs;
      RecyclerView rvAddonPacks = ViewBindings.findChildViewById(rootView, id);
      if (rvAddonPacks == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_headline;
      TextView tvHeadline = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadline == null) {
        break missingId;
      }

      id = R.id.tv_tag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      id = R.id.tv_validity;
      TextView tvValidity = ViewBindings.findChildViewById(rootView, id);
      if (tvValidity == null) {
        break missingId;
      }

      // The cast requires the bound root to be a FrameLayout. Any other root type throws
      // ClassCastException here, even when every child was found.
      return new ActivityAddonPackBinding((FrameLayout) rootView, btnPurchase, clRoot, rvAddonPacks,
          toolbar, tvHeadline, tvTag, tvValidity);
    }
    // For example, if btn_purchase and cl_root resolve but rv_addon_packs does not, id still holds
    // R.id.rv_addon_packs. getResourceName then gives its full "package:id/rv_addon_packs" name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
