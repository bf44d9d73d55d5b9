/*
 * Carries a template's id, name and content as public final fields, fixed at construction and read
 * directly, with no getters.
 */
package com.obreren.ai.app.data.entity;

/**
 * Desc: 保存自定义总结模板
 */
public class SaveCustomTemplateDto {
    /** 模板ID，新建时为 null */
    public final Long id;
    /** 模板名称 */
    public final String name;
    /** 模板内容 */
    public final String content;

    public SaveCustomTemplateDto(Long id, String name, String content) {
        this.id = id;
        this.name = name;
        this.content = content;
    }
}
