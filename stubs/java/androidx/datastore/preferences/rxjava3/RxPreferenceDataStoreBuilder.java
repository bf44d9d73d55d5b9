// Stand-in for androidx.datastore:datastore-preferences-rxjava3 (RxPreferenceDataStoreBuilder),
// because that artifact is not served here. It builds the served Preferences DataStore over the
// usual file, files/datastore/<name>.preferences_pb.
package androidx.datastore.preferences.rxjava3;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreFile;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.rxjava3.RxDataStore;

import java.util.Collections;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public class RxPreferenceDataStoreBuilder {

    private final Context context;
    private final String name;

    public RxPreferenceDataStoreBuilder(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public RxDataStore<Preferences> build() {
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(
                Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        // Passes no corruption handler or migrations and runs on Dispatchers.IO, while the library
        // builder uses any added ones and its RxJava io scheduler.
        DataStore<Preferences> dataStore = PreferenceDataStoreFactory.INSTANCE.create(null,
                Collections.emptyList(), scope,
                () -> PreferenceDataStoreFile.preferencesDataStoreFile(context, name));
        return new RxDataStore<>(dataStore, scope);
    }
}
