package com.obreren.ai.app.data.datastore;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.preferences.rxjava3.RxPreferenceDataStoreBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

// A plain Application, so that App's own DataStoreManager does not hold this test's settings file.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataStoreManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // The singleton outlives Robolectric's per-test files folder; start this test with a fresh one.
    @Before
    public void forgetSingleton() throws Exception {
        Field instance = DataStoreManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void savedValueIsInTheDataStoreFileWhenItIsOpenedAgain() throws Exception {
        DataStoreManager manager = DataStoreManager.getInstance(context);
        assertEquals(Integer.valueOf(1), manager.getMemberLevel().blockingFirst());

        manager.saveMemberLevel(3).blockingGet();
        assertEquals(Integer.valueOf(3), manager.getMemberLevel().blockingFirst());

        // DataStore allows one open store per file, so the written file is opened again as a copy.
        File dir = new File(context.getFilesDir(), "datastore");
        Files.copy(new File(dir, "app_settings.preferences_pb").toPath(),
                new File(dir, "app_settings_reopened.preferences_pb").toPath());
        Integer reread = new RxPreferenceDataStoreBuilder(context, "app_settings_reopened").build()
                .data().blockingFirst().get(PreferencesKeys.intKey("key_member_level"));
        assertEquals(Integer.valueOf(3), reread);
    }
}
