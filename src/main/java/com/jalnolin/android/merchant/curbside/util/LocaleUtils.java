/*
 * Static helpers that format phone numbers, currency amounts, dates and Accept-Language values
 * from the device display locale. getCurrentLocale reads that locale through
 * getDeviceDisplayLocale and logs it before passing it on to formatAcceptLanguage,
 * createDateFormat and getLocaleForLanguage. formatCurrencyPrice pairs the display locale with a
 * CurrencyPrice's code, and currencyOrDefault falls back to USD when that code is empty.
 */
package com.jalnolin.android.merchant.curbside.util;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.jalnolin.android.merchant.base.models.common.CurrencyPrice;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Pattern;

public class LocaleUtils {

  private static String TAG = "c";

  /**
   * Null input or input under 10 characters comes back unchanged. Spaces are removed, and a result
   * over 10 characters gets a leading "+". For example, "1 555 123 4567" becomes "+15551234567";
   * every "+1" is then stripped and the rest is formatted as US. "52 55 1234 5678" becomes
   * "+525512345678" and is formatted as MX with its prefix. Any other prefix returns the original
   * unstripped string.
   */
  public static String formatPhoneNumber(String phoneNumber) {
    if(phoneNumber != null && phoneNumber.length() >= 10) {
      String strippedNumber = phoneNumber.replaceAll(Pattern.quote(" "),"");
      if (strippedNumber.length() > 10 && strippedNumber.startsWith("+") == false) {
        strippedNumber = "+" + strippedNumber; // Numbers longer than 10 digits carry a country code, so add the leading +
      }

      if (strippedNumber.startsWith("+1")) {
        return PhoneNumberUtils.formatNumber(strippedNumber.replaceAll(Pattern.quote("+1"), ""), "US");
      } else if (strippedNumber.startsWith("+52")) {
        return PhoneNumberUtils.formatNumber(strippedNumber, "MX");
      }
    }
    return phoneNumber;
  }

  public static String getAcceptLanguageHeader() {
    return formatAcceptLanguage(getCurrentLocale());
  }

  public static String formatAcceptLanguage(Locale locale) {
    // An empty country gives a trailing dash, e.g. "en-"; Locale("es","MX") gives "es-MX".
    String customAcceptLanguage = locale.getLanguage() + "-" + locale.getCountry();
    Log.i(TAG, "Accept-Language Header Value: " + customAcceptLanguage);
    return customAcceptLanguage;
  }

  /**
   * Matching ignores case, and any other value, null included, falls back to USD.
   */
  public static String currencyCodeForCountry(String country) {
    if ("US".equalsIgnoreCase(country)) {
      return "USD";
    }
    if ("MX".equalsIgnoreCase(country)) {
      return "MXN";
    }

    return "USD";
  }

  public static Locale getDeviceDisplayLocale() {
    // Locale.getDefault(Category) exists only from API 24 (N), so older devices use the single
    // default locale.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      return Locale.getDefault();
    } else {
      return Locale.getDefault(Locale.Category.DISPLAY);
    }
  }

  public static Locale getEnglishUsLocale() {
    return Locale.forLanguageTag("en-us");
  }

  public static String formatCurrencyPrice(CurrencyPrice currencyPrice) {
    return formatCurrency(currencyPrice.getCurrencyValue(), currencyPrice.getCurrencySymbol(), getDeviceDisplayLocale());
  }

  /**
   * currencySymbol must be an ISO 4217 code; an unknown code or a null value throws, which is
   * logged and turns into a null result. Fraction digits are fixed at 2, e.g. 12.5 with USD in
   * en-US gives "$12.50".
   */
  public static String formatCurrency(final BigDecimal value, final String currencySymbol, final Locale locale) {
    try {
      NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
      nf.setCurrency(Currency.getInstance(currencyOrDefault(currencySymbol)));
      nf.setMinimumFractionDigits(2);
      nf.setMaximumFractionDigits(2);

      return nf.format(value);
    } catch (Exception e) {
      Log.e(TAG, "Error while parsing currency\n: ", e);
    }
    return null;
  }

  public static SimpleDateFormat createDateFormat(String format) {
    return new SimpleDateFormat(format, getCurrentLocale());
  }

  public static Locale getCurrentLocale() {
    return logLocale(getDeviceDisplayLocale());
  }

  public static Locale logLocale(Locale l) {
    Log.i(TAG, "Current device locale: " + l.toString());
    return l;
  }

  /**
   * Builds a fixed locale from the current device locale:
   * es-MX for Spanish, en-US for everything else.
   *
   * @return any of en-US, es-MX
   */
  public static Locale getLocaleForCurrentDevice() {
    return getLocaleForLanguage(getCurrentLocale());
  }

  /**
   * Any Spanish locale, e.g. es-ES, maps to es-MX.
   */
  public static Locale getLocaleForLanguage(final Locale locale) {
    if ("es".equals(locale.getLanguage().toLowerCase())) {
      return new Locale("es", "MX");
    }
    return Locale.US;
  }

  public static String currencyOrDefault(final String currencySymbol) {
    if (TextUtils.isEmpty(currencySymbol)) {
      return "USD";
    }
    return currencySymbol;
  }

}
