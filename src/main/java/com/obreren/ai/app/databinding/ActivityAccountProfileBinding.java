/*
 * Inflates activity_account_profile and binds seventeen child views by ID into public final
 * fields, typed as buttons, a card, row containers, image and text views and a toolbar. The two
 * inflate overloads lead into bind. bind checks the IDs one after another in a fixed order and
 * builds the object through the private constructor only when all are present. A missing ID stops
 * the walk and throws a NullPointerException carrying that ID's resource name. No field wraps a
 * nested binding, so each lookup result is stored as found.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

/**
 * Each instance is tied to one inflated hierarchy, and its references stay fixed because every
 * field is final.
 */
public final class ActivityAccountProfileBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout; it is the view the caller adds to a window or
   * container.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnDeleteAccount;

  @NonNull
  public final MaterialButton btnSignOut;

  @NonNull
  public final MaterialCardView cardProfile;

  /**
   * Row containers are typed as ConstraintLayout but are found by ID under the root, just like the
   * smaller views.
   */
  @NonNull
  public final ConstraintLayout itemId;

  @NonNull
  public final ConstraintLayout itemLoginMethod;

  @NonNull
  public final ConstraintLayout itemNickname;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivLoginApple;

  @NonNull
  public final ImageView ivLoginEmail;

  @NonNull
  public final ImageView ivLoginGoogle;

  @NonNull
  public final ImageView ivLoginPhone;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvIdLabel;

  @NonNull
  public final TextView tvLoginMethodLabel;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvNicknameLabel;

  private ActivityAccountProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnDeleteAccount, @NonNull MaterialButton btnSignOut,
      @NonNull MaterialCardView cardProfile, @NonNull ConstraintLayout itemId,
      @NonNull ConstraintLayout itemLoginMethod, @NonNull ConstraintLayout itemNickname,
      @NonNull ImageView ivAvatar, @NonNull ImageView ivLoginApple, @NonNull ImageView ivLoginEmail,
      @NonNull ImageView ivLoginGoogle, @NonNull ImageView ivLoginPhone,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvId, @NonNull TextView tvIdLabel,
      @NonNull TextView tvLoginMethodLabel, @NonNull TextView tvNickname,
      @NonNull TextView tvNicknameLabel) {
    this.rootView = rootView;
    this.btnDeleteAccount = btnDeleteAccount;
    this.btnSignOut = btnSignOut;
    this.cardProfile = cardProfile;
    this.itemId = itemId;
    this.itemLoginMethod = itemLoginMethod;
    this.itemNickname = itemNickname;
    this.ivAvatar = ivAvatar;
    this.ivLoginApple = ivLoginApple;
    this.ivLoginEmail = ivLoginEmail;
    this.ivLoginGoogle = ivLoginGoogle;
    this.ivLoginPhone = ivLoginPhone;
    this.toolbar = toolbar;
    this.tvId = tvId;
    this.tvIdLabel = tvIdLabel;
    this.tvLoginMethodLabel = tvLoginMethodLabel;
    this.tvNickname = tvNickname;
    this.tvNicknameLabel = tvNicknameLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for callers with no container, such as code that sets the result as an activity's
   * content; with no parent, no layout params are generated for the root at inflation.
   */
  @NonNull
  public static ActivityAccountProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so LayoutInflater returns the layout's own root rather than
    // the parent; attaching, if requested, is done by the explicit addView that follows, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_account_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives that root in both cases, so its type checks apply equally to attached and
    // detached inflation.
    return bind(root);
  }

  /**
   * Throws on the first absent ID, or ClassCastException if a found view or the root has an
   * unexpected class.
   */
  @NonNull
  public static ActivityAccountProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported.
    int id;
    // A break lands right after this block with id still set to the ID that failed, which is what
    // the error path reads.
    missingId: {
      id = R.id.btn_delete_account;
      MaterialButton btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.btn_sign_out;
      MaterialButton btnSignOut = ViewBindings.findChildViewById(rootView, id);
      if (btnSignOut == null) {
        break missingId;
      }

      id = R.id.card_profile;
      MaterialCardView cardProfile = ViewBindings.findChildViewById(rootView, id);
      if (cardProfile == null) {
        break missingId;
      }

      id = R.id.item_id;
      ConstraintLayout itemId = ViewBindings.findChildViewById(rootView, id);
      if (itemId == null) {
        break missingId;
      }

      id = R.id.item_login_method;
      ConstraintLayout itemLoginMethod = ViewBindings.findChildViewById(rootView, id);
      if (itemLoginMethod == null) {
        break missingId;
      }

      id = R.id.item_nickname;
      ConstraintLayout itemNickname = ViewBindings.findChildViewById(rootView, id);
      if (itemNickname == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      // The login icons are looked up in the order apple, email, google, phone; if email and phone
      // are both absent, only iv_login_email is reported.
      id = R.id.iv_login_apple;
      ImageView ivLoginApple = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginApple == null) {
        break missingId;
      }

      id = R.id.iv_login_email;
      ImageView ivLoginEmail = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginEmail == null) {
        break missingId;
      }

      id = R.id.iv_login_google;
      ImageView ivLoginGoogle = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginGoogle == null) {
        break missingId;
      }

      id = R.id.iv_login_phone;
      ImageView ivLoginPhone = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginPhone == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_id;
      TextView tvId = ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      id = R.id.tv_id_label;
      TextView tvIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvIdLabel == null) {
        break missingId;
      }

      id = R.id.tv_login_method_label;
      TextView tvLoginMethodLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginMethodLabel == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_nickname_label;
      TextView tvNicknameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNicknameLabel == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the root cast is the last check made.
      return new ActivityAccountProfileBinding((ConstraintLayout) rootView, btnDeleteAccount,
          btnSignOut, cardProfile, itemId, itemLoginMethod, itemNickname, ivAvatar, ivLoginApple,
          ivLoginEmail, ivLoginGoogle, ivLoginPhone, toolbar, tvId, tvIdLabel, tvLoginMethodLabel,
          tvNickname, tvNicknameLabel);
    }
    // Resolves the failing integer ID to its resource name, such as package:id/tv_nickname, so the
    // message identifies the view by its layout name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
