/*
 * Immutable holder that Gson maps from the JSON keys name, recordingType, summary, typeName and
 * showCreateTime; title and scene use field names that differ from their keys.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

public class AIRecord {

    @SerializedName(value = "name")
    public final String title;

    /**
     * Boxed Integer, so it can be null and must be checked before unboxing.
     */
    @SerializedName(value = "recordingType")
    public final Integer scene;

    @SerializedName(value = "summary")
    public final String summary;

    @SerializedName(value = "typeName")
    public final String typeName;

    @SerializedName(value = "showCreateTime")
    public final String showCreateTime;

    public AIRecord(String title,
                    Integer scene,
                    String summary,
                    String typeName,
                    String showCreateTime) {
        this.title = title;
        this.scene = scene;
        this.summary = summary;
        this.typeName = typeName;
        this.showCreateTime = showCreateTime;
    }
}
