/*
 * Binds a layout whose root is itself a Chip. bind casts the given view and stores that one object
 * both as the root and as chipTag, so no child lookup happens and no missing-id error is possible.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.obreren.ai.app.R;

public final class ItemChipRecentBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  /**
   * Same object as rootView, so changing chipTag's text or state changes the view that getRoot
   * returns.
   */
  @NonNull
  public final Chip chipTag;

  private ItemChipRecentBinding(@NonNull Chip rootView, @NonNull Chip chipTag) {
    this.rootView = rootView;
    this.chipTag = chipTag;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChipRecentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChipRecentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chip_recent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChipRecentBinding bind(@NonNull View rootView) {
    // Checks null explicitly so a null view fails with a message naming the parameter instead of
    // reaching the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any view that is not a Chip throws ClassCastException here.
    Chip chipTag = (Chip) rootView;

    return new ItemChipRecentBinding((Chip) rootView, chipTag);
  }
}
