/*
 * Immutable transcription request. It names the cloud file and session, plus options for speaker
 * labels, languages, the custom flag, summary template, model and label. copyWithSessionId reuses
 * one configured request for another file and session, changing only those two ids.
 */
package com.obreren.ai.app.data.entity;

/**
 * Desc: 预处理转写
 */
public class TranscriptDto {
    /** 云端文件ID */
    public final String fileId;
    /** 会话ID */
    public final Integer sessionId;
    /** 说话人标签 */
    public final Boolean diarization;
    /** 转写语言 */
    public final String locales;
    /** 总结语言 */
    public final String summaryLanguage;
    /** 是否自定义 */
    public final Boolean isCustom;
    /** 总结模板 */
    public final String summaryCode;
    /** 翻译语言 */
    public final String translationLanguage;
    /** 翻译语言code */
    public final String translationLanguageCode;
    /** ai大模型 */
    public final String model;
    /** 标签 */
    public final String label;

    /**
     * Eleven positional parameters, several of them adjacent Strings; keep the order exactly, or
     * values land in the wrong fields.
     */
    public TranscriptDto(String fileId, Integer sessionId, Boolean diarization, String locales,
                         String summaryLanguage, Boolean isCustom, String summaryCode,
                         String translationLanguage, String translationLanguageCode, String model, String label) {
        this.fileId = fileId;
        this.sessionId = sessionId;
        this.diarization = diarization;
        this.locales = locales;
        this.summaryLanguage = summaryLanguage;
        this.isCustom = isCustom;
        this.summaryCode = summaryCode;
        this.translationLanguage = translationLanguage;
        this.translationLanguageCode = translationLanguageCode;
        this.model = model;
        this.label = label;
    }

    /**
     * Replaces both the file id and the session id, and copies the other nine fields unchanged.
     */
    public TranscriptDto copyWithSessionId(String newFileId, Integer newSessionId) {
        return new TranscriptDto(newFileId, newSessionId, this.diarization, this.locales, this.summaryLanguage,
            this.isCustom, this.summaryCode, this.translationLanguage, this.translationLanguageCode, this.model,
            this.label);
    }
}
