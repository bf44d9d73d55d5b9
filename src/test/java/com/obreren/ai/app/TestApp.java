package com.obreren.ai.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.startup.AppInitializer;

import com.obreren.ai.app.data.datastore.DataStoreManager;
import com.rallero.ble.BleMasterManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Robolectric starts it in tests (Robolectric uses a class named Test + the manifest's
 * application name in its package). Android installs the manifest's content providers before
 * Application.onCreate — androidx.startup's InitializationProvider runs BleInitializer there —
 * while Robolectric does not; and a test ends where Android's process would end, but the
 * sandbox's statics and threads live on into the next test.
 */
public class TestApp extends App {

    /**
     * Android starts a process with a default handler, which CrashMonitor hands crashes on to; it
     * ends the process there, here it reports the crash and the test run goes on.
     */
    private static final Thread.UncaughtExceptionHandler PROCESS_HANDLER = (thread, e) -> e.printStackTrace();

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onCreate() {
        // A new process has no AppInitializer yet; the last test's would skip this app's start-up.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // Nor the last test's settings store, which would keep its signed-in user.
        ReflectionHelpers.setStaticField(DataStoreManager.class, "instance", null);
        Thread.setDefaultUncaughtExceptionHandler(PROCESS_HANDLER);
        // Nor the last test's view-model factory, which would hand its Application to AndroidViewModels.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "_instance", null);
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Robolectric's end of a test: close the screens it opened and drop this app's BLE links; the
     * app's listener hears of it (and lets go of the released links) before it is removed.
     */
    @Override
    public void onTerminate() {
        Screens.closeAll();
        BleMasterManager.getInstance().clear();
        shadowOf(Looper.getMainLooper()).idle();
        BleMasterManager.getInstance().removeListener(getBleMasterListener());
        super.onTerminate();
    }
}
