/*
 * Holds typed references to the views of the fragment_files_root layout, whose root is a
 * CoordinatorLayout containing an app bar, toolbar, tabs, a ViewPager2, a ViewFlipper and a number
 * of cards, images and text views. inflate builds the tree from R.layout.fragment_files_root and
 * hands its root to bind. bind resolves thirty-two child ids in a fixed order and takes the root
 * itself as main. It either returns an instance whose thirty-three public fields are all non-null,
 * or throws naming the first id it could not find. The binding only stores references; it sets no
 * listeners, text or adapters on the views.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.obreren.ai.app.R;

public final class FragmentFilesRootBinding implements ViewBinding {
  /**
   * Same object as main: both come from the view passed to bind, so reading either one gives the
   * root CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Declared as a TextView, so only TextView methods are available on it without a cast, whatever
   * its name suggests.
   */
  @NonNull
  public final TextView btnSpdUp;

  @NonNull
  public final ConstraintLayout clTop;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * flDevice is typed as a MaterialCardView, while flHeader below is a plain FrameLayout; callers
   * must rely on the declared types, since the shared prefix does not imply a shared type.
   */
  @NonNull
  public final MaterialCardView flDevice;

  @NonNull
  public final FrameLayout flHeader;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivCurrentDeviceArrow;

  @NonNull
  public final ImageView ivCurrentDeviceStatus;

  @NonNull
  public final ImageView ivHeadset;

  @NonNull
  public final ImageView ivScene;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout llCurrentDevice;

  @NonNull
  public final LinearLayout llInspiration;

  @NonNull
  public final LinearLayout llKnowledgeBaseTitle;

  /**
   * Not found by id: bind fills it by casting the root, so it is the same instance returned by
   * getRoot.
   */
  @NonNull
  public final CoordinatorLayout main;

  /**
   * The four MaterialCardView fields starting with mv are separate views, each found under its own
   * id; none of them refers to the root.
   */
  @NonNull
  public final MaterialCardView mvProgress;

  @NonNull
  public final MaterialCardView mvRecording;

  @NonNull
  public final MaterialCardView mvUserGuide;

  @NonNull
  public final MaterialCardView mvWa;

  /**
   * tabLayout and viewPager are only stored here; this class does not link them, so tabs and pages
   * stay independent until a caller connects them.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvBindDevice;

  @NonNull
  public final TextView tvCaptureInspiration;

  @NonNull
  public final TextView tvCurrentDeviceStatus;

  @NonNull
  public final TextView tvCurrentProgress;

  @NonNull
  public final TextView tvKnowledgeBaseTitle;

  @NonNull
  public final TextView tvRecordCount;

  @NonNull
  public final TextView tvRecordingLength;

  @NonNull
  public final TextView tvSummaryProgress;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Only the reference is stored; binding does not change which child the ViewFlipper is showing.
   */
  @NonNull
  public final ViewFlipper vsSupport;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; the arguments
   * arrive in the same order as the fields, and rootView and main receive the same object.
   */
  private FragmentFilesRootBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull TextView btnSpdUp, @NonNull ConstraintLayout clTop,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull MaterialCardView flDevice,
      @NonNull FrameLayout flHeader, @NonNull ImageView ivArrow,
      @NonNull ImageView ivCurrentDeviceArrow, @NonNull ImageView ivCurrentDeviceStatus,
      @NonNull ImageView ivHeadset, @NonNull ImageView ivScene, @NonNull ImageView ivSearch,
      @NonNull LinearLayout llCurrentDevice, @NonNull LinearLayout llInspiration,
      @NonNull LinearLayout llKnowledgeBaseTitle, @NonNull CoordinatorLayout main,
      @NonNull MaterialCardView mvProgress, @NonNull MaterialCardView mvRecording,
      @NonNull MaterialCardView mvUserGuide, @NonNull MaterialCardView mvWa,
      @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar, @NonNull TextView tvBindDevice,
      @NonNull TextView tvCaptureInspiration, @NonNull TextView tvCurrentDeviceStatus,
      @NonNull TextView tvCurrentProgress, @NonNull TextView tvKnowledgeBaseTitle,
      @NonNull TextView tvRecordCount, @NonNull TextView tvRecordingLength,
      @NonNull TextView tvSummaryProgress, @NonNull TextView tvTime, @NonNull ViewPager2 viewPager,
      @NonNull ViewFlipper vsSupport) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnSpdUp = btnSpdUp;
    this.clTop = clTop;
    this.collapsingToolbar = collapsingToolbar;
    this.flDevice = flDevice;
    this.flHeader = flHeader;
    this.ivArrow = ivArrow;
    this.ivCurrentDeviceArrow = ivCurrentDeviceArrow;
    this.ivCurrentDeviceStatus = ivCurrentDeviceStatus;
    this.ivHeadset = ivHeadset;
    this.ivScene = ivScene;
    this.ivSearch = ivSearch;
    this.llCurrentDevice = llCurrentDevice;
    this.llInspiration = llInspiration;
    this.llKnowledgeBaseTitle = llKnowledgeBaseTitle;
    this.main = main;
    this.mvProgress = mvProgress;
    this.mvRecording = mvRecording;
    this.mvUserGuide = mvUserGuide;
    this.mvWa = mvWa;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.tvBindDevice = tvBindDevice;
    this.tvCaptureInspiration = tvCaptureInspiration;
    this.tvCurrentDeviceStatus = tvCurrentDeviceStatus;
    this.tvCurrentProgress = tvCurrentProgress;
    this.tvKnowledgeBaseTitle = tvKnowledgeBaseTitle;
    this.tvRecordCount = tvRecordCount;
    this.tvRecordingLength = tvRecordingLength;
    this.tvSummaryProgress = tvSummaryProgress;
    this.tvTime = tvTime;
    this.viewPager = viewPager;
    this.vsSupport = vsSupport;
  }

  /**
   * Narrows the ViewBinding return type to CoordinatorLayout, so callers can use
   * coordinator-specific methods on the root without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilesRootBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the returned root has no layout params from a container, and the
    // caller must add it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilesRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater's return value as the inflated root rather than the
    // parent, while a non-null parent still supplies layout params for it.
    View root = inflater.inflate(R.layout.fragment_files_root, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilesRootBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup assigns id before searching, so when a break jumps out of this block, id names
    // exactly the view that was missing and the error path below can report it.
    missingId: {
      id = R.id.app_bar;
      // findChildViewById returns null rather than throwing when no child has the id, which is
      // what the null checks that follow each lookup rely on.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_spd_up;
      TextView btnSpdUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSpdUp == null) {
        break missingId;
      }

      id = R.id.cl_top;
      ConstraintLayout clTop = ViewBindings.findChildViewById(rootView, id);
      if (clTop == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.fl_device;
      MaterialCardView flDevice = ViewBindings.findChildViewById(rootView, id);
      if (flDevice == null) {
        break missingId;
      }

      id = R.id.fl_header;
      FrameLayout flHeader = ViewBindings.findChildViewById(rootView, id);
      if (flHeader == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_current_device_arrow;
      ImageView ivCurrentDeviceArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivCurrentDeviceArrow == null) {
        break missingId;
      }

      id = R.id.iv_current_device_status;
      ImageView ivCurrentDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivCurrentDeviceStatus == null) {
        break missingId;
      }

      id = R.id.iv_headset;
      ImageView ivHeadset = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadset == null) {
        break missingId;
      }

      id = R.id.iv_scene;
      ImageView ivScene = ViewBindings.findChildViewById(rootView, id);
      if (ivScene == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ll_current_device;
      LinearLayout llCurrentDevice = ViewBindings.findChildViewById(rootView, id);
      if (llCurrentDevice == null) {
        break missingId;
      }

      id = R.id.ll_inspiration;
      LinearLayout llInspiration = ViewBindings.findChildViewById(rootView, id);
      if (llInspiration == null) {
        break missingId;
      }

      id = R.id.ll_knowledge_base_title;
      LinearLayout llKnowledgeBaseTitle = ViewBindings.findChildViewById(rootView, id);
      if (llKnowledgeBaseTitle == null) {
        break missingId;
      }

      // main is taken by casting the root, not by lookup, so it has no null check; the cast throws
      // ClassCastException if the root is not a CoordinatorLayout.
      CoordinatorLayout main = (CoordinatorLayout) rootView;

      id = R.id.mv_progress;
      MaterialCardView mvProgress = ViewBindings.findChildViewById(rootView, id);
      if (mvProgress == null) {
        break missingId;
      }

      id = R.id.mv_recording;
      MaterialCardView mvRecording = ViewBindings.findChildViewById(rootView, id);
      if (mvRecording == null) {
        break missingId;
      }

      id = R.id.mv_user_guide;
      MaterialCardView mvUserGuide = ViewBindings.findChildViewById(rootView, id);
      if (mvUserGuide == null) {
        break missingId;
      }

      id = R.id.mv_wa;
      MaterialCardView mvWa = ViewBindings.findChildViewById(rootView, id);
      if (mvWa == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_bind_device;
      TextView tvBindDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvBindDevice == null) {
        break missingId;
      }

      id = R.id.tv_capture_inspiration;
      TextView tvCaptureInspiration = ViewBindings.findChildViewById(rootView, id);
      if (tvCaptureInspiration == null) {
        break missingId;
      }

      id = R.id.tv_current_device_status;
      TextView tvCurrentDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tv_current_progress;
      TextView tvCurrentProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentProgress == null) {
        break missingId;
      }

      id = R.id.tv_knowledge_base_title;
      TextView tvKnowledgeBaseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvKnowledgeBaseTitle == null) {
        break missingId;
      }

      id = R.id.tv_record_count;
      TextView tvRecordCount = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordCount == null) {
        break missingId;
      }

      id = R.id.tv_recording_length;
      TextView tvRecordingLength = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordingLength == null) {
        break missingId;
      }

      id = R.id.tv_summary_progress;
      TextView tvSummaryProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryProgress == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.vs_support;
      ViewFlipper vsSupport = ViewBindings.findChildViewById(rootView, id);
      if (vsSupport == null) {
        break missingId;
      }

      // Passing the cast root as rootView and main here means getRoot() and main always return the
      // same view.
      return new FragmentFilesRootBinding((CoordinatorLayout) rootView, appBar, btnSpdUp, clTop,
          collapsingToolbar, flDevice, flHeader, ivArrow, ivCurrentDeviceArrow,
          ivCurrentDeviceStatus, ivHeadset, ivScene, ivSearch, llCurrentDevice, llInspiration,
          llKnowledgeBaseTitle, main, mvProgress, mvRecording, mvUserGuide, mvWa, tabLayout, toolbar,
          tvBindDevice, tvCaptureInspiration, tvCurrentDeviceStatus, tvCurrentProgress,
          tvKnowledgeBaseTitle, tvRecordCount, tvRecordingLength, tvSummaryProgress, tvTime,
          viewPager, vsSupport);
    }
    // Example: if every view up to iv_search is found but ll_current_device is not, id equals
    // R.id.ll_current_device at the break, the message names that resource, and the twenty lookups
    // after it are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
