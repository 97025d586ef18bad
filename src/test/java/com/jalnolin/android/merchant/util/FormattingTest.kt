/*
 * Robolectric tests fix the money rules: tax added to or removed from an amount as a percentage, a
 * rounded percent difference, prices with two decimals and a dollar fallback, and the locale,
 * currency and Accept-Language value chosen for a device language.
 */
package com.jalnolin.android.merchant.util

import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class FormattingTest {

    @Test
    fun taxIsAddedAndRemovedAsAPercentage() {
        // assertEquals on BigDecimal compares scale too, so the sum must keep three decimals.
        assertEquals(BigDecimal("21.700"), DecimalUtils.addPercentage(BigDecimal("20.00"), BigDecimal("8.5")))
        // The result is 21.70 / 1.085 = 20.00, not 21.70 minus 8.5% of it (19.86).
        assertEquals(BigDecimal("20.00"), DecimalUtils.removePercentage(BigDecimal("21.70"), BigDecimal("8.5")))
        assertEquals(BigDecimal.ZERO, DecimalUtils.removePercentage(BigDecimal("0.00"), BigDecimal("8.5")))
    }

    @Test
    fun percentDifferenceIsRoundedAndSafeForAZeroAverage() {
        // The change is measured against the second argument: (30 − 25) / 25 × 100 = 20.
        assertEquals(20.0, DecimalUtils.percentDifference(30.0, 25.0), 0.0)
        assertEquals(-33.33, DecimalUtils.percentDifference(20.0, 30.0), 0.0)
        // A zero second argument gives 0.0 instead of dividing by zero.
        assertEquals(0.0, DecimalUtils.percentDifference(30.0, 0.0), 0.0)
    }

    @Test
    fun pricesShowTwoDecimalsAndFallBackToDollars() {
        assertEquals("$3.50", LocaleUtils.formatCurrency(BigDecimal("3.5"), "USD", Locale.US))
        assertEquals("$12.00", LocaleUtils.formatCurrency(BigDecimal("12"), null, Locale.US))
        assertEquals("MX$7.25", LocaleUtils.formatCurrency(BigDecimal("7.249"), "MXN", Locale.US))
        Locale.setDefault(Locale.US)
        assertEquals("$4.10", CurrencyPrice(BigDecimal("4.1"), "USD").getCurrencyString())
    }

    @Test
    fun spanishDevicesGetMexicanFormatsAndOthersUs() {
        assertEquals(Locale("es", "MX"), LocaleUtils.getLocaleForLanguage(Locale("es", "ES")))
        assertEquals(Locale.US, LocaleUtils.getLocaleForLanguage(Locale.FRANCE))
        assertEquals("MXN", LocaleUtils.currencyCodeForCountry("mx"))
        assertEquals("USD", LocaleUtils.currencyCodeForCountry(null))
        assertEquals("es-MX", LocaleUtils.formatAcceptLanguage(Locale("es", "MX")))
    }
}
