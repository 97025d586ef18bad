package com.jalnolin.android.merchant.appcore

import com.jalnolin.android.merchant.service.util.AuthHeaders
import com.jalnolin.android.merchant.service.util.MerchantPreferences
import d.a.a.b_2
import j.c0
import j.u
import j.x
import java.util.concurrent.TimeUnit

object ApolloClientProvider {

    /**
     * The catalog base URL is read once, here, so a later change to it only applies to a client
     * built afterwards.
     */
    fun createApolloClient(catalogInterceptor:AuthHeaderInterceptor, sharedPreferences: MerchantPreferences): b_2 {
        return b_2.a()
                .f(sharedPreferences.catalogBaseUrl)
                .e(buildHttpClient(catalogInterceptor))
                .b()
    }

    private fun buildHttpClient(interceptor: AuthHeaderInterceptor): x {
        return x.b_2()
                .e(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .f(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .g(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .c(null)
                .a(interceptor)
                .b()
    }

    /**
     * setSharedPrefs must run before the first request, because reading the unset lateinit
     * sharedPrefs throws UninitializedPropertyAccessException.
     */
    object AuthHeaderInterceptor : u {
        private lateinit var sharedPrefs:MerchantPreferences

        @Synchronized
        fun setSharedPrefs(sharedPreferences: MerchantPreferences) {
            sharedPrefs = sharedPreferences
        }

        /**
         * The token is read on every request, so a new token applies without rebuilding the
         * client.
         */
        override fun a(chain: u.a): c0 {
            val request = chain.e().g()
                    .a("Authorization", AuthHeaders.buildAuthHeader(sharedPrefs.getKnapsackAccessToken()))
                    .b()
            return chain.d(request)
        }
    }
}
