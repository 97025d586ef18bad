/*
 * Holds a country code and merchant support phone number read from JSON by Gson.
 */
package com.jalnolin.android.merchant.service.model.metadata;

import com.google.gson.annotations.SerializedName;
import com.jalnolin.android.merchant.curbside.util.LocaleUtils;

public class CountryDetail {

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("ms_phone")
    private String merchantSupportPhoneNumber;

    public CountryDetail() {

    }

    public String getCountryCode() {

        return countryCode;
    }

    /**
     * Returns the stored number after LocaleUtils.formatPhoneNumber, so formatting is redone on
     * each call and never cached.
     */
    public String getMerchantSupportPhoneNumber() {

        return LocaleUtils.formatPhoneNumber(merchantSupportPhoneNumber);
    }
}
