/*
 * Drives BleCmdManager end to end against the DeviceModel returned by DeviceStandIn.install. A
 * real LE scan result is parsed, the link is brought up through BleMasterManager, and the battery,
 * storage, firmware, file-list and sync replies are checked against the model's own values. The
 * static helpers await and connect are reused by the other device tests. await idles the
 * Robolectric main looper while polling, since results may be delivered there and that looper runs
 * queued work only when idled. Each test starts with a fresh BleInitializer and device install,
 * and teardown clears the manager and shuts the device down.
 */
package com.rallero.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Looper;

import com.rallero.ble.BleInitializer;
import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Callback;
import com.rallero.ble.master.BleMaster;
import com.rallero.ble.scan.BleAdvertiseData;
import com.rallero.ble.scan.BleAdvertiseParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.device.DeviceModel;
import stub.device.DeviceStandIn;

/** BleCmdManager against the device stand-in: scan, connect, status, file list and transfer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleCmdManagerDeviceTest {

    /**
     * Receives synced files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context app;
    private DeviceModel device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What androidx.startup's provider does at app start.
        new BleInitializer().create(app);
        // The model is kept so each test can compare what arrives with what the device holds.
        device = DeviceStandIn.install(app);
    }

    @After
    public void tearDown() {
        BleMasterManager.getInstance().clear();
        DeviceStandIn.shutdown();
    }

    /** Runs a command and waits, idling the main looper, for its callback's result. */
    static <T> T await(java.util.function.Consumer<Callback<T>> command) throws InterruptedException {
        // Typed Object rather than T so the one slot can hold either the data from onSuccess or
        // the Throwable from onError.
        AtomicReference<Object> result = new AtomicReference<>();
        command.accept(new Callback<T>() {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onError(Throwable throwable) {
                result.set(throwable);
            }
        });
        // The 20-second cap ends the loop even if neither callback fires. An onSuccess with null
        // cannot be told apart from silence and ends in the "no callback" failure.
        long end = System.currentTimeMillis() + 20_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // Runs posted main-looper work so callbacks delivered there can fire; the sleep gives
            // background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", result.get());
        if (result.get() instanceof Throwable) {
            // Wraps the error in an AssertionError so a failed command fails the test and keeps
            // its cause.
            throw new AssertionError((Throwable) result.get());
        }
        @SuppressWarnings("unchecked") T t = (T) result.get();
        return t;
    }

    /**
     * Adds a master for the address and polls for up to 10 seconds until it reaches
     * CONFIG_SUCCESS. Unlike await, it does not idle the main looper, so the state is expected to
     * change without main-looper work.
     */
    static BleMaster connect(String mac) throws InterruptedException {
        BleMaster master = BleMasterManager.getInstance().addBleMaster(mac);
        long end = System.currentTimeMillis() + 10_000;
        while (master.getCurrentState() != BleMaster.StateName.CONFIG_SUCCESS && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(BleMaster.StateName.CONFIG_SUCCESS, master.getCurrentState());
        return master;
    }

    @Test
    public void scanFindsTheDeviceAndItsStatusComesOverTheLink() throws Exception {
        AtomicReference<ScanResult> found = new AtomicReference<>();
        // found is read straight after startScan with no wait, so the result must already be
        // delivered during the call. A null filter list means no filtering.
        app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner().startScan(null,
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        found.set(result);
                    }
                });
        assertNotNull(found.get());
        BleAdvertiseData advert = BleAdvertiseParser.parse(found.get().getScanRecord());
        assertTrue(advert.getDeviceName().startsWith("REC"));
        byte[] data = advert.getManufacturerData();
        // The serial's length sits at index 7 of the manufacturer data and its bytes start at
        // index 8; for a 12-character serial, bytes 8 to 19 hold it.
        assertEquals(device.sn, new String(data, 8, data[7]));

        BleCmdManager cmd = new BleCmdManager(connect(found.get().getDevice().getAddress()));
        Map<String, Object> battery = await(cmd::getBatteryStatus);
        // The reply reports volume as a byte, so the int battery level is cast to match the boxed
        // Byte in the map.
        assertEquals((byte) device.battery, battery.get("volume"));
        Map<String, Object> storage = await(cmd::getStorageCapacity);
        assertEquals(device.totalKb, storage.get("total_kb"));
        assertEquals(device.freeKb(), storage.get("free_kb"));
        Map<String, Object> ssn = await(cmd::getSSN);
        assertEquals("V", ssn.get("fw_version_flag"));
        assertEquals(device.fwVersion, ssn.get("fw_version_value"));
    }

    @Test
    public void aRecordingOnTheDeviceArrivesWithTheSameBytes() throws Exception {
        BleCmdManager cmd = new BleCmdManager(connect(device.mac));
        FilesItems files = await(cmd::getFiles);
        List<DeviceModel.Recording> held = device.recordings();
        assertEquals(held.size(), files.items.size());
        // The second entry is used, so the model must hold at least two recordings. The matching
        // recording is then looked up by the entry's session id.
        FileItem item = files.items.get(1);
        DeviceModel.Recording recording = device.recording(item.sessionId);
        assertEquals(recording.size(), item.size);

        // Syncs into the temporary folder; the returned file's bytes must equal the model's
        // recording exactly.
        File file = await(cb -> cmd.syncFile(device.sn, item, tmp.getRoot(), cb));
        assertArrayEquals(recording.bytes(), Files.readAllBytes(file.toPath()));
    }

    /** A recording started from the phone streams while it grows, until the device stops it. */
    @Test
    public void aLiveRecordingArrivesWhileItIsMade() throws Exception {
        BleCmdManager cmd = new BleCmdManager(connect(device.mac));
        // The reply's session_id names the recording started with scene 1, and later identifies it
        // both for the sync and in the model.
        Map<String, Object> started = await(cb -> cmd.startRecord((byte) 1, cb));
        // Built by hand with only sessionId and scene set, leaving size at its default, since the
        // recording's final length is not yet known.
        FileItem live = new FileItem();
        live.sessionId = (int) started.get("session_id");
        live.scene = 1;
        // Stops the recording from another thread after 1.5 seconds, so syncFile runs while data
        // is still being added and must finish once the device stops.
        new Thread(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                return;
            }
            device.stopRecording();
        }).start();

        File file = await(cb -> cmd.syncFile(device.sn, live, tmp.getRoot(), cb));
        byte[] recorded = device.recording(live.sessionId).bytes();
        // The length floor keeps a nearly empty recording from passing on the equality check
        // alone.
        assertTrue(recorded.length > 8000);
        assertTrue(Arrays.equals(recorded, Files.readAllBytes(file.toPath())));
    }
}
