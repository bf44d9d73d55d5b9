/*
 * Binds the add-content dialog: a close button and three MaterialCardView cards for a new note,
 * file selection and audio upload. The inflate overloads load R.layout.dialog_add_content and pass
 * its root to bind. bind looks up btn_close and the three card ids in order. It returns a binding
 * only when all four are found, and otherwise throws NullPointerException naming the first absent
 * id.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

/**
 * Binding for dialog_add_content. Every field is non-null once bind returns.
 */
public final class DialogAddContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  /**
   * The three card fields share one type, so swapping their ids in the layout would still bind
   * without error. Only the id ties each field to its card.
   */
  @NonNull
  public final MaterialCardView cardNewNote;

  @NonNull
  public final MaterialCardView cardSelectFile;

  @NonNull
  public final MaterialCardView cardUploadAudio;

  private DialogAddContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialCardView cardNewNote,
      @NonNull MaterialCardView cardSelectFile, @NonNull MaterialCardView cardUploadAudio) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.cardNewNote = cardNewNote;
    this.cardSelectFile = cardSelectFile;
    this.cardUploadAudio = cardUploadAudio;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the value returned is the layout root. Attachment is a
    // separate addView that needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_add_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddContentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // Checked after btn_close, so a missing close button is reported even when cards are missing
      // too.
      id = R.id.card_new_note;
      MaterialCardView cardNewNote = ViewBindings.findChildViewById(rootView, id);
      if (cardNewNote == null) {
        break missingId;
      }

      id = R.id.card_select_file;
      MaterialCardView cardSelectFile = ViewBindings.findChildViewById(rootView, id);
      if (cardSelectFile == null) {
        break missingId;
      }

      id = R.id.card_upload_audio;
      MaterialCardView cardUploadAudio = ViewBindings.findChildViewById(rootView, id);
      if (cardUploadAudio == null) {
        break missingId;
      }

      // All four views were found. The root must be a ConstraintLayout for this cast.
      return new DialogAddContentBinding((ConstraintLayout) rootView, btnClose, cardNewNote,
          cardSelectFile, cardUploadAudio);
    }
    // For example, with only card_upload_audio missing, three checks pass and its resource name
    // ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
