/*
 * Binds the verification code screen: an action button, three text views, the toolbar and a
 * VerificationCodeInputView from the app's own widget package. Callers get an instance by
 * inflating R.layout.activity_verification_code through either inflate overload, or by passing an
 * existing root to bind. bind walks six ids in order and builds the binding only when each one is
 * found. Otherwise it throws NullPointerException carrying the missing id's resource name.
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
import com.obreren.ai.app.R;
import com.obreren.ai.app.ui.widget.VerificationCodeInputView;

/**
 * Holds the views of R.layout.activity_verification_code. The root must be a ConstraintLayout.
 */
public final class ActivityVerificationCodeBinding implements ViewBinding {
  /**
   * The private root returned by getRoot, typed as ConstraintLayout rather than View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonAction;

  @NonNull
  public final TextView textCodeNotReceived;

  @NonNull
  public final TextView textCredential;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The view under verification_code_input must be this widget class or a subclass. Otherwise the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final VerificationCodeInputView verificationCodeInput;

  private ActivityVerificationCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonAction, @NonNull TextView textCodeNotReceived,
      @NonNull TextView textCredential, @NonNull TextView textSubtitle,
      @NonNull MaterialToolbar toolbar, @NonNull VerificationCodeInputView verificationCodeInput) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.textCodeNotReceived = textCodeNotReceived;
    this.textCredential = textCredential;
    this.textSubtitle = textSubtitle;
    this.toolbar = toolbar;
    this.verificationCodeInput = verificationCodeInput;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerificationCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the result is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerificationCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then adding keeps the return value as the layout root instead of the
    // parent. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_verification_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerificationCodeBinding bind(@NonNull View rootView) {
    // id is set before each lookup and read only after a break, so it always names the view that
    // failed.
    int id;
    missingId: {
      id = R.id.button_action;
      MaterialButton buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.text_code_not_received;
      TextView textCodeNotReceived = ViewBindings.findChildViewById(rootView, id);
      if (textCodeNotReceived == null) {
        break missingId;
      }

      id = R.id.text_credential;
      TextView textCredential = ViewBindings.findChildViewById(rootView, id);
      if (textCredential == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Checked last, so a layout missing both this view and the toolbar reports toolbar.
      id = R.id.verification_code_input;
      VerificationCodeInputView verificationCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (verificationCodeInput == null) {
        break missingId;
      }

      // All six lookups passed. The root cast requires a ConstraintLayout root.
      return new ActivityVerificationCodeBinding((ConstraintLayout) rootView, buttonAction,
          textCodeNotReceived, textCredential, textSubtitle, toolbar, verificationCodeInput);
    }
    // getResourceName turns the failing int id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
