/*
 * Binds the fragment_sum layout, a ConstraintLayout root. The root holds a transcribe button, demo
 * image and text, error and transcribing texts, an animated image and a FrameLayout success
 * container. Four ConstraintLayout Group helpers are bound alongside the views; setting a Group's
 * visibility applies it to every view the Group references. inflate creates the tree and hands it
 * to bind. bind resolves seventeen ids in a fixed order and constructs the binding only when every
 * one is present; otherwise it throws, naming the first absent id.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;
import com.obreren.ai.app.ui.widget.AnimatedWebpImageView;

public final class FragmentSumBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnTranscribe;

  @NonNull
  public final ImageView demoImg;

  @NonNull
  public final TextView demoTxt;

  @NonNull
  public final TextView demoTxtDes;

  /**
   * Group is a ConstraintLayout helper, not a container; setting its visibility changes the views
   * whose ids it references, which may also be bound individually here.
   */
  @NonNull
  public final Group groupBottom;

  @NonNull
  public final Group groupError;

  @NonNull
  public final Group groupTranscribing;

  @NonNull
  public final Group groupUntranscribed;

  /**
   * Declared as LinearLayout, so only ViewGroup operations apply to it.
   */
  @NonNull
  public final LinearLayout ivDemo;

  @NonNull
  public final ImageView ivError;

  @NonNull
  public final AnimatedWebpImageView ivTranscribing;

  @NonNull
  public final FrameLayout layoutSuccess;

  @NonNull
  public final TextView tvAiHint;

  @NonNull
  public final TextView tvErrorSubtitle;

  @NonNull
  public final TextView tvErrorTitle;

  @NonNull
  public final TextView tvTranscribing;

  @NonNull
  public final TextView tvTranscribingDes;

  /**
   * Private constructor taking one argument per field in declaration order; bind is its only
   * caller.
   */
  private FragmentSumBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnTranscribe, @NonNull ImageView demoImg,
      @NonNull TextView demoTxt, @NonNull TextView demoTxtDes, @NonNull Group groupBottom,
      @NonNull Group groupError, @NonNull Group groupTranscribing,
      @NonNull Group groupUntranscribed, @NonNull LinearLayout ivDemo,
      @NonNull ImageView ivError, @NonNull AnimatedWebpImageView ivTranscribing,
      @NonNull FrameLayout layoutSuccess, @NonNull TextView tvAiHint,
      @NonNull TextView tvErrorSubtitle, @NonNull TextView tvErrorTitle,
      @NonNull TextView tvTranscribing, @NonNull TextView tvTranscribingDes) {
    this.rootView = rootView;
    this.btnTranscribe = btnTranscribe;
    this.demoImg = demoImg;
    this.demoTxt = demoTxt;
    this.demoTxtDes = demoTxtDes;
    this.groupBottom = groupBottom;
    this.groupError = groupError;
    this.groupTranscribing = groupTranscribing;
    this.groupUntranscribed = groupUntranscribed;
    this.ivDemo = ivDemo;
    this.ivError = ivError;
    this.ivTranscribing = ivTranscribing;
    this.layoutSuccess = layoutSuccess;
    this.tvAiHint = tvAiHint;
    this.tvErrorSubtitle = tvErrorSubtitle;
    this.tvErrorTitle = tvErrorTitle;
    this.tvTranscribing = tvTranscribing;
    this.tvTranscribingDes = tvTranscribingDes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSumBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, no container layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; when attachToParent is true the root is added
    // below, and a null parent then throws.
    View root = inflater.inflate(R.layout.fragment_sum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSumBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The seventeen lookups run in alphabetical id order. If group_error and tv_ai_hint are both
      // absent, id holds R.id.group_error at the break, and that is the name reported.
      id = R.id.btn_transcribe;
      MaterialButton btnTranscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnTranscribe == null) {
        break missingId;
      }

      id = R.id.demo_img;
      ImageView demoImg = ViewBindings.findChildViewById(rootView, id);
      if (demoImg == null) {
        break missingId;
      }

      id = R.id.demo_txt;
      TextView demoTxt = ViewBindings.findChildViewById(rootView, id);
      if (demoTxt == null) {
        break missingId;
      }

      id = R.id.demo_txt_des;
      TextView demoTxtDes = ViewBindings.findChildViewById(rootView, id);
      if (demoTxtDes == null) {
        break missingId;
      }

      id = R.id.group_bottom;
      // Groups are found by id like any child view, so a missing Group id fails bind the same way
      // a missing widget does.
      Group groupBottom = ViewBindings.findChildViewById(rootView, id);
      if (groupBottom == null) {
        break missingId;
      }

      id = R.id.group_error;
      Group groupError = ViewBindings.findChildViewById(rootView, id);
      if (groupError == null) {
        break missingId;
      }

      id = R.id.group_transcribing;
      Group groupTranscribing = ViewBindings.findChildViewById(rootView, id);
      if (groupTranscribing == null) {
        break missingId;
      }

      id = R.id.group_untranscribed;
      Group groupUntranscribed = ViewBindings.findChildViewById(rootView, id);
      if (groupUntranscribed == null) {
        break missingId;
      }

      id = R.id.iv_demo;
      LinearLayout ivDemo = ViewBindings.findChildViewById(rootView, id);
      if (ivDemo == null) {
        break missingId;
      }

      id = R.id.iv_error;
      ImageView ivError = ViewBindings.findChildViewById(rootView, id);
      if (ivError == null) {
        break missingId;
      }

      id = R.id.iv_transcribing;
      // The generic lookup casts to AnimatedWebpImageView; a different view class under this id
      // throws ClassCastException rather than taking the missing-view path.
      AnimatedWebpImageView ivTranscribing = ViewBindings.findChildViewById(rootView, id);
      if (ivTranscribing == null) {
        break missingId;
      }

      id = R.id.layout_success;
      // Bound as a FrameLayout only; its children are not looked up here.
      FrameLayout layoutSuccess = ViewBindings.findChildViewById(rootView, id);
      if (layoutSuccess == null) {
        break missingId;
      }

      id = R.id.tv_ai_hint;
      TextView tvAiHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAiHint == null) {
        break missingId;
      }

      id = R.id.tv_error_subtitle;
      TextView tvErrorSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_error_title;
      TextView tvErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTitle == null) {
        break missingId;
      }

      id = R.id.tv_transcribing;
      TextView tvTranscribing = ViewBindings.findChildViewById(rootView, id);
      if (tvTranscribing == null) {
        break missingId;
      }

      id = R.id.tv_transcribing_des;
      TextView tvTranscribingDes = ViewBindings.findChildViewById(rootView, id);
      if (tvTranscribingDes == null) {
        break missingId;
      }

      // Reached only with all seventeen references non-null; the root must be a ConstraintLayout
      // or the cast throws ClassCastException.
      return new FragmentSumBinding((ConstraintLayout) rootView, btnTranscribe, demoImg, demoTxt,
          demoTxtDes, groupBottom, groupError, groupTranscribing, groupUntranscribed, ivDemo,
          ivError, ivTranscribing, layoutSuccess, tvAiHint, tvErrorSubtitle, tvErrorTitle,
          tvTranscribing, tvTranscribingDes);
    }
    // Only a break reaches this line, so id is always the last id assigned, the one whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
