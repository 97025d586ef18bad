/*
 * Wraps the outcome of an operation as success, error or loading, with optional data, exception
 * and network error. The constructor is private, so instances come only from the companion
 * factories. A result built without a network error still carries a default NetworkError rather
 * than null.
 */
package com.jalnolin.android.merchant.service.util

import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException

class Result<out T> private constructor(
    val status: Status,
    val data: T? = null,
    val error: Exception? = null,
    val networkError: NetworkError? = NetworkError.defaultError("")
) {

    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    companion object FACTORY {

        @JvmStatic
        fun <T> success(data: T?): Result<T> {
            return Result(
                Status.SUCCESS,
                data
            )
        }

        @JvmStatic
        fun <T> error(error: Exception, data: T? = null): Result<T> {
            return Result(
                Status.ERROR,
                data,
                error
            )
        }

        /**
         * Also wraps the network error's message in a MerchantApiException, so callers that only
         * check error still see the failure.
         */
        fun <T> networkError(networkError: NetworkError, data: T? = null): Result<T> {
            return Result(
                Status.ERROR,
                data,
                MerchantApiException(networkError.message),
                networkError
            )
        }

        fun <T> loading(data: T? = null): Result<T> {
            return Result(
                Status.LOADING,
                data
            )
        }
    }

    /**
     * Requires non-null data, so success(null) reports false here.
     */
    val isSuccess get() = status == Status.SUCCESS && data != null
}
