/*
 * A price-entry view that checks each typed amount against the original price and submits it,
 * asking for confirmation first when the change is large. It overrides PriceAdjustView hooks:
 * parseAmount turns typed digits into a price, updateAmount rechecks and redraws, and onMaxReached
 * flags the limit. onSubmit uses SubmitState for a two-press flow, then gives the new and original
 * prices to the listener.
 */
package com.jalnolin.android.merchant.dialog2;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.analytics.CrashReporter;
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice;
import com.jalnolin.android.merchant.dialog2.state.SubmitState;
import com.jalnolin.android.merchant.util.DecimalUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PriceUpdateView extends PriceAdjustView {

    private PriceUpdateListener listener;
    private CurrencyPrice originalPrice;
    private CurrencyPrice currency;
    private CurrencyPrice currentPrice;
    private String priceLabel;
    private boolean allowZero;
    /**
     * Passed to updatePrices only. getMaxAmount uses Companion.getMaxPrice() instead.
     */
    private BigDecimal maxPrice;

    private PriceUpdateView(PriceUpdateViewBuilder builder) {
        super(builder.context);
        this.listener = builder.listener;
        this.originalPrice = builder.originalPrice;
        // Needs setOriginalPrice on the builder, since updatePrice is called on it here. Entry
        // starts at zero in the original's currency.
        this.currentPrice = this.originalPrice.updatePrice(BigDecimal.ZERO);
        this.priceLabel = builder.priceLabel;
        this.allowZero = builder.allowZero;
        this.currency = builder.currency;
        this.maxPrice = builder.maxPrice;
    }

    @Override
    protected void updateAmount(BigDecimal amount) {
        this.currentPrice = currentPrice.updatePrice(amount);
        // Needs setCurrency on the builder. A missing symbol is shown as nothing.
        String currSymbol = currency.getCurrencySymbol() == null ? "" : currency.getCurrencySymbol();
        // Any edit made while the warning is shown returns to NORMAL and clears it, so the new
        // amount must be confirmed again.
        if (getSubmitState() == SubmitState.CONFIRM) {
            setSubmitState(SubmitState.NORMAL);
            clearConfirmAdjustmentUI();
        }
        boolean priceChanged = currentPrice.getCurrencyValue().compareTo(originalPrice.getCurrencyValue()) != 0;
        // The amount must differ from the original and be positive, or may be zero when allowZero
        // is set. With original 5.00, typing 0.00 is invalid unless allowZero is set, and typing
        // 5.00 is invalid either way.
        boolean isValid = priceChanged;
        if (isValid) {
            isValid =
                    allowZero ? currentPrice.getCurrencyValue().compareTo(BigDecimal.ZERO) >= 0
                            : currentPrice.getCurrencyValue().compareTo(BigDecimal.ZERO) > 0;
        }
        updatePrices(originalPrice, currentPrice, currency, maxPrice, currSymbol, isValid);
        setSubmitEnabled(isValid);
    }



    @Override
    public void onSubmit() {
        // A first press on a change DecimalUtils deems significant only shows the warning and
        // moves to CONFIRM. The next press, now in CONFIRM, reaches the submit branch, while small
        // changes submit on the first press.
        if (getSubmitState() == SubmitState.NORMAL && DecimalUtils.isSignificantChange(originalPrice.getCurrencyValue(), currentPrice.getCurrencyValue())) {
            setSubmitState(SubmitState.CONFIRM);
            showConfirmAdjustmentUI(getResources().getString(R.string.jlm_warning_large_price_adjustment, priceLabel));
        } else if (getFinalPrice() != null){
            setSubmitLoading(true);
            listener.onPriceUpdated(getFinalPrice(), originalPrice);
        } else {
            // Without a final price there is nothing to submit, so the loading state is reset.
            resetSubmitLoading();
        }
    }

    @Override
    protected BigDecimal getMaxAmount() {
        return Companion.getMaxPrice();
    }

    @Override
    protected void onMaxReached() {
        setSubmitEnabled(false);
        warnInputTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red_v2));
        // toBigInteger cuts off the fraction, so a maximum of 999.99 shows as 999.
        warnInputTextView.setText(getContext().getString(R.string.jlm_warning_max_price_reached, getMaxAmount().toBigInteger()));
    }

    @Override
    protected BigDecimal parseAmount(String amount) {
        // Used as the amount when the text is not a number.
        double amountDouble = Companion.getMinusOne().doubleValue();
        try {
            // The input counts cents, so "1234" becomes 12.34.
            amountDouble = Double.parseDouble(amount) / 100.0;
        } catch (NumberFormatException exception) {
            CrashReporter.recordException(exception);
        }
        // Rounded to two decimals with HALF_EVEN rounding.
        return BigDecimal.valueOf(amountDouble).setScale(2, RoundingMode.HALF_EVEN);
    }

    public interface PriceUpdateListener {
        void onPriceUpdated(CurrencyPrice newPrice, CurrencyPrice oldPrice);
    }

    public static class PriceUpdateViewBuilder {
        private Context context;
        private PriceUpdateListener listener;
        private CurrencyPrice originalPrice;
        private CurrencyPrice currency;
        private BigDecimal maxPrice;
        private String priceLabel;
        private boolean allowZero;

        public PriceUpdateViewBuilder(Context context, PriceUpdateListener listener) {
            if (listener == null) {
                ClassCastException exception = new ClassCastException(context.toString() + " must implement " + PriceUpdateListener.class.getSimpleName());
                CrashReporter.recordException(exception);
                throw exception;
            }
            this.context = context;
            this.listener = listener;
        }

        public PriceUpdateView build() {
            PriceUpdateView priceUpdateView = new PriceUpdateView(this);
            // initialize runs only after the constructor has copied every builder field into the
            // view.
            priceUpdateView.initialize();
            return priceUpdateView;
        }

        public PriceUpdateViewBuilder setCurrency(CurrencyPrice currency) {
            this.currency = currency;
            return this;
        }

        public PriceUpdateViewBuilder setOriginalPrice(CurrencyPrice originalPrice) {
            this.originalPrice = originalPrice;
            return this;
        }

        public PriceUpdateViewBuilder setPriceLabel(String priceLabel) {
            this.priceLabel = priceLabel;
            return this;
        }

        public PriceUpdateViewBuilder setMaxPrice(BigDecimal maxPrice) {
            this.maxPrice = maxPrice;
            return this;
        }

        public PriceUpdateViewBuilder setAllowZero(boolean allowZero) {
            this.allowZero = allowZero;
            return this;
        }
    }
}
