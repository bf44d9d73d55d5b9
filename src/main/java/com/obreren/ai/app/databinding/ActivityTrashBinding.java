/*
 * Binds the activity_trash layout to eight typed view fields and a ConstraintLayout root. Callers
 * either inflate the layout through one of the inflate overloads or hand an existing tree to bind.
 * Both paths end in bind, which looks each id up below the root and constructs the object only
 * when every view exists. A missing id makes bind throw rather than return, so all fields of an
 * instance are non-null and never reassigned.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.obreren.ai.app.R;

/**
 * 回收站Activity视图绑定类
 *
 * 该类对应R.layout.activity_trash布局文件。
 * 提供了对回收站页面中带有ID的视图的类型安全访问，避免了findViewById的重复调用。
 *
 * 主要包含的界面元素：
 * 1. bottomEditNavigation: 底部编辑导航栏
 * 2. btnDelete: 删除按钮
 * 3. btnDeleteAll: 删除全部按钮
 * 4. btnRestore: 恢复按钮
 * 5. layoutEmpty: 空状态布局
 * 6. rvTrash: 回收站内容列表RecyclerView
 * 7. toolbar: 顶部工具栏
 * 8. tvCount: 数量文本视图
 *
 * 使用示例：
 * <pre>
 * ActivityTrashBinding binding = ActivityTrashBinding.inflate(getLayoutInflater());
 * setContentView(binding.getRoot());
 * binding.btnDelete.setOnClickListener(...);
 * </pre>
 *
 * @see R.layout.activity_trash 布局文件
 */
public final class ActivityTrashBinding implements ViewBinding {
  /**
   * Private and final; getRoot is the only way out, and it narrows the type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomEditNavigation;

  @NonNull
  public final TextView btnDelete;

  /**
   * Declared as ImageButton while btnDelete and btnRestore are TextViews, so the view under
   * btn_delete_all must be an ImageButton or bind throws ClassCastException.
   */
  @NonNull
  public final ImageButton btnDeleteAll;

  @NonNull
  public final TextView btnRestore;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RecyclerView rvTrash;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvCount;

  /**
   * Private, so instances come only from bind after each lookup has returned a view.
   */
  private ActivityTrashBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomEditNavigation, @NonNull TextView btnDelete,
      @NonNull ImageButton btnDeleteAll, @NonNull TextView btnRestore,
      @NonNull LinearLayout layoutEmpty, @NonNull RecyclerView rvTrash,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvCount) {
    this.rootView = rootView;
    this.bottomEditNavigation = bottomEditNavigation;
    this.btnDelete = btnDelete;
    this.btnDeleteAll = btnDeleteAll;
    this.btnRestore = btnRestore;
    this.layoutEmpty = layoutEmpty;
    this.rvTrash = rvTrash;
    this.toolbar = toolbar;
    this.tvCount = tvCount;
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
  public static ActivityTrashBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent with no attachment; the root then gets no LayoutParams
    // from a parent.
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
  public static ActivityTrashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the call returns the layout's own root, which bind
    // needs; passing parent still lets the inflater create matching LayoutParams.
    View root = inflater.inflate(R.layout.activity_trash, parent, false);
    // Attachment is performed separately, which requires parent to be non-null whenever this flag
    // is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after addView, so a missing id throws after the root may already have been added to
    // parent.
    return bind(root);
  }

  /**
   * 将View绑定到ViewBinding实例
   * 
   * @param rootView 布局的根View
   * @return 当前Activity对应的ViewBinding实例
   */
  @NonNull
  public static ActivityTrashBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Labeled block: a break from any failed lookup skips the return and falls to the throw below,
    // with id holding the failed value.
    missingId: {
      // Lookups follow this fixed order and stop at the first miss; if both bottom_edit_navigation
      // and tv_count are absent, only the first is reported.
      id = R.id.bottom_edit_navigation;
      LinearLayout bottomEditNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomEditNavigation == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_delete_all;
      // The found view is assigned without a type check, so a view of another type under
      // btn_delete_all fails here with ClassCastException.
      ImageButton btnDeleteAll = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAll == null) {
        break missingId;
      }

      id = R.id.btn_restore;
      TextView btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.rv_trash;
      RecyclerView rvTrash = ViewBindings.findChildViewById(rootView, id);
      if (rvTrash == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      // Reached only when all eight views were found; the root must be a ConstraintLayout or this
      // cast throws.
      return new ActivityTrashBinding((ConstraintLayout) rootView, bottomEditNavigation, btnDelete,
          btnDeleteAll, btnRestore, layoutEmpty, rvTrash, toolbar, tvCount);
    }
    // Converts the numeric id that failed into its resource name so the NullPointerException
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
