/*
 * Binds the fragment_ai_assistant layout to typed fields for its eleven required children, under a
 * ConstraintLayout root. These are a FrameLayout, two MaterialCardViews, two ImageViews, a
 * MaterialToolbar and five TextViews. inflate builds the tree, and bind resolves each child by ID
 * in declaration order. The result is a binding whose fields are all non-null, or a
 * NullPointerException naming the first missing ID. Because the constructor is private, every
 * binding passes through these checks.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

public final class FragmentAiAssistantBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout cardGreeting;

  @NonNull
  public final MaterialCardView cardSingleFile;

  @NonNull
  public final MaterialCardView cardWholeFolder;

  @NonNull
  public final ImageView ivSingle;

  @NonNull
  public final ImageView ivWhole;

  @NonNull
  public final TextView textGreetingBody;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvSingle;

  @NonNull
  public final TextView tvSingleSub;

  @NonNull
  public final TextView tvWhole;

  @NonNull
  public final TextView tvWholeSub;

  /**
   * Private, so instances exist only after bind has found every child view.
   */
  private FragmentAiAssistantBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout cardGreeting, @NonNull MaterialCardView cardSingleFile,
      @NonNull MaterialCardView cardWholeFolder, @NonNull ImageView ivSingle,
      @NonNull ImageView ivWhole, @NonNull TextView textGreetingBody,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvSingle, @NonNull TextView tvSingleSub,
      @NonNull TextView tvWhole, @NonNull TextView tvWholeSub) {
    this.rootView = rootView;
    this.cardGreeting = cardGreeting;
    this.cardSingleFile = cardSingleFile;
    this.cardWholeFolder = cardWholeFolder;
    this.ivSingle = ivSingle;
    this.ivWhole = ivWhole;
    this.textGreetingBody = textGreetingBody;
    this.toolbar = toolbar;
    this.tvSingle = tvSingle;
    this.tvSingleSub = tvSingleSub;
    this.tvWhole = tvWhole;
    this.tvWholeSub = tvWholeSub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAiAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is returned detached and without parent-derived layout params.
    // Fragment code usually needs the three-argument form with its container instead.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the container with attachToRoot false gives the root layout params from the
    // container without attaching it. This matches how a fragment returns its view for the host to
    // attach.
    View root = inflater.inflate(R.layout.fragment_ai_assistant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiAssistantBinding bind(@NonNull View rootView) {
    int id;
    // IDs here mix naming styles, such as cardGreeting and iv_single. Each lookup uses the exact
    // ID from the layout, and the field names follow those IDs.
    missingId: {
      id = R.id.cardGreeting;
      // cardGreeting is found as a FrameLayout, so the view with this ID must be a FrameLayout or
      // a subclass of it.
      FrameLayout cardGreeting = ViewBindings.findChildViewById(rootView, id);
      if (cardGreeting == null) {
        break missingId;
      }

      id = R.id.cardSingleFile;
      MaterialCardView cardSingleFile = ViewBindings.findChildViewById(rootView, id);
      if (cardSingleFile == null) {
        break missingId;
      }

      id = R.id.cardWholeFolder;
      MaterialCardView cardWholeFolder = ViewBindings.findChildViewById(rootView, id);
      if (cardWholeFolder == null) {
        break missingId;
      }

      id = R.id.iv_single;
      ImageView ivSingle = ViewBindings.findChildViewById(rootView, id);
      if (ivSingle == null) {
        break missingId;
      }

      id = R.id.iv_whole;
      ImageView ivWhole = ViewBindings.findChildViewById(rootView, id);
      if (ivWhole == null) {
        break missingId;
      }

      id = R.id.textGreetingBody;
      TextView textGreetingBody = ViewBindings.findChildViewById(rootView, id);
      if (textGreetingBody == null) {
        break missingId;
      }

      // The toolbar must be a MaterialToolbar; a view with this ID of another type does not
      // satisfy this field.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_single;
      TextView tvSingle = ViewBindings.findChildViewById(rootView, id);
      if (tvSingle == null) {
        break missingId;
      }

      id = R.id.tv_single_sub;
      TextView tvSingleSub = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleSub == null) {
        break missingId;
      }

      id = R.id.tv_whole;
      TextView tvWhole = ViewBindings.findChildViewById(rootView, id);
      if (tvWhole == null) {
        break missingId;
      }

      id = R.id.tv_whole_sub;
      TextView tvWholeSub = ViewBindings.findChildViewById(rootView, id);
      if (tvWholeSub == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. The eleven child views are
      // passed in the same order as the constructor's parameters.
      return new FragmentAiAssistantBinding((ConstraintLayout) rootView, cardGreeting, cardSingleFile,
          cardWholeFolder, ivSingle, ivWhole, textGreetingBody, toolbar, tvSingle, tvSingleSub,
          tvWhole, tvWholeSub);
    }
    // id still holds the lookup that failed. For example, if every view up to toolbar is found but
    // tv_single is not, the message names tv_single.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
