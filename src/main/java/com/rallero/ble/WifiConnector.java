/*
 * Joins a Wi-Fi network by SSID and passphrase, choosing the mechanism by Android version. Below
 * API 29 (Q) it reuses or adds a saved WifiConfiguration and enables it; from API 29 on it files a
 * NetworkRequest with a WifiNetworkSpecifier and reports through the caller's NetworkCallback.
 * That same callback object must later go to disconnectWifi to drop the request. System services
 * come from BleLib's Application, so BleInitializer must have run before construction.
 */
package com.rallero.ble;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class WifiConnector {

    public enum SecurityType {
        OPEN,
        WEP,
        WPA,
        WPA2
    }

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    public WifiConnector() {
        // If BleInitializer has not stored an Application yet, context is null and
        // getSystemService throws NullPointerException.
        final Context context = BleLib.getApplication();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void connectWifi(String ssid, String password, ConnectivityManager.NetworkCallback networkCallback) {
        connectWifi(ssid, password, null, networkCallback);
    }

    /**
     * A non-empty address pins the access point by BSSID; below Q the networkCallback is ignored
     * and the legacy boolean result is discarded.
     */
    public void connectWifi(String ssid, String password, String address, ConnectivityManager.NetworkCallback networkCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            connectToWifiLegacy(ssid, password, address, SecurityType.WPA2);
        } else {
            connectToWifiQ(ssid, password, address, networkCallback);
        }
    }

    /**
     * Below Q this does nothing, since the legacy connection is not tied to a callback.
     */
    public void disconnectWifi(ConnectivityManager.NetworkCallback networkCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Returns true when already connected to this SSID or when enableNetwork succeeds on a saved
     * or newly added configuration; returns false on Q and later or when addNetwork fails.
     */
    private boolean connectToWifiLegacy(String networkSSID, String networkPassword, String networkAddress, SecurityType securityType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        // WifiConfiguration and WifiInfo store the SSID wrapped in double quotes
        final String quoted = "\"" + networkSSID + "\"";
        final WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && quoted.equals(info.getSSID())) {
            return true;
        }
        // A saved network with the same SSID is enabled as it is, so a new password or BSSID
        // passed here is not applied to it.
        final Integer foundNetworkID = findExistingNetworkId(networkSSID);
        if (foundNetworkID != null) {
            return wifiManager.enableNetwork(foundNetworkID, true);
        } else {
            final WifiConfiguration config = new WifiConfiguration();
            config.SSID = quoted;
            if (!TextUtils.isEmpty(networkAddress)) {
                config.BSSID = networkAddress;
            }
            switch (securityType) {
                case OPEN:
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;
                case WPA:
                case WPA2:
                    // The quoted passphrase marks it as ASCII text rather than a hex key; WPA and
                    // WPA2 share this branch.
                    config.preSharedKey = "\"" + networkPassword + "\"";
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    break;
                case WEP:
                    config.wepKeys[0] = "\"" + networkPassword + "\"";
                    config.wepTxKeyIndex = 0;
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    break;
            }
            // addNetwork returns -1 on failure; the true argument to enableNetwork disables other
            // saved networks.
            final int existingNetworkId = wifiManager.addNetwork(config);
            if (existingNetworkId == -1) {
                return false;
            }
            return wifiManager.enableNetwork(existingNetworkId, true);
        }
    }

    /**
     * Returns the networkId of the first saved configuration whose SSID equals the quoted form, or
     * null when none match, the list is null, or reading it throws SecurityException.
     */
    private Integer findExistingNetworkId(String networkSSID) {
        try {
            final List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
            if (existingConfigs == null) {
                return null;
            }
            final String quoted = "\"" + networkSSID + "\"";
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig != null && quoted.equals(existingConfig.SSID)) {
                    return existingConfig.networkId;
                }
            }
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private void connectToWifiQ(String networkSSID, String networkPassword, String networkAddress, ConnectivityManager.NetworkCallback networkCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        final WifiNetworkSpecifier.Builder builder =
                new WifiNetworkSpecifier.Builder()
                        .setSsid(networkSSID)
                        .setWpa2Passphrase(networkPassword);
        if (!TextUtils.isEmpty(networkAddress)) {
            builder.setBssid(MacAddress.fromString(networkAddress));
        }
        // Removing NET_CAPABILITY_INTERNET lets the request match a Wi-Fi network that provides no
        // internet connectivity.
        final NetworkRequest networkRequest =
                new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(builder.build())
                        .build();
        // The system asks the user to approve, then calls onAvailable or onUnavailable on
        // networkCallback; the request stays active until disconnectWifi unregisters it.
        connectivityManager.requestNetwork(networkRequest, networkCallback);
    }
}
