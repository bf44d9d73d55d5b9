/*
 * Mutable record detail filled by Gson. It holds the record's name, languages, summary settings,
 * speakers, transcript segments, result text, short status codes and flags for generated extras.
 * Three fields are renamed on read: translateInfo from language, transcriptLanguage from locales
 * and speakerLabel from diarization. The nested TranslateInfo carries the translated text and its
 * own list of segments.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Desc: 记录详情
 */
public class RecordDetail {
    /**
     * Unannotated fields like this one read the JSON key equal to their field name under Gson's
     * default naming.
     */
    public String id;
    /** 记录名称 */
    public String name;
    /** 翻译信息 */
    @SerializedName(value = "language")
    public TranslateInfo translateInfo;
    /** 标签 */
    public String labels;
    /** 转写语言 */
    @SerializedName(value = "locales")
    public String transcriptLanguage;
    /** 总结语言 */
    public String summaryLanguage;
    /** 自动总结模板 */
    public String summarizeTemplate;
    /** 是否开启说话人标签 */
    @SerializedName(value = "diarization")
    public boolean speakerLabel;
    /** 说话人 */
    public String speakers;
    /** 大模型 */
    public String model;
    /** 结果总结 */
    public String result;
    /** 转写句段 */
    public List<TranItem> tranItems;
    /** 状态 */
    public short status;
    /** 总结状态 */
    public short zjStatus;
    /** 反馈状态 */
    public short zxFeedStatus;
    /** 翻译状态 */
    public short fyStatus;
    /** 反馈状态 */
    public short fyFeedStatus;
    /** xmd文件id */
    public String xmdFileId;
    /** 是否生成待办 */
    public boolean isHaveTodoList;
    /** 是否生成对话 */
    public boolean isHaveCon;
    /** 是否生成播客 */
    public boolean isHavePodcast;

    /** 翻译信息 */
    public static class TranslateInfo {
        /** id */
        public String id;
        /** 翻译语言 */
        public String language;
        /** 语言类型 */
        public String languageType;
        /** 翻译句段 */
        public List<TranItem> tranItems;
        /** 翻译内容 */
        public String translation;
        /** 说话人 */
        public String speakers;
    }
}
