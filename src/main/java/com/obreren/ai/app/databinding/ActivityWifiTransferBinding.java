/*
 * Binds the Wi-Fi transfer screen: a transfer button, a FragmentContainerView, a robot image, a
 * LinearLayout, the file RecyclerView, the toolbar and a description text. Either inflate overload
 * loads R.layout.activity_wifi_transfer and hands the root to bind, and bind can also wrap a tree
 * inflated elsewhere. bind resolves seven ids in declaration order and returns a binding only when
 * all of them resolve. Otherwise it throws NullPointerException with the first missing id's
 * resource name.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Binding for activity_wifi_transfer. getRoot returns the ConstraintLayout root, a ViewGroup that
 * transitions can run on.
 */
public final class ActivityWifiTransferBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnTransfer;

  /**
   * Holds the container view only. bind does not create or look up any fragment inside it.
   */
  @NonNull
  public final FragmentContainerView fragmentConnection;

  @NonNull
  public final ImageView ivRobot;

  /**
   * layoutEmpty and rvFile must both exist in the layout, because bind treats neither as optional.
   */
  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RecyclerView rvFile;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvDescription;

  private ActivityWifiTransferBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnTransfer, @NonNull FragmentContainerView fragmentConnection,
      @NonNull ImageView ivRobot, @NonNull LinearLayout layoutEmpty, @NonNull RecyclerView rvFile,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.btnTransfer = btnTransfer;
    this.fragmentConnection = fragmentConnection;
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
  public static ActivityWifiTransferBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes have nothing to resolve against, and the view
    // comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWifiTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value as the layout root, so bind receives it. The
    // conditional addView attaches it afterwards, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_wifi_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWifiTransferBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_transfer;
      MaterialButton btnTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnTransfer == null) {
        break missingId;
      }

      // Each step overwrites id before its lookup, which is what lets the throw below report the
      // exact view that failed.
      id = R.id.fragment_connection;
      FragmentContainerView fragmentConnection = ViewBindings.findChildViewById(rootView, id);
      if (fragmentConnection == null) {
        break missingId;
      }

      id = R.id.iv_robot;
      ImageView ivRobot = ViewBindings.findChildViewById(rootView, id);
      if (ivRobot == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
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

      // All seven lookups succeeded. Casting the root throws ClassCastException if it is not a
      // ConstraintLayout.
      return new ActivityWifiTransferBinding((ConstraintLayout) rootView, btnTransfer,
          fragmentConnection, ivRobot, layoutEmpty, rvFile, toolbar, tvDescription);
    }
    // Example: with rv_file absent, the first four lookups succeed, id is R.id.rv_file, and the
    // message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
