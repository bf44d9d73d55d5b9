/*
 * Binds the fragment_tran layout, rooted at a LinearLayout, to eighteen typed child-view fields.
 * The first eleven ids, from btn_transcribe through iv_transcribing, are the same ones
 * FragmentTodoBinding looks up, with the same view types. This layout has no rv_todo; instead it
 * adds layout_success, tv_ai_warning, tv_generating, tv_generating_des and tv_title. The inflate
 * overloads inflate the layout and pass the root to bind, which checks every id in order and
 * throws on the first absent one, so a returned binding never holds a null field.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;
import com.obreren.ai.app.ui.widget.AnimatedWebpImageView;

@SuppressWarnings("ALL")
public final class FragmentTranBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a LinearLayout, unlike FragmentTodoBinding's ConstraintLayout root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnTranscribe;

  @NonNull
  public final ImageView demoImg;

  @NonNull
  public final TextView demoTxt;

  @NonNull
  public final TextView demoTxtDes;

  @NonNull
  public final Group groupBottom;

  @NonNull
  public final Group groupError;

  @NonNull
  public final Group groupTranscribing;

  @NonNull
  public final Group groupUntranscribed;

  /**
   * Typed LinearLayout despite the iv prefix, so only container operations apply to it.
   */
  @NonNull
  public final LinearLayout ivDemo;

  @NonNull
  public final ImageView ivError;

  @NonNull
  public final AnimatedWebpImageView ivTranscribing;

  /**
   * A FrameLayout container that is found but not filled by this class; callers decide what goes
   * inside.
   */
  @NonNull
  public final FrameLayout layoutSuccess;

  @NonNull
  public final TextView tvAiWarning;

  @NonNull
  public final TextView tvErrorSubtitle;

  @NonNull
  public final TextView tvErrorTitle;

  /**
   * This layout holds tv_generating and tv_generating_des in place of the tv_transcribing pair in
   * fragment_todo, so code shared between the two bindings cannot assume those field names.
   */
  @NonNull
  public final TextView tvGenerating;

  @NonNull
  public final TextView tvGeneratingDes;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; bind is the only way to build an instance, after each argument has passed its null
   * check.
   */
  private FragmentTranBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnTranscribe, @NonNull ImageView demoImg, @NonNull TextView demoTxt,
      @NonNull TextView demoTxtDes, @NonNull Group groupBottom, @NonNull Group groupError,
      @NonNull Group groupTranscribing, @NonNull Group groupUntranscribed,
      @NonNull LinearLayout ivDemo, @NonNull ImageView ivError,
      @NonNull AnimatedWebpImageView ivTranscribing, @NonNull FrameLayout layoutSuccess,
      @NonNull TextView tvAiWarning, @NonNull TextView tvErrorSubtitle,
      @NonNull TextView tvErrorTitle, @NonNull TextView tvGenerating,
      @NonNull TextView tvGeneratingDes, @NonNull TextView tvTitle) {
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
    this.tvAiWarning = tvAiWarning;
    this.tvErrorSubtitle = tvErrorSubtitle;
    this.tvErrorTitle = tvErrorTitle;
    this.tvGenerating = tvGenerating;
    this.tvGeneratingDes = tvGeneratingDes;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTranBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the root receives LayoutParams only once some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTranBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for LayoutParams; attaching is done separately, and attachToParent
    // true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_tran, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTranBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btn_transcribe;
      // findChildViewById searches only below the root, returning null for a root that is not a
      // ViewGroup.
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

      // Lookups after the shared eleven cover the ids found only in this layout; a tree from
      // fragment_todo passes the first eleven checks and fails here on layout_success.
      id = R.id.layout_success;
      FrameLayout layoutSuccess = ViewBindings.findChildViewById(rootView, id);
      if (layoutSuccess == null) {
        break missingId;
      }

      id = R.id.tv_ai_warning;
      TextView tvAiWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvAiWarning == null) {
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

      id = R.id.tv_generating;
      TextView tvGenerating = ViewBindings.findChildViewById(rootView, id);
      if (tvGenerating == null) {
        break missingId;
      }

      id = R.id.tv_generating_des;
      TextView tvGeneratingDes = ViewBindings.findChildViewById(rootView, id);
      if (tvGeneratingDes == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; a ConstraintLayout root with every child present
      // still throws ClassCastException.
      return new FragmentTranBinding((LinearLayout) rootView, btnTranscribe, demoImg, demoTxt,
          demoTxtDes, groupBottom, groupError, groupTranscribing, groupUntranscribed, ivDemo,
          ivError, ivTranscribing, layoutSuccess, tvAiWarning, tvErrorSubtitle, tvErrorTitle,
          tvGenerating, tvGeneratingDes, tvTitle);
    }
    // id is the failing lookup, so the message gives its package:id/name form, such as one ending
    // in id/tv_title when only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
