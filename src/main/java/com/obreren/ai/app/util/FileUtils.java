/*
 * Copies bytes from app assets or from a Uri into a local File, and derives display names and
 * lowercase extensions from Uri metadata or MIME types. Both copy methods stream through a buffer
 * of the same size and turn any failure into an unchecked RuntimeException, so callers never
 * handle checked IO errors. The name helpers work independently: getDisplayName resolves a name,
 * and stripExtension and getExtensionFromDisplayName split such a name at its last dot.
 */
package com.obreren.ai.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class FileUtils {
    /**
     * Chunk size for both copy loops: 8 * 1024 = 8192 bytes per read.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    public static void copyAssetToFile(Context context, String assetPath, File targetFile, boolean overwrite) {
        // An existing target is left untouched unless overwrite is true; with overwrite,
        // FileOutputStream truncates it before writing.
        if (targetFile.exists() && !overwrite) {
            return;
        }
        try (InputStream inputStream = context.getAssets().open(assetPath);
             OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            // read reports how many bytes it actually filled, which can be fewer than the buffer
            // holds, so only that many are written; -1 marks end of stream.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void copyUriToFile(ContentResolver contentResolver, Uri sourceUri, File targetFile) {
        try (InputStream inputStream = contentResolver.openInputStream(sourceUri);
             OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile))) {
            // openInputStream can return null; the output stream is already open at this point, so
            // the target file exists, possibly empty, when this throws.
            if (inputStream == null) {
                throw new IllegalStateException("Unable to open input stream");
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String getDisplayName(ContentResolver contentResolver, Uri uri) {
        // The result is never null; an empty string means no name could be found.
        String displayName = "";
        String scheme = uri.getScheme();
        if ("content".equalsIgnoreCase(scheme)) {
            try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndex returns -1 when the provider omits the column, so the index
                    // is checked before reading.
                    int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0) {
                        String name = cursor.getString(idx);
                        displayName = name != null ? name : "";
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            String lastPathSegment = uri.getLastPathSegment();
            displayName = lastPathSegment != null ? lastPathSegment : "";
        }
        return displayName;
    }

    public static String stripExtension(@NonNull String displayName) {
        int dotIndex = displayName.lastIndexOf('.');
        // dotIndex > 0 keeps names that only begin with a dot: ".nomedia" is returned unchanged,
        // while "song.v2.mp3" becomes "song.v2".
        if (dotIndex > 0) {
            return displayName.substring(0, dotIndex);
        }
        return displayName;
    }

    @NonNull
    public static String getExtensionFromDisplayName(@NonNull String displayName) {
        int dotIndex = displayName.lastIndexOf('.');
        // Needs at least one character before and after the last dot: "Voice.M4A" gives "m4a",
        // while "file." and ".wav" give "".
        if (dotIndex > 0 && dotIndex < displayName.length() - 1) {
            return displayName.substring(dotIndex + 1).toLowerCase();
        }
        return "";
    }

    @NonNull
    public static String mimeToExtension(@Nullable String mimeType) {
        if (mimeType == null) {
            return "";
        }
        // The type is trimmed and lowercased with Locale.ROOT, so " Audio/MPEG " maps to "mp3";
        // any unlisted type returns "".
        switch (mimeType.trim().toLowerCase(Locale.ROOT)) {
            case "audio/wav":
            case "audio/wave":
            case "audio/x-wav":
            case "audio/x-pn-wav":
                return "wav";
            case "audio/mp3":
            case "audio/mpeg":
                return "mp3";
            case "audio/m4a":
            case "audio/x-m4a":
            case "audio/mp4":
                return "m4a";
            default:
                return "";
        }
    }
}
