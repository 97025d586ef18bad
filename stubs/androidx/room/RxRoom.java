// Stand-in for room-rxjava2's RxRoom (room-rxjava2 2.2.5 is not served): Rx sources over the DAOs' query callables.
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

public final class RxRoom {
    private static final Object TICK = new Object();

    private RxRoom() {
    }

    /**
     * Runs the query once on subscription and again each time one of the tables changes. A query
     * that yields null emits nothing for that run.
     */
    public static <T> Observable<T> createObservable(final RoomDatabase database, final boolean inTransaction,
                                                     final String[] tableNames, final Callable<T> callable) {
        Executor executor = inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor();
        Scheduler scheduler = Schedulers.from(executor);
        Observable<Object> ticks = Observable.create(emitter -> {
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    emitter.onNext(TICK);
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setDisposable(Disposables.fromAction(
                    () -> database.getInvalidationTracker().removeObserver(observer)));
            emitter.onNext(TICK);
        });
        return ticks.subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .flatMapMaybe(tick -> Maybe.fromCallable(callable));
    }

    /** Runs the query once per subscription; an exception from it (such as EmptyResultSetException) is the error. */
    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
