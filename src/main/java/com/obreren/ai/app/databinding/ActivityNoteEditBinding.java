/*
 * Holds typed references to the nine required child views of the activity_note_edit layout and its
 * ConstraintLayout root. inflate builds the view tree and passes the root to bind, which checks
 * each id in turn, stops at the first one not found, and otherwise calls the private constructor.
 * Callers therefore get either a binding whose fields are all non-null or a NullPointerException
 * naming the missing id.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class ActivityNoteEditBinding implements ViewBinding {
  /**
   * Private so callers reach it through getRoot, which satisfies the ViewBinding interface.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvContentCount;

  @NonNull
  public final TextView tvTitleCount;

  @NonNull
  public final TextView tvTitleLabel;

  /**
   * Stores arguments without checks; etContent and etTitle are both EditText and the three
   * TextViews follow one another, so swapping them in the bind call would compile yet bind the
   * wrong views.
   */
  private ActivityNoteEditBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull MaterialButton btnSave, @NonNull EditText etContent, @NonNull EditText etTitle,
      @NonNull NestedScrollView scrollContent, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvContentCount, @NonNull TextView tvTitleCount,
      @NonNull TextView tvTitleLabel) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnSave = btnSave;
    this.etContent = etContent;
    this.etTitle = etTitle;
    this.scrollContent = scrollContent;
    this.toolbar = toolbar;
    this.tvContentCount = tvContentCount;
    this.tvTitleCount = tvTitleCount;
    this.tvTitleLabel = tvTitleLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach; the caller places getRoot itself.
   */
  @NonNull
  public static ActivityNoteEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoteEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the lines below so that this call returns the inflated root rather than
    // parent; parent here only supplies layout params.
    View root = inflater.inflate(R.layout.activity_note_edit, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoteEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from any lookup skips the return and lands at the error path after the block.
    missingId: {
      // Each id is assigned before its lookup, so after a break it still holds the one that
      // failed; with etTitle and tvTitleCount both absent, only et_title would be reported.
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.et_title;
      EditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_content_count;
      TextView tvContentCount = ViewBindings.findChildViewById(rootView, id);
      if (tvContentCount == null) {
        break missingId;
      }

      id = R.id.tv_title_count;
      TextView tvTitleCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCount == null) {
        break missingId;
      }

      id = R.id.tv_title_label;
      TextView tvTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleLabel == null) {
        break missingId;
      }

      // The cast requires the root view to be a ConstraintLayout, or it throws a
      // ClassCastException.
      return new ActivityNoteEditBinding((ConstraintLayout) rootView, appBar, btnSave, etContent,
          etTitle, scrollContent, toolbar, tvContentCount, tvTitleCount, tvTitleLabel);
    }
    // Runs only after a break. getResourceName turns the numeric id into a name like
    // "com.obreren.ai.app:id/btn_save" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
