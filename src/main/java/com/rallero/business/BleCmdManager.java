/*
 * Builds the byte commands an app sends to a recording device over one BLE service, and turns the
 * device's reply frames into maps, file lists, files or streamed bytes. Each public method wraps
 * its work in a BleCommand, hands it to BleMaster.submit and returns the resulting
 * PriorityCommand, so the work runs later in doExecute. Most methods register frame collectors
 * whose filters check the data type, the command word and often a session or request id, then
 * write the request, block on nextResult and remove the collectors. Callback results and errors
 * reach callers through mCallbackExecutor on the main thread, while file sync and OTA upload loop
 * over many frames and report progress.
 */
package com.rallero.business;

import static com.rallero.ble.Utils.bb_to_int_le;
import static com.rallero.ble.Utils.bb_to_short_le;
import static com.rallero.ble.Utils.byteToHexString;
import static com.rallero.ble.Utils.hexByteToHexString;
import static com.rallero.ble.Utils.int_to_bb_le;
import static com.rallero.ble.Utils.short_to_bb_le;

import android.os.Handler;
import android.os.Looper;

import com.rallero.ble.Callback;
import com.rallero.ble.VoidResult;
import com.rallero.ble.frame.Frame;
import com.rallero.ble.frame.FrameCollector;
import com.rallero.ble.frame.FrameFilter;
import com.rallero.ble.frame.FrameListener;
import com.rallero.ble.frame.MinLengthFilter;
import com.rallero.ble.master.BleMaster;
import com.rallero.command.AbstractCommand;
import com.rallero.command.CancellationToken;
import com.rallero.command.PriorityCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import timber.log.Timber;

/**
 * Keeps no per-request state of its own: each request builds its buffers, filters and collectors
 * inside doExecute. The only shared counter is mRequestId, and because it is static it is shared
 * by every instance.
 */
public class BleCmdManager {

    /**
     * Every request in this class, OTA chunks included, is written to this one UUID through
     * BleMaster.writeData.
     */
    private static final UUID BLE_SERVICE_UUID = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");

    /**
     * A command word sits in bytes 1 and 2 of a command frame, after the data-type byte. It is
     * written with short_to_bb_le and read back by every reply filter with bb_to_short_le. Most
     * replies carry the request's own word, so the word doubles as the match key. requestBind,
     * startRecord, getRecordSpecialEffects, putRecordSpecialEffects, deleteFile, stopSyncFile and
     * requestOta wait for a different word than the one they send.
     */
    public static final short CMD_GET_SSN_AND_BIND_STATUS = 0x0002;
    public static final short CMD_RESET_FACTORY = 0x0066;
    public static final short CMD_GET_RECORD_SPECIAL_EFFECTS = 0x0018;
    public static final short CMD_GET_GENERAL_INFO = 0x000D;
    // start record
    public static final short CMD_START_RECORD = 0x0014;
    // pause
    public static final short CMD_PAUSE_RECORD = 0x0015;
    // resume
    public static final short CMD_RESUME_RECORD = 0x0016;
    // stop record
    public static final short CMD_STOP_RECORD = 0x0017;
    // delete
    public static final short CMD_DELETE_FILE = 0x001E;
    /**
     * deleteFile waits for this word together with the same session id in bytes 3 to 6, so a reply
     * is tied to the file it deleted.
     */
    public static final short CMD_DELETE_FILE_RESPONSE = 0x001F;
    // get files
    public static final short CMD_GET_FILES = 0x001A;
    /**
     * The sync methods send this word to ask for a byte range of a recording. They also expect it
     * back, with the session id, as the start acknowledgement.
     */
    public static final short CMD_SYNC_FILE_START = 0x001C;
    /**
     * stopSyncFileInternal sends this word. In syncFile, a frame carrying it and the session id
     * marks the end of a finished download.
     */
    public static final short CMD_SYNC_FILE_STOP = 0x001D;
    /**
     * stopSyncFileInternal waits for this word as the device's answer to a stop request, but only
     * when a callback is listening.
     */
    public static final short CMD_SYNC_FILE_STOP_RESPONSE = 0x001E;
    public static final short CMD_CLEAR_FILES = 0x0068;
    /**
     * Reply word that startRecord waits for in place of CMD_START_RECORD.
     */
    public static final short CMD_START_RECORD_2 = 0x0018;
    /**
     * getRecordSpecialEffects sends CMD_GET_RECORD_SPECIAL_EFFECTS but collects only frames with
     * this word.
     */
    public static final short CMD_GET_RECORD_SPECIAL_EFFECTS_BACK = 0x0021;
    public static final short CMD_PUT_RECORD_SPECIAL_EFFECTS = 0x0019;
    /**
     * putRecordSpecialEffects sends CMD_PUT_RECORD_SPECIAL_EFFECTS and collects only frames with
     * this word.
     */
    public static final short CMD_PUT_RECORD_SPECIAL_EFFECTS_BACK = 0x0022;

    // close AP for JL devices
    public static final short CMD_CLOSE_WIFI_MODE = 0x0010;
    /**
     * Sent bare by setWifiMode, which waits for no reply.
     */
    public static final short CMD_SET_WIFI_MODE = 0x000A;
    /**
     * requestBind and bindConfirm both send this word and differ in the bytes that follow it. Only
     * bindConfirm also waits for it in the reply.
     */
    public static final short CMD_BIND = 0x0001;
    public static final short CMD_GET_DEVICE_STATUS = 0x0003;
    public static final short CMD_UNBIND = 0x0005;

    public static final short CMD_GET_STORAGE_CAPACITY = 0x0006;
    public static final short CMD_RESET_PWD = 0x0007;
    public static final short CMD_SET_SETTINGS = 0x0008;
    public static final short CMD_GET_BATTERY_STATUS = 0x0009;
    public static final short CMD_SET_U_DISK_MODE = 0x000c;

    public static final short CMD_SET_TIME = 0x0004;
    /**
     * First byte of every frame in both directions. 1 marks a command or its reply, 2 a recording
     * chunk from the device, and 3 an OTA chunk sent to the device.
     */
    public static final byte DATA_TYPE_COMMAND = 0x01;
    public static final byte DATA_TYPE_FILE_CHUNK = 0x02;
    /**
     * requestOta sends this word and waits for CMD_OTA_REQUEST_RESPONSE before uploading.
     * Afterwards it takes a frame carrying this same word and request id as the device's final
     * answer. sendOtaFileCompleted sends CMD_OTA_FILE_COMPLETED and waits for it back.
     */
    public static final short CMD_OTA_REQUEST = 0x0032;
    public static final short CMD_OTA_REQUEST_RESPONSE = 0x0034;
    public static final short CMD_OTA_FILE_COMPLETED = 0x0033;
    public static final byte DATA_TYPE_OTA_CHUNK = 0x03;

    /**
     * The BleMaster that takes the submitted commands, carries every write and receives the
     * collectors and listeners the commands add and remove.
     */
    private final BleMaster mBleMaster;

    /**
     * Next id for getFiles and requestOta. It is read and incremented when those methods are
     * called, not when their command runs. After Integer.MAX_VALUE the post-increment wraps to
     * Integer.MIN_VALUE, which still fits the 4-byte id field.
     */
    private static int mRequestId;

    /**
     * Posts each Runnable to the main looper's Handler, so callbacks run on the main thread while
     * doExecute runs wherever BleMaster executes commands. The boolean returned by post is
     * dropped.
     */
    private final Executor mCallbackExecutor;

    public BleCmdManager(BleMaster bleMaster) {
        mBleMaster = bleMaster;
        mCallbackExecutor = (new Handler(Looper.getMainLooper()))::post;
    }

    /**
     * Asks for the serial number and bind state with a bare 3-byte command. After the 3-byte
     * header the reply holds a 56-byte ssn, one flag byte, three version bytes and one bind byte,
     * 64 bytes in all.
     */
    public PriorityCommand getSSN(Callback<Map<String, Object>> callback) {
        // All outcomes of this command go to realCallback, the wrapped form of callback. The same
        // object is handed to BleCommand so that onCanceled reports to it too.
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("getSSN");

                // allocate(3) followed by position(0) leaves remaining() equal to the full
                // capacity, so the frame sent is exactly these three bytes. In every builder below
                // the allocated size must match what is put, or unfilled zero bytes go out as
                // well.
                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_GET_SSN_AND_BIND_STATUS))
                        .position(0);

                // MinLengthFilter(3) comes first so the lambda can read three bytes without
                // running past a shorter frame. Only a command frame carrying this word is
                // collected.
                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_GET_SSN_AND_BIND_STATUS;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                // The collector is registered before the write so a reply that comes back at once
                // is not missed. It is removed at the end of doExecute.
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                // The boolean from writeData is not checked here. A failed write shows up later as
                // a null from nextResult.
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    // nextResult blocks this command's thread until a matching frame arrives. A
                    // null result is reported as no reply in time.
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        // bb is reused to read the reply; the request bytes were already copied
                        // into data before the write.
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        // The ssn is the whole 56-byte field decoded with the platform default
                        // charset, so any padding bytes stay in the String.
                        byte[] ssnBytes = new byte[56];
                        bb.get(ssnBytes);
                        String ssn = new String(ssnBytes);

                        byte[] fwVersionFlag = new byte[1];
                        fwVersionFlag[0] = bb.get();
                        String fwVersionFlagStr = new String(fwVersionFlag);

                        // Only three version bytes are on the wire. The fourth slot is set to zero
                        // so bb_to_int_le can decode a 4-byte int. requestBind and requestOta
                        // decode this version the same way.
                        byte[] fvVersionValue = new byte[4];
                        fvVersionValue[0] = bb.get();
                        fvVersionValue[1] = bb.get();
                        fvVersionValue[2] = bb.get();
                        fvVersionValue[3] = (byte) 0;

                        Integer fwVersionValueInt = bb_to_int_le(fvVersionValue);

                        // bind is the last field, at byte 63: 3 header bytes, 56 ssn bytes, the
                        // flag at 59 and the version at 60 to 62.
                        byte bind = bb.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("ssn", ssn);
                        result.put("fw_version_flag", fwVersionFlagStr);
                        result.put("fw_version_value", fwVersionValueInt);
                        result.put("bind", bind);
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Reads a two-byte state and five one-byte flags from the reply to a bare
     * CMD_GET_DEVICE_STATUS command.
     */
    public PriorityCommand getDeviceStatus(Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("getDeviceStatus");
                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_GET_DEVICE_STATUS))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_GET_DEVICE_STATUS;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        // The first two bytes after the header are taken low byte first. The
                        // string is built from {h, l}, so its text shows the high byte first: with
                        // l = 0x02 and h = 0x01, it is the hex text of 01 then 02.
                        byte l = bb.get();
                        byte h = bb.get();
                        // state_l and state_h take bytes 5 and 6, which moves the position so that
                        // u_disk is read from byte 7.
                        byte state_l = bb.get();
                        byte state_h = bb.get();
                        String state = hexByteToHexString(new byte[]{h, l});
                        // Bytes 7 to 11 hold u_disk, privacy, key state, mic mode and usbms_ctl,
                        // one byte each, and they are stored as raw Byte values.
                        byte uDisk = bb.get();
                        byte privacy = bb.get();
                        byte keyState = bb.get();
                        byte micMode = bb.get();
                        byte usbms_ctl = bb.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("state", state);
                        result.put("u_disk", uDisk);
                        result.put("privacy", privacy);
                        result.put("key_state", keyState);
                        result.put("mic_mode", micMode);
                        result.put("usbms_ctl", usbms_ctl);
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Starts binding with a 6-byte CMD_BIND frame whose last three bytes are 2, 1 and 0.
     * bindConfirm sends the same first five bytes, a final 1 and two string fields. Like
     * bindConfirm and unbind, it is submitted with 1 as an extra argument to submit.
     */
    public PriorityCommand requestBind(Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("requestBind");
                ByteBuffer bb = ByteBuffer.allocate(6)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_BIND))
                        .put((byte) 2)
                        .put((byte) 1)
                        .put((byte) 0)
                        .position(0);

                // The reply is matched on CMD_GET_SSN_AND_BIND_STATUS, not on CMD_BIND, and it is
                // parsed with getSSN's 64-byte layout. A getSSN reply that arrives while this
                // command waits is therefore accepted as well.
                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return (dataType == DATA_TYPE_COMMAND && cmd == CMD_GET_SSN_AND_BIND_STATUS);
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        byte[] ssnBytes = new byte[56];
                        bb.get(ssnBytes);
                        String ssn = new String(ssnBytes);

                        byte[] fwVersionFlag = new byte[1];
                        fwVersionFlag[0] = bb.get();
                        String fwVersionFlagStr = new String(fwVersionFlag);

                        byte[] fvVersionValue = new byte[4];
                        fvVersionValue[0] = bb.get();
                        fvVersionValue[1] = bb.get();
                        fvVersionValue[2] = bb.get();
                        fvVersionValue[3] = (byte) 0;

                        Integer fwVersionValueInt = bb_to_int_le(fvVersionValue);

                        byte bind = bb.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("ssn", ssn);
                        result.put("fw_version_flag", fwVersionFlagStr);
                        result.put("fw_version_value", fwVersionValueInt);
                        result.put("bind", bind);
                        Timber.i(result.toString());
                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        }, 1);
    }

    /**
     * Confirms binding with a 24-byte CMD_BIND frame: 3 header bytes, then 2, 1 and 1, a fixed
     * 16-character digit field, and the 2-character code from calculateAuthCodeFullMixed. The
     * reply gives a refuse cause, a version and a time zone. When more bytes remain, it also gives
     * three microphone values.
     */
    public PriorityCommand bindConfirm(String sn, Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("bindConfirm");

                // The code is derived from "81" and the last two characters of sn, so sn needs at
                // least two characters or substring throws. With a device code of "AB" the result
                // is "Bg", as traced under calculateAuthCodeFullMixed.
                String authCode = calculateAuthCodeFullMixed("81", sn.substring(sn.length() - 2));

                // 24 = 3 header + 3 fixed bytes + 16 + 2. getBytes uses the default charset, but
                // both strings contain only ASCII digits and letters, so they take exactly 16 and
                // 2 bytes.
                ByteBuffer bb = ByteBuffer.allocate(24)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_BIND))
                        .put((byte) 2)
                        .put((byte) 1)
                        .put((byte) 1)
                        .put("1234567890000000".getBytes())
                        .put(authCode.getBytes())
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and((frame) -> {

                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return (dataType == DATA_TYPE_COMMAND && cmd == CMD_BIND);
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        // The reply puts refuse_cause at byte 3, a two-byte version at bytes 4 and
                        // 5, and time_zone at byte 6.
                        byte refuseCause = bb.get();
                        byte[] versionArr = new byte[2];
                        versionArr[0] = bb.get();
                        versionArr[1] = bb.get();
                        short version = bb_to_short_le(versionArr);

                        byte timeZone = bb.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("refuse_cause", refuseCause);
                        result.put("version", version);
                        result.put("time_zone", timeZone);
                        // Optional tail: when anything follows byte 6, three more bytes are read
                        // as mic mode, mic gain and ADC gain. adc_gain is stored as hex text and
                        // the other two as raw bytes.
                        if (bb.hasRemaining()) {
                            byte micMode = bb.get();
                            byte micGain = bb.get();
                            byte adcGain = bb.get();

                            result.put("mic_mode", micMode);
                            result.put("mic_gain", micGain);
                            result.put("adc_gain", hexByteToHexString(new byte[]{adcGain}));

                        }
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        }, 1);
    }

    /**
     * Fire-and-forget. It sends a 4-byte CMD_UNBIND frame ending in 0 and never waits for a reply
     * frame.
     */
    public PriorityCommand unbind(Callback<VoidResult> callback) {
        final Callback<VoidResult> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("unbind");
                ByteBuffer bb = ByteBuffer.allocate(4)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_UNBIND))
                        .put((byte) 0)
                        .position(0);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                // writeData's boolean is the only outcome: true becomes onSuccess and false
                // becomes an IOException.
                boolean success = bleMaster.writeData(BLE_SERVICE_UUID, data, true);
                if (success) {
                    mCallbackExecutor.execute(() -> realCallback.onSuccess(VoidResult.INSTANCE));
                } else {
                    mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Write data failed.")));
                }
            }
        }, 1);
    }

    /**
     * As in unbind, success means only that the bare CMD_RESET_FACTORY frame was written; no reply
     * is collected.
     */
    public PriorityCommand resetFactory(Callback<VoidResult> callback) {
        final Callback<VoidResult> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("resetFactory");

                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_RESET_FACTORY))
                        .position(0);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                boolean success = bleMaster.writeData(BLE_SERVICE_UUID, data, true);
                if (success) {
                    mCallbackExecutor.execute(() -> realCallback.onSuccess(VoidResult.INSTANCE));
                } else {
                    mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Write data failed.")));
                }
            }
        });
    }

    /**
     * Sends a bare CMD_SET_WIFI_MODE frame. The callback outcome depends only on the result of
     * writeData.
     */
    public PriorityCommand setWifiMode(Callback<VoidResult> callback) {
        final Callback<VoidResult> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("setWifiMode");

                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_SET_WIFI_MODE))
                        .position(0);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                boolean success = bleMaster.writeData(BLE_SERVICE_UUID, data, true);
                if (success) {
                    mCallbackExecutor.execute(() -> realCallback.onSuccess(VoidResult.INSTANCE));
                } else {
                    mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Write data failed.")));
                }
            }
        });
    }

    /**
     * Sends CMD_CLOSE_WIFI_MODE and waits for the same word back.
     */
    public PriorityCommand closeAPForJL(Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("closeAPForJL");

                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_CLOSE_WIFI_MODE))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_CLOSE_WIFI_MODE;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);
                        // The only reply field read is the status byte at byte 3; anything after
                        // it is ignored.
                        byte status = bb.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("status", status);
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Sends the phone's clock as whole seconds, followed by a 0 byte. Returns the device's time
     * stamp, its time-zone byte and, when present, a has_stat byte.
     */
    public PriorityCommand setTime(Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("setTime");
                // 8 = 3 header + 4 time bytes + 1. The division turns milliseconds into seconds
                // before the int cast; 1,000,000,000,500 ms, for example, becomes 1,000,000,000.
                ByteBuffer bb = ByteBuffer.allocate(8)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_SET_TIME))
                        // current time in seconds
                        .put(int_to_bb_le((int) (System.currentTimeMillis() / 1000L)))
                        .put((byte) 0)
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_SET_TIME;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        // Java evaluates array initializer elements left to right, so the four
                        // get() calls take bytes 3, 4, 5 and 6 in order. The same idiom reads
                        // every inline multi-byte field below.
                        int timeStamp = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
                        byte timeZone = bb.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("time_stamp", timeStamp);
                        result.put("time_zone", timeZone);
                        // has_stat is put in the map only when the reply is longer than 8 bytes.
                        // Callers must allow for the key being absent.
                        if (bb.hasRemaining()) {
                            result.put("has_stat", bb.get());
                        }
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * The reply holds three 4-byte values and a flag byte after the header, 16 bytes in all:
     * total_kb, free_kb, rec_size_ps and no_free_size.
     */
    public PriorityCommand getStorageCapacity(Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("getStorageCapacity");
                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_GET_STORAGE_CAPACITY))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_GET_STORAGE_CAPACITY;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        byte[] bytes = new byte[4];
                        bytes[0] = bb.get();
                        bytes[1] = bb.get();
                        bytes[2] = bb.get();
                        bytes[3] = bb.get();
                        // bb_to_int_le returns an int, which is widened to long here. The map
                        // therefore holds Long for total_kb and free_kb, Integer for rec_size_ps
                        // and Byte for no_free_size.
                        long totalKb = bb_to_int_le(bytes);
                        bytes = new byte[4];
                        bytes[0] = bb.get();
                        bytes[1] = bb.get();
                        bytes[2] = bb.get();
                        bytes[3] = bb.get();
                        long freeKb = bb_to_int_le(bytes);
                        bytes = new byte[4];
                        bytes[0] = bb.get();
                        bytes[1] = bb.get();
                        bytes[2] = bb.get();
                        bytes[3] = bb.get();
                        int recSizePs = bb_to_int_le(bytes);
                        byte noFreeSize = bb.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("total_kb", totalKb);
                        result.put("free_kb", freeKb);
                        result.put("rec_size_ps", recSizePs);
                        result.put("no_free_size", noFreeSize);
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Sends CMD_RESET_PWD and returns the three bytes after the reply header as separate high,
     * middle and low entries.
     */
    public PriorityCommand resetPwd(Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("resetPwd");
                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_RESET_PWD))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_RESET_PWD;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        byte defaultPwdH = bb.get();
                        byte defaultPwdM = bb.get();
                        byte defaultPwdL = bb.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("default_pwd_h", defaultPwdH);
                        result.put("default_pwd_m", defaultPwdM);
                        result.put("default_pwd_l", defaultPwdL);
                        // Only a fixed line is logged here. Unlike most commands in this class,
                        // the result map is kept out of the log.
                        Timber.i("resetPwd response received");

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Sends CMD_SET_SETTINGS with an action byte and, for action 2, six setting fields. Whatever
     * the action, the reply is parsed as the device's settings.
     */
    public PriorityCommand handleSettings(byte action, byte recSecret, byte recScene, byte recMode,
                                          byte micGain, byte adcGain, short autoShutdown,
                                          Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("handleSettings");

                // Action 1 sends only the header and the action byte, 4 bytes. Any other action
                // allocates 11 bytes, and only action 2 fills bytes 4 to 10. For an action of 3,
                // the frame is therefore the header, the action and seven zero bytes.
                int capacity;
                if (action == 1) {
                    capacity = 4;
                } else {
                    capacity = 11;
                }
                ByteBuffer bb = ByteBuffer.allocate(capacity)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_SET_SETTINGS))
                        .put(action);
                if (action == 2) {
                    bb.put(recSecret)
                            .put(recScene)
                            .put(recMode)
                            .put(micGain)
                            .put(adcGain)
                            .put(short_to_bb_le(autoShutdown));
                }
                // Rewinding with position(0) keeps the limit at the capacity, which is why any
                // unfilled bytes are included in the write.
                bb.position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_SET_SETTINGS;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        // Reply fields start at byte 3 in the request's order: secret, scene,
                        // mode, mic gain, ADC gain, then a two-byte auto-shutdown value. Only ADC
                        // gain is stored as hex text.
                        byte _recSecret = bb.get();
                        byte _recScene = bb.get();
                        byte _recMode = bb.get();
                        byte _micGain = bb.get();
                        byte _adcGain = bb.get();
                        short _auto_shutdown = bb_to_short_le(new byte[]{bb.get(), bb.get()});

                        Map<String, Object> result = new HashMap<>();
                        result.put("rec_secret", _recSecret);
                        result.put("rec_scene", _recScene);
                        result.put("rec_mode", _recMode);
                        result.put("mic_gain", _micGain);
                        result.put("adc_gain", byteToHexString(_adcGain));
                        result.put("auto_shutdown", _auto_shutdown);
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Returns the charging byte and the volume byte that follow the reply header, at bytes 3 and
     * 4.
     */
    public PriorityCommand getBatteryStatus(Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("getBatteryStatus");
                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_GET_BATTERY_STATUS))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_GET_BATTERY_STATUS;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        byte charging = bb.get();
                        byte volume = bb.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("charging", charging);
                        result.put("volume", volume);
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Sends the requested usbMsCtl byte as a 4-byte frame. The reply gives a result code, the USB
     * configuration and the control value the device now reports, at bytes 3 to 5.
     */
    public PriorityCommand setUDiskMode(byte usbMsCtl, Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("setUDiskMode");
                ByteBuffer bb = ByteBuffer.allocate(4)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_SET_U_DISK_MODE))
                        .put(usbMsCtl)
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_SET_U_DISK_MODE;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);
                        byte result = bb.get();
                        byte usbConfig = bb.get();
                        byte usbmsCtl = bb.get();

                        Map<String, Object> result_ = new HashMap<>();
                        result_.put("result", result);
                        result_.put("usb_config", usbConfig);
                        result_.put("usbms_ctl", usbmsCtl);
                        Timber.i(result_.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result_));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Reads the six bytes after the reply header and returns them as hex text under wifi_mac.
     */
    public PriorityCommand getGeneralInfo(Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("getGeneralInfo");
                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_GET_GENERAL_INFO))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_GET_GENERAL_INFO;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        // The six bytes at bytes 3 to 8 are kept in wire order when turned into
                        // text.
                        byte[] macAddr = new byte[6];
                        bb.get(macAddr);
                        String mac = hexByteToHexString(macAddr);

                        Map<String, Object> result = new HashMap<>();
                        result.put("wifi_mac", mac);
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Starts a recording in the given scene with a 5-byte frame: header, the byte 1, then the
     * scene. Returns the session id, scene, start value and result. pauseRecord, resumeRecord and
     * deleteFile take this session id.
     */
    public PriorityCommand startRecord(byte scene, Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("startRecord");
                ByteBuffer bb = ByteBuffer.allocate(5)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_START_RECORD))
                        .put((byte) 1)
                        .put(scene)
                        .position(0);

                // the device answers a start request with CMD_START_RECORD_2
                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_START_RECORD_2;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        // After the header the reply has a 4-byte session id at bytes 3 to 6, the
                        // scene at 7, a 4-byte start at 8 to 11 and the result at 12. pauseRecord
                        // and resumeRecord parse the same 13-byte shape.
                        int sessionId = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
                        byte recScene = bb.get();
                        int start = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
                        byte result = bb.get();

                        Map<String, Object> result_ = new HashMap<>();
                        result_.put("session_id", sessionId);
                        result_.put("scene", recScene);
                        result_.put("start", start);
                        result_.put("result", result);
                        Timber.i(result_.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result_));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Sends CMD_PAUSE_RECORD with the 4-byte session id, 7 bytes in all, and parses the reply the
     * same way as startRecord.
     */
    public PriorityCommand pauseRecord(int sessionId, Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("pauseRecord");
                ByteBuffer bb = ByteBuffer.allocate(7)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_PAUSE_RECORD))
                        .put(int_to_bb_le(sessionId))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_PAUSE_RECORD;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        // sessionId_ is the id as the device reports it. The filter matches on
                        // data type and command word only.
                        int sessionId_ = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
                        byte recScene = bb.get();
                        int start = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
                        byte result = bb.get();

                        Map<String, Object> result_ = new HashMap<>();
                        result_.put("session_id", sessionId_);
                        result_.put("scene", recScene);
                        result_.put("start", start);
                        result_.put("result", result);
                        Timber.i(result_.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result_));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Counterpart of pauseRecord for CMD_RESUME_RECORD, with the same 7-byte request and the same
     * 13-byte reply layout.
     */
    public PriorityCommand resumeRecord(int sessionId, Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("resumeRecord");
                ByteBuffer bb = ByteBuffer.allocate(7)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_RESUME_RECORD))
                        .put(int_to_bb_le(sessionId))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_RESUME_RECORD;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        int sessionId_ = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
                        byte recScene = bb.get();
                        int start = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
                        byte result = bb.get();

                        Map<String, Object> result_ = new HashMap<>();
                        result_.put("session_id", sessionId_);
                        result_.put("scene", recScene);
                        result_.put("start", start);
                        result_.put("result", result);
                        Timber.i(result_.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result_));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Stops recording with a bare command and returns the session id, stop source, file-exists
     * flag and file size. The sync methods read the same frame's size field to learn a session's
     * final length.
     */
    public PriorityCommand stopRecord(Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("stopRecord");
                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_STOP_RECORD))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_STOP_RECORD;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        // Layout: session id at bytes 3 to 6, stop source at 7, the file-exists
                        // flag at 8 and the file size at 9 to 12.
                        int sessionId = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
                        byte stopSrc = bb.get();
                        byte fileExist = bb.get();
                        int fileSize = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});

                        Map<String, Object> result = new HashMap<>();
                        result.put("session_id", sessionId);
                        result.put("stop_src", stopSrc);
                        result.put("file_exist", fileExist);
                        result.put("file_size", fileSize);
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Sends CMD_GET_RECORD_SPECIAL_EFFECTS and returns the status byte at byte 3 of the
     * CMD_GET_RECORD_SPECIAL_EFFECTS_BACK reply.
     */
    public PriorityCommand getRecordSpecialEffects(Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("getRecordSpecialEffects");
                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_GET_RECORD_SPECIAL_EFFECTS))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_GET_RECORD_SPECIAL_EFFECTS_BACK;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        byte status = bb.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("status", status);
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Sends CMD_PUT_RECORD_SPECIAL_EFFECTS with one value byte and returns the status byte of the
     * _BACK reply.
     */
    public PriorityCommand putRecordSpecialEffects(Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("putRecordSpecialEffects");
                // nextInt(2) gives 0 or 1, so the value byte is picked at random on each call. No
                // parameter controls it.
                ByteBuffer bb = ByteBuffer.allocate(4)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_PUT_RECORD_SPECIAL_EFFECTS))
                        .put((byte) new Random().nextInt(2))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_PUT_RECORD_SPECIAL_EFFECTS_BACK;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(3);

                        byte status = bb.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("status", status);
                        Timber.i(result.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Deletes one recording by session id and returns the device's result byte.
     */
    public PriorityCommand deleteFile(int sessionId, Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("deleteFile");
                // 7 = 3 header + the 4-byte session id, as reported by startRecord or listed by
                // getFiles.
                ByteBuffer bb = ByteBuffer.allocate(7)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_DELETE_FILE))
                        .put(int_to_bb_le(sessionId))
                        .position(0);

                // MinLengthFilter(7) covers the seven bytes the lambda reads. A reply whose
                // session id differs is ignored, so concurrent deletes do not take each other's
                // answers.
                FrameFilter frameFilter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            short cmd = bb_to_short_le(new byte[]{bb_.get(), bb_.get()});
                            int sessionId_ = bb_to_int_le(new byte[]{bb_.get(), bb_.get(), bb_.get(), bb_.get()});
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_DELETE_FILE_RESPONSE && sessionId_ == sessionId;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        bb = ByteBuffer.wrap(frame.getData());
                        // The result comes right after the echoed session id, at byte 7.
                        bb.position(7);

                        byte result = bb.get();

                        Map<String, Object> result_ = new HashMap<>();
                        result_.put("result", result);
                        Timber.i(result_.toString());

                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result_));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Lists the recordings on the device. One request can bring several reply pages. Each page
     * becomes a FilesItems with count (the total expected), curr (its order key) and items, and
     * the pages are sorted by curr and merged into the first.
     */
    public PriorityCommand getFiles(Callback<FilesItems> callback) {
        final Callback<FilesItems> realCallback = callback.wrap();
        // The id is taken when getFiles is called. The filter accepts only pages that echo it, so
        // pages from an earlier listing are ignored.
        int requestId = mRequestId++;
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("getFiles");
                // 12 = 3 header + 4-byte request id + 4 bytes holding 2020 + one zero byte.
                ByteBuffer bb = ByteBuffer.allocate(12)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_GET_FILES))
                        .put(int_to_bb_le(requestId))
                        .put(int_to_bb_le(2020))
                        .put((byte) 0)
                        .position(0);

                // A frame must be at least 7 bytes long before the lambda reads the header and the
                // request id.
                FrameFilter frameFilter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            byte[] requestIdArr = new byte[4];
                            requestIdArr[0] = bb_.get();
                            requestIdArr[1] = bb_.get();
                            requestIdArr[2] = bb_.get();
                            requestIdArr[3] = bb_.get();
                            int requestId_ = bb_to_int_le(requestIdArr);

                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_GET_FILES && requestId_ == requestId;
                        });
                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    // allFiles keeps one FilesItems per distinct page. received counts the items
                    // parsed across all of them.
                    List<FilesItems> allFiles = new ArrayList<>();
                    int received = 0;
                    Frame frame = frameCollector.nextResult();
                    // Each pass handles one page. The loop ends when enough items have been
                    // counted or when nextResult returns null.
                    while (frame != null) {
                        bb = ByteBuffer.wrap(frame.getData());
                        bb.position(7);
                        // count sits at bytes 7 and 8. curr, at 9 and 10, is read only when count
                        // is not zero, so an empty listing can be a 9-byte frame.
                        short count = bb_to_short_le(new byte[]{bb.get(), bb.get()});
                        short curr = 0;
                        if (count != 0) {
                            curr = bb_to_short_le(new byte[]{bb.get(), bb.get()});
                        }

                        // A fresh FilesItems is built for every page so it can be compared with
                        // the pages already kept.
                        FilesItems files = new FilesItems();
                        files.count = count;
                        files.curr = curr;
                        // contains uses FilesItems.equals before any items are attached. A page
                        // judged equal to one already kept is skipped, and its items are not
                        // parsed or counted again.
                        if (!allFiles.contains(files)) {
                            files.items = new ArrayList<>();
                            allFiles.add(files);

                            // Each item takes 10 bytes (4 session id, 4 size, 2 scene) after 11
                            // header bytes (7 + count + curr). A 41-byte page gives (41 - 11) / 10
                            // = 3 items. A 9-byte empty page gives (9 - 11) / 10 = 0, because
                            // integer division truncates toward zero.
                            int n = (bb.limit() - 11) / 10;
                            for (int i = 0; i < n; i++) {
                                byte[] bytes = new byte[4];
                                bytes[0] = bb.get();
                                bytes[1] = bb.get();
                                bytes[2] = bb.get();
                                bytes[3] = bb.get();
                                int sessionId = bb_to_int_le(bytes);
                                bytes = new byte[4];
                                bytes[0] = bb.get();
                                bytes[1] = bb.get();
                                bytes[2] = bb.get();
                                bytes[3] = bb.get();
                                int size = bb_to_int_le(bytes);
                                bytes = new byte[2];
                                bytes[0] = bb.get();
                                bytes[1] = bb.get();
                                short scene = bb_to_short_le(bytes);

                                FileItem fileItem = new FileItem();
                                fileItem.sessionId = sessionId;
                                fileItem.size = size;
                                fileItem.scene = scene;
                                files.items.add(fileItem);

                                received++;
                            }
                        }

                        // The check uses the latest page's count, and no further page is awaited
                        // once received reaches it. For a count of 5 sent as pages of 3 and 2
                        // items, the loop stops after the second page.
                        if (received >= files.count) {
                            frame = null;
                        } else {
                            frame = frameCollector.nextResult();
                        }
                    }
                    // Sorting by curr orders pages that arrived out of order, so the merged item
                    // list follows curr.
                    allFiles.sort(Comparator.comparingInt(o -> o.curr));

                    // received is zero in two cases. Either no page came at all, which is reported
                    // as a timeout, or the pages had no items, and then the first page is returned
                    // with its count.
                    if (received == 0) {
                        if (allFiles.isEmpty()) {
                            mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                        } else {
                            FilesItems firstResult = allFiles.get(0);
                            Timber.d(firstResult.toString());
                            mCallbackExecutor.execute(() -> realCallback.onSuccess(firstResult));
                        }
                    } else {
                        // Items from later pages are appended to the first page, which becomes the
                        // whole result. A short total is only logged and still reported as
                        // success.
                        FilesItems result = allFiles.get(0);
                        for (int i = 1; i < allFiles.size(); i++) {
                            result.items.addAll(allFiles.get(i).items);
                        }

                        if (received < result.count) {
                            Timber.w("not all files");
                        }
                        Timber.d(result.toString());
                        mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Downloads one recording into cacheDir, resuming from the length of any existing file of the
     * same name. It asks once for the range from that length up to fileItem.size and accepts
     * chunks strictly in order. It reports progress, then success with the file or an error.
     */
    public PriorityCommand syncFile(String sn, FileItem fileItem, File cacheDir, Callback<File> callback) {
        final Callback<File> originCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, originCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("syncFile");

                // The name combines sn and the session id, so each device and recording pair has
                // its own file, and a later call finds it to resume.
                File file = new File(cacheDir, "received_audio_" + sn + "_" + fileItem.sessionId + ".opus");

                // A partial file sets the resume offset. Math.toIntExact throws
                // ArithmeticException if the file's length exceeds the int range.
                int totalBytesReceived = file.exists() ? Math.toIntExact(file.length()) : 0;
                // A one-element array so the FrameListener below can change the size after this
                // method has captured it. A value of 0 means the size is not known yet.
                final int[] fileSize = {fileItem.size};
                // When the size is known and the file is already at least that long, nothing is
                // requested and the existing file is returned.
                if (fileSize[0] != 0 && totalBytesReceived >= fileSize[0]) {
                    mCallbackExecutor.execute(() -> originCallback.onSuccess(file));
                    return;
                }

                // 15 = 3 header + session id + start offset + end value, 4 bytes each. For a
                // 10,000-byte recording with 4,000 bytes on disk, this asks for 4000 to 10000.
                ByteBuffer getAudioMsgBb = ByteBuffer.allocate(15)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_SYNC_FILE_START))
                        .put(int_to_bb_le(fileItem.sessionId))
                        .put(int_to_bb_le(totalBytesReceived))
                        .put(int_to_bb_le(fileSize[0]))
                        .position(0);

                // The start acknowledgement must echo CMD_SYNC_FILE_START and this session id in
                // bytes 3 to 6.
                FrameFilter cmdFilter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb.get();
                            cmdWord[1] = bb.get();
                            short cmd = bb_to_short_le(cmdWord);
                            byte[] sessionIdArr = new byte[4];
                            sessionIdArr[0] = bb.get();
                            sessionIdArr[1] = bb.get();
                            sessionIdArr[2] = bb.get();
                            sessionIdArr[3] = bb.get();
                            int sessionId = bb_to_int_le(sessionIdArr);

                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_SYNC_FILE_START && sessionId == fileItem.sessionId;
                        });

                FrameCollector<Frame> cmdFrameCollector = new FrameCollector<>(cmdFilter);

                // Chunks carry no command word, so the filter checks only DATA_TYPE_FILE_CHUNK and
                // the session id in bytes 1 to 4.
                FrameFilter audioChunkFilter = new MinLengthFilter(5)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] sessionIdArr = new byte[4];
                            sessionIdArr[0] = bb_.get();
                            sessionIdArr[1] = bb_.get();
                            sessionIdArr[2] = bb_.get();
                            sessionIdArr[3] = bb_.get();
                            int sessionId_ = bb_to_int_le(sessionIdArr);

                            return dataType == DATA_TYPE_FILE_CHUNK && sessionId_ == fileItem.sessionId;
                        });

                FrameCollector<Frame> audioChunkFrameCollector = new FrameCollector<>(audioChunkFilter);

                FrameFilter stopFilter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb.get();
                            cmdWord[1] = bb.get();
                            short cmd = bb_to_short_le(cmdWord);
                            byte[] sessionIdArr = new byte[4];
                            sessionIdArr[0] = bb.get();
                            sessionIdArr[1] = bb.get();
                            sessionIdArr[2] = bb.get();
                            sessionIdArr[3] = bb.get();
                            int sessionId = bb_to_int_le(sessionIdArr);

                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_SYNC_FILE_STOP && sessionId == fileItem.sessionId;
                        });

                FrameCollector<Frame> stopFrameCollector = new FrameCollector<>(stopFilter);

                FrameFilter fileInfoFilter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb.get();
                            cmdWord[1] = bb.get();
                            short cmd = bb_to_short_le(cmdWord);
                            byte[] sessionIdArr = new byte[4];
                            sessionIdArr[0] = bb.get();
                            sessionIdArr[1] = bb.get();
                            sessionIdArr[2] = bb.get();
                            sessionIdArr[3] = bb.get();
                            int sessionId = bb_to_int_le(sessionIdArr);

                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_STOP_RECORD && sessionId == fileItem.sessionId;
                        });

                // A listener rather than a collector. Every CMD_STOP_RECORD frame for this session
                // during the download overwrites fileSize[0], so an unknown or outdated size can
                // change while chunks are still arriving.
                FrameListener<Frame> fileInfoFrameCollector = new FrameListener<Frame>(fileInfoFilter) {
                    @Override
                    public void onFrame(Frame frame) {
                        ByteBuffer bb = ByteBuffer.wrap(frame.getData());
                        // file size follows session id, stop source and file-exists flag
                        bb.position(9);
                        fileSize[0] = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
                    }
                };

                // All four are registered before the request is written, so none of the device's
                // early frames is missed.
                bleMaster.addFrameCollector(cmdFrameCollector);
                bleMaster.addFrameCollector(audioChunkFrameCollector);
                bleMaster.addFrameCollector(stopFrameCollector);
                bleMaster.addFrameListener(fileInfoFrameCollector);

                byte[] data = new byte[getAudioMsgBb.remaining()];
                getAudioMsgBb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                // Mode "rw" creates the file if it is absent and keeps existing bytes, which
                // resuming relies on. try-with-resources closes the file on every path out of the
                // block.
                try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
                    try {
                        // throwIfCanceled is checked before each blocking wait. The
                        // CancellationException it throws is caught below and ends the download.
                        token.throwIfCanceled();
                        Frame startFrame = cmdFrameCollector.nextResult();

                        // A missing start acknowledgement is only logged, and chunks are still
                        // awaited.
                        if (startFrame == null) {
                            Timber.w("Start frame for file sync not received.");
                        }

                        // The first chunk is fetched before the loop. Each later chunk is fetched
                        // at the end of a pass or just before a continue.
                        token.throwIfCanceled();
                        Frame chunkFrame = audioChunkFrameCollector.nextResult();
                        Set<Integer> processedOffsets = new HashSet<>();

                        while (chunkFrame != null) {
                            token.throwIfCanceled();

                            ByteBuffer audioChunkBb = ByteBuffer.wrap(chunkFrame.getData());
                            audioChunkBb.position(5);
                            // Chunk layout: type, session id at bytes 1 to 4, offset at 5 to 8, a
                            // one-byte length at 9, then the data from byte 10. The & 0xFF makes
                            // lengths from 128 to 255 positive.
                            int offset = bb_to_int_le(new byte[]{audioChunkBb.get(), audioChunkBb.get(), audioChunkBb.get(), audioChunkBb.get()});
                            int len = audioChunkBb.get() & 0xFF;

                            // A frame holding fewer data bytes than its length field claims is
                            // dropped, and the next chunk is awaited.
                            if (len > audioChunkBb.remaining()) {
                                chunkFrame = audioChunkFrameCollector.nextResult();
                                continue;
                            }

                            // Each offset is handled once. A repeated chunk, such as a resend of
                            // data already written, is skipped here.
                            if (!processedOffsets.add(offset)) {
                                chunkFrame = audioChunkFrameCollector.nextResult();
                                continue;
                            }

                            // Chunks that start before the resume point or inside data already
                            // written are skipped.
                            if (offset < totalBytesReceived) {
                                chunkFrame = audioChunkFrameCollector.nextResult();
                                continue;
                            }

                            // Only a chunk starting exactly at the received count is written,
                            // which keeps the file contiguous. With 4000 bytes written, a chunk at
                            // 4000 of length 200 is written and the count becomes 4200. A chunk at
                            // 4400 would leave a gap.
                            if (offset == totalBytesReceived) {
                                if (len > 0) {
                                    // If the file is deleted from outside during the download,
                                    // this turns into an IOException, which the outer try catches.
                                    if (!file.exists()) {
                                        throw new IOException("File was deleted during sync.");
                                    }

                                    byte[] audioChunk = new byte[len];
                                    audioChunkBb.get(audioChunk);

                                    randomAccessFile.seek(offset);
                                    randomAccessFile.write(audioChunk);

                                    totalBytesReceived += len;

                                    if (fileSize[0] != 0) {
                                        int finalTotalBytesReceived = totalBytesReceived;
                                        // 100L makes the product a long so large files do not
                                        // overflow int; 30,000,000 bytes times 100 would exceed
                                        // Integer.MAX_VALUE. 4200 of 10000 bytes reports 42.
                                        int progress = (int) (finalTotalBytesReceived * 100L / fileSize[0]);
                                        mCallbackExecutor.execute(() -> originCallback.onProgress(progress));
                                    }
                                }

                                // With an unknown size, chunks are read until nextResult returns
                                // null. With a known size, reading stops as soon as the count
                                // reaches it.
                                if (fileSize[0] == 0) {
                                    chunkFrame = audioChunkFrameCollector.nextResult();
                                } else {
                                    if (totalBytesReceived < fileSize[0]) {
                                        chunkFrame = audioChunkFrameCollector.nextResult();
                                    } else {
                                        chunkFrame = null;
                                    }
                                }
                            } else {
                                // a gap in the data: stop reading chunks
                                break;
                            }
                        }
                        token.throwIfCanceled();
                        // The stop frame is awaited only after a complete download, and its
                        // absence is only logged.
                        if (totalBytesReceived == fileSize[0]) {
                            // Wait for end frame
                            Frame endFrame = stopFrameCollector.nextResult();
                            if (endFrame == null) {
                                Timber.w("End frame was not received.");
                            } else {
                                Timber.i("End frame received.");
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt or a cancellation ends the download without an exception
                        // reaching the caller. The outcome is decided by the checks made after the
                        // file is closed.
                        Timber.w(e);
                        Thread.currentThread().interrupt();
                    } catch (CancellationException e) {
                        Timber.i("File sync canceled by user.");
                    }

                    // Cutting the file to the counted bytes drops anything stored beyond them, so
                    // a later call resumes from exactly totalBytesReceived.
                    randomAccessFile.setLength(totalBytesReceived);
                } catch (IOException e) {
                    Timber.e(e, "Error writing to RandomAccessFile");
                }

                // IOException is caught above, so the collectors and the listener are removed
                // after a write failure or a deleted file as well.
                bleMaster.removeFrameCollector(cmdFrameCollector);
                bleMaster.removeFrameCollector(audioChunkFrameCollector);
                bleMaster.removeFrameCollector(stopFrameCollector);
                bleMaster.removeFrameListener(fileInfoFrameCollector);

                boolean fileExists = file.exists();
                long fileLength = file.length();
                int finalFileSize = fileSize[0];

                // The download fails if the file is missing or empty, the size is still unknown,
                // or fewer bytes than the size arrived. A partial file stays on disk for the next
                // resume.
                if (!fileExists || fileLength == 0 || finalFileSize == 0 || totalBytesReceived < finalFileSize) {
                    Timber.e("File receiving failed. File exists: %s, File length:%d, Total bytes read: %d", fileExists, fileLength, totalBytesReceived);
                    // File sync failed or was canceled: tell the device to stop sending
                    if (token.isCanceled() || !file.exists()) {
                        stopSyncFileInternal();
                    }
                    mCallbackExecutor.execute(() -> originCallback.onError(new IOException("File receiving failed.")));
                } else {
                    Timber.i("File received successfully.");
                    mCallbackExecutor.execute(() -> originCallback.onSuccess(file));
                }
            }

            // Returns true. The short commands in this class keep the inherited parallel() value.
            @Override
            public boolean parallel() {
                return true;
            }
        });
    }

    /**
     * Variant of syncFile that writes an .mp3 file and pulls the recording in windows. It requests
     * 9000 bytes from the current count, consumes that window's chunks, and repeats until the
     * count equals fileSize[0]. The length field here is two bytes, the write position comes from
     * each chunk's own offset, and no stop frame is awaited.
     */
    public PriorityCommand syncFileForJieVersion(String sn, FileItem fileItem, File cacheDir, Callback<File> callback) {
        final Callback<File> originCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, originCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("syncFileForJieVersion");
                File file = new File(cacheDir, "received_audio_" + sn + "_" + fileItem.sessionId + ".mp3");
                final int[] fileSize = {fileItem.size};

                int totalBytesReceived = file.exists() ? Math.toIntExact(file.length()) : 0;
                if (fileSize[0] != 0 && totalBytesReceived >= fileSize[0]) {
                    mCallbackExecutor.execute(() -> originCallback.onSuccess(file));
                    return;
                }
                FrameFilter cmdFilter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb.get();
                            cmdWord[1] = bb.get();
                            short cmd = bb_to_short_le(cmdWord);
                            byte[] sessionIdArr = new byte[4];
                            sessionIdArr[0] = bb.get();
                            sessionIdArr[1] = bb.get();
                            sessionIdArr[2] = bb.get();
                            sessionIdArr[3] = bb.get();
                            int sessionId = bb_to_int_le(sessionIdArr);

                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_SYNC_FILE_START && sessionId == fileItem.sessionId;
                        });

                FrameCollector<Frame> cmdFrameCollector = new FrameCollector<>(cmdFilter);

                FrameFilter audioChunkFilter = new MinLengthFilter(5)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] sessionIdArr = new byte[4];
                            sessionIdArr[0] = bb_.get();
                            sessionIdArr[1] = bb_.get();
                            sessionIdArr[2] = bb_.get();
                            sessionIdArr[3] = bb_.get();
                            int sessionId_ = bb_to_int_le(sessionIdArr);

                            return dataType == DATA_TYPE_FILE_CHUNK && sessionId_ == fileItem.sessionId;
                        });
                FrameCollector<Frame> audioChunkFrameCollector = new FrameCollector<>(audioChunkFilter);

                FrameFilter fileInfoFilter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb.get();
                            cmdWord[1] = bb.get();
                            short cmd = bb_to_short_le(cmdWord);
                            byte[] sessionIdArr = new byte[4];
                            sessionIdArr[0] = bb.get();
                            sessionIdArr[1] = bb.get();
                            sessionIdArr[2] = bb.get();
                            sessionIdArr[3] = bb.get();
                            int sessionId = bb_to_int_le(sessionIdArr);

                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_STOP_RECORD && sessionId == fileItem.sessionId;
                        });

                FrameListener<Frame> fileInfoFrameCollector = new FrameListener<Frame>(fileInfoFilter) {
                    @Override
                    public void onFrame(Frame frame) {
                        ByteBuffer bb = ByteBuffer.wrap(frame.getData());
                        // file size follows session id, stop source and file-exists flag
                        bb.position(9);
                        fileSize[0] = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
                    }
                };

                // Registered before the loop sends its first window request.
                bleMaster.addFrameCollector(cmdFrameCollector);
                bleMaster.addFrameCollector(audioChunkFrameCollector);
                bleMaster.addFrameListener(fileInfoFrameCollector);

                try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
                    try {
                        Set<Integer> processedOffsets = new HashSet<>();

                        // The outer loop ends only when the count equals fileSize[0], or through
                        // cancellation, an interrupt or an IOException. An empty window leaves the
                        // count unchanged, so the same window is requested again.
                        while (true) {
                            token.throwIfCanceled();

                            // request the next window of up to 9000 bytes
                            ByteBuffer getAudioMsgBb = ByteBuffer.allocate(15)
                                    .put(DATA_TYPE_COMMAND)
                                    .put(short_to_bb_le(CMD_SYNC_FILE_START))
                                    .put(int_to_bb_le(fileItem.sessionId))
                                    .put(int_to_bb_le(totalBytesReceived))
                                    .put(int_to_bb_le(totalBytesReceived + 9000))
                                    .position(0);

                            byte[] data = new byte[getAudioMsgBb.remaining()];
                            getAudioMsgBb.get(data);
                            bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                            token.throwIfCanceled();
                            // The start acknowledgement is awaited for every window. A missing one
                            // is logged, and chunks are still awaited.
                            if (cmdFrameCollector.nextResult() == null) {
                                Timber.w("Start frame for file sync not received.");
                            }

                            token.throwIfCanceled();
                            Frame chunkFrame = audioChunkFrameCollector.nextResult();
                            while (chunkFrame != null) {
                                token.throwIfCanceled();
                                ByteBuffer audioChunkBb = ByteBuffer.wrap(chunkFrame.getData());
                                audioChunkBb.position(5);
                                int offset = bb_to_int_le(new byte[]{audioChunkBb.get(), audioChunkBb.get(), audioChunkBb.get(), audioChunkBb.get()});
                                // Here the length is a two-byte field at bytes 9 and 10, so the
                                // data starts at byte 11.
                                short len = bb_to_short_le(new byte[]{audioChunkBb.get(), audioChunkBb.get()});

                                if (len > audioChunkBb.remaining()) {
                                    chunkFrame = audioChunkFrameCollector.nextResult();
                                    continue;
                                }

                                // Once past the length check, a chunk with offset -1 takes neither
                                // continue. As a repeat it falls through, and as a new offset it
                                // is below any count of zero or more, so both paths reach the
                                // break and end the window.
                                if (!processedOffsets.add(offset)) {
                                    // skip
                                    if (offset != -1) {
                                        chunkFrame = audioChunkFrameCollector.nextResult();
                                        continue;
                                    }
                                } else {
                                    if (offset < totalBytesReceived) {
                                        // skip
                                        if (offset != -1) {
                                            chunkFrame = audioChunkFrameCollector.nextResult();
                                            continue;
                                        }
                                    } else {
                                        // The second condition lets the very first chunk of a
                                        // download with unknown size be written wherever it
                                        // starts, as long as nothing has been received yet.
                                        if (offset == totalBytesReceived || (totalBytesReceived == 0 && fileSize[0] == 0)) {
                                            if (len > 0) {
                                                if (!file.exists()) {
                                                    throw new IOException("File was deleted during sync.");
                                                }

                                                byte[] audioChunk = new byte[len];
                                                audioChunkBb.get(audioChunk);

                                                randomAccessFile.seek(offset);
                                                randomAccessFile.write(audioChunk);

                                                // The count is set to offset + len, not incremented.
                                                // After a first chunk at offset 500 with 300 bytes,
                                                // the next expected offset is 800, and bytes 0 to
                                                // 499 of the file stay zero.
                                                totalBytesReceived = offset + len;

                                                int finalTotalBytesReceived = totalBytesReceived;
                                                if (fileSize[0] != 0) {
                                                    int progress = (int) (finalTotalBytesReceived * 100L / fileSize[0]);
                                                    mCallbackExecutor.execute(() -> originCallback.onProgress(progress));
                                                }
                                            }

                                            if (fileSize[0] == 0) {
                                                chunkFrame = audioChunkFrameCollector.nextResult();
                                            } else {
                                                if (totalBytesReceived < fileSize[0]) {
                                                    chunkFrame = audioChunkFrameCollector.nextResult();
                                                } else {
                                                    chunkFrame = null;
                                                }
                                            }
                                            // This continue skips the break below. Only an
                                            // accepted chunk at the expected offset, including an
                                            // empty one, keeps the window going.
                                            continue;
                                        }
                                    }
                                }

                                break;
                            }

                            // While fileSize[0] is still 0, the loop ends here only if nothing has
                            // been received.
                            if (totalBytesReceived == fileSize[0]) {
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        Timber.w(e);
                        Thread.currentThread().interrupt();
                    } catch (CancellationException e) {
                        Timber.i("File sync canceled by user.");
                    }

                    // As in syncFile, the file length is cut to the counted bytes before the file
                    // is closed.
                    randomAccessFile.setLength(totalBytesReceived);
                } catch (IOException e) {
                    Timber.e(e, "Error writing to RandomAccessFile");
                }

                bleMaster.removeFrameCollector(cmdFrameCollector);
                bleMaster.removeFrameCollector(audioChunkFrameCollector);
                bleMaster.removeFrameListener(fileInfoFrameCollector);

                boolean fileExists = file.exists();
                long fileLength = file.length();
                int finalFileSize = fileSize[0];

                if (!fileExists || fileLength == 0 || finalFileSize == 0 || totalBytesReceived < finalFileSize) {
                    Timber.e("File receiving failed. File exists: %s, File length:%d, Total bytes read: %d", fileExists, fileLength, totalBytesReceived);
                    // File sync failed or was canceled: tell the device to stop sending
                    if (token.isCanceled() || !file.exists()) {
                        stopSyncFileInternal();
                    }
                    mCallbackExecutor.execute(() -> originCallback.onError(new IOException("File receiving failed.")));
                } else {
                    Timber.i("File received successfully.");
                    mCallbackExecutor.execute(() -> originCallback.onSuccess(file));
                }
            }

            @Override
            public boolean parallel() {
                return true;
            }
        });
    }

    /**
     * Receives each in-order chunk of a streamed recording. It is called directly on the command's
     * thread, not through mCallbackExecutor.
     */
    public interface StreamListener {
        void onStream(byte[] bytes);
    }

    /**
     * Uses the same windowed protocol as syncFileForJieVersion, but always starts from byte 0 and
     * passes each accepted chunk to listener instead of writing a file. Progress, success and
     * errors still reach the callback on the main thread.
     */
    public PriorityCommand streamForJieVersion(FileItem fileItem, StreamListener listener, Callback<VoidResult> callback) {
        final Callback<VoidResult> originCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, originCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("streamForJieVersion");
                final int[] fileSize = {fileItem.size};
                FrameFilter cmdFilter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb.get();
                            cmdWord[1] = bb.get();
                            short cmd = bb_to_short_le(cmdWord);
                            byte[] sessionIdArr = new byte[4];
                            sessionIdArr[0] = bb.get();
                            sessionIdArr[1] = bb.get();
                            sessionIdArr[2] = bb.get();
                            sessionIdArr[3] = bb.get();
                            int sessionId = bb_to_int_le(sessionIdArr);

                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_SYNC_FILE_START && sessionId == fileItem.sessionId;
                        });

                FrameCollector<Frame> cmdFrameCollector = new FrameCollector<>(cmdFilter);

                FrameFilter audioChunkFilter = new MinLengthFilter(5)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] sessionIdArr = new byte[4];
                            sessionIdArr[0] = bb_.get();
                            sessionIdArr[1] = bb_.get();
                            sessionIdArr[2] = bb_.get();
                            sessionIdArr[3] = bb_.get();
                            int sessionId_ = bb_to_int_le(sessionIdArr);

                            return dataType == DATA_TYPE_FILE_CHUNK && sessionId_ == fileItem.sessionId;
                        });
                FrameCollector<Frame> audioChunkFrameCollector = new FrameCollector<>(audioChunkFilter);

                FrameFilter fileInfoFilter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb.get();
                            cmdWord[1] = bb.get();
                            short cmd = bb_to_short_le(cmdWord);
                            byte[] sessionIdArr = new byte[4];
                            sessionIdArr[0] = bb.get();
                            sessionIdArr[1] = bb.get();
                            sessionIdArr[2] = bb.get();
                            sessionIdArr[3] = bb.get();
                            int sessionId = bb_to_int_le(sessionIdArr);

                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_STOP_RECORD && sessionId == fileItem.sessionId;
                        });

                FrameListener<Frame> fileInfoFrameCollector = new FrameListener<Frame>(fileInfoFilter) {
                    @Override
                    public void onFrame(Frame frame) {
                        ByteBuffer bb = ByteBuffer.wrap(frame.getData());
                        // file size follows session id, stop source and file-exists flag
                        bb.position(9);
                        fileSize[0] = bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
                    }
                };

                bleMaster.addFrameCollector(cmdFrameCollector);
                bleMaster.addFrameCollector(audioChunkFrameCollector);
                bleMaster.addFrameListener(fileInfoFrameCollector);

                // Declared outside the try because the result check after it needs the final
                // count.
                Set<Integer> processedOffsets = new HashSet<>();
                int totalBytesReceived = 0;
                try {
                    while (true) {
                        token.throwIfCanceled();

                        // request the next window of up to 9000 bytes
                        ByteBuffer getAudioMsgBb = ByteBuffer.allocate(15)
                                .put(DATA_TYPE_COMMAND)
                                .put(short_to_bb_le(CMD_SYNC_FILE_START))
                                .put(int_to_bb_le(fileItem.sessionId))
                                .put(int_to_bb_le(totalBytesReceived))
                                .put(int_to_bb_le(totalBytesReceived + 9000))
                                .position(0);

                        byte[] data = new byte[getAudioMsgBb.remaining()];
                        getAudioMsgBb.get(data);
                        bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                        token.throwIfCanceled();
                        if (cmdFrameCollector.nextResult() == null) {
                            Timber.w("Start frame for file sync not received.");
                        }

                        token.throwIfCanceled();
                        Frame chunkFrame = audioChunkFrameCollector.nextResult();
                        while (chunkFrame != null) {
                            token.throwIfCanceled();
                            ByteBuffer audioChunkBb = ByteBuffer.wrap(chunkFrame.getData());
                            audioChunkBb.position(5);
                            int offset = bb_to_int_le(new byte[]{audioChunkBb.get(), audioChunkBb.get(), audioChunkBb.get(), audioChunkBb.get()});
                            short len = bb_to_short_le(new byte[]{audioChunkBb.get(), audioChunkBb.get()});

                            if (len > audioChunkBb.remaining()) {
                                chunkFrame = audioChunkFrameCollector.nextResult();
                                continue;
                            }

                            if (!processedOffsets.add(offset)) {
                                // skip
                                if (offset != -1) {
                                    chunkFrame = audioChunkFrameCollector.nextResult();
                                    continue;
                                }
                            } else {
                                if (offset < totalBytesReceived) {
                                    // skip
                                    if (offset != -1) {
                                        chunkFrame = audioChunkFrameCollector.nextResult();
                                        continue;
                                    }
                                } else {
                                    if (offset == totalBytesReceived || (totalBytesReceived == 0 && fileSize[0] == 0)) {
                                        if (len > 0) {
                                            byte[] audioChunk = new byte[len];
                                            audioChunkBb.get(audioChunk);
                                            // onStream runs synchronously, so a slow listener
                                            // delays reading the next chunk.
                                            listener.onStream(audioChunk);

                                            totalBytesReceived = offset + len;

                                            int finalTotalBytesReceived = totalBytesReceived;
                                            if (fileSize[0] != 0) {
                                                int progress = (int) (finalTotalBytesReceived * 100L / fileSize[0]);
                                                mCallbackExecutor.execute(() -> originCallback.onProgress(progress));
                                            }
                                        }

                                        if (fileSize[0] == 0) {
                                            chunkFrame = audioChunkFrameCollector.nextResult();
                                        } else {
                                            if (totalBytesReceived < fileSize[0]) {
                                                chunkFrame = audioChunkFrameCollector.nextResult();
                                            } else {
                                                chunkFrame = null;
                                            }
                                        }
                                        continue;
                                    }
                                }
                            }

                            break;
                        }

                        if (totalBytesReceived == fileSize[0]) {
                            break;
                        }
                    }

                } catch (InterruptedException e) {
                    Timber.w(e);
                    Thread.currentThread().interrupt();
                } catch (CancellationException e) {
                    Timber.i("File sync canceled by user.");
                }

                bleMaster.removeFrameCollector(cmdFrameCollector);
                bleMaster.removeFrameCollector(audioChunkFrameCollector);
                bleMaster.removeFrameListener(fileInfoFrameCollector);

                int finalFileSize = fileSize[0];

                // Success needs a known size and a count that reaches it. Only cancellation sends
                // the stop command here, because there is no file to check.
                if (finalFileSize == 0 || totalBytesReceived < finalFileSize) {
                    Timber.e("File receiving failed. Total bytes read: %d", totalBytesReceived);
                    // Stream was canceled: tell the device to stop sending
                    if (token.isCanceled()) {
                        stopSyncFileInternal();
                    }
                    mCallbackExecutor.execute(() -> originCallback.onError(new IOException("File receiving failed.")));
                } else {
                    Timber.i("File received successfully.");
                    mCallbackExecutor.execute(() -> originCallback.onSuccess(VoidResult.INSTANCE));
                }
            }

            @Override
            public boolean parallel() {
                return true;
            }
        });
    }

    /**
     * Public form of the stop request. It runs as its own queued command and reports the device's
     * answer to the callback.
     */
    public PriorityCommand stopSyncFile(Callback<VoidResult> callback) {
        final Callback<VoidResult> originCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, originCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                stopSyncFileInternal(originCallback);
            }
        });
    }

    /**
     * Sends the stop without waiting for an answer. The sync methods call it on their own thread
     * after a failed or canceled download.
     */
    private void stopSyncFileInternal() {
        stopSyncFileInternal(null);
    }

    /**
     * Sends a 3-byte CMD_SYNC_FILE_STOP frame and, only when a callback is given, waits for
     * CMD_SYNC_FILE_STOP_RESPONSE. As a method of the manager rather than of a command, it uses
     * mBleMaster directly.
     */
    private void stopSyncFileInternal(Callback<VoidResult> realCallback) {

        ByteBuffer bb = ByteBuffer.allocate(3)
                .put(DATA_TYPE_COMMAND)
                .put(short_to_bb_le(CMD_SYNC_FILE_STOP))
                .position(0);

        FrameFilter frameFilter = new MinLengthFilter(3)
                .and(frame -> {
                    ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                    byte dataType = bb_.get();
                    byte[] cmdWord = new byte[2];
                    cmdWord[0] = bb_.get();
                    cmdWord[1] = bb_.get();
                    short cmd = bb_to_short_le(cmdWord);
                    return (dataType == DATA_TYPE_COMMAND && cmd == CMD_SYNC_FILE_STOP_RESPONSE);
                });

        FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);

        // The collector is added even without a callback; in that case it is removed again
        // straight after the write.
        mBleMaster.addFrameCollector(frameCollector);

        byte[] data = new byte[bb.remaining()];
        bb.get(data);
        mBleMaster.writeData(BLE_SERVICE_UUID, data, true);

        // the response is only awaited when somebody listens for it
        if (realCallback != null) {
            try {
                Frame frame = frameCollector.nextResult();
                if (frame == null) {
                    mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                } else {
                    mCallbackExecutor.execute(() -> realCallback.onSuccess(VoidResult.INSTANCE));
                }
            } catch (InterruptedException e) {
                Timber.w(e);
                mCallbackExecutor.execute(() -> realCallback.onError(e));
                Thread.currentThread().interrupt();
            }
        }

        mBleMaster.removeFrameCollector(frameCollector);
        Timber.d("File sync stopped");
    }

    /**
     * Sends CMD_CLEAR_FILES and treats any reply with that word as success. The reply's content is
     * not read.
     */
    public PriorityCommand clearFiles(Callback<VoidResult> callback) {
        final Callback<VoidResult> realCallback = callback.wrap();
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("clearFiles");

                ByteBuffer bb = ByteBuffer.allocate(3)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_CLEAR_FILES))
                        .position(0);

                FrameFilter frameFilter = new MinLengthFilter(3)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_CLEAR_FILES;
                        });

                FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);
                bleMaster.addFrameCollector(frameCollector);

                byte[] data = new byte[bb.remaining()];
                bb.get(data);
                bleMaster.writeData(BLE_SERVICE_UUID, data, true);

                try {
                    Frame frame = frameCollector.nextResult();
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        Timber.i("files cleared");
                        mCallbackExecutor.execute(() -> realCallback.onSuccess(VoidResult.INSTANCE));
                    }
                } catch (InterruptedException e) {
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    Thread.currentThread().interrupt();
                }

                bleMaster.removeFrameCollector(frameCollector);
            }
        });
    }

    /**
     * Uploads a firmware file. It announces the upload with versions, size and CRC, then waits for
     * the device to name a start offset and sends the file from there in paced chunks. After
     * sendOtaFileCompleted marks the end, it waits for the final answer. That answer is a
     * CMD_OTA_REQUEST frame with this request id or, failing that, an SSN frame whose version is
     * reported with result 0.
     */
    public PriorityCommand requestOta(byte fromVersionFlag, int fromVersionValue, int toVersionValue, File file, Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> realCallback = callback.wrap();
        // The id and the file size are fixed when requestOta is called, not when the command runs.
        // toIntExact throws for files beyond the int range.
        int requestId = mRequestId++;
        int fileSize = Math.toIntExact(file.length());
        return mBleMaster.submit(new BleCommand(mBleMaster, realCallback) {
            @Override
            public void doExecute(CancellationToken token) {
                Timber.i("requestOta");

                byte[] fromVerValArr = int_to_bb_le(fromVersionValue);
                // The CRC is computed on the command's thread by reading the whole file once,
                // before anything is sent.
                int crc = calcFirmwareCRC(file);
                if (crc < 0) {
                    mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Cannot read firmware file.")));
                    return;
                }
                // 21 = 3 header + 4 request id + 1 flag + 3 version + 4 + 4 + 2. Only the first
                // three bytes from int_to_bb_le of fromVersionValue are sent, matching the 3-byte
                // version that getSSN reads and pads with a zero.
                ByteBuffer requestOtaBb = ByteBuffer.allocate(21)
                        .put(DATA_TYPE_COMMAND)
                        .put(short_to_bb_le(CMD_OTA_REQUEST))
                        .put(int_to_bb_le(requestId))
                        .put(fromVersionFlag)
                        .put(fromVerValArr[0])
                        .put(fromVerValArr[1])
                        .put(fromVerValArr[2])
                        // to version value
                        .put(int_to_bb_le(toVersionValue))
                        // file size
                        .put(int_to_bb_le(fileSize))
                        // file crc
                        .put(short_to_bb_le((short) crc))
                        .position(0);

                // Three collectors are registered before the write. The first takes the request
                // response that gives the start offset. The second takes the final CMD_OTA_REQUEST
                // answer with this id. The third takes any SSN frame, which carries no id to
                // match.
                FrameFilter frameFilter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            byte[] requestIdArr = new byte[4];
                            requestIdArr[0] = bb_.get();
                            requestIdArr[1] = bb_.get();
                            requestIdArr[2] = bb_.get();
                            requestIdArr[3] = bb_.get();
                            int requestId_ = bb_to_int_le(requestIdArr);

                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_OTA_REQUEST_RESPONSE && requestId == requestId_;
                        });

                FrameCollector<Frame> reqFrameCollector = new FrameCollector<>(frameFilter);

                FrameFilter cmdFilter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);
                            byte[] requestIdArr = new byte[4];
                            requestIdArr[0] = bb_.get();
                            requestIdArr[1] = bb_.get();
                            requestIdArr[2] = bb_.get();
                            requestIdArr[3] = bb_.get();
                            int requestId_ = bb_to_int_le(requestIdArr);

                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_OTA_REQUEST && requestId == requestId_;
                        });

                FrameCollector<Frame> ackFrameCollector = new FrameCollector<>(cmdFilter);

                FrameFilter filter = new MinLengthFilter(7)
                        .and(frame -> {
                            ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                            byte dataType = bb_.get();
                            byte[] cmdWord = new byte[2];
                            cmdWord[0] = bb_.get();
                            cmdWord[1] = bb_.get();
                            short cmd = bb_to_short_le(cmdWord);

                            return dataType == DATA_TYPE_COMMAND && cmd == CMD_GET_SSN_AND_BIND_STATUS;
                        });

                FrameCollector<Frame> ssnFrameCollector = new FrameCollector<>(filter);

                bleMaster.addFrameCollector(reqFrameCollector);
                bleMaster.addFrameCollector(ackFrameCollector);
                bleMaster.addFrameCollector(ssnFrameCollector);

                byte[] data = new byte[requestOtaBb.remaining()];
                requestOtaBb.get(data);
                // These OTA writes pass false as the last argument to writeData, where the
                // ordinary commands pass true.
                bleMaster.writeData(BLE_SERVICE_UUID, data, false);

                Frame reqFrame = null;
                // abort stays false unless sendOtaFile reports an early stop. reqFrame stays null
                // if no request response arrives or the wait is interrupted.
                boolean abort = false;
                boolean timeout;
                try {
                    reqFrame = reqFrameCollector.nextResult();

                    // From here on, timeout means "go on to wait for the device's final answer",
                    // not only a missed reply. Here it is true only when the request got no
                    // response.
                    timeout = !abort && reqFrame == null;

                    int startOffset = 0;
                    if (reqFrame != null) {
                        ByteBuffer otaStartBB = ByteBuffer.wrap(reqFrame.getData());
                        // skip 7 bytes
                        otaStartBB.position(7);
                        // The start offset is the 4-byte value after the 7-byte header. A nonzero
                        // value resumes the upload partway through the file.
                        startOffset = bb_to_int_le(new byte[]{otaStartBB.get(), otaStartBB.get(), otaStartBB.get(), otaStartBB.get()});
                    }

                    if (!timeout) {
                        // 100 * 1024 = 102,400 bytes per second is the pacing target. sendOtaFile
                        // returns false only when cancellation stops it early. Its failures arrive
                        // as RuntimeException and land in the catch.
                        abort = !sendOtaFile(file, startOffset, 100 * 1024, token);

                        // After a full send, the final answer is awaited. After a cancel it is
                        // not, but the device still gets the completion frame with its cancel flag
                        // set.
                        timeout = !abort;

                        sendOtaFileCompleted(requestId, abort);

                        if (abort) {
                            mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Ota canceled.")));
                        }
                    }
                } catch (InterruptedException | RuntimeException e) {
                    // Reached on an interrupt, or on failures thrown by sendOtaFile or
                    // sendOtaFileCompleted. The error is reported here.
                    Timber.w(e);
                    mCallbackExecutor.execute(() -> realCallback.onError(e));
                    // only wait for the device when the OTA request itself got no answer
                    timeout = reqFrame == null;
                }

                // The wait has two stages: first a CMD_OTA_REQUEST answer with a limit of 1000,
                // then an SSN frame with ackTimeout as the limit. ackTimeout is 1000 when the
                // request got no response and 100 * 4000 = 400,000 after a full upload.
                if (timeout) {
                    long ackTimeout;
                    if (reqFrame == null) {
                        ackTimeout = 1000;
                    } else {
                        if (abort) {
                            // skip ack
                            ackTimeout = 0;
                        } else {
                            ackTimeout = 100 * 4000;
                        }
                    }

                    if (ackTimeout > 0) {
                        try {
                            // The final answer is tried first with the short limit. Only if it is
                            // missing does the method fall back to waiting for an SSN frame.
                            Frame ackFrame = ackFrameCollector.nextResult(1000);
                            if (ackFrame == null) {
                                Frame ssnFrame = ssnFrameCollector.nextResult(ackTimeout);
                                if (ssnFrame == null) {
                                    mCallbackExecutor.execute(() -> realCallback.onError(new IOException("Device did not respond in time.")));
                                } else {
                                    ByteBuffer bb = ByteBuffer.wrap(ssnFrame.getData());
                                    // 59 = 3 header + 56 ssn bytes, so this reads the same flag
                                    // and 3-byte version as getSSN. The result is reported as 0.
                                    bb.position(59);

                                    byte[] toVerFlagArr = new byte[1];
                                    toVerFlagArr[0] = bb.get();
                                    String toVerFlagStr = new String(toVerFlagArr);

                                    byte[] toVerValArr = new byte[4];
                                    toVerValArr[0] = bb.get();
                                    toVerValArr[1] = bb.get();
                                    toVerValArr[2] = bb.get();
                                    toVerValArr[3] = (byte) 0;
                                    Integer toVerValInt = bb_to_int_le(toVerValArr);

                                    Map<String, Object> result = new HashMap<>();
                                    result.put("result", 0x00);
                                    result.put("version_flag", toVerFlagStr);
                                    result.put("version_value", toVerValInt);
                                    Timber.i(result.toString());

                                    mCallbackExecutor.execute(() -> realCallback.onSuccess(result));
                                }
                            } else {
                                ByteBuffer bb = ByteBuffer.wrap(ackFrame.getData());
                                // The final answer holds the result at byte 7, then the version
                                // flag and three version bytes, decoded as in getSSN.
                                bb.position(7);

                                byte result = bb.get();

                                byte[] toVerFlagArr = new byte[1];
                                toVerFlagArr[0] = bb.get();
                                String toVerFlagStr = new String(toVerFlagArr);

                                byte[] toVerValArr = new byte[4];
                                toVerValArr[0] = bb.get();
                                toVerValArr[1] = bb.get();
                                toVerValArr[2] = bb.get();
                                toVerValArr[3] = (byte) 0;
                                Integer toVerValInt = bb_to_int_le(toVerValArr);

                                Map<String, Object> result_ = new HashMap<>();
                                result_.put("result", result);
                                result_.put("version_flag", toVerFlagStr);
                                result_.put("version_value", toVerValInt);
                                Timber.i(result_.toString());

                                mCallbackExecutor.execute(() -> realCallback.onSuccess(result_));
                            }
                        } catch (InterruptedException e) {
                            Timber.w(e);
                            mCallbackExecutor.execute(() -> realCallback.onError(e));
                            Thread.currentThread().interrupt();
                        }
                    }
                }

                bleMaster.removeFrameCollector(reqFrameCollector);
                bleMaster.removeFrameCollector(ackFrameCollector);
                bleMaster.removeFrameCollector(ssnFrameCollector);
            }

            // Like the sync methods, the OTA command returns true from parallel().
            @Override
            public boolean parallel() {
                return true;
            }
        });
    }

    /**
     * Streams the file from startOffset in chunks sized to the MTU, pacing to bps bytes per second
     * when bps is positive. Returns true once the whole file is sent, and false if the token was
     * canceled first. Write failures, short reads, interruption and IOException are thrown as
     * RuntimeException.
     */
    private boolean sendOtaFile(File file, int startOffset, int bps, CancellationToken token) {

        int fileSize = Math.toIntExact(file.length());

        int actualMtu = mBleMaster.getMtu();

        try {
            int chunkSize = actualMtu - 9; // 0x03 (dataType, 1 byte) + offset (4) + len (1) + data
            long totalBytesSent = startOffset;
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
                randomAccessFile.seek(startOffset);

                long startTime = System.currentTimeMillis();
                while (totalBytesSent < fileSize && !token.isCanceled()) {
                    // The last chunk is cut to what is left. For a 1000-byte file and 238-byte
                    // chunks, the sends are 238, 238, 238, 238 and 48 bytes.
                    int bytesToSend = Math.min(chunkSize, fileSize - (int) totalBytesSent);
                    byte[] fileChunk = new byte[bytesToSend];

                    // read may return fewer bytes than requested. Only bytesRead bytes are framed
                    // and counted, and the next read continues from there.
                    int bytesRead = randomAccessFile.read(fileChunk);

                    if (bytesRead > 0) {
                        // 9 + bytesRead - 3 equals bytesRead + 6: one type byte, four offset
                        // bytes, one length byte and the data. With an MTU of 247 the chunk is 238
                        // bytes and the frame 244. As a Java byte, 238 is -18, but it is the same
                        // 0xEE on the wire.
                        ByteBuffer audioMsgChunk = ByteBuffer.allocate(9 + bytesRead - 3)
                                .put(DATA_TYPE_OTA_CHUNK)
                                .put(int_to_bb_le((int) totalBytesSent))
                                .put((byte) bytesRead)
                                .put(fileChunk, 0, bytesRead);
                        audioMsgChunk.position(0);

                        byte[] data = new byte[audioMsgChunk.remaining()];
                        audioMsgChunk.get(data);
                        boolean success = mBleMaster.writeData(BLE_SERVICE_UUID, data, false);
                        if (!success) {
                            throw new RuntimeException("Ota file sending failed.");
                        }
                        // Each chunk's offset field is the file position of its first byte, and it
                        // advances by the bytes actually read.
                        totalBytesSent += bytesRead;

                        // Traffic shaping
                        if (bps > 0) {
                            long currentTime = System.currentTimeMillis();
                            long elapsedTimeMs = currentTime - startTime;
                            long bytesSent = totalBytesSent - startOffset;

                            // The target is how long the bytes sent in this call should take at
                            // bps. At 102,400 bytes per second, 51,200 bytes give 500 ms; if only
                            // 300 ms have passed, the thread sleeps 200 ms. Measuring from
                            // startTime holds the average rate, not each gap.
                            long targetTimeMs = (bytesSent * 1000) / bps;

                            if (elapsedTimeMs < targetTimeMs) {
                                long sleepTime = targetTimeMs - elapsedTimeMs;
                                try {
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                    throw new RuntimeException("OTA file transfer interrupted during speed control.");
                                }
                            }
                        }
                    } else {
                        // A read of 0 or -1 before the size is reached means the file ended early,
                        // and the upload is aborted.
                        throw new RuntimeException(String.format("OTA file read returned %d. Breaking transfer at offset %d.", bytesRead, (int) totalBytesSent));
                    }
                }
            }

            // Anything short of the file size at this point means cancellation stopped the loop.
            if (totalBytesSent >= fileSize) {
                Timber.i("Finished sending OTA file. Total bytes sent: %d", totalBytesSent - startOffset);
                return true;
            } else {
                Timber.e("OTA file sending incomplete. Sent %d bytes from offset %d.", totalBytesSent - startOffset, startOffset);
                return false;
            }
        } catch (IOException e) {
            // An IOException from opening, seeking or reading is rethrown unchecked, so
            // requestOta's catch of RuntimeException handles it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Tells the device the upload has ended. The 8-byte frame carries the request id and a flag
     * byte, 1 for canceled and 0 for complete, and the method waits for the same word and id back.
     * A missing reply or an interrupt becomes a RuntimeException, which requestOta catches, and
     * finally removes the collector on every path.
     */
    private void sendOtaFileCompleted(int requestId, boolean cancel) {
        ByteBuffer bb = ByteBuffer.allocate(8)
                .put(DATA_TYPE_COMMAND)
                .put(short_to_bb_le(CMD_OTA_FILE_COMPLETED))
                .put(int_to_bb_le(requestId))
                .put((byte) (cancel ? 1 : 0))
                .position(0);

        FrameFilter frameFilter = new MinLengthFilter(7)
                .and(frame -> {
                    ByteBuffer bb_ = ByteBuffer.wrap(frame.getData());
                    byte dataType = bb_.get();
                    byte[] cmdWord = new byte[2];
                    cmdWord[0] = bb_.get();
                    cmdWord[1] = bb_.get();
                    short cmd = bb_to_short_le(cmdWord);
                    byte[] requestIdArr = new byte[4];
                    requestIdArr[0] = bb_.get();
                    requestIdArr[1] = bb_.get();
                    requestIdArr[2] = bb_.get();
                    requestIdArr[3] = bb_.get();
                    int requestId_ = bb_to_int_le(requestIdArr);

                    return dataType == DATA_TYPE_COMMAND && cmd == CMD_OTA_FILE_COMPLETED && requestId_ == requestId;
                });

        FrameCollector<Frame> frameCollector = new FrameCollector<>(frameFilter);

        mBleMaster.addFrameCollector(frameCollector);

        byte[] data = new byte[bb.remaining()];
        bb.get(data);
        mBleMaster.writeData(BLE_SERVICE_UUID, data, false);

        try {
            // Blocks like the other replies. The completion must be acknowledged before requestOta
            // goes on to wait for the final answer.
            Frame fileCompletedRespFrame = frameCollector.nextResult();
            if (fileCompletedRespFrame == null) {
                throw new RuntimeException("Device did not respond in time.");
            } else {
                Timber.d("Ota file sent successfully.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Timber.w(e);
            throw new RuntimeException(e);
        } finally {
            mBleMaster.removeFrameCollector(frameCollector);
        }
    }

    /**
     * CRC-16 over every byte of the file, starting from 0xFFFF and reading in 4096-byte blocks.
     * Only the low 16 bits are returned, or -1 if the file cannot be read. requestOta casts the
     * result to short, which keeps exactly those 16 bits for the 2-byte field.
     */
    private static int calcFirmwareCRC(File file) {
        int crc = 0xFFFF;
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = fis.read(buffer)) != -1) {
                for (int i = 0; i < bytesRead; i++) {
                    // & 0xFF turns Java's signed byte into 0 to 255 before it enters the CRC
                    // update.
                    int data = buffer[i] & 0xFF;
                    crc = tntCrcCalc(crc, data);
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
     * Maps 0 to 61 onto digits, then uppercase, then lowercase: 0 to 9 give '0' to '9', 10 to 35
     * give 'A' to 'Z', and 36 to 61 give 'a' to 'z'. For example, 11 gives 'B' and 42 gives 'g'.
     * The modulo wraps larger non-negative inputs back into that range.
     */
    private static char mapToChar(int index) {
        index = index % 62;
        if (index < 10) {
            return (char) ('0' + index);
        } else if (index < 36) {
            return (char) ('A' + index - 10);
        } else {
            return (char) ('a' + index - 36);
        }
    }

    /**
     * Builds a two-character code from the first two characters of each argument. It XORs them
     * crosswise, weights the two results by 17 and 7, and maps the high and low byte of the sum
     * through mapToChar. Null or shorter input throws IllegalArgumentException.
     */
    private static String calculateAuthCodeFullMixed(String companyCode, String deviceCode) {
        if (companyCode == null || deviceCode == null || companyCode.length() < 2 || deviceCode.length() < 2) {
            throw new IllegalArgumentException("companyCode 与 deviceCode 长度至少为 2");
        }

        // & 0xFF keeps the low eight bits of each char, so ASCII characters enter as their codes.
        int c1 = companyCode.charAt(0) & 0xFF;
        int c2 = companyCode.charAt(1) & 0xFF;
        int d1 = deviceCode.charAt(0) & 0xFF;
        int d2 = deviceCode.charAt(1) & 0xFF;

        // Worked example with companyCode "81" and deviceCode "AB": c1 = 56, c2 = 49, d1 = 65, d2
        // = 66. Then 56 ^ 66 = 122 and 49 ^ 65 = 112, so temp = 122 * 17 + 112 * 7 = 2074 + 784 =
        // 2858.
        int temp = ((c1 ^ d2) * 17 + (c2 ^ d1) * 7) & 0xFFFF;

        // Continuing the example, 2858 gives high = 11 and low = 42, so the code is "Bg". Each XOR
        // is at most 255, so temp is at most 255 * 24 = 6120. The mask never changes it, and high
        // stays between 0 and 23, so the first character is always a digit or 'A' to 'N'.
        int high = (temp >>> 8) & 0xFF;
        int low = temp & 0xFF;

        char ch1 = mapToChar(high % 62);
        char ch2 = mapToChar(low % 62);
        return "" + ch1 + ch2;
    }

    /**
     * One byte step of a CRC-16 with polynomial 0x1021 in table-free shift-and-XOR form. It swaps
     * the two CRC bytes and XORs in the data, folds the high nibble of the low byte down, XORs in
     * the result shifted left 12, then XORs in the low byte shifted left 5. Bits above 16 from the
     * shift by 12 are dropped by the following masks.
     */
    private static int tntCrcCalc(int crc16r, int data) {
        // Worked example from 0xFFFF with data 0: r = 0xFFFF and r_ = 0xFFFF ^ 0x0F = 0xFFF0. The
        // low 16 bits of r_12 stay 0xFFF0, and 0xF0 << 5 = 0x1E00, so the result is 0xFFF0 ^
        // 0x1E00 = 0xE1F0.
        int r = (((crc16r << 8) & 0xFF00) | ((crc16r >> 8) & 0xFF)) ^ data;
        int r_ = ((r & 0xFF) >> 4) ^ (r & 0xFFFF);
        int r_12 = (r_ & 0xFFFF) ^ (r_ << 12);
        int r_1_ = ((r_12 & 0xFF) << 5) ^ (r_12 & 0xFFFF);
        r_1_ = r_1_ & 0xFFFF;
        return r_1_;
    }

    /**
     * Base for every command in this class. It holds the BleMaster the body writes to and the
     * callback that onCanceled notifies. As an inner class it reaches the enclosing manager's
     * mCallbackExecutor.
     */
    private abstract class BleCommand extends AbstractCommand {

        /**
         * Every caller passes the manager's own mBleMaster. Command bodies use this field, while
         * the manager's private helpers use mBleMaster.
         */
        protected final BleMaster bleMaster;
        private final Callback<?> callback;

        public BleCommand(BleMaster bleMaster, Callback<?> callback) {
            this.bleMaster = bleMaster;
            this.callback = callback;
        }

        @Override
        public void onCanceled() {
            // A canceled command reports a CancellationException through the main thread, so
            // callers see cancellation as an ordinary onError.
            mCallbackExecutor.execute(() -> callback.onError(new CancellationException("Canceled")));
        }
    }
}
