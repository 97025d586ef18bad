package com.jalnolin.android.merchant.network

import com.jalnolin.android.merchant.network.api.CountryService
import com.jalnolin.android.merchant.util.AppPreferences

/**
 * Holds the country service together with the preferences that keep the last known country, as
 * AppModule provides them.
 */
class CountryManager(val countryService: CountryService, val preferences: AppPreferences)
