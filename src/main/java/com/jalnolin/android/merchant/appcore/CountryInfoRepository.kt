/*
 * Fetches country information from the country service on the IO scheduler. A successful body is
 * cached in the holder, and the outcome is wrapped in a Result rather than sent as an error
 * signal.
 */
package com.jalnolin.android.merchant.appcore

import com.jalnolin.android.merchant.network.api.CountryService
import com.jalnolin.android.merchant.datastore.CountryInformationHolder
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.metadata.CountryInformation
import com.jalnolin.android.merchant.service.util.Result
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class CountryInfoRepository(private val merchantAppData: CountryInformationHolder, private val metadataInfoService: CountryService, ) {
    fun fetchCountryInfo(): Observable<Result<CountryInformation>> {
        // The service call runs again for each subscription. An exception thrown by the call
        // itself reaches subscribers through onError instead of a Result.
        return Observable.fromCallable<Result<CountryInformation>>(Callable<Result<CountryInformation>> {
            val response = metadataInfoService.getCountryInformation()
            if (!response.isSuccessful || response.body() == null) {
                return@Callable Result.FACTORY.error<CountryInformation>(MerchantApiException("Could not fetch country info"))
            }
            val countryInformation = response.body()
            if (countryInformation != null) {
                // The holder is updated before success is emitted, so anyone who reads it after
                // receiving the result sees the new value.
                merchantAppData.setCountryInformation(countryInformation)
                return@Callable Result.FACTORY.success(countryInformation)
            } else {
                return@Callable Result.FACTORY.error<CountryInformation>(IllegalArgumentException("Empty response for country info"))
            }
        }).subscribeOn(Schedulers.io())
    }
}
