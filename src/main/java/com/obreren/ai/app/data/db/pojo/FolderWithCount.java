/*
 * Query result pairing a Folder, read from columns prefixed folder_ such as folder_id and
 * folder_name, with a count column; its identity is the folder's id.
 */
package com.obreren.ai.app.data.db.pojo;

import androidx.room.ColumnInfo;
import androidx.room.Embedded;

import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.ui.widget.SlimAdapter;

public class FolderWithCount implements SlimAdapter.Diffable {

    @Embedded(prefix = "folder_")
    public Folder folder;

    @ColumnInfo(name = "count")
    public Integer count;

    @Override
    public Object getDiffId() {
        return folder.id;
    }
}
