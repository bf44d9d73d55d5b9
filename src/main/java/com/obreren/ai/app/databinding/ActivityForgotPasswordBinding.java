/*
 * Holds typed references to the twelve required views of the activity_forgot_password layout so
 * callers can use them without casting or searching. The inflate overloads inflate the layout,
 * attach it only on request, and pass its root to bind. bind looks up each ID in order and stops
 * at the first missing one with a NullPointerException naming it. Otherwise bind casts the root to
 * ConstraintLayout and calls the private constructor, which just stores the references. The object
 * keeps no other state, and its fields never change after construction.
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

public final class ActivityForgotPasswordBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is a ConstraintLayout only because bind casts to that type, which
   * throws if the layout's root is something else.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * All twelve public fields are final and non-null once the object exists, because each one
   * passed a null check in bind.
   */
  @NonNull
  public final Button buttonAction;

  /**
   * The text fields are held alongside their enclosing input layouts as separate references. bind
   * checks each one on its own, so it does not verify that an edit text sits inside the matching
   * input layout.
   */
  @NonNull
  public final TextInputEditText editTextCredential;

  @NonNull
  public final TextInputEditText editTextPassword;

  @NonNull
  public final TextInputLayout inputLayoutCredential;

  @NonNull
  public final TextInputLayout inputLayoutPassword;

  @NonNull
  public final TextView textPasswordRequirement;

  @NonNull
  public final TextView textSubtitleCredential;

  @NonNull
  public final TextView textSubtitlePassword;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvCredentialError;

  @NonNull
  public final TextView tvPhoneArea;

  /**
   * Private, so every instance comes from bind with checked arguments. The parameter order must
   * match the call at the end of bind.
   */
  private ActivityForgotPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonAction, @NonNull TextInputEditText editTextCredential,
      @NonNull TextInputEditText editTextPassword,
      @NonNull TextInputLayout inputLayoutCredential,
      @NonNull TextInputLayout inputLayoutPassword,
      @NonNull TextView textPasswordRequirement, @NonNull TextView textSubtitleCredential,
      @NonNull TextView textSubtitlePassword, @NonNull TextView textTitle,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvCredentialError,
      @NonNull TextView tvPhoneArea) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.editTextCredential = editTextCredential;
    this.editTextPassword = editTextPassword;
    this.inputLayoutCredential = inputLayoutCredential;
    this.inputLayoutPassword = inputLayoutPassword;
    this.textPasswordRequirement = textPasswordRequirement;
    this.textSubtitleCredential = textSubtitleCredential;
    this.textSubtitlePassword = textSubtitlePassword;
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

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent-derived layout params and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value equal to the layout's root. With true, inflate would
    // return the parent and bind would search it instead. The parent, if given, still shapes the
    // root's layout params.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    if (attachToParent) {
      // Attaching requires a parent. A true flag with a null parent throws a NullPointerException
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out and its ID is reported.
    int id;
    // id is reassigned before each lookup, so a break leaves it naming the view that was missing.
    // The order runs from button_action through tv_phone_area. If edit_text_password and
    // tv_credential_error are both absent, edit_text_password is reported and tv_credential_error
    // is never looked up.
    missingId: {
      id = R.id.button_action;
      Button buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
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

      id = R.id.text_password_requirement;
      TextView textPasswordRequirement = ViewBindings.findChildViewById(rootView, id);
      if (textPasswordRequirement == null) {
        break missingId;
      }

      id = R.id.text_subtitle_credential;
      TextView textSubtitleCredential = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitleCredential == null) {
        break missingId;
      }

      id = R.id.text_subtitle_password;
      TextView textSubtitlePassword = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitlePassword == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The toolbar ID is looked up only in this root, so a view with the same ID in another
      // layout has no effect here.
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

      // Reached only after all twelve checks pass.
      return new ActivityForgotPasswordBinding((ConstraintLayout) rootView, buttonAction,
          editTextCredential, editTextPassword, inputLayoutCredential, inputLayoutPassword,
          textPasswordRequirement, textSubtitleCredential, textSubtitlePassword, textTitle, toolbar,
          tvCredentialError, tvPhoneArea);
    }
    // The block's label and this string share a name, which Java allows because labels and
    // variables live in separate namespaces. getResourceName turns the failed int ID into text for
    // the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
