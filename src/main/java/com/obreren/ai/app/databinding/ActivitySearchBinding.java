/*
 * Turns the activity_search layout into one object holding typed references to nineteen of its
 * views plus the root ConstraintLayout. Either inflate overload builds the view tree and hands it
 * to bind. bind looks each id up beneath the root and passes the results to the private
 * constructor. Callers may also call bind directly on a tree they inflated themselves. An instance
 * exists only if every lookup succeeded, so each public field is non-null and fixed for the
 * object's life; otherwise bind throws and no partial object is returned.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obreren.ai.app.R;

/**
 * Implementing ViewBinding lets code that only needs the root view call getRoot without knowing
 * this concrete type.
 */
public final class ActivitySearchBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose narrowed return type hands callers the
   * ConstraintLayout without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnClearSearch;

  @NonNull
  public final TextView btnComplete;

  @NonNull
  public final TextView btnDeleteAll;

  @NonNull
  public final ImageView btnEnterDeleteMode;

  @NonNull
  public final ImageView btnSearch;

  /**
   * Each Chip gets its own field; because bind searches the whole tree under the root, finding a
   * chip does not depend on which ChipGroup, if any, contains it.
   */
  @NonNull
  public final Chip chipFilterAll;

  @NonNull
  public final Chip chipFilterSpeaker;

  @NonNull
  public final Chip chipFilterTime;

  @NonNull
  public final Chip chipFilterTitle;

  @NonNull
  public final ChipGroup chipGroupFilters;

  @NonNull
  public final ChipGroup chipGroupHistory;

  @NonNull
  public final LinearLayout deleteModeActions;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final HorizontalScrollView filtersContainer;

  @NonNull
  public final NestedScrollView historyView;

  @NonNull
  public final RecyclerView rvSearchResults;

  @NonNull
  public final FrameLayout searchBarContainer;

  /**
   * Only stores references; every null check has already happened in bind, which is why each
   * parameter can carry NonNull.
   */
  private ActivitySearchBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnClearSearch, @NonNull TextView btnComplete,
      @NonNull TextView btnDeleteAll, @NonNull ImageView btnEnterDeleteMode,
      @NonNull ImageView btnSearch, @NonNull Chip chipFilterAll, @NonNull Chip chipFilterSpeaker,
      @NonNull Chip chipFilterTime, @NonNull Chip chipFilterTitle,
      @NonNull ChipGroup chipGroupFilters, @NonNull ChipGroup chipGroupHistory,
      @NonNull LinearLayout deleteModeActions, @NonNull LinearLayout emptyView,
      @NonNull EditText etSearch, @NonNull HorizontalScrollView filtersContainer,
      @NonNull NestedScrollView historyView, @NonNull RecyclerView rvSearchResults,
      @NonNull FrameLayout searchBarContainer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearSearch = btnClearSearch;
    this.btnComplete = btnComplete;
    this.btnDeleteAll = btnDeleteAll;
    this.btnEnterDeleteMode = btnEnterDeleteMode;
    this.btnSearch = btnSearch;
    this.chipFilterAll = chipFilterAll;
    this.chipFilterSpeaker = chipFilterSpeaker;
    this.chipFilterTime = chipFilterTime;
    this.chipFilterTitle = chipFilterTitle;
    this.chipGroupFilters = chipGroupFilters;
    this.chipGroupHistory = chipGroupHistory;
    this.deleteModeActions = deleteModeActions;
    this.emptyView = emptyView;
    this.etSearch = etSearch;
    this.filtersContainer = filtersContainer;
    this.historyView = historyView;
    this.rvSearchResults = rvSearchResults;
    this.searchBarContainer = searchBarContainer;
  }

  /**
   * Returns the exact view that was given to bind, already cast to ConstraintLayout there.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build LayoutParams for, so the root's
    // layout_ attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, even when attachToParent is true; passing parent still lets the
    // inflater build the root's LayoutParams, and unattached inflation returns the layout's own
    // root rather than parent.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    // Attachment is done here by addView instead, so parent must be non-null whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so if an id is missing the exception comes after the new
    // root may already sit inside parent.
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds the required ids, but the root itself must be a
   * ConstraintLayout or the cast before the constructor call throws ClassCastException.
   */
  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Labeled block: any failed lookup breaks out to the code after it, skipping the return, while
    // id still holds the value that failed.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss. If btn_back and et_search are
      // both absent, only btn_back is reported.
      id = R.id.btn_back;
      // findChildViewById returns null when no view below rootView has this id; its result is
      // assigned to ImageView with no type check, so a view of another type under this id throws
      // ClassCastException.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_clear_search;
      ImageView btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btn_complete;
      TextView btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.btn_delete_all;
      TextView btnDeleteAll = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAll == null) {
        break missingId;
      }

      id = R.id.btn_enter_delete_mode;
      ImageView btnEnterDeleteMode = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterDeleteMode == null) {
        break missingId;
      }

      id = R.id.btn_search;
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.chip_filter_all;
      Chip chipFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterAll == null) {
        break missingId;
      }

      id = R.id.chip_filter_speaker;
      Chip chipFilterSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterSpeaker == null) {
        break missingId;
      }

      id = R.id.chip_filter_time;
      Chip chipFilterTime = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterTime == null) {
        break missingId;
      }

      id = R.id.chip_filter_title;
      Chip chipFilterTitle = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterTitle == null) {
        break missingId;
      }

      id = R.id.chip_group_filters;
      ChipGroup chipGroupFilters = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupFilters == null) {
        break missingId;
      }

      id = R.id.chip_group_history;
      ChipGroup chipGroupHistory = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupHistory == null) {
        break missingId;
      }

      id = R.id.delete_mode_actions;
      LinearLayout deleteModeActions = ViewBindings.findChildViewById(rootView, id);
      if (deleteModeActions == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.filters_container;
      HorizontalScrollView filtersContainer = ViewBindings.findChildViewById(rootView, id);
      if (filtersContainer == null) {
        break missingId;
      }

      id = R.id.history_view;
      NestedScrollView historyView = ViewBindings.findChildViewById(rootView, id);
      if (historyView == null) {
        break missingId;
      }

      id = R.id.rv_search_results;
      RecyclerView rvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResults == null) {
        break missingId;
      }

      id = R.id.search_bar_container;
      FrameLayout searchBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBarContainer == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups returned views.
      return new ActivitySearchBinding((ConstraintLayout) rootView, btnBack, btnClearSearch,
          btnComplete, btnDeleteAll, btnEnterDeleteMode, btnSearch, chipFilterAll,
          chipFilterSpeaker, chipFilterTime, chipFilterTitle, chipGroupFilters, chipGroupHistory,
          deleteModeActions, emptyView, etSearch, filtersContainer, historyView, rvSearchResults,
          searchBarContainer);
    }
    // Turns the numeric id that failed into its resource name; a missing btn_search yields a name
    // ending in id/btn_search, so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Surfaces from bind and from both inflate overloads, since both end in bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
