/*
 * Inflates the layout activity_about_us and resolves its child views by ID into typed final
 * fields, so callers can reach each view without their own findViewById calls. Both inflate
 * overloads end in bind. bind looks up seventeen IDs in a fixed order, wraps fourteen of the found
 * views in ItemAboutMenuBinding objects, and only then calls the private constructor. The first ID
 * that cannot be found aborts binding with a NullPointerException naming that resource, so a
 * returned instance has every field filled. getRoot hands back the inflated root, which the caller
 * must attach or set as content itself when inflating without a parent.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.obreren.ai.app.R;

/**
 * Holds one reference per bound view; instances come only from bind, because the constructor is
 * private.
 */
public final class ActivityAboutUsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose ConstraintLayout return type narrows the View
   * that ViewBinding declares.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for an included row, built from the view found under R.id.item_about_us; the
   * same ItemAboutMenuBinding type serves all fourteen item fields below.
   */
  @NonNull
  public final ItemAboutMenuBinding itemAboutUs;

  @NonNull
  public final ItemAboutMenuBinding itemAllSocialLinks;

  @NonNull
  public final ItemAboutMenuBinding itemClearCache;

  @NonNull
  public final ItemAboutMenuBinding itemEmail;

  @NonNull
  public final ItemAboutMenuBinding itemFacebook;

  @NonNull
  public final ItemAboutMenuBinding itemInstagram;

  @NonNull
  public final ItemAboutMenuBinding itemPrivacyPolicy;

  @NonNull
  public final ItemAboutMenuBinding itemShareLog;

  @NonNull
  public final ItemAboutMenuBinding itemTiktok;

  @NonNull
  public final ItemAboutMenuBinding itemUserAgreement;

  @NonNull
  public final ItemAboutMenuBinding itemWebsite;

  @NonNull
  public final ItemAboutMenuBinding itemWhatsapp;

  @NonNull
  public final ItemAboutMenuBinding itemX;

  @NonNull
  public final ItemAboutMenuBinding itemYoutube;

  /**
   * The plain views from here on are stored as found, with no wrapper binding.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvUpdates;

  @NonNull
  public final TextView tvVersion;

  /**
   * Stores the arguments without checks, because bind has already proved each one non-null before
   * calling it.
   */
  private ActivityAboutUsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemAboutMenuBinding itemAboutUs, @NonNull ItemAboutMenuBinding itemAllSocialLinks,
      @NonNull ItemAboutMenuBinding itemClearCache, @NonNull ItemAboutMenuBinding itemEmail,
      @NonNull ItemAboutMenuBinding itemFacebook, @NonNull ItemAboutMenuBinding itemInstagram,
      @NonNull ItemAboutMenuBinding itemPrivacyPolicy, @NonNull ItemAboutMenuBinding itemShareLog,
      @NonNull ItemAboutMenuBinding itemTiktok, @NonNull ItemAboutMenuBinding itemUserAgreement,
      @NonNull ItemAboutMenuBinding itemWebsite, @NonNull ItemAboutMenuBinding itemWhatsapp,
      @NonNull ItemAboutMenuBinding itemX, @NonNull ItemAboutMenuBinding itemYoutube,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvUpdates, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.itemAboutUs = itemAboutUs;
    this.itemAllSocialLinks = itemAllSocialLinks;
    this.itemClearCache = itemClearCache;
    this.itemEmail = itemEmail;
    this.itemFacebook = itemFacebook;
    this.itemInstagram = itemInstagram;
    this.itemPrivacyPolicy = itemPrivacyPolicy;
    this.itemShareLog = itemShareLog;
    this.itemTiktok = itemTiktok;
    this.itemUserAgreement = itemUserAgreement;
    this.itemWebsite = itemWebsite;
    this.itemWhatsapp = itemWhatsapp;
    this.itemX = itemX;
    this.itemYoutube = itemYoutube;
    this.toolbar = toolbar;
    this.tvUpdates = tvUpdates;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so LayoutInflater has nothing to build layout params from, and the
   * root's layout attributes are not turned into params until some container adds it.
   */
  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root get layout params for that parent, while attachToRoot stays
    // false so adding happens only on request; with attachToParent true and parent null, addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so the same lookups apply whether or not the root was added
    // to parent.
    return bind(root);
  }

  /**
   * Works on an already inflated hierarchy; the root must be a ConstraintLayout holding every
   * required ID, or the call throws.
   */
  @NonNull
  public static ActivityAboutUsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported.
    int id;
    // Labeled block: every failed lookup breaks out to the error path below, while full success
    // returns from inside, so the code after the block runs only on a miss.
    missingId: {
      id = R.id.item_about_us;
      // ViewBindings.findChildViewById searches beneath rootView, and its generic result is cast
      // to the local's declared type at assignment, so a view with this ID but another class
      // throws ClassCastException here.
      View itemAboutUs = ViewBindings.findChildViewById(rootView, id);
      if (itemAboutUs == null) {
        break missingId;
      }
      // Wraps the found row at once, before the next ID is looked up, so any exception from
      // ItemAboutMenuBinding.bind surfaces ahead of later missing-ID checks.
      ItemAboutMenuBinding binding_itemAboutUs = ItemAboutMenuBinding.bind(itemAboutUs);

      id = R.id.item_all_social_links;
      View itemAllSocialLinks = ViewBindings.findChildViewById(rootView, id);
      if (itemAllSocialLinks == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemAllSocialLinks = ItemAboutMenuBinding.bind(itemAllSocialLinks);

      id = R.id.item_clear_cache;
      View itemClearCache = ViewBindings.findChildViewById(rootView, id);
      if (itemClearCache == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemClearCache = ItemAboutMenuBinding.bind(itemClearCache);

      // For example, if item_email is absent, id still holds R.id.item_email when the break fires,
      // the message names that entry, and item_facebook through tv_version are never looked up.
      id = R.id.item_email;
      View itemEmail = ViewBindings.findChildViewById(rootView, id);
      if (itemEmail == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemEmail = ItemAboutMenuBinding.bind(itemEmail);

      id = R.id.item_facebook;
      View itemFacebook = ViewBindings.findChildViewById(rootView, id);
      if (itemFacebook == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemFacebook = ItemAboutMenuBinding.bind(itemFacebook);

      id = R.id.item_instagram;
      View itemInstagram = ViewBindings.findChildViewById(rootView, id);
      if (itemInstagram == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemInstagram = ItemAboutMenuBinding.bind(itemInstagram);

      id = R.id.item_privacy_policy;
      View itemPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (itemPrivacyPolicy == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemPrivacyPolicy = ItemAboutMenuBinding.bind(itemPrivacyPolicy);

      id = R.id.item_share_log;
      View itemShareLog = ViewBindings.findChildViewById(rootView, id);
      if (itemShareLog == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemShareLog = ItemAboutMenuBinding.bind(itemShareLog);

      id = R.id.item_tiktok;
      View itemTiktok = ViewBindings.findChildViewById(rootView, id);
      if (itemTiktok == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemTiktok = ItemAboutMenuBinding.bind(itemTiktok);

      id = R.id.item_user_agreement;
      View itemUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (itemUserAgreement == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemUserAgreement = ItemAboutMenuBinding.bind(itemUserAgreement);

      id = R.id.item_website;
      View itemWebsite = ViewBindings.findChildViewById(rootView, id);
      if (itemWebsite == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemWebsite = ItemAboutMenuBinding.bind(itemWebsite);

      id = R.id.item_whatsapp;
      View itemWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (itemWhatsapp == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemWhatsapp = ItemAboutMenuBinding.bind(itemWhatsapp);

      id = R.id.item_x;
      View itemX = ViewBindings.findChildViewById(rootView, id);
      if (itemX == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemX = ItemAboutMenuBinding.bind(itemX);

      id = R.id.item_youtube;
      View itemYoutube = ViewBindings.findChildViewById(rootView, id);
      if (itemYoutube == null) {
        break missingId;
      }
      ItemAboutMenuBinding binding_itemYoutube = ItemAboutMenuBinding.bind(itemYoutube);

      // The toolbar and both text views are checked after all item rows, so a layout missing both
      // item_youtube and toolbar reports only item_youtube.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_updates;
      TextView tvUpdates = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdates == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after every child was found; a root of another type
      // throws ClassCastException instead of the missing-ID error.
      return new ActivityAboutUsBinding((ConstraintLayout) rootView, binding_itemAboutUs,
          binding_itemAllSocialLinks, binding_itemClearCache, binding_itemEmail, binding_itemFacebook,
          binding_itemInstagram, binding_itemPrivacyPolicy, binding_itemShareLog, binding_itemTiktok,
          binding_itemUserAgreement, binding_itemWebsite, binding_itemWhatsapp, binding_itemX,
          binding_itemYoutube, toolbar, tvUpdates, tvVersion);
    }
    // getResourceName turns the integer ID into its full package:type/entry name, so the message
    // ends with something like package:id/item_x.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers catching by type see it as that, not as a
    // resource lookup error.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
