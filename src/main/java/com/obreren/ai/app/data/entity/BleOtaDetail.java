/*
 * Serializable, immutable details of one BLE OTA package: version, version detail, size and file
 * id. All four are Strings, fileSize included, so any numeric use needs parsing by the caller.
 */
package com.obreren.ai.app.data.entity;

import java.io.Serializable;

public class BleOtaDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String version;
    public final String versionDetail;
    public final String fileSize;
    public final String fileId;

    public BleOtaDetail(String version,
                        String versionDetail,
                        String fileSize,
                        String fileId) {
        this.version = version;
        this.versionDetail = versionDetail;
        this.fileSize = fileSize;
        this.fileId = fileId;
    }
}
