/*
 * Binds a chat message row for replies, a ConstraintLayout with an avatar, a content text view and
 * four image views for copy, like, dislike and refresh, to typed fields. inflate creates the row
 * and passes it to bind. bind resolves all six children in order and throws on the first missing
 * id, naming it, so a returned binding carries every view.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

/**
 * Six child views plus the root are stored once by the private constructor; instances come only
 * from inflate or bind.
 */
public final class ItemNoteChatAiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Action controls are plain ImageView instances, so any click handling has to be attached to
   * these fields by the caller.
   */
  @NonNull
  public final ImageView btnCopy;

  @NonNull
  public final ImageView btnDislike;

  @NonNull
  public final ImageView btnLike;

  @NonNull
  public final ImageView btnRefresh;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final TextView tvContent;

  private ItemNoteChatAiBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnCopy,
      @NonNull ImageView btnDislike, @NonNull ImageView btnLike, @NonNull ImageView btnRefresh,
      @NonNull ImageView ivAvatar, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnDislike = btnDislike;
    this.btnLike = btnLike;
    this.btnRefresh = btnRefresh;
    this.ivAvatar = ivAvatar;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoteChatAiBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; the root then has no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoteChatAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only to derive layout params, with attach false in the inflater call. The
    // explicit addView for attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_note_chat_ai, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoteChatAiBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view is reported by name below.
    int id;
    // Order is copy, dislike, like, refresh, avatar, content. With only tv_content missing, all
    // five image views are found first and the error then names tv_content.
    missingId: {
      id = R.id.btn_copy;
      ImageView btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btn_dislike;
      ImageView btnDislike = ViewBindings.findChildViewById(rootView, id);
      if (btnDislike == null) {
        break missingId;
      }

      id = R.id.btn_like;
      ImageView btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      ImageView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast; any other type throws
      // ClassCastException.
      return new ItemNoteChatAiBinding((ConstraintLayout) rootView, btnCopy, btnDislike, btnLike,
          btnRefresh, ivAvatar, tvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Carries the resource name of the first missing child so the layout mismatch can be traced by
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
