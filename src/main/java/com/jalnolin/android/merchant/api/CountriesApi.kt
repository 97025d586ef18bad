/*
 * Fetches the country list as one CountryInformation object.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.service.model.metadata.CountryInformation
import retrofit2.Call
import retrofit2.http.GET

interface CountriesApi {
    /**
     * Because this is an absolute URL, Retrofit ignores the configured base URL for this call.
     */
    @GET("https://storage.googleapis.com/tablet-images/countries.json")
    fun getCountries(): Call<CountryInformation>

}
