/*
 * Immutable request with a boxed type, a folder id written as localDirId, and audio, document and
 * note ids written as ids, fileIds and noteIds, the same keys BatchFilesDto uses.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

public class MoveFilesDto {

    public final Integer type;

    @SerializedName(value = "localDirId")
    public final String cloudFolderId;

    @SerializedName(value = "ids")
    public final String audioIds;

    @SerializedName(value = "fileIds")
    public final String docIds;

    @SerializedName(value = "noteIds")
    public final String noteIds;


    public MoveFilesDto(Integer type,
                        String cloudFolderId,
                        String audioIds,
                        String docIds,
                        String noteIds) {
        this.type = type;
        this.cloudFolderId = cloudFolderId;
        this.audioIds = audioIds;
        this.docIds = docIds;
        this.noteIds = noteIds;
    }
}
