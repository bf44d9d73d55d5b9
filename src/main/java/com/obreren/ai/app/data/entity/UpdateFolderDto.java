/*
 * Immutable folder update payload: server id, new name, color and local folder code, all Strings
 * in declared order.
 */
package com.obreren.ai.app.data.entity;

/**
 * Desc: 修改文件夹
 */
public class UpdateFolderDto {
    /** id */
    public final String id;
    /** 文件夹名称 */
    public final String dirName;
    /** 颜色 */
    public final String color;
    /** 本地文件夹code */
    public final String localDirCode;

    public UpdateFolderDto(String id, String dirName, String color, String localDirCode) {
        this.id = id;
        this.dirName = dirName;
        this.color = color;
        this.localDirCode = localDirCode;
    }
}
