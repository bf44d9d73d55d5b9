/*
 * Gives the fragment_todo layout seventeen typed child-view fields plus its ConstraintLayout root.
 * Both inflate overloads inflate the layout and hand the result to bind, which can also be called
 * on a tree inflated elsewhere. bind resolves each id in a fixed order and either returns a fully
 * populated binding or throws NullPointerException naming the first absent view, so no field of a
 * returned binding is null. Four fields are ConstraintLayout Group helpers that change the
 * visibility of several views through one object.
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
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;
import com.obreren.ai.app.ui.widget.AnimatedWebpImageView;

/**
 * 待办事项（未转写，转写中，转写失败）
 */
@SuppressWarnings("ALL")
public final class FragmentTodoBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed ConstraintLayout so callers need no cast.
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
   * A Group has no children of its own; setting its visibility applies to every view listed in its
   * constraint_referenced_ids in the layout, so those views can be switched in one call.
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
   * Typed LinearLayout, not ImageView, so ImageView calls such as setImageResource are not
   * available on it.
   */
  @NonNull
  public final LinearLayout ivDemo;

  @NonNull
  public final ImageView ivError;

  /**
   * AnimatedWebpImageView is an app widget; this class only stores the reference and calls nothing
   * on it.
   */
  @NonNull
  public final AnimatedWebpImageView ivTranscribing;

  /**
   * This class sets no adapter on the RecyclerView; the caller must supply one before it can show
   * items.
   */
  @NonNull
  public final RecyclerView rvTodo;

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
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentTodoBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnTranscribe, @NonNull ImageView demoImg, @NonNull TextView demoTxt,
      @NonNull TextView demoTxtDes, @NonNull Group groupBottom, @NonNull Group groupError,
      @NonNull Group groupTranscribing, @NonNull Group groupUntranscribed,
      @NonNull LinearLayout ivDemo, @NonNull ImageView ivError,
      @NonNull AnimatedWebpImageView ivTranscribing, @NonNull RecyclerView rvTodo,
      @NonNull TextView tvAiHint, @NonNull TextView tvErrorSubtitle, @NonNull TextView tvErrorTitle,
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
    this.rvTodo = rvTodo;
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
  public static FragmentTodoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no container LayoutParams until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTodoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; attachToParent true requires a non-null parent,
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_todo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTodoBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btn_transcribe;
      // findChildViewById looks only among the root's descendants and returns null if rootView is
      // not a ViewGroup.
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
      AnimatedWebpImageView ivTranscribing = ViewBindings.findChildViewById(rootView, id);
      if (ivTranscribing == null) {
        break missingId;
      }

      id = R.id.rv_todo;
      RecyclerView rvTodo = ViewBindings.findChildViewById(rootView, id);
      if (rvTodo == null) {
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

      // The cast requires the root of the bound tree to be a ConstraintLayout; otherwise
      // ClassCastException is thrown even though every child was found.
      return new FragmentTodoBinding((ConstraintLayout) rootView, btnTranscribe, demoImg, demoTxt,
          demoTxtDes, groupBottom, groupError, groupTranscribing, groupUntranscribed, ivDemo,
          ivError, ivTranscribing, rvTodo, tvAiHint, tvErrorSubtitle, tvErrorTitle, tvTranscribing,
          tvTranscribingDes);
    }
    // For example, if tv_ai_hint is the first missing view, id equals R.id.tv_ai_hint here, the
    // message ends in id/tv_ai_hint, and views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
