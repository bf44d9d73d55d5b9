/*
 * Immutable, Java-serializable version descriptor: version number, upgrade type code, release
 * notes and Android download path.
 */
package com.obreren.ai.app.data.entity;

import java.io.Serializable;

/**
 * Desc: 版本信息
 */
public class VersionInfo implements Serializable {

    /**
     * Fixed at 1, so serialized copies stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /** 版本号 */
    public final int version;
    /** 升级类型 */
    public final int upgradeType;
    /** 升级说明 */
    public final String remark;
    /** Android端下载地址 */
    public final String androidDownloadPath;

    public VersionInfo(int version, int upgradeType, String remark, String androidDownloadPath) {
        this.version = version;
        this.upgradeType = upgradeType;
        this.remark = remark;
        this.androidDownloadPath = androidDownloadPath;
    }
}
