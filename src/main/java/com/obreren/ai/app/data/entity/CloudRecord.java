/*
 * Immutable recording entry from the cloud, mapped from JSON with recordingType read into scene
 * and name into title. Instances are never changed in place: copyWithInLocal and copyWithFilePath
 * build a new object with one or two fields replaced, and getDiffId keys the item by its cloud id.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;
import com.obreren.ai.app.ui.widget.SlimAdapter;

public class CloudRecord implements SlimAdapter.Diffable {

    public final String id;

    @SerializedName(value = "recordingType")
    public final Short scene;

    @SerializedName(value = "name")
    public final String title;

    public final String filePath;
    public final String sn;
    public final Integer sessionId;
    public final Integer duration;
    public final Short status;
    public final Short zxStatus;
    public final boolean proactiveDeleted;
    public final boolean inLocal;
    public final String newTempId;

    /**
     * Parameter order differs from field order: scene comes sixth, after sessionId, so positional
     * callers must follow this list, not the declarations.
     */
    public CloudRecord(String id,
                       String title,
                       String filePath,
                       String sn,
                       Integer sessionId,
                       Short scene,
                       Integer duration,
                       Short status,
                       Short zxStatus,
                       boolean proactiveDeleted,
                       boolean inLocal,
                       String newTempId) {
        this.id = id;
        this.title = title;
        this.filePath = filePath;
        this.sn = sn;
        this.sessionId = sessionId;
        this.scene = scene;
        this.duration = duration;
        this.status = status;
        this.zxStatus = zxStatus;
        this.proactiveDeleted = proactiveDeleted;
        this.inLocal = inLocal;
        this.newTempId = newTempId;
    }


    /**
     * Returns a copy with inLocal and newTempId replaced and every other field, filePath included,
     * carried over.
     */
    public CloudRecord copyWithInLocal(boolean inLocal, String newTempId) {
        return new CloudRecord(
                this.id,
                this.title,
                this.filePath,
                this.sn,
                this.sessionId,
                this.scene,
                this.duration,
                this.status,
                this.zxStatus,
                this.proactiveDeleted,
                inLocal,
                newTempId
        );
    }

    /**
     * Returns a copy with only filePath replaced, keeping the current inLocal and newTempId.
     */
    public CloudRecord copyWithFilePath(String filePath) {
        return new CloudRecord(
                this.id,
                this.title,
                filePath,
                this.sn,
                this.sessionId,
                this.scene,
                this.duration,
                this.status,
                this.zxStatus,
                this.proactiveDeleted,
                this.inLocal,
                this.newTempId
        );
    }

    /**
     * Identity is the cloud id string, so copies made by the methods above share it with their
     * source.
     */
    @Override
    public Object getDiffId() {
        return id;
    }
}
