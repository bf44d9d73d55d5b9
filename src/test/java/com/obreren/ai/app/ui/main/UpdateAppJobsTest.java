/*
 * Checks the update prompt that appears when the main screen starts, by adding a release to the
 * backend's JSON seed file before launch and restoring the file afterwards. Setup signs up a fresh
 * user, marks the industry prompt as shown and grants device permissions. publishAndStart writes a
 * small file beside the seed, appends version 233 with the requested upgradeType to appVersions,
 * then launches MainActivity and waits for the UpdateAppDialog and its view. The first test also
 * launches once before publishing, to prove that no dialog appears without a newer release.
 */
package com.obreren.ai.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.TestBackend;
import com.obreren.ai.app.data.datastore.DataStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

/** Job 8: the update prompt on start, from the version the stand-in's operator published. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The path comes from the backend.seed system property; if that property is absent, Path.of
     * receives null and construction of the test class fails.
     */
    private final Path seed = Path.of(System.getProperty("backend.seed"));
    private String seedText;

    @Before
    public void signedIn() throws Exception {
        // Keeping the untouched seed text lets the After method restore it, so no published
        // release leaks into later tests.
        seedText = Files.readString(seed);
        DataStoreManager store = App.getInstance().getDataStoreManager();
        // Clearing the store first removes any user or flag left by an earlier test; blockingGet
        // makes the clear finish before sign-up starts.
        store.clearAll().blockingGet();
        // The nanoTime suffix gives each run a distinct address, so repeated sign-ups against the
        // same backend do not collide.
        TestBackend.signUp("upd" + System.nanoTime() + "@example.com", "secret123");
        // Marking the industry prompt as already shown keeps it from opening over the main screen.
        store.setIndustryShown().blockingGet();
        Screens.grantDevicePermissions(app);
    }

    @After
    public void withdrawTheRelease() throws Exception {
        Files.writeString(seed, seedText);
    }

    @Test
    public void aNewerVersionIsOfferedWithItsDownloadAndNoneOtherwise() throws Exception {
        FragmentActivity current = (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
        // A full second must pass before the absence check; the 2000 ms argument only bounds the
        // wait. Checking any sooner could pass merely because the dialog had not arrived yet.
        long until = System.currentTimeMillis() + 1000;
        Screens.waitFor(() -> System.currentTimeMillis() > until, 2000);
        assertNull(current.getSupportFragmentManager().findFragmentByTag("UpdateAppDialog"));

        DialogFragment dialog = publishAndStart(0);
        View view = dialog.requireView();
        // The published version 233 appears as V2.3.3, so the number reached the dialog and was
        // formatted with a V prefix and dots between its digits.
        assertEquals("V2.3.3", ((TextView) view.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("Faster sync", ((TextView) view.findViewById(R.id.tv_remark)).getText().toString());
        view.findViewById(R.id.btn_update).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The update button fires a view intent, and its URL must begin with the recorder.api.url
        // property followed by download/.
        assertTrue(download.getDataString().startsWith(System.getProperty("recorder.api.url") + "download/"));
        view.findViewById(R.id.tv_maybe_later).performClick();
        // Maybe later dismisses the dialog; getDialog returning null shows it has been torn down.
        Screens.waitFor(() -> dialog.getDialog() == null, 2000);
    }

    @Test
    public void aForcedUpdateCannotBePutOff() throws Exception {
        DialogFragment dialog = publishAndStart(1);
        // With upgradeType 1 the dialog cannot be cancelled, and both the close button and maybe
        // later are hidden.
        assertFalse(dialog.isCancelable());
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.tv_maybe_later).getVisibility());
    }

    /** The operator adds release 233 (the app is 232) to the seed; the app then starts. */
    private DialogFragment publishAndStart(int upgradeType) throws Exception {
        // A three-byte file is written beside the seed under the name given in the release's file
        // field, so the entry names a file that exists.
        Files.write(seed.resolveSibling("app-233.apk"), new byte[]{1, 2, 3});
        // The release is added to the text saved in setup, not to the file's current content, so
        // each call starts from the original seed.
        JsonObject json = JsonParser.parseString(seedText).getAsJsonObject();
        JsonObject release = new JsonObject();
        release.addProperty("version", 233);
        release.addProperty("upgradeType", upgradeType);
        release.addProperty("remark", "Faster sync");
        release.addProperty("file", "app-233.apk");
        json.getAsJsonArray("appVersions").add(release);
        Files.writeString(seed, json.toString());

        FragmentActivity main = (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
        // The dialog is added asynchronously after start, so its tag is polled for up to ten
        // seconds. The fragment's view is then awaited separately, because it can be attached
        // before it is inflated.
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("UpdateAppDialog") != null, 10000);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UpdateAppDialog");
        Screens.waitFor(() -> dialog.getView() != null, 2000);
        return dialog;
    }
}
