/*
 * Tests the screens behind the Me tab's rows. About is checked with its pages, crash-log sharing
 * and update check, along with cache cleaning, tutorial videos reached from the user guide's web
 * page, and the cloud sync switches. meTab signs up a new user, starts MainActivity and selects
 * the Me tab; it is public and static so other test classes can use it too. Tests that publish
 * into the backend's JSON seed rely on keepSeed and restoreSeed to save and return the file around
 * each test, and Room work goes to an I/O thread through off.
 */
package com.obreren.ai.app.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.TestBackend;
import com.obreren.ai.app.data.datastore.DataStoreManager;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.network.ApiService;
import com.obreren.ai.app.ui.main.MainActivity;
import com.obreren.ai.app.ui.web.WebJobsTest;
import com.obreren.ai.app.ui.web.WebViewActivity;
import com.obreren.ai.app.util.CrashMonitor;
import com.obreren.ai.app.util.PlayerManager;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

/** The "other" screens, opened as a signed-in user opens them from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Path seed = Path.of(System.getProperty("backend.seed"));
    private String seedText;

    @Before
    public void keepSeed() throws Exception {
        // The seed is read before every test, so restoreSeed returns it to exactly this text.
        seedText = Files.readString(seed);
    }

    /** What the operator published in a test is withdrawn after it. */
    @After
    public void restoreSeed() throws Exception {
        Files.writeString(seed, seedText);
    }

    /** The stand-in's operator adds an entry to a list in its seed, read again at each request. */
    private void publish(String list, String entry) throws Exception {
        // Reads the file's current content, not the saved copy, so several publishes in one test
        // add up.
        JsonObject s = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        s.getAsJsonArray(list).add(JsonParser.parseString(entry));
        Files.writeString(seed, s.toString());
    }

    /** Signs a new user up, starts the launcher and opens the Me tab. */
    public static FragmentActivity meTab(Application app) throws Exception {
        TestBackend.signUp("other" + System.nanoTime() + "@example.com", "secret123");
        Screens.grantDevicePermissions(app);
        FragmentActivity main = (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
        // The first-run industry prompt is skipped.
        shadowOf(app).clearNextStartedActivities();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.nav_me);
        // The About row being on screen marks the Me tab as open.
        Screens.waitFor(() -> main.findViewById(R.id.item_about).isShown(), 5000);
        return main;
    }

    /** Room refuses the main thread. */
    private static void off(Runnable work) {
        // blockingAwait holds the caller until the I/O thread finishes and rethrows its error, so
        // a failed assertion inside the runnable still fails the test.
        Completable.fromRunnable(work).subscribeOn(Schedulers.io()).blockingAwait();
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static String value(Activity a, int item) {
        // Reads the value text shown on the right of a menu row, searching only inside that row's
        // view.
        return ((TextView) a.findViewById(item).findViewById(R.id.tv_menu_value)).getText().toString();
    }

    @Test
    public void aboutShowsVersionOpensPagesSharesCrashLogAndChecksForUpdates() throws Exception {
        FragmentActivity main = meTab(app);
        main.findViewById(R.id.item_about).performClick();
        Activity about = Screens.follow(app);
        // The About page must show V1.0.0 as its version label.
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // Agreement pages open in the in-app web view, with the row's title.
        about.findViewById(R.id.item_user_agreement).performClick();
        Activity page = Screens.follow(app);
        assertTrue(page instanceof WebViewActivity);
        // The loaded URL is read from the web view's shadow, since Robolectric records the request
        // rather than rendering a page.
        assertEquals("https://docs.vendor.example/document?agreement=userAgreement",
                shadowOf(page.<WebView>findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(about.getString(R.string.about_user_agreement),
                ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        // Social links go to the system browser.
        about.findViewById(R.id.item_website).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website row sends a view intent for the site's address to the system instead of an
        // in-app page.
        assertEquals("https://www.vendor.example/", web.getDataString());

        // Without a crash there is nothing to share (external storage is mounted, as on a phone).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        about.findViewById(R.id.item_share_log).performClick();
        // With storage mounted but no log file, sharing the log only shows the no_crash_log toast.
        assertEquals(about.getString(R.string.no_crash_log), toast());
        // A crash in a background thread is written by CrashMonitor, then shared through the FileProvider.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // An empty default handler is installed before CrashMonitor registers. Once it has
            // been recorded, the thrown exception ends quietly and does not fail the run.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
            CrashMonitor.getInstance().register(app);
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("boom in the background");
            });
            crash.start();
            // join returns only after the thread has died, so its crash has been handled before
            // the log is shared.
            crash.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        about.findViewById(R.id.item_share_log).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The started intent is a chooser, and the send intent itself is in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri log = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obreren.ai.app.fileprovider", log.getAuthority());
        // Querying the URI through the content resolver checks that the provider serves the file
        // under the display name crash.log.
        try (Cursor c = app.getContentResolver().query(log, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("crash.log", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
        // The log file must contain the thrown message, so the background crash was really written
        // to it.
        assertTrue(Files.readString(CrashMonitor.getCrashFile(app).toPath()).contains("boom in the background"));

        // The stand-in knows no newer version than the app's; then its operator publishes one.
        about.findViewById(R.id.tv_updates).performClick();
        // Before anything is published, the check finds nothing newer and shows the
        // app_already_latest toast.
        Screens.waitFor(() -> about.getString(R.string.app_already_latest).equals(toast()), 5000);
        // Version 233 is newer than the app, so the second check opens the update dialog, and
        // restoreSeed removes the entry after the test.
        publish("appVersions", "{\"version\": 233, \"upgradeType\": 0, \"remark\": \"Faster sync\"}");
        about.findViewById(R.id.tv_updates).performClick();
        Screens.waitFor(() -> ((FragmentActivity) about).getSupportFragmentManager().findFragmentByTag("UpdateAppDialog") != null, 5000);
    }

    @Test
    public void cleanCacheRemovesCachesRecordingsAndLocalListsAndTheSizeDrops() throws Exception {
        FragmentActivity main = meTab(app);
        // What the phone holds: a 3 MB recording listed in Room inside a folder, and 1 MB of cache.
        AppDatabase db = App.getInstance().getDatabase();
        // The folder and record are inserted straight into Room, so cleaning can be checked to
        // empty both tables.
        Folder folder = new Folder();
        folder.name = "Work";
        off(() -> db.folderDao().insert(folder));
        Record record = new Record();
        record.title = "Meeting";
        record.fileName = "meeting.ogg";
        record.recordTime = new Date();
        off(() -> db.recordDao().insert(record));
        File audio = new File(App.getInstance().getRecordDir(), "meeting.ogg");
        // 3 << 20 is 3,145,728 bytes, and with the 1,048,576 bytes of cache below the total is 4
        // MB. That is why the About value must start with 4.
        Files.write(audio.toPath(), new byte[3 << 20]);
        Files.write(new File(app.getCacheDir(), "pages.bin").toPath(), new byte[1 << 20]);

        main.findViewById(R.id.item_about).performClick();
        Activity about = Screens.follow(app);
        Screens.waitFor(() -> value(about, R.id.item_clear_cache).startsWith("4"), 5000);
        about.findViewById(R.id.item_clear_cache).performClick();
        FragmentActivity clean = (FragmentActivity) Screens.follow(app);
        TextView size = clean.findViewById(R.id.tv_storage_size);
        // The pattern accepts 4MB, 4.0MB and 4.00MB to 4.09MB, so a few extra kilobytes held
        // elsewhere still match.
        Screens.waitFor(() -> size.getText().toString().matches("4(\\.0\\d?)?MB"), 5000);

        clean.findViewById(R.id.btn_clean_cache).performClick();
        Screens.waitFor(() -> clean.getSupportFragmentManager().findFragmentByTag("CleanCacheDialog") != null, 2000);
        DialogFragment dialog = (DialogFragment) clean.getSupportFragmentManager().findFragmentByTag("CleanCacheDialog");
        // btn_positive confirms the clean in the dialog.
        dialog.requireView().findViewById(R.id.btn_positive).performClick();
        Screens.waitFor(() -> clean.getString(R.string.clean_cache_success).equals(toast()), 5000);
        // After cleaning, only a few kilobytes or nothing may remain.
        Screens.waitFor(() -> size.getText().toString().endsWith("KB") || size.getText().toString().endsWith("0B"), 5000);
        assertFalse(audio.exists());
        // The record directory is emptied, not removed.
        assertTrue(App.getInstance().getRecordDir().isDirectory());
        assertEquals(0, db.recordDao().getAllAsync().blockingFirst().size());
        // The synchronous folder query has to go through off, because Room rejects such queries on
        // the main thread.
        off(() -> assertEquals(0, db.folderDao().getAllSync().size()));
    }

    /** An operator publishes a tutorial: a short clip beside the stand-in's seed, listed in it. */
    private void publishTutorial(String name, String file) throws Exception {
        Path clip = seed.resolveSibling(file);
        // createDirectories makes the videos subfolder that the file name includes.
        Files.createDirectories(clip.getParent());
        // ffmpeg renders a one-second 160x90 test pattern at 10 frames per second, encoded as
        // MPEG-4. Its output goes to the test console, and a non-zero exit fails the test.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=160x90:rate=10:duration=1", "-c:v", "mpeg4", clip.toString()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        publish("tutorials", "{\"name\": \"" + name + "\", \"file\": \"" + file + "\"}");
    }

    @Test
    public void tutorialVideosFromAPageAreListedFilteredAndPlayedInTheDialogAndFullScreen() throws Exception {
        publishTutorial("Pairing your recorder", "videos/pairing.mp4");
        publishTutorial("Exporting notes", "videos/export.mp4");
        FragmentActivity main = meTab(app);
        main.findViewById(R.id.item_user_guide).performClick();
        WebView guide = Screens.follow(app).findViewById(R.id.web_view);
        // The guide's web page is asked, through its script bridge, to navigate to TutorialList,
        // which starts the tutorial list activity.
        WebJobsTest.call(guide, "navigateTo", "{\"page\":\"TutorialList\"}", 1000);
        FragmentActivity tutorials = (FragmentActivity) Screens.follow(app);
        RecyclerView list = tutorials.findViewById(R.id.rv_videos);
        // At least two items are awaited: the two tutorials just published.
        Screens.waitFor(() -> list.getAdapter().getItemCount() >= 2, 5000);
        assertEquals(View.GONE, tutorials.findViewById(R.id.empty_view).getVisibility());

        // The search keeps the matching titles (after a second's pause in typing).
        ((EditText) tutorials.findViewById(R.id.et_search)).setText("EXPORT");
        // The uppercase query EXPORT matches Exporting notes, so the filter ignores case.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        // Measuring and laying out the list by hand creates its child views, so getChildAt(0)
        // returns the filtered row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("Exporting notes", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        row.performClick();
        // Idling the main looper runs the pending transaction that adds the video_player dialog.
        shadowOf(Looper.getMainLooper()).idle();
        VideoPlayerDialog dialog = (VideoPlayerDialog) tutorials.getSupportFragmentManager().findFragmentByTag("video_player");
        assertEquals("Exporting notes", ((TextView) dialog.requireView().findViewById(R.id.tv_video_title)).getText().toString());
        ExoPlayer player = PlayerManager.getInstance().getPlayer();
        // The shared player from PlayerManager holds the chosen item, whose media ID ends with the
        // published file name.
        assertTrue(player.getCurrentMediaItem().mediaId.endsWith("/export.mp4"));
        // The clip comes from the stand-in and its length is read.
        Screens.waitFor(() -> player.getDuration() > 900, 10000);

        // The player's full-screen button replaces the dialog with the fullscreen_player fragment
        // and lets the sensor choose the orientation.
        dialog.requireView().findViewById(androidx.media3.ui.R.id.exo_fullscreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tutorials.getSupportFragmentManager().findFragmentByTag("fullscreen_player").isVisible());
        assertNull(tutorials.getSupportFragmentManager().findFragmentByTag("video_player"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, tutorials.getRequestedOrientation());
        // Back leaves full screen and the dialog shows the same video again.
        tutorials.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tutorials.getSupportFragmentManager().findFragmentByTag("fullscreen_player"));
        // The dialog is looked up by tag again, because the instance held before was removed when
        // full screen opened.
        dialog = (VideoPlayerDialog) tutorials.getSupportFragmentManager().findFragmentByTag("video_player");
        assertEquals("Exporting notes", ((TextView) dialog.requireView().findViewById(R.id.tv_video_title)).getText().toString());
    }

    /** A finger on a switch: pressed while it is clicked. */
    private static void press(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    @Test
    public void cloudSyncSwitchesAreSavedAtTheStandInAndWhereTheSyncReadsThem() throws Exception {
        FragmentActivity main = meTab(app);
        ApiService api = App.getInstance().getRestAPI().apiService();
        DataStoreManager store = App.getInstance().getDataStoreManager();
        main.findViewById(R.id.item_cloud_sync).performClick();
        FragmentActivity sync = (FragmentActivity) Screens.follow(app);
        CompoundButton cloud = sync.findViewById(R.id.switch_cloud_sync);
        CompoundButton wifiOnly = sync.findViewById(R.id.switch_wifi_only);
        TextView storage = sync.findViewById(R.id.tv_cloud_storage);
        // A new Standard account: sync off, Wi-Fi only on, nothing stored of 1 GB.
        Screens.waitFor(() -> wifiOnly.isChecked() && "0B / 1GB".equals(storage.getText().toString()), 5000);
        assertFalse(cloud.isChecked());
        // A person looks at the screen first: the values onResume fetches have landed by then.
        long looked = System.currentTimeMillis() + 1000;
        Screens.waitFor(() -> System.currentTimeMillis() > looked, 2000);

        press(cloud);
        // Turning the switch on must reach the data store within 15 seconds; the next line then
        // confirms the backend saved it too.
        Screens.waitFor(() -> store.getAutoTransfer().blockingFirst(), 15000);
        assertTrue(api.getPreference().blockingGet().data.autoTransfer);
        press(wifiOnly);
        Screens.waitFor(() -> !store.getWifiOnly().blockingFirst(), 15000);
        // Turning Wi-Fi only off must leave autoTransfer on at the backend, so each switch is
        // saved on its own.
        assertFalse(api.getPreference().blockingGet().data.wifiOnly);
        assertTrue(api.getPreference().blockingGet().data.autoTransfer);

        // Opened without values (as the files tab does when Wi-Fi only blocks an upload), the
        // screen shows the stand-in's; leaving with Wi-Fi only off reports OK.
        Activity again = Screens.start(new Intent(app, CloudSyncActivity.class));
        // Opened with no extras, the screen shows the values saved by the two presses above: sync
        // on and Wi-Fi only off.
        Screens.waitFor(() -> ((CompoundButton) again.findViewById(R.id.switch_cloud_sync)).isChecked(), 5000);
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_wifi_only)).isChecked());
        ((FragmentActivity) again).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(again.isFinishing());
        // Back finishes the screen with RESULT_OK, which a caller that opened it for a result
        // reads.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
