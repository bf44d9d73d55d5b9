/*
 * Walks the permission screen through one run on a device with nothing granted and both Bluetooth
 * and location off. Robolectric records each permission request as an activity started for result
 * with the platform's REQUEST_PERMISSIONS action. The answer helper takes the newest such request,
 * fakes the user's reply and delivers it between a pause and a resume, while next skips started
 * screens of the other kind. The test checks the fixed order: Bluetooth permissions, location
 * permissions, the Bluetooth switch, then location settings. Continue finishes only once every row
 * has turned white.
 */
package com.obreren.ai.app.ui.intro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.TestBackend;
import com.obreren.ai.app.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Job 74: the walk-through asks for one missing thing at a time, in a fixed order. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckJobsTest {

    /**
     * The action and extras of the platform's permission request intent, used to tell dialogs
     * apart from other screens and to build their results.
     */
    private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * The system's permission dialog for the newest request: the screen pauses, the user answers,
     * the dialog's result comes back, the screen resumes. Returns what was asked for.
     */
    private String[] answer(Activity check, int result) {
        // If no permission request is queued, next returns null and the extra read below throws.
        Intent dialog = next(shadowOf(check), true);
        String[] asked = dialog.getStringArrayExtra(NAMES);
        instrumentation.callActivityOnPause(check);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application before the result arrives lets the screen's own
            // permission checks see the new state on resume.
            shadowOf(app).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        shadowOf(check).receiveResult(dialog, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, asked).putExtra(RESULTS, results));
        instrumentation.callActivityOnResume(check);
        return asked;
    }

    /** The next screen opened for a result: a permission dialog or another system screen. */
    private static Intent next(ShadowActivity shadow, boolean permissionDialog) {
        // Consumes the queue as it goes, so a non-matching screen met before the match is dropped;
        // returns null once the queue is empty.
        ShadowActivity.IntentForResult next;
        while ((next = shadow.getNextStartedActivityForResult()) != null) {
            if (REQUEST.equals(next.intent.getAction()) == permissionDialog) {
                return next.intent;
            }
        }
        return null;
    }

    private static int color(Activity a, int text) {
        return ((TextView) a.findViewById(text)).getCurrentTextColor();
    }

    @Test
    public void rowsAskInOrderAndADenialStopsTheChain() throws Exception {
        // A unique address on each run gives a fresh, signed-in account.
        TestBackend.signUp("walk" + System.nanoTime() + "@example.com", "secret123");
        // A phone with nothing granted, Bluetooth and location off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Screens.start(new Intent(app, MainActivity.class));
        shadowOf(app).getNextStartedActivity(); // the industry prompt, started after the walk-through
        Activity check = Screens.follow(app);
        ShadowActivity shadow = shadowOf(check);
        // Emptied so that later reads of the queue only see what taps on this screen start.
        while (shadow.getNextStartedActivityForResult() != null) {
            // what Main started before, seen here too
        }
        // White text marks a row as done.
        int white = check.getColor(R.color.white);

        // Bluetooth permissions first; a denial asks nothing more.
        check.findViewById(R.id.row_location).performClick();
        // Even a tap on the location row asks first for BLUETOOTH_SCAN and BLUETOOTH_CONNECT; once
        // denied, nothing further is queued.
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                answer(check, PackageManager.PERMISSION_DENIED));
        assertNull(shadow.getNextStartedActivityForResult());

        // Tapped again and allowed: location permissions next, then Bluetooth switched on.
        check.findViewById(R.id.row_bluetooth).performClick();
        // This answer grants the Bluetooth pair, and the location pair is asked for right after.
        answer(check, PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                answer(check, PackageManager.PERMISSION_GRANTED));
        // Next comes the Bluetooth enable request. The row stays non-white while the adapter is
        // off, and the adapter is switched on before the result so the screen sees it.
        Intent enable = next(shadow, false);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        assertNotEquals(white, color(check, R.id.text_bluetooth));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadow.receiveResult(enable, Activity.RESULT_OK, null);

        // Last, the location service, in the system settings.
        Intent settings = next(shadow, false);
        // Continue stays blocked while both location providers are off.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        check.findViewById(R.id.button_continue).performClick();
        assertFalse(check.isFinishing());
        instrumentation.callActivityOnPause(check);
        // Turning on the network provider alone is enough, and the settings screen's
        // RESULT_CANCELED does not stop it; on resume both rows are white.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        instrumentation.callActivityOnResume(check);
        assertEquals(white, color(check, R.id.text_bluetooth));
        assertEquals(white, color(check, R.id.text_location));

        // With all four in place, continue finishes with RESULT_OK.
        check.findViewById(R.id.button_continue).performClick();
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
