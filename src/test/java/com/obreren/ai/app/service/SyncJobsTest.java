package com.obreren.ai.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Recordings;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.CloudRecord;
import com.obreren.ai.app.data.entity.TranscriptDto;
import com.obreren.ai.app.data.entity.UpdateFolderDto;
import com.obreren.ai.app.data.network.ApiService;
import com.obreren.ai.app.ui.main.FileTransferViewModel;
import com.obreren.ai.app.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Job 25: the upload and sync service the app starts, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class SyncJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own API client. It acts as another phone at the backend and reads back what the
     * service uploaded.
     */
    private final ApiService api = App.getInstance().getRestAPI().apiService();

    @After
    public void tearDown() {
        Recordings.shutdown();
    }

    @Test
    public void appStartUploadsRecordingsMakesThemPrivateAndSyncsFolders() throws Exception {
        Recordings.signInWithDevice();
        // Cloud sync switched on, on Wi-Fi; a folder made on another phone.
        App.getInstance().getDataStoreManager().saveAutoTransfer(true).blockingGet();
        Recordings.network(true);
        // The fourth argument is the folder's local id. The sync is expected to create a Room
        // folder with id 7 and the returned cloud id.
        String folderId = api.createOrUpdateFolder(new UpdateFolderDto(null, "Meetings", "#2E90FA", "7")).blockingGet().data;

        Recordings.startMain(2);
        // Robolectric does not run started services by itself. This call builds the service from
        // the first queued start and feeds it the rest.
        ServiceController<SyncForegroundService> service = Recordings.runStartedServices();
        assertEquals(1001, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("Record Sync", app.getSystemService(NotificationManager.class)
                .getNotificationChannel("sync_service").getName().toString());
        // Cloud sync is on, so every record must reach cloudStatus 2 (uploaded and made private).
        // The 20-second limit counts looper time waited.
        Screens.waitFor(() -> Recordings.records().stream().allMatch(r -> r.cloudStatus == 2), 20000);

        // Cloud records are keyed by id, so each local record is matched through its cloudId to
        // check its session and status 2 at the backend.
        Map<String, CloudRecord> cloud = api.getAllFiles().blockingGet().data.stream()
                .collect(Collectors.toMap(c -> c.id, c -> c));
        for (Record r : Recordings.records()) {
            assertEquals(r.sessionId, cloud.get(r.cloudId).sessionId);
            assertEquals(Short.valueOf((short) 2), cloud.get(r.cloudId).status);
        }
        List<Folder> folders = Recordings.io(() -> App.getInstance().getDatabase().folderDao().getAllSync());
        assertEquals(1, folders.size());
        assertEquals(folderId, folders.get(0).cloudId);
        assertEquals("Meetings", folders.get(0).name);
        assertEquals(Long.valueOf(7), folders.get(0).id);
        // With nothing left to do the service ends itself.
        Screens.waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 5000);
    }

    @Test
    public void tappingTheCloudIconUploadsWithProgressAndMakesThatOnePrivate() throws Exception {
        Recordings.signInWithDevice();
        FragmentActivity main = Recordings.startMain(2);
        // This is the activity-scoped view model the screen itself uses, so its progress LiveData
        // reports this upload.
        FileTransferViewModel transfer = new ViewModelProvider(main).get(FileTransferViewModel.class);
        List<String> progress = new ArrayList<>();
        // Each entry pairs the upload's key with a percent. A finished upload of the asked record
        // appears as its sn, "_", its sessionId, then "=100".
        transfer.uploadProgress.observeForever(p -> progress.add(transfer.uploadSnSessionId.getValue() + "=" + p));
        Record asked = Recordings.records().get(0);
        Record other = Recordings.records().get(1);
        RecyclerView list = main.findViewById(R.id.rv_knowledge);
        Recordings.row(list, asked.title).findViewById(R.id.iv_cloud_status).performClick();
        // The tap's service start may arrive only after an idle. Starts are therefore delivered on
        // every poll until the record is flagged manualUploadRequested.
        Screens.waitFor(() -> {
            Recordings.runStartedServices();
            return Recordings.record(asked.id).manualUploadRequested;
        }, 5000);
        // Asked for and not yet uploaded: the row shows a progress circle instead of the icon.
        Screens.waitFor(() -> Recordings.row(list, asked.title).findViewById(R.id.progress_circle).getVisibility() == View.VISIBLE, 5000);
        // Only the tapped record is made private. The other is uploaded by the app-start sync but
        // stays at 1, because cloud sync is off.
        Screens.waitFor(() -> Recordings.record(asked.id).cloudStatus == 2 && Recordings.record(other.id).cloudStatus == 1, 20000);
        assertTrue(progress.toString(), progress.contains(asked.sn + "_" + asked.sessionId + "=100"));
        Screens.waitFor(() -> Recordings.row(list, asked.title).findViewById(R.id.iv_cloud_status).getVisibility() == View.GONE
                && Recordings.row(list, asked.title).findViewById(R.id.progress_circle).getVisibility() == View.GONE, 5000);
        // Cloud sync is off, so the other recording is uploaded but not made private.
        assertEquals(View.VISIBLE, Recordings.row(list, other.title).findViewById(R.id.iv_cloud_status).getVisibility());
    }

    @Test
    public void wifiOnlyBlocksUploadsOffWifiAndAsksBeforeUsingMobileData() throws Exception {
        Recordings.signInWithDevice();
        App.getInstance().getDataStoreManager().saveAutoTransfer(true).blockingGet();
        App.getInstance().getDataStoreManager().saveWifiOnly(true).blockingGet();
        Recordings.network(false);
        FragmentActivity main = Recordings.startMain(2);
        Record asked = Recordings.records().get(0);
        View cloudIcon = Recordings.row(main.findViewById(R.id.rv_knowledge), asked.title).findViewById(R.id.iv_cloud_status);
        cloudIcon.performClick();
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("WifiOnlyBlockedDialog") != null, 3000);
        // Only the app's own sync starts are there, no upload asked for this recording.
        Intent started;
        // Drains and checks every queued start. None may carry the priority-record extra that a
        // tap's upload would add.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertFalse(started.hasExtra("extra_priority_record_id"));
        }

        // On Wi-Fi the tap starts the upload; Wi-Fi drops while it runs.
        Recordings.network(true);
        cloudIcon.performClick();
        // peek leaves the start in the queue, so runStartedServices still delivers it.
        Screens.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 3000);
        Recordings.runStartedServices();
        Recordings.network(false);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Each registered callback is told the network was lost. The list is copied first, so a
        // callback that unregisters itself does not disturb the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onLost(cm.getActiveNetwork());
        }
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("UseCellularDataDialog") != null, 5000);
        // The interrupted upload leaves every record at cloudStatus 0 while the dialog waits for
        // an answer.
        assertTrue(Recordings.records().stream().allMatch(r -> r.cloudStatus == 0));

        // "Continue" goes on over mobile data, this once.
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UseCellularDataDialog"))
                .requireView().findViewById(R.id.btn_positive).performClick();
        Screens.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 3000);
        Recordings.runStartedServices();
        // With mobile data allowed once, the upload finishes, and auto transfer makes both records
        // private.
        Screens.waitFor(() -> Recordings.records().stream().allMatch(r -> r.cloudStatus == 2), 20000);
    }

    @Test
    public void cloudChangesAreReconciledIntoTheList() throws Exception {
        Recordings.signInWithDevice();
        Recordings.startMain(2);
        Recordings.runStartedServices();
        // Cloud sync stays off here, so the app-start sync only uploads: every record settles at
        // cloudStatus 1.
        Screens.waitFor(() -> Recordings.records().stream().allMatch(r -> r.cloudStatus == 1), 20000);
        // Transcribed meanwhile on another phone.
        Record done = Recordings.records().get(0);
        // The transcript is requested directly at the backend, as another phone would do. The
        // local record does not change until the next sync.
        api.transcript(new TranscriptDto(done.cloudId, done.sessionId, true, "en-US", null, false, null,
                null, null, null, null)).blockingGet();
        Screens.waitFor(() -> api.getRecordDetail(done.cloudId, done.sessionId).blockingGet().data.status == 2, 10000);

        // A new launch of the main screen queues a fresh sync start. That sync brings the
        // backend's status 2 into the record's data field.
        FragmentActivity main = (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
        Screens.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 10000);
        Recordings.runStartedServices();
        Screens.waitFor(() -> "2".equals(Recordings.record(done.id).data), 10000);
        RecyclerView list = main.findViewById(R.id.rv_knowledge);
        // The list row then shows the tick once it is redrawn.
        Screens.waitFor(() -> Recordings.row(list, done.title).findViewById(R.id.iv_status_tick).getVisibility() == View.VISIBLE, 5000);
    }
}
