package com.jalnolin.android.merchant.network2;

import com.jalnolin.android.merchant.service.model.error.NetworkError;

import g.a.n;
import g.a.v.c_2;

// base observer that turns stream errors into NetworkError callbacks; override onNetworkError to handle them
public class ResponseObserver<T> implements n<T> {

    /**
     * Stays null until c is called. Kept so that subclasses can dispose of it.
     */
    protected c_2 disposable;

    @Override
    public void c(c_2 d) {
        disposable = d;
    }

    @Override
    public void e(T t) {
    }

    @Override
    public void a(Throwable e) {
        // Subclasses only ever receive the mapped NetworkError, not the raw Throwable.
        onNetworkError(ApiHelper.toNetworkError(e));
    }

    @Override
    public void b() {
    }

    public void onNetworkError(NetworkError error) {
    }
}
