/*
 * Binds the fragment_me layout, whose NestedScrollView root holds a user info area, a membership
 * card and seven menu rows. Each menu row is an included layout wrapped in its own
 * ItemMeMenuBinding, while the other thirteen views are exposed directly. inflate builds the tree
 * and passes it to bind. bind resolves twenty ids in a fixed order and binds each menu row as soon
 * as it is found. It constructs the object only after every lookup succeeds; the first absent id
 * stops the walk and is reported in a NullPointerException.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

/**
 * Holds references only and sets no text or listeners, so callers fill the views after binding.
 */
public final class FragmentMeBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnMembershipAction;

  /**
   * The seven ItemMeMenuBinding fields are nested bindings rather than views; reach a row's own
   * children through these objects rather than through this binding.
   */
  @NonNull
  public final ItemMeMenuBinding itemAbout;

  @NonNull
  public final ItemMeMenuBinding itemCloudSync;

  @NonNull
  public final ItemMeMenuBinding itemHelpSupport;

  @NonNull
  public final ItemMeMenuBinding itemMyDevices;

  @NonNull
  public final ItemMeMenuBinding itemPreference;

  @NonNull
  public final ItemMeMenuBinding itemRecpointWeb;

  @NonNull
  public final ItemMeMenuBinding itemUserGuide;

  @NonNull
  public final ImageView ivArrowUser;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivMembershipArrow;

  @NonNull
  public final ImageView ivQuestion;

  @NonNull
  public final MaterialCardView membershipCard;

  @NonNull
  public final ConstraintLayout membershipHeader;

  @NonNull
  public final TextView tvAiUsage;

  @NonNull
  public final TextView tvLeftUsage;

  @NonNull
  public final TextView tvMembershipPlan;

  @NonNull
  public final TextView tvUserId;

  @NonNull
  public final TextView tvUsername;

  @NonNull
  public final ConstraintLayout userInfoContainer;

  /**
   * Private, with one argument per field in declaration order; adding a view means extending this
   * list, the fields and the matching lookup in bind together.
   */
  private FragmentMeBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnMembershipAction, @NonNull ItemMeMenuBinding itemAbout,
      @NonNull ItemMeMenuBinding itemCloudSync, @NonNull ItemMeMenuBinding itemHelpSupport,
      @NonNull ItemMeMenuBinding itemMyDevices, @NonNull ItemMeMenuBinding itemPreference,
      @NonNull ItemMeMenuBinding itemRecpointWeb, @NonNull ItemMeMenuBinding itemUserGuide,
      @NonNull ImageView ivArrowUser, @NonNull ImageView ivAvatar,
      @NonNull ImageView ivMembershipArrow, @NonNull ImageView ivQuestion,
      @NonNull MaterialCardView membershipCard, @NonNull ConstraintLayout membershipHeader,
      @NonNull TextView tvAiUsage, @NonNull TextView tvLeftUsage, @NonNull TextView tvMembershipPlan,
      @NonNull TextView tvUserId, @NonNull TextView tvUsername,
      @NonNull ConstraintLayout userInfoContainer) {
    // These are plain assignments; the binding keeps no view state beyond these references.
    this.rootView = rootView;
    this.btnMembershipAction = btnMembershipAction;
    this.itemAbout = itemAbout;
    this.itemCloudSync = itemCloudSync;
    this.itemHelpSupport = itemHelpSupport;
    this.itemMyDevices = itemMyDevices;
    this.itemPreference = itemPreference;
    this.itemRecpointWeb = itemRecpointWeb;
    this.itemUserGuide = itemUserGuide;
    this.ivArrowUser = ivArrowUser;
    this.ivAvatar = ivAvatar;
    this.ivMembershipArrow = ivMembershipArrow;
    this.ivQuestion = ivQuestion;
    this.membershipCard = membershipCard;
    this.membershipHeader = membershipHeader;
    this.tvAiUsage = tvAiUsage;
    this.tvLeftUsage = tvLeftUsage;
    this.tvMembershipPlan = tvMembershipPlan;
    this.tvUserId = tvUserId;
    this.tvUsername = tvUsername;
    this.userInfoContainer = userInfoContainer;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the NestedScrollView root that bind received, typed more narrowly than View.
    return rootView;
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root view is created without layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; attaching happens once, by the addView
    // call below, which throws if parent is null.
    View root = inflater.inflate(R.layout.fragment_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in alphabetical id order, which is also the order in which a missing view is
      // reported. For example, if both iv_avatar and tv_username are absent, the walk stops at
      // iv_avatar and only that id is named.
      id = R.id.btn_membership_action;
      MaterialButton btnMembershipAction = ViewBindings.findChildViewById(rootView, id);
      if (btnMembershipAction == null) {
        break missingId;
      }

      id = R.id.item_about;
      // The row is looked up as a plain View and wrapped by ItemMeMenuBinding.bind next, so its
      // own children are checked by that nested bind, not here.
      View itemAbout = ViewBindings.findChildViewById(rootView, id);
      if (itemAbout == null) {
        break missingId;
      }
      // Runs before the next id is looked up, so any exception from this nested bind surfaces
      // ahead of a later missing view in this layout.
      ItemMeMenuBinding binditemAbout = ItemMeMenuBinding.bind(itemAbout);

      id = R.id.item_cloud_sync;
      View itemCloudSync = ViewBindings.findChildViewById(rootView, id);
      if (itemCloudSync == null) {
        break missingId;
      }
      ItemMeMenuBinding binditemCloudSync = ItemMeMenuBinding.bind(itemCloudSync);

      id = R.id.item_help_support;
      View itemHelpSupport = ViewBindings.findChildViewById(rootView, id);
      if (itemHelpSupport == null) {
        break missingId;
      }
      ItemMeMenuBinding binditemHelpSupport = ItemMeMenuBinding.bind(itemHelpSupport);

      id = R.id.item_my_devices;
      View itemMyDevices = ViewBindings.findChildViewById(rootView, id);
      if (itemMyDevices == null) {
        break missingId;
      }
      ItemMeMenuBinding binditemMyDevices = ItemMeMenuBinding.bind(itemMyDevices);

      id = R.id.item_preference;
      View itemPreference = ViewBindings.findChildViewById(rootView, id);
      if (itemPreference == null) {
        break missingId;
      }
      ItemMeMenuBinding binditemPreference = ItemMeMenuBinding.bind(itemPreference);

      id = R.id.item_recpoint_web;
      View itemRecpointWeb = ViewBindings.findChildViewById(rootView, id);
      if (itemRecpointWeb == null) {
        break missingId;
      }
      ItemMeMenuBinding binditemRecpointWeb = ItemMeMenuBinding.bind(itemRecpointWeb);

      id = R.id.item_user_guide;
      View itemUserGuide = ViewBindings.findChildViewById(rootView, id);
      if (itemUserGuide == null) {
        break missingId;
      }
      // This is the seventh and last menu row; the thirteen lookups that follow are direct views
      // with no nested bind.
      ItemMeMenuBinding binditemUserGuide = ItemMeMenuBinding.bind(itemUserGuide);

      id = R.id.iv_arrow_user;
      ImageView ivArrowUser = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowUser == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_membership_arrow;
      ImageView ivMembershipArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivMembershipArrow == null) {
        break missingId;
      }

      id = R.id.iv_question;
      ImageView ivQuestion = ViewBindings.findChildViewById(rootView, id);
      if (ivQuestion == null) {
        break missingId;
      }

      // membership_card and membership_header are separate lookups, and neither is reached through
      // the other, so both ids must exist under the root.
      id = R.id.membership_card;
      MaterialCardView membershipCard = ViewBindings.findChildViewById(rootView, id);
      if (membershipCard == null) {
        break missingId;
      }

      id = R.id.membership_header;
      ConstraintLayout membershipHeader = ViewBindings.findChildViewById(rootView, id);
      if (membershipHeader == null) {
        break missingId;
      }

      id = R.id.tv_ai_usage;
      TextView tvAiUsage = ViewBindings.findChildViewById(rootView, id);
      if (tvAiUsage == null) {
        break missingId;
      }

      id = R.id.tv_left_usage;
      TextView tvLeftUsage = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftUsage == null) {
        break missingId;
      }

      id = R.id.tv_membership_plan;
      TextView tvMembershipPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvMembershipPlan == null) {
        break missingId;
      }

      id = R.id.tv_user_id;
      TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      id = R.id.tv_username;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      id = R.id.user_info_container;
      // This is the last lookup; passing it means all twenty required views were found.
      ConstraintLayout userInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (userInfoContainer == null) {
        break missingId;
      }

      // Passes the nested bindings, not the raw row views, so the fields hold ItemMeMenuBinding
      // objects; the root cast requires a NestedScrollView.
      return new FragmentMeBinding((NestedScrollView) rootView, btnMembershipAction, binditemAbout,
          binditemCloudSync, binditemHelpSupport, binditemMyDevices, binditemPreference,
          binditemRecpointWeb, binditemUserGuide, ivArrowUser, ivAvatar, ivMembershipArrow,
          ivQuestion, membershipCard, membershipHeader, tvAiUsage, tvLeftUsage, tvMembershipPlan,
          tvUserId, tvUsername, userInfoContainer);
    }
    // getResourceName gives the full package:type/entry form, for example
    // "com.obreren.ai.app:id/tv_username", so the message shows exactly which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // This exception signals a layout that lacks a required id; it is thrown only from bind, after
    // inflation has already succeeded.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
