/*
 * Binds the web page screen, giving typed access to its progress bar, toolbar and WebView. inflate
 * loads R.layout.activity_web_view and delegates to bind. bind resolves progress_bar, toolbar and
 * web_view in that order and throws on the first absent one, so a returned binding holds all
 * three.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.obreren.ai.app.R;

/**
 * Holds the views of R.layout.activity_web_view. The root must be a ConstraintLayout.
 */
public final class ActivityWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final WebView webView;

  private ActivityWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull MaterialToolbar toolbar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the value bind receives. A given parent only
    // shapes layout params unless attachToParent adds the view, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebViewBinding bind(@NonNull View rootView) {
    int id;
    // Any break skips construction and lands on the throw, with id naming the failed lookup.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or the cast throws.
      return new ActivityWebViewBinding((ConstraintLayout) rootView, progressBar, toolbar, webView);
    }
    // For example, a layout lacking web_view passes the first two checks and reports web_view's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
