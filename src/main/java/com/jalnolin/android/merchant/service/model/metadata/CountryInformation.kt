/*
 * Holds per-country support phone numbers parsed from JSON and answers lookups by country code,
 * falling back to the US entry when a code has no match.
 */
package com.jalnolin.android.merchant.service.model.metadata

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

class CountryInformation {

  @SerializedName("country_meta_data")
  private var countryDetailsList: List<CountryDetail>? = null

  private fun getSupportNumberFromCountryCode(countryCode: String?): String? {
    // Takes the first match, so a duplicated country code resolves to its earliest entry.
    val countryDetail = countryDetailsList?.firstOrNull { it.countryCode == countryCode }
    return countryDetail?.merchantSupportPhoneNumber
  }

  fun allCountryPhoneNumbers(): String? {
    if (countryDetailsList == null || countryDetailsList!!.isEmpty()) return null
    val sb = StringBuilder("\n")
    // With entries US and CA, the result is a leading newline followed by "US: n1, CA: n2.", with
    // a comma after every entry except the last, which ends with a period.
    for ((index, country) in countryDetailsList!!.withIndex()) {
      sb.append(country.countryCode).append(": ").append(country.merchantSupportPhoneNumber)
      if (index == countryDetailsList!!.size - 1) sb.append(".") else sb.append(", ")
    }
    return sb.toString()
  }

  fun getPhoneNumberForCountry(countryCode: String?): String? {
    // Return null if there are no details or the supplied country code is empty
    if (countryDetailsList == null || countryDetailsList!!.isEmpty()) return null
    if (TextUtils.isEmpty(countryCode)) return null
    val supportNumber = getSupportNumberFromCountryCode(countryCode)
    if (supportNumber != null) return supportNumber else {
      // This still returns null when no US entry exists.
      return getSupportNumberFromCountryCode("US")
    }
  }
}
