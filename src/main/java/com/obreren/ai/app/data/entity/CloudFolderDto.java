/*
 * Immutable folder as the cloud side describes it: id, name, color and localDirCode, plus status
 * and isDeleted as boxed Integers that may be null and need a check before unboxing.
 */
package com.obreren.ai.app.data.entity;

public class CloudFolderDto {

    public final String id;
    public final Integer status;
    public final Integer isDeleted;
    public final String dirName;
    public final String color;
    public final String localDirCode;

    public CloudFolderDto(String id,
                          Integer status,
                          Integer isDeleted,
                          String dirName,
                          String color,
                          String localDirCode) {
        this.id = id;
        this.status = status;
        this.isDeleted = isDeleted;
        this.dirName = dirName;
        this.color = color;
        this.localDirCode = localDirCode;
    }
}
