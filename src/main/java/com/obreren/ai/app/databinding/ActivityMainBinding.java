/*
 * Wraps the main screen's view tree in one object whose final fields point at its bottom
 * navigation bar, two floating buttons, content area and drawer root. Callers either use one of
 * the two inflate overloads, which load R.layout.activity_main and hand the result to bind, or
 * call bind on a tree that already exists. bind looks up each required child by id in a fixed
 * order. It then either returns a fully filled binding or throws, naming the first id it could not
 * find.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obreren.ai.app.R;

/**
 * Binding for activity_main. The root is the DrawerLayout, so drawerLayout and getRoot return the
 * same view.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The same DrawerLayout object is also stored in the public drawerLayout field, so both
   * references reach one view.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigationView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final LottieAnimationView fabRecord;

  @NonNull
  public final ConstraintLayout mainContent;

  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull BottomNavigationView bottomNavigationView, @NonNull DrawerLayout drawerLayout,
      @NonNull FloatingActionButton fabAdd, @NonNull LottieAnimationView fabRecord,
      @NonNull ConstraintLayout mainContent) {
    this.rootView = rootView;
    this.bottomNavigationView = bottomNavigationView;
    this.drawerLayout = drawerLayout;
    this.fabAdd = fabAdd;
    this.fabRecord = fabRecord;
    this.mainContent = mainContent;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes have nothing to resolve against, and the view
    // comes back detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root rather than the parent, while the parent
    // still lets the inflater build matching layout params. Attaching is then a separate addView,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bottom_navigation_view;
      BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      // The root itself carries this view.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fab_add;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.fab_record;
      LottieAnimationView fabRecord = ViewBindings.findChildViewById(rootView, id);
      if (fabRecord == null) {
        break missingId;
      }

      id = R.id.main_content;
      ConstraintLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      // The same cast as for drawerLayout, so a root of any other type throws ClassCastException.
      // That only happens after bottom_navigation_view was found.
      return new ActivityMainBinding((DrawerLayout) rootView, bottomNavigationView, drawerLayout,
          fabAdd, fabRecord, mainContent);
    }
    // Control reaches here only through a break, so id still holds the lookup that failed. For
    // example, if fab_add is absent, the bottom_navigation_view check passed, id is R.id.fab_add,
    // and the message ends with a name of the form package:id/fab_add.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
