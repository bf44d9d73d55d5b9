/*
 * Binds the dialog_select_transfer_method layout to typed fields. inflate builds the view tree and
 * hands its root to bind, which looks up ten required child views by id and passes them with the
 * root to the private constructor. A binding is created only after every lookup succeeds, so each
 * public field is non-null and never reassigned. When a lookup fails, bind throws instead of
 * returning, and names the first absent id in lookup order.
 */
package com.obreren.ai.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obreren.ai.app.R;

/**
 * The fields pair up for the two transfer choices, with a container, a check image and a label for
 * each, alongside the shared close and confirm buttons, title and divider.
 */
public final class DialogSelectTransferMethodBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final ConstraintLayout clBluetoothTransfer;

  @NonNull
  public final ConstraintLayout clWifiTransfer;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivCheckBluetooth;

  @NonNull
  public final ImageView ivCheckWifi;

  @NonNull
  public final TextView tvBluetoothTransfer;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWifiTransfer;

  /**
   * Private so that instances come only from bind, which has already found every argument; the
   * references are stored as given, without further checks.
   */
  private DialogSelectTransferMethodBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull MaterialButton btnConfirm,
      @NonNull ConstraintLayout clBluetoothTransfer, @NonNull ConstraintLayout clWifiTransfer,
      @NonNull View divider, @NonNull ImageView ivCheckBluetooth, @NonNull ImageView ivCheckWifi,
      @NonNull TextView tvBluetoothTransfer, @NonNull TextView tvTitle,
      @NonNull TextView tvWifiTransfer) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnConfirm = btnConfirm;
    this.clBluetoothTransfer = clBluetoothTransfer;
    this.clWifiTransfer = clWifiTransfer;
    this.divider = divider;
    this.ivCheckBluetooth = ivCheckBluetooth;
    this.ivCheckWifi = ivCheckWifi;
    this.tvBluetoothTransfer = tvBluetoothTransfer;
    this.tvTitle = tvTitle;
    this.tvWifiTransfer = tvWifiTransfer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectTransferMethodBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container until some caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectTransferMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach: with attach set, LayoutInflater.inflate returns the
    // parent instead of the layout's own root, and bind needs that root. A given parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.dialog_select_transfer_method, parent, false);
    // A true attachToParent needs a non-null parent, because the root is then added with
    // parent.addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectTransferMethodBinding bind(@NonNull View rootView) {
    // On a missing view the block is left with id holding that view's ID.
    int id;
    missingId: {
      // Lookups run in a fixed order. If btn_close is present but btn_confirm and tv_title are
      // both absent, the block is left at btn_confirm, and only that id is reported.
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.cl_bluetooth_transfer;
      ConstraintLayout clBluetoothTransfer = ViewBindings.findChildViewById(rootView, id);
      if (clBluetoothTransfer == null) {
        break missingId;
      }

      id = R.id.cl_wifi_transfer;
      ConstraintLayout clWifiTransfer = ViewBindings.findChildViewById(rootView, id);
      if (clWifiTransfer == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_check_bluetooth;
      ImageView ivCheckBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckBluetooth == null) {
        break missingId;
      }

      id = R.id.iv_check_wifi;
      ImageView ivCheckWifi = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckWifi == null) {
        break missingId;
      }

      id = R.id.tv_bluetooth_transfer;
      TextView tvBluetoothTransfer = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothTransfer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_wifi_transfer;
      TextView tvWifiTransfer = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiTransfer == null) {
        break missingId;
      }

      // The cast expects the layout root to be a ConstraintLayout; any other root type raises
      // ClassCastException here even though every child was found.
      return new DialogSelectTransferMethodBinding((ConstraintLayout) rootView, btnClose,
          btnConfirm, clBluetoothTransfer, clWifiTransfer, divider, ivCheckBluetooth, ivCheckWifi,
          tvBluetoothTransfer, tvTitle, tvWifiTransfer);
    }
    // The exception message carries the full resource name, such as com.obreren.ai.app:id/btn_close,
    // which points at the layout entry and not at a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
