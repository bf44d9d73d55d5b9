/*
 * Request body of audio, document and note ids, written under the keys ids, fileIds and noteIds;
 * each kind travels as one String, not a list.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

public class BatchFilesDto {

    @SerializedName(value = "ids")
    public final String audioIds;

    @SerializedName(value = "fileIds")
    public final String docIds;
    @SerializedName(value = "noteIds")
    public final String noteIds;

    public BatchFilesDto(String audioIds,
                         String docIds,
                         String noteIds) {
        this.audioIds = audioIds;
        this.docIds = docIds;
        this.noteIds = noteIds;
    }
}
