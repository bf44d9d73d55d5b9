/*
 * Checks and requests Bluetooth, location and microphone permissions, and combines the runtime
 * permission state with whether the Bluetooth adapter and location providers are on. Status checks
 * use the App instance as context. Requests run through PermissionX on a FragmentActivity, which
 * shows a rationale dialog and a forward-to-settings dialog built from shared app strings. The
 * Bluetooth request checks the adapter and the location service first, and reports either one
 * being off through the callback instead of prompting. Permission sets depend on API level: 31 and
 * above use scan and connect, while lower levels use the legacy Bluetooth permission plus
 * location.
 */
package com.obreren.ai.app.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {

    /**
     * When the adapter or the location service is off, the matching disabled method is called
     * instead of onResult and no dialog is shown.
     */
    public interface PermissionResultCallback {
        void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
        void onBluetoothDisabled();
        void onLocationDisabled();
    }

    public interface SimplePermissionCallback {
        void onResult(boolean allGranted);
    }

    public static boolean isBluetoothFullySatisfied() {
        return hasBluetoothPermissions() && isBluetoothAdapterEnabled();
    }

    /**
     * Needs both the ACCESS_FINE_LOCATION grant and at least one location provider switched on.
     */
    public static boolean isLocationFullySatisfied() {
        return hasLocationPermission() && isLocationServiceEnabled(App.getInstance());
    }

    public static boolean isBluetoothAdapterEnabled() {
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as not
        // enabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static boolean hasBluetoothPermissions() {
        String[] permissions = getBluetoothPermissions();
        // Every permission for the current API level must be granted; a single denial returns
        // false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(App.getInstance(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String[] getBluetoothPermissions() {
        // API 31 is Android 12, where BLUETOOTH_SCAN and BLUETOOTH_CONNECT replaced the
        // install-time BLUETOOTH permission.
        if (Build.VERSION.SDK_INT >= 31) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        } else {
            return new String[]{Manifest.permission.BLUETOOTH};
        }
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;
        
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
        // Either provider is enough, so location that runs on the network provider alone passes.
        return gpsEnabled || networkEnabled;
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestRecordAudioPermission(@NonNull FragmentActivity activity, @Nullable SimplePermissionCallback callback) {
        // Denials that can no longer be prompted go to the settings dialog; the others get the
        // rationale dialog before being asked again.
        PermissionX.init(activity)
                .permissions(android.Manifest.permission.RECORD_AUDIO)
                .onForwardToSettings((scope, deniedList) ->
                        scope.showForwardToSettingsDialog(deniedList,
                                activity.getString(R.string.forward_to_settings_msg),
                                activity.getString(R.string.confirm),
                                activity.getString(R.string.cancel)))
                .onExplainRequestReason((scope, deniedList) ->
                        scope.showRequestReasonDialog(deniedList,
                                activity.getString(R.string.request_permission_reason),
                                activity.getString(R.string.confirm),
                                activity.getString(R.string.cancel)))
                .request((allGranted, grantedList, deniedList) -> {
                    if (callback != null) {
                        callback.onResult(allGranted);
                    }
                });
    }

    public static void requestBluetoothPermission(@NonNull FragmentActivity activity, @Nullable PermissionResultCallback callback) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            if (callback != null) callback.onBluetoothDisabled();
            return;
        }

        // The location service must be on here even on API 31 and above, where no location
        // permission is requested.
        if (!isLocationServiceEnabled(activity)) {
            if (callback != null) callback.onLocationDisabled();
            return;
        }

        List<String> permissions = new ArrayList<>(Arrays.asList(getBluetoothPermissions()));
        // Below API 31, Bluetooth scanning needs location permission, so on API 30 three
        // permissions are requested: BLUETOOTH, ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION.
        if (Build.VERSION.SDK_INT < 31) {
            permissions.addAll(getLocationPermissions());
        }

        PermissionX.init(activity)
                .permissions(permissions)
                .onForwardToSettings((scope, deniedList) ->
                        scope.showForwardToSettingsDialog(deniedList,
                                activity.getString(R.string.forward_to_settings_msg),
                                activity.getString(R.string.confirm),
                                activity.getString(R.string.cancel)))
                .onExplainRequestReason((scope, deniedList) ->
                        scope.showRequestReasonDialog(deniedList,
                                activity.getString(R.string.request_permission_reason),
                                activity.getString(R.string.confirm),
                                activity.getString(R.string.cancel)))
                .request((allGranted, grantedList, deniedList) -> {
                    if (callback != null) {
                        // The lists come from PermissionX unchanged; allGranted is false if any
                        // requested permission was denied.
                        callback.onResult(allGranted, grantedList, deniedList);
                    }
                });
    }

    private static List<String> getLocationPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        return permissions;
    }
}
