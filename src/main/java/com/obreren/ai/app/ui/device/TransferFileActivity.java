/*
 * Lets the user pick Bluetooth or Wi-Fi file transfer for a device reached over BLE. Both paths
 * first read the device's Wi-Fi MAC with a BLE command. The Bluetooth path then sends a local
 * SYNC_MISSING broadcast and opens BluetoothTransferActivity. The Wi-Fi path first checks that the
 * phone's Wi-Fi is on, sends the set-Wi-Fi-mode command twice in a row, broadcasts, and opens
 * WifiTransferActivity with the MAC. A spinner icon on a button marks its request as busy and
 * blocks repeat taps; subscriptions go into a composite that is created lazily and disposed in
 * onDestroy.
 */
package com.obreren.ai.app.ui.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec;
import com.google.android.material.progressindicator.IndeterminateDrawable;
import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Callback;
import com.rallero.ble.Utils;
import com.rallero.ble.VoidResult;
import com.rallero.business.BleCmdManager;
import com.rallero.command.PriorityCommand;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityTransferFileBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.util.DimenUtils;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Map;

public class TransferFileActivity extends BaseActivity {

    public static void start(Context context, String deviceSn, String macAddress) {
        final Intent intent = new Intent(context, TransferFileActivity.class);
        intent.putExtra(EXTRA_SN, deviceSn);
        intent.putExtra(EXTRA_MAC, macAddress);
        context.startActivity(intent);
    }

    private static final String EXTRA_SN = "extra_sn";
    private static final String EXTRA_MAC = "extra_mac";
    private ActivityTransferFileBinding binding;
    private String mSn;
    private String mMacAddress;
    /**
     * Stays null until the first button tap, which is why onDestroy and both handlers check it.
     */
    private CompositeDisposable disposables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityTransferFileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        mSn = getIntent().getStringExtra(EXTRA_SN);
        mMacAddress = getIntent().getStringExtra(EXTRA_MAC);

        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        binding.btnBluetooth.setOnClickListener(v -> goBleTransfer());
        binding.btnWifi.setOnClickListener(v -> setWifiMode());
    }

    @Override
    protected void onDestroy() {
        if (disposables != null) {
            // Disposing cancels any pending BLE command through the cancellable set in each
            // Single.
            disposables.dispose();
        }
        super.onDestroy();
    }

    private void goBleTransfer() {
        // A non-null icon means the spinner from setLoading is showing and a request is already
        // running.
        if (binding.btnBluetooth.getIcon() != null) return;
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        setLoading(binding.btnBluetooth, true);
        // doFinally removes the spinner after success, error or dispose. The MAC result itself is
        // not used on this path.
        disposables.add(getWifiMac()
                .doFinally(() -> setLoading(binding.btnBluetooth, false))
                .subscribe(r -> {
                    LocalBroadcastManager.getInstance(TransferFileActivity.this)
                            .sendBroadcast(new Intent("com.ai.zy.recpoint.app.action.SYNC_MISSING"));
                    BluetoothTransferActivity.start(TransferFileActivity.this, mSn, mMacAddress);
                }, t -> showToast(t.getMessage())));
    }

    @SuppressLint("MissingPermission")
    private void setWifiMode() {
        if (binding.btnWifi.getIcon() != null) return;
        // An application context is used for WifiManager; a missing service is treated the same as
        // Wi-Fi being off.
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            showToast(getString(R.string.please_enable_wifi));
            return;
        }

        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        setLoading(binding.btnWifi, true);

        disposables.add(getWifiMac()
                .flatMap(s -> setWifiModeSingle().zipWith(Single.just(s), (b, mac) -> mac))
                .flatMap(s -> setWifiModeSingle().zipWith(Single.just(s), (b, mac) -> mac))
                .doFinally(() -> setLoading(binding.btnWifi, false))
                .subscribe(r -> {
                    LocalBroadcastManager.getInstance(TransferFileActivity.this)
                            .sendBroadcast(new Intent("com.ai.zy.recpoint.app.action.SYNC_MISSING"));
                    // Passes the serial, a fixed device name and the formatted Wi-Fi MAC to the
                    // next screen.
                    WifiTransferActivity.start(TransferFileActivity.this, mSn, "REC-NOTE9", r);
                }, t -> showToast(t.getMessage())));
    }

    private Single<String> getWifiMac() {
        // Reads the wifi_mac entry from the device's general info and passes it through
        // Utils.formatMacAddress before emitting it.
        return Single.create(emitter -> {
            final PriorityCommand command = new BleCmdManager(
                    BleMasterManager.getInstance().getBleMaster(mMacAddress))
                    .getGeneralInfo(new Callback<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> m) {
                            String wifiMAC = (String) m.get("wifi_mac");
                            emitter.onSuccess(Utils.formatMacAddress(wifiMAC));
                        }

                        @Override
                        public void onError(Throwable t) {
                            emitter.tryOnError(t);
                        }
                    });
            emitter.setCancellable(command::cancel);
        });
    }

    private Single<Boolean> setWifiModeSingle() {
        return Single.create(emitter -> {
            final PriorityCommand command = new BleCmdManager(
                    BleMasterManager.getInstance().getBleMaster(mMacAddress))
                    .setWifiMode(new Callback<VoidResult>() {
                        @Override
                        public void onSuccess(VoidResult voidResult) {
                            // VoidResult carries no data, so success is reported as a plain true.
                            emitter.onSuccess(true);
                        }

                        @Override
                        public void onError(Throwable t) {
                            emitter.tryOnError(t);
                        }
                    });
            emitter.setCancellable(command::cancel);
        });
    }

    /**
     * The loading state is an 18 dp white indeterminate spinner with a 2 dp track set as the
     * button icon; clearing the icon is what lets the handlers accept taps again.
     */
    private void setLoading(MaterialButton btn, boolean loading) {
        if (loading) {
            final CircularProgressIndicatorSpec spec = new CircularProgressIndicatorSpec(this, null);
            spec.indicatorColors = new int[]{ContextCompat.getColor(this, R.color.white)};
            spec.indicatorSize = (int) DimenUtils.dipToPixels(18, this);
            spec.trackThickness = (int) DimenUtils.dipToPixels(2, this);
            btn.setIcon(IndeterminateDrawable.createCircularDrawable(this, spec));
        } else {
            btn.setIcon(null);
        }
    }
}
