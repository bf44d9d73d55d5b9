/*
 * Binds the activity_tutorial_video layout to eight typed view fields under a ConstraintLayout
 * root. Both inflate overloads create the tree from that layout and pass it to bind. bind looks
 * each id up below the root in a fixed order and builds the object only when every view is found.
 * On the first missing id it throws NullPointerException naming that id, so a returned binding
 * never holds a null field.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

/**
 * TutorialVideoActivity的视图绑定类
 * 使用ViewBinding实现视图绑定，对应布局activity_tutorial_video.xml
 */
public final class ActivityTutorialVideoBinding implements ViewBinding {
  /**
   * Returned by getRoot; set once in the constructor from the view passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * 清除搜索内容的按钮
   */
  @NonNull
  public final ImageView btnClearSearch;

  /**
   * 空状态视图
   */
  @NonNull
  public final LinearLayout emptyView;

  /**
   * 搜索输入框
   */
  @NonNull
  public final EditText etSearch;

  /**
   * 全屏容器
   */
  @NonNull
  public final FrameLayout fullscreenContainer;

  /**
   * 卡片视图mv_wa
   */
  @NonNull
  public final MaterialCardView mvWa;

  /**
   * 显示视频列表的RecyclerView
   */
  @NonNull
  public final RecyclerView rvVideos;

  /**
   * 搜索栏的容器
   */
  @NonNull
  public final FrameLayout searchBarContainer;

  /**
   * 顶部工具栏
   */
  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * 构造方法，由bind调用
   */
  private ActivityTutorialVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnClearSearch, @NonNull LinearLayout emptyView,
      @NonNull EditText etSearch, @NonNull FrameLayout fullscreenContainer,
      @NonNull MaterialCardView mvWa, @NonNull RecyclerView rvVideos,
      @NonNull FrameLayout searchBarContainer, @NonNull MaterialToolbar toolbar) {
    // Parameters arrive in the same order bind finds them; swapping two of the same type, such as
    // the two FrameLayouts, would compile but bind the wrong views.
    this.rootView = rootView;
    this.btnClearSearch = btnClearSearch;
    this.emptyView = emptyView;
    this.etSearch = etSearch;
    this.fullscreenContainer = fullscreenContainer;
    this.mvWa = mvWa;
    this.rvVideos = rvVideos;
    this.searchBarContainer = searchBarContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * 通过LayoutInflater加载布局并返回ViewBinding实例
   * 
   * @param inflater LayoutInflater实例
   * @return 当前Activity对应的ViewBinding实例
   */
  @NonNull
  public static ActivityTutorialVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the root gets no LayoutParams from a parent and is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  /**
   * 通过LayoutInflater加载布局并返回ViewBinding实例
   * 
   * @param inflater LayoutInflater实例
   * @param parent 父容器
   * @param attachToParent 是否将加载的布局添加到父容器中
   * @return 当前Activity对应的ViewBinding实例
   */
  @NonNull
  public static ActivityTutorialVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout's root, not parent;
    // parent still supplies LayoutParams when given.
    View root = inflater.inflate(R.layout.activity_tutorial_video, parent, false);
    if (attachToParent) {
      // Attaches separately via addView, which needs parent to be non-null whenever attachToParent
      // is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * 将View绑定到ViewBinding实例
   * 
   * @param rootView 布局的根View
   * @return 当前Activity对应的ViewBinding实例
   */
  @NonNull
  public static ActivityTutorialVideoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the return, with id left at the
    // value that failed.
    missingId: {
      // Lookups stop at the first miss; if btn_clear_search and toolbar are both absent, only
      // btn_clear_search is reported.
      id = R.id.btn_clear_search;
      ImageView btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      // fullscreen_container and search_bar_container are both FrameLayouts but are looked up by
      // separate ids, so each field gets its own view.
      id = R.id.fullscreen_container;
      FrameLayout fullscreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContainer == null) {
        break missingId;
      }

      // The view found under mv_wa must be a MaterialCardView, or the assignment throws
      // ClassCastException.
      id = R.id.mv_wa;
      MaterialCardView mvWa = ViewBindings.findChildViewById(rootView, id);
      if (mvWa == null) {
        break missingId;
      }

      id = R.id.rv_videos;
      RecyclerView rvVideos = ViewBindings.findChildViewById(rootView, id);
      if (rvVideos == null) {
        break missingId;
      }

      id = R.id.search_bar_container;
      FrameLayout searchBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBarContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eight views were found; a root of any type other than
      // ConstraintLayout fails at this cast.
      return new ActivityTutorialVideoBinding((ConstraintLayout) rootView, btnClearSearch,
          emptyView, etSearch, fullscreenContainer, mvWa, rvVideos, searchBarContainer, toolbar);
    }
    // Maps the failed id to its resource name, so a missing rv_videos gives a message ending in
    // id/rv_videos.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
