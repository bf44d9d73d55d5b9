/*
 * Binds R.layout.activity_bluetooth_transfer, rooted in a ConstraintLayout, and exposes its seven
 * required views as final fields. inflate builds the hierarchy and passes its root to bind. bind
 * can also be called on a root inflated elsewhere. It checks each child by ID in field order and
 * returns a new instance only when every one is present. Otherwise it throws NullPointerException
 * with the first missing ID's resource name.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class ActivityBluetoothTransferBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnTransfer;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView ivRobot;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RecyclerView rvFile;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvDescription;

  private ActivityBluetoothTransferBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnTransfer, @NonNull FrameLayout frameLayout,
      @NonNull ImageView ivRobot, @NonNull LinearLayout layoutEmpty, @NonNull RecyclerView rvFile,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.btnTransfer = btnTransfer;
    this.frameLayout = frameLayout;
    this.ivRobot = ivRobot;
    this.layoutEmpty = layoutEmpty;
    this.rvFile = rvFile;
    this.toolbar = toolbar;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBluetoothTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBluetoothTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attaching is wanted, so inflate returns the
    // layout's own root and not the parent. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_bluetooth_transfer, parent, false);
    if (attachToParent) {
      // This is reached only with attachToParent true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBluetoothTransferBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // id is reassigned before every lookup, so when a break leaves this block it holds exactly the
    // ID that came back null.
    missingId: {
      id = R.id.btn_transfer;
      MaterialButton btnTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnTransfer == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.iv_robot;
      ImageView ivRobot = ViewBindings.findChildViewById(rootView, id);
      if (ivRobot == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      // findViewById-style lookups ignore visibility, so a hidden or gone layout_empty still
      // binds. Only its absence from the layout stops binding.
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.rv_file;
      RecyclerView rvFile = ViewBindings.findChildViewById(rootView, id);
      if (rvFile == null) {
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

      // Every child was found by this point. The remaining requirement is that the bound root is a
      // ConstraintLayout, or the cast throws ClassCastException.
      return new ActivityBluetoothTransferBinding((ConstraintLayout) rootView, btnTransfer,
          frameLayout, ivRobot, layoutEmpty, rvFile, toolbar, tvDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if btn_transfer and frameLayout are found but iv_robot is not, the message
    // names iv_robot. Views checked after it are never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
