package com.obreren.ai.app;

import java.io.File;

/**
 * Folders under the app's storage. They are set by App.onCreate, before any screen or service
 * reads them.
 */
public final class Constants {

    /** OkHttp's disk cache. */
    public static File HTTP_DIR;

    /** Photos taken or picked for a recording's marks. */
    public static File IMAGE_DIR;

    /** Files downloaded or exported for sharing; the FileProvider shares this folder. */
    public static File SHARE_DIR;

    private Constants() {
    }

    static void init(File cacheDir, File filesDir) {
        HTTP_DIR = new File(cacheDir, "http");
        IMAGE_DIR = mkdirs(new File(filesDir, "images"));
        SHARE_DIR = mkdirs(new File(cacheDir, "share"));
    }

    private static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }
}
