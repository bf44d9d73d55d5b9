/*
 * Checks FolderDao against an in-memory Room database that each test opens fresh and closes after.
 * A folder inserted through newFolder is read back, and its Flowable emits it again once it is
 * updated. Deleting a folder is expected to leave its records in place, with no folder id and no
 * folder name in the joined query.
 */
package com.obreren.ai.app.data.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.db.pojo.RecordWithFolder;

import io.reactivex.rxjava3.subscribers.TestSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderDaoTest {

    /**
     * Rebuilt before every test, so ids start over and no rows carry from one test to the next.
     */
    private AppDatabase db;

    @Before
    public void openDatabase() {
        // Main-thread queries are allowed because the DAO calls below run directly on the test
        // thread, which Room otherwise rejects.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    private Folder newFolder(String name) {
        Folder folder = new Folder();
        // The id comes from the DAO rather than from the insert. On the empty database the first
        // one is 1, as the first test asserts.
        folder.id = db.folderDao().getNextFolderId();
        folder.name = name;
        folder.color = "#FF8800";
        folder.createTime = folder.updateTime = new Date(1700000000000L);
        db.folderDao().insert(folder);
        return folder;
    }

    @Test
    public void insertedFolderIsReadBackAndEmittedAgainAfterAnUpdate() {
        Folder folder = newFolder("Work");
        assertEquals(Long.valueOf(1), folder.id);

        // Room's Flowable emits the current row first and again after each write to the table, so
        // awaitCount(2) below waits for the update's emission.
        TestSubscriber<Folder> subscriber = db.folderDao().getFolderById(folder.id).test();
        subscriber.awaitCount(1);
        assertEquals("Work", subscriber.values().get(0).name);
        assertEquals(new Date(1700000000000L), subscriber.values().get(0).createTime);

        folder.name = "Projects";
        db.folderDao().update(folder);
        subscriber.awaitCount(2);
        assertEquals("Projects", subscriber.values().get(1).name);
        subscriber.cancel();
    }

    @Test
    public void deletingAFolderLeavesItsRecordsWithoutAFolder() {
        Folder folder = newFolder("Interviews");
        Record record = new Record();
        record.title = "Interview";
        record.folderId = folder.id;
        db.recordDao().insert(record);

        TestSubscriber<List<RecordWithFolder>> subscriber = db.recordDao().getAllRecordsWithFolderName().test();
        subscriber.awaitCount(1);
        assertEquals("Interviews", subscriber.values().get(0).get(0).folderName);

        // After the delete the joined list is emitted again. The record row is still there, but
        // its folderId and the joined folderName are both null.
        db.folderDao().delete(folder);
        subscriber.awaitCount(2);
        RecordWithFolder row = subscriber.values().get(1).get(0);
        assertNull(row.record.folderId);
        assertNull(row.folderName);
        subscriber.cancel();
    }
}
