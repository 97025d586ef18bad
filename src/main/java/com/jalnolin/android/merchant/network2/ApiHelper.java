/*
 * Static helpers that run Rx network calls on the io scheduler and turn their failures into
 * app-level values. unwrapResponse turns an upstream error into a Result item through
 * ApiErrors::toApiResult, so callers get a value instead of an error. toNetworkError maps any
 * Throwable to a NetworkError by its type. subscribeWith adds auth-failure retries, runs upstream
 * work on io and hands events to the observer on the Android main thread.
 */
package com.jalnolin.android.merchant.network2;

import android.util.Log;

import com.jalnolin.android.merchant.network.api.AuthRepository;
import com.jalnolin.android.merchant.service.model.error.NetworkError;
import com.jalnolin.android.merchant.service.model.exception.AuthenticationException;
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException;
import com.jalnolin.android.merchant.service.util.ApiErrors;
import com.jalnolin.android.merchant.service.util.MerchantPreferences;
import com.jalnolin.android.merchant.service.util.Result;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

public class ApiHelper {

    private static final String TAG = "c";

    public static <T> Observable<Result<T>> unwrapResponse(Observable<Result<T>> wrappedResponse) {

        return wrappedResponse.onErrorReturn(ApiErrors::toApiResult)
            .subscribeOn(Schedulers.io());
    }

    public static NetworkError toNetworkError(Throwable error) {
        Log.d(TAG, "Type of error: " + error.getClass().getName());

        // The type checks run in order: authentication failures first, then Retrofit HTTP errors
        // with their status code, then app API exceptions. Anything else becomes a default error
        // that carries only the message.
        if (error instanceof AuthenticationException) {
            return NetworkError.authError(error.getMessage());
        } else if (error instanceof HttpException) {
            HttpException e = (HttpException) error;
            Log.d(TAG, "API Error\n " + e.code() + ":" + e.getMessage());

            // Uses the response's status message from message(), not the longer getMessage text
            // logged above.
            return new NetworkError(e.code(), e.message());
        } else if (error instanceof MerchantApiException) {
            MerchantApiException apiException = (MerchantApiException) error;
            return new NetworkError(apiException.getCode(),
                apiException.getMessage());
        }

        return NetworkError.defaultError(error.getMessage());
    }

    public static <T> void subscribeWith(Observable<T> call,
                                         MerchantPreferences preferences,
                                         ResponseObserver<T> observer) {
        // retryWhen is applied before the scheduler calls, so a retried subscription also runs on
        // io and its results still reach the main thread.
        call.retryWhen(AuthRepository.retryOnAuthFailure(preferences))
            .subscribeOn(Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(observer);
    }
}
