/*
 * Immutable translation request naming a cloud file, a session, a language name and a language
 * code.
 */
package com.obreren.ai.app.data.entity;

/**
 * Desc: 预处理翻译
 */
public class TranslateDto {
    /** 云端文件ID */
    public final String fileId;
    /** 会话ID */
    public final Integer sessionId;
    /** 翻译语言 */
    public final String language;
    /** 翻译语言code */
    public final String languageCode;

    public TranslateDto(String fileId, Integer sessionId, String language, String languageCode) {
        this.fileId = fileId;
        this.sessionId = sessionId;
        this.language = language;
        this.languageCode = languageCode;
    }

    /**
     * The parameters shadow the fields, so the copy takes the new ids from the arguments and the
     * language pair through this.
     */
    public TranslateDto copyWithSessionId(String fileId, Integer sessionId) {
        return new TranslateDto(fileId, sessionId, this.language, this.languageCode);
    }
}
