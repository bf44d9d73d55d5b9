/*
 * Runs the Wi-Fi transfer path against the installed device model. Over BLE the test reads the
 * device's Wi-Fi MAC and switches it to Wi-Fi mode, then opens a WsServer on port 8081, clears
 * BleMasterManager and joins the device's hotspot through WifiConnector. Three latches track
 * progress: the phone gaining the network, the device's first frame with command 1, and its
 * disconnect after closeAP. The file list and one recording are then fetched through WsCmdManager
 * and compared byte for byte with the model. Teardown releases the manager, stops the server and
 * leaves the network only if the test got as far as creating the manager.
 */
package com.rallero.business;

import static com.rallero.business.BleCmdManagerDeviceTest.await;
import static com.rallero.business.BleCmdManagerDeviceTest.connect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import com.obreren.ai.app.Screens;
import com.rallero.ble.BleInitializer;
import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Utils;
import com.rallero.ble.WifiConnector;
import com.rallero.ble.frame.FrameListener;
import com.rallero.ble.ws.WsServer;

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
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.device.DeviceModel;
import stub.device.DeviceStandIn;

/** The Wi-Fi import path against the device stand-in: BLE asks for Wi-Fi, the phone joins, files move. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WsCmdManagerDeviceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DeviceModel device;
    private WsServer server;
    private WsCmdManager manager;
    private WifiConnector connector;
    /**
     * Counted down by the network callback once the hotspot network becomes available.
     */
    private final CountDownLatch joined = new CountDownLatch(1);
    /**
     * Released by the first frame whose command is 1, the sign that the device has joined the
     * server.
     */
    private final CountDownLatch handshake = new CountDownLatch(1);
    /**
     * Released when a WebSocket connection to the server closes, which is expected after closeAP.
     */
    private final CountDownLatch left = new CountDownLatch(1);

    private final ConnectivityManager.NetworkCallback network = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network n) {
            joined.countDown();
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        new BleInitializer().create(app);
        device = DeviceStandIn.install(app);
        // An app's Wi-Fi screen closed by the last test lets go of 8081 a second later (WifiTransferViewModel).
        Screens.waitFor(WsCmdManagerDeviceTest::portFree, 5000);
    }

    /**
     * Binds 8081 and closes the socket at once; true means the WsServer will be able to take the
     * port.
     */
    private static boolean portFree() {
        try (ServerSocket socket = new ServerSocket()) {
            // Address reuse lets the probe bind while an earlier socket lingers in TIME_WAIT, so
            // only a live listener makes it fail.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(8081));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @After
    public void tearDown() throws Exception {
        if (manager != null) {
            manager.release();
            server.stop(1000);
            connector.disconnectWifi(network);
        }
        BleMasterManager.getInstance().clear();
        DeviceStandIn.shutdown();
    }

    /** As TransferFileActivity and WifiTransferViewModel do it, in that order. */
    @Test
    public void aRecordingArrivesOverTheHotspotWithTheSameBytes() throws Exception {
        BleCmdManager ble = new BleCmdManager(connect(device.mac));
        Map<String, Object> info = await(ble::getGeneralInfo);
        // formatMacAddress brings wifi_mac into the same form as the model's wifiMac, and the
        // result is the BSSID to join later.
        String bssid = Utils.formatMacAddress((String) info.get("wifi_mac"));
        assertEquals(device.wifiMac, bssid);
        await(ble::setWifiMode);

        // The port is fixed at 8081, which is why setUp waits until it is free.
        server = new WsServer(8081);
        manager = new WsCmdManager(server);
        // The filter passes only frames whose parsed command is 1, so other traffic cannot release
        // the handshake latch.
        server.addFrameListener(new FrameListener<WsServer.Frame>(f -> WsPdu.parseCommand(f.getPayload()) == 1) {
            @Override
            public void onFrame(WsServer.Frame frame) {
                handshake.countDown();
            }
        });
        server.addConnectionListener(new WsServer.ConnectionListener() {
            @Override
            public void onConnected(WsServer.Connection connection) {
            }

            @Override
            public void onDisconnected(WsServer.Connection connection) {
                left.countDown();
            }
        });
        server.start();
        // Clears BleMasterManager before joining the hotspot; from here on, commands go only
        // through WsCmdManager.
        BleMasterManager.getInstance().clear();
        connector = new WifiConnector();
        String sn = device.sn;
        // The SSID is REC-NOTE9- plus the serial's last 4 characters, and the passphrase is its
        // last 8. For a serial ending ABCD1234 that gives REC-NOTE9-1234 and ABCD1234; a serial
        // shorter than 8 characters would throw here.
        connector.connectWifi("REC-NOTE9-" + sn.substring(sn.length() - 4), sn.substring(sn.length() - 8), bssid, network);
        long end = System.currentTimeMillis() + 10_000;
        // Idles the main looper so an onAvailable posted to the main thread can run. After 10
        // seconds the loop gives up and the assert below reports it.
        while (joined.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("phone did not join the hotspot", 0, joined.getCount());
        assertTrue("no handshake", handshake.await(10, TimeUnit.SECONDS));

        FilesItems files = await(manager::getFiles);
        assertEquals(device.recordings().size(), files.items.size());
        // Only the first listed recording is transferred.
        FileItem item = files.items.get(0);
        File file = await(cb -> manager.syncFile(sn, item, tmp.getRoot(), cb));
        assertArrayEquals(device.recording(item.sessionId).bytes(), Files.readAllBytes(file.toPath()));

        // Closing the access point should make the device drop its WebSocket, which releases the
        // left latch.
        manager.closeAP();
        assertTrue("device stayed connected", left.await(10, TimeUnit.SECONDS));
    }
}
