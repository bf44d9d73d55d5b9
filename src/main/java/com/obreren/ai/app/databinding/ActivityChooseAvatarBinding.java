/*
 * Binds R.layout.activity_choose_avatar, rooted in a ConstraintLayout, into five final child
 * fields plus the root. Every path to an instance goes through bind: it looks up each required ID
 * in order, throws NullPointerException naming the first one missing, and otherwise constructs the
 * binding with the root cast to ConstraintLayout.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class ActivityChooseAvatarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final ImageView ivCurrentAvatar;

  @NonNull
  public final RecyclerView rvAvatars;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvChooseLabel;

  /**
   * Private, so the only values stored here are views that bind has already found under the root.
   */
  private ActivityChooseAvatarBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSave, @NonNull ImageView ivCurrentAvatar,
      @NonNull RecyclerView rvAvatars, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvChooseLabel) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.ivCurrentAvatar = ivCurrentAvatar;
    this.rvAvatars = rvAvatars;
    this.toolbar = toolbar;
    this.tvChooseLabel = tvChooseLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the result is detached, and the root's layout_ attributes
    // are not applied against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is deliberately not forwarded. The returned view is always the layout's own
    // root, which bind expects to be the ConstraintLayout.
    View root = inflater.inflate(R.layout.activity_choose_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseAvatarBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Each lookup either assigns a local or breaks out. Only if all five succeed does control
    // reach the return inside the block.
    missingId: {
      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.iv_current_avatar;
      ImageView ivCurrentAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivCurrentAvatar == null) {
        break missingId;
      }

      id = R.id.rv_avatars;
      RecyclerView rvAvatars = ViewBindings.findChildViewById(rootView, id);
      if (rvAvatars == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_choose_label;
      TextView tvChooseLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseLabel == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a ConstraintLayout, even though all
      // five children were found.
      return new ActivityChooseAvatarBinding((ConstraintLayout) rootView, btnSave, ivCurrentAvatar,
          rvAvatars, toolbar, tvChooseLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if btn_save is found but iv_current_avatar is not, id still equals
    // R.id.iv_current_avatar, and its full resource name ends the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
