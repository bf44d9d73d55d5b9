/*
 * Binds the note detail header layout, a MaterialCardView holding title, date and content text
 * views, to typed fields. Both inflate overloads inflate the layout and pass the new root to bind.
 * bind looks up each child by id and builds the binding only when all three are found. Code that
 * already has the view can call bind directly.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

/**
 * Holds the root card and its three text views. Every field is set once in the private
 * constructor, so an instance only comes from inflate or bind.
 */
public final class HeaderNoteDetailBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTitle;

  private HeaderNoteDetailBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvContent,
      @NonNull TextView tvDate, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvContent = tvContent;
    this.tvDate = tvDate;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderNoteDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, so this form suits a
    // view that is given its params when it is added somewhere later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderNoteDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent with attach fixed to false, so the parent's layout params are
    // applied while adding stays under attachToParent. attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.header_note_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderNoteDetailBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view is reported by name below.
    int id;
    missingId: {
      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView; any other type throws
      // ClassCastException.
      return new HeaderNoteDetailBinding((MaterialCardView) rootView, tvContent, tvDate, tvTitle);
    }
    // id still holds the lookup that failed. For example, if tv_content is found but tv_date is
    // not, the message names tv_date. getResourceName turns the integer into its readable resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
