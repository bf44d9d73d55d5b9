/*
 * Inflates activity_activation_code and binds nine child views by ID, returning them through one
 * object whose root is a FrameLayout. Both inflate overloads pass the inflated root to bind. bind
 * checks each ID in a fixed order and throws a NullPointerException naming the first missing one
 * before any instance exists.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Immutable holder of view references; construction goes only through bind.
 */
public final class ActivityActivationCodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final MaterialButton btnRedeem;

  /**
   * A ConstraintLayout looked up by ID beneath the root, separate from rootView, which bind casts
   * to FrameLayout and getRoot returns.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final LinearLayout inputContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvHeadline;

  @NonNull
  public final TextView tvTag;

  private ActivityActivationCodeBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClear,
      @NonNull MaterialButton btnRedeem, @NonNull ConstraintLayout clRoot, @NonNull EditText etCode,
      @NonNull LinearLayout inputContainer, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvError, @NonNull TextView tvHeadline, @NonNull TextView tvTag) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnRedeem = btnRedeem;
    this.clRoot = clRoot;
    this.etCode = etCode;
    this.inputContainer = inputContainer;
    this.toolbar = toolbar;
    this.tvError = tvError;
    this.tvHeadline = tvHeadline;
    this.tvTag = tvTag;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActivationCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the caller gets a detached root without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivationCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // LayoutInflater uses parent only to create layout params here; the addView below attaches
    // when asked and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_activation_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivationCodeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported.
    int id;
    // Each miss breaks to the code after this block, leaving id at the failed lookup, while
    // success returns inside.
    missingId: {
      id = R.id.btn_clear;
      ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_redeem;
      MaterialButton btnRedeem = ViewBindings.findChildViewById(rootView, id);
      if (btnRedeem == null) {
        break missingId;
      }

      id = R.id.cl_root;
      ConstraintLayout clRoot = ViewBindings.findChildViewById(rootView, id);
      if (clRoot == null) {
        break missingId;
      }

      id = R.id.et_code;
      // Typed as EditText at assignment, so a view with et_code but another class throws
      // ClassCastException rather than being reported as missing.
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.input_container;
      LinearLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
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

      // The FrameLayout cast comes after all child checks, so a wrong root type shows up only once
      // every ID has resolved.
      return new ActivityActivationCodeBinding((FrameLayout) rootView, btnClear, btnRedeem,
          clRoot, etCode, inputContainer, toolbar, tvError, tvHeadline, tvTag);
    }
    // For instance, if tv_error is absent, the lookups for tv_headline and tv_tag never run, and
    // this resolves the name for tv_error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
