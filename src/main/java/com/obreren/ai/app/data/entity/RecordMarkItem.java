/*
 * Recording marks. The outer class is the mutable Gson shape, holding content, a timestamp read
 * from the timestamp key, an image path, a type and a session id. The three nested types are
 * slimmer list rows built from it. Each nested row uses its timestamp string as its diff identity.
 * Equality covers content (or the image path, for the image row) plus the timestamp, and never the
 * id.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.util.Objects;

/**
 * Desc: 记录标记
 */
public class RecordMarkItem {
    /**
     * The outer class overrides neither equals nor hashCode, so two instances compare by reference
     * only.
     */
    public Long id;
    /** 标记内容 */
    public String content;
    /** 标记点 */
    @SerializedName(value = "timestamp")
    public String timeSpan;
    /** 标记图 */
    public String showFilePath;
    /** 标记类型 */
    public int type;
    /** 会话ID */
    public int sessionId;

    /**
     * Text mark row; because id is ignored, two rows at one timestamp with the same content are
     * equal whatever their ids.
     */
    public static class RecordMarkTextItem implements SlimAdapter.Diffable {
        public Long id;
        /** 标记点 */
        public String timeSpan;
        /** 标记内容 */
        public String content;
        @Override
        public String getDiffId() {
            // Two marks sharing a timestamp share an identity; a null timeSpan gives a null
            // identity.
            return timeSpan;
        }
        @Override
        public boolean equals(Object obj) {
            // Exact-class check: a point row and a text row with the same fields are never equal.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            RecordMarkTextItem that = (RecordMarkTextItem) obj;
            return Objects.equals(content, that.content)
                && Objects.equals(timeSpan, that.timeSpan);
        }
        @Override
        public int hashCode() {
            return Objects.hash(content, timeSpan);
        }
    }

    /**
     * Same fields and equality rules as RecordMarkTextItem but a distinct class, so instances of
     * the two never compare equal.
     */
    public static class RecordMarkPointItem implements SlimAdapter.Diffable {
        public Long id;
        /** 标记点 */
        public String timeSpan;
        /** 标记内容 */
        public String content;
        @Override
        public String getDiffId() {
            return timeSpan;
        }
        @Override
        public boolean equals(Object obj) {
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            RecordMarkPointItem that = (RecordMarkPointItem) obj;
            return Objects.equals(content, that.content)
                && Objects.equals(timeSpan, that.timeSpan);
        }
        @Override
        public int hashCode() {
            return Objects.hash(content, timeSpan);
        }
    }

    /**
     * Image row: carries showFilePath instead of content, and equality and hashing cover that path
     * plus the timestamp.
     */
    public static class RecordMarkImageItem implements SlimAdapter.Diffable {
        public Long id;
        /** 标记点 */
        public String timeSpan;
        /** 标记图 */
        public String showFilePath;
        @Override
        public String getDiffId() {
            return timeSpan;
        }
        @Override
        public boolean equals(Object obj) {
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            RecordMarkImageItem that = (RecordMarkImageItem) obj;
            return Objects.equals(showFilePath, that.showFilePath)
                && Objects.equals(timeSpan, that.timeSpan);
        }
        @Override
        public int hashCode() {
            return Objects.hash(showFilePath, timeSpan);
        }
    }
}
