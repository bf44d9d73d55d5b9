/*
 * Keeps typed references to the eight required child views of the fragment_template_detail_page
 * layout, whose root is a MaterialCardView. Both inflate overloads inflate that layout and pass
 * the root to bind, and bind can also take a tree inflated elsewhere. bind looks up each id in a
 * fixed order and either returns a fully filled binding or throws, naming the first id it could
 * not find. As a result, every public field of a returned binding is non-null, and because the
 * fields are final, a binding stays tied to one view tree.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.tiagohm.markdownview.MarkdownView;

import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

/**
 * 模板详情页（模板详情）
 */
@SuppressWarnings("ALL")
public final class FragmentTemplateDetailPageBinding implements ViewBinding {
  /**
   * The root is private and reached through getRoot, whose return type narrows ViewBinding's View
   * to MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ConstraintLayout cardRoot;

  @NonNull
  public final View dividerTitle;

  @NonNull
  public final LinearLayout llNoContent;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final NestedScrollView scrollContent;

  /**
   * Its type is MarkdownView, not TextView, so callers set content through that view's own API
   * rather than setText.
   */
  @NonNull
  public final MarkdownView tvContent;

  @NonNull
  public final TextView tvTemplateTitle;

  private FragmentTemplateDetailPageBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnClose, @NonNull ConstraintLayout cardRoot,
      @NonNull View dividerTitle, @NonNull LinearLayout llNoContent,
      @NonNull ProgressBar progressBar, @NonNull NestedScrollView scrollContent,
      @NonNull MarkdownView tvContent, @NonNull TextView tvTemplateTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.cardRoot = cardRoot;
    this.dividerTitle = dividerTitle;
    this.llNoContent = llNoContent;
    this.progressBar = progressBar;
    this.scrollContent = scrollContent;
    this.tvContent = tvContent;
    this.tvTemplateTitle = tvTemplateTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateDetailPageBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no LayoutParams from a container until some view later adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTemplateDetailPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can turn the root's layout_ attributes into
    // LayoutParams; attaching happens separately below, so attachToParent true with a null parent
    // throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_template_detail_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateDetailPageBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btn_close;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when rootView is not a ViewGroup, which jumps straight to the throw.
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.card_root;
      ConstraintLayout cardRoot = ViewBindings.findChildViewById(rootView, id);
      if (cardRoot == null) {
        break missingId;
      }

      id = R.id.divider_title;
      View dividerTitle = ViewBindings.findChildViewById(rootView, id);
      if (dividerTitle == null) {
        break missingId;
      }

      id = R.id.ll_no_content;
      LinearLayout llNoContent = ViewBindings.findChildViewById(rootView, id);
      if (llNoContent == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tv_content;
      MarkdownView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_template_title;
      TextView tvTemplateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateTitle == null) {
        break missingId;
      }

      // The cast requires the bound root to be a MaterialCardView; any other root type throws
      // ClassCastException after all lookups succeed.
      return new FragmentTemplateDetailPageBinding((MaterialCardView) rootView, btnClose, cardRoot,
          dividerTitle, llNoContent, progressBar, scrollContent, tvContent, tvTemplateTitle);
    }
    // id still holds the id whose lookup failed, so the message names it in package:id/name form;
    // with no close button, for example, it ends in id/btn_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
