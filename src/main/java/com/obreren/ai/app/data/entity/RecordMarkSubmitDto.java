/*
 * Mark payload sent to the server; timeSpan is written under the key timestamp.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Desc: 记录标记
 */
public class RecordMarkSubmitDto {
    public Long id;
    /** 标记内容 */
    public String content;
    /** 标记点 */
    @SerializedName(value = "timestamp")
    public String timeSpan;
    /** 标记类型 */
    public int type;
    /** 会话ID */
    public int sessionId;
}
