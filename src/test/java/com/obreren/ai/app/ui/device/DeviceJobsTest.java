package com.obreren.ai.app.ui.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Recordings;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.TestBackend;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.network.ApiService;
import com.obreren.ai.app.ui.main.FileTransferViewModel;
import com.obreren.ai.app.ui.main.MainActivity;
import com.obreren.ai.app.util.AudioUtils;
import com.obreren.ai.app.util.CrashMonitor;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.LocaleUtils;
import com.rallero.ble.BleMasterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Random;

import stub.device.DeviceModel;
import stub.device.DeviceStandIn;

/** Device jobs from the launcher, signed in at the backend stand-in, with the device stand-in on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class DeviceJobsTest {

    private Application app;
    private DeviceModel device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.signUp("device" + System.nanoTime() + "@example.com", "secret123");
        Screens.grantDevicePermissions(app);
        device = DeviceStandIn.install(app);
    }

    @After
    public void tearDown() {
        DeviceStandIn.shutdown();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
    }

    private static ApiService api() {
        return App.getInstance().getRestAPI().apiService();
    }

    private String encryptedSn() {
        return TestBackend.encrypt(device.sn);
    }

    /** The recorder bound to this account at the stand-in, as the device list's Bind does. */
    private void bindAtStandIn() {
        assertTrue(api().bindDevice(encryptedSn()).blockingGet().isSuccess());
    }

    /** Bound and chosen as the device in use, as the list's Bind and the files tab's row do. */
    private void inUseAtStandIn() {
        bindAtStandIn();
        assertTrue(api().connectDevice(encryptedSn()).blockingGet().isSuccess());
    }

    /** The device page as the files tab opens it for a bound device in use; waits for its readings. */
    private FragmentActivity openDetail() {
        inUseAtStandIn();
        Intent intent = new Intent(app, DeviceDetailActivity.class)
                .putExtra(DeviceDetailActivity.EXTRA_SN, device.sn)
                .putExtra(DeviceDetailActivity.EXTRA_AUTO_CONNECT, true);
        FragmentActivity detail = (FragmentActivity) Screens.start(intent);
        Screens.waitFor(() -> text(detail, R.id.tv_battery).equals(device.battery + "%")
                && text(detail, R.id.tv_mic_gain).equals((device.micGain - 1) * 12 + " dB"), 20000);
        // The link-up's settings write (ADC gain) is done once the device holds it.
        Screens.waitFor(() -> device.adcGain == 0x2F, 5000);
        return detail;
    }

    private static View dialog(FragmentActivity screen, String tag) {
        Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
        return screen.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    private static void confirm(FragmentActivity screen, String tag) {
        dialog(screen, tag).findViewById(R.id.btn_positive).performClick();
    }

    private FragmentActivity openMain() {
        FragmentActivity main = (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
        Screens.waitFor(() -> true, 200);
        // The first entry opens the industry-label screen over the files tab; the user leaves it.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** 38, 39: the list shows the advertising recorder; Bind binds it at the stand-in. */
    @Test
    public void deviceListFindsTheRecorderAndBindsIt() throws Exception {
        FragmentActivity main = openMain();
        Screens.waitFor(() -> main.findViewById(R.id.tv_bind_device).getVisibility() == View.VISIBLE, 5000);
        main.findViewById(R.id.tv_bind_device).performClick();
        Activity list = Screens.follow(app);
        RecyclerView rows = list.findViewById(R.id.rv_devices);
        Screens.waitFor(() -> rows.getChildCount() == 1, 5000);
        View row = rows.getChildAt(0);
        assertEquals(device.sn, text(row, R.id.tv_device_sn));
        assertEquals(View.GONE, row.findViewById(R.id.btn_status).getVisibility());
        assertEquals("Bind", text(row, R.id.btn_bind));
        row.findViewById(R.id.btn_bind).performClick();
        Screens.waitFor(list::isFinishing, 5000);
        assertEquals(app.getString(R.string.bound_successfully), toast());
        assertEquals(device.sn, api().getBindDevices().blockingGet().data.get(0).sn);
    }

    /**
     * 41, 42: the files tab's device row connects the bound recorder; its page links up (bind
     * handshake, clock, settings) and shows the battery, storage and firmware the device reports.
     */
    @Test
    public void filesTabConnectsTheRecorderAndItsPageShowsWhatItReports() throws Exception {
        device.fwVersion = 35;
        bindAtStandIn();
        FragmentActivity main = openMain();
        Screens.waitFor(() -> main.findViewById(R.id.ll_current_device).getVisibility() == View.VISIBLE, 5000);
        assertEquals(app.getString(R.string.offline), text(main, R.id.tv_current_device_status));
        main.findViewById(R.id.tv_current_device_status).performClick();
        RecyclerView popup = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_popup_devices);
        Screens.waitFor(() -> popup.getChildCount() == 1, 2000);
        popup.getChildAt(0).performClick();
        Activity detail = Screens.waitForNext(app, 5000);
        assertEquals(DeviceDetailActivity.class, detail.getClass());
        assertTrue(api().getBindDevices().blockingGet().data.get(0).isUse);

        Screens.waitFor(() -> text(detail, R.id.tv_battery).equals(device.battery + "%")
                && text(detail, R.id.tv_mic_gain).equals((device.micGain - 1) * 12 + " dB")
                && text(detail, R.id.tv_recording_time).equals(String.valueOf(Math.round(device.freeKb() / 1024.0 / 50.0)))
                && text(detail, R.id.tv_version).equals("V0." + device.fwVersion), 20000);
        assertEquals(app.getString(R.string.device_detail_connected), text(detail, R.id.tv_bluetooth_status));
        // The link-up the app sends on connecting: bound, clock set, ADC gain written back.
        assertTrue(device.bound);
        assertTrue(Math.abs(device.clockOffsetS) <= 2);
        assertEquals(0x2F, device.adcGain);
    }

    /**
     * The device screens as the app opens them with the bound device switched off: the files tab
     * shows it offline, its page opens unconnected, the list shows it bound but offline.
     */
    @Test
    public void withTheDeviceOffItsScreensShowItOffline() throws Exception {
        bindAtStandIn();
        DeviceStandIn.shutdown();
        FragmentActivity main = openMain();
        Screens.waitFor(() -> main.findViewById(R.id.ll_current_device).getVisibility() == View.VISIBLE
                && app.getString(R.string.offline).equals(text(main, R.id.tv_current_device_status)), 5000);
        main.findViewById(R.id.iv_current_device_status).performClick();
        Activity detail = Screens.follow(app);
        assertEquals(app.getString(R.string.device_detail_sn, device.sn), text(detail, R.id.tv_sn));
        assertEquals(app.getString(R.string.device_detail_not_connected), text(detail, R.id.tv_bluetooth_status));
        detail.findViewById(R.id.tv_version).performClick();
        assertEquals(app.getString(R.string.firmware_already_latest), toast());

        main.findViewById(R.id.tv_current_device_status).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_add_device).performClick();
        Activity list = Screens.follow(app);
        RecyclerView rows = list.findViewById(R.id.rv_devices);
        Screens.waitFor(() -> rows.getChildCount() == 1, 5000);
        View row = rows.getChildAt(0);
        assertEquals(app.getString(R.string.offline), text(row, R.id.btn_status));
        assertFalse(row.findViewById(R.id.btn_status).isEnabled());
        assertEquals(app.getString(R.string.unbind), text(row, R.id.btn_bind));
    }

    /** 43: a gain picked in the sheet is written to the device and shown. */
    @Test
    public void micGainPickedInTheSheetIsWrittenToTheDevice() throws Exception {
        FragmentActivity detail = openDetail();
        detail.findViewById(R.id.tv_mic_gain).performClick();
        View sheet = dialog(detail, "SelectMicGainDialog");
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.iv_checked_2).getVisibility());
        sheet.findViewById(R.id.row_3).performClick();
        Screens.waitFor(() -> "24 dB".equals(text(detail, R.id.tv_mic_gain)), 5000);
        assertEquals(3, device.micGain);
        assertEquals(0x2F, device.adcGain);
    }

    /** 44: USB access puts the device in USB-disk mode; leaving the screen takes it out again. */
    @Test
    public void usbAccessSwitchesTheDeviceToADiskAndBack() throws Exception {
        FragmentActivity detail = openDetail();
        detail.findViewById(R.id.tv_usb_access).performClick();
        Activity usb = Screens.waitForNext(app, 5000);
        assertEquals(UsbAccessActivity.class, usb.getClass());
        assertTrue(device.usbDisk);
        usb.findViewById(R.id.btn_exit_usb).performClick();
        Screens.waitFor(usb::isFinishing, 5000);
        assertFalse(device.usbDisk);
        assertEquals(app.getString(R.string.exit_usb_mode_tip), toast());
    }

    /** 45: formatting, once confirmed, empties the device. */
    @Test
    public void formatEmptiesTheDevice() throws Exception {
        FragmentActivity detail = openDetail();
        detail.findViewById(R.id.tv_formatting).performClick();
        confirm(detail, "FormattingConfirmationDialog");
        Screens.waitFor(() -> app.getString(R.string.formatting_success).equals(toast())
                && device.recordings().isEmpty(), 5000);
    }

    /** 46: disconnect releases the device at the stand-in and drops the link. */
    @Test
    public void disconnectReleasesTheDeviceAndDropsTheLink() throws Exception {
        FragmentActivity detail = openDetail();
        // The link reported added once more, as when its add and an earlier remove cross.
        App.getInstance().getBleMasterListener().onAdded(device.mac, BleMasterManager.getInstance().getBleMaster(device.mac));
        detail.findViewById(R.id.tv_disconnect).performClick();
        Screens.waitFor(detail::isFinishing, 5000);
        assertEquals(app.getString(R.string.disconnected_successfully), toast());
        assertFalse(api().getBindDevices().blockingGet().data.get(0).isUse);
        assertNull(BleMasterManager.getInstance().getBleMaster(device.mac));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(App.getInstance().getBleMasterListener().getCurrentDevice());
    }

    /** 40: unbinding, once confirmed, drops the binding at the stand-in and tells the device. */
    @Test
    public void unbindDropsTheBindingAndTellsTheDevice() throws Exception {
        FragmentActivity detail = openDetail();
        assertTrue(device.bound);
        detail.findViewById(R.id.tv_unbinding).performClick();
        confirm(detail, "ActionConfirmationDialog");
        Screens.waitFor(detail::isFinishing, 5000);
        assertEquals(app.getString(R.string.unbound_successfully), toast());
        assertTrue(api().getBindDevices().blockingGet().data.isEmpty());
        assertNull(BleMasterManager.getInstance().getBleMaster(device.mac));
        Screens.waitFor(() -> !device.bound, 2000);
    }

    /** 47: the device's files are listed newest first; a checked one is deleted from the device. */
    @Test
    public void deviceFilesListsAndDeletesRecordingsOnTheDevice() throws Exception {
        FragmentActivity detail = openDetail();
        detail.findViewById(R.id.tv_delete).performClick();
        FragmentActivity files = (FragmentActivity) Screens.follow(app);
        RecyclerView rows = files.findViewById(R.id.rv_file);
        Screens.waitFor(() -> rows.getChildCount() == 2, 5000);
        List<DeviceModel.Recording> held = device.recordings();
        DeviceModel.Recording newest = held.get(1);
        assertEquals(DateUtils.formatDuration2(newest.size() / 8000), text(rows.getChildAt(0), R.id.tv_file_duration));
        rows.getChildAt(0).performClick();
        files.findViewById(R.id.btn_delete).performClick();
        confirm(files, "DeleteDeviceFilesDialog");
        Screens.waitFor(() -> rows.getChildCount() == 1, 5000);
        assertEquals(app.getString(R.string.delete_successfully), toast());
        assertNull(device.recording(newest.session));
        assertEquals(1, device.recordings().size());
    }

    /** 48: a firmware release at the stand-in is offered on the device page and flashed over BLE. */
    @Test
    public void firmwareReleaseIsFlashedToTheDevice() throws Exception {
        Path seed = Path.of(System.getProperty("backend.seed"));
        String seedText = Files.readString(seed);
        try {
            byte[] image = new byte[3000];
            new Random(48).nextBytes(image);
            Files.createDirectories(seed.resolveSibling("fw"));
            Files.write(seed.resolveSibling("fw/rec-34.bin"), image);
            JsonObject s = JsonParser.parseString(seedText).getAsJsonObject();
            s.getAsJsonArray("firmware").add(JsonParser.parseString(
                    "{\"version\": \"34\", \"versionDetail\": \"Longer battery life\", \"file\": \"fw/rec-34.bin\"}"));
            Files.writeString(seed, s.toString());

            FragmentActivity detail = openDetail();
            DeviceDetailViewModel vm = new ViewModelProvider(detail).get(DeviceDetailViewModel.class);
            Screens.waitFor(() -> vm.getBleOtaDetail() != null, 5000);
            detail.findViewById(R.id.tv_version).performClick();
            FragmentActivity update = (FragmentActivity) Screens.follow(app);
            assertEquals("V0.33", text(update, R.id.tv_version));
            assertEquals("34", text(update, R.id.tv_new_version));
            assertEquals("Longer battery life", text(update, R.id.tv_update_notes));
            update.findViewById(R.id.btn_update).performClick();
            confirm(update, "ActionConfirmationDialog");
            Screens.waitFor(() -> app.getString(R.string.firmware_update_success_title).equals(toast()), 20000);
            assertEquals(34, device.fwVersion);
        } finally {
            Files.writeString(seed, seedText);
        }
    }

    /** 49: a recording picked on the Bluetooth import screen arrives whole and is kept in Room. */
    @Test
    public void bluetoothImportBringsARecordingWithTheSameBytes() throws Exception {
        FragmentActivity detail = openDetail();
        detail.findViewById(R.id.tv_sync).performClick();
        Activity choose = Screens.follow(app);
        choose.findViewById(R.id.btn_bluetooth).performClick();
        Activity transfer = Screens.waitForNext(app, 5000);
        assertEquals(BluetoothTransferActivity.class, transfer.getClass());
        DeviceModel.Recording newest = device.recordings().get(1);
        assertImported(transfer, newest);
    }

    /** 50: the same over the device's hotspot: BLE opens it, the phone joins, the device connects to 8081. */
    @Test
    public void wifiImportBringsARecordingWithTheSameBytes() throws Exception {
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        FragmentActivity detail = openDetail();
        detail.findViewById(R.id.tv_sync).performClick();
        Activity choose = Screens.follow(app);
        choose.findViewById(R.id.btn_wifi).performClick();
        Activity transfer = Screens.waitForNext(app, 5000);
        assertEquals(WifiTransferActivity.class, transfer.getClass());
        Screens.waitFor(() -> transfer.findViewById(R.id.fragment_connection).getVisibility() == View.GONE, 10000);
        assertImported(transfer, device.recordings().get(1));
    }

    /**
     * 50 (files tab): "speed up" during the Bluetooth pass moves the recordings it has not brought
     * yet over Wi-Fi; dropping the Bluetooth link under the pass does not crash the app.
     */
    @Test
    public void speedUpMovesThePendingRecordingsOverWifi() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        inUseAtStandIn();
        FragmentActivity main = openMain();
        FileTransferViewModel sync = new ViewModelProvider(main).get(FileTransferViewModel.class);
        Screens.waitFor(() -> !sync.getPendingFileIds().isEmpty(), 10000);
        main.findViewById(R.id.btn_spd_up).performClick();
        View method = dialog(main, "SelectTransferMethodDialog");
        method.findViewById(R.id.cl_wifi_transfer).performClick();
        method.findViewById(R.id.btn_confirm).performClick();
        dialog(main, "WifiTransferDialog");
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("WifiTransferDialog") == null, 20000);
        assertEquals(app.getString(R.string.bluetooth_transfer_success), toast());
        Screens.waitFor(() -> records().size() == 2, 5000);
        for (Record r : records()) {
            assertArrayEquals(device.recording(r.sessionId).bytes(),
                    Files.readAllBytes(new File(App.getInstance().getRecordDir(), r.fileName).toPath()));
        }
        File crashReport = CrashMonitor.getCrashFile(app);
        assertTrue(crashReport == null || crashReport.length() == 0);
    }

    /** Picks the recording's row (newest first), transfers it and compares what Room and the file hold. */
    private void assertImported(Activity transfer, DeviceModel.Recording recording) throws Exception {
        RecyclerView rows = transfer.findViewById(R.id.rv_file);
        Screens.waitFor(() -> rows.getChildCount() == device.recordings().size(), 10000);
        rows.getChildAt(0).performClick();
        transfer.findViewById(R.id.btn_transfer).performClick();
        Screens.waitFor(() -> app.getString(R.string.bluetooth_transfer_success).equals(toast()), 20000);
        List<Record> kept = records();
        assertEquals(1, kept.size());
        assertEquals(recording.session, (long) kept.get(0).sessionId);
        assertArrayEquals(recording.bytes(),
                Files.readAllBytes(new File(App.getInstance().getRecordDir(), kept.get(0).fileName).toPath()));
        // The imported recording leaves the list.
        Screens.waitFor(() -> rows.getChildCount() == device.recordings().size() - 1, 5000);
    }

    /** 51: a recording kept in the user's cloud space is listed and downloaded into Room. */
    @Test
    public void cloudTransferDownloadsACloudRecording() throws Exception {
        DeviceModel.Recording recording = device.recordings().get(0);
        byte[] ogg = uploadedToCloud(recording);
        FragmentActivity cloud = (FragmentActivity) Screens.start(new Intent(app, CloudTransferActivity.class));
        RecyclerView rows = cloud.findViewById(R.id.rv_file);
        Screens.waitFor(() -> rows.getChildCount() == 1, 5000);
        rows.getChildAt(0).performClick();
        cloud.findViewById(R.id.btn_transfer).performClick();
        Screens.waitFor(() -> app.getString(R.string.cloud_transfer_success).equals(toast()), 10000);
        List<Record> kept = records();
        assertEquals(1, kept.size());
        assertEquals(recording.session, (long) kept.get(0).sessionId);
        assertArrayEquals(ogg, Files.readAllBytes(new File(App.getInstance().getRecordDir(), kept.get(0).fileName).toPath()));
        Screens.waitFor(() -> rows.getChildAt(0).findViewById(R.id.tv_in_local).getVisibility() == View.VISIBLE, 5000);
    }

    /**
     * Uploads the recording as the app's sync does (its Opus made an Ogg by the app's AudioUtils)
     * and moves it to the private cloud space; the phone keeps no copy. Returns the Ogg's bytes.
     */
    private byte[] uploadedToCloud(DeviceModel.Recording recording) throws Exception {
        File opus = new File(app.getCacheDir(), "up.opus");
        Files.write(opus.toPath(), recording.bytes());
        File ogg = AudioUtils.ensureOggFile(opus);
        byte[] bytes = Files.readAllBytes(ogg.toPath());
        MediaType form = MultipartBody.FORM;
        assertTrue(api().syncFileV2(encryptedSn(), RequestBody.create("Team call", form),
                RequestBody.create(String.valueOf(recording.scene), form),
                RequestBody.create(String.valueOf(recording.session * 1000L), form),
                RequestBody.create(String.valueOf(recording.size() / 8000), form),
                RequestBody.create(String.valueOf(recording.session), form),
                MultipartBody.Part.createFormData("file", ogg.getName(),
                        RequestBody.create(ogg, MediaType.parse("audio/ogg")))).blockingGet().isSuccess());
        assertTrue(api().changeFileToPrivate(encryptedSn(), recording.session).blockingGet().isSuccess());
        opus.delete();
        ogg.delete();
        return bytes;
    }

    /** 52: with the device in use, the files tab pulls every recording missing on the phone. */
    @Test
    public void filesTabSyncsTheDevicesRecordingsByItself() throws Exception {
        FragmentActivity main = mainWithDevice();
        for (Record r : records()) {
            assertArrayEquals(device.recording(r.sessionId).bytes(),
                    Files.readAllBytes(new File(App.getInstance().getRecordDir(), r.fileName).toPath()));
        }
        Screens.waitFor(() -> app.getString(R.string.transferring, "2/2").equals(text(main, R.id.tv_summary_progress)), 5000);
    }

    /** The files tab with the device in use, once its recordings are on the phone (link up). */
    private FragmentActivity mainWithDevice() {
        inUseAtStandIn();
        FragmentActivity main = openMain();
        Screens.waitFor(() -> records().size() == 2
                && app.getString(R.string.device_name).equals(text(main, R.id.tv_current_device_status)), 30000);
        return main;
    }

    /** 53: the record button starts and stops the device; the recording arrives while it is made. */
    @Test
    public void recordButtonRecordsOnTheDeviceAndTheRecordingArrives() throws Exception {
        FragmentActivity main = mainWithDevice();
        main.findViewById(R.id.fab_record).performClick();
        Screens.waitFor(() -> device.current() != null
                && main.findViewById(R.id.mv_recording).getVisibility() == View.VISIBLE, 5000);
        DeviceModel.Recording live = device.current();
        long until = System.currentTimeMillis() + 3000;
        Screens.waitFor(() -> System.currentTimeMillis() > until, 5000);
        main.findViewById(R.id.fab_record).performClick();
        Screens.waitFor(() -> device.current() == null
                && main.findViewById(R.id.mv_recording).getVisibility() == View.GONE, 5000);
        Screens.waitFor(() -> records().size() == 3, 15000);
        Record kept = records().stream().filter(r -> r.sessionId == live.session).findFirst().orElseThrow();
        assertTrue(live.size() > 8000);
        assertArrayEquals(live.bytes(), Files.readAllBytes(new File(App.getInstance().getRecordDir(), kept.fileName).toPath()));
    }

    /**
     * 53: a recording stopped within 2 s, before its live sync starts: that sync never learns the
     * size, ends in "File receiving failed", and the app goes on.
     */
    @Test
    public void aRecordingStoppedWithinTwoSecondsDoesNotEndTheApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentActivity main = mainWithDevice();
        main.findViewById(R.id.fab_record).performClick();
        Screens.waitFor(() -> device.current() != null, 5000);
        long stop = System.currentTimeMillis() + 1000;
        Screens.waitFor(() -> System.currentTimeMillis() > stop, 2000);
        main.findViewById(R.id.fab_record).performClick();
        Screens.waitFor(() -> device.current() == null
                && main.findViewById(R.id.mv_recording).getVisibility() == View.GONE, 5000);
        // The sync starts 2 s after the start and fails 5 s after the last bytes came.
        long until = System.currentTimeMillis() + 9000;
        Screens.waitFor(() -> System.currentTimeMillis() > until, 10000);
        File crashReport = CrashMonitor.getCrashFile(app);
        assertTrue(crashReport == null || crashReport.length() == 0);
    }

    /**
     * 54: what the device reports reaches the screens: a recording it was making when the app came
     * up (its status), the stop pressed on it, its USB cable.
     */
    @Test
    public void deviceEventsShowOnTheScreens() throws Exception {
        DeviceModel.Recording live = device.startRecording(2);
        inUseAtStandIn();
        FragmentActivity main = openMain();
        Screens.waitFor(() -> main.findViewById(R.id.mv_recording).getVisibility() == View.VISIBLE, 15000);
        assertEquals(DateUtils.dateToStr(new Date(live.session * 1000L), LocaleUtils.getLocaleDatePattern()),
                text(main, R.id.tv_time));
        device.stopRecording();
        Screens.waitFor(() -> main.findViewById(R.id.mv_recording).getVisibility() == View.GONE, 5000);

        device.plugUsb(true);
        Activity usb = Screens.waitForNext(app, 5000);
        assertEquals(UsbAccessActivity.class, usb.getClass());
        assertEquals(device.mac, usb.getIntent().getStringExtra("extra_mac"));
    }

    private List<Record> records() {
        return App.getInstance().getDatabase().recordDao().getRecordsBySn(device.sn).blockingFirst();
    }
}
