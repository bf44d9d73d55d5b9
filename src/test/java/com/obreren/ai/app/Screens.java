package com.obreren.ai.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a run or test does as a person would: wait for the screen to settle, look at it. */
public final class Screens {

    /** Screens start() opened in this test. */
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    private Screens() {
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on; the looper's
     * clock moves on with the time waited, so delayed posts run as they would.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File save(Activity activity, File dir, String name) throws IOException {
        return save(activity.getWindow(), dir, name);
    }

    /** Draws a window (an activity's or a dialog's) into a PNG file. */
    public static File save(Window window, File dir, String name) throws IOException {
        View root = window.getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Builds the activity the app started last, as Android would. */
    public static Activity follow(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        return start(intent);
    }

    public static Activity waitForNext(Application app, long timeoutMs) {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        return start(next[0]);
    }

    /** As Android does, an activity that finishes in onCreate is destroyed without being shown. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            if (controller.get().isFinishing()) {
                return controller.destroy().get();
            }
            OPEN.add(controller);
            return controller.start().postCreate(null).resume().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen comes back, as when the one over it closes: paused, then resumed with its fragments. */
    public static void returnTo(Activity activity) {
        for (ActivityController<? extends Activity> controller : OPEN) {
            if (controller.get() == activity) {
                controller.pause().resume();
                return;
            }
        }
        throw new AssertionError("not opened by start()");
    }

    /** Closes, newest first, the screens start() opened that are still there (TestApp, at a test's end). */
    static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            if (!OPEN.get(i).get().isDestroyed()) {
                OPEN.get(i).close();
            }
        }
        OPEN.clear();
    }

    /** What a phone that passed the permission walk-through has: permissions, Bluetooth and location on. */
    public static void grantDevicePermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }
}
