/*
 * Immutable document entry from the server, mapped by Gson with name read into title and dirId and
 * dirName into folderId and folderName. getDiffId keys it by id, and the KnowledgeBaseItem time
 * methods parse its createTime and updateTime strings. deleteExpandJson is the only way to drop
 * expandJson, and it returns a new copy.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;

import java.util.Date;
import java.util.List;

public class KnowledgeItemDoc implements SlimAdapter.Diffable, KnowledgeBaseItem {

    public final String id;
    /**
     * Unlike the String fields, fileId, sessionId, size, status, jxStatus, isRead and
     * sessionStatus are primitives and are never null.
     */
    public final long fileId;
    public final int sessionId;
    public final String docType;

    @SerializedName(value = "name")
    public final String title;

    public final String fileName;
    public final long size;
    public final int status;

    public final int jxStatus;
    public final boolean isRead;
    public final List<String> expandJson;
    public final List<NoteMessage> sessionList;

    public final int sessionStatus;
    public final String content;

    @SerializedName(value = "dirId")
    public final String folderId;

    @SerializedName(value = "dirName")
    public final String folderName;

    /**
     * Times are kept as text; createTime and updateTime are parsed again on every call of
     * getSortTime and getModifiedTime.
     */
    public final String showCreateTime;
    public final String createTime;
    public final String updateTime;


    public KnowledgeItemDoc(String id,
                            long fileId,
                            int sessionId,
                            String docType,
                            String title,
                            String fileName,
                            long size,
                            int status,
                            int jxStatus,
                            boolean isRead,
                            List<String> expandJson,
                            List<NoteMessage> sessionList,
                            int sessionStatus,
                            String content,
                            String folderId,
                            String folderName,
                            String showCreateTime,
                            String createTime,
                            String updateTime) {
        this.id = id;
        this.fileId = fileId;
        this.sessionId = sessionId;
        this.docType = docType;
        this.title = title;
        this.fileName = fileName;
        this.size = size;
        this.status = status;
        this.jxStatus = jxStatus;
        this.isRead = isRead;
        this.expandJson = expandJson;
        this.sessionList = sessionList;
        this.sessionStatus = sessionStatus;
        this.content = content;
        this.folderId = folderId;
        this.folderName = folderName;
        this.showCreateTime = showCreateTime;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Copies every field except expandJson, which becomes null; other references, sessionList
     * included, point to the same objects as the source.
     */
    public KnowledgeItemDoc deleteExpandJson() {
        return new KnowledgeItemDoc(
                this.id,
                this.fileId,
                this.sessionId,
                this.docType,
                this.title,
                this.fileName,
                this.size,
                this.status,
                this.jxStatus,
                this.isRead,
                null,
                this.sessionList,
                this.sessionStatus,
                this.content,
                this.folderId,
                this.folderName,
                this.showCreateTime,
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
     * Parses createTime with the pattern yyyy-MM-dd HH:mm:ss into epoch milliseconds; when
     * strToDate yields null the item gets 0, the lowest value, so it falls to the low end of any
     * ordering by this time.
     */
    @Override
    public long getSortTime() {
        Date date = DateUtils.strToDate(createTime, "yyyy-MM-dd HH:mm:ss");
        return date != null ? date.getTime() : 0L;
    }

    /**
     * Same parsing of updateTime, but a null result gives 0 rather than the sort time that
     * RecordWithFolder falls back to, so in mixed lists an unparsed document orders differently
     * from a record.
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
     * Already a String, so it is returned as is, unlike the Long conversion in RecordWithFolder.
     */
    @Override
    public String getFolderId() {
        return folderId;
    }
}
