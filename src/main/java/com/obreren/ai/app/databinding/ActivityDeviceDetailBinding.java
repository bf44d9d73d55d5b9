/*
 * Binds the views of the activity_device_detail layout, whose root is a ScrollView, to 28 typed
 * public fields, so callers reach each view without calling findViewById again. Both inflate
 * overloads build the view tree from the layout and pass its root to bind. bind looks up each
 * child by its R.id in a fixed order, stops at the first one it cannot find, and throws a
 * NullPointerException naming that ID. Only bind calls the private constructor, so every field of
 * a returned object refers to a view that was found under the same root.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.obreren.ai.app.R;

public final class ActivityDeviceDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as the ScrollView type rather
   * than a plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout batteryBar;

  @NonNull
  public final MaterialCardView cardRecordingTime;

  @NonNull
  public final ImageView ivBluetoothIcon;

  @NonNull
  public final ImageView ivDeviceBg;

  @NonNull
  public final ImageView ivDeviceImage;

  @NonNull
  public final ImageView ivDeviceReflection;

  @NonNull
  public final ImageView ivUsbIcon;

  @NonNull
  public final ProgressBar recordingTimeBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvBattery;

  @NonNull
  public final TextView tvBatteryLabel;

  @NonNull
  public final TextView tvBluetoothLabel;

  @NonNull
  public final TextView tvBluetoothStatus;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvDeviceName;

  /**
   * Declared as a MaterialCardView, not a TextView, despite its prefix, so TextView methods such
   * as setText are not available on this field.
   */
  @NonNull
  public final MaterialCardView tvDisconnect;

  @NonNull
  public final TextView tvFormatting;

  @NonNull
  public final TextView tvMicGain;

  @NonNull
  public final TextView tvRecordingTime;

  @NonNull
  public final TextView tvRecordingTimeLabel;

  @NonNull
  public final TextView tvSn;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSync;

  @NonNull
  public final TextView tvUnbinding;

  /**
   * Like tvDisconnect, this field is a MaterialCardView, so callers must use card or View methods
   * on it, not TextView ones.
   */
  @NonNull
  public final MaterialCardView tvUsbAccess;

  @NonNull
  public final TextView tvUsbLabel;

  @NonNull
  public final TextView tvUsbStatus;

  @NonNull
  public final TextView tvVersion;

  /**
   * Stores the references exactly as given and checks none of them, because bind has already
   * rejected every null before it gets here.
   */
  private ActivityDeviceDetailBinding(@NonNull ScrollView rootView, @NonNull FrameLayout batteryBar,
      @NonNull MaterialCardView cardRecordingTime, @NonNull ImageView ivBluetoothIcon,
      @NonNull ImageView ivDeviceBg, @NonNull ImageView ivDeviceImage,
      @NonNull ImageView ivDeviceReflection, @NonNull ImageView ivUsbIcon,
      @NonNull ProgressBar recordingTimeBar, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvBattery, @NonNull TextView tvBatteryLabel,
      @NonNull TextView tvBluetoothLabel, @NonNull TextView tvBluetoothStatus,
      @NonNull TextView tvDelete, @NonNull TextView tvDeviceName,
      @NonNull MaterialCardView tvDisconnect, @NonNull TextView tvFormatting,
      @NonNull TextView tvMicGain, @NonNull TextView tvRecordingTime,
      @NonNull TextView tvRecordingTimeLabel, @NonNull TextView tvSn, @NonNull TextView tvStatus,
      @NonNull TextView tvSync, @NonNull TextView tvUnbinding,
      @NonNull MaterialCardView tvUsbAccess, @NonNull TextView tvUsbLabel,
      @NonNull TextView tvUsbStatus, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.batteryBar = batteryBar;
    this.cardRecordingTime = cardRecordingTime;
    this.ivBluetoothIcon = ivBluetoothIcon;
    this.ivDeviceBg = ivDeviceBg;
    this.ivDeviceImage = ivDeviceImage;
    this.ivDeviceReflection = ivDeviceReflection;
    this.ivUsbIcon = ivUsbIcon;
    this.recordingTimeBar = recordingTimeBar;
    this.toolbar = toolbar;
    this.tvBattery = tvBattery;
    this.tvBatteryLabel = tvBatteryLabel;
    this.tvBluetoothLabel = tvBluetoothLabel;
    this.tvBluetoothStatus = tvBluetoothStatus;
    this.tvDelete = tvDelete;
    this.tvDeviceName = tvDeviceName;
    this.tvDisconnect = tvDisconnect;
    this.tvFormatting = tvFormatting;
    this.tvMicGain = tvMicGain;
    this.tvRecordingTime = tvRecordingTime;
    this.tvRecordingTimeLabel = tvRecordingTimeLabel;
    this.tvSn = tvSn;
    this.tvStatus = tvStatus;
    this.tvSync = tvSync;
    this.tvUnbinding = tvUnbinding;
    this.tvUsbAccess = tvUsbAccess;
    this.tvUsbLabel = tvUsbLabel;
    this.tvUsbStatus = tvUsbStatus;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so LayoutInflater builds no layout params for the layout's root, and
    // its layout_ attributes take no effect until a container adds the view with params of its
    // own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attaching. With true, LayoutInflater would return the
    // parent rather than the inflated root, and bind would then search the wrong view. The parent
    // is still passed so the root gets layout params that match it.
    View root = inflater.inflate(R.layout.activity_device_detail, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this call throws
      // a NullPointerException.
      parent.addView(root);
    }
    // bind runs after the view has been added. If a required view is missing, the exception is
    // thrown while the root is already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID in id before its lookup, so when a break leaves this block, id still
    // names the view that failed. For example, if tv_sync is absent, the 22 earlier lookups
    // succeed, id is set to R.id.tv_sync, and control jumps to the lookup of the resource name
    // below. Later IDs are not checked.
    missingId: {
      id = R.id.battery_bar;
      // findChildViewById searches below rootView and returns null when no view has the ID. The
      // result is cast to the declared variable type, so a view with the right ID but a different
      // class causes a ClassCastException instead of a break.
      FrameLayout batteryBar = ViewBindings.findChildViewById(rootView, id);
      if (batteryBar == null) {
        break missingId;
      }

      id = R.id.card_recording_time;
      MaterialCardView cardRecordingTime = ViewBindings.findChildViewById(rootView, id);
      if (cardRecordingTime == null) {
        break missingId;
      }

      id = R.id.iv_bluetooth_icon;
      ImageView ivBluetoothIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetoothIcon == null) {
        break missingId;
      }

      id = R.id.iv_device_bg;
      ImageView ivDeviceBg = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceBg == null) {
        break missingId;
      }

      id = R.id.iv_device_image;
      ImageView ivDeviceImage = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceImage == null) {
        break missingId;
      }

      id = R.id.iv_device_reflection;
      ImageView ivDeviceReflection = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceReflection == null) {
        break missingId;
      }

      id = R.id.iv_usb_icon;
      ImageView ivUsbIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivUsbIcon == null) {
        break missingId;
      }

      id = R.id.recording_time_bar;
      ProgressBar recordingTimeBar = ViewBindings.findChildViewById(rootView, id);
      if (recordingTimeBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_battery;
      TextView tvBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvBattery == null) {
        break missingId;
      }

      id = R.id.tv_battery_label;
      TextView tvBatteryLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryLabel == null) {
        break missingId;
      }

      id = R.id.tv_bluetooth_label;
      TextView tvBluetoothLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothLabel == null) {
        break missingId;
      }

      id = R.id.tv_bluetooth_status;
      TextView tvBluetoothStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothStatus == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_disconnect;
      MaterialCardView tvDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (tvDisconnect == null) {
        break missingId;
      }

      id = R.id.tv_formatting;
      TextView tvFormatting = ViewBindings.findChildViewById(rootView, id);
      if (tvFormatting == null) {
        break missingId;
      }

      id = R.id.tv_mic_gain;
      TextView tvMicGain = ViewBindings.findChildViewById(rootView, id);
      if (tvMicGain == null) {
        break missingId;
      }

      id = R.id.tv_recording_time;
      TextView tvRecordingTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordingTime == null) {
        break missingId;
      }

      id = R.id.tv_recording_time_label;
      TextView tvRecordingTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordingTimeLabel == null) {
        break missingId;
      }

      id = R.id.tv_sn;
      TextView tvSn = ViewBindings.findChildViewById(rootView, id);
      if (tvSn == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_sync;
      TextView tvSync = ViewBindings.findChildViewById(rootView, id);
      if (tvSync == null) {
        break missingId;
      }

      id = R.id.tv_unbinding;
      TextView tvUnbinding = ViewBindings.findChildViewById(rootView, id);
      if (tvUnbinding == null) {
        break missingId;
      }

      id = R.id.tv_usb_access;
      MaterialCardView tvUsbAccess = ViewBindings.findChildViewById(rootView, id);
      if (tvUsbAccess == null) {
        break missingId;
      }

      id = R.id.tv_usb_label;
      TextView tvUsbLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvUsbLabel == null) {
        break missingId;
      }

      id = R.id.tv_usb_status;
      TextView tvUsbStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvUsbStatus == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // This cast runs only after all 28 lookups succeed. If the view passed to bind is not a
      // ScrollView, it fails with a ClassCastException rather than the missing-view error.
      return new ActivityDeviceDetailBinding((ScrollView) rootView, batteryBar, cardRecordingTime,
          ivBluetoothIcon, ivDeviceBg, ivDeviceImage, ivDeviceReflection, ivUsbIcon,
          recordingTimeBar, toolbar, tvBattery, tvBatteryLabel, tvBluetoothLabel, tvBluetoothStatus,
          tvDelete, tvDeviceName, tvDisconnect, tvFormatting, tvMicGain, tvRecordingTime,
          tvRecordingTimeLabel, tvSn, tvStatus, tvSync, tvUnbinding, tvUsbAccess, tvUsbLabel,
          tvUsbStatus, tvVersion);
    }
    // Turns the numeric ID of the failed lookup into its resource name, in the package:id/entry
    // form, for example ending in id/tv_sync. This makes the message readable without a table of
    // resource IDs.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned. A caller either gets every view or gets this unchecked
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
