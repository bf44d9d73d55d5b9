/*
 * Screen shown while the device is in USB disk mode. The toolbar arrow, the exit button and system
 * back all go through the back dispatcher to one callback. That callback sends a BLE command
 * setting U-disk mode to 0, and the screen closes only when the device replies with result 0.
 */
package com.obreren.ai.app.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Callback;
import com.rallero.business.BleCmdManager;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityUsbAccessBinding;
import com.obreren.ai.app.ui.BaseActivity;

import java.util.Map;

/**
 * USB 模式接入界面
 */
public class UsbAccessActivity extends BaseActivity {

    private static final String EXTRA_MAC = "extra_mac";

    public static void start(Context context, String macAddress) {
        Intent intent = new Intent(context, UsbAccessActivity.class);
        intent.putExtra(EXTRA_MAC, macAddress);
        context.startActivity(intent);
    }

    private ActivityUsbAccessBinding binding;
    private String macAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityUsbAccessBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        macAddress = getIntent().getStringExtra(EXTRA_MAC);

        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        binding.btnExitUsb.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        // This enabled callback takes every back press, so the activity never closes on back
        // alone; only a successful exit calls finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                exitUsbMode();
            }
        });
    }

    private void exitUsbMode() {
        showProgress();
        new BleCmdManager(BleMasterManager.getInstance().getBleMaster(macAddress))
                .setUDiskMode((byte) 0, new Callback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                hideProgress();
                // A missing result hides the progress but shows nothing, and the screen stays
                // open.
                Object result = map.get("result");
                if (result != null) {
                    // The cast needs result to be a boxed Byte; any other boxed type throws
                    // ClassCastException here.
                    byte code = (byte) result;
                    if (code == 0) {
                        showToast(getString(R.string.exit_usb_mode_tip));
                        finish();
                    } else {
                        // The failure message includes the nonzero code from the device.
                        showToast(getString(R.string.ble_operation_failed, result));
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showToast(t.getMessage());
            }
        });
    }
}
