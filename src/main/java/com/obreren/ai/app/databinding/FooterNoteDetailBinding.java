/*
 * Binds the footer_note_detail layout, a MaterialCardView root holding one LinearLayout found by
 * the ID layout_questions. inflate creates the tree and passes it to bind. bind either returns a
 * binding with both views set or throws NullPointerException naming layout_questions.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

public final class FooterNoteDetailBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout layoutQuestions;

  private FooterNoteDetailBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout layoutQuestions) {
    this.rootView = rootView;
    this.layoutQuestions = layoutQuestions;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterNoteDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving attachment to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterNoteDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the layout use the parent's params while
    // bind still receives this layout's root.
    View root = inflater.inflate(R.layout.footer_note_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterNoteDetailBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the only ID that can reach the error path is layout_questions.
    missingId: {
      id = R.id.layout_questions;
      LinearLayout layoutQuestions = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuestions == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView.
      return new FooterNoteDetailBinding((MaterialCardView) rootView, layoutQuestions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
