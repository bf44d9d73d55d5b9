/*
 * Immutable holder of a single agreement text.
 */
package com.obreren.ai.app.data.entity;

/**
 * Desc: 项目协议
 */
public class TermsInfo {
    /** 内容 */
    public final String content;

    public TermsInfo(String content) {
        this.content = content;
    }
}
