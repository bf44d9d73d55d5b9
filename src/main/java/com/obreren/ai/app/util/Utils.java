package com.obreren.ai.app.util;

import java.text.NumberFormat;

public class Utils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    // Locale-bound; LocaleUtils.setLocale calls newFormatter after a language switch.
    private static NumberFormat formatter = NumberFormat.getNumberInstance();

    /**
     * Rebuilds the number formatter for the current default locale.
     */
    public static synchronized void newFormatter() {
        formatter = NumberFormat.getNumberInstance();
    }

    /**
     * Formats a byte count in 1024 steps with at most digits decimals, e.g. 12.34MB or 0B.
     */
    public static synchronized String formatBytes(long bytes, int digits) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        formatter.setMaximumFractionDigits(digits);
        return formatter.format(value) + UNITS[unit];
    }
}
