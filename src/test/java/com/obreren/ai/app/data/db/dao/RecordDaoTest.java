/*
 * Checks RecordDao on a fresh in-memory Room database. A record inserted with a serial, session
 * id, duration and time is read back by serial with its fields intact and a deleteStatus of 0.
 * Renaming it by id makes the serial query emit again with the new title.
 */
package com.obreren.ai.app.data.db.dao;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Record;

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
public class RecordDaoTest {

    private AppDatabase db;

    @Before
    public void openDatabase() {
        // Main-thread queries are allowed since the test calls the DAO on its own thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    @Test
    public void insertedRecordIsReadBackAndEmittedAgainAfterAnUpdate() {
        Record record = new Record();
        record.sn = "SN-1";
        record.sessionId = 1700000000;
        record.title = "Weekly meeting";
        record.duration = 95;
        record.recordTime = new Date(1700000000000L);
        db.recordDao().insert(record);

        TestSubscriber<List<Record>> subscriber = db.recordDao().getRecordsBySn("SN-1").test();
        subscriber.awaitCount(1);
        Record stored = subscriber.values().get(0).get(0);
        assertEquals("Weekly meeting", stored.title);
        assertEquals(Integer.valueOf(1700000000), stored.sessionId);
        assertEquals(new Date(1700000000000L), stored.recordTime);
        assertEquals(0, stored.deleteStatus);

        // stored.id is the id the row has in the table. Changing the title writes to that table,
        // so the open subscription emits a second list.
        db.recordDao().updateTitle(stored.id, "Renamed");
        subscriber.awaitCount(2);
        assertEquals("Renamed", subscriber.values().get(1).get(0).title);
        subscriber.cancel();
    }
}
