/*
 * Emulates the device's Bluetooth LE side on top of Robolectric shadows. install registers a scan
 * result and a GATT connection interceptor, and shutdown undoes both. Each new GATT gets the
 * service built in onNewGatt, and Wire wraps the app's callback so that each characteristic write
 * is queued to handle on the single worker thread. handle decodes little-endian frames: type 0x01
 * commands, type 0x03 OTA chunks, and other types ignored. Replies leave through send, which
 * delivers only while a GATT is attached and the CCCD enables notifications; gatt, app, notifyChr
 * and stream are guarded by this object's lock. File streaming runs on a second thread but hands
 * each frame back to the worker, so its frames keep their order with command replies and with the
 * DeviceModel events pushed from onStarted, onStopped and onStatusChanged.
 */
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Part of the recording-device stand-in (no device exists here): the device's Bluetooth LE side.
 * It advertises through Robolectric's LE scanner, serves GATT service 0x1910 to every
 * connectGatt, and answers the app's command frames with notifications sent from its own thread.
 */
final class BleLink implements DeviceModel.Listener {

    static final UUID SERVICE = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The MTU the device grants at most; larger ones overflow the app's 1-byte OTA chunk length. */
    private static final int MAX_MTU = 247;
    /** File chunk data: as much as one notification carries at the largest MTU, past its 10-byte header. */
    private static final int CHUNK = MAX_MTU - 3 - 10;
    /** One file chunk per connection event (7.5 ms), about 31 KB/s: BLE is the slow way, Wi-Fi the fast one. */
    private static final int CHUNK_INTERVAL_US = 7500;
    private static final int PAGE = 20;
    /** Bluetooth SIG's company id reserved for tests. */
    private static final int COMPANY_ID = 0xFFFF;

    private final DeviceModel model;
    private final Runnable wifiMode;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(DeviceModel.daemon("device-ble"));
    private final ExecutorService streamer = Executors.newSingleThreadExecutor(DeviceModel.daemon("device-ble-sync"));
    private ShadowBluetoothDevice shadowDevice;
    private ShadowBluetoothLeScanner scanner;
    private ScanResult advertised;
    private Future<?> stream;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChr;
    private volatile boolean notifying;
    private volatile int mtu = 23;

    private byte[] ota;
    private int otaRequestId;
    private int otaReceived;
    private int otaCrc;
    private int otaTo;

    BleLink(DeviceModel model, Runnable wifiMode) {
        this.model = model;
        this.wifiMode = wifiMode;
        model.listeners.add(this);
    }

    void install(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(model.mac);
        shadowDevice = shadowOf(device);
        shadowDevice.setName(DeviceModel.NAME);
        shadowDevice.setGattConnectionInterceptor(this::onNewGatt);
        scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The scan result is built once, with a fixed RSSI of -48 and the timestamp taken at
        // install, so every scan sees the same values. A real advertiser is reported with a fresh
        // RSSI and timestamp on each scan.
        advertised = new ScanResult(device, ScanRecord.parseFromBytes(advert()), -48, SystemClock.elapsedRealtimeNanos());
        scanner.addScanResult(advertised);
    }

    void shutdown() {
        // Off, it no longer advertises; Robolectric's scanner has no call to withdraw a result.
        ReflectionHelpers.<Set<ScanResult>>getField(scanner, "scanResults").remove(advertised);
        shadowDevice.setGattConnectionInterceptor(null);
        BluetoothGatt g;
        synchronized (this) {
            g = gatt;
        }
        if (g != null) {
            shadowOf(g).notifyDisconnection(model.mac);
        }
        model.listeners.remove(this);
        worker.shutdownNow();
        streamer.shutdownNow();
    }

    /**
     * Flags, complete local name, manufacturer data: id, 6 bytes (the MAC), SN length, SN, bind
     * status, protocol version.
     */
    private byte[] advert() {
        byte[] name = DeviceModel.NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] sn = model.sn.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer b = ByteBuffer.allocate(62)
                .put(new byte[]{2, 0x01, 0x06})
                .put((byte) (name.length + 1)).put((byte) 0x09).put(name)
                .put((byte) (1 + 2 + 8 + sn.length + 3)).put((byte) 0xFF)
                .put((byte) COMPANY_ID).put((byte) (COMPANY_ID >> 8))
                .put((byte) 0x01).put(macBytes(model.mac))
                .put((byte) sn.length).put(sn)
                .put((byte) (model.bound ? 1 : 0)).put((byte) 0x01).put((byte) 0x00);
        return Arrays.copyOf(b.array(), b.position());
    }

    private static byte[] macBytes(String mac) {
        byte[] bytes = new byte[6];
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /** A new GATT client: offer the service, hook its callback, then report the link up. */
    private void onNewGatt(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        synchronized (this) {
            gatt = g;
            app = shadow.getGattCallback();
            notifyChr = notify;
            notifying = false;
            mtu = 23;
            shadow.setGattCallback(new Wire(app));
        }
        worker.execute(() -> shadow.notifyConnection(model.mac));
    }

    /** Stands between the GATT and the app's callback: sees the app's writes and the MTU asked. */
    private final class Wire extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Wire(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                linkDown(g);
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCCD.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            if (!worker.isShutdown()) {
                worker.execute(() -> handle(value));
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int asked, int status) {
            mtu = Math.min(asked, MAX_MTU);
            app.onMtuChanged(g, mtu, status);
        }
    }

    private void linkDown(BluetoothGatt g) {
        synchronized (this) {
            if (g != gatt) {
                return;
            }
            gatt = null;
        }
        cancelStream();
    }

    /** One notification, from the device's threads only. */
    private synchronized void send(byte[] frame) {
        if (gatt == null || !notifying) {
            return;
        }
        if (model.truncateNextReply > 0) {
            frame = Arrays.copyOf(frame, model.truncateNextReply);
            model.truncateNextReply = 0;
        }
        notifyChr.setValue(frame);
        app.onCharacteristicChanged(gatt, notifyChr);
    }

    private static ByteBuffer reply(int cmd, int bodyLength) {
        return ByteBuffer.allocate(3 + bodyLength).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x01).putShort((short) cmd);
    }

    private void handle(byte[] v) {
        ByteBuffer in = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
        byte type = in.get();
        if (type == 0x03 && v.length >= 6) {
            otaChunk(in.getInt(), Arrays.copyOfRange(v, 6, v.length));
            return;
        }
        // The heartbeat, a lone 00 byte, needs no answer.
        if (type != 0x01 || v.length < 3) {
            return;
        }
        int cmd = in.getShort() & 0xFFFF;
        switch (cmd) {
            case 0x01:
                if (v.length >= 24 && v[5] == 1) {
                    bindConfirm(new String(v, 22, 2, StandardCharsets.US_ASCII));
                } else {
                    sendSsn();
                }
                break;
            case 0x02:
                sendSsn();
                break;
            case 0x03:
                sendStatus();
                break;
            case 0x04:
                model.clockOffsetS = (in.getInt() & 0xFFFFFFFFL) - System.currentTimeMillis() / 1000;
                send(reply(0x04, 5).putInt((int) model.now()).put((byte) 0).array());
                break;
            case 0x05:
                model.bound = false;
                break;
            case 0x06:
                long free = model.freeKb();
                send(reply(0x06, 13).putInt((int) model.totalKb).putInt((int) free).putInt(8000)
                        .put((byte) (free < 10 * 1024 ? 1 : 0)).array());
                break;
            case 0x08:
                if (v.length >= 11 && v[3] == 2) {
                    model.recSecret = v[4];
                    model.recScene = v[5];
                    model.recMode = v[6];
                    model.micGain = v[7];
                    model.adcGain = v[8];
                    model.autoShutdown = ByteBuffer.wrap(v, 9, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
                }
                send(reply(0x08, 7).put(model.recSecret).put(model.recScene).put(model.recMode).put(model.micGain)
                        .put(model.adcGain).putShort(model.autoShutdown).array());
                break;
            case 0x09:
                send(reply(0x09, 2).put((byte) (model.charging ? 1 : 0)).put((byte) model.battery).array());
                break;
            case 0x0A:
                wifiMode.run();
                break;
            case 0x0C:
                setUsbDisk(v.length >= 4 && v[3] == 1);
                break;
            case 0x0D:
                send(reply(0x0D, 6).put(macBytes(model.wifiMac)).array());
                break;
            case 0x14:
                if (model.startRecording(v.length >= 5 ? v[4] : 1) == null) {
                    DeviceModel.Recording r = model.current();
                    send(reply(0x18, 10).putInt(r.session).put((byte) r.scene).putInt(r.session).put((byte) 1).array());
                }
                break;
            case 0x17:
                if (model.stopRecording() == null) {
                    send(reply(0x17, 10).putInt(0).put((byte) 0).put((byte) 0).putInt(0).array());
                }
                break;
            case 0x1A:
                sendFiles(in.getInt());
                break;
            case 0x1C:
                startStream(in.getInt(), in.getInt(), in.getInt());
                break;
            case 0x1D:
                cancelStream();
                break;
            case 0x1E:
                int session = in.getInt();
                send(reply(0x1F, 5).putInt(session).put((byte) (model.delete(session) ? 0 : 1)).array());
                break;
            case 0x32:
                otaRequest(in);
                break;
            case 0x33:
                otaCompleted(in.getInt(), in.get() != 0);
                break;
            case 0x66:
                model.factoryReset();
                break;
            default:
                break;
        }
    }

    /** SSN and bind status: SN padded to 56 bytes, version flag, 24-bit version, bind byte. */
    private void sendSsn() {
        send(reply(0x02, 61).put(Arrays.copyOf(model.sn.getBytes(StandardCharsets.US_ASCII), 56))
                .put((byte) model.fwFlag).put(Arrays.copyOf(le(model.fwVersion), 3))
                .put((byte) (model.bound ? 1 : 0)).array());
    }

    private void bindConfirm(String authCode) {
        boolean accepted = authCode.equals(authCode(model.sn));
        if (accepted) {
            model.bound = true;
        }
        send(reply(0x01, 7).put((byte) (accepted ? 0 : 1)).putShort((short) 1).put((byte) 0)
                .put(model.micMode).put(model.micGain).put(model.adcGain).array());
    }

    /** The code the device expects: company "81" mixed with the last two SN characters. */
    private static String authCode(String sn) {
        int c1 = '8';
        int c2 = '1';
        int d1 = sn.charAt(sn.length() - 2);
        int d2 = sn.charAt(sn.length() - 1);
        int t = ((c1 ^ d2) * 17 + (c2 ^ d1) * 7) & 0xFFFF;
        return "" + base62((t >>> 8) % 62) + base62((t & 0xFF) % 62);
    }

    private static char base62(int i) {
        return (char) (i < 10 ? '0' + i : i < 36 ? 'A' + i - 10 : 'a' + i - 36);
    }

    private void sendStatus() {
        int state = model.state();
        boolean usb = model.usbDisk;
        send(reply(0x03, 9).put((byte) state).put((byte) (state >> 8)).put((byte) 0).put((byte) 0)
                .put((byte) (usb ? 1 : 0)).put((byte) 0).put((byte) 0).put(model.micMode)
                .put((byte) (usb ? 1 : 0)).array());
    }

    /** USB-disk mode: refused while recording. */
    private void setUsbDisk(boolean on) {
        boolean refused = on && model.current() != null;
        if (!refused) {
            model.usbDisk = on;
        }
        send(reply(0x0C, 3).put((byte) (refused ? 1 : 0)).put((byte) 1).put((byte) (model.usbDisk ? 1 : 0)).array());
    }

    /** Finished recordings in pages: request id, total count, page index, then 10-byte entries. */
    private void sendFiles(int requestId) {
        List<DeviceModel.Recording> files = model.recordings();
        files.remove(model.current());
        if (files.isEmpty()) {
            send(reply(0x1A, 6).putInt(requestId).putShort((short) 0).array());
            return;
        }
        int perPage = Math.min(PAGE, (mtu - 3 - 11) / 10);
        for (int page = 0; page * perPage < files.size(); page++) {
            List<DeviceModel.Recording> part = files.subList(page * perPage, Math.min(files.size(), (page + 1) * perPage));
            ByteBuffer b = reply(0x1A, 8 + 10 * part.size()).putInt(requestId)
                    .putShort((short) files.size()).putShort((short) page);
            for (DeviceModel.Recording r : part) {
                b.putInt(r.session).putInt(r.size()).putShort((short) r.scene);
            }
            send(b.array());
        }
    }

    /**
     * Acks, then streams the recording from start up to end (end 0: until a running recording
     * stops) in type-2 chunks, then sends the end frame.
     */
    private void startStream(int session, int start, int end) {
        cancelStream();
        send(reply(0x1C, 4).putInt(session).array());
        DeviceModel.Recording r = model.recording(session);
        if (r == null) {
            return;
        }
        synchronized (this) {
            stream = streamer.submit(() -> {
                int offset = start;
                try {
                    while (end == 0 || offset < end) {
                        int max = Math.min(CHUNK, mtu - 3 - 10);
                        byte[] data = r.read(offset, end == 0 ? max : Math.min(max, end - offset));
                        if (data.length == 0) {
                            break;
                        }
                        sendInOrder(ByteBuffer.allocate(10 + data.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x02)
                                .putInt(session).putInt(offset).put((byte) data.length).put(data).array());
                        offset += data.length;
                        TimeUnit.MICROSECONDS.sleep(CHUNK_INTERVAL_US);
                    }
                    sendInOrder(reply(0x1D, 4).putInt(session).array());
                } catch (InterruptedException | ExecutionException e) {
                    // Stopped by the app or the link went down.
                }
            });
        }
    }

    /** Sends through the worker, so stream frames keep their order with replies and events. */
    private void sendInOrder(byte[] frame) throws InterruptedException, ExecutionException {
        worker.submit(() -> send(frame)).get();
    }

    private synchronized void cancelStream() {
        if (stream != null) {
            stream.cancel(true);
            stream = null;
        }
    }

    @Override
    public void onStarted(DeviceModel.Recording r) {
        worker.execute(() -> send(reply(0x18, 10).putInt(r.session).put((byte) r.scene).putInt(r.session)
                .put((byte) 0).array()));
    }

    @Override
    public void onStopped(DeviceModel.Recording r) {
        worker.execute(() -> send(reply(0x17, 10).putInt(r.session).put((byte) 0).put((byte) 1).putInt(r.size())
                .array()));
    }

    @Override
    public void onStatusChanged() {
        worker.execute(this::sendStatus);
    }

    /** OTA request: id, from flag and 24-bit version, to version, size, CRC; answered with offset 0. */
    private void otaRequest(ByteBuffer in) {
        otaRequestId = in.getInt();
        in.position(in.position() + 4);
        otaTo = in.getInt();
        ota = new byte[in.getInt()];
        otaCrc = in.getShort() & 0xFFFF;
        otaReceived = 0;
        send(reply(0x34, 8).putInt(otaRequestId).putInt(0).array());
    }

    /** OTA chunk data; its length byte is not trusted, as it overflows for large MTUs. */
    private void otaChunk(int offset, byte[] data) {
        if (ota == null || offset < 0 || offset + data.length > ota.length) {
            return;
        }
        System.arraycopy(data, 0, ota, offset, data.length);
        otaReceived = Math.max(otaReceived, offset + data.length);
    }

    /** Echoes the completion frame, then reports the result and takes the new version. */
    private void otaCompleted(int requestId, boolean cancel) {
        send(reply(0x33, 4).putInt(requestId).array());
        if (cancel || ota == null || requestId != otaRequestId) {
            ota = null;
            return;
        }
        boolean ok = otaReceived == ota.length && crc16(ota) == otaCrc;
        if (ok) {
            model.fwVersion = otaTo & 0xFFFFFF;
        }
        ota = null;
        send(reply(0x32, 9).putInt(requestId).put((byte) (ok ? 0 : 1)).put((byte) model.fwFlag)
                .put(Arrays.copyOf(le(model.fwVersion), 3)).array());
    }

    /** CRC-16, polynomial 0x1021 in its byte-swapped update form, start 0xFFFF, no final xor. */
    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte d : data) {
            crc = (((crc << 8) & 0xFF00) | ((crc >> 8) & 0xFF)) ^ (d & 0xFF);
            crc ^= (crc & 0xFF) >> 4;
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0xFF) << 5) & 0xFFFF;
        }
        return crc & 0xFFFF;
    }

    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
