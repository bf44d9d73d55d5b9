/*
 * Binds the header_doc_detail layout, a MaterialCardView root with a Chip, an ImageView and four
 * TextViews, to typed fields. Both inflate overloads inflate the layout and hand the root to bind,
 * which can also take a tree inflated elsewhere. bind checks the six ids in a fixed order and
 * throws NullPointerException naming the first one absent, so a returned binding has no null
 * field.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.obreren.ai.app.R;

/**
 * 文档详情头部区块
 */
@SuppressWarnings("ALL")
public final class HeaderDocDetailBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * A Material Chip, so it carries Chip's own text and icon API rather than plain TextView
   * handling alone.
   */
  @NonNull
  public final Chip chipFileType;

  @NonNull
  public final ImageView ivStatusTick;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvFileDuration;

  @NonNull
  public final TextView tvParseStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; bind supplies every argument after checking it for null.
   */
  private HeaderDocDetailBinding(@NonNull MaterialCardView rootView,
      @NonNull Chip chipFileType, @NonNull ImageView ivStatusTick, @NonNull TextView tvDate,
      @NonNull TextView tvFileDuration, @NonNull TextView tvParseStatus,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.chipFileType = chipFileType;
    this.ivStatusTick = ivStatusTick;
    this.tvDate = tvDate;
    this.tvFileDuration = tvFileDuration;
    this.tvParseStatus = tvParseStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderDocDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_ attributes get no container LayoutParams until the
    // header is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderDocDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build LayoutParams; attachToParent true needs a non-null parent,
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.header_doc_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderDocDetailBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.chip_file_type;
      // findChildViewById searches the root's descendants only and yields null for a root that is
      // not a ViewGroup.
      Chip chipFileType = ViewBindings.findChildViewById(rootView, id);
      if (chipFileType == null) {
        break missingId;
      }

      id = R.id.iv_status_tick;
      ImageView ivStatusTick = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusTick == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_file_duration;
      TextView tvFileDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvFileDuration == null) {
        break missingId;
      }

      id = R.id.tv_parse_status;
      TextView tvParseStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvParseStatus == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires a MaterialCardView root; other root types throw ClassCastException.
      return new HeaderDocDetailBinding((MaterialCardView) rootView, chipFileType, ivStatusTick,
          tvDate, tvFileDuration, tvParseStatus, tvTitle);
    }
    // For example, with chip, tick, date and duration present but tv_parse_status absent, id is
    // R.id.tv_parse_status, the message ends in id/tv_parse_status, and tv_title is never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
