/*
 * Tests WsCmdManager over a real WsServer on an ephemeral loopback port, with a WebSocketClient
 * subclass, Device, on the other end. setUp waits both for the server to start and for the server
 * to see the client's connection. Each test reads the request the manager sent from the client's
 * queue and may answer with hand-built reply pages. It then waits, while idling the main looper,
 * for the shared callback to fill result. One test checks reply matching by uid and little-endian
 * entry decoding; the other checks that silence ends in an IOException.
 */
package com.rallero.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rallero.ble.Callback;
import com.rallero.ble.ws.WsServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A fake device joins a WsServer on loopback and talks the PDU protocol with WsCmdManager.
 */
@RunWith(RobolectricTestRunner.class)
public class WsCmdManagerTest {

    private WsServer server;
    private Device device;
    private WsCmdManager manager;
    /**
     * Volatile because the callback may set it on another thread while awaitCallback polls; it
     * holds FilesItems on success or the Throwable on error.
     */
    private volatile Object result;

    private static class Device extends WebSocketClient {
        /**
         * Every binary message from the server, copied out of its buffer, in arrival order; text
         * messages are dropped.
         */
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

        Device(URI uri) {
            super(uri);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            received.add(data);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    @Before
    public void setUp() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch joined = new CountDownLatch(1);
        // Port 0 lets the OS pick a free port, which getPort reads back once the server is bound.
        server = new WsServer(0) {
            @Override
            public void onStart() {
                // Keeps WsServer's own start handling and releases the latch only after it.
                super.onStart();
                started.countDown();
            }
        };
        server.addConnectionListener(new WsServer.ConnectionListener() {
            @Override
            public void onConnected(WsServer.Connection connection) {
                joined.countDown();
            }

            @Override
            public void onDisconnected(WsServer.Connection connection) {
            }
        });
        // The manager is attached before start, so it is in place before the client can connect.
        manager = new WsCmdManager(server);
        server.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        device = new Device(new URI("ws://127.0.0.1:" + server.getPort()));
        assertTrue(device.connectBlocking(5, TimeUnit.SECONDS));
        // connectBlocking only shows the client side opened; this latch also waits for the
        // server's listener, so both ends know of the connection before a test sends anything.
        assertTrue(joined.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        manager.release();
        device.closeBlocking();
        server.stop(1000);
    }

    /** A getFiles reply page as the device sends it: header, JSON, then 10-byte entries. */
    private static byte[] page(int uid, byte[] entries) {
        // With uid 5 the JSON is 30 bytes. The count of 2 and offset of 0 are the same on every
        // page.
        byte[] json = ("{\"uid\":" + uid + ",\"count\":2,\"offset\":0}").getBytes();
        // Two 10-byte entries give 8 + 30 + 20 = 58 for uid 5. Header byte 0 keeps only the low 8
        // bits of this size, so it is exact only below 256.
        int size = 8 + json.length + entries.length;
        // Header bytes are: total size, 0, 0, 0x02, command 0x0B, 0x00, JSON length, 0.
        return ByteBuffer.allocate(size)
                .put(new byte[]{(byte) size, 0, 0, 0x02, 0x0B, 0x00, (byte) json.length, 0})
                .put(json).put(entries).array();
    }

    private void awaitCallback() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(result);
    }

    /**
     * Shared by both tests; stores either outcome in result for awaitCallback.
     */
    private final Callback<FilesItems> callback = new Callback<FilesItems>() {
        @Override
        public void onSuccess(FilesItems data) {
            result = data;
        }

        @Override
        public void onError(Throwable throwable) {
            result = throwable;
        }
    };

    @Test
    public void getFilesTakesOnlyTheReplyWithItsUidAndReadsLittleEndianEntries() throws Exception {
        manager.getFiles(callback);
        byte[] request = device.received.poll(5, TimeUnit.SECONDS);
        assertNotNull(request);
        // The request's first byte must equal its total length, the same rule page follows for
        // replies.
        assertEquals(request.length, request[0] & 0xFF);
        assertEquals(0x0B, WsPdu.parseCommand(request));
        // The uid the manager put in its request; a reply must carry it to be accepted.
        int uid = WsPdu.parse(request).jsonData.uid;

        // Each entry is a 4-byte session id, a 4-byte size and a 2-byte scene, all little-endian.
        // The first decodes to 0x65000001, 0x12345 and 2. The second decodes to 0x80000000, which
        // reads as Integer.MIN_VALUE and so shows the id is signed, then 8000 and 0x0102.
        byte[] entries = {
                0x01, 0x00, 0x00, 0x65, 0x45, 0x23, 0x01, 0x00, 0x02, 0x00,
                0x00, 0x00, 0x00, (byte) 0x80, 0x40, 0x1F, 0x00, 0x00, 0x02, 0x01};
        // A page for another request must not reach this command's collector.
        device.send(page(uid + 100, new byte[10]));
        device.send(page(uid, entries));
        awaitCallback();

        FilesItems files = (FilesItems) result;
        assertEquals(2, files.count);
        assertEquals(2, files.items.size());
        assertEquals(0x65000001, files.items.get(0).sessionId);
        assertEquals(0x12345, files.items.get(0).size);
        assertEquals(2, files.items.get(0).scene);
        assertEquals(Integer.MIN_VALUE, files.items.get(1).sessionId);
        assertEquals(8000, files.items.get(1).size);
        assertEquals(0x0102, files.items.get(1).scene);
    }

    @Test
    public void getFilesReportsTimeOutWhenTheDeviceStaysSilent() throws Exception {
        manager.getFiles(callback);
        assertNotNull(device.received.poll(5, TimeUnit.SECONDS));
        // No reply is sent, so the manager's own time-out must end the command with an IOException
        // within awaitCallback's 10 seconds.
        awaitCallback();
        assertTrue(result instanceof IOException);
    }
}
