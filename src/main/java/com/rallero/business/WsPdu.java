/*
 * Encodes and decodes a binary frame holding a command, optional JSON text and an optional binary
 * payload. parse reads an 8-byte header (three length bytes, a version byte, a two-byte command
 * and a two-byte JSON length), then the JSON, which Gson maps into JsonData, then whatever bytes
 * the total length leaves. toBytes writes the same layout back. The last parsed version is kept
 * statically and becomes the default version of each new frame.
 */
package com.rallero.business;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.rallero.ble.Utils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class WsPdu {

    /**
     * Written by every parse, so frames built afterwards carry the most recently received version.
     */
    private static byte staticVersion = 0x02;

    public int size;
    public byte version = staticVersion;
    public short command;
    public short jsonLength;
    public String json;
    public JsonData jsonData;
    public byte[] binData;

    /**
     * Serialization skips any field named json, so toString prints jsonData without the raw text;
     * Gson leaves null fields out by default, which keeps unset JsonData fields out of the output.
     */
    private static final Gson GSON = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getName().equals("json");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    public static class JsonData {
        public Integer charging;
        public Integer count;// 文件总数
        public Integer crc;// crc校验值
        public Integer end;// 文件列表分页信息，结束文件ID
        public Integer from;// 文件传输起始文件ID
        public Integer length;
        public Integer offset;// 音频分包偏移
        public Integer result;// 错误码
        public Integer scene;// 场景值
        public Integer single;
        public Integer session;// 文件会话
        public Integer size;// 音频分包大小
        public Long stamp;// 时间戳
        /**
         * Reading accepts status or Status as the key; writing uses status.
         */
        @SerializedName(alternate = {"Status"}, value = "status")
        public Integer status;// 状态
        public Integer start;// 分包起始
        public String token;
        public Integer to;// 文件传输结束文件ID
        public Integer tips;
        public Integer uid;
        public Integer voltage;// 设备电池电量
        public Integer volume;// 设备储存空间容量

        @Override
        public String toString() {
            return GSON.toJson(this);
        }
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }

    /**
     * Returns 0 below 6 bytes; otherwise reads only bytes 4 and 5, the command.
     */
    public static short parseCommand(byte[] pdu) {
        if (pdu.length < 6) {
            return 0;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(pdu);
        ((Buffer) byteBuffer).position(4);
        return Utils.bb_to_short_le(new byte[]{byteBuffer.get(), byteBuffer.get()});
    }

    public static WsPdu parse(byte[] pdu) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(pdu);

        WsPdu byJson = new WsPdu();

        // 3 字节小端长度
        byJson.size = Utils.bb_to_int_le(new byte[]{byteBuffer.get(), byteBuffer.get(), byteBuffer.get(), 0});
        byJson.version = byteBuffer.get();
        byJson.command = Utils.bb_to_short_le(new byte[]{byteBuffer.get(), byteBuffer.get()});
        byJson.jsonLength = Utils.bb_to_short_le(new byte[]{byteBuffer.get(), byteBuffer.get()});

        // A length of zero or less means no JSON; a length beyond the remaining bytes throws
        // BufferUnderflowException.
        if (byJson.jsonLength > 0) {
            if (byJson.jsonLength > byteBuffer.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] json = new byte[byJson.jsonLength];
            byteBuffer.get(json);
            byJson.json = new String(json);

            byJson.jsonData = GSON.fromJson(byJson.json, JsonData.class);
        }

        // Binary data is what the total size leaves after the 8-byte header and the JSON: size 22
        // with jsonLength 10 gives 4 bytes.
        if (byJson.size > 8 + byJson.jsonLength) {
            int binLength = byJson.size - 8 - byJson.jsonLength;
            if (binLength > byteBuffer.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] bin = new byte[binLength];
            byteBuffer.get(bin);
            byJson.binData = bin;
        }

        staticVersion = byJson.version;

        return byJson;
    }

    public static byte[] toBytes(WsPdu byJson) {

        // The generated text is stored in byJson.json, so later calls reuse it.
        if (byJson.json == null && byJson.jsonData != null) {
            byJson.json = GSON.toJson(byJson.jsonData);
        }

        // Length, version and command take 6 bytes; 10 JSON bytes and 4 binary bytes give 6+2+10+4
        // = 22, which is also the size written.
        int capacity = 6;
        short jsonLength = 0;
        if (byJson.json != null) {
            jsonLength = (short) byJson.json.getBytes().length;
            capacity += 2 + jsonLength;
        }
        if (byJson.binData != null) {
            capacity += byJson.binData.length;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
        // 长度只写低 3 字节
        byte[] sizeBytes = Utils.int_to_bb_le(capacity);
        byteBuffer.put(sizeBytes[0]);
        byteBuffer.put(sizeBytes[1]);
        byteBuffer.put(sizeBytes[2]);
        byteBuffer.put(byJson.version);
        byteBuffer.put(Utils.short_to_bb_le(byJson.command));

        if (byJson.json != null) {
            byteBuffer.put(Utils.short_to_bb_le(jsonLength));
            byteBuffer.put(byJson.json.getBytes());
        }
        if (byJson.binData != null) {
            byteBuffer.put(byJson.binData);
        }
        return byteBuffer.array();
    }

}
