/*
 * Runs a WebSocket server that accepts several clients and tracks each one as a Connection tagged
 * with its remote IP. Each non-empty binary message becomes a Frame, which goes first to the
 * registered FrameListeners and then to the FrameCollectors. Open and close events are reported to
 * ConnectionListeners. Outgoing bytes go either to all clients or to those whose IP matches, and a
 * failed send to one client is logged rather than thrown. The listener lists are copy-on-write and
 * the connection set is synchronized, because socket callbacks and calls from other threads can
 * reach them at the same time.
 */
package com.rallero.ble.ws;

import android.text.TextUtils;

import com.rallero.ble.frame.FrameCollector;
import com.rallero.ble.frame.FrameListener;
import com.rallero.log.Logger;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * 支持同时连接多个客户端
 */
public class WsServer extends WebSocketServer {

    private static final String TAG = "WsServer";

    private final List<ConnectionListener> connectionListeners;
    private final List<FrameCollector<Frame>> collectors;
    private final List<FrameListener<Frame>> listeners;
    /**
     * Connection defines no equals or hashCode, so the set holds one entry per opened socket,
     * compared by identity.
     */
    private final Set<Connection> connections = Collections.synchronizedSet(new HashSet<>());

    public WsServer(int port) {
        super(new InetSocketAddress(port));
        // Lets the port be bound again right after a previous server on it has closed.
        setReuseAddr(true);
        this.connectionListeners = new CopyOnWriteArrayList<>();
        this.collectors = new CopyOnWriteArrayList<>();
        this.listeners = new CopyOnWriteArrayList<>();
        // Enables the library's lost-connection check with a value of 100.
        setConnectionLostTimeout(100);
    }

    @Override
    public void onStart() {
        Logger.d(TAG, "WebSocket server started on port " + getPort());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String remoteIp = conn.getRemoteSocketAddress().getAddress().getHostAddress();
        Logger.d(TAG, "🛰 WS 连接: " + remoteIp);

        Connection connection = new Connection(conn, remoteIp);
        // Listeners are notified only after the connection is in the set, so a listener that sends
        // back to this IP reaches it.
        connections.add(connection);
        for (ConnectionListener l : connectionListeners) l.onConnected(connection);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Logger.d(TAG, "⚠️ WS 断开: " + reason);
        // A socket with no matching Connection fires no onDisconnected.
        Connection connection = findConnection(conn);
        if (connection != null) {
            connections.remove(connection);
            for (ConnectionListener l : connectionListeners) l.onDisconnected(connection);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // Text messages are only logged; they are never turned into Frames or dispatched.
        Logger.d(TAG, "📩 收到文本消息: " + message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        if (message == null || message.remaining() == 0) {
            Logger.w(TAG, "Ignored empty WS frame");
            return;
        }

        // Copies the remaining bytes so that the Frame owns an array independent of the library's
        // buffer; the read also advances the buffer's position.
        byte[] payload = new byte[message.remaining()];
        message.get(payload);

        String remoteIp = conn.getRemoteSocketAddress().getAddress().getHostAddress();
        dispatchFrame(new Frame(remoteIp, payload));
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        // conn is checked before use, so errors not tied to a client are logged with "unknown"
        // instead of throwing here.
        String remoteIp = conn != null && conn.getRemoteSocketAddress() != null
                ? conn.getRemoteSocketAddress().getAddress().getHostAddress()
                : "unknown";
        Logger.e(TAG, "❌ WS 异常 [" + remoteIp + "]: " + (e != null ? e.getMessage() : "unknown"), e);
    }

    // ===== 发送方法 =====

    @Override
    public void broadcast(byte[] data) {
        // Iterates over a snapshot so connections opened or closed during the loop do not disturb
        // it, and sendSafely keeps one failing client from stopping the rest.
        for (Connection connection : new ArrayList<>(connections)) {
            sendSafely(connection, data);
        }
    }

    public void send(String remoteIp, byte[] data) {
        for (Connection connection : new ArrayList<>(connections)) {
            // A null or empty remoteIp sends to every client; otherwise each connection from that
            // IP receives the data, and there can be more than one.
            if (!TextUtils.isEmpty(remoteIp) && !connection.remoteIp.equals(remoteIp)) {
                continue;
            }
            sendSafely(connection, data);
        }
    }

    // ===== 内部发送方法 =====

    private void sendSafely(Connection connection, byte[] data) {
        try {
            connection.webSocket.send(data);
        } catch (Throwable e) {
            Logger.e(TAG, "发送异常 [" + connection.remoteIp + "]: " + e.getMessage(), e);
        }
    }

    // ===== 监听方法 =====

    public void addConnectionListener(ConnectionListener l) {
        connectionListeners.add(l);
    }

    public void removeConnectionListener(ConnectionListener l) {
        connectionListeners.remove(l);
    }

    public void addFrameCollector(FrameCollector<Frame> collector) {
        collectors.add(collector);
    }

    public void removeFrameCollector(FrameCollector<Frame> collector) {
        collectors.remove(collector);
    }

    public void addFrameListener(FrameListener<Frame> bleFrameListener) {
        listeners.add(bleFrameListener);
    }

    public void removeFrameListener(FrameListener<Frame> bleFrameListener) {
        listeners.remove(bleFrameListener);
    }

    // ===== 内部方法 =====

    private Connection findConnection(WebSocket ws) {
        for (Connection connection : new ArrayList<>(connections)) {
            // Matches by reference against the same WebSocket object the library passed to onOpen.
            if (connection.webSocket == ws) return connection;
        }
        return null;
    }

    private void dispatchFrame(Frame frame) {
        // Listeners run before collectors, on the calling thread, and all of them receive the same
        // Frame and payload array, so any change one makes to the array is seen by those that
        // follow.
        for (FrameListener<Frame> listener : listeners) {
            listener.processFrame(frame);
        }
        for (FrameCollector<Frame> collector : collectors) {
            collector.processFrame(frame);
        }
    }

    public static class Frame {
        private final String remoteIp;
        private final byte[] payload;

        public Frame(String remoteIp, byte[] payload) {
            this.remoteIp = remoteIp;
            // A null payload becomes an empty array, so getPayload never returns null.
            this.payload = payload == null ? new byte[0] : payload;
        }

        public String getRemoteIp() {
            return remoteIp;
        }

        public byte[] getPayload() {
            return payload;
        }
    }

    // ===== 监听接口 =====

    public interface ConnectionListener {
        void onConnected(Connection connection);

        void onDisconnected(Connection connection);
    }

    // ===== 内部封装类 =====

    public static class Connection {
        private final WebSocket webSocket;
        private final String remoteIp;

        Connection(WebSocket webSocket, String remoteIp) {
            this.webSocket = webSocket;
            this.remoteIp = remoteIp;
        }

        public String getRemoteIp() {
            return remoteIp;
        }

        public WebSocket getWebSocket() {
            return webSocket;
        }
    }
}
