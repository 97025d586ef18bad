package com.jalnolin.android.merchant.util;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalUtils {

    private static final String TAG = "n0";

    /**
     * Calculates the change from the previous to the new value as a percentage of the previous
     * value, rounded to a whole number
     */
    public static BigDecimal percentageChange(BigDecimal previousValue, BigDecimal newValue) {
        if (previousValue.compareTo(BigDecimal.ZERO) == 0) {// compareTo ignores scale, unlike equals()
            return BigDecimal.ZERO;
        }

        // The quotient keeps the scale of the difference. Example: previous 100 and new 110 give
        // 10 * 100 / 100 = 10.
        return newValue.subtract(previousValue).multiply(BigDecimal.valueOf(100))
                .divide(previousValue, RoundingMode.HALF_EVEN)
                .setScale(0, RoundingMode.HALF_EVEN);
    }

    /**
     * @param price        the total price
     * @param taxRate      the percentage value
     * @return price with tax attached
     */
    public static BigDecimal addPercentage(BigDecimal price, BigDecimal taxRate) {
        // Example: 20.00 at rate 8.5 gives 170.000/100 = 1.700, so the result is 21.700.
        return price.add(price.multiply(taxRate).divide(BigDecimal.valueOf(100), RoundingMode.HALF_EVEN));
    }

    /**
     * @param total            the total price
     * @param platformTaxRate  the tax rate as a percentage
     * @return price without tax attached
     */
    public static BigDecimal removePercentage(BigDecimal total, BigDecimal platformTaxRate) {
        if (total.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        // Example: 21.70 / 1.085 gives 20.00 at the scale of the total. A rate of -100 makes the
        // divisor zero and throws ArithmeticException.
        return total.divide(BigDecimal.ONE.add(platformTaxRate.movePointLeft(2)), RoundingMode.HALF_EVEN);
    }

    public static double percentDifference(double currentDelivery, double averageDelivery) {
        // A zero average yields 0.0 instead of dividing by zero.
        if (averageDelivery == 0.0) {
            return 0.0;
        }
        Double percentDifference = roundToTwoDecimals((currentDelivery - averageDelivery) / averageDelivery * 100.0);
        // A rounding failure also yields 0.0. Example: 30 against 25 gives 20.0.
        return percentDifference != null ? percentDifference : 0.0;
    }

    public static Double roundToTwoDecimals(double valueToRound) {

        try {
            // format number to two decimal places
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
            // The separators are fixed so that Double.valueOf can parse the text whatever the
            // default locale is. Example: 12.3456 gives 12.35.
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
            decimalFormat.setDecimalFormatSymbols(otherSymbols);
            String result = decimalFormat.format(valueToRound);

            return Double.valueOf(result);
        } catch (Exception e) {
            Log.e(TAG, "Failed to format [" + valueToRound + "] to 2 decimal places: \n", e);
        }
        // Null signals failure, so callers must check for it.
        return null;
    }

    public static boolean isSignificantChange(BigDecimal previousValue, BigDecimal newValue) {
        if (newValue != null && previousValue != null) {
            // The threshold is the larger of 3 and 30% of the previous value, and the change must
            // strictly exceed it. Example: previous 20 needs a change above 6. The 0.3 comes from
            // a double, so it is not exactly 0.3.
            BigDecimal significanceMinimum = new BigDecimal(3.0).max(previousValue.multiply(new BigDecimal(0.3)));
            if (newValue.subtract(previousValue).abs().compareTo(significanceMinimum) > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBetweenZeroAnd(BigDecimal maxValue, BigDecimal deviceBatteryLevel) {
        // Both ends are exclusive. A null argument gives false.
        return (deviceBatteryLevel != null && maxValue != null && deviceBatteryLevel.compareTo(BigDecimal.ZERO) > 0 && deviceBatteryLevel.compareTo(maxValue) < 0);
    }

    public static long roundToLong(BigDecimal unformattedValue) {
        try {
            // Goes through double, so halves round up. A null argument throws inside the try and
            // gives 0 after logging.
            return Math.round(unformattedValue.doubleValue());
        } catch (Exception e) {
            Log.e(TAG, "Failed to format [" + unformattedValue + "] to nearest whole number: \n", e);
        }
        return 0L;
    }

    /**
     * Saturates at the int limits instead of wrapping. Example: 3,000,000,000 gives
     * Integer.MAX_VALUE.
     */
    public static int clampToInt(long value) {
        if (value <= Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        } else if (value >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return (int) value;
        }
    }
}
