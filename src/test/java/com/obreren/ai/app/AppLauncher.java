package com.obreren.ai.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.obreren.ai.app.databinding.ActivityPwdLoginBinding;
import com.obreren.ai.app.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the backend stand-in, then App and the launcher MainActivity
 * under Robolectric, and goes where a new user goes — intro, login, sign-up with the code from the
 * stand-in's log — saving a screenshot of each screen it reaches. Run with
 * {@code mvn test -Dtest=AppLauncher}; screenshots go to target/screenshots (-Dscreenshots=DIR).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AppLauncher {

    static {
        TestBackend.start();
    }

    private final File dir = new File(System.getProperty("screenshots", "target/screenshots"));

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no user stored, the launcher sends the user to the intro, then to login.
        start(new Intent(app, MainActivity.class));
        Activity intro = follow(app);
        Screens.save(intro, dir, "1-intro.png");
        Activity login = waitForNext(app, 5000);
        Screens.save(login, dir, "2-login.png");

        // A new user signs up by e-mail: address and password, then the code from the log.
        String email = "user" + System.currentTimeMillis() + "@example.com";
        login.findViewById(R.id.button_email).performClick();
        Activity pwd = follow(app);
        ActivityPwdLoginBinding b = ActivityPwdLoginBinding.bind(
                ((ViewGroup) pwd.findViewById(android.R.id.content)).getChildAt(0));
        b.editTextCredential.setText(email);
        b.editTextPassword.setText("secret123");
        b.buttonContinue.performClick();
        Activity code = waitForNext(app, 10000);
        Screens.waitFor(() -> codeOf(email) != null, 10000);
        ((EditText) code.findViewById(R.id.edit_text_code)).setText(codeOf(email));
        Activity main = waitForNext(app, 10000);
        Screens.save(main, dir, "3-main-files.png");
        System.out.println("[launcher] signed up " + email + " / secret123; screenshots in " + dir.getAbsolutePath());
    }

    private static String codeOf(String email) {
        try {
            return TestBackend.lastCode(email);
        } catch (Exception e) {
            return null;
        }
    }

    /** Builds the activity the app started last, as Android would. */
    static Activity follow(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        return start(intent);
    }

    static Activity waitForNext(Application app, long timeoutMs) {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        return start(next[0]);
    }

    /** As Android does, an activity that finishes in onCreate is destroyed without being shown. */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            if (controller.get().isFinishing()) {
                return controller.destroy().get();
            }
            return controller.start().postCreate(null).resume().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What a phone that passed the permission walk-through has: permissions, Bluetooth and location on. */
    static void grantDevicePermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }
}
