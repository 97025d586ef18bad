/*
 * Sets the two dependency fields of a HelpSupportViewModel from outside the class; each method
 * writes one field directly, with no null check, so whatever the caller passes is stored.
 */
package com.jalnolin.android.merchant.helpsupport;

import com.jalnolin.android.merchant.datastore.CountryInformationHolder;
import com.jalnolin.android.merchant.appcore.CountryInfoRepository;

public final class HelpSupportFieldInjector {
  public static void injectAppData(HelpSupportViewModel instance, CountryInformationHolder appData) {
    instance.appData = appData;
  }

  public static void injectMetadataInfoManager(HelpSupportViewModel instance, CountryInfoRepository metadataInfoManager) {
    instance.metadataInfoManager = metadataInfoManager;
  }

}
