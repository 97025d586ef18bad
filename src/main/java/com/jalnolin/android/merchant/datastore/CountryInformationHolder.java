/*
 * Holds one process-wide CountryInformation value. getInstance lazily builds the single holder,
 * and the getter returns whatever the last setter call stored, or null before any call.
 */
package com.jalnolin.android.merchant.datastore;

import com.jalnolin.android.merchant.service.model.metadata.CountryInformation;

public class CountryInformationHolder {
    private static CountryInformationHolder instance;

    private CountryInformation countryInformation;

    private CountryInformationHolder() {
    }

    public static CountryInformationHolder getInstance() {
        // Locking on the class object stops two racing first callers from each building a holder.
        synchronized (CountryInformationHolder.class) {
            if (instance == null) {
                instance = new CountryInformationHolder();
            }
            return instance;
        }
    }

    public CountryInformation getCountryInformation() {
        return countryInformation;
    }

    public void setCountryInformation(CountryInformation countryInformation) {
        this.countryInformation = countryInformation;
    }
}
