package com.jalnolin.android.merchant.network2;

import android.util.Log;

import com.jalnolin.android.merchant.network.api.AuthRepository;
import com.jalnolin.android.merchant.service.model.error.NetworkError;
import com.jalnolin.android.merchant.service.model.exception.AuthenticationException;
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException;
import com.jalnolin.android.merchant.service.util.ApiErrors;
import com.jalnolin.android.merchant.service.util.MerchantPreferences;
import com.jalnolin.android.merchant.service.util.Result;

import g.a.b0.a;
import g.a.j_2;

import retrofit2.HttpException;

public class ApiHelper {

    private static final String TAG = "c";

    public static <T> j_2<Result<T>> unwrapResponse(j_2<Result<T>> wrappedResponse) {

        return wrappedResponse.L(ApiErrors::toApiResult)
            .a0(a.c());
    }

    /**
     * The checks run in order. Anything that is not an auth, HTTP or MerchantApiException becomes
     * a default error carrying the throwable's own message.
     */
    public static NetworkError toNetworkError(Throwable error) {
        Log.d(TAG, "Type of error: " + error.getClass().getName());

        if (error instanceof AuthenticationException) {
            return NetworkError.authError(error.getMessage());
        } else if (error instanceof HttpException) {
            HttpException e = (HttpException) error;
            Log.d(TAG, "API Error\n " + e.a() + ":" + e.getMessage());

            // Builds the NetworkError from the HttpException's own accessors.
            return new NetworkError(e.a(), e.c());
        } else if (error instanceof MerchantApiException) {
            MerchantApiException apiException = (MerchantApiException) error;
            return new NetworkError(apiException.getCode(),
                apiException.getMessage());
        }

        return NetworkError.defaultError(error.getMessage());
    }

    public static <T> void subscribeWith(j_2<T> call,
                                         MerchantPreferences preferences,
                                         ResponseObserver<T> observer) {
        com.jalnolin.android.merchant.R(AuthRepository.retryOnAuthFailure(preferences))
            .a0(a.c())
            .J(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .f(observer);
    }
}
