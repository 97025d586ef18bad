package com.jalnolin.android.merchant.network2;

import com.jalnolin.android.merchant.service.model.error.NetworkError;

import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

// base observer that turns stream errors into NetworkError callbacks; override onNetworkError to handle them
public class ResponseObserver<T> implements Observer<T>, SingleObserver<T>, MaybeObserver<T>, CompletableObserver {

    /**
     * Stays null until onSubscribe is called. Kept so that subclasses can dispose of it.
     */
    protected Disposable disposable;

    /** True while onNext hands an item on, so that onSuccess passes it further down. */
    private boolean delivering;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    /** An item reaches whichever of onNext, onSuccess, onResponse and onResult a subclass overrides. */
    @Override
    public void onNext(T t) {
        delivering = true;
        try {
            onSuccess(t);
        } finally {
            delivering = false;
        }
    }

    @Override
    public void onSuccess(T t) {
        if (delivering) {
            onResponse(t);
        } else {
            onNext(t);
        }
    }

    public void onResponse(T t) {
        onResult(t);
    }

    public void onResult(T t) {
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    public void onFailure(Throwable e) {
        // Subclasses only ever receive the mapped NetworkError, not the raw Throwable.
        onNetworkError(ApiHelper.toNetworkError(e));
    }

    @Override
    public void onComplete() {
    }

    public void onNetworkError(NetworkError error) {
    }
}
