/*
 * Binds R.layout.activity_clean_cache, rooted in a ConstraintLayout, into eight final child
 * fields. inflate creates the hierarchy, optionally adds it to a parent, and delegates to bind.
 * bind resolves every required ID one by one in field order. An instance exists only when all
 * eight are found. Otherwise the first missing ID's resource name is reported in a
 * NullPointerException, and no later IDs are checked.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

public final class ActivityCleanCacheBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCleanCache;

  @NonNull
  public final MaterialCardView cardStorage;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAfterUploadContent;

  @NonNull
  public final TextView tvAfterUploadTitle;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvStorageLabel;

  @NonNull
  public final TextView tvStorageSize;

  /**
   * Reached only from bind after all eight lookups returned non-null views, so no field here can
   * be null.
   */
  private ActivityCleanCacheBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCleanCache, @NonNull MaterialCardView cardStorage,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvAfterUploadContent,
      @NonNull TextView tvAfterUploadTitle, @NonNull TextView tvDescription,
      @NonNull TextView tvStorageLabel, @NonNull TextView tvStorageSize) {
    this.rootView = rootView;
    this.btnCleanCache = btnCleanCache;
    this.cardStorage = cardStorage;
    this.toolbar = toolbar;
    this.tvAfterUploadContent = tvAfterUploadContent;
    this.tvAfterUploadTitle = tvAfterUploadTitle;
    this.tvDescription = tvDescription;
    this.tvStorageLabel = tvStorageLabel;
    this.tvStorageSize = tvStorageSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCleanCacheBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload that neither supplies a parent nor attaches, for callers that set the
    // root as content themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCleanCacheBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent to the inflater while passing false lets it derive the root's layout params
    // from parent without adding it. The add happens separately below, so the inflated root, not
    // the parent, reaches bind.
    View root = inflater.inflate(R.layout.activity_clean_cache, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCleanCacheBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Any break leaves this block with id still set to the lookup that failed. The code after the
    // block depends on that to name the missing view.
    missingId: {
      id = R.id.btn_clean_cache;
      MaterialButton btnCleanCache = ViewBindings.findChildViewById(rootView, id);
      if (btnCleanCache == null) {
        break missingId;
      }

      id = R.id.card_storage;
      MaterialCardView cardStorage = ViewBindings.findChildViewById(rootView, id);
      if (cardStorage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_after_upload_content;
      TextView tvAfterUploadContent = ViewBindings.findChildViewById(rootView, id);
      if (tvAfterUploadContent == null) {
        break missingId;
      }

      id = R.id.tv_after_upload_title;
      TextView tvAfterUploadTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAfterUploadTitle == null) {
        break missingId;
      }

      // tv_description is looked up after the two after-upload texts. If several views are
      // missing, the earliest one in this order is the one reported.
      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_storage_label;
      TextView tvStorageLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageLabel == null) {
        break missingId;
      }

      id = R.id.tv_storage_size;
      TextView tvStorageSize = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageSize == null) {
        break missingId;
      }

      // The cast assumes the bound root is a ConstraintLayout. Binding a different root type fails
      // here with ClassCastException instead of a missing-view error.
      return new ActivityCleanCacheBinding((ConstraintLayout) rootView, btnCleanCache, cardStorage,
          toolbar, tvAfterUploadContent, tvAfterUploadTitle, tvDescription, tvStorageLabel,
          tvStorageSize);
    }
    // For example, with btn_clean_cache, card_storage and toolbar found but
    // tv_after_upload_content absent, id is R.id.tv_after_upload_content, and getResourceName
    // turns it into its full "package:id/name" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
