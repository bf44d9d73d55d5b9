/*
 * Binds the marking screen's layout, with its action buttons, audio controls, text input, label
 * list and radio-button tabs, to typed fields. Both inflate overloads end in bind, which resolves
 * eighteen child ids in a fixed order. When all are present it hands them to the private
 * constructor. Otherwise it stops at the first missing one and throws with that id's resource
 * name. Because of this, every public field is non-null once a binding exists, and callers reach
 * the root through getRoot.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

/**
 * Holds references only; it does not change visibility, text or listeners of the views it exposes.
 */
public final class ActivityRecordMarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three add buttons are typed as TextView, so callers get TextView methods on them; casting
   * to Button would fail unless the layout declares a Button subclass.
   */
  @NonNull
  public final TextView btnAddImage;

  @NonNull
  public final TextView btnAddMarker;

  @NonNull
  public final TextView btnAddText;

  @NonNull
  public final ImageButton btnStop;

  @NonNull
  public final ImageButton btnTextSend;

  @NonNull
  public final MaterialCardView cardAudioControls;

  @NonNull
  public final EditText etTextInput;

  @NonNull
  public final ImageView ivDot;

  @NonNull
  public final LinearLayout layoutActions;

  /**
   * A ConstraintLayout nested inside the tree, distinct from rootView even though both have the
   * same type.
   */
  @NonNull
  public final ConstraintLayout layoutAudioControls;

  @NonNull
  public final LinearLayout layoutTextInput;

  @NonNull
  public final LinearLayout llNoContent;

  @NonNull
  public final RecyclerView rvLabels;

  /**
   * tabHolder and tabMark are RadioButtons, and bind finds them independently of the RadioGroup
   * below, so their fields are set even though they may sit inside it.
   */
  @NonNull
  public final RadioButton tabHolder;

  /**
   * Typed as RadioGroup despite the field name, so selection is read with RadioGroup methods such
   * as getCheckedRadioButtonId, not TabLayout tab APIs.
   */
  @NonNull
  public final RadioGroup tabLayout;

  @NonNull
  public final RadioButton tabMark;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvRecordLength;

  /**
   * Private; only bind calls it, and only after all eighteen lookups succeeded.
   */
  private ActivityRecordMarkBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnAddImage,
      @NonNull TextView btnAddMarker, @NonNull TextView btnAddText, @NonNull ImageButton btnStop,
      @NonNull ImageButton btnTextSend, @NonNull MaterialCardView cardAudioControls,
      @NonNull EditText etTextInput, @NonNull ImageView ivDot, @NonNull LinearLayout layoutActions,
      @NonNull ConstraintLayout layoutAudioControls, @NonNull LinearLayout layoutTextInput,
      @NonNull LinearLayout llNoContent, @NonNull RecyclerView rvLabels,
      @NonNull RadioButton tabHolder, @NonNull RadioGroup tabLayout, @NonNull RadioButton tabMark,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvRecordLength) {
    this.rootView = rootView;
    this.btnAddImage = btnAddImage;
    this.btnAddMarker = btnAddMarker;
    this.btnAddText = btnAddText;
    this.btnStop = btnStop;
    this.btnTextSend = btnTextSend;
    this.cardAudioControls = cardAudioControls;
    this.etTextInput = etTextInput;
    this.ivDot = ivDot;
    this.layoutActions = layoutActions;
    this.layoutAudioControls = layoutAudioControls;
    this.layoutTextInput = layoutTextInput;
    this.llNoContent = llNoContent;
    this.rvLabels = rvLabels;
    this.tabHolder = tabHolder;
    this.tabLayout = tabLayout;
    this.tabMark = tabMark;
    this.toolbar = toolbar;
    this.tvRecordLength = tvRecordLength;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordMarkBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated without parent layout params and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordMarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; attaching is done below with addView, so a
    // true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_record_mark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree containing these ids, but the root must be a ConstraintLayout for the final
   * cast to succeed.
   */
  @NonNull
  public static ActivityRecordMarkBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The order of these checks decides which id the exception names; with both btn_add_image
      // and tv_record_length missing, btn_add_image is reported.
      id = R.id.btn_add_image;
      TextView btnAddImage = ViewBindings.findChildViewById(rootView, id);
      if (btnAddImage == null) {
        break missingId;
      }

      id = R.id.btn_add_marker;
      TextView btnAddMarker = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMarker == null) {
        break missingId;
      }

      id = R.id.btn_add_text;
      TextView btnAddText = ViewBindings.findChildViewById(rootView, id);
      if (btnAddText == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      ImageButton btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.btn_text_send;
      ImageButton btnTextSend = ViewBindings.findChildViewById(rootView, id);
      if (btnTextSend == null) {
        break missingId;
      }

      id = R.id.card_audio_controls;
      MaterialCardView cardAudioControls = ViewBindings.findChildViewById(rootView, id);
      if (cardAudioControls == null) {
        break missingId;
      }

      id = R.id.et_text_input;
      EditText etTextInput = ViewBindings.findChildViewById(rootView, id);
      if (etTextInput == null) {
        break missingId;
      }

      id = R.id.iv_dot;
      ImageView ivDot = ViewBindings.findChildViewById(rootView, id);
      if (ivDot == null) {
        break missingId;
      }

      id = R.id.layout_actions;
      LinearLayout layoutActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutActions == null) {
        break missingId;
      }

      id = R.id.layout_audio_controls;
      ConstraintLayout layoutAudioControls = ViewBindings.findChildViewById(rootView, id);
      if (layoutAudioControls == null) {
        break missingId;
      }

      id = R.id.layout_text_input;
      LinearLayout layoutTextInput = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextInput == null) {
        break missingId;
      }

      id = R.id.ll_no_content;
      LinearLayout llNoContent = ViewBindings.findChildViewById(rootView, id);
      if (llNoContent == null) {
        break missingId;
      }

      id = R.id.rv_labels;
      RecyclerView rvLabels = ViewBindings.findChildViewById(rootView, id);
      if (rvLabels == null) {
        break missingId;
      }

      id = R.id.tab_holder;
      RadioButton tabHolder = ViewBindings.findChildViewById(rootView, id);
      if (tabHolder == null) {
        break missingId;
      }

      // The id tab_layout maps to a RadioGroup here, so a layout that declares this id on another
      // widget type would make the assignment fail with ClassCastException rather than report a
      // missing view.
      id = R.id.tab_layout;
      RadioGroup tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tab_mark;
      RadioButton tabMark = ViewBindings.findChildViewById(rootView, id);
      if (tabMark == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_record_length;
      TextView tvRecordLength = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordLength == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null; the root cast throws
      // ClassCastException for a non-ConstraintLayout root.
      return new ActivityRecordMarkBinding((ConstraintLayout) rootView, btnAddImage, btnAddMarker,
          btnAddText, btnStop, btnTextSend, cardAudioControls, etTextInput, ivDot, layoutActions,
          layoutAudioControls, layoutTextInput, llNoContent, rvLabels, tabHolder, tabLayout, tabMark,
          toolbar, tvRecordLength);
    }
    // id still holds the lookup that failed, so the message names exactly that view, e.g.
    // "com.obreren.ai.app:id/rv_labels".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
