package com.obreren.ai.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.obreren.ai.app.databinding.ActivityPwdLoginBinding;
import com.obreren.ai.app.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        Screens.start(new Intent(app, MainActivity.class));
        Activity intro = Screens.follow(app);
        Screens.save(intro, dir, "1-intro.png");
        Activity login = Screens.waitForNext(app, 5000);
        Screens.save(login, dir, "2-login.png");

        // A new user signs up by e-mail: address and password, then the code from the log.
        String email = "user" + System.currentTimeMillis() + "@example.com";
        login.findViewById(R.id.button_email).performClick();
        Activity pwd = Screens.follow(app);
        ActivityPwdLoginBinding b = ActivityPwdLoginBinding.bind(
                ((ViewGroup) pwd.findViewById(android.R.id.content)).getChildAt(0));
        b.editTextCredential.setText(email);
        b.editTextPassword.setText("secret123");
        b.buttonContinue.performClick();
        Activity code = Screens.waitForNext(app, 10000);
        Screens.waitFor(() -> codeOf(email) != null, 10000);
        ((EditText) code.findViewById(R.id.edit_text_code)).setText(codeOf(email));
        Activity main = Screens.waitForNext(app, 10000);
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
}
