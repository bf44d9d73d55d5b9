package com.obreren.ai.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.network.ApiService;
import com.obreren.ai.app.service.SyncForegroundService;
import com.obreren.ai.app.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;

import stub.device.DeviceModel;
import stub.device.DeviceStandIn;

/**
 * The state the record jobs start from: a signed-in user whose device (the stand-in) is bound and
 * in use at the backend, and the app started, which pulls the device's recordings into Room.
 */
public final class Recordings {

    private Recordings() {
    }

    /** Signs a user up, turns the device on and binds it and marks it in use at the backend (the bind screens' calls). */
    public static DeviceModel signInWithDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.signUp("rec" + System.nanoTime() + "@example.com", "secret123");
        Screens.grantDevicePermissions(app);
        // A fresh install's cloud-sync switches (the settings store outlives a test in this JVM).
        App.getInstance().getDataStoreManager().saveAutoTransfer(false).blockingGet();
        App.getInstance().getDataStoreManager().saveWifiOnly(false).blockingGet();
        DeviceModel device = DeviceStandIn.install(app);
        ApiService api = App.getInstance().getRestAPI().apiService();
        String sn = TestBackend.encrypt(device.sn);
        api.bindDevice(sn).blockingGet();
        api.connectDevice(sn).blockingGet();
        return device;
    }

    /** Starts the launcher and waits until the device's recordings are in Room. */
    public static FragmentActivity startMain(int recordings) {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity main = (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
        Screens.waitFor(() -> records().size() >= recordings, 30000);
        // The first entry opens the industry-label screen over the files list; the user leaves it.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return main;
    }

    private static ServiceController<SyncForegroundService> service;
    private static int startId;

    /**
     * Delivers every service start the app asked for to the running service, as Android does
     * (a service that stopped itself is destroyed and a new one made); returns its controller.
     */
    public static ServiceController<SyncForegroundService> runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            service = service == null ? Robolectric.buildService(SyncForegroundService.class, intent).create()
                    : service.withIntent(intent);
            service.startCommand(0, ++startId);
        }
        return service;
    }

    /** The phone's active network: Wi-Fi or mobile data. */
    public static void network(boolean wifi) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** The live (not trashed) records, read off the main thread as Room requires. */
    public static List<Record> records() {
        return io(() -> App.getInstance().getDatabase().recordDao().getActiveRecords());
    }

    public static Record record(long id) {
        return io(() -> App.getInstance().getDatabase().recordDao().getRecordById(id).blockingFirst());
    }

    public static <T> T io(Callable<T> work) {
        try {
            return CompletableFuture.supplyAsync(() -> {
                try {
                    return work.call();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The row of the files list showing the given title, once it is on screen. */
    public static android.view.View row(RecyclerView list, String title) {
        android.view.View[] row = new android.view.View[1];
        Screens.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView t = list.getChildAt(i).findViewById(R.id.tv_file_title);
                if (t != null && title.equals(t.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 5000);
        return row[0];
    }

    /** The text of the app's last toast (BaseActivity shows it in its own view). */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : firstText(toast.getView());
    }

    private static String firstText(android.view.View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = firstText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    public static void shutdown() {
        service = null;
        DeviceStandIn.shutdown();
    }
}
