package stub.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the recording device itself (no device exists here): what it reports, its
 * settings and the recordings it holds. BleLink and WifiLink speak the wire protocols on top.
 * Recordings are real Opus audio in the device's file layout, made from tones at creation.
 */
public final class DeviceModel {

    /** Advertised name; the app looks for names starting with "REC". */
    public static final String NAME = "REC-NOTE9";

    /** Only 0x2001 (USB disk) and 0x1003 (recording) mean something to the app. */
    public static final int STATE_IDLE = 0x1001;
    public static final int STATE_RECORDING = 0x1003;
    public static final int STATE_USB_DISK = 0x2001;

    /** Each device made is another unit: its own serial number and addresses. */
    public final String sn;
    public final String mac;
    public final String wifiMac;

    public volatile int battery = 76;
    public volatile boolean charging;
    public volatile long totalKb = 8L * 1024 * 1024;
    public volatile char fwFlag = 'V';
    public volatile int fwVersion = 33;
    public volatile boolean bound;
    public volatile boolean usbDisk;
    public volatile byte micMode;
    public volatile long clockOffsetS;
    /** Test hook: the next BLE frame the device sends is cut to this many bytes (0: whole). */
    public volatile int truncateNextReply;

    /** The 0x0008 settings block. */
    public volatile byte recSecret;
    public volatile byte recScene = 1;
    public volatile byte recMode;
    public volatile byte micGain = 2;
    public volatile byte adcGain = 0x20;
    public volatile short autoShutdown = 30;

    interface Listener {
        void onStarted(Recording recording);

        void onStopped(Recording recording);

        void onStatusChanged();
    }

    final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private final List<Recording> recordings = new ArrayList<>();
    private Recording current;
    private final List<byte[]> liveSource;
    private int livePos;
    private final ScheduledExecutorService recorder = Executors.newSingleThreadScheduledExecutor(daemon("device-recorder"));

    DeviceModel() {
        int unit = nextUnit();
        sn = String.format("RP9A2407%04d", unit);
        mac = String.format("C0:FF:EE:19:%02X:42", unit & 0xFF);
        wifiMac = String.format("C0:FF:EE:19:%02X:43", unit & 0xFF);
        long now = now();
        recordings.add(stored((int) (now - 7200), 1, OpusTone.packets(440, 3)));
        recordings.add(stored((int) (now - 3600), 2, OpusTone.packets(660, 2)));
        liveSource = OpusTone.packets(550, 4);
        // 5 packets of 20 ms every 100 ms: audio arrives as fast as it is recorded.
        recorder.scheduleAtFixedRate(this::record, 100, 100, TimeUnit.MILLISECONDS);
    }

    /** Unit numbers count per JVM (a system property), as each Robolectric sandbox has its own statics. */
    private static int nextUnit() {
        synchronized (System.class) {
            int unit = Integer.getInteger("stub.device.unit", 100);
            System.setProperty("stub.device.unit", String.valueOf(unit + 1));
            return unit;
        }
    }

    /** The device's threads never keep a run alive. */
    static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    private static Recording stored(int session, int scene, List<byte[]> packets) {
        Recording r = new Recording(session, scene);
        r.append(OpusTone.deviceLayout(packets));
        r.finish();
        return r;
    }

    /** Device clock in epoch seconds, as the app last set it. */
    public long now() {
        return System.currentTimeMillis() / 1000 + clockOffsetS;
    }

    public synchronized List<Recording> recordings() {
        return new ArrayList<>(recordings);
    }

    public synchronized Recording recording(int session) {
        for (Recording r : recordings) {
            if (r.session == session) {
                return r;
            }
        }
        return null;
    }

    public synchronized Recording current() {
        return current;
    }

    public synchronized int state() {
        return usbDisk ? STATE_USB_DISK : current != null ? STATE_RECORDING : STATE_IDLE;
    }

    public synchronized long freeKb() {
        long used = 0;
        for (Recording r : recordings) {
            used += r.size();
        }
        return totalKb - used / 1024;
    }

    /** Starts a recording (the device's button, or the app's command); null if one is running. */
    public Recording startRecording(int scene) {
        Recording r;
        synchronized (this) {
            if (current != null) {
                return null;
            }
            int session = (int) now();
            while (recording(session) != null) {
                session++;
            }
            r = new Recording(session, scene);
            recordings.add(r);
            current = r;
        }
        for (Listener l : listeners) {
            l.onStarted(r);
        }
        return r;
    }

    /**
     * Stops the running recording; null if none runs. Listeners hear of it before the last bytes
     * become readable, as a device reports the stop before it flushes the file.
     */
    public Recording stopRecording() {
        Recording r;
        synchronized (this) {
            r = current;
            if (r == null) {
                return null;
            }
            current = null;
        }
        for (Listener l : listeners) {
            l.onStopped(r);
        }
        r.finish();
        return r;
    }

    /** The USB cable: plugged in, the device becomes a USB disk and reports its status. */
    public void plugUsb(boolean plugged) {
        usbDisk = plugged;
        for (Listener l : listeners) {
            l.onStatusChanged();
        }
    }

    public synchronized boolean delete(int session) {
        Recording r = recording(session);
        if (r == null || r == current) {
            return false;
        }
        return recordings.remove(r);
    }

    synchronized void factoryReset() {
        recordings.removeIf(r -> r != current);
        bound = false;
        recSecret = 0;
        recScene = 1;
        recMode = 0;
        micGain = 2;
        adcGain = 0x20;
        autoShutdown = 30;
    }

    private synchronized void record() {
        if (current == null) {
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            packets.add(liveSource.get(livePos));
            livePos = (livePos + 1) % liveSource.size();
        }
        current.append(OpusTone.deviceLayout(packets));
    }

    void shutdown() {
        recorder.shutdownNow();
    }

    /** One recording: session id (epoch seconds at start), scene and its growing bytes. */
    public static final class Recording {
        public final int session;
        public final int scene;
        private byte[] data = new byte[0];
        private int size;
        private boolean done;

        Recording(int session, int scene) {
            this.session = session;
            this.scene = scene;
        }

        public synchronized byte[] bytes() {
            return Arrays.copyOf(data, size);
        }

        public synchronized int size() {
            return size;
        }

        synchronized void append(byte[] bytes) {
            if (size + bytes.length > data.length) {
                data = Arrays.copyOf(data, Math.max(2 * data.length, size + bytes.length));
            }
            System.arraycopy(bytes, 0, data, size, bytes.length);
            size += bytes.length;
            notifyAll();
        }

        synchronized void finish() {
            done = true;
            notifyAll();
        }

        /**
         * Up to max bytes from offset; an empty result means nothing more will come. While
         * recording it waits until more than max bytes follow, so the last bytes come after the stop.
         */
        synchronized byte[] read(int offset, int max) throws InterruptedException {
            while (!done && size - offset <= max) {
                wait();
            }
            int n = Math.max(0, Math.min(max, size - offset));
            return Arrays.copyOfRange(data, Math.min(offset, size), Math.min(offset, size) + n);
        }
    }
}
