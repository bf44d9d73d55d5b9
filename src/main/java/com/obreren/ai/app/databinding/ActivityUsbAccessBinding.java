/*
 * Gives typed access to the USB access screen's exit button and toolbar, both found inside
 * R.layout.activity_usb_access. Both inflate overloads end in bind. bind checks btn_exit_usb and
 * then toolbar, and either constructs the binding or throws NullPointerException naming the first
 * missing id.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Binding for activity_usb_access. Every field is non-null once bind returns.
 */
public final class ActivityUsbAccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnExitUsb;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityUsbAccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnExitUsb, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnExitUsb = btnExitUsb;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUsbAccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUsbAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root. The addView below
    // attaches it only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_usb_access, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUsbAccessBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_exit_usb;
      MaterialButton btnExitUsb = ViewBindings.findChildViewById(rootView, id);
      if (btnExitUsb == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is taken by cast, not by id lookup. A root of any other type throws
      // ClassCastException here.
      return new ActivityUsbAccessBinding((ConstraintLayout) rootView, btnExitUsb, toolbar);
    }
    // If btn_exit_usb is present but toolbar is missing, id is R.id.toolbar, and the message ends
    // in that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
