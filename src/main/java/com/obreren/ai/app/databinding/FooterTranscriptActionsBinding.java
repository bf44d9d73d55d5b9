/*
 * Binds the footer_transcript_actions layout, a LinearLayout root holding two ImageButtons with
 * the IDs btn_dislike and btn_like. The inflate overloads produce the view tree and hand its root
 * to bind. bind resolves both buttons in order and returns the binding, or throws naming the first
 * ID it could not find.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

public final class FooterTranscriptActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDislike;

  @NonNull
  public final ImageButton btnLike;

  private FooterTranscriptActionsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDislike, @NonNull ImageButton btnLike) {
    this.rootView = rootView;
    this.btnDislike = btnDislike;
    this.btnLike = btnLike;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterTranscriptActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterTranscriptActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the root is added after inflation with addView, so parent must
    // be non-null in that case.
    View root = inflater.inflate(R.layout.footer_transcript_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterTranscriptActionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // btn_dislike is checked first. If both buttons are missing, the error names btn_dislike.
      id = R.id.btn_dislike;
      ImageButton btnDislike = ViewBindings.findChildViewById(rootView, id);
      if (btnDislike == null) {
        break missingId;
      }

      id = R.id.btn_like;
      ImageButton btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      // Requires a LinearLayout root for the cast; other root types throw ClassCastException.
      return new FooterTranscriptActionsBinding((LinearLayout) rootView, btnDislike, btnLike);
    }
    // Reached only through a break, with id holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
