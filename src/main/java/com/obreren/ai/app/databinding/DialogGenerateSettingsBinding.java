/*
 * Gives typed access to every view of the dialog_generate_settings layout, whose root is a
 * ViewFlipper. Both inflate overloads build the layout and pass its root to bind, the one place
 * where the views are found. bind looks up thirty-one child views by id in a fixed order and stops
 * at the first one missing, throwing with that view's resource name. It then uses the root as the
 * viewFlipper field and builds an instance whose public fields are all non-null. Callers read the
 * fields directly, and getRoot returns the same ViewFlipper object.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.obreren.ai.app.R;

/**
 * The private constructor is reached only from bind, so no instance can exist with an unresolved
 * view.
 */
public final class DialogGenerateSettingsBinding implements ViewBinding {
  /**
   * The same object as viewFlipper; it is kept as a separate field so that getRoot can meet
   * ViewBinding with the ViewFlipper type.
   */
  @NonNull
  private final ViewFlipper rootView;

  /**
   * The buttons differ by class: the back and generate buttons are MaterialButtons, the close
   * buttons are ImageButtons. Each lookup in bind is assigned to its declared type, so a layout
   * that swaps a widget's class throws ClassCastException at that lookup.
   */
  @NonNull
  public final MaterialButton btnBackModel;

  @NonNull
  public final ImageButton btnCloseModel;

  @NonNull
  public final ImageButton btnCloseSettings;

  @NonNull
  public final MaterialButton btnGenerateModel;

  @NonNull
  public final MaterialButton btnGenerateSettings;

  @NonNull
  public final View dividerHeaderModel;

  @NonNull
  public final View dividerHeaderSettings;

  @NonNull
  public final NestedScrollView nestedScrollView2;

  /**
   * The six row containers are ConstraintLayouts held apart from the value TextViews further down.
   * Nothing in this class links a row to its text, so that pairing is left to code that uses the
   * binding.
   */
  @NonNull
  public final ConstraintLayout rowAiModel;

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

  /**
   * bind only finds the two RecyclerViews and sets no adapter on them, so they show no items until
   * a caller supplies one.
   */
  @NonNull
  public final RecyclerView rvModels;

  @NonNull
  public final RecyclerView rvSummaryTemplates;

  @NonNull
  public final SwitchMaterial switchSpeakerLabel;

  /**
   * textView4 through textView7 get the same null check as the named views, so removing any of
   * them from the layout makes bind throw even when no caller reads that field.
   */
  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView tvAiModelValue;

  @NonNull
  public final TextView tvInputLanguageValue;

  @NonNull
  public final TextView tvSpeakerLabelDesc;

  @NonNull
  public final TextView tvSpeakerLabelTitle;

  @NonNull
  public final TextView tvSummaryLanguageValue;

  @NonNull
  public final TextView tvSummaryTemplateValue;

  @NonNull
  public final TextView tvTitleModel;

  @NonNull
  public final TextView tvTitleSettings;

  @NonNull
  public final TextView tvTranslationLanguageValue;

  /**
   * Looked up last in bind: if every earlier view is present and this one is missing, the error
   * names v_divider_translate.
   */
  @NonNull
  public final View vDividerTranslate;

  /**
   * Never looked up by id; bind fills it with the root itself, so this field and getRoot return
   * the same ViewFlipper.
   */
  @NonNull
  public final ViewFlipper viewFlipper;

  /**
   * Takes the root twice, as rootView and as viewFlipper, to fill the two fields that hold it.
   */
  private DialogGenerateSettingsBinding(@NonNull ViewFlipper rootView,
      @NonNull MaterialButton btnBackModel, @NonNull ImageButton btnCloseModel,
      @NonNull ImageButton btnCloseSettings, @NonNull MaterialButton btnGenerateModel,
      @NonNull MaterialButton btnGenerateSettings, @NonNull View dividerHeaderModel,
      @NonNull View dividerHeaderSettings, @NonNull NestedScrollView nestedScrollView2,
      @NonNull ConstraintLayout rowAiModel, @NonNull ConstraintLayout rowInputLanguage,
      @NonNull ConstraintLayout rowSpeakerLabel, @NonNull ConstraintLayout rowSummaryLanguage,
      @NonNull ConstraintLayout rowSummaryTemplate,
      @NonNull ConstraintLayout rowTranslationLanguage, @NonNull RecyclerView rvModels,
      @NonNull RecyclerView rvSummaryTemplates, @NonNull SwitchMaterial switchSpeakerLabel,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView textView6,
      @NonNull TextView textView7, @NonNull TextView tvAiModelValue,
      @NonNull TextView tvInputLanguageValue, @NonNull TextView tvSpeakerLabelDesc,
      @NonNull TextView tvSpeakerLabelTitle, @NonNull TextView tvSummaryLanguageValue,
      @NonNull TextView tvSummaryTemplateValue, @NonNull TextView tvTitleModel,
      @NonNull TextView tvTitleSettings, @NonNull TextView tvTranslationLanguageValue,
      @NonNull View vDividerTranslate, @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.btnBackModel = btnBackModel;
    this.btnCloseModel = btnCloseModel;
    this.btnCloseSettings = btnCloseSettings;
    this.btnGenerateModel = btnGenerateModel;
    this.btnGenerateSettings = btnGenerateSettings;
    this.dividerHeaderModel = dividerHeaderModel;
    this.dividerHeaderSettings = dividerHeaderSettings;
    this.nestedScrollView2 = nestedScrollView2;
    this.rowAiModel = rowAiModel;
    this.rowInputLanguage = rowInputLanguage;
    this.rowSpeakerLabel = rowSpeakerLabel;
    this.rowSummaryLanguage = rowSummaryLanguage;
    this.rowSummaryTemplate = rowSummaryTemplate;
    this.rowTranslationLanguage = rowTranslationLanguage;
    this.rvModels = rvModels;
    this.rvSummaryTemplates = rvSummaryTemplates;
    this.switchSpeakerLabel = switchSpeakerLabel;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.tvAiModelValue = tvAiModelValue;
    this.tvInputLanguageValue = tvInputLanguageValue;
    this.tvSpeakerLabelDesc = tvSpeakerLabelDesc;
    this.tvSpeakerLabelTitle = tvSpeakerLabelTitle;
    this.tvSummaryLanguageValue = tvSummaryLanguageValue;
    this.tvSummaryTemplateValue = tvSummaryTemplateValue;
    this.tvTitleModel = tvTitleModel;
    this.tvTitleSettings = tvTitleSettings;
    this.tvTranslationLanguageValue = tvTranslationLanguageValue;
    this.vDividerTranslate = vDividerTranslate;
    this.viewFlipper = viewFlipper;
  }

  @Override
  @NonNull
  public ViewFlipper getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGenerateSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are not applied and the view is left
    // unattached, for callers that add it to a container themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGenerateSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only to build matching layout params, and attaching is
    // done by the addView below; a null parent with attachToParent true fails at that addView.
    View root = inflater.inflate(R.layout.dialog_generate_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Reuses bind on the new tree, so inflating and binding an existing view share one set of
    // checks and the same error for a missing id.
    return bind(root);
  }

  @NonNull
  public static DialogGenerateSettingsBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so when the block is left early it still holds the id that was
    // not found.
    int id;
    // A null lookup jumps past the constructor call to the throw below. Lookups follow
    // alphabetical id order from btn_back_model to v_divider_translate, so if rv_models and
    // tv_title_model are both missing, id holds rv_models at the break and that is the one
    // reported.
    missingId: {
      id = R.id.btn_back_model;
      MaterialButton btnBackModel = ViewBindings.findChildViewById(rootView, id);
      if (btnBackModel == null) {
        break missingId;
      }

      id = R.id.btn_close_model;
      ImageButton btnCloseModel = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseModel == null) {
        break missingId;
      }

      id = R.id.btn_close_settings;
      ImageButton btnCloseSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseSettings == null) {
        break missingId;
      }

      id = R.id.btn_generate_model;
      MaterialButton btnGenerateModel = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateModel == null) {
        break missingId;
      }

      id = R.id.btn_generate_settings;
      MaterialButton btnGenerateSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateSettings == null) {
        break missingId;
      }

      id = R.id.divider_header_model;
      View dividerHeaderModel = ViewBindings.findChildViewById(rootView, id);
      if (dividerHeaderModel == null) {
        break missingId;
      }

      id = R.id.divider_header_settings;
      View dividerHeaderSettings = ViewBindings.findChildViewById(rootView, id);
      if (dividerHeaderSettings == null) {
        break missingId;
      }

      id = R.id.nestedScrollView2;
      NestedScrollView nestedScrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView2 == null) {
        break missingId;
      }

      id = R.id.row_ai_model;
      ConstraintLayout rowAiModel = ViewBindings.findChildViewById(rootView, id);
      if (rowAiModel == null) {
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

      id = R.id.rv_models;
      RecyclerView rvModels = ViewBindings.findChildViewById(rootView, id);
      if (rvModels == null) {
        break missingId;
      }

      id = R.id.rv_summary_templates;
      RecyclerView rvSummaryTemplates = ViewBindings.findChildViewById(rootView, id);
      if (rvSummaryTemplates == null) {
        break missingId;
      }

      id = R.id.switch_speaker_label;
      SwitchMaterial switchSpeakerLabel = ViewBindings.findChildViewById(rootView, id);
      if (switchSpeakerLabel == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.tv_ai_model_value;
      TextView tvAiModelValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAiModelValue == null) {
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

      id = R.id.tv_summary_language_value;
      TextView tvSummaryLanguageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryLanguageValue == null) {
        break missingId;
      }

      id = R.id.tv_summary_template_value;
      TextView tvSummaryTemplateValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryTemplateValue == null) {
        break missingId;
      }

      id = R.id.tv_title_model;
      TextView tvTitleModel = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleModel == null) {
        break missingId;
      }

      id = R.id.tv_title_settings;
      TextView tvTitleSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSettings == null) {
        break missingId;
      }

      id = R.id.tv_translation_language_value;
      TextView tvTranslationLanguageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTranslationLanguageValue == null) {
        break missingId;
      }

      id = R.id.v_divider_translate;
      View vDividerTranslate = ViewBindings.findChildViewById(rootView, id);
      if (vDividerTranslate == null) {
        break missingId;
      }

      // A cast, not a lookup: the root must be a ViewFlipper, or ClassCastException is thrown
      // before any instance is built.
      ViewFlipper viewFlipper = (ViewFlipper) rootView;

      // The arguments follow the constructor's parameter order exactly. With thirteen TextViews
      // and six ConstraintLayouts among them, swapping two of the same type would still compile
      // but bind the wrong view to a field.
      return new DialogGenerateSettingsBinding((ViewFlipper) rootView, btnBackModel, btnCloseModel,
          btnCloseSettings, btnGenerateModel, btnGenerateSettings, dividerHeaderModel,
          dividerHeaderSettings, nestedScrollView2, rowAiModel, rowInputLanguage, rowSpeakerLabel,
          rowSummaryLanguage, rowSummaryTemplate, rowTranslationLanguage, rvModels,
          rvSummaryTemplates, switchSpeakerLabel, textView4, textView5, textView6, textView7,
          tvAiModelValue, tvInputLanguageValue, tvSpeakerLabelDesc, tvSpeakerLabelTitle,
          tvSummaryLanguageValue, tvSummaryTemplateValue, tvTitleModel, tvTitleSettings,
          tvTranslationLanguageValue, vDividerTranslate, viewFlipper);
    }
    // getResourceName gives the full resource name, such as <package>:id/rv_models, so the
    // exception says which view is missing instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
