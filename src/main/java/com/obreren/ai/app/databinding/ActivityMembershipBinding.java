/*
 * Holds typed references to the views of the activity_membership layout so callers can reach them
 * without repeated lookups. The two inflate methods turn the layout resource into a view tree and
 * hand its root to bind. bind finds each required child by id, wraps three of the found views in
 * ItemAboutMenuBinding objects, and passes everything to the private constructor. Any missing
 * child ends bind with a NullPointerException naming that id, so a binding object exists only once
 * every field has been found. After construction the fields are final and never reassigned, and
 * getRoot returns the same root that bind received.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
 * Implements ViewBinding so code can call getRoot without knowing the concrete layout; instances
 * come only from bind, because the constructor is private.
 */
public final class ActivityMembershipBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the very view passed to bind, cast to
   * ConstraintLayout there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout addonPackList;

  @NonNull
  public final ConstraintLayout addonPackPromo;

  @NonNull
  public final MaterialButton btnAction;

  @NonNull
  public final ImageView btnCopyId;

  @NonNull
  public final TextView btnGetExtraTime;

  /**
   * Holds an ItemAboutMenuBinding built from the view with id item_activation_code rather than the
   * view itself, so its inner views are reached through that object; itemManageMembership and
   * itemMembershipFaq work the same way.
   */
  @NonNull
  public final ItemAboutMenuBinding itemActivationCode;

  @NonNull
  public final ItemAboutMenuBinding itemManageMembership;

  @NonNull
  public final ItemAboutMenuBinding itemMembershipFaq;

  @NonNull
  public final ImageView ivAddonIcon;

  @NonNull
  public final MaterialCardView membershipCard;

  @NonNull
  public final ConstraintLayout membershipHeader;

  @NonNull
  public final LinearLayout noticeUpgrade;

  @NonNull
  public final ProgressBar progressAi;

  @NonNull
  public final ProgressBar progressLeft;

  @NonNull
  public final ConstraintLayout rowAi;

  @NonNull
  public final ConstraintLayout rowLeft;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAddonDesc;

  @NonNull
  public final TextView tvAddonTitle;

  @NonNull
  public final TextView tvAiLabel;

  @NonNull
  public final TextView tvAiValue;

  @NonNull
  public final TextView tvLeftLabel;

  @NonNull
  public final TextView tvLeftValue;

  @NonNull
  public final TextView tvMemberId;

  @NonNull
  public final TextView tvMembershipPlan;

  @NonNull
  public final TextView tvResetTime;

  @NonNull
  public final TextView tvStatusBadge;

  @NonNull
  public final LinearLayout usageContainer;

  /**
   * Only stores its arguments; bind calls it once every lookup has returned non-null, so no field
   * is ever left null. Argument order must match the call in bind, since many neighbouring
   * parameters share a type and a swap would still compile.
   */
  private ActivityMembershipBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout addonPackList, @NonNull ConstraintLayout addonPackPromo,
      @NonNull MaterialButton btnAction, @NonNull ImageView btnCopyId,
      @NonNull TextView btnGetExtraTime, @NonNull ItemAboutMenuBinding itemActivationCode,
      @NonNull ItemAboutMenuBinding itemManageMembership,
      @NonNull ItemAboutMenuBinding itemMembershipFaq, @NonNull ImageView ivAddonIcon,
      @NonNull MaterialCardView membershipCard, @NonNull ConstraintLayout membershipHeader,
      @NonNull LinearLayout noticeUpgrade, @NonNull ProgressBar progressAi,
      @NonNull ProgressBar progressLeft, @NonNull ConstraintLayout rowAi,
      @NonNull ConstraintLayout rowLeft, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvAddonDesc, @NonNull TextView tvAddonTitle, @NonNull TextView tvAiLabel,
      @NonNull TextView tvAiValue, @NonNull TextView tvLeftLabel, @NonNull TextView tvLeftValue,
      @NonNull TextView tvMemberId, @NonNull TextView tvMembershipPlan,
      @NonNull TextView tvResetTime, @NonNull TextView tvStatusBadge,
      @NonNull LinearLayout usageContainer) {
    this.rootView = rootView;
    this.addonPackList = addonPackList;
    this.addonPackPromo = addonPackPromo;
    this.btnAction = btnAction;
    this.btnCopyId = btnCopyId;
    this.btnGetExtraTime = btnGetExtraTime;
    this.itemActivationCode = itemActivationCode;
    this.itemManageMembership = itemManageMembership;
    this.itemMembershipFaq = itemMembershipFaq;
    this.ivAddonIcon = ivAddonIcon;
    this.membershipCard = membershipCard;
    this.membershipHeader = membershipHeader;
    this.noticeUpgrade = noticeUpgrade;
    this.progressAi = progressAi;
    this.progressLeft = progressLeft;
    this.rowAi = rowAi;
    this.rowLeft = rowLeft;
    this.toolbar = toolbar;
    this.tvAddonDesc = tvAddonDesc;
    this.tvAddonTitle = tvAddonTitle;
    this.tvAiLabel = tvAiLabel;
    this.tvAiValue = tvAiValue;
    this.tvLeftLabel = tvLeftLabel;
    this.tvLeftValue = tvLeftValue;
    this.tvMemberId = tvMemberId;
    this.tvMembershipPlan = tvMembershipPlan;
    this.tvResetTime = tvResetTime;
    this.tvStatusBadge = tvStatusBadge;
    this.usageContainer = usageContainer;
  }

  /**
   * Returns the stored root every time, so repeated calls give the same view instance.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating without a parent: the result is not attached anywhere, and the caller
   * must place getRoot in a window or container itself.
   */
  @NonNull
  public static ActivityMembershipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Callers that pass attachToParent as true must also pass a non-null parent, because that branch
   * calls parent.addView directly.
   */
  @NonNull
  public static ActivityMembershipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here lets the inflater build layout params for it, while false keeps the
    // inflater from attaching; any attachment happens below, so bind always receives the layout's
    // own root and not the parent.
    View root = inflater.inflate(R.layout.activity_membership, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required child of rootView in a fixed order and either returns a complete
   * binding or throws; it never returns null. It also works on a view tree inflated elsewhere, as
   * long as its root is a ConstraintLayout that contains all the ids below.
   */
  @NonNull
  public static ActivityMembershipBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labelled block: every failed lookup breaks out of it, skipping the return and falling
    // through to the error path below; only a run in which every lookup succeeds reaches the
    // return.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id that was not
      // found. Lookups run in this order, so if both btn_action and toolbar were absent, the
      // message would name btn_action, the earlier of the two.
      id = R.id.addon_pack_list;
      // findChildViewById searches below rootView, not rootView itself, and returns null when no
      // descendant has the id.
      LinearLayout addonPackList = ViewBindings.findChildViewById(rootView, id);
      if (addonPackList == null) {
        break missingId;
      }

      id = R.id.addon_pack_promo;
      ConstraintLayout addonPackPromo = ViewBindings.findChildViewById(rootView, id);
      if (addonPackPromo == null) {
        break missingId;
      }

      id = R.id.btn_action;
      MaterialButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btn_copy_id;
      ImageView btnCopyId = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyId == null) {
        break missingId;
      }

      id = R.id.btn_get_extra_time;
      TextView btnGetExtraTime = ViewBindings.findChildViewById(rootView, id);
      if (btnGetExtraTime == null) {
        break missingId;
      }

      id = R.id.item_activation_code;
      View itemActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (itemActivationCode == null) {
        break missingId;
      }
      // Only reached once the lookup above succeeded, so the nested binding is always built from a
      // non-null view.
      ItemAboutMenuBinding binditemActivationCode = ItemAboutMenuBinding.bind(itemActivationCode);

      id = R.id.item_manage_membership;
      View itemManageMembership = ViewBindings.findChildViewById(rootView, id);
      if (itemManageMembership == null) {
        break missingId;
      }
      ItemAboutMenuBinding binditemManageMembership = ItemAboutMenuBinding.bind(itemManageMembership);

      id = R.id.item_membership_faq;
      View itemMembershipFaq = ViewBindings.findChildViewById(rootView, id);
      if (itemMembershipFaq == null) {
        break missingId;
      }
      ItemAboutMenuBinding binditemMembershipFaq = ItemAboutMenuBinding.bind(itemMembershipFaq);

      id = R.id.iv_addon_icon;
      ImageView ivAddonIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAddonIcon == null) {
        break missingId;
      }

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

      id = R.id.notice_upgrade;
      LinearLayout noticeUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (noticeUpgrade == null) {
        break missingId;
      }

      id = R.id.progress_ai;
      ProgressBar progressAi = ViewBindings.findChildViewById(rootView, id);
      if (progressAi == null) {
        break missingId;
      }

      id = R.id.progress_left;
      ProgressBar progressLeft = ViewBindings.findChildViewById(rootView, id);
      if (progressLeft == null) {
        break missingId;
      }

      id = R.id.row_ai;
      ConstraintLayout rowAi = ViewBindings.findChildViewById(rootView, id);
      if (rowAi == null) {
        break missingId;
      }

      id = R.id.row_left;
      ConstraintLayout rowLeft = ViewBindings.findChildViewById(rootView, id);
      if (rowLeft == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_addon_desc;
      TextView tvAddonDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvAddonDesc == null) {
        break missingId;
      }

      id = R.id.tv_addon_title;
      TextView tvAddonTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAddonTitle == null) {
        break missingId;
      }

      id = R.id.tv_ai_label;
      TextView tvAiLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAiLabel == null) {
        break missingId;
      }

      id = R.id.tv_ai_value;
      TextView tvAiValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAiValue == null) {
        break missingId;
      }

      id = R.id.tv_left_label;
      TextView tvLeftLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftLabel == null) {
        break missingId;
      }

      id = R.id.tv_left_value;
      TextView tvLeftValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftValue == null) {
        break missingId;
      }

      id = R.id.tv_member_id;
      TextView tvMemberId = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberId == null) {
        break missingId;
      }

      id = R.id.tv_membership_plan;
      TextView tvMembershipPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvMembershipPlan == null) {
        break missingId;
      }

      id = R.id.tv_reset_time;
      TextView tvResetTime = ViewBindings.findChildViewById(rootView, id);
      if (tvResetTime == null) {
        break missingId;
      }

      id = R.id.tv_status_badge;
      TextView tvStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusBadge == null) {
        break missingId;
      }

      id = R.id.usage_container;
      LinearLayout usageContainer = ViewBindings.findChildViewById(rootView, id);
      if (usageContainer == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; a root of another type would fail
      // here with a ClassCastException instead of the missing-id error.
      return new ActivityMembershipBinding((ConstraintLayout) rootView, addonPackList,
          addonPackPromo, btnAction, btnCopyId, btnGetExtraTime, binditemActivationCode,
          binditemManageMembership, binditemMembershipFaq, ivAddonIcon, membershipCard,
          membershipHeader, noticeUpgrade, progressAi, progressLeft, rowAi, rowLeft, toolbar,
          tvAddonDesc, tvAddonTitle, tvAiLabel, tvAiValue, tvLeftLabel, tvLeftValue, tvMemberId,
          tvMembershipPlan, tvResetTime, tvStatusBadge, usageContainer);
    }
    // Reached only through a break. getResourceName turns the int id into a readable name: a
    // missing usage container is reported as "com.obreren.ai.app:id/usage_container".
    String missingId = rootView.getResources().getResourceName(id);
    // The error surfaces at bind time, so a layout edit that drops or renames one of these ids
    // fails as soon as the screen binds, rather than later when the field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
