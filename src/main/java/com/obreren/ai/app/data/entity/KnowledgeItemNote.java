/*
 * Immutable note entry from the server, mapped by Gson with name read into title and dirId and
 * dirName into folderId and folderName. getDiffId keys it by id, the KnowledgeBaseItem time
 * methods parse its createTime and updateTime strings, and deleteExpandJson returns a copy without
 * expandJson.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;

import java.util.Date;
import java.util.List;

public class KnowledgeItemNote implements SlimAdapter.Diffable, KnowledgeBaseItem {

    public final String id;

    @SerializedName(value = "name")
    public final String title;

    public final long size;
    public final int status;
    public final List<String> expandJson;
    public final List<NoteMessage> sessionList;
    public final String content;

    @SerializedName(value = "dirId")
    public final String folderId;

    @SerializedName(value = "dirName")
    public final String folderName;

    public final String showCreateTime;
    public final int sessionStatus;
    public final String createTime;
    public final String updateTime;

    /**
     * Minimal note from id, title and content: size 0, status 2, sessionStatus 0, and every other
     * reference, folder and both times included, null.
     */
    public KnowledgeItemNote(String id, String title, String content) {
        this.id = id;
        this.title = title;
        this.size = 0;
        this.status = 2;
        this.expandJson = null;
        this.sessionList = null;
        this.content = content;
        this.folderId = null;
        this.folderName = null;
        this.showCreateTime = null;
        this.sessionStatus = 0;
        this.createTime = null;
        this.updateTime = null;
    }

    /**
     * Takes all thirteen fields in declaration order, so size and status come right after title.
     */
    public KnowledgeItemNote(String id,
                             String title,
                             long size,
                             int status,
                             List<String> expandJson,
                             List<NoteMessage> sessionList,
                             String content,
                             String folderId,
                             String folderName,
                             String showCreateTime,
                             int sessionStatus,
                             String createTime,
                             String updateTime) {
        this.id = id;
        this.title = title;
        this.size = size;
        this.status = status;
        this.expandJson = expandJson;
        this.sessionList = sessionList;
        this.content = content;
        this.folderId = folderId;
        this.folderName = folderName;
        this.showCreateTime = showCreateTime;
        this.sessionStatus = sessionStatus;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Same copy rule as the document type: expandJson becomes null, and the other references,
     * sessionList included, pass to the new object unchanged.
     */
    public KnowledgeItemNote deleteExpandJson() {
        return new KnowledgeItemNote(
                this.id,
                this.title,
                this.size,
                this.status,
                null,
                this.sessionList,
                this.content,
                this.folderId,
                this.folderName,
                this.showCreateTime,
                this.sessionStatus,
                this.createTime,
                this.updateTime
        );
    }

    @Override
    public Object getDiffId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Parses createTime with the pattern yyyy-MM-dd HH:mm:ss into epoch milliseconds, returning 0
     * when strToDate yields null.
     */
    @Override
    public long getSortTime() {
        Date date = DateUtils.strToDate(createTime, "yyyy-MM-dd HH:mm:ss");
        return date != null ? date.getTime() : 0L;
    }

    /**
     * Same for updateTime, with 0 rather than the sort time as the fallback.
     */
    @Override
    public long getModifiedTime() {
        Date date = DateUtils.strToDate(updateTime, "yyyy-MM-dd HH:mm:ss");
        return date != null ? date.getTime() : 0L;
    }

    @Override
    public String getFolderName() {
        return folderName;
    }

    /**
     * Returns the folder id string unchanged; notes built with the short constructor return null.
     */
    @Override
    public String getFolderId() {
        return folderId;
    }
}
