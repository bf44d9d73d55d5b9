/*
 * Binds the fragment_image_source_picker layout, a LinearLayout root holding three TextView
 * buttons, and exposes the buttons as final fields. inflate creates the view tree and hands it to
 * bind. bind looks the three ids up in a fixed order and builds the object only when all of them
 * are present; otherwise it throws, naming the first absent id.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

public final class FragmentImageSourcePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnChoosePhotos;

  @NonNull
  public final TextView btnTakePhoto;

  private FragmentImageSourcePickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnChoosePhotos,
      @NonNull TextView btnTakePhoto) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnChoosePhotos = btnChoosePhotos;
    this.btnTakePhoto = btnTakePhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImageSourcePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImageSourcePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_image_source_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImageSourcePickerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The lookup order is cancel, choose photos, take photo. If btn_choose_photos is missing, id
    // still holds R.id.btn_choose_photos at the break, so the message names it and btn_take_photo
    // is never checked.
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_choose_photos;
      TextView btnChoosePhotos = ViewBindings.findChildViewById(rootView, id);
      if (btnChoosePhotos == null) {
        break missingId;
      }

      id = R.id.btn_take_photo;
      TextView btnTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePhoto == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type fails here with
      // ClassCastException instead of the missing-view error.
      return new FragmentImageSourcePickerBinding((LinearLayout) rootView, btnCancel,
          btnChoosePhotos, btnTakePhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
