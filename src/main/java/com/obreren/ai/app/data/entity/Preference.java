/*
 * Mutable, Java-serializable user settings: languages, toggles, model, label and summary template.
 * The toggles are boxed Booleans, so each may be null as well as true or false.
 */
package com.obreren.ai.app.data.entity;

import java.io.Serializable;

public class Preference implements Serializable {

    /**
     * Fixed at 1, so serialized copies stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /** 应用语言 */
    public String appLanguage;
    /** 转写语言 */
    public String inputLanguage;
    /** 翻译语言 */
    public String translationLanguage;
    /** 总结语言 */
    public String summaryLanguage;
    /** 说话人标签 */
    public Boolean speakerLabel;
    /** 自动总结 */
    public Boolean autoSummary;
    /** 自动翻译 */
    public Boolean autoTransfer;
    /** 仅WiFi */
    public Boolean wifiOnly;
    /** 大模型 */
    public String model;
    /** 标签 */
    public String label;
    /** 总结模板 */
    public String summaryTemplate;
}
