/*
 * Shows the installed and offered firmware versions for one device and runs the update through
 * FirmwareUpdateViewModel, which is keyed by the MAC from the launch intent. onCreate reads the
 * MAC, the current version and a BleOtaDetail from the extras that start() sets, and setupViews
 * reads the BleOtaDetail's fields directly. Tapping update asks for confirmation before calling
 * startUpdate. The view model's progress flag then shows or hides a progress dialog whose close
 * button calls cancelUpdate, and the result is reported as a toast.
 */
package com.obreren.ai.app.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.BleOtaDetail;
import com.obreren.ai.app.databinding.ActivityFirmwareUpdateBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;

/**
 * 固件升级页面
 */
public class FirmwareUpdateActivity extends BaseActivity {
    private static final String EXTRA_MAC = "extra_mac";
    private static final String EXTRA_CURRENT_VERSION = "extra_current_version";
    private static final String EXTRA_OTA = "extra_ota";

    private ActivityFirmwareUpdateBinding binding;
    private FirmwareUpdateViewModel viewModel;
    private FirmWareUpdateProgressDialog updateProgressDialog;
    private String currentVersion;
    private BleOtaDetail bleOtaDetail;

    /**
     * BleOtaDetail travels as a Serializable extra and is read back with getSerializableExtra in
     * onCreate.
     */
    public static void start(Context context, String mac, String currentVersion, BleOtaDetail ota) {
        Intent intent = new Intent(context, FirmwareUpdateActivity.class);
        intent.putExtra(EXTRA_MAC, mac);
        intent.putExtra(EXTRA_CURRENT_VERSION, currentVersion);
        intent.putExtra(EXTRA_OTA, ota);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFirmwareUpdateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        String mac = getIntent().getStringExtra(EXTRA_MAC);
        currentVersion = getIntent().getStringExtra(EXTRA_CURRENT_VERSION);
        bleOtaDetail = (BleOtaDetail) getIntent().getSerializableExtra(EXTRA_OTA);

        // 初始化ViewModel
        viewModel = new ViewModelProvider(this,
                new FirmwareUpdateViewModel.Factory(App.getInstance(), mac))
                .get(FirmwareUpdateViewModel.class);

        setupViews();
        observeViewModel();
    }

    private void setupViews() {
        // 设置当前版本信息
        binding.tvVersion.setText(currentVersion);
        // 设置新版本信息
        binding.tvNewVersion.setText(bleOtaDetail.version);
        binding.tvSize.setText(bleOtaDetail.fileSize);
        binding.tvUpdateNotes.setText(bleOtaDetail.versionDetail);

        // 返回按钮
        binding.toolbar.setNavigationOnClickListener(v ->
                getOnBackPressedDispatcher().onBackPressed());

        // 更新按钮
        binding.btnUpdate.setOnClickListener(v -> showUpdateConfirmDialog());
    }

    private void observeViewModel() {
        // True shows the progress dialog and false dismisses it; a recreated activity receives the
        // current value again, so the dialog follows the view model's state.
        viewModel.progress.observe(this, b -> {
            if (b) {
                showUpdateProgressDialog();
            } else {
                dismissUpdateProgressDialog();
            }
        });
        viewModel.updateProgress.observe(this, value -> {

        });
        viewModel.toastEvent.observe(this, this::showToast);
        // True gives the success toast and false the failure toast.
        viewModel.updateResultEvent.observe(this, requireReboot -> {
            if (requireReboot) {
                showToast(getString(R.string.firmware_update_success_title));
            } else {
                showToast(getString(R.string.firmware_update_failed));
            }
        });
    }

    private void showUpdateConfirmDialog() {
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.firmware_update_title),
                getString(R.string.firmware_update_confirm_message),
                getString(R.string.confirm),
                getString(R.string.cancel)
        );
        // The update starts only after the user confirms.
        dialog.setOnActionConfirmedListener(() -> {
            viewModel.startUpdate(bleOtaDetail);
        });
        dialog.show(getSupportFragmentManager(), "ActionConfirmationDialog");
    }

    private void showUpdateProgressDialog() {
        // Reuses a dialog that the fragment manager restored under the same tag, so recreation
        // does not add a second one, and attaches the cancel listener to whichever instance is
        // used.
        if (updateProgressDialog == null) {
            updateProgressDialog = (FirmWareUpdateProgressDialog) getSupportFragmentManager()
                    .findFragmentByTag("FirmWareUpdateProgressDialog");
            if (updateProgressDialog == null) {
                updateProgressDialog = FirmWareUpdateProgressDialog.newInstance();
            }
            updateProgressDialog.setOnCloseClickListener(() -> {
                viewModel.cancelUpdate();
            });
        }
        // Showing an instance that is already added would make DialogFragment.show fail, so it is
        // shown only when not added.
        if (!updateProgressDialog.isAdded()) {
            updateProgressDialog.show(getSupportFragmentManager(), "FirmWareUpdateProgressDialog");
        }
    }

    private void dismissUpdateProgressDialog() {
        // The instance is kept after dismissal, so the next show reuses it.
        if (updateProgressDialog != null) {
            updateProgressDialog.dismiss();
        }
    }
}
