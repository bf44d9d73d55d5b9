/*
 * Formats byte counts as readable sizes in steps of 1024, up to PB.
 */
package com.obreren.ai.app.util;

import java.util.Locale;

public class FileSizeUtils {
    public static final String[] DICTIONARY = {"B", "KB", "MB", "GB", "TB", "PB"};

    /**
     * 格式化文件大小为 KB, MB, GB, TB, etc.
     */
    public static String format(long size, int decimalDigits) {
        return format(size, decimalDigits, 0);
    }

    /**
     * 格式化文件大小为 KB, MB, GB, TB, etc.
     */
    public static String format(long size, int decimalDigits, int minUnit) {
        int index = 0;
        minUnit = Math.min(minUnit, DICTIONARY.length - 1);
        minUnit = Math.max(0, minUnit);
        double dSize = (double) size;
        // minUnit, clamped to 0..5, forces at least that many divisions, and the loop below keeps
        // dividing while the value is 1024 or more. For example, 1536 bytes with one digit gives
        // "1.5 KB".
        for (; index < minUnit; index++) {
            dSize /= 1024.0;
        }
        while (dSize >= 1024 && index < DICTIONARY.length - 1) {
            dSize /= 1024.0;
            index++;
        }

        return String.format(Locale.getDefault(), "%." + decimalDigits + "f %s", dSize, DICTIONARY[index]);
    }

    /**
     * Takes a size in KB. Below 1 it shows "1 KB", and below 1024 it shows whole KB, e.g. 500
     * gives "500 KB". Otherwise it shows MB or larger with one decimal, e.g. 2048 gives "2.0 MB".
     */
    public static String f(long size) {
        if(size < 1){
            return "1 KB";
        }
        if(size < 1024)
            return format(size * 1024, 0, 1);
        return format(size * 1024, 1, 2);
    }
}
