/*
 * Binds the fragment_audio_player layout to typed fields for a play/pause ImageButton, a SeekBar
 * and two TextViews. It also exposes the LinearLayout root a second time as audioPlayer. inflate
 * builds the tree and bind fills the fields. Four child IDs are looked up in order, and a
 * NullPointerException names the first one that is missing.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

public final class FragmentAudioPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout audioPlayer;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView textCurrentTime;

  @NonNull
  public final TextView textTotalTime;

  private FragmentAudioPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout audioPlayer, @NonNull ImageButton btnPlayPause,
      @NonNull SeekBar seekBar, @NonNull TextView textCurrentTime, @NonNull TextView textTotalTime) {
    // rootView and audioPlayer receive the same object from bind, so getRoot() and audioPlayer are
    // interchangeable.
    this.rootView = rootView;
    this.audioPlayer = audioPlayer;
    this.btnPlayPause = btnPlayPause;
    this.seekBar = seekBar;
    this.textCurrentTime = textCurrentTime;
    this.textTotalTime = textTotalTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root; callers attach it themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets the parent's layout params without being attached. addView below attaches it
    // only when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_audio_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioPlayerBinding bind(@NonNull View rootView) {
    int id;
    // The root is cast before any lookup, so a root that is not a LinearLayout throws
    // ClassCastException before any missing-view check. No ID is assigned for this step, so the
    // error path cannot report it.
    missingId: {
      // The root view itself is the audio player container.
      LinearLayout audioPlayer = (LinearLayout) rootView;

      // id is set before each lookup so that a break carries the failing ID to the error message.
      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.text_current_time;
      TextView textCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentTime == null) {
        break missingId;
      }

      id = R.id.text_total_time;
      TextView textTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (textTotalTime == null) {
        break missingId;
      }

      // The second cast of rootView yields the same object already held in audioPlayer.
      return new FragmentAudioPlayerBinding((LinearLayout) rootView, audioPlayer, btnPlayPause,
          seekBar, textCurrentTime, textTotalTime);
    }
    // Only the child lookups can reach this path. The name reported is one of btn_play_pause,
    // seek_bar, text_current_time or text_total_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
