/*
 * Binds the dialog_video_player layout, whose root is a MaterialCardView, to a media3 PlayerView
 * and a title TextView. The inflate overloads create the view tree and pass its root to bind. bind
 * resolves both children and returns the binding, or throws naming whichever ID it failed to find
 * first.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

public final class DialogVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView tvVideoTitle;

  private DialogVideoPlayerBinding(@NonNull MaterialCardView rootView,
      @NonNull PlayerView playerView, @NonNull TextView tvVideoTitle) {
    this.rootView = rootView;
    this.playerView = playerView;
    this.tvVideoTitle = tvVideoTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and attaching manually keeps the returned root equal to
    // the layout's card view, which bind then casts.
    View root = inflater.inflate(R.layout.dialog_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVideoPlayerBinding bind(@NonNull View rootView) {
    int id;
    // player_view is checked before tv_video_title. If both are absent, the exception names
    // player_view only.
    missingId: {
      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.tv_video_title;
      TextView tvVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTitle == null) {
        break missingId;
      }

      // The root must be a MaterialCardView for this cast to succeed.
      return new DialogVideoPlayerBinding((MaterialCardView) rootView, playerView, tvVideoTitle);
    }
    // Resolves the missing ID to its resource name for the exception text. This runs only after a
    // break, so id always holds a failed lookup here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
