/*
 * Gives typed access to the login screen's buttonEmail, buttonGoogle and buttonPhone, its
 * disclaimer text and its view pager. The inflate overloads inflate the layout detached,
 * optionally add it to a parent, and let bind resolve all five views by id. bind returns a binding
 * only when each view is present and the root is a ConstraintLayout, and otherwise throws; the
 * fields never change after construction.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Holds the views of R.layout.activity_login. The root must be a ConstraintLayout.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonEmail;

  @NonNull
  public final MaterialButton buttonGoogle;

  @NonNull
  public final MaterialButton buttonPhone;

  @NonNull
  public final TextView textViewDisclaimer;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Reached only from bind once all five views were found.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonEmail, @NonNull MaterialButton buttonGoogle,
      @NonNull MaterialButton buttonPhone, @NonNull TextView textViewDisclaimer,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.buttonEmail = buttonEmail;
    this.buttonGoogle = buttonGoogle;
    this.buttonPhone = buttonPhone;
    this.textViewDisclaimer = textViewDisclaimer;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so bind receives the new root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each miss breaks out with id still set, so only the first absent view is reported, in the
    // order button_email, button_google, button_phone, text_view_disclaimer, view_pager.
    missingId: {
      id = R.id.button_email;
      MaterialButton buttonEmail = ViewBindings.findChildViewById(rootView, id);
      if (buttonEmail == null) {
        break missingId;
      }

      id = R.id.button_google;
      MaterialButton buttonGoogle = ViewBindings.findChildViewById(rootView, id);
      if (buttonGoogle == null) {
        break missingId;
      }

      id = R.id.button_phone;
      MaterialButton buttonPhone = ViewBindings.findChildViewById(rootView, id);
      if (buttonPhone == null) {
        break missingId;
      }

      id = R.id.text_view_disclaimer;
      TextView textViewDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (textViewDisclaimer == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // ViewPager2 is found like any other view; its adapter and pages are not touched here.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new ActivityLoginBinding((ConstraintLayout) rootView, buttonEmail, buttonGoogle,
          buttonPhone, textViewDisclaimer, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the first missing view by its full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
