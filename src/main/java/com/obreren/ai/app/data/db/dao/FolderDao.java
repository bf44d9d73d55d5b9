package com.obreren.ai.app.data.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.obreren.ai.app.data.db.entity.Folder;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

/**
 * Local folders. Ids are local; cloud_id holds the server's id once the folder reached it.
 */
@Dao
public interface FolderDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(Folder... folders);

    @Delete
    void delete(Folder... folders);

    @Update
    void update(Folder... folders);

    /** One past the largest id, 1 for an empty table. */
    @Query("SELECT IFNULL(MAX(id), 0) + 1 FROM folder")
    Long getNextFolderId();

    @Query("SELECT * FROM folder WHERE id = :folderId LIMIT 1")
    Folder getFolderByIdSync(Long folderId);

    @Query("SELECT * FROM folder WHERE id = :folderId LIMIT 1")
    Flowable<Folder> getFolderById(Long folderId);

    @Query("SELECT * FROM folder")
    List<Folder> getAllSync();

    @Query("SELECT * FROM folder")
    Flowable<List<Folder>> getAllAsync();

    @Query("DELETE FROM folder")
    void clear();
}
