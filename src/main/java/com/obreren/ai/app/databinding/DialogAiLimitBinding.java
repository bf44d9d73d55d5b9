/*
 * Binds the dialog inflated from R.layout.dialog_ai_limit: a close button, an upgrade button, a
 * text view labelled maybe-later, a title, a ViewPager2 and a LinearLayout for indicators, all
 * inside a LinearLayout root. Either inflate overload loads the layout and hands it to bind. bind
 * resolves six ids in order and returns a binding only when all are present. Otherwise it throws
 * NullPointerException with the resource name of the first missing id.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * Holds the views of R.layout.dialog_ai_limit. The root must be a LinearLayout.
 */
public final class DialogAiLimitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnUpgrade;

  /**
   * A LinearLayout separate from the root. bind only finds it and adds no children to it.
   */
  @NonNull
  public final LinearLayout indicatorContainer;

  @NonNull
  public final TextView tvMaybeLater;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only the ViewPager2 view is bound here; no adapter is set on it.
   */
  @NonNull
  public final ViewPager2 viewPager;

  private DialogAiLimitBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnClose,
      @NonNull MaterialButton btnUpgrade, @NonNull LinearLayout indicatorContainer,
      @NonNull TextView tvMaybeLater, @NonNull TextView tvTitle, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnUpgrade = btnUpgrade;
    this.indicatorContainer = indicatorContainer;
    this.tvMaybeLater = tvMaybeLater;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiLimitBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAiLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false so that the returned view is the root LinearLayout. With attachToParent
    // true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_ai_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiLimitBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id set. If tv_title and view_pager are both absent,
    // tv_title is reported because it is checked first.
    missingId: {
      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_upgrade;
      MaterialButton btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      id = R.id.indicator_container;
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer == null) {
        break missingId;
      }

      id = R.id.tv_maybe_later;
      TextView tvMaybeLater = ViewBindings.findChildViewById(rootView, id);
      if (tvMaybeLater == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached once all six views are found. The root cast needs a LinearLayout.
      return new DialogAiLimitBinding((LinearLayout) rootView, btnClose, btnUpgrade,
          indicatorContainer, tvMaybeLater, tvTitle, viewPager);
    }
    // Converts the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
