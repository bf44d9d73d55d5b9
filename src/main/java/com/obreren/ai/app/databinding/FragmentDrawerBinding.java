/*
 * Holds typed references to the views of the fragment_drawer layout, so callers can reach them
 * without repeated id lookups. An instance comes either from inflate, which builds the view tree
 * from R.layout.fragment_drawer and passes its root to bind, or from bind called directly on an
 * existing tree. bind resolves seventeen child ids in a fixed order. It either returns a fully
 * populated instance or throws on the first id it cannot find, so every public field is non-null
 * once an instance exists. The class keeps no state beyond these final references.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

public final class FragmentDrawerBinding implements ViewBinding {
  /**
   * Same object that was passed to bind, cast to ConstraintLayout; it is kept private and reached
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and set once by the private constructor, so a reference read from
   * it stays the same for the life of this binding and points into the single inflated tree.
   */
  @NonNull
  public final MaterialButton btnGoSearch;

  @NonNull
  public final ImageButton btnNewFolder;

  @NonNull
  public final MaterialButton btnTrash;

  @NonNull
  public final LinearLayout itemLocalFiles;

  @NonNull
  public final LinearLayout itemSortCreated;

  @NonNull
  public final LinearLayout itemSortModified;

  @NonNull
  public final LinearLayout itemUncatFiles;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivSortCreated;

  @NonNull
  public final ImageView ivSortModified;

  @NonNull
  public final RecyclerView rvFolders;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final TextView tvLocalFiles;

  @NonNull
  public final TextView tvLocalFilesCount;

  @NonNull
  public final TextView tvSectionFolders;

  @NonNull
  public final TextView tvUncatFiles;

  @NonNull
  public final TextView tvUncatFilesCount;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument
   * before calling here.
   */
  private FragmentDrawerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnGoSearch, @NonNull ImageButton btnNewFolder,
      @NonNull MaterialButton btnTrash, @NonNull LinearLayout itemLocalFiles,
      @NonNull LinearLayout itemSortCreated, @NonNull LinearLayout itemSortModified,
      @NonNull LinearLayout itemUncatFiles, @NonNull ImageView ivLogo,
      @NonNull ImageView ivSortCreated, @NonNull ImageView ivSortModified,
      @NonNull RecyclerView rvFolders, @NonNull NestedScrollView scrollContainer,
      @NonNull TextView tvLocalFiles, @NonNull TextView tvLocalFilesCount,
      @NonNull TextView tvSectionFolders, @NonNull TextView tvUncatFiles,
      @NonNull TextView tvUncatFilesCount) {
    this.rootView = rootView;
    this.btnGoSearch = btnGoSearch;
    this.btnNewFolder = btnNewFolder;
    this.btnTrash = btnTrash;
    this.itemLocalFiles = itemLocalFiles;
    this.itemSortCreated = itemSortCreated;
    this.itemSortModified = itemSortModified;
    this.itemUncatFiles = itemUncatFiles;
    this.ivLogo = ivLogo;
    this.ivSortCreated = ivSortCreated;
    this.ivSortModified = ivSortModified;
    this.rvFolders = rvFolders;
    this.scrollContainer = scrollContainer;
    this.tvLocalFiles = tvLocalFiles;
    this.tvLocalFilesCount = tvLocalFilesCount;
    this.tvSectionFolders = tvSectionFolders;
    this.tvUncatFiles = tvUncatFiles;
    this.tvUncatFilesCount = tvUncatFilesCount;
  }

  /**
   * Narrows the ViewBinding return type from View to ConstraintLayout, so callers can use
   * layout-specific methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the root gets no layout params from a parent and is not
    // attached; the caller must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false so that LayoutInflater returns the inflated root
    // rather than the parent; the parent is still used to build matching layout params for the
    // root.
    View root = inflater.inflate(R.layout.fragment_drawer, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDrawerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump with break to the error path below, while id
    // still holds the id that failed; reaching the return inside the block means all seventeen
    // lookups succeeded.
    missingId: {
      id = R.id.btn_go_search;
      // findChildViewById searches the root's children rather than the root itself, and returns
      // null instead of throwing when the id is absent.
      MaterialButton btnGoSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnGoSearch == null) {
        break missingId;
      }

      id = R.id.btn_new_folder;
      ImageButton btnNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnNewFolder == null) {
        break missingId;
      }

      id = R.id.btn_trash;
      MaterialButton btnTrash = ViewBindings.findChildViewById(rootView, id);
      if (btnTrash == null) {
        break missingId;
      }

      id = R.id.item_local_files;
      LinearLayout itemLocalFiles = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalFiles == null) {
        break missingId;
      }

      id = R.id.item_sort_created;
      LinearLayout itemSortCreated = ViewBindings.findChildViewById(rootView, id);
      if (itemSortCreated == null) {
        break missingId;
      }

      id = R.id.item_sort_modified;
      LinearLayout itemSortModified = ViewBindings.findChildViewById(rootView, id);
      if (itemSortModified == null) {
        break missingId;
      }

      id = R.id.item_uncat_files;
      LinearLayout itemUncatFiles = ViewBindings.findChildViewById(rootView, id);
      if (itemUncatFiles == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_sort_created;
      ImageView ivSortCreated = ViewBindings.findChildViewById(rootView, id);
      if (ivSortCreated == null) {
        break missingId;
      }

      id = R.id.iv_sort_modified;
      ImageView ivSortModified = ViewBindings.findChildViewById(rootView, id);
      if (ivSortModified == null) {
        break missingId;
      }

      id = R.id.rv_folders;
      RecyclerView rvFolders = ViewBindings.findChildViewById(rootView, id);
      if (rvFolders == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.tv_local_files;
      TextView tvLocalFiles = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalFiles == null) {
        break missingId;
      }

      id = R.id.tv_local_files_count;
      TextView tvLocalFilesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalFilesCount == null) {
        break missingId;
      }

      id = R.id.tv_section_folders;
      TextView tvSectionFolders = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionFolders == null) {
        break missingId;
      }

      id = R.id.tv_uncat_files;
      TextView tvUncatFiles = ViewBindings.findChildViewById(rootView, id);
      if (tvUncatFiles == null) {
        break missingId;
      }

      id = R.id.tv_uncat_files_count;
      TextView tvUncatFilesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUncatFilesCount == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the view passed to bind is not a ConstraintLayout,
      // even when every child id was found.
      return new FragmentDrawerBinding((ConstraintLayout) rootView, btnGoSearch, btnNewFolder,
          btnTrash, itemLocalFiles, itemSortCreated, itemSortModified, itemUncatFiles, ivLogo,
          ivSortCreated, ivSortModified, rvFolders, scrollContainer, tvLocalFiles, tvLocalFilesCount,
          tvSectionFolders, tvUncatFiles, tvUncatFilesCount);
    }
    // Example: if btn_new_folder is absent, the second lookup breaks out with id equal to
    // R.id.btn_new_folder, and the message carries that resource's full name in package:type/entry
    // form; the ids after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
