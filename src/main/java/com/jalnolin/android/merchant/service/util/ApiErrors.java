/*
 * Converts Retrofit responses and throwables into the app's API exceptions and error results. HTTP
 * 401 and 403 are classed as authentication failures; every other code becomes a general merchant
 * API error.
 */
package com.jalnolin.android.merchant.service.util;

import com.jalnolin.android.merchant.service.model.exception.AuthenticationException;
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException;
import com.jalnolin.android.merchant.service.model.exception.RetryAuthException;

import io.reactivex.exceptions.Exceptions;
import retrofit2.Response;

public class ApiErrors {

    /**
     * Scans the results in order and returns the first error. An authentication error is replaced
     * by a new RetryAuthException, and null means no result had ERROR status.
     */
    public static Exception getFirstError(Result<?>... results) {
        for (Result<?> result : results) {
            if (result.getStatus() == Result.Status.ERROR) {
                if (result.getError() instanceof AuthenticationException) {
                    return new RetryAuthException();
                } else {
                    return result.getError();
                }
            }
        }
        return null;
    }

    public static <T> Exception toApiException(Response<T> response) {
        if (isAuthFailureCode(response.code())) {
            return new AuthenticationException("Authentication Failed", response.code());
        } else {
            return new MerchantApiException(response.message(), response.code());
        }
    }

    /**
     * Throwables that are not Exceptions, such as Errors, are wrapped in a MerchantApiException
     * that keeps only their message.
     */
    public static <T> Result<T> toApiResult(Throwable t) {
        if (t instanceof Exception) {
            return Result.<T>error((Exception) t, null);
        }
        return Result.<T>error(new MerchantApiException(t.getMessage()), null);
    }

    /**
     * Never returns normally, because Exceptions.propagate always throws and wraps checked
     * exceptions in a RuntimeException.
     */
    public static <T> void throwApiException(Response<T> response) {
        if (isAuthFailureCode(response.code())) {
            Exceptions.propagate(new AuthenticationException("Authentication Failed", response.code()));
        } else {
            Exceptions.propagate(new MerchantApiException(response.message(), response.code()));
        }
    }

    public static boolean isAuthFailureCode(int code) {
        return code == 401 || code == 403;
    }
}
