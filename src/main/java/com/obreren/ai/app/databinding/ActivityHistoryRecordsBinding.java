/*
 * Exposes the six required views of the activity_history_records layout as final fields: a
 * toolbar, a ViewPager2, and a RadioGroup with three radio buttons. The inflate overloads inflate
 * the layout and hand its root to bind. bind finds each view by ID, throws with the ID's name if
 * one is missing, and otherwise builds the object. Nothing here links the radio buttons to the
 * pager; the class only provides the references.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.obreren.ai.app.R;

public final class ActivityHistoryRecordsBinding implements ViewBinding {
  /**
   * Available through getRoot. The cast in bind makes a non-ConstraintLayout root fail with a
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Public fields are assigned once and are never null, because bind constructs only after finding
   * all six views.
   */
  @NonNull
  public final RadioButton tabAi;

  @NonNull
  public final RadioButton tabBilling;

  @NonNull
  public final RadioGroup tabLayout;

  @NonNull
  public final RadioButton tabTranscription;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityHistoryRecordsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton tabAi, @NonNull RadioButton tabBilling, @NonNull RadioGroup tabLayout,
      @NonNull RadioButton tabTranscription, @NonNull MaterialToolbar toolbar,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.tabAi = tabAi;
    this.tabBilling = tabBilling;
    this.tabLayout = tabLayout;
    this.tabTranscription = tabTranscription;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the returned root is unattached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout's root instead of the parent. Any attaching happens
    // on the next line.
    View root = inflater.inflate(R.layout.activity_history_records, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryRecordsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out and its ID is reported.
    int id;
    // Each ID is checked on its own, so bind confirms only that the radio buttons exist under the
    // root, not that they sit inside tab_layout. The first absent ID in order, from tab_ai to
    // view_pager, is the one reported.
    missingId: {
      id = R.id.tab_ai;
      RadioButton tabAi = ViewBindings.findChildViewById(rootView, id);
      if (tabAi == null) {
        break missingId;
      }

      id = R.id.tab_billing;
      RadioButton tabBilling = ViewBindings.findChildViewById(rootView, id);
      if (tabBilling == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      RadioGroup tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tab_transcription;
      RadioButton tabTranscription = ViewBindings.findChildViewById(rootView, id);
      if (tabTranscription == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityHistoryRecordsBinding((ConstraintLayout) rootView, tabAi, tabBilling,
          tabLayout, tabTranscription, toolbar, viewPager);
    }
    // id still holds the lookup that broke out, and getResourceName makes it readable for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
