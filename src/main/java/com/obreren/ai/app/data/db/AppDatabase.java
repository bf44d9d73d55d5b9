/*
 * Declares the Room database over the Record and Folder entities at schema version 1, with
 * Converters for Date columns, and exposes one DAO per entity. With exportSchema false, no schema
 * file is written.
 */
package com.obreren.ai.app.data.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.obreren.ai.app.data.db.dao.FolderDao;
import com.obreren.ai.app.data.db.dao.RecordDao;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.entity.Record;

/**
 * The app's Room database. AppDatabase_Impl beside it is what Room.databaseBuilder instantiates.
 */
@Database(entities = {Record.class, Folder.class}, version = 1, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class AppDatabase extends RoomDatabase {

    public abstract RecordDao recordDao();

    public abstract FolderDao folderDao();
}
