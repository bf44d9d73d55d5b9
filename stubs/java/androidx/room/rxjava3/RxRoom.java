// Stand-in for androidx.room:room-rxjava3 2.7 (RxRoom.createFlowable), because that artifact is not
// served here. It keeps Room 2.7's form and behaviour: query on subscribe, query again on each
// invalidation of the listed tables, null results skipped.
package androidx.room.rxjava3;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class RxRoom {

    private RxRoom() {
    }

    public static <T> Flowable<T> createFlowable(RoomDatabase db, boolean inTransaction, String[] tableNames,
                                                 Function1<? super SQLiteConnection, ? extends T> block) {
        Scheduler scheduler = Schedulers.from(inTransaction ? db.getTransactionExecutor() : db.getQueryExecutor());
        return Flowable.<Boolean>create(emitter -> {
                    InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            emitter.onNext(true);
                        }
                    };
                    // Adds the observer and emits without checking whether the subscriber has
                    // already cancelled, unlike Room, which checks first.
                    db.getInvalidationTracker().addObserver(observer);
                    emitter.setCancellable(() -> db.getInvalidationTracker().removeObserver(observer));
                    emitter.onNext(true);
                }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .flatMapMaybe(x -> Maybe.fromCallable(() -> DBUtil.performBlocking(db, true, inTransaction, block)));
    }
}
