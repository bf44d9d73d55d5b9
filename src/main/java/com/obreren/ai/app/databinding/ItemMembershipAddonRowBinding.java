/*
 * Binds a membership add-on row, a ConstraintLayout with a progress bar, a label and a value, to
 * typed fields. inflate creates the row and calls bind. bind looks the three children up by id and
 * throws naming the first absent one, so a returned binding never has a null view.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

/**
 * Views are fixed at construction in the private constructor; callers get instances only through
 * inflate or bind.
 */
public final class ItemMembershipAddonRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressAddon;

  @NonNull
  public final TextView tvAddonLabel;

  @NonNull
  public final TextView tvAddonValue;

  private ItemMembershipAddonRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressAddon, @NonNull TextView tvAddonLabel,
      @NonNull TextView tvAddonValue) {
    this.rootView = rootView;
    this.progressAddon = progressAddon;
    this.tvAddonLabel = tvAddonLabel;
    this.tvAddonValue = tvAddonValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMembershipAddonRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the row has no parent-derived layout params until it is added
    // elsewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMembershipAddonRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent for layout params but never lets the inflater attach. The separate
    // addView runs only for attachToParent and then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_membership_addon_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMembershipAddonRowBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view is reported by name below.
    int id;
    // Lookup order is progress bar, label, value. If all three are missing, the error names
    // progress_addon alone.
    missingId: {
      id = R.id.progress_addon;
      ProgressBar progressAddon = ViewBindings.findChildViewById(rootView, id);
      if (progressAddon == null) {
        break missingId;
      }

      id = R.id.tv_addon_label;
      TextView tvAddonLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAddonLabel == null) {
        break missingId;
      }

      id = R.id.tv_addon_value;
      TextView tvAddonValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAddonValue == null) {
        break missingId;
      }

      // The bound view must be a ConstraintLayout, or the cast throws ClassCastException.
      return new ItemMembershipAddonRowBinding((ConstraintLayout) rootView, progressAddon,
          tvAddonLabel, tvAddonValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break, with id pointing at the failed lookup, which getResourceName
    // converts for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
