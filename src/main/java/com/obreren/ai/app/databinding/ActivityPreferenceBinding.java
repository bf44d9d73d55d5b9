/*
 * Gathers the views of the activity_preference layout into one object, so callers reach each view
 * as a typed, non-null field instead of looking it up by id. Both inflate methods build the view
 * tree from that layout and pass its root to bind. bind searches the root's descendants for each
 * required id in a fixed order and hands the results to the private constructor. An instance
 * exists only once all thirty-nine child views have been found, and the first absent id ends
 * binding with a NullPointerException that names it.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.obreren.ai.app.R;

/**
 * The only ViewBinding contract met here is getRoot. Every public field points into that root's
 * tree, so the fields describe that tree and no other. The class holds final references only and
 * keeps no listeners or state of its own.
 */
public final class ActivityPreferenceBinding implements ViewBinding {
  /**
   * Private and typed as ConstraintLayout because bind casts the view it is given to that class;
   * callers reach it through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardGeneral;

  @NonNull
  public final MaterialCardView cardPersonalization;

  @NonNull
  public final MaterialCardView cardTranscription;

  /**
   * The rows are ConstraintLayout containers. Their title and value TextViews are looked up
   * separately from the root, not through these rows.
   */
  @NonNull
  public final ConstraintLayout rowAiModel;

  @NonNull
  public final ConstraintLayout rowAppLanguage;

  @NonNull
  public final ConstraintLayout rowAutoSummary;

  @NonNull
  public final ConstraintLayout rowCustomTerms;

  @NonNull
  public final ConstraintLayout rowIndustry;

  @NonNull
  public final ConstraintLayout rowInputLanguage;

  @NonNull
  public final ConstraintLayout rowSpeakerLabel;

  @NonNull
  public final ConstraintLayout rowSummaryLanguage;

  @NonNull
  public final ConstraintLayout rowSummaryTemplate;

  @NonNull
  public final ConstraintLayout rowTranslationLanguage;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView sectionGeneral;

  @NonNull
  public final TextView sectionPersonalization;

  @NonNull
  public final TextView sectionTranscription;

  /**
   * The binding never reads or sets the checked state of the two switches, so whatever they show
   * comes from the layout or from callers.
   */
  @NonNull
  public final SwitchMaterial switchAutoSummary;

  @NonNull
  public final SwitchMaterial switchSpeakerLabel;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAiModelTitle;

  @NonNull
  public final TextView tvAiModelValue;

  @NonNull
  public final TextView tvAppLanguageTitle;

  @NonNull
  public final TextView tvAppLanguageValue;

  @NonNull
  public final TextView tvAutoSummaryDesc;

  @NonNull
  public final TextView tvAutoSummaryTitle;

  @NonNull
  public final TextView tvCustomTermsTitle;

  @NonNull
  public final TextView tvIndustryTitle;

  @NonNull
  public final TextView tvIndustryValue;

  @NonNull
  public final TextView tvInputLanguageTitle;

  @NonNull
  public final TextView tvInputLanguageValue;

  @NonNull
  public final TextView tvSpeakerLabelDesc;

  @NonNull
  public final TextView tvSpeakerLabelTitle;

  @NonNull
  public final TextView tvSummaryLanguageTitle;

  @NonNull
  public final TextView tvSummaryLanguageValue;

  @NonNull
  public final TextView tvSummaryTemplateTitle;

  @NonNull
  public final TextView tvSummaryTemplateValue;

  @NonNull
  public final TextView tvTranslationLanguageTitle;

  @NonNull
  public final TextView tvTranslationLanguageValue;

  /**
   * Private, so the only way to get an instance is bind, directly or through inflate, which
   * ensures every argument was found first. The parameter order must match the argument order of
   * the call in bind. Most parameters share the TextView type, so swapping two arguments would
   * still compile and silently bind the wrong views.
   */
  private ActivityPreferenceBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardGeneral, @NonNull MaterialCardView cardPersonalization,
      @NonNull MaterialCardView cardTranscription, @NonNull ConstraintLayout rowAiModel,
      @NonNull ConstraintLayout rowAppLanguage, @NonNull ConstraintLayout rowAutoSummary,
      @NonNull ConstraintLayout rowCustomTerms, @NonNull ConstraintLayout rowIndustry,
      @NonNull ConstraintLayout rowInputLanguage, @NonNull ConstraintLayout rowSpeakerLabel,
      @NonNull ConstraintLayout rowSummaryLanguage, @NonNull ConstraintLayout rowSummaryTemplate,
      @NonNull ConstraintLayout rowTranslationLanguage, @NonNull NestedScrollView scrollContent,
      @NonNull TextView sectionGeneral, @NonNull TextView sectionPersonalization,
      @NonNull TextView sectionTranscription, @NonNull SwitchMaterial switchAutoSummary,
      @NonNull SwitchMaterial switchSpeakerLabel, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvAiModelTitle, @NonNull TextView tvAiModelValue,
      @NonNull TextView tvAppLanguageTitle, @NonNull TextView tvAppLanguageValue,
      @NonNull TextView tvAutoSummaryDesc, @NonNull TextView tvAutoSummaryTitle,
      @NonNull TextView tvCustomTermsTitle, @NonNull TextView tvIndustryTitle,
      @NonNull TextView tvIndustryValue, @NonNull TextView tvInputLanguageTitle,
      @NonNull TextView tvInputLanguageValue, @NonNull TextView tvSpeakerLabelDesc,
      @NonNull TextView tvSpeakerLabelTitle, @NonNull TextView tvSummaryLanguageTitle,
      @NonNull TextView tvSummaryLanguageValue, @NonNull TextView tvSummaryTemplateTitle,
      @NonNull TextView tvSummaryTemplateValue, @NonNull TextView tvTranslationLanguageTitle,
      @NonNull TextView tvTranslationLanguageValue) {
    // The assignments do no checks; the non-null guarantee rests entirely on bind breaking out
    // before it reaches the constructor whenever a view is missing.
    this.rootView = rootView;
    this.cardGeneral = cardGeneral;
    this.cardPersonalization = cardPersonalization;
    this.cardTranscription = cardTranscription;
    this.rowAiModel = rowAiModel;
    this.rowAppLanguage = rowAppLanguage;
    this.rowAutoSummary = rowAutoSummary;
    this.rowCustomTerms = rowCustomTerms;
    this.rowIndustry = rowIndustry;
    this.rowInputLanguage = rowInputLanguage;
    this.rowSpeakerLabel = rowSpeakerLabel;
    this.rowSummaryLanguage = rowSummaryLanguage;
    this.rowSummaryTemplate = rowSummaryTemplate;
    this.rowTranslationLanguage = rowTranslationLanguage;
    this.scrollContent = scrollContent;
    this.sectionGeneral = sectionGeneral;
    this.sectionPersonalization = sectionPersonalization;
    this.sectionTranscription = sectionTranscription;
    this.switchAutoSummary = switchAutoSummary;
    this.switchSpeakerLabel = switchSpeakerLabel;
    this.toolbar = toolbar;
    this.tvAiModelTitle = tvAiModelTitle;
    this.tvAiModelValue = tvAiModelValue;
    this.tvAppLanguageTitle = tvAppLanguageTitle;
    this.tvAppLanguageValue = tvAppLanguageValue;
    this.tvAutoSummaryDesc = tvAutoSummaryDesc;
    this.tvAutoSummaryTitle = tvAutoSummaryTitle;
    this.tvCustomTermsTitle = tvCustomTermsTitle;
    this.tvIndustryTitle = tvIndustryTitle;
    this.tvIndustryValue = tvIndustryValue;
    this.tvInputLanguageTitle = tvInputLanguageTitle;
    this.tvInputLanguageValue = tvInputLanguageValue;
    this.tvSpeakerLabelDesc = tvSpeakerLabelDesc;
    this.tvSpeakerLabelTitle = tvSpeakerLabelTitle;
    this.tvSummaryLanguageTitle = tvSummaryLanguageTitle;
    this.tvSummaryLanguageValue = tvSummaryLanguageValue;
    this.tvSummaryTemplateTitle = tvSummaryTemplateTitle;
    this.tvSummaryTemplateValue = tvSummaryTemplateValue;
    this.tvTranslationLanguageTitle = tvTranslationLanguageTitle;
    this.tvTranslationLanguageValue = tvTranslationLanguageValue;
  }

  /**
   * Returns the same instance on every call: the view given to bind, which is also the view
   * inflate attached to a parent when asked to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. The layout_ attributes on the layout's root element
   * are therefore not turned into LayoutParams, and the caller must attach the root or set it as
   * content itself.
   */
  @NonNull
  public static ActivityPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching is wanted. The inflater still uses parent to build matching
    // LayoutParams, and the addView below does the attaching, so the result is always the layout
    // root and never the parent.
    View root = inflater.inflate(R.layout.activity_preference, parent, false);
    // A true flag needs a non-null parent; with a null parent this addView throws a
    // NullPointerException before any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so if a required view is missing, the root has already been
    // added to parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Accepts any view, inflated here or elsewhere, as long as it is a ConstraintLayout with every
   * required id among its descendants. Example: if card_general and card_personalization are found
   * but card_transcription is absent, the block is left at the third lookup and the message
   * reports the resource name of R.id.card_transcription. Control reaches the return only when all
   * thirty-nine lookups succeed.
   */
  @NonNull
  public static ActivityPreferenceBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // The labelled block gives every failure a single exit. break skips the return and lands on
    // the error report after the block, and id is declared outside the block so it is still in
    // scope there.
    missingId: {
      id = R.id.card_general;
      // findChildViewById searches the root's descendants but not the root itself, so an id placed
      // only on the root element counts as missing. A root that is not a ViewGroup makes this
      // first lookup fail. The generic return type puts the cast at this assignment, so a view
      // with this id but another class throws ClassCastException here rather than the missing-view
      // error.
      MaterialCardView cardGeneral = ViewBindings.findChildViewById(rootView, id);
      if (cardGeneral == null) {
        break missingId;
      }

      id = R.id.card_personalization;
      MaterialCardView cardPersonalization = ViewBindings.findChildViewById(rootView, id);
      if (cardPersonalization == null) {
        break missingId;
      }

      id = R.id.card_transcription;
      MaterialCardView cardTranscription = ViewBindings.findChildViewById(rootView, id);
      if (cardTranscription == null) {
        break missingId;
      }

      id = R.id.row_ai_model;
      // Each row is searched from the root, not from its card, so a row may sit anywhere under the
      // root and still bind.
      ConstraintLayout rowAiModel = ViewBindings.findChildViewById(rootView, id);
      if (rowAiModel == null) {
        break missingId;
      }

      id = R.id.row_app_language;
      ConstraintLayout rowAppLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rowAppLanguage == null) {
        break missingId;
      }

      id = R.id.row_auto_summary;
      ConstraintLayout rowAutoSummary = ViewBindings.findChildViewById(rootView, id);
      if (rowAutoSummary == null) {
        break missingId;
      }

      id = R.id.row_custom_terms;
      ConstraintLayout rowCustomTerms = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomTerms == null) {
        break missingId;
      }

      id = R.id.row_industry;
      ConstraintLayout rowIndustry = ViewBindings.findChildViewById(rootView, id);
      if (rowIndustry == null) {
        break missingId;
      }

      id = R.id.row_input_language;
      ConstraintLayout rowInputLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rowInputLanguage == null) {
        break missingId;
      }

      id = R.id.row_speaker_label;
      ConstraintLayout rowSpeakerLabel = ViewBindings.findChildViewById(rootView, id);
      if (rowSpeakerLabel == null) {
        break missingId;
      }

      id = R.id.row_summary_language;
      ConstraintLayout rowSummaryLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rowSummaryLanguage == null) {
        break missingId;
      }

      id = R.id.row_summary_template;
      ConstraintLayout rowSummaryTemplate = ViewBindings.findChildViewById(rootView, id);
      if (rowSummaryTemplate == null) {
        break missingId;
      }

      id = R.id.row_translation_language;
      ConstraintLayout rowTranslationLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rowTranslationLanguage == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.section_general;
      // When several descendants share an id, the search returns the first match in child order,
      // so a duplicated id binds whichever copy comes first.
      TextView sectionGeneral = ViewBindings.findChildViewById(rootView, id);
      if (sectionGeneral == null) {
        break missingId;
      }

      id = R.id.section_personalization;
      TextView sectionPersonalization = ViewBindings.findChildViewById(rootView, id);
      if (sectionPersonalization == null) {
        break missingId;
      }

      id = R.id.section_transcription;
      TextView sectionTranscription = ViewBindings.findChildViewById(rootView, id);
      if (sectionTranscription == null) {
        break missingId;
      }

      id = R.id.switch_auto_summary;
      SwitchMaterial switchAutoSummary = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoSummary == null) {
        break missingId;
      }

      id = R.id.switch_speaker_label;
      SwitchMaterial switchSpeakerLabel = ViewBindings.findChildViewById(rootView, id);
      if (switchSpeakerLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The purchase-membership binding also uses the name R.id.toolbar. Each binding searches
      // only the tree it is given, so sharing the name causes no clash.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_ai_model_title;
      // The title and value views are separate required ids; removing either from the layout makes
      // bind fail even if the other stays.
      TextView tvAiModelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAiModelTitle == null) {
        break missingId;
      }

      id = R.id.tv_ai_model_value;
      TextView tvAiModelValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAiModelValue == null) {
        break missingId;
      }

      id = R.id.tv_app_language_title;
      TextView tvAppLanguageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppLanguageTitle == null) {
        break missingId;
      }

      id = R.id.tv_app_language_value;
      TextView tvAppLanguageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAppLanguageValue == null) {
        break missingId;
      }

      id = R.id.tv_auto_summary_desc;
      TextView tvAutoSummaryDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSummaryDesc == null) {
        break missingId;
      }

      id = R.id.tv_auto_summary_title;
      TextView tvAutoSummaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSummaryTitle == null) {
        break missingId;
      }

      id = R.id.tv_custom_terms_title;
      TextView tvCustomTermsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomTermsTitle == null) {
        break missingId;
      }

      id = R.id.tv_industry_title;
      TextView tvIndustryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIndustryTitle == null) {
        break missingId;
      }

      id = R.id.tv_industry_value;
      TextView tvIndustryValue = ViewBindings.findChildViewById(rootView, id);
      if (tvIndustryValue == null) {
        break missingId;
      }

      id = R.id.tv_input_language_title;
      TextView tvInputLanguageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInputLanguageTitle == null) {
        break missingId;
      }

      id = R.id.tv_input_language_value;
      TextView tvInputLanguageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvInputLanguageValue == null) {
        break missingId;
      }

      id = R.id.tv_speaker_label_desc;
      TextView tvSpeakerLabelDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeakerLabelDesc == null) {
        break missingId;
      }

      id = R.id.tv_speaker_label_title;
      TextView tvSpeakerLabelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeakerLabelTitle == null) {
        break missingId;
      }

      id = R.id.tv_summary_language_title;
      TextView tvSummaryLanguageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryLanguageTitle == null) {
        break missingId;
      }

      id = R.id.tv_summary_language_value;
      TextView tvSummaryLanguageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryLanguageValue == null) {
        break missingId;
      }

      id = R.id.tv_summary_template_title;
      TextView tvSummaryTemplateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryTemplateTitle == null) {
        break missingId;
      }

      id = R.id.tv_summary_template_value;
      TextView tvSummaryTemplateValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryTemplateValue == null) {
        break missingId;
      }

      id = R.id.tv_translation_language_title;
      TextView tvTranslationLanguageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTranslationLanguageTitle == null) {
        break missingId;
      }

      id = R.id.tv_translation_language_value;
      TextView tvTranslationLanguageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTranslationLanguageValue == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is checked only here, so a root of another class that still
      // contains every id fails with ClassCastException instead of the missing-id message.
      return new ActivityPreferenceBinding((ConstraintLayout) rootView, cardGeneral,
          cardPersonalization, cardTranscription, rowAiModel, rowAppLanguage, rowAutoSummary,
          rowCustomTerms, rowIndustry, rowInputLanguage, rowSpeakerLabel, rowSummaryLanguage,
          rowSummaryTemplate, rowTranslationLanguage, scrollContent, sectionGeneral,
          sectionPersonalization, sectionTranscription, switchAutoSummary, switchSpeakerLabel,
          toolbar, tvAiModelTitle, tvAiModelValue, tvAppLanguageTitle, tvAppLanguageValue,
          tvAutoSummaryDesc, tvAutoSummaryTitle, tvCustomTermsTitle, tvIndustryTitle,
          tvIndustryValue, tvInputLanguageTitle, tvInputLanguageValue, tvSpeakerLabelDesc,
          tvSpeakerLabelTitle, tvSummaryLanguageTitle, tvSummaryLanguageValue,
          tvSummaryTemplateTitle, tvSummaryTemplateValue, tvTranslationLanguageTitle,
          tvTranslationLanguageValue);
    }
    // getResourceName turns the int id into a "package:type/entry" string, so the message names
    // the view rather than printing a raw number. It runs only on failure and costs nothing on the
    // success path.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers need no try/catch, and a missing view surfaces
    // as a failure at bind time instead of as a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
