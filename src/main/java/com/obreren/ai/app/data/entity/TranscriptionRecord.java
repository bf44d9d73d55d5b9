/*
 * Immutable transcription history entry. Gson fills title from name and scene from recordingType.
 * Duration and creation time stay plain strings.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

public class TranscriptionRecord {
    /** 标题 */
    @SerializedName(value = "name")
    public final String title;
    /** 场景 */
    @SerializedName(value = "recordingType")
    public final Integer scene;
    /** 摘要 */
    @SerializedName(value = "summary")
    public final String summary;
    /** 总时长 */
    @SerializedName(value = "duration")
    public final String duration;
    /** 创建时间 */
    @SerializedName(value = "showCreateTime")
    public final String showCreateTime;

    public TranscriptionRecord(String title, Integer scene, String summary, String duration, String showCreateTime) {
        this.title = title;
        this.scene = scene;
        this.summary = summary;
        this.duration = duration;
        this.showCreateTime = showCreateTime;
    }
}
