package com.jalnolin.android.merchant.appcore

import com.jalnolin.android.merchant.network.api.CountryService
import com.jalnolin.android.merchant.datastore.CountryInformationHolder
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.metadata.CountryInformation
import com.jalnolin.android.merchant.service.util.Result
import g.a.b0.a
import g.a.j_2
import java.util.concurrent.Callable

class CountryInfoRepository(private val merchantAppData: CountryInformationHolder, private val metadataInfoService: CountryService, ) {
    /**
     * Failures come back as an error Result instead of throwing. The holder is updated only on
     * success, so a failed fetch keeps whatever it held before.
     */
    fun fetchCountryInfo(): j_2<Result<CountryInformation>> {
        return j_2.B<Result<CountryInformation>>(Callable<Result<CountryInformation>> {
            val response = metadataInfoService.getCountryInformation()
            // An unsuccessful response and an empty body both give the same error.
            if (!response.e() || response.a() == null) {
                return@Callable Result.FACTORY.error<CountryInformation>(MerchantApiException("Could not fetch country info"))
            }
            val countryInformation = response.a()
            if (countryInformation != null) {
                merchantAppData.setCountryInformation(countryInformation)
                return@Callable Result.FACTORY.success(countryInformation)
            } else {
                return@Callable Result.FACTORY.error<CountryInformation>(IllegalArgumentException("Empty response for country info"))
            }
        }).a0(a.c())
    }
}
