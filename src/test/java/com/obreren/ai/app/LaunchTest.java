/*
 * Robolectric tests that start MainActivity as the launcher would and check where it routes. With
 * no stored user, the activity finishes and starts IntroActivity. After a sign-up at the test
 * backend and granted device permissions, it stays open with the files tab selected and that tab's
 * fragment visible.
 */
package com.obreren.ai.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obreren.ai.app.ui.intro.IntroActivity;
import com.obreren.ai.app.ui.main.FilesRootFragment;
import com.obreren.ai.app.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher as Android starts it: the gate without a user, the files tab with one. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherWithoutUserOpensTheIntro() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = (MainActivity) Screens.start(new Intent(app, MainActivity.class));
        // The gate finishes MainActivity at once. The test then reads the next activity
        // Robolectric recorded as started.
        assertTrue(main.isFinishing());
        assertEquals(IntroActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherWithSignedInUserShowsTheFilesTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // nanoTime makes each run sign up a fresh address.
        TestBackend.signUp("launch" + System.nanoTime() + "@example.com", "secret123");
        Screens.grantDevicePermissions(app);
        FragmentActivity main = (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
        Screens.waitFor(() -> true, 200);
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_view);
        assertEquals(R.id.nav_files, nav.getSelectedItemId());
        // instanceof is false for null, so a missing fragment also fails this assertion.
        Fragment files = main.getSupportFragmentManager().findFragmentByTag("FOLDER_FRAGMENT_TAG");
        assertTrue(files instanceof FilesRootFragment && files.isVisible());
    }
}
