// Stand-in for androidx.datastore:datastore-rxjava3 (RxDataStore), because that artifact is not
// served here. It hands on to the served DataStore, so values live in the DataStore file.
package androidx.datastore.rxjava3;

import androidx.datastore.core.DataStore;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Function;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.rx3.RxAwaitKt;
import kotlinx.coroutines.rx3.RxConvertKt;
import kotlinx.coroutines.rx3.RxSingleKt;

public final class RxDataStore<T> {

    private final DataStore<T> delegate;
    private final CoroutineScope scope;

    public RxDataStore(DataStore<T> delegate, CoroutineScope scope) {
        this.delegate = delegate;
        this.scope = scope;
    }

    /** Emits the current value, then every later one. */
    public Flowable<T> data() {
        return RxConvertKt.asFlowable(delegate.getData(), scope.getCoroutineContext());
    }

    /** Runs transform as one DataStore update and emits the stored result. */
    public Single<T> updateDataAsync(Function<T, Single<T>> transform) {
        return RxSingleKt.rxSingle(scope.getCoroutineContext().minusKey(Job.Key),
                (coroutineScope, continuation) -> delegate.updateData((value, inner) -> {
                    Single<T> next;
                    try {
                        next = transform.apply(value);
                    } catch (Throwable e) {
                        throw Exceptions.propagate(e);
                    }
                    return RxAwaitKt.await(next, inner);
                }, continuation));
    }
}
