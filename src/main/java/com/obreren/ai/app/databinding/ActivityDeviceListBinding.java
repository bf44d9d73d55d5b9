/*
 * Binds the views of the activity_device_list layout, whose root is a ConstraintLayout, to seven
 * public fields. These include a RecyclerView of devices, a found-devices ConstraintLayout, a
 * ScrollView for the searching state, and a MaterialCardView. The inflate overloads create the
 * tree and hand its root to bind. bind casts the root, looks up five children and the toolbar, and
 * throws a NullPointerException naming the first ID it cannot find.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

public final class ActivityDeviceListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, as bind shows, so it gives public access to the root under
   * a field name.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final MaterialCardView goToBuy;

  @NonNull
  public final ImageView ivDeviceHero;

  @NonNull
  public final ConstraintLayout layoutFound;

  /**
   * Typed as a ScrollView, so this searching area is a scrolling container nested inside the
   * ConstraintLayout root.
   */
  @NonNull
  public final ScrollView layoutSearching;

  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityDeviceListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRoot, @NonNull MaterialCardView goToBuy,
      @NonNull ImageView ivDeviceHero, @NonNull ConstraintLayout layoutFound,
      @NonNull ScrollView layoutSearching, @NonNull RecyclerView rvDevices,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.clRoot = clRoot;
    this.goToBuy = goToBuy;
    this.ivDeviceHero = ivDeviceHero;
    this.layoutFound = layoutFound;
    this.layoutSearching = layoutSearching;
    this.rvDevices = rvDevices;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so layout params for the root are left for whoever adds it to
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the new root instead of parent, so bind receives the
    // layout's own root. attachToParent is then honoured by the addView call below.
    View root = inflater.inflate(R.layout.activity_device_list, parent, false);
    if (attachToParent) {
      // Precondition: a non-null parent whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast comes before any lookup and cannot trigger a break. A root of another class
      // therefore throws a ClassCastException before any missing-view check runs.
      ConstraintLayout clRoot = (ConstraintLayout) rootView;

      // From here on, id is set before each lookup so that a break leaves it naming the failed
      // view. If go_to_buy is absent, nothing after it is checked.
      id = R.id.go_to_buy;
      MaterialCardView goToBuy = ViewBindings.findChildViewById(rootView, id);
      if (goToBuy == null) {
        break missingId;
      }

      id = R.id.iv_device_hero;
      ImageView ivDeviceHero = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceHero == null) {
        break missingId;
      }

      id = R.id.layout_found;
      ConstraintLayout layoutFound = ViewBindings.findChildViewById(rootView, id);
      if (layoutFound == null) {
        break missingId;
      }

      id = R.id.layout_searching;
      ScrollView layoutSearching = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearching == null) {
        break missingId;
      }

      id = R.id.rv_devices;
      RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as clRoot, so both fields end
      // up referring to the same view.
      return new ActivityDeviceListBinding((ConstraintLayout) rootView, clRoot, goToBuy,
          ivDeviceHero, layoutFound, layoutSearching, rvDevices, toolbar);
    }
    // Looks up the name of the ID stored by the failing step, giving a message such as one ending
    // in id/rv_devices when that list is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
