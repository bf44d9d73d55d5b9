/*
 * Binds the dialog_share_primary layout to typed fields. inflate creates the view tree and passes
 * its root to bind, which resolves 29 required views by id before calling the private constructor.
 * Eight share or export entries each get three fields: a row container, an icon and an arrow. Two
 * LinearLayout containers, llNormal and llPodcast, are bound as well. A failed lookup ends bind
 * with a NullPointerException that names the first missing id, so any binding that is returned has
 * every field set.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obreren.ai.app.R;

/**
 * Every field is final and set once in the constructor, so a binding holds the views found at bind
 * time; a freshly inflated layout needs a new binding.
 */
public final class DialogSharePrimaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final View dividerHeader;

  /**
   * The eight icon fields match one to one with the eight arrow fields and the eight row fields
   * below. Adding an entry to the layout means adding all three fields here, in the constructor
   * and in bind.
   */
  @NonNull
  public final ImageView iconExportAudio;

  @NonNull
  public final ImageView iconExportMindMap;

  @NonNull
  public final ImageView iconExportPodcastAudio;

  @NonNull
  public final ImageView iconExportPodcastText;

  @NonNull
  public final ImageView iconExportSummary;

  @NonNull
  public final ImageView iconExportTranscription;

  @NonNull
  public final ImageView iconExportTranslation;

  @NonNull
  public final ImageView iconShareLink;

  /**
   * Each arrow field is a separate ImageView from the icon of the same entry, so callers can
   * change the two independently.
   */
  @NonNull
  public final ImageView ivArrowExportAudio;

  @NonNull
  public final ImageView ivArrowExportMindMap;

  @NonNull
  public final ImageView ivArrowExportPodcastAudio;

  @NonNull
  public final ImageView ivArrowExportPodcastText;

  @NonNull
  public final ImageView ivArrowExportSummary;

  @NonNull
  public final ImageView ivArrowExportTranscription;

  @NonNull
  public final ImageView ivArrowExportTranslation;

  @NonNull
  public final ImageView ivArrowShareLink;

  /**
   * Both llNormal and llPodcast are required, so the layout must contain both for bind to succeed,
   * whatever a caller later does with their visibility.
   */
  @NonNull
  public final LinearLayout llNormal;

  @NonNull
  public final LinearLayout llPodcast;

  /**
   * Each row is typed as ConstraintLayout rather than View, so callers get layout methods on a row
   * without casting.
   */
  @NonNull
  public final ConstraintLayout rowExportAudio;

  @NonNull
  public final ConstraintLayout rowExportMindMap;

  @NonNull
  public final ConstraintLayout rowExportPodcastAudio;

  @NonNull
  public final ConstraintLayout rowExportPodcastText;

  @NonNull
  public final ConstraintLayout rowExportSummary;

  @NonNull
  public final ConstraintLayout rowExportTranscription;

  @NonNull
  public final ConstraintLayout rowExportTranslation;

  @NonNull
  public final ConstraintLayout rowShareLink;

  @NonNull
  public final TextView tvTitle;

  /**
   * Takes thirty arguments, the root plus 29 views, in field order. The order must match the call
   * in bind, because many neighbouring parameters share a type and a swap would still compile and
   * silently put the wrong view in a field.
   */
  private DialogSharePrimaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull View dividerHeader,
      @NonNull ImageView iconExportAudio, @NonNull ImageView iconExportMindMap,
      @NonNull ImageView iconExportPodcastAudio, @NonNull ImageView iconExportPodcastText,
      @NonNull ImageView iconExportSummary, @NonNull ImageView iconExportTranscription,
      @NonNull ImageView iconExportTranslation, @NonNull ImageView iconShareLink,
      @NonNull ImageView ivArrowExportAudio, @NonNull ImageView ivArrowExportMindMap,
      @NonNull ImageView ivArrowExportPodcastAudio, @NonNull ImageView ivArrowExportPodcastText,
      @NonNull ImageView ivArrowExportSummary, @NonNull ImageView ivArrowExportTranscription,
      @NonNull ImageView ivArrowExportTranslation, @NonNull ImageView ivArrowShareLink,
      @NonNull LinearLayout llNormal, @NonNull LinearLayout llPodcast,
      @NonNull ConstraintLayout rowExportAudio, @NonNull ConstraintLayout rowExportMindMap,
      @NonNull ConstraintLayout rowExportPodcastAudio,
      @NonNull ConstraintLayout rowExportPodcastText,
      @NonNull ConstraintLayout rowExportSummary,
      @NonNull ConstraintLayout rowExportTranscription,
      @NonNull ConstraintLayout rowExportTranslation, @NonNull ConstraintLayout rowShareLink,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.dividerHeader = dividerHeader;
    this.iconExportAudio = iconExportAudio;
    this.iconExportMindMap = iconExportMindMap;
    this.iconExportPodcastAudio = iconExportPodcastAudio;
    this.iconExportPodcastText = iconExportPodcastText;
    this.iconExportSummary = iconExportSummary;
    this.iconExportTranscription = iconExportTranscription;
    this.iconExportTranslation = iconExportTranslation;
    this.iconShareLink = iconShareLink;
    this.ivArrowExportAudio = ivArrowExportAudio;
    this.ivArrowExportMindMap = ivArrowExportMindMap;
    this.ivArrowExportPodcastAudio = ivArrowExportPodcastAudio;
    this.ivArrowExportPodcastText = ivArrowExportPodcastText;
    this.ivArrowExportSummary = ivArrowExportSummary;
    this.ivArrowExportTranscription = ivArrowExportTranscription;
    this.ivArrowExportTranslation = ivArrowExportTranslation;
    this.ivArrowShareLink = ivArrowShareLink;
    this.llNormal = llNormal;
    this.llPodcast = llPodcast;
    this.rowExportAudio = rowExportAudio;
    this.rowExportMindMap = rowExportMindMap;
    this.rowExportPodcastAudio = rowExportPodcastAudio;
    this.rowExportPodcastText = rowExportPodcastText;
    this.rowExportSummary = rowExportSummary;
    this.rowExportTranscription = rowExportTranscription;
    this.rowExportTranslation = rowExportTranslation;
    this.rowShareLink = rowShareLink;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSharePrimaryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no layout params from a container during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSharePrimaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step, because LayoutInflater.inflate with attach set returns
    // the parent rather than the root that bind has to search. A non-null parent still provides
    // layout params here.
    View root = inflater.inflate(R.layout.dialog_share_primary, parent, false);
    // A true attachToParent depends on a non-null parent, since parent.addView is then called.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSharePrimaryBinding bind(@NonNull View rootView) {
    // On a missing view the block is left with id holding that view's ID.
    int id;
    missingId: {
      // The lookups follow the ids in alphabetical order: btn_close, divider_header, the icon,
      // arrow, container and row groups, then tv_title. If row_share_link (the 28th lookup) and
      // tv_title are both absent, the block is left at row_share_link, and tv_title is never
      // checked.
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.divider_header;
      View dividerHeader = ViewBindings.findChildViewById(rootView, id);
      if (dividerHeader == null) {
        break missingId;
      }

      // The eight icon lookups come next, in the same entry order as their fields.
      id = R.id.icon_export_audio;
      ImageView iconExportAudio = ViewBindings.findChildViewById(rootView, id);
      if (iconExportAudio == null) {
        break missingId;
      }

      id = R.id.icon_export_mind_map;
      ImageView iconExportMindMap = ViewBindings.findChildViewById(rootView, id);
      if (iconExportMindMap == null) {
        break missingId;
      }

      id = R.id.icon_export_podcast_audio;
      ImageView iconExportPodcastAudio = ViewBindings.findChildViewById(rootView, id);
      if (iconExportPodcastAudio == null) {
        break missingId;
      }

      id = R.id.icon_export_podcast_text;
      ImageView iconExportPodcastText = ViewBindings.findChildViewById(rootView, id);
      if (iconExportPodcastText == null) {
        break missingId;
      }

      id = R.id.icon_export_summary;
      ImageView iconExportSummary = ViewBindings.findChildViewById(rootView, id);
      if (iconExportSummary == null) {
        break missingId;
      }

      id = R.id.icon_export_transcription;
      ImageView iconExportTranscription = ViewBindings.findChildViewById(rootView, id);
      if (iconExportTranscription == null) {
        break missingId;
      }

      id = R.id.icon_export_translation;
      ImageView iconExportTranslation = ViewBindings.findChildViewById(rootView, id);
      if (iconExportTranslation == null) {
        break missingId;
      }

      id = R.id.icon_share_link;
      ImageView iconShareLink = ViewBindings.findChildViewById(rootView, id);
      if (iconShareLink == null) {
        break missingId;
      }

      // The arrow lookups repeat the icon order, so a missing arrow is reported only after all
      // eight icons have been found.
      id = R.id.iv_arrow_export_audio;
      ImageView ivArrowExportAudio = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowExportAudio == null) {
        break missingId;
      }

      id = R.id.iv_arrow_export_mind_map;
      ImageView ivArrowExportMindMap = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowExportMindMap == null) {
        break missingId;
      }

      id = R.id.iv_arrow_export_podcast_audio;
      ImageView ivArrowExportPodcastAudio = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowExportPodcastAudio == null) {
        break missingId;
      }

      id = R.id.iv_arrow_export_podcast_text;
      ImageView ivArrowExportPodcastText = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowExportPodcastText == null) {
        break missingId;
      }

      id = R.id.iv_arrow_export_summary;
      ImageView ivArrowExportSummary = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowExportSummary == null) {
        break missingId;
      }

      id = R.id.iv_arrow_export_transcription;
      ImageView ivArrowExportTranscription = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowExportTranscription == null) {
        break missingId;
      }

      id = R.id.iv_arrow_export_translation;
      ImageView ivArrowExportTranslation = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowExportTranslation == null) {
        break missingId;
      }

      id = R.id.iv_arrow_share_link;
      ImageView ivArrowShareLink = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowShareLink == null) {
        break missingId;
      }

      // Both container lookups come between the arrows and the rows.
      id = R.id.ll_normal;
      LinearLayout llNormal = ViewBindings.findChildViewById(rootView, id);
      if (llNormal == null) {
        break missingId;
      }

      id = R.id.ll_podcast;
      LinearLayout llPodcast = ViewBindings.findChildViewById(rootView, id);
      if (llPodcast == null) {
        break missingId;
      }

      // Row lookups start here; each row id pairs with an icon and an arrow already found above.
      id = R.id.row_export_audio;
      ConstraintLayout rowExportAudio = ViewBindings.findChildViewById(rootView, id);
      if (rowExportAudio == null) {
        break missingId;
      }

      id = R.id.row_export_mind_map;
      ConstraintLayout rowExportMindMap = ViewBindings.findChildViewById(rootView, id);
      if (rowExportMindMap == null) {
        break missingId;
      }

      id = R.id.row_export_podcast_audio;
      ConstraintLayout rowExportPodcastAudio = ViewBindings.findChildViewById(rootView, id);
      if (rowExportPodcastAudio == null) {
        break missingId;
      }

      id = R.id.row_export_podcast_text;
      ConstraintLayout rowExportPodcastText = ViewBindings.findChildViewById(rootView, id);
      if (rowExportPodcastText == null) {
        break missingId;
      }

      id = R.id.row_export_summary;
      ConstraintLayout rowExportSummary = ViewBindings.findChildViewById(rootView, id);
      if (rowExportSummary == null) {
        break missingId;
      }

      id = R.id.row_export_transcription;
      ConstraintLayout rowExportTranscription = ViewBindings.findChildViewById(rootView, id);
      if (rowExportTranscription == null) {
        break missingId;
      }

      id = R.id.row_export_translation;
      ConstraintLayout rowExportTranslation = ViewBindings.findChildViewById(rootView, id);
      if (rowExportTranslation == null) {
        break missingId;
      }

      id = R.id.row_share_link;
      ConstraintLayout rowShareLink = ViewBindings.findChildViewById(rootView, id);
      if (rowShareLink == null) {
        break missingId;
      }

      // tv_title is the last of 29 lookups. Reaching the return means none of them came back null.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; a different root type fails here
      // with ClassCastException even after every lookup has succeeded.
      return new DialogSharePrimaryBinding((ConstraintLayout) rootView, btnClose, dividerHeader,
          iconExportAudio, iconExportMindMap, iconExportPodcastAudio, iconExportPodcastText,
          iconExportSummary, iconExportTranscription, iconExportTranslation, iconShareLink,
          ivArrowExportAudio, ivArrowExportMindMap, ivArrowExportPodcastAudio,
          ivArrowExportPodcastText, ivArrowExportSummary, ivArrowExportTranscription,
          ivArrowExportTranslation, ivArrowShareLink, llNormal, llPodcast, rowExportAudio,
          rowExportMindMap, rowExportPodcastAudio, rowExportPodcastText, rowExportSummary,
          rowExportTranscription, rowExportTranslation, rowShareLink, tvTitle);
    }
    // The resource name, such as com.obreren.ai.app:id/row_share_link, names the exact layout entry
    // that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so neither bind nor inflate declares it, and callers see
    // it only at run time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
