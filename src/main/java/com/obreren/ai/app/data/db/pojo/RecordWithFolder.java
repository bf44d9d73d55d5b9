/*
 * Join result that embeds a Record from record_-prefixed columns plus the folder's name and color,
 * and exposes the pair as a KnowledgeBaseItem.
 */
package com.obreren.ai.app.data.db.pojo;

import androidx.room.ColumnInfo;
import androidx.room.Embedded;

import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.KnowledgeBaseItem;
import com.obreren.ai.app.ui.widget.SlimAdapter;

public class RecordWithFolder implements SlimAdapter.Diffable, KnowledgeBaseItem {

    @Embedded(prefix = "record_")
    public Record record;

    @ColumnInfo(name = "folder_name")
    public String folderName;

    @ColumnInfo(name = "folder_color")
    public String folderColor;

    @Override
    public Object getDiffId() {
        return record.id;
    }

    @Override
    public String getTitle() {
        return record.title;
    }

    @Override
    public long getSortTime() {
        // Record time in epoch milliseconds, or 0 when recordTime is null.
        return record.recordTime != null ? record.recordTime.getTime() : 0L;
    }

    @Override
    public long getModifiedTime() {
        // Falls back to getSortTime, so with no updateTime and a record time of 5000 ms this
        // returns 5000; with both null it returns 0.
        return record.updateTime != null ? record.updateTime.getTime() : getSortTime();
    }

    @Override
    public String getFolderName() {
        return folderName;
    }

    @Override
    public String getFolderId() {
        // Converts the Long key to the String the interface requires: 7 becomes "7", and null
        // stays null.
        return record.folderId != null ? String.valueOf(record.folderId) : null;
    }
}
