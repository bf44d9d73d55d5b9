/*
 * Process-wide two-way map between device SNs and MACs. Both keys are trimmed and upper-cased, so
 * lookups ignore case and surrounding spaces, and every access is synchronized on the single
 * instance.
 */
package com.obreren.ai.app.ble;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class DeviceRegistry {

  private static class Holder {
    private static final DeviceRegistry INSTANCE = new DeviceRegistry();
  }

  public static DeviceRegistry getInstance() {
    return Holder.INSTANCE;
  }

  private final Map<String, String> snToMac = new HashMap<>();
  private final Map<String, String> macToSn = new HashMap<>();

  private DeviceRegistry() {
  }

  /**
   * Empty input is ignored. Keeps the maps one-to-one: registering SN A with MAC X after A–Y drops
   * Y's entry, and after B–X drops B's.
   */
  public synchronized void register(String sn, String mac) {
    if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(mac)) {
      return;
    }
    String normalizedSn = normalize(sn);
    String normalizedMac = normalize(mac);
    String oldMac = snToMac.put(normalizedSn, normalizedMac);
    if (oldMac != null && !oldMac.equals(normalizedMac)) {
      macToSn.remove(oldMac);
    }
    String oldSn = macToSn.put(normalizedMac, normalizedSn);
    if (oldSn != null && !oldSn.equals(normalizedSn)) {
      snToMac.remove(oldSn);
    }
  }

  public synchronized String findMacBySn(String sn) {
    if (TextUtils.isEmpty(sn)) {
      return null;
    }
    return snToMac.get(normalize(sn));
  }

  public synchronized String findSnByMac(String mac) {
    if (TextUtils.isEmpty(mac)) {
      return null;
    }
    return macToSn.get(normalize(mac));
  }

  private static String normalize(String value) {
    return value.trim().toUpperCase();
  }
}
