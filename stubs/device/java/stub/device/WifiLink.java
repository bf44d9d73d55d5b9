package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiNetworkSpecifier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Part of the recording-device stand-in (no device exists here): the device's Wi-Fi side. Once
 * told over BLE, it opens its hotspot: the phone's pending network request for it is answered
 * through Robolectric's ConnectivityManager, and the device joins the phone's WebSocket server
 * as a client, speaking the PDU protocol (HELLO, handshake, file list, sync, stop, close).
 */
final class WifiLink {

    /** The phone runs its WebSocket server here (WifiTransferViewModel); the phone is this host. */
    private static final URI PHONE = URI.create("ws://127.0.0.1:8081");
    private static final int HANDSHAKE = 1;
    private static final int HELLO = 2;
    private static final int CLOSE_AP = 4;
    private static final int GET_FILES = 0x0B;
    private static final int SYNC_START = 0x0C;
    private static final int SYNC_DATA = 0x0D;
    private static final int SYNC_STOP = 0x0F;
    private static final int CHUNK = 4096;
    private static final int PAGE = 50;

    private final DeviceModel model;
    private final ConnectivityManager connectivity;
    private final Network network = ShadowNetwork.newInstance(1910);
    private final ExecutorService streamer = Executors.newSingleThreadExecutor(DeviceModel.daemon("device-ws-sync"));
    private final Set<ConnectivityManager.NetworkCallback> offered = new HashSet<>();
    private ScheduledExecutorService hotspot;
    private Client client;
    private Future<?> stream;

    WifiLink(DeviceModel model, Context context) {
        this.model = model;
        this.connectivity = context.getSystemService(ConnectivityManager.class);
    }

    /** Hotspot on (BLE command 0x000A): answer join requests, then join the phone's server. */
    synchronized void startHotspot() {
        if (hotspot == null) {
            hotspot = Executors.newSingleThreadScheduledExecutor(DeviceModel.daemon("device-wifi"));
            hotspot.scheduleWithFixedDelay(this::tick, 0, 200, TimeUnit.MILLISECONDS);
        }
    }

    synchronized void stopHotspot() {
        if (hotspot != null) {
            hotspot.shutdownNow();
            hotspot = null;
        }
        offered.clear();
        if (client != null) {
            client.close();
            client = null;
        }
        cancelStream();
    }

    void shutdown() {
        stopHotspot();
        streamer.shutdownNow();
    }

    private void tick() {
        Client c;
        synchronized (this) {
            if (!offerHotspot() || (client != null && !client.isClosed())) {
                return;
            }
            c = client = new Client();
        }
        try {
            c.connectBlocking(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Shows the hotspot to the phone's new network requests; Robolectric hands it to those it
     * satisfies (WifiConnector's request for this SSID, BSSID and passphrase). True once offered.
     */
    private boolean offerHotspot() {
        ShadowConnectivityManager shadow = shadowOf(connectivity);
        if (offered.addAll(shadow.getNetworkCallbacks())) {
            String last4 = model.sn.substring(model.sn.length() - 4);
            String last8 = model.sn.substring(model.sn.length() - 8);
            WifiNetworkSpecifier hotspotSpecifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(DeviceModel.NAME + "-" + last4)
                    .setWpa2Passphrase(last8)
                    .setBssid(MacAddress.fromString(model.wifiMac))
                    .build();
            shadow.setNetworkCallbacksEnabled(true);
            shadow.setNetworkCapabilities(network, new NetworkCapabilities.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(hotspotSpecifier)
                    .build());
        }
        return !offered.isEmpty();
    }

    /** A PDU: size u24, version, command u16, JSON length u16 (always), JSON, binary. */
    private static byte[] pdu(int cmd, JsonObject json, byte[] bin) {
        byte[] text = json.toString().getBytes(StandardCharsets.UTF_8);
        int size = 8 + text.length + (bin == null ? 0 : bin.length);
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) size).put((byte) (size >> 8)).put((byte) (size >> 16)).put((byte) 0x02)
                .putShort((short) cmd).putShort((short) text.length).put(text);
        if (bin != null) {
            b.put(bin);
        }
        return b.array();
    }

    private static JsonObject json(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.addProperty((String) keyValues[i], (Number) keyValues[i + 1]);
        }
        return o;
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private final class Client extends WebSocketClient {

        Client() {
            super(PHONE);
            setDaemon(true);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            send(pdu(HELLO, new JsonObject(), null));
        }

        @Override
        public void onMessage(ByteBuffer message) {
            byte[] m = new byte[message.remaining()];
            message.get(m);
            if (m.length < 6) {
                return;
            }
            ByteBuffer in = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
            int cmd = in.getShort(4) & 0xFFFF;
            // The phone leaves the JSON length out when it has no JSON (heartbeat, close).
            JsonObject o = new JsonObject();
            if (m.length >= 8 && in.getShort(6) > 0) {
                o = JsonParser.parseString(new String(m, 8, in.getShort(6), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            switch (cmd) {
                case HANDSHAKE:
                    send(pdu(HANDSHAKE, json("status", 0), null));
                    break;
                case CLOSE_AP:
                    stopHotspot();
                    break;
                case GET_FILES:
                    sendFiles(this, intOf(o, "uid"));
                    break;
                case SYNC_START:
                    startStream(this, intOf(o, "session"), intOf(o, "start"), intOf(o, "end"));
                    break;
                case SYNC_STOP:
                    cancelStream();
                    send(pdu(SYNC_STOP, json("session", intOf(o, "session")), null));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            cancelStream();
        }

        @Override
        public void onError(Exception e) {
        }
    }

    /** Finished recordings in pages: uid echoed, total count, page index as offset, 10-byte entries. */
    private void sendFiles(Client c, int uid) {
        List<DeviceModel.Recording> files = model.recordings();
        files.remove(model.current());
        if (files.isEmpty()) {
            c.send(pdu(GET_FILES, json("uid", uid, "count", 0, "offset", 0), null));
            return;
        }
        for (int page = 0; page * PAGE < files.size(); page++) {
            List<DeviceModel.Recording> part = files.subList(page * PAGE, Math.min(files.size(), (page + 1) * PAGE));
            ByteBuffer b = ByteBuffer.allocate(10 * part.size()).order(ByteOrder.LITTLE_ENDIAN);
            for (DeviceModel.Recording r : part) {
                b.putInt(r.session).putInt(r.size()).putShort((short) r.scene);
            }
            c.send(pdu(GET_FILES, json("uid", uid, "count", files.size(), "offset", page), b.array()));
        }
    }

    /** Acks, then streams the recording from start up to end (all of it when end is 0). */
    private synchronized void startStream(Client c, int session, int start, int end) {
        cancelStream();
        c.send(pdu(SYNC_START, json("session", session), null));
        DeviceModel.Recording r = model.recording(session);
        if (r == null) {
            return;
        }
        stream = streamer.submit(() -> {
            int offset = start;
            try {
                while (end == 0 || offset < end) {
                    byte[] data = r.read(offset, end == 0 ? CHUNK : Math.min(CHUNK, end - offset));
                    if (data.length == 0) {
                        break;
                    }
                    c.send(pdu(SYNC_DATA, json("session", session, "offset", offset), data));
                    offset += data.length;
                }
            } catch (InterruptedException e) {
                // Stopped by the phone or the connection closed.
            }
        });
    }

    private synchronized void cancelStream() {
        if (stream != null) {
            stream.cancel(true);
            stream = null;
        }
    }
}
