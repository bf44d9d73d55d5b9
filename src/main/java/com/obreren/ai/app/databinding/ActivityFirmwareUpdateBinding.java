/*
 * Wraps the activity_firmware_update layout in a class whose final fields hold its nine required
 * views, plus a root whose static type is LinearLayout. Both inflate overloads end in bind, which
 * looks up each ID in a fixed order and builds the object only when every view exists. When an ID
 * is absent, bind throws a NullPointerException that names it. Callers that already have an
 * inflated view can call bind directly.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class ActivityFirmwareUpdateBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the root to LinearLayout, so a layout with a different
   * top-level class cannot produce an instance.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is set once in the constructor and cannot be null, since bind checks every
   * view before calling it.
   */
  @NonNull
  public final MaterialButton btnUpdate;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvArrow;

  @NonNull
  public final TextView tvNewVersion;

  @NonNull
  public final TextView tvNotesTitle;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvUpdateNotes;

  @NonNull
  public final TextView tvVersion;

  private ActivityFirmwareUpdateBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnUpdate, @NonNull ImageView ivLogo,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvArrow, @NonNull TextView tvNewVersion,
      @NonNull TextView tvNotesTitle, @NonNull TextView tvSize, @NonNull TextView tvUpdateNotes,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnUpdate = btnUpdate;
    this.ivLogo = ivLogo;
    this.toolbar = toolbar;
    this.tvArrow = tvArrow;
    this.tvNewVersion = tvNewVersion;
    this.tvNotesTitle = tvNotesTitle;
    this.tvSize = tvSize;
    this.tvUpdateNotes = tvUpdateNotes;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller adds the returned root to the
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root rather than the
    // parent. Attaching, if requested, is done separately below.
    View root = inflater.inflate(R.layout.activity_firmware_update, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; otherwise this line throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFirmwareUpdateBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out and its ID is reported.
    int id;
    // The lookups go btn_update, iv_logo, toolbar and so on down to tv_version. If both toolbar
    // and tv_size are missing, only toolbar is reported, because the first break ends the search.
    missingId: {
      id = R.id.btn_update;
      MaterialButton btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_arrow;
      TextView tvArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvArrow == null) {
        break missingId;
      }

      id = R.id.tv_new_version;
      TextView tvNewVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvNewVersion == null) {
        break missingId;
      }

      id = R.id.tv_notes_title;
      TextView tvNotesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNotesTitle == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tv_update_notes;
      TextView tvUpdateNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateNotes == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Every view is known to be non-null by this point, so the constructor gets no null
      // arguments.
      return new ActivityFirmwareUpdateBinding((LinearLayout) rootView, btnUpdate, ivLogo, toolbar,
          tvArrow, tvNewVersion, tvNotesTitle, tvSize, tvUpdateNotes, tvVersion);
    }
    // id holds whichever lookup broke out, and getResourceName gives its readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
