/*
 * Holds typed references to the seven required child views of the activity_note_detail layout,
 * plus its ConstraintLayout root. Both inflate methods build the view tree and pass its root to
 * bind, which finds each child by id and hands them to the private constructor. A missing child
 * makes bind throw a NullPointerException naming that id instead of returning a partial binding.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.obreren.ai.app.R;

public final class ActivityNoteDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView btnSend;

  @NonNull
  public final EditText etQuestion;

  @NonNull
  public final ConstraintLayout layoutInput;

  @NonNull
  public final RecyclerView rvDetail;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAiHint;

  /**
   * Stores arguments only; since several parameters share a type, the order must stay in step with
   * the call at the end of bind.
   */
  private ActivityNoteDetailBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ImageView btnSend, @NonNull EditText etQuestion,
      @NonNull ConstraintLayout layoutInput, @NonNull RecyclerView rvDetail,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvAiHint) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnSend = btnSend;
    this.etQuestion = etQuestion;
    this.layoutInput = layoutInput;
    this.rvDetail = rvDetail;
    this.toolbar = toolbar;
    this.tvAiHint = tvAiHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoteDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, because it is used directly in addView.
   */
  @NonNull
  public static ActivityNoteDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the layout's own root, not the parent, which is what
    // bind needs.
    View root = inflater.inflate(R.layout.activity_note_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoteDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup breaks out of this block to the error path; the return inside it runs
    // only when all seven lookups succeed.
    missingId: {
      // id is written before each lookup so it names the failing view after a break; app_bar is
      // checked first, so if every id were missing, the message would name app_bar.
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_send;
      ImageView btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.et_question;
      EditText etQuestion = ViewBindings.findChildViewById(rootView, id);
      if (etQuestion == null) {
        break missingId;
      }

      id = R.id.layout_input;
      ConstraintLayout layoutInput = ViewBindings.findChildViewById(rootView, id);
      if (layoutInput == null) {
        break missingId;
      }

      id = R.id.rv_detail;
      RecyclerView rvDetail = ViewBindings.findChildViewById(rootView, id);
      if (rvDetail == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_ai_hint;
      TextView tvAiHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAiHint == null) {
        break missingId;
      }

      // Fails with a ClassCastException if the root passed in is not a ConstraintLayout.
      return new ActivityNoteDetailBinding((ConstraintLayout) rootView, appBar, btnSend, etQuestion,
          layoutInput, rvDetail, toolbar, tvAiHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
