package com.obreren.ai.app.data.entity;

public class TodoReq {
    /** 会话id */
    public final String id;
    /**
     * 关联id
     */
    public final String relatedId;
    /**
     * 类型
     */
    public final Integer type;

    /**
     * Fields are stored as given; any of them may be null.
     */
    public TodoReq(String id, String relatedId, Integer type) {
        this.id = id;
        this.relatedId = relatedId;
        this.type = type;
    }
}
