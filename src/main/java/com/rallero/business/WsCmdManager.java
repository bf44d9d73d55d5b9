/*
 * Exchanges commands with connected devices over a WebSocket server: each message is a WsPdu whose
 * command field uses the codes below, with optional JSON and binary parts. The constructor
 * registers listeners that answer device-initiated hello and heartbeat frames on an internal
 * thread pool. The public requests (file listing, file sync, stop, OTA) run as commands on a
 * CommandExecutor, and each follows the same order: build a pdu, register a FrameCollector that
 * filters the matching replies, broadcast, block on nextResult, then remove the collector. Results
 * go to Callback objects on the Android main thread, and release() undoes the registration and
 * shuts both executors down.
 */
package com.rallero.business;

import android.os.Handler;
import android.os.Looper;

import com.rallero.ble.Callback;
import com.rallero.ble.Utils;
import com.rallero.ble.VoidResult;
import com.rallero.ble.frame.FrameCollector;
import com.rallero.ble.frame.FrameListener;
import com.rallero.ble.ws.WsServer;
import com.rallero.command.AbstractCommand;
import com.rallero.command.CancellationToken;
import com.rallero.command.CommandExecutor;
import com.rallero.command.PriorityCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class WsCmdManager {

    /**
     * Values of the WsPdu command field; listeners and collectors pick frames by comparing against
     * these, and replies reuse the request's code (a file list reply carries CMD_GET_FILES too).
     */
    public static final int CMD_HANDSHAKE = 1;
    public static final int CMD_HELLO = 2;
    public static final int CMD_HEARTBEAT = 3;
    public static final int CMD_CLOSE_AP = 4;
    public static final int CMD_TIP = 5;
    public static final int CMD_GET_FILES = 0xb;
    public static final int CMD_SYNC_FILE_START = 0xc;
    public static final int CMD_SYNC_FILE_DATA = 0xD;
    public static final int CMD_SYNC_FILE_STOP = 0xF;
    public static final int CMD_OTA_REQUEST = 0x10;
    public static final int CMD_OTA_START = 0x12;

    private final WsServer mWsServer;
    /**
     * Runs the public requests; the constructor opens its gate so submitted commands can run, and
     * release() closes it.
     */
    private final CommandExecutor mCommandExecutor;
    /**
     * Runs the replies to hello and heartbeat frames and closeAP, so a listener's onFrame returns
     * at once while the handshake blocks waiting for its answer.
     */
    private final ExecutorService mInternalExecutor;
    /**
     * Executor built from the main-looper Handler's post, so every callback in this class runs on
     * the Android main thread.
     */
    private final Executor mCallbackExecutor;
    /**
     * Incremented for each getFiles and requestOta to tag the request with a uid; those reply
     * collectors accept only frames carrying the same uid.
     */
    private int mRequestId;

    /**
     * Accepts every frame but logs only pdus without binary data, so file and firmware chunks are
     * not dumped into the log.
     */
    private final FrameListener<WsServer.Frame> mLogListener = new FrameListener<WsServer.Frame>(
            frame -> true) {
        @Override
        public void onFrame(WsServer.Frame frame) {
            WsPdu pdu = WsPdu.parse(frame.getPayload());
            if (pdu.binData == null) {
                Timber.d(pdu.toString());
            }
        }
    };

    /**
     * A hello from a device starts a handshake directed at that device's remote IP.
     */
    private final FrameListener<WsServer.Frame> mHelloListener = new FrameListener<WsServer.Frame>(
            frame -> WsPdu.parseCommand(frame.getPayload()) == CMD_HELLO) {
        @Override
        public void onFrame(WsServer.Frame frame) {
            handshake(frame.getRemoteIp());
        }
    };

    /**
     * Each heartbeat is answered with a bare heartbeat pdu sent back to the same remote IP.
     */
    private final FrameListener<WsServer.Frame> mHeartListener = new FrameListener<WsServer.Frame>(
            frame -> WsPdu.parseCommand(frame.getPayload()) == CMD_HEARTBEAT) {
        @Override
        public void onFrame(WsServer.Frame frame) {
            sendHeartResponse(frame.getRemoteIp());
        }
    };

    private final FrameListener<WsServer.Frame> mTipListener = new FrameListener<WsServer.Frame>(
            frame -> WsPdu.parseCommand(frame.getPayload()) == CMD_TIP) {
        @Override
        public void onFrame(WsServer.Frame frame) {
        }
    };

    /**
     * All four listeners stay registered for the lifetime of the object, until release() removes
     * them.
     */
    public WsCmdManager(WsServer wsServer) {
        mWsServer = wsServer;
        mCommandExecutor = new CommandExecutor("ws");
        mCommandExecutor.openGate();
        mInternalExecutor = Executors.newCachedThreadPool();
        mCallbackExecutor = new Handler(Looper.getMainLooper())::post;
        mWsServer.addFrameListener(mLogListener);
        mWsServer.addFrameListener(mHelloListener);
        mWsServer.addFrameListener(mHeartListener);
        mWsServer.addFrameListener(mTipListener);
    }

    /**
     * Sends a handshake pdu with a token and the current time, then waits for one handshake reply
     * and logs success only when its status is 0; the outcome is not reported anywhere else.
     */
    private void handshake(String remoteIp) {
        mInternalExecutor.execute(() -> {
            Timber.d("handshake");
            WsPdu pdu = new WsPdu();
            pdu.command = CMD_HANDSHAKE;
            pdu.jsonData = new WsPdu.JsonData();
            pdu.jsonData.token = "1234567890000000";
            // Stamp is in whole seconds since the epoch, from currentTimeMillis divided by 1000.
            pdu.jsonData.stamp = System.currentTimeMillis() / 1000;
            FrameCollector<WsServer.Frame> frameCollector = new FrameCollector<>(
                    wsFrame -> WsPdu.parseCommand(wsFrame.getPayload()) == CMD_HANDSHAKE);
            // The collector is registered before sending so a reply that arrives right after send
            // is not missed.
            mWsServer.addFrameCollector(frameCollector);
            mWsServer.send(remoteIp, WsPdu.toBytes(pdu));
            try {
                WsServer.Frame frame = frameCollector.nextResult();
                if (frame != null) {
                    WsPdu result = WsPdu.parse(frame.getPayload());
                    if (result.jsonData.status == 0) {
                        Timber.d("handshake success");
                    }
                }
            } catch (InterruptedException e) {
                Timber.w(e);
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again for the pool thread.
                Thread.currentThread().interrupt();
            }
            // Reached after both a reply and an interrupt, since the catch block does not rethrow.
            mWsServer.removeFrameCollector(frameCollector);
        });
    }

    private void sendHeartResponse(String remoteIp) {
        mInternalExecutor.execute(() -> {
            Timber.d("sendHeartResponse");
            WsPdu pdu = new WsPdu();
            pdu.command = CMD_HEARTBEAT;
            mWsServer.send(remoteIp, WsPdu.toBytes(pdu));
        });
    }

    /**
     * Broadcasts a file list request and merges the reply pages into one FilesItems; each page
     * carries the total count, its offset and a block of 10-byte entries.
     */
    public PriorityCommand getFiles(Callback<FilesItems> callback) {
        callback = callback.wrap();
        // A final copy is needed for the lambdas below, because callback is reassigned by wrap()
        // and so is not effectively final.
        final Callback<FilesItems> _callback = callback;
        return mCommandExecutor.submit(new WsCommand(callback) {

            @Override
            public void doExecute(CancellationToken cancellationToken) {
                Timber.d("getFiles");
                WsPdu pdu = new WsPdu();
                pdu.command = CMD_GET_FILES;
                pdu.jsonData = new WsPdu.JsonData();
                // The uid is read and incremented when the command runs, and the collector below
                // compares replies against it.
                pdu.jsonData.uid = mRequestId++;
                pdu.jsonData.start = 0;
                pdu.jsonData.single = 0;
                FrameCollector<WsServer.Frame> frameCollector = new FrameCollector<>(
                        wsFrame -> {
                            WsPdu result = WsPdu.parse(wsFrame.getPayload());
                            return result.command == CMD_GET_FILES && Objects.equals(result.jsonData.uid, pdu.jsonData.uid);
                        });
                mWsServer.addFrameCollector(frameCollector);
                mWsServer.broadcast(WsPdu.toBytes(pdu));

                try {
                    List<FilesItems> files = new ArrayList<>();
                    int itemSize = 0;
                    // Collects pages until nextResult returns null or the running item total
                    // reaches the count.
                    for (WsServer.Frame frame = frameCollector.nextResult(); frame != null; frame = frameCollector.nextResult()) {
                        WsPdu result = WsPdu.parse(frame.getPayload());
                        FilesItems filesItems = new FilesItems();
                        filesItems.count = result.jsonData.count;
                        filesItems.curr = result.jsonData.offset;
                        // Pages for which files.contains already holds are neither parsed nor
                        // counted again.
                        if (!files.contains(filesItems)) {
                            filesItems.items = new ArrayList<>();
                            files.add(filesItems);
                            if (result.binData != null) {
                                // Each entry is 10 bytes: session (int LE), size (int LE), scene (short LE)
                                ByteBuffer buffer = ByteBuffer.wrap(result.binData);
                                // Integer division drops a trailing partial entry: 25 bytes give 2
                                // entries and the last 5 bytes are ignored.
                                int size = buffer.limit() / 10;
                                for (int i = 0; i < size; i++) {
                                    // Each entry is read from an explicit position, i * 10, so
                                    // entry 2 starts at byte 20.
                                    buffer.position(i * 10);
                                    int session = Utils.bb_to_int_le(new byte[]{buffer.get(), buffer.get(), buffer.get(), buffer.get()});
                                    int length = Utils.bb_to_int_le(new byte[]{buffer.get(), buffer.get(), buffer.get(), buffer.get()});
                                    short scene = Utils.bb_to_short_le(new byte[]{buffer.get(), buffer.get()});
                                    FileItem fileItem = new FileItem();
                                    fileItem.sessionId = session;
                                    fileItem.size = length;
                                    fileItem.scene = scene;
                                    filesItems.items.add(fileItem);
                                    itemSize++;
                                }
                            }
                        }
                        // Compares the item total of all pages with the current page's count: with
                        // count 25 and pages of 10, 10 and 5, the loop stops after the third page.
                        if (itemSize >= filesItems.count) {
                            break;
                        }
                    }
                    // Orders pages by their offset so pages that arrived out of order are merged
                    // in device order.
                    files.sort(Comparator.comparingInt(p -> p.curr));
                    // With no items, no reply at all is an error, while replies without entries
                    // yield the first page, for example an empty list with count 0.
                    if (itemSize == 0) {
                        if (files.isEmpty()) {
                            mCallbackExecutor.execute(() -> _callback.onError(new IOException("Device did not respond in time.")));
                        } else {
                            FilesItems first = files.get(0);
                            Timber.d(first.toString());
                            mCallbackExecutor.execute(() -> _callback.onSuccess(first));
                        }
                    } else {
                        // The first page's list absorbs the items of every later page, and that
                        // page, keeping the device's count, is passed to the callback.
                        FilesItems first = files.get(0);
                        for (int i = 1; i < files.size(); i++) {
                            first.items.addAll(files.get(i).items);
                        }
                        if (itemSize < first.count) {
                            Timber.w("not all files");
                        }
                        Timber.d(first.toString());
                        mCallbackExecutor.execute(() -> _callback.onSuccess(first));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> _callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                mWsServer.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Downloads one recording into parentFolder, resuming from the length of an existing file; a
     * file already at least fileItem.size long is reported at once without contacting the device.
     */
    public PriorityCommand syncFile(String serialNumber, FileItem fileItem, File parentFolder, Callback<File> callback) {
        callback = callback.wrap();
        final Callback<File> _callback = callback;
        return mCommandExecutor.submit(new WsCommand(callback) {

            @Override
            public void doExecute(CancellationToken cancellationToken) {
                Timber.d("syncFile");
                // The name depends only on the serial number and session id, which lets a later
                // call find a partial download and continue it.
                File file = new File(parentFolder, "received_audio_" + serialNumber + "_" + fileItem.sessionId + ".opus");
                long fileLengthInBytes = 0;
                if (file.exists()) {
                    fileLengthInBytes = Math.toIntExact(file.length());
                    if (fileLengthInBytes >= fileItem.size) {
                        mCallbackExecutor.execute(() -> _callback.onSuccess(file));
                        return;
                    }
                }
                int offset = Math.toIntExact(fileLengthInBytes);

                WsPdu pdu = new WsPdu();
                pdu.command = CMD_SYNC_FILE_START;
                pdu.jsonData = new WsPdu.JsonData();
                pdu.jsonData.session = fileItem.sessionId;
                pdu.jsonData.scene = (int) fileItem.scene;
                // Requests the byte range from the resume offset to the full size, so the device
                // only sends the missing part.
                pdu.jsonData.start = offset;
                pdu.jsonData.end = fileItem.size;
                // The first collector takes the device's start answer and the second the data
                // frames, both matched by session id only.
                FrameCollector<WsServer.Frame> startFrameCollector = new FrameCollector<>(
                        wsFrame -> {
                            WsPdu result = WsPdu.parse(wsFrame.getPayload());
                            return result.command == CMD_SYNC_FILE_START && Objects.equals(result.jsonData.session, pdu.jsonData.session);
                        });
                FrameCollector<WsServer.Frame> frameCollector = new FrameCollector<>(
                        wsFrame -> {
                            WsPdu result = WsPdu.parse(wsFrame.getPayload());
                            return result.command == CMD_SYNC_FILE_DATA && Objects.equals(result.jsonData.session, pdu.jsonData.session);
                        });
                mWsServer.addFrameCollector(startFrameCollector);
                mWsServer.addFrameCollector(frameCollector);
                mWsServer.broadcast(WsPdu.toBytes(pdu));
                // Mode rw opens the existing file for resumed writing or creates it when absent.
                try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
                    try {
                        // Cancellation is checked before each wait and after each frame; the
                        // thrown CancellationException is caught below so the data written so far
                        // is kept.
                        cancellationToken.throwIfCanceled();
                        // A missing start answer is only logged; the loop still waits for data
                        // frames.
                        WsServer.Frame startFrame = startFrameCollector.nextResult();
                        if (startFrame == null) {
                            Timber.w("Start frame for file sync not received.");
                        }
                        // Holds the offsets already seen, so only the first frame for each offset
                        // is used and duplicates are ignored.
                        Set<Integer> handled = new HashSet<>();
                        cancellationToken.throwIfCanceled();
                        for (WsServer.Frame frame = frameCollector.nextResult(); frame != null; frame = frameCollector.nextResult()) {
                            cancellationToken.throwIfCanceled();
                            WsPdu result = WsPdu.parse(frame.getPayload());
                            if (handled.add(result.jsonData.offset)) {
                                // Frames behind the current offset are stale and skipped, and a
                                // frame ahead of it means a gap: with offset 8192 and a frame at
                                // 12288 the loop ends with the file short.
                                if (result.jsonData.offset < offset) continue;
                                if (result.jsonData.offset == offset) {
                                    if (result.binData != null && result.binData.length > 0) {
                                        // The open RandomAccessFile would keep writing to a file
                                        // removed from the folder, so deletion is checked and
                                        // turned into an IOException.
                                        if (!file.exists()) {
                                            throw new IOException("File was deleted during sync.");
                                        }
                                        randomAccessFile.seek(result.jsonData.offset);
                                        randomAccessFile.write(result.binData);
                                        offset += result.binData.length;
                                        // Uses long arithmetic so offset * 100 cannot overflow:
                                        // 50000 of 200000 bytes gives 25.
                                        int progress = (int) (offset * 100L / fileItem.size);
                                        mCallbackExecutor.execute(() -> _callback.onProgress(progress));
                                    }
                                    if (offset >= fileItem.size) {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        Timber.w(e);
                        Thread.currentThread().interrupt();
                    } catch (CancellationException e) {
                        Timber.i("File sync canceled by user.");
                    }
                    // Trims the file to the contiguous byte count reached, so its length is the
                    // correct resume point for the next call.
                    randomAccessFile.setLength(offset);
                } catch (IOException e) {
                    Timber.e(e, "Error writing to RandomAccessFile");
                }
                // Collectors are removed after the file is closed on every path, including write
                // errors.
                mWsServer.removeFrameCollector(startFrameCollector);
                mWsServer.removeFrameCollector(frameCollector);
                boolean isFileCreated = !file.exists();
                long fileSize = file.length();
                // The sync counts as failed when the file is missing, empty or shorter than the
                // expected size; after a cancel the device is also told to stop, without waiting
                // for its answer.
                if (isFileCreated || fileSize == 0 || offset < fileItem.size) {
                    Timber.e("File receiving failed. File exists: %s, File length:%d, Total bytes read: %d", !isFileCreated, fileSize, offset);
                    if (cancellationToken.isCanceled()) {
                        stopSyncFilePrivate(fileItem);
                    }
                    mCallbackExecutor.execute(() -> _callback.onError(new IOException("File receiving failed.")));
                } else {
                    Timber.i("File received successfully.");
                    mCallbackExecutor.execute(() -> _callback.onSuccess(file));
                }
            }

            // Marks this command as parallel for CommandExecutor; getFiles and stopSyncFile keep
            // the default.
            @Override
            public boolean parallel() {
                return true;
            }
        });
    }

    /**
     * Queued request that tells the device to stop sending a session and reports whether the
     * device answered.
     */
    public PriorityCommand stopSyncFile(FileItem fileItem, Callback<VoidResult> callback) {
        callback = callback.wrap();
        final Callback<VoidResult> _callback = callback;
        return mCommandExecutor.submit(new WsCommand(callback) {

            @Override
            public void doExecute(CancellationToken cancellationToken) {
                stopSyncFilePrivate(fileItem, _callback);
            }
        });
    }

    /**
     * Variant without a callback: broadcasts the stop and returns without waiting for an answer.
     */
    private void stopSyncFilePrivate(FileItem fileItem) {
        stopSyncFilePrivate(fileItem, null);
    }

    private void stopSyncFilePrivate(FileItem fileItem, Callback<VoidResult> callback) {
        Timber.d("stopSyncFile");
        WsPdu pdu = new WsPdu();
        pdu.command = CMD_SYNC_FILE_STOP;
        pdu.jsonData = new WsPdu.JsonData();
        pdu.jsonData.session = fileItem.sessionId;
        pdu.jsonData.scene = (int) fileItem.scene;
        FrameCollector<WsServer.Frame> frameCollector = new FrameCollector<>(
                wsFrame -> WsPdu.parseCommand(wsFrame.getPayload()) == CMD_SYNC_FILE_STOP);
        mWsServer.addFrameCollector(frameCollector);
        mWsServer.broadcast(WsPdu.toBytes(pdu));
        // Only a caller with a callback waits for the reply; the collector is removed on both
        // paths.
        if (callback != null) {
            try {
                WsServer.Frame frame = frameCollector.nextResult();
                if (frame == null) {
                    mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                } else {
                    mCallbackExecutor.execute(() -> callback.onSuccess(VoidResult.INSTANCE));
                }
            } catch (InterruptedException e) {
                Timber.w(e);
                mCallbackExecutor.execute(() -> callback.onError(e));
                Thread.currentThread().interrupt();
            }
        }
        mWsServer.removeFrameCollector(frameCollector);
        Timber.d("File sync stopped");
    }

    /**
     * Sends a firmware update request, streams the file from the offset the device asks for, and
     * reports the device's final answer; uid and size are fixed when the request is submitted, not
     * when it runs.
     */
    public PriorityCommand requestOta(char otaType, int fromVersion, int toVersion, File file, Callback<WsPdu> callback) {
        callback = callback.wrap();
        final Callback<WsPdu> _callback = callback;
        final int uid = mRequestId++;
        final int size = Math.toIntExact(file.length());
        return mCommandExecutor.submit(new WsCommand(callback) {

            @Override
            public boolean parallel() {
                return true;
            }

            @Override
            public void doExecute(CancellationToken cancellationToken) {
                Timber.d("requestOta");
                WsPdu pdu = new WsPdu();
                pdu.command = CMD_OTA_REQUEST;
                pdu.jsonData = new WsPdu.JsonData();
                pdu.jsonData.uid = uid;
                // Puts the type in the top byte and the version in the lower 24 bits: type 2 with
                // version 0x010203 gives 0x02010203; a version above 24 bits would overlap the
                // type.
                pdu.jsonData.from = ((int) otaType) << 24 | fromVersion;
                pdu.jsonData.to = ((int) otaType) << 24 | toVersion;
                pdu.jsonData.size = size;
                // The checksum covers the whole file; a negative value is the read-error marker
                // from calcFirmwareCRC.
                int crc = calcFirmwareCRC(file);
                if (crc < 0) {
                    mCallbackExecutor.execute(() -> _callback.onError(new IOException("Cannot read firmware file.")));
                    return;
                }
                pdu.jsonData.crc = crc;
                // The first collector takes the device's start answer and the second its final
                // answer to the request, both matched by uid.
                FrameCollector<WsServer.Frame> startFrameCollector = new FrameCollector<>(
                        wsFrame -> {
                            WsPdu result = WsPdu.parse(wsFrame.getPayload());
                            return result.command == CMD_OTA_START && Objects.equals(result.jsonData.uid, pdu.jsonData.uid);
                        });
                FrameCollector<WsServer.Frame> frameCollector = new FrameCollector<>(
                        wsFrame -> {
                            WsPdu result = WsPdu.parse(wsFrame.getPayload());
                            return result.command == CMD_OTA_REQUEST && Objects.equals(result.jsonData.uid, pdu.jsonData.uid);
                        });
                mWsServer.addFrameCollector(startFrameCollector);
                mWsServer.addFrameCollector(frameCollector);
                mWsServer.broadcast(WsPdu.toBytes(pdu));

                boolean exceptionThrownWhenWaitingStart = false, sendOtaSuccess = false;

                WsServer.Frame frame = null;

                try {
                    frame = startFrameCollector.nextResult();
                    if (frame != null) {
                        WsPdu result = WsPdu.parse(frame.getPayload());
                        // The device's start value sets where sending begins, so an interrupted
                        // update can continue; the transfer is limited to 100 KiB per second.
                        int offset = result.jsonData.start;
                        sendOtaSuccess = sendOtaFile(file, offset, 100 * 1024, cancellationToken);
                        if (sendOtaSuccess == false) {
                            mCallbackExecutor.execute(() -> _callback.onError(new IOException("Ota canceled.")));
                        }
                    }
                } catch (InterruptedException | RuntimeException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> _callback.onError(e));
                    exceptionThrownWhenWaitingStart = true;
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }
                // No start answer waits 1000 for a direct answer to the request, a complete send
                // waits 400 * 1000 for the final answer, and an exception or canceled send skips
                // the wait because an error was already reported.
                int timeout;
                if (frame == null && !exceptionThrownWhenWaitingStart) {
                    timeout = 1000;
                } else if (!exceptionThrownWhenWaitingStart && sendOtaSuccess) {
                    timeout = 400 * 1000;
                } else {
                    timeout = 0;
                }
                if (timeout > 0) {
                    try {
                        frame = frameCollector.nextResult(timeout);
                        if (frame == null) {
                            mCallbackExecutor.execute(() -> _callback.onError(new IOException("Device did not respond in time.")));
                        } else {
                            WsPdu result = WsPdu.parse(frame.getPayload());
                            Timber.i(result.toString());
                            mCallbackExecutor.execute(() -> _callback.onSuccess(result));
                        }
                    } catch (InterruptedException e) {
                        Timber.w(e);
                        mCallbackExecutor.execute(() -> _callback.onError(e));
                        Thread.currentThread().interrupt();
                    }
                }
                // Both collectors are removed on every path, including an early error during the
                // start wait.
                mWsServer.removeFrameCollector(startFrameCollector);
                mWsServer.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Reads the file from offset in chunks of at most 4 KiB and broadcasts each with its offset
     * and length, throttled to speedLimitBps; returns true when the end is reached and false when
     * canceled, while read errors and interrupts become RuntimeException, which requestOta
     * catches.
     */
    private boolean sendOtaFile(File file, int offset, int speedLimitBps, CancellationToken cancellationToken) {
        int totalSize = Math.toIntExact(file.length());
        int currentOffset = offset;
        long startTimeMs = System.currentTimeMillis();
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
            randomAccessFile.seek(offset);
            while (currentOffset < totalSize && !cancellationToken.isCanceled()) {
                // The last chunk is shorter: 10000 bytes from offset 0 go as 4096, 4096 and 1808.
                int chunkSize = Math.min(4 * 1024, totalSize - currentOffset);
                byte[] buffer = new byte[chunkSize];

                int bytesRead = randomAccessFile.read(buffer);
                if (bytesRead <= 0) {
                    throw new RuntimeException(String.format("OTA file read returned %d. Breaking transfer at offset %d.", bytesRead, currentOffset));
                }

                WsPdu pdu = new WsPdu();
                pdu.command = CMD_OTA_START;
                pdu.jsonData = new WsPdu.JsonData();
                pdu.jsonData.offset = currentOffset;
                pdu.jsonData.length = bytesRead;
                pdu.binData = buffer;
                mWsServer.broadcast(WsPdu.toBytes(pdu));

                currentOffset += bytesRead;

                if (speedLimitBps > 0) {
                    long elapsedTimeMs = System.currentTimeMillis() - startTimeMs;
                    // Compares elapsed time with the time the bytes sent should take at the limit:
                    // at 102400 bytes per second, 8192 bytes should take 80 ms, so after 30 ms it
                    // sleeps 50.
                    long expectedTimeMs = (currentOffset - offset) * 1000L / speedLimitBps;

                    if (elapsedTimeMs < expectedTimeMs) {
                        try {
                            Thread.sleep(expectedTimeMs - elapsedTimeMs);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new RuntimeException("OTA file transfer interrupted during speed control.");
                        }
                    }
                }
            }

            // The loop also ends on cancellation, so only a fully sent file counts as success.
            if (currentOffset >= totalSize) {
                Timber.i("Finished sending OTA file. Total bytes sent: %d", currentOffset - offset);
                return true;
            } else {
                Timber.e("OTA file sending incomplete. Sent %d bytes from offset %d.", currentOffset - offset, offset);
                return false;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One checksum step: swaps the two bytes of the 16-bit value, xors the input byte into the low
     * byte, then applies three shift-and-xor steps, each masked to 16 bits; only the low 8 bits of
     * Byte are used.
     */
    private static int tntCrcCalc(int ldEDCVal, int Byte) {
        int ld_byte;
        ld_byte = ((ldEDCVal << 8 & 0xFF00) | (ldEDCVal >> 8 & 0xFF)) ^ (Byte & 0xFF);
        ld_byte = (ld_byte & 0xFFFF) ^ ((ld_byte & 0xFF) >> 4);
        ld_byte = (ld_byte & 0xFFFF) ^ ((ld_byte << 12) & 0xFFFF);
        ld_byte = (ld_byte & 0xFFFF) ^ (((ld_byte & 0xFF) << 5) & 0xFFFF);
        return ld_byte & 0xFFFF;
    }

    /**
     * Runs the byte update over the whole file, starting from 0xFFFF with no final xor, and
     * returns the result in the range 0 to 0xFFFF, or -1 if the file cannot be read.
     */
    private static int calcFirmwareCRC(File file) {
        int crc = 0xFFFF;
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                for (int i = 0; i < bytesRead; i++) {
                    crc = tntCrcCalc(crc, buffer[i] & 0xFF);
                }
            }
        } catch (IOException e) {
            // -1 is not a valid crc and marks a read error.
            Timber.e(e);
            return -1;
        }
        return crc & 0xFFFF;
    }

    /**
     * Broadcasts the close command from the internal pool without waiting for any reply.
     */
    public void closeAP() {
        mInternalExecutor.execute(() -> {
            WsPdu pdu = new WsPdu();
            pdu.command = CMD_CLOSE_AP;
            mWsServer.broadcast(WsPdu.toBytes(pdu));
        });
    }

    /**
     * Listeners are removed first so no new handshake or heartbeat work is queued, then the gate
     * is closed and both executors are shut down.
     */
    public void release() {
        mWsServer.removeFrameListener(mLogListener);
        mWsServer.removeFrameListener(mHelloListener);
        mWsServer.removeFrameListener(mHeartListener);
        mWsServer.removeFrameListener(mTipListener);
        mCommandExecutor.closeGate();
        mCommandExecutor.shutdown();
        mInternalExecutor.shutdown();
    }

    /**
     * Base of every queued request; it keeps the wrapped callback so a canceled command reports a
     * CancellationException on the main thread.
     */
    private abstract class WsCommand extends AbstractCommand {

        private final Callback<?> callback;

        public WsCommand(Callback<?> callback) {
            this.callback = callback;
        }

        @Override
        public void onCanceled() {
            mCallbackExecutor.execute(() -> callback.onError(new CancellationException("Canceled")));
        }
    }
}
