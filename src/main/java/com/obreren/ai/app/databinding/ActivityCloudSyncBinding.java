/*
 * Looks up the cloud sync screen's toolbar, two switches, storage text and files card in an
 * inflated layout and keeps them as final fields. inflate always inflates without attaching, adds
 * the root to the parent itself when asked, and hands the root to bind; bind checks each view in
 * turn and either builds the binding or throws, naming the first view it could not find. getRoot
 * returns the root the fields were found under.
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
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.obreren.ai.app.R;

/**
 * Holds the views of R.layout.activity_cloud_sync. The root must be a ConstraintLayout.
 */
public final class ActivityCloudSyncBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardCloudFiles;

  @NonNull
  public final SwitchMaterial switchCloudSync;

  @NonNull
  public final SwitchMaterial switchWifiOnly;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvCloudStorage;

  /**
   * Private, so an instance only comes from bind, which has checked every view first.
   */
  private ActivityCloudSyncBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardCloudFiles, @NonNull SwitchMaterial switchCloudSync,
      @NonNull SwitchMaterial switchWifiOnly, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvCloudStorage) {
    this.rootView = rootView;
    this.cardCloudFiles = cardCloudFiles;
    this.switchCloudSync = switchCloudSync;
    this.switchWifiOnly = switchWifiOnly;
    this.toolbar = toolbar;
    this.tvCloudStorage = tvCloudStorage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudSyncBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so no layout params are built for the root and it stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; with attachToParent false a non-null parent only supplies
    // layout params for the root.
    View root = inflater.inflate(R.layout.activity_cloud_sync, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudSyncBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup jump past the return with id still set to that
    // view's id; checks run in field order, so a layout lacking both switches reports
    // switch_cloud_sync.
    missingId: {
      id = R.id.card_cloud_files;
      MaterialCardView cardCloudFiles = ViewBindings.findChildViewById(rootView, id);
      if (cardCloudFiles == null) {
        break missingId;
      }

      id = R.id.switch_cloud_sync;
      SwitchMaterial switchCloudSync = ViewBindings.findChildViewById(rootView, id);
      if (switchCloudSync == null) {
        break missingId;
      }

      id = R.id.switch_wifi_only;
      SwitchMaterial switchWifiOnly = ViewBindings.findChildViewById(rootView, id);
      if (switchWifiOnly == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_cloud_storage;
      TextView tvCloudStorage = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudStorage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout, even
      // when every child was found.
      return new ActivityCloudSyncBinding((ConstraintLayout) rootView, cardCloudFiles,
          switchCloudSync, switchWifiOnly, toolbar, tvCloudStorage);
    }
    // getResourceName gives the id's full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
