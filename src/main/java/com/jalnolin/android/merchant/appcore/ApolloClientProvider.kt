/*
 * Builds the GraphQL client for the catalog service. Its server URL comes from the merchant
 * preferences, and every request goes through one OkHttp client whose interceptor adds a bearer
 * Authorization header from the stored access token. The interceptor is one shared object, so
 * setSharedPrefs must run before the first request.
 */
package com.jalnolin.android.merchant.appcore

import com.jalnolin.android.merchant.service.util.AuthHeaders
import com.jalnolin.android.merchant.service.util.MerchantPreferences
import com.apollographql.apollo.ApolloClient
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.TimeUnit

object ApolloClientProvider {

    fun createApolloClient(catalogInterceptor:AuthHeaderInterceptor, sharedPreferences: MerchantPreferences): ApolloClient {
        return ApolloClient.builder()
                .serverUrl(sharedPreferences.catalogBaseUrl)
                .okHttpClient(buildHttpClient(catalogInterceptor))
                .build()
    }

    /**
     * Writes reuse the read timeout, so they may also take up to 15 seconds, and OkHttp's response
     * cache is turned off.
     */
    private fun buildHttpClient(interceptor: AuthHeaderInterceptor): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .cache(null)
                .addInterceptor(interceptor)
                .build()
    }

    object AuthHeaderInterceptor : Interceptor {
        private lateinit var sharedPrefs:MerchantPreferences

        @Synchronized
        fun setSharedPrefs(sharedPreferences: MerchantPreferences) {
            sharedPrefs = sharedPreferences
        }

        /**
         * sharedPrefs is lateinit, so a request sent before setSharedPrefs throws here. header()
         * replaces any Authorization header already on the request.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
                    .header("Authorization", AuthHeaders.bearer(sharedPrefs.getKnapsackAccessToken()))
                    .build()
            return chain.proceed(request)
        }
    }
}
