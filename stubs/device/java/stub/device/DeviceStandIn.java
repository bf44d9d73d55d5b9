package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Stand-in for the recording device the app drives over Bluetooth LE and the device's Wi-Fi
 * hotspot, because no device exists here. It runs inside Robolectric: install() switches the
 * phone's Bluetooth on, puts the device's advert in the LE scanner and serves its GATT to
 * connectGatt; BLE command 0x000A opens its hotspot and it joins the app's WebSocket server.
 * Recordings are real Opus audio made by ffmpeg.
 */
public final class DeviceStandIn {

    private static DeviceStandIn running;

    private final DeviceModel model;
    private final BleLink ble;
    private final WifiLink wifi;

    private DeviceStandIn(Context context) {
        model = new DeviceModel();
        wifi = new WifiLink(model, context);
        ble = new BleLink(model, wifi::startHotspot);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ble.install(adapter);
    }

    /** Turns the device on (once); returns its model for setting and checking its state. */
    public static synchronized DeviceModel install(Context context) {
        if (running == null) {
            running = new DeviceStandIn(context.getApplicationContext());
        }
        return running.model;
    }

    /** The running device's model, or null. */
    public static synchronized DeviceModel model() {
        return running == null ? null : running.model;
    }

    /** Turns the device off: drops the BLE link and the Wi-Fi side, stops its threads. */
    public static synchronized void shutdown() {
        if (running != null) {
            running.ble.shutdown();
            running.wifi.shutdown();
            running.model.shutdown();
            running = null;
        }
    }
}
