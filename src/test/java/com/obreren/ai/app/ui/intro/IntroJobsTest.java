/*
 * Checks the launch gate by starting MainActivity under Robolectric and following each activity it
 * starts. With no access token, the intro shows its brand page, then its product page, then hands
 * over to login. A fresh account without device permissions gets the permission walk-through. With
 * permissions already granted, the industry prompt appears once and a later start lands on the
 * files tab. The @Before method clears the shared settings store so each test begins signed out.
 */
package com.obreren.ai.app.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.TestBackend;
import com.obreren.ai.app.data.datastore.DataStoreManager;
import com.obreren.ai.app.ui.login.LoginActivity;
import com.obreren.ai.app.ui.main.MainActivity;
import com.obreren.ai.app.ui.preference.IndustryLabelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Job 1, the launch gate: intro and login without a user, permissions, then the industry prompt once. */
@RunWith(RobolectricTestRunner.class)
public class IntroJobsTest {

    /**
     * Robolectric's application, used to start activities and to read the queue of activities they
     * start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The settings store outlives a test; each starts with no one signed in. */
    @Before
    public void noOneSignedIn() {
        // Blocks until the store is cleared, then waits for the access token to read as empty
        // before any test starts MainActivity.
        DataStoreManager store = App.getInstance().getDataStoreManager();
        store.clearAll().blockingGet();
        Screens.waitFor(() -> store.getAccessToken().isEmpty(), 2000);
    }

    @Test
    public void withoutTokenTheIntroShowsBrandThenProductThenLogin() {
        // Without a token, main forwards to the intro, and follow returns that started activity.
        Screens.start(new Intent(app, MainActivity.class));
        Activity intro = Screens.follow(app);
        assertTrue(intro instanceof IntroActivity);
        View brand = intro.findViewById(R.id.brandContainer);
        View product = intro.findViewById(R.id.productContainer);
        assertEquals(View.VISIBLE, brand.getVisibility());
        assertEquals(View.GONE, product.getVisibility());
        // After 1.2 s on the main looper the brand page gives way to the product page, and nothing
        // has been started yet.
        shadowOf(intro.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.GONE, brand.getVisibility());
        assertEquals(View.VISIBLE, product.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The product page stays 2 s, then login replaces the task.
        Activity login = Screens.waitForNext(app, 5000);
        assertTrue(login instanceof LoginActivity);
        // The intro finishes as login starts, so login replaces it rather than stacking on top.
        assertTrue(intro.isFinishing());
        // Every sign-in route is visible, and the disclaimer text names the user agreement.
        for (int id : new int[]{R.id.view_pager, R.id.button_google, R.id.button_phone, R.id.button_email}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        TextView disclaimer = login.findViewById(R.id.text_view_disclaimer);
        assertTrue(disclaimer.getText().toString().contains(login.getString(R.string.user_agreement)));
        // The agreement links are drawn white, so the screen under them must not be.
        View screen = ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // Reads the first child of the content view as the screen; the cast expects its background
        // to be a plain color.
        assertNotEquals(Color.WHITE, ((ColorDrawable) screen.getBackground()).getColor());
    }

    @Test
    public void withTokenButNoPermissionsTheWalkThroughOpensAndLetsGoOnlyWhenAllIsOn() throws Exception {
        // A unique address on each run gives a fresh account, which leaves a token but no device
        // permissions.
        TestBackend.signUp("gate" + System.nanoTime() + "@example.com", "secret123");
        Screens.start(new Intent(app, MainActivity.class));
        // Main opens the walk-through, then (first entry) the industry prompt; the newest comes first here.
        assertEquals(IndustryLabelActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With the industry prompt taken off the queue first, follow yields the walk-through.
        Activity check = Screens.follow(app);
        assertTrue(check instanceof PermissionCheckActivity);
        assertNotNull(check.findViewById(R.id.text_title));
        assertNotNull(check.findViewById(R.id.row_location));

        // Continue while permissions are missing shows the required-features toast and keeps the
        // screen open.
        check.findViewById(R.id.button_continue).performClick();
        assertFalse(check.isFinishing());
        assertEquals(check.getString(R.string.permission_required_features),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

        // A tap on the Bluetooth row asks for the Bluetooth permissions first; the user allows
        // everything, and the row then shows as done.
        check.findViewById(R.id.row_bluetooth).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(check).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.BLUETOOTH_CONNECT));
        // The app-level grant makes later permission checks pass, and the callback receives
        // all-granted results matching the request in length.
        Screens.grantDevicePermissions(app);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        check.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Back from the system dialog, the screen resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(check);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(check);
        // White text on the Bluetooth row marks it as done.
        assertEquals(check.getColor(R.color.white),
                ((TextView) check.findViewById(R.id.text_bluetooth)).getCurrentTextColor());

        check.findViewById(R.id.button_continue).performClick();
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void firstEntryAsksForTheIndustryOnceThenTheFilesTabShows() throws Exception {
        TestBackend.signUp("first" + System.nanoTime() + "@example.com", "secret123");
        // Permissions are granted before start, so the industry prompt is the first screen
        // followed.
        Screens.grantDevicePermissions(app);
        Screens.start(new Intent(app, MainActivity.class));
        Activity industry = Screens.follow(app);
        assertTrue(industry instanceof IndustryLabelActivity);
        // The wait makes sure the prompt has stored its shown flag before the skip.
        Screens.waitFor(() -> App.getInstance().getDataStoreManager().isIndustryShown().blockingFirst(false), 2000);
        // The user skips the prompt.
        ((MaterialToolbar) industry.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_skip, 0);
        assertTrue(industry.isFinishing());

        // Next start: no prompt, the files tab.
        FragmentActivity main = (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
        // Because the flag is stored, the second start opens nothing else and shows the files tab
        // with its folder fragment visible.
        assertNull(shadowOf(app).getNextStartedActivity());
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_view);
        assertEquals(R.id.nav_files, nav.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FOLDER_FRAGMENT_TAG").isVisible());
    }
}
