/*
 * Application subclass that builds the process-wide services once in onCreate and hands them out
 * through the static instance. onCreate sets instance first, then registers CrashMonitor, lays out
 * the storage folders through Constants.init and the records folder, prepares PlayerManager, the
 * data store and the Room database, attaches the device listener to BleMasterManager,
 * pre-initialises UMConfigure, and starts tracking the resumed activity. The getters return these
 * fields as they are; getCurrentActivity can return null.
 */
package com.obreren.ai.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Room;

import com.obreren.ai.app.ble.BleMasterEventListener;
import com.obreren.ai.app.data.datastore.DataStoreManager;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.network.RestAPI;
import com.obreren.ai.app.util.CrashMonitor;
import com.obreren.ai.app.util.PlayerManager;
import com.rallero.ble.BleMasterManager;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The application: holds the singletons that screens and services reach through getInstance().
 */
public class App extends Application {

    private static final String DATABASE_NAME = "recorder.db";

    /**
     * Set in onCreate, so getInstance returns null for any caller that runs before onCreate.
     */
    private static App instance;

    private DataStoreManager dataStoreManager;
    private AppDatabase database;
    private BleMasterEventListener bleMasterListener;
    private File recordDir;
    /**
     * Starts as an empty weak reference so getCurrentActivity can call get() before any activity
     * has resumed; the weak hold keeps a finished activity from being retained by the application.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other steps so that any of them that calls getInstance already sees
        // this object.
        instance = this;
        CrashMonitor.getInstance().register(this);
        Constants.init(getCacheDir(), getFilesDir());
        recordDir = new File(getFilesDir(), "records");
        // The result of mkdirs is not checked; a folder that already exists is left as is.
        recordDir.mkdirs();
        PlayerManager.init(this);
        dataStoreManager = DataStoreManager.getInstance(this);
        // build() does not open the file; Room creates or opens it on first use, for example the
        // first DAO query.
        database = Room.databaseBuilder(this, AppDatabase.class, DATABASE_NAME).build();
        // Device state reaches the app only through this listener.
        bleMasterListener = new BleMasterEventListener(this);
        BleMasterManager.getInstance().addListener(bleMasterListener);
        // No app key is named anywhere, so the SDK is only pre-initialised and sends nothing.
        UMConfigure.preInit(this, null, null);
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
    }

    public RestAPI getRestAPI() {
        return RestAPI.getInstance();
    }

    public DataStoreManager getDataStoreManager() {
        return dataStoreManager;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    public File getRecordDir() {
        return recordDir;
    }

    public BleMasterEventListener getBleMasterListener() {
        return bleMasterListener;
    }

    @Nullable
    public Activity getCurrentActivity() {
        // Null before any activity resumed, after the tracked one was destroyed, or once the
        // garbage collector cleared it.
        return currentActivity.get();
    }

    /** Keeps the resumed activity, which RestAPI checks before it opens the login screen. */
    private final class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Each resume replaces the reference, so the most recently resumed activity wins;
            // pausing does not clear it.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // Compares identity so that destroying an older activity does not clear a newer one
            // that resumed since.
            if (currentActivity.get() == activity) {
                currentActivity.clear();
            }
        }
    }
}
