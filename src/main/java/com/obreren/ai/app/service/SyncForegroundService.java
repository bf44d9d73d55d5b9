/*
 * Hosts record and folder syncing in an Android foreground service. The static launchers put flags
 * into the start intent. onStartCommand reads those flags, creates one RecordSyncManager and one
 * FolderSyncManager on first use, and picks one record-sync mode: cellular bypass first, then a
 * priority record, then a plain sync, followed by folder sync when requested. Both managers call
 * tryStopSelf when they finish, and the service stops only once neither reports activity. Losing
 * Wi-Fi during a Wi-Fi-only record sync cancels it and broadcasts ACTION_WIFI_REQUIRED, and a
 * change of user id cancels all work.
 */
package com.obreren.ai.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.AppDatabase;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import timber.log.Timber;

/**
 * Foreground service that runs record upload and folder sync in the background.
 * Auto-stops after all work is done. Use static {@link #start} to launch.
 */
public class SyncForegroundService extends Service {

    private static final String CHANNEL_ID = "sync_service";
    private static final int NOTIFICATION_ID = 1001;
    private static final String EXTRA_SYNC_RECORDS = "extra_sync_records";
    private static final String EXTRA_SYNC_FOLDERS = "extra_sync_folders";
    private static final String EXTRA_PRIORITY_RECORD_ID = "extra_priority_record_id";
    private static final String EXTRA_ALLOW_CELLULAR = "extra_allow_cellular";

    /**
     * Progress broadcasts from RecordSyncManager use this action with the two extras below.
     */
    public static final String ACTION_UPLOAD_PROGRESS = "com.ai.zy.recpoint.app.action.UPLOAD_PROGRESS";
    public static final String ACTION_WIFI_REQUIRED = "com.ai.zy.recpoint.app.action.WIFI_REQUIRED";
    public static final String EXTRA_SN_SESSION_ID = "extra_sn_session_id";
    public static final String EXTRA_PROGRESS_PERCENT = "extra_progress_percent";


    private final CompositeDisposable disposables = new CompositeDisposable();
    private RecordSyncManager recordSyncManager;
    private FolderSyncManager folderSyncManager;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * The user stream first emits the current user, so that first value only sets this flag; later
     * distinct ids count as a real switch.
     */
    private boolean userChanged = false;

    // ---------- Static launchers ----------

    public static void start(Context context) {
        start(context, true, true);
    }

    public static void start(Context context, boolean syncRecords, boolean syncFolders) {
        Intent intent = new Intent(context, SyncForegroundService.class);
        intent.putExtra(EXTRA_SYNC_RECORDS, syncRecords);
        intent.putExtra(EXTRA_SYNC_FOLDERS, syncFolders);
        // On Android O and later a service started this way must call startForeground soon;
        // onCreate does that.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Priority start: record upload first, folder sync skipped.
     */
    public static void startPriority(Context context, long recordId) {
        // A positive id is required; onStartCommand ignores values of zero or less.
        Intent intent = new Intent(context, SyncForegroundService.class);
        intent.putExtra(EXTRA_PRIORITY_RECORD_ID, recordId);
        intent.putExtra(EXTRA_SYNC_RECORDS, true);
        intent.putExtra(EXTRA_SYNC_FOLDERS, false);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Bypass Wi-Fi restriction for one-shot record upload only.
     */
    public static void startAllowCellular(Context context) {
        // No records or folders flags are set here, so onStartCommand falls back to its defaults
        // of true for both, and folder sync also runs.
        Intent intent = new Intent(context, SyncForegroundService.class);
        intent.putExtra(EXTRA_ALLOW_CELLULAR, true);
        ContextCompat.startForegroundService(context, intent);
    }

    // ---------- Lifecycle ----------

    @Override
    public void onCreate() {
        // The notification is posted before any intent is handled, so the foreground deadline is
        // met even when onStartCommand aborts.
        super.onCreate();
        createChannel();
        Notification notification = buildNotification();
        startForeground(NOTIFICATION_ID, notification);
        listenUser();
        registerNetworkCallback();
    }

    private void registerNetworkCallback() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return;

        // Only Wi-Fi networks are tracked, so onLost fires when a Wi-Fi network goes away.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                onWifiLost();
            }
        };
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    private void unregisterNetworkCallback() {
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    /**
     * Called when Wi-Fi connection is lost. If wifiOnly is enabled and a Wi-Fi-only upload
     * (no cellular bypass) is in progress, cancel it immediately and notify the UI.
     */
    private void onWifiLost() {
        // Reads the current Wi-Fi-only setting once; cancelling needs Wi-Fi-only on, no cellular
        // bypass, and a running or queued record sync.
        disposables.add(
                App.getInstance().getDataStoreManager().getWifiOnly()
                        .firstOrError()
                        .subscribe(wifiOnly -> {
                            if (wifiOnly && recordSyncManager != null
                                    && !recordSyncManager.tempAllowCellular()
                                    && recordSyncManager.isSyncing()) {
                                Timber.d("Wi-Fi lost while wifiOnly enabled — canceling upload");
                                recordSyncManager.cancel();
                                LocalBroadcastManager.getInstance(this)
                                        .sendBroadcast(new Intent(ACTION_WIFI_REQUIRED));
                            }
                        })
        );
    }

    /**
     * distinctUntilChanged keeps repeated emissions of the same id from stopping work.
     */
    private void listenUser() {
        disposables.add(
                App.getInstance().getDataStoreManager().getUser()
                        .map(user -> user.id)
                        .distinctUntilChanged()
                        .subscribeOn(Schedulers.io())
                        .subscribe(userId -> {
                            if (userChanged) {
                                Timber.i("User changed, canceling ongoing sync tasks.");
                                stopSyncTasks();
                                tryStopSelf();
                            }
                            userChanged = true;
                        }, error -> {
                            Timber.e(error, "Error observing user for SyncForegroundService");
                        })
        );
    }

    private void stopSyncTasks() {
        // This also disposes the user and Wi-Fi subscriptions held in the same container, so after
        // a user change no further changes are observed.
        disposables.clear();
        if (recordSyncManager != null) {
            recordSyncManager.cancel();
        }
        if (folderSyncManager != null) {
            folderSyncManager.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is handled as a full records-and-folders sync.
        boolean syncRecords = intent == null || intent.getBooleanExtra(EXTRA_SYNC_RECORDS, true);
        boolean syncFolders = intent == null || intent.getBooleanExtra(EXTRA_SYNC_FOLDERS, true);
        // -1 means "no priority record".
        long priorityRecordId = intent != null ? intent.getLongExtra(EXTRA_PRIORITY_RECORD_ID, -1) : -1;
        boolean allowCellular = intent != null && intent.getBooleanExtra(EXTRA_ALLOW_CELLULAR, false);

        AppDatabase db = App.getInstance().getDatabase();
        File rDir = App.getInstance().getRecordDir();
        // Without a database or record directory nothing can run, so the service tries to stop
        // right away.
        if (db == null || rDir == null) {
            Timber.w("Database or RecordDir not ready, aborting sync.");
            tryStopSelf();
            return START_NOT_STICKY;
        }

        // The managers are reused across start commands, so a repeated start goes through
        // RecordSyncManager's own queuing instead of a second pipeline.
        if (recordSyncManager == null) {
            recordSyncManager = new RecordSyncManager(this, db, rDir);
            recordSyncManager.setOnFinished(this::tryStopSelf);
        }
        if (folderSyncManager == null) {
            folderSyncManager = new FolderSyncManager(db);
            folderSyncManager.setOnFinished(this::tryStopSelf);
        }

        // At most one record-sync mode runs per command, in this order of precedence.
        if (allowCellular) {
            recordSyncManager.sync(true, null);
        } else if (priorityRecordId > 0) {
            recordSyncManager.sync(null, priorityRecordId);
        } else if (syncRecords) {
            recordSyncManager.sync(null, null);
        }

        if (syncFolders) {
            folderSyncManager.sync();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    // ---------- Notification ----------

    private Notification buildNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Synchronizing recordings")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private void createChannel() {
        // Notification channels exist only from Android O on; older versions use the builder's
        // priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Record Sync",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    private void tryStopSelf() {
        // Either manager still active keeps the service alive; its own onFinished callback will
        // call this again.
        if (recordSyncManager != null && recordSyncManager.isSyncing()) return;
        if (folderSyncManager != null && folderSyncManager.isSyncing()) return;
        // true removes the ongoing notification together with the foreground state.
        stopForeground(true);
        stopSelf();
    }


    @Override
    public void onDestroy() {
        // The network callback is unregistered before the tasks are cancelled.
        unregisterNetworkCallback();
        stopSyncTasks();
        super.onDestroy();
    }
}
