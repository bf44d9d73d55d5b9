/*
 * Binds a chat message row for the user's text, a ConstraintLayout with one content text view, to
 * a typed field. inflate creates the row and passes it to bind, which throws naming tv_content if
 * that child is absent.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

/**
 * Root and text view are set once by the private constructor; a binding exists only after bind has
 * found tv_content.
 */
public final class ItemNoteChatUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvContent;

  private ItemNoteChatUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoteChatUserBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so no parent layout params are created for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoteChatUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent for params but attach false; the explicit addView runs only when
    // attachToParent is true and then needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_note_chat_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoteChatUserBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view is reported by name below.
    int id;
    // With a single lookup, the labeled block ends either in the return or in the error path for
    // tv_content.
    missingId: {
      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise the cast throws ClassCastException.
      return new ItemNoteChatUserBinding((ConstraintLayout) rootView, tvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Builds the message from the resource name of tv_content, the only id that can fail here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
