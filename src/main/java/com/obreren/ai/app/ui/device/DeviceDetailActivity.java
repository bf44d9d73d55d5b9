/*
 * Shows one recording device's details and passes the user's actions on it to a view model or to
 * other screens. onCreate reads the serial number and auto-connect flag from the launching intent,
 * builds the view model through its factory, and wires the click handlers. It then observes the
 * view model's live data to fill in the battery, mode, storage, firmware and gain fields. The MAC
 * address arrives only through the mac observer and is cached in a field; each action that opens
 * another screen checks it first, so those taps do nothing until it is known. Connection state
 * enables or disables most actions, and the disconnect, unbind and finish events close the screen.
 */
package com.obreren.ai.app.ui.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityDeviceDetailBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.util.DimenUtils;

import java.util.Locale;

public class DeviceDetailActivity extends BaseActivity {

    /**
     * Intent extra keys; start fills only the serial number and auto-connect keys, and onCreate
     * reads only those two.
     */
    public static final String EXTRA_SN = "extra_sn";
    public static final String EXTRA_MAC = "extra_mac";
    public static final String EXTRA_AUTO_CONNECT = "extra_auto_connect";

    private ActivityDeviceDetailBinding binding;
    private DeviceDetailViewModel viewModel;
    /**
     * Set only by the view model's mac observer and null until it first emits; the delete,
     * version, sync and USB handlers check it before navigating.
     */
    private String macAddress;

    /**
     * Builds the launch intent for one device; a missing auto-connect extra is read back as false
     * in onCreate.
     */
    public static void start(Context context, String sn, boolean autoConnect) {
        Intent intent = new Intent(context, DeviceDetailActivity.class);
        intent.putExtra(EXTRA_SN, sn);
        intent.putExtra(EXTRA_AUTO_CONNECT, autoConnect);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDeviceDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        String sn = getIntent().getStringExtra(EXTRA_SN);
        boolean autoConnect = getIntent().getBooleanExtra(EXTRA_AUTO_CONNECT, false);
        // The factory passes the serial number and auto-connect flag into the view model, so the
        // same instance survives configuration changes instead of being rebuilt.
        DeviceDetailViewModel.Factory factory = new DeviceDetailViewModel.Factory(App.getInstance(), sn, autoConnect);
        viewModel = new ViewModelProvider(this, factory).get(DeviceDetailViewModel.class);

        binding.tvSn.setText(getString(R.string.device_detail_sn, sn));
        // Initial version text, overwritten once deviceDetail supplies both the version flag and
        // the version value.
        binding.tvVersion.setText(String.format("%s0.%s", "V", 33));
        binding.tvMicGain.setText(getString(R.string.device_detail_mic_gain, 36));

        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed()); // 返回
        // Copies the serial number captured from the intent, not the displayed text; if the
        // clipboard service is unavailable, nothing is copied and no toast appears.
        binding.tvSn.setOnClickListener(v -> { // 复制序列号
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("sn", sn);
                clipboard.setPrimaryClip(clip);
                showToast(getString(R.string.sn_copied));
            }
        });
        binding.cardRecordingTime.setOnClickListener(v -> { // 卡片录音时长
            showToast(getString(R.string.recording_storage_full_tip));
        });
        binding.tvDisconnect.setOnClickListener(v -> { // 断开
            viewModel.disconnect();
            MobclickAgent.onEvent(v.getContext(), "note_my_devices_disconnect_click");
        });
        binding.tvUsbAccess.setOnClickListener(v -> { // USB直读
            viewModel.enterUDiskMode();
            MobclickAgent.onEvent(v.getContext(), "note_my_devices_usb_access_click");
        });
        binding.tvDelete.setOnClickListener(v -> { // 删除录音文件
            if (!TextUtils.isEmpty(this.macAddress)) {
                // 进入文件管理
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ai.zy.recpoint.app.action.SYNC_MISSING")); // 立即同步
                DeviceFilesActivity.start(this, this.macAddress);
            }
        });
        binding.tvUnbinding.setOnClickListener(v -> { // 解绑设备
            showUnbindDialog();
            MobclickAgent.onEvent(v.getContext(), "note_my_devices_unbind_click");
        });
        binding.tvFormatting.setOnClickListener(v -> { // 格式化
            showFormattingDialog();
            MobclickAgent.onEvent(v.getContext(), "note_my_devices_format_click");
        });
        binding.tvVersion.setOnClickListener(v -> { // 版本信息
            // A null OTA detail means there is no update to offer, so the toast appears even when
            // the MAC address is not yet known.
            if (viewModel.getBleOtaDetail() == null) {
                showToast(getString(R.string.firmware_already_latest));
                return;
            }
            if (!TextUtils.isEmpty(this.macAddress)) {
                // 进入固件更新
                FirmwareUpdateActivity.start(this, macAddress, binding.tvVersion.getText().toString(), viewModel.getBleOtaDetail());
            }
        });
        binding.tvSync.setOnClickListener(v -> { // 录音同步
            if (!TextUtils.isEmpty(this.macAddress)) {
                TransferFileActivity.start(this, sn, macAddress);
            }
        });
        binding.tvMicGain.setOnClickListener(v -> { // 麦克风增益
            showMicGainDialog();
            MobclickAgent.onEvent(v.getContext(), "note_my_devices_enhanced_microphone_click");
        });

        // Later emissions overwrite the cached address, so handlers always use the most recent
        // one.
        viewModel.mac.observe(this, address -> this.macAddress = address);
        viewModel.deviceDetail.observe(this, result -> {
            // Each cast assumes the map holds exactly that boxed type; a value of another type
            // would throw ClassCastException, while a missing key yields null and skips its block.
            Long free = (Long) result.get("free_kb");
            Long total = (Long) result.get("total_kb");
            Byte volume = (Byte) result.get("volume");
            String versionFlag = (String) result.get("fw_version_flag");
            Integer versionValue = (Integer) result.get("fw_version_value");
            Byte gain = (Byte) result.get("mic_gain");
            Byte mode = (Byte) result.get("mic_mode");

            if (volume != null) {
                // The volume byte is shown as a percentage, so 80 displays as "80%".
                binding.tvBattery.setText(String.format(Locale.getDefault(), "%d%%", volume));
                updateBatteryBarColor(volume);
            }
            if (mode != null) {
                // Only 0 selects normal mode; any other value shows call mode and its icon.
                binding.tvStatus.setText(mode == 0 ? R.string.device_detail_normal : R.string.device_detail_call);
                binding.tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        mode == 0 ? R.drawable.ic_mode_normal : R.drawable.ic_mode_call, 0, 0, 0);
            }
            if (free != null && total != null) {
                // The free kilobytes are divided by 1024 and then by 50 and rounded to a whole
                // number; for example, free 256000 gives 250 and then 5, displayed as "5".
                binding.tvRecordingTime.setText(String.format(Locale.getDefault(), "%.0f", free / 1024.0 / 50.0));
                // The percentage uses long arithmetic before the int cast, and a zero total
                // shows 0. For example, free 256000 and total 1024000 gives 25.
                binding.recordingTimeBar.setProgress(total == 0 ? 0 : (int) (free * 100 / total), true);
            }
            if (versionFlag != null && versionValue != null) {
                binding.tvVersion.setText(String.format("%s0.%s", versionFlag, versionValue));
            }
            if (gain != null) {
                // Gain 0 shows the no-gain text; otherwise the displayed value is (gain - 1) * 12,
                // so gain 1 shows 0 and gain 3 shows 24.
                binding.tvMicGain.setText(gain == 0 ? getString(R.string.no_gain) : getString(R.string.device_detail_mic_gain, (gain - 1) * 12));
            }
        });

        viewModel.connected.observe(this, this::updateConnectionState);
        // Uses the same formula as the deviceDetail observer, so both sources keep the label
        // consistent.
        viewModel.micGain.observe(this, gain -> {
            binding.tvMicGain.setText(gain == 0 ? getString(R.string.no_gain) : getString(R.string.device_detail_mic_gain, (gain - 1) * 12));
        });
        viewModel.toastEvent.observe(this, this::showToast);
        viewModel.progress.observe(this, isShown -> {
            if (isShown) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        // Disconnect and unbind both end this screen once the view model reports success.
        viewModel.disconnectSuccessEvent.observe(this, data -> finish()); // 断开蓝牙
        viewModel.unbindSuccessEvent.observe(this, data -> finish()); // 解绑设备
        // The USB screen opens only after the view model confirms the mode switch, not when the
        // button is tapped.
        viewModel.usbModeSuccessEvent.observe(this, data -> { // 进入USB模式
            if (!TextUtils.isEmpty(this.macAddress)) {
                UsbAccessActivity.start(this, macAddress);
            }
        });
        viewModel.checkVersionEvent.observe(this, detail -> { // 检测到有新的固件版本
            if (detail == null) {
                return;
            }
            // A new badge is attached to the version text each time a non-null detail is emitted.
            BadgeDrawable badge = BadgeDrawable.create(this);
            badge.setBackgroundColor(getColor(R.color.red));
            // The offsets are converted from dp to pixels so the badge sits at the same visual
            // position on any screen density.
            badge.setHorizontalOffset((int) DimenUtils.dipToPixels(36, this));
            badge.setVerticalOffset((int) DimenUtils.dipToPixels(4, this));
            badge.setVisible(true);
            BadgeUtils.attachBadgeDrawable(badge, binding.tvVersion);
        });
        viewModel.finishActivityEvent.observe(this, data -> finish());
    }

    /**
     * Unbinding is not toggled here, so it stays available while the device is disconnected.
     */
    private void updateConnectionState(boolean isConnected) { // 更新设备连接状态：true已连接，false未连接
        if (isConnected) {
            binding.ivDeviceBg.setImageResource(R.drawable.bg_device_connected);
            binding.ivBluetoothIcon.setImageResource(R.drawable.ic_device_ble_connected);
            binding.ivUsbIcon.setImageResource(R.drawable.ic_usb_mode_available);
            binding.tvBluetoothStatus.setText(R.string.device_detail_connected);
            binding.tvBluetoothStatus.setTextColor(getColor(R.color.secondary));
            binding.tvBluetoothLabel.setTextColor(getColor(R.color.font_primary));
            binding.tvUsbLabel.setTextColor(getColor(R.color.font_primary));
            binding.tvUsbStatus.setText(R.string.device_detail_u_disk_mode);
        } else {
            binding.ivDeviceBg.setImageResource(R.drawable.bg_device_not_connected);
            binding.ivBluetoothIcon.setImageResource(R.drawable.ic_device_ble_not_connected);
            binding.ivUsbIcon.setImageResource(R.drawable.ic_usb_mode_unavailable);
            binding.tvBluetoothStatus.setText(R.string.device_detail_not_connected);
            binding.tvBluetoothStatus.setTextColor(getColor(R.color.font_tertiary));
            binding.tvBluetoothLabel.setTextColor(getColor(R.color.font_tertiary));
            binding.tvUsbLabel.setTextColor(getColor(R.color.font_tertiary));
            binding.tvUsbStatus.setText(R.string.device_detail_unavailable);
        }
        // 设备信息
        binding.tvDisconnect.setEnabled(isConnected);
        binding.tvUsbAccess.setEnabled(isConnected);
        binding.tvSync.setEnabled(isConnected);
        binding.tvDelete.setEnabled(isConnected);
        binding.tvVersion.setEnabled(isConnected);
        binding.tvMicGain.setEnabled(isConnected);
        // 设备管理
        binding.tvFormatting.setEnabled(isConnected);
    }

    /**
     * Picks the bar drawable by level, then scales the bar horizontally from its left edge to
     * match; for example, 25 uses bar 1, 15 uses bar 2 and 10 uses bar 3.
     */
    private void updateBatteryBarColor(byte batteryLevel) {
        int resId = batteryLevel > 20 ? R.drawable.bg_progress_battery_1 // 高电量，大于20%
                : batteryLevel > 10 ? R.drawable.bg_progress_battery_2 : R.drawable.bg_progress_battery_3; // 中电量，大于10%；小于等于10%为低电量
        binding.batteryBar.setBackgroundResource(resId);
        // A zero level hides the bar entirely rather than drawing it at zero width.
        if (batteryLevel == 0) {
            binding.batteryBar.setVisibility(View.GONE);
            return;
        }
        // The level is clamped to 0 through 100, so 55 gives a scale of 0.55, and a negative byte
        // gives 0 while the bar stays visible.
        float scaleX = Math.max(0, Math.min(100, batteryLevel)) / 100.0f;
        binding.batteryBar.setVisibility(View.VISIBLE);
        // Pivot 0 anchors the scaling at the left edge, so the bar shrinks toward the left instead
        // of toward its center.
        binding.batteryBar.setPivotX(0);
        binding.batteryBar.setScaleX(scaleX);
    }

    private void showUnbindDialog() { // 显示解绑设备
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.unbind_device),
                getString(R.string.unbind_device_tip),
                getString(R.string.unbind),
                getString(R.string.cancel));
        // unbindDevice runs only when the user confirms; success then finishes the screen through
        // unbindSuccessEvent.
        dialog.setOnActionConfirmedListener(viewModel::unbindDevice);
        dialog.show(getSupportFragmentManager(), "ActionConfirmationDialog");
    }

    private void showFormattingDialog() { // 显示确认格式化
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.formatting_confirmation_title),
                getString(R.string.formatting_confirmation_message),
                getString(R.string.formatting_button),
                getString(R.string.cancel));
        // formatDevice runs only on confirmation; the cancel button leaves the device untouched.
        dialog.setOnActionConfirmedListener(viewModel::formatDevice);
        dialog.show(getSupportFragmentManager(), "FormattingConfirmationDialog");
    }

    private void showMicGainDialog() {
        // A value of -1 opens no dialog at all.
        byte micGain = viewModel.getCurrentMicGain();
        if (micGain == -1) {
            return;
        }
        // When there is no gain, only an informational dialog with a single button appears and no
        // gain can be chosen.
        if (micGain == 0) { // 无增益
            ActionConfirmationDialog.newInstance(getString(R.string.gain_mode_notice), getString(R.string.gain_mode_notice_des), getString(R.string.got_it), false)
                    .show(getSupportFragmentManager(), "ActionConfirmationDialog");
            return;
        }
        // The dialog starts at the current gain, and the chosen value goes to setMicGain, whose
        // result reaches the label through the micGain observer.
        SelectMicGainDialog dialog = SelectMicGainDialog.newInstance(micGain);
        dialog.setOnMicGainSelectedListener(gain -> viewModel.setMicGain(gain));
        dialog.show(getSupportFragmentManager(), "SelectMicGainDialog");
    }
}
