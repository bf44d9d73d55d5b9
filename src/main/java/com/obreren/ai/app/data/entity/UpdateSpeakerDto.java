/*
 * Immutable edit request for a transcript record: a type code, old and new speaker names, a
 * segment sort number and text.
 */
package com.obreren.ai.app.data.entity;

/**
 * Desc: 修改转写内容
 */
public class UpdateSpeakerDto {
    /** 记录id */
    public final String id;
    /** 修改类型 */
    public final Integer type;
    /** 旧的名字 */
    public final String oldSpeaker;
    /** 新的名字 */
    public final String nowSpeaker;
    /** 排序 */
    public final Integer sort;
    /** 文本内容 */
    public final String text;

    /**
     * oldSpeaker precedes nowSpeaker, both Strings, so swapping them compiles silently.
     */
    public UpdateSpeakerDto(String id, Integer type, String oldSpeaker, String nowSpeaker, Integer sort, String text) {
        this.id = id;
        this.type = type;
        this.oldSpeaker = oldSpeaker;
        this.nowSpeaker = nowSpeaker;
        this.sort = sort;
        this.text = text;
    }
}
