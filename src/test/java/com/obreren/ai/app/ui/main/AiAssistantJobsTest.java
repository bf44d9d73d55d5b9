/*
 * Tests the AI tab of MainActivity with the Recordings fixture. The tab offers a single-file sheet
 * and a whole-folder sheet. Each test signs in a device and starts MainActivity with two
 * recordings, then runs the sync services by hand. It asks through a sheet repeatedly, checking
 * the refusal toast or confirmation dialog until the recordings are uploaded and transcribed.
 * Transcription is requested directly through ApiService, and the test polls the record's status.
 * The last step checks the extras of the intent that opens WebViewActivity.
 */
package com.obreren.ai.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Recordings;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.TranscriptDto;
import com.obreren.ai.app.data.entity.UpdateFolderDto;
import com.obreren.ai.app.data.network.ApiService;
import com.obreren.ai.app.ui.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/** Job 37: the AI tab asks about one recording or a whole folder before it opens the assistant. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AiAssistantJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from the App singleton, so it talks to the same backend as the screens under test.
     */
    private final ApiService api = App.getInstance().getRestAPI().apiService();

    @After
    public void tearDown() {
        // Runs after every test, pass or fail.
        Recordings.shutdown();
    }

    @Test
    public void singleFileOpensTheAssistantOnceSyncedAndTranscribed() throws Exception {
        Recordings.signInWithDevice();
        FragmentActivity main = Recordings.startMain(2);
        main.<BottomNavigationView>findViewById(R.id.bottom_navigation_view).setSelectedItemId(R.id.nav_ai_mastery);

        askAboutFirstFile(main);
        // Before any upload has run, asking about a file only shows this toast.
        Screens.waitFor(() -> "File not synced to cloud".equals(Recordings.toastText()), 3000);

        Recordings.runStartedServices();
        // Every record must reach cloudStatus 1 before the next step. Uploads can take a while, so
        // up to 20 s is allowed.
        Screens.waitFor(() -> Recordings.records().stream().allMatch(r -> r.cloudStatus == 1), 20000);
        Record record = askAboutFirstFile(main);
        DialogFragment confirm = dialog(main.getSupportFragmentManager(), "TranscriptionConfirmation");
        confirm.requireView().findViewById(R.id.btn_positive).performClick();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag on the restart intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // Transcribed (on the record's page, job 28): now the assistant opens for it.
        Record synced = Recordings.record(record.id);
        // Transcription is requested through the API with language "en-US". The test then polls
        // until the record's detail reads status 2.
        api.transcript(new TranscriptDto(synced.cloudId, synced.sessionId, true, "en-US", null, false, null,
                null, null, null, null)).blockingGet();
        Screens.waitFor(() -> api.getRecordDetail(synced.cloudId, synced.sessionId).blockingGet().data.status == 2, 10000);
        askAboutFirstFile(main);
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/assistant", web.getStringExtra(WebViewActivity.EXTRA_URL));
        // The title and id extras come from the local record that was picked, not from the cloud
        // copy.
        assertEquals(record.title, web.getStringExtra(WebViewActivity.EXTRA_TITLE));
        assertEquals(record.id.longValue(), web.getLongExtra(WebViewActivity.EXTRA_ID, 0));
    }

    @Test
    public void wholeFolderNeedsRecordingsThatAreAllTranscribed() throws Exception {
        Recordings.signInWithDevice();
        // The folder is created on the backend before MainActivity starts, so the start-up sync is
        // what brings it into the local database.
        String cloudId = api.createOrUpdateFolder(new UpdateFolderDto(null, "Meetings", "#2E90FA", "7")).blockingGet().data;
        FragmentActivity main = Recordings.startMain(2);
        // The app-start sync uploads the recordings and brings the folder in.
        Recordings.runStartedServices();
        Screens.waitFor(() -> Recordings.records().stream().allMatch(r -> r.cloudStatus == 1), 20000);
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_view);
        nav.setSelectedItemId(R.id.nav_ai_mastery);

        askAboutFolder(main);
        // The synced folder holds no recordings yet, so asking about it only shows the
        // empty-folder toast.
        Screens.waitFor(() -> app.getString(R.string.no_files_folder).equals(Recordings.toastText()), 5000);

        Record record = Recordings.records().get(0);
        Folder folder = Recordings.io(() -> App.getInstance().getDatabase().folderDao().getAllSync().get(0));
        assertEquals(cloudId, folder.cloudId);
        // The first recording is moved into the folder through the screen's own FilesViewModel,
        // and the test waits for the stored folderId to change.
        new ViewModelProvider(main).get(FilesViewModel.class)
                .moveRecord(Collections.singletonList(record.id), null, null, folder.id);
        Screens.waitFor(() -> folder.id.equals(Recordings.record(record.id).folderId), 5000);
        askAboutFolder(main);
        dialog(main.getSupportFragmentManager(), "TranscriptionConfirmation").requireView()
                .findViewById(R.id.btn_positive).performClick();
        // For a folder, confirming switches the bottom bar to the files tab instead of restarting
        // MainActivity.
        Screens.waitFor(() -> nav.getSelectedItemId() == R.id.nav_files, 2000);

        Record synced = Recordings.record(record.id);
        api.transcript(new TranscriptDto(synced.cloudId, synced.sessionId, true, "en-US", null, false, null,
                null, null, null, null)).blockingGet();
        Screens.waitFor(() -> api.getRecordDetail(synced.cloudId, synced.sessionId).blockingGet().data.status == 2, 10000);
        nav.setSelectedItemId(R.id.nav_ai_mastery);
        askAboutFolder(main);
        Intent web = next();
        assertEquals("Meetings", web.getStringExtra(WebViewActivity.EXTRA_TITLE));
        // The id extra is 7, matching the last value given to UpdateFolderDto when the folder was
        // made.
        assertEquals(7, web.getLongExtra(WebViewActivity.EXTRA_ID, 0));
        assertTrue(web.getBooleanExtra(WebViewActivity.EXTRA_IS_DIRECTORY, false));
    }

    /** Single file: the sheet starts on its first recording; returns that recording. */
    private Record askAboutFirstFile(FragmentActivity main) {
        main.findViewById(R.id.cardSingleFile).performClick();
        DialogFragment sheet = dialog(main.getSupportFragmentManager(), "SelectFileDialog");
        RecyclerView files = sheet.requireView().findViewById(R.id.rv_files);
        // The sheet lists both recordings, with the first one checked by default.
        Screens.waitFor(() -> files.getChildCount() == 2, 3000);
        assertEquals(View.VISIBLE, files.getChildAt(0).findViewById(R.id.iv_check).getVisibility());
        String title = ((TextView) files.getChildAt(0).findViewById(R.id.tv_file_title)).getText().toString();
        sheet.requireView().findViewById(R.id.btn_get_started).performClick();
        // The record is matched by the title shown in the first row; orElseThrow fails the test if
        // no title matches.
        return Recordings.records().stream().filter(r -> r.title.equals(title)).findFirst().orElseThrow();
    }

    private void askAboutFolder(FragmentActivity main) {
        main.findViewById(R.id.cardWholeFolder).performClick();
        DialogFragment sheet = dialog(main.getSupportFragmentManager(), "SelectFolderDialog");
        // Get started is clicked only once it is enabled, which happens after the sheet has
        // loaded.
        Screens.waitFor(() -> sheet.requireView().findViewById(R.id.btn_get_started).isEnabled(), 3000);
        sheet.requireView().findViewById(R.id.btn_get_started).performClick();
    }

    private Intent next() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the first one
        // found for the caller.
        Screens.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    private static DialogFragment dialog(FragmentManager fm, String tag) {
        // The wait covers both the fragment and its view, because requireView throws until the
        // dialog's view has been created.
        Screens.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null, 5000);
        return (DialogFragment) fm.findFragmentByTag(tag);
    }
}
