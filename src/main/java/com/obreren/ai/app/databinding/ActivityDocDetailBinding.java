/*
 * Binds the views of the activity_doc_detail layout, whose root is a ConstraintLayout, to nine
 * public fields. These include an app bar, a RecyclerView, an EditText for a question, an
 * ImageView used as the send control, and a LinearLayout of failure actions. Both inflate
 * overloads build the tree and pass its root to bind. bind resolves each view by its R.id and
 * throws a NullPointerException naming the first ID with no matching view. Only bind reaches the
 * constructor, so every field of a returned binding refers to a found view.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class ActivityDocDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialButton btnDeleteFile;

  /**
   * Declared as an ImageView, not a Button. Click handling must be set on it as on any View.
   */
  @NonNull
  public final ImageView btnSend;

  /**
   * An EditText, so the typed text is read from here through the standard getText call.
   */
  @NonNull
  public final EditText etQuestion;

  @NonNull
  public final LinearLayout layoutFailedActions;

  /**
   * A ConstraintLayout nested under the root, separate from the root that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout layoutInput;

  @NonNull
  public final RecyclerView rvDetail;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAiHint;

  private ActivityDocDetailBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull MaterialButton btnDeleteFile, @NonNull ImageView btnSend,
      @NonNull EditText etQuestion, @NonNull LinearLayout layoutFailedActions,
      @NonNull ConstraintLayout layoutInput, @NonNull RecyclerView rvDetail,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvAiHint) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnDeleteFile = btnDeleteFile;
    this.btnSend = btnSend;
    this.etQuestion = etQuestion;
    this.layoutFailedActions = layoutFailedActions;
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
  public static ActivityDocDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with a null parent, so the root view's layout_ attributes are not turned
    // into layout params at this point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the new root rather than parent.
    // That root is what bind must search, while parent still supplies matching layout params.
    View root = inflater.inflate(R.layout.activity_doc_detail, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    // A missing view makes bind throw after the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityDocDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each of the nine lookups, so a break leaves it holding the ID that was
    // not found. For example, if et_question is missing, the three lookups before it succeed and
    // the rest are skipped.
    missingId: {
      id = R.id.app_bar;
      // findChildViewById returns null when nothing below rootView has the ID. A view with the ID
      // but a different class throws a ClassCastException at this assignment instead of breaking.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_delete_file;
      MaterialButton btnDeleteFile = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteFile == null) {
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

      id = R.id.layout_failed_actions;
      LinearLayout layoutFailedActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutFailedActions == null) {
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

      // Runs only once all nine views are found. A root that is not a ConstraintLayout fails this
      // cast with a ClassCastException.
      return new ActivityDocDetailBinding((ConstraintLayout) rootView, appBar, btnDeleteFile,
          btnSend, etQuestion, layoutFailedActions, layoutInput, rvDetail, toolbar, tvAiHint);
    }
    // Maps the failed numeric ID to its package:id/name form, for example one ending in
    // id/et_question.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked exception means no binding object exists for a layout that lacks any required
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
