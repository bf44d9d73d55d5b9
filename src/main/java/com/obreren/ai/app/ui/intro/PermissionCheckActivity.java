/*
 * Walks the user through the Bluetooth and location prerequisites: runtime permissions first, then
 * the Bluetooth adapter, then the location service, one request at a time. A row tap calls
 * requestPermissions, which launches the first unmet step; the permission and Bluetooth-enable
 * callbacks call it again on success, so each grant moves straight on to the next step. Row and
 * button styling is refreshed in onResume, which also runs on return from system dialogs and
 * settings. Continue reports RESULT_OK and finishes only when both Bluetooth and location are
 * fully satisfied.
 */
package com.obreren.ai.app.ui.intro;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityPermissionCheckBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.util.PermissionUtils;
import com.obreren.ai.app.util.Spans;

public class PermissionCheckActivity extends BaseActivity {

    private ActivityPermissionCheckBinding binding;

    /**
     * The launchers are created as field initialisers because the Activity Result API requires
     * registration before the activity is started.
     */
    private final ActivityResultLauncher<Intent> enableBluetoothLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Continues the chain only if the adapter is now on; if the user declined, nothing
                // more is asked until the next row tap.
                if (PermissionUtils.isBluetoothAdapterEnabled()) {
                    requestPermissions();
                }
            }
    );

    /**
     * The empty callback means the chain does not resume after location settings; onResume only
     * restyles the rows, and the user must tap again.
     */
    private final ActivityResultLauncher<Intent> locationSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {}
    );

    private final ActivityResultLauncher<String[]> bluetoothPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                // If any Bluetooth permission was refused, the chain stops here rather than asking
                // again in a loop.
                if (PermissionUtils.hasBluetoothPermissions()) {
                    requestPermissions();
                }
            }
    );

    private final ActivityResultLauncher<String[]> locationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                if (PermissionUtils.hasLocationPermission()) {
                    requestPermissions();
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPermissionCheckBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        String titleText = getString(R.string.permission_check_title);
        String titleHighlightText = getString(R.string.permission_check_title_highlight);
        // Applies a two-colour gradient only to the highlight phrase found inside the title text.
        binding.textTitle.setText(new Spans(titleText).findAndSpan(
            titleHighlightText,
                () -> new Object[]{
                        new GradientSpan(0xFF0052FF, 0xFF00D4FF)
                },
                true
        ));

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        binding.rowBluetooth.setOnClickListener(v -> requestPermissions());
        binding.rowLocation.setOnClickListener(v -> requestPermissions());

        binding.buttonContinue.setOnClickListener(v -> {
            // Checks live state rather than the button colour, so tapping a greyed button shows a
            // toast instead of finishing.
            if (PermissionUtils.isBluetoothFullySatisfied() && PermissionUtils.isLocationFullySatisfied()) {
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(getString(R.string.permission_required_features));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUiState();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PermissionCheckActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the binding so the view tree is not held after destruction.
        binding = null;
    }

    private void requestPermissions() {
        // The checks run in a fixed order and only the first unmet one is launched, e.g. with all
        // permissions granted but Bluetooth off, only the enable-Bluetooth request starts. If the
        // satisfied checks fail for a reason no branch covers, the call does nothing.
        boolean satisfied = PermissionUtils.isBluetoothFullySatisfied() && PermissionUtils.isLocationFullySatisfied();
        if (satisfied) {
            return;
        }
        if (!PermissionUtils.hasBluetoothPermissions()) {
            bluetoothPermissionLauncher.launch(PermissionUtils.getBluetoothPermissions());
        } else if (!PermissionUtils.hasLocationPermission()) {
            // Fine and coarse location are requested together; the callback continues only if
            // hasLocationPermission then holds.
            locationPermissionLauncher.launch(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            });
        } else if (!PermissionUtils.isBluetoothAdapterEnabled()) {
            enableBluetoothLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else if (!PermissionUtils.isLocationServiceEnabled(this)) {
            locationSettingsLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    private void updateUiState() {
        // Recomputed on every resume so grants or setting changes made outside this screen show up
        // straight away.
        boolean bluetoothActive = PermissionUtils.isBluetoothFullySatisfied();
        boolean locationActive = PermissionUtils.isLocationFullySatisfied();

        applyRowStyle(binding.rowBluetooth, binding.iconBluetooth, binding.textBluetooth, bluetoothActive);
        applyRowStyle(binding.rowLocation, binding.iconLocation, binding.textLocation, locationActive);

        boolean allGranted = bluetoothActive && locationActive;
        int buttonBackgroundColor = ContextCompat.getColor(this,
                allGranted ? R.color.secondary : R.color.gray_white
        );
        int buttonTextColor = ContextCompat.getColor(this,
                allGranted ? R.color.white : R.color.font_tertiary
        );
        binding.buttonContinue.setBackgroundTintList(ColorStateList.valueOf(buttonBackgroundColor));
        binding.buttonContinue.setTextColor(buttonTextColor);
    }

    /**
     * Active rows get the active background with white text and icon; inactive rows use the
     * primary colour for both.
     */
    private void applyRowStyle(View row, ImageView icon, TextView text, boolean active) {
        int textColor = ContextCompat.getColor(this, active ? R.color.white : R.color.primary);
        row.setBackgroundResource(active ? R.drawable.bg_permission_row_active : R.drawable.bg_permission_row_inactive);
        text.setTextColor(textColor);
        icon.setImageTintList(ColorStateList.valueOf(textColor));
    }
}
