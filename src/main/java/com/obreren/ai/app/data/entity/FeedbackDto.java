/*
 * Immutable feedback request: relevance id, dislike reason and custom reason as strings, plus
 * contentType and type as primitive bytes, which are never null and range from -128 to 127.
 */
package com.obreren.ai.app.data.entity;

public class FeedbackDto {

    public final byte contentType;
    public final String relevanceId;
    public final String dislikeReason;
    public final String customReason;
    public final byte type;

    public FeedbackDto(byte contentType,
                       String relevanceId,
                       String dislikeReason,
                       String customReason,
                       byte type) {
        this.contentType = contentType;
        this.relevanceId = relevanceId;
        this.dislikeReason = dislikeReason;
        this.customReason = customReason;
        this.type = type;
    }
}
