/*
 * Generic API envelope: a code, a payload read from data, content or result, and a message read
 * from message or msg.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

public class ResponseData<T> {
    public Integer code;
    @SerializedName(value = "data", alternate = {"content", "result"})
    public T data;
    @SerializedName(value = "message", alternate = "msg")
    public String message;

    /**
     * A null code counts as failure instead of throwing on unboxing; only exactly 200 succeeds.
     */
    public boolean isSuccess() {
        return this.code != null && (200 == this.code);
    }
}
