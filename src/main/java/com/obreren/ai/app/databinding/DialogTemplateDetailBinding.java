/*
 * Binds the dialog_template_detail layout, whose root is a FrameLayout, to three typed fields: a
 * confirm button, an edit button and a ViewPager2. inflate creates the tree and passes its root to
 * bind, which checks btn_confirm, btn_edit and view_pager in that order and throws on the first
 * one missing.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class DialogTemplateDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final MaterialButton btnEdit;

  @NonNull
  public final ViewPager2 viewPager;

  private DialogTemplateDetailBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnConfirm, @NonNull MaterialButton btnEdit,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnEdit = btnEdit;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTemplateDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTemplateDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred, so bind receives the inflated FrameLayout root rather than the
    // parent.
    View root = inflater.inflate(R.layout.dialog_template_detail, parent, false);
    // A true attachToParent needs a non-null parent, because the root is then added with
    // parent.addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTemplateDetailBinding bind(@NonNull View rootView) {
    // On a missing view the block is left with id holding that view's ID.
    int id;
    missingId: {
      id = R.id.btn_confirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      MaterialButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; any other root type raises ClassCastException here.
      return new DialogTemplateDetailBinding((FrameLayout) rootView, btnConfirm, btnEdit,
          viewPager);
    }
    // getResourceName turns the int id into a full package:type/entry name, such as
    // com.obreren.ai.app:id/view_pager, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
