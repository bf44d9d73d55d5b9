/*
 * Binds a tag layout whose root view is a Chip. The root is cast once and kept under two names,
 * rootView and chipTag. There are no children to look up, so bind's only failures are a null view
 * or a root of the wrong type.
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

public final class ItemChipTagBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  /**
   * Refers to the root chip itself, so styling it through chipTag and through getRoot changes one
   * view.
   */
  @NonNull
  public final Chip chipTag;

  private ItemChipTagBinding(@NonNull Chip rootView, @NonNull Chip chipTag) {
    this.rootView = rootView;
    this.chipTag = chipTag;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChipTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChipTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chip_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChipTagBinding bind(@NonNull View rootView) {
    // A null argument stops here with a NullPointerException whose message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The bound view must be a Chip; otherwise the cast throws ClassCastException.
    Chip chipTag = (Chip) rootView;

    return new ItemChipTagBinding((Chip) rootView, chipTag);
  }
}
