/*
 * Wraps the login layout's view tree so callers reach its widgets through typed fields instead of
 * repeated findViewById calls. Both inflate overloads funnel into bind, which looks up each
 * required child by id in a fixed order. If every view is found, bind passes them all to the
 * private constructor. If any is missing, bind throws with that view's resource name, so a binding
 * object never holds a null field. getRoot hands back the outermost view, for example to set as an
 * activity's content.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obreren.ai.app.R;

public final class ActivityPwdLoginBinding implements ViewBinding {
  /**
   * Outermost view of the layout, kept private and exposed through getRoot; bind casts the view it
   * receives to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field below is final and set once in the constructor; bind checks each for null
   * before construction, so callers can use them without null checks.
   */
  @NonNull
  public final Button buttonContinue;

  @NonNull
  public final TextInputEditText editTextCredential;

  @NonNull
  public final TextInputEditText editTextPassword;

  @NonNull
  public final TextInputLayout inputLayoutCredential;

  @NonNull
  public final TextInputLayout inputLayoutPassword;

  @NonNull
  public final TextView textDisclaimer;

  @NonNull
  public final TextView textForgotPassword;

  @NonNull
  public final TextView textPasswordRequirement;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvCredentialError;

  @NonNull
  public final TextView tvPhoneArea;

  /**
   * Private so that bind is the only way in; by the time it runs, every argument has passed bind's
   * null check.
   */
  private ActivityPwdLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonContinue, @NonNull TextInputEditText editTextCredential,
      @NonNull TextInputEditText editTextPassword, @NonNull TextInputLayout inputLayoutCredential,
      @NonNull TextInputLayout inputLayoutPassword, @NonNull TextView textDisclaimer,
      @NonNull TextView textForgotPassword, @NonNull TextView textPasswordRequirement,
      @NonNull TextView textTitle, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvCredentialError, @NonNull TextView tvPhoneArea) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.editTextCredential = editTextCredential;
    this.editTextPassword = editTextPassword;
    this.inputLayoutCredential = inputLayoutCredential;
    this.inputLayoutPassword = inputLayoutPassword;
    this.textDisclaimer = textDisclaimer;
    this.textForgotPassword = textForgotPassword;
    this.textPasswordRequirement = textPasswordRequirement;
    this.textTitle = textTitle;
    this.toolbar = toolbar;
    this.tvCredentialError = tvCredentialError;
    this.tvPhoneArea = tvPhoneArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout params and stays unattached until
   * the caller places getRoot() somewhere.
   */
  @NonNull
  public static ActivityPwdLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPwdLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater only uses parent to build layout params; attaching happens
    // below instead. When attachToParent is true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_pwd_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that holds these ids, whether inflated here or elsewhere; the root
   * itself must be a ConstraintLayout or the cast at construction fails with ClassCastException.
   */
  @NonNull
  public static ActivityPwdLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several views are missing only the first in this
      // sequence is reported; if both button_continue and toolbar are absent, the message names
      // button_continue.
      id = R.id.button_continue;
      Button buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.edit_text_credential;
      TextInputEditText editTextCredential = ViewBindings.findChildViewById(rootView, id);
      if (editTextCredential == null) {
        break missingId;
      }

      id = R.id.edit_text_password;
      TextInputEditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.input_layout_credential;
      TextInputLayout inputLayoutCredential = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutCredential == null) {
        break missingId;
      }

      id = R.id.input_layout_password;
      TextInputLayout inputLayoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutPassword == null) {
        break missingId;
      }

      id = R.id.text_disclaimer;
      TextView textDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (textDisclaimer == null) {
        break missingId;
      }

      id = R.id.text_forgot_password;
      TextView textForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (textForgotPassword == null) {
        break missingId;
      }

      id = R.id.text_password_requirement;
      TextView textPasswordRequirement = ViewBindings.findChildViewById(rootView, id);
      if (textPasswordRequirement == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_credential_error;
      TextView tvCredentialError = ViewBindings.findChildViewById(rootView, id);
      if (tvCredentialError == null) {
        break missingId;
      }

      id = R.id.tv_phone_area;
      TextView tvPhoneArea = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneArea == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null.
      return new ActivityPwdLoginBinding((ConstraintLayout) rootView, buttonContinue,
          editTextCredential, editTextPassword, inputLayoutCredential, inputLayoutPassword,
          textDisclaimer, textForgotPassword, textPasswordRequirement, textTitle, toolbar,
          tvCredentialError, tvPhoneArea);
    }
    // getResourceName returns the full "package:type/entry" form, e.g.
    // "com.obreren.ai.app:id/tv_phone_area", which makes the error readable instead of a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
