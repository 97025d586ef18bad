/*
 * Synchronously fetches country information through the injected CountriesApi and returns the raw
 * Retrofit response. It builds the call first, then refuses to run on the main thread, then
 * executes the call on the caller's thread and wraps network IOExceptions in MerchantApiException.
 */
package com.jalnolin.android.merchant.network.api

import android.os.Looper
import com.jalnolin.android.merchant.api.CountriesApi
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.metadata.CountryInformation
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

class CountryService (private val countryApi: CountriesApi) {

    @Throws(MerchantApiException::class)
    fun getCountryInformation(): Response<CountryInformation> {
        val call: Call<CountryInformation> = countryApi.getCountries()

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<CountryInformation>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        // Non-2xx status codes are not turned into exceptions, so callers check the response
        // themselves.
        return response
    }
}
