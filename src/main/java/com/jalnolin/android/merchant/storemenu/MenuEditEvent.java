/*
 * Turns one menu edit into analytics attributes through a builder: a builder constructor seeds
 * source, names, UUIDs and a price, optional with* calls set the changed field, its old and new
 * values and a failure reason, and build copies the result into attributes. When both change flags
 * are set the item flag wins, and only the winning branch writes the updated field, old and new
 * values and the price under its own key. Percentage change and failure reason are written only
 * when non-zero and non-empty.
 */
package com.jalnolin.android.merchant.storemenu;

import android.text.TextUtils;

import com.jalnolin.android.merchant.analytics.EventParams;
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice;
import com.jalnolin.android.merchant.util.DecimalUtils;

/**
 * Analytics event params for edits to a menu item or modifier choice.
 */
@SuppressWarnings("WeakerAccess")
public class MenuEditEvent extends EventParams {

    private MenuEditEvent(MenuEditEventBuilder builder) {
        putAttribute("Source", builder.source);

        // Name and UUID go in only as a pair, so a builder that set just the modifier-choice
        // fields, as the Catalog constructor does for a choice, writes neither.
        if (!TextUtils.isEmpty(builder.productName) && !TextUtils.isEmpty(builder.productUuid)) {
            putAttribute("Product Name", builder.productName);
            putAttribute("Product UUID", builder.productUuid);
        }

        // choice field
        String fieldValueKey = null;

        // Checked first, so a builder flagged both ways, e.g. the item-issue constructor followed
        // by withModifierPrice, writes "Modifier Price" as the updated field but omits the choice
        // name and UUID and puts the price under Product Price.
        if (builder.isItemChange) {
            putAttribute("Updated Field", builder.updatedField);
            putAttribute("Old Value", builder.oldValue);
            putAttribute("New Value", builder.newValue);
            fieldValueKey = "Product Price";

        } else if (builder.isModifierChange) {
            putAttribute("Modifier Choice Name", builder.modifierChoiceName);
            putAttribute("Modifier Choice UUID", builder.modifierChoiceUuid);
            putAttribute("Updated Field", builder.updatedField);
            putAttribute("Old Value", builder.oldValue);
            putAttribute("New Value", builder.newValue);
            fieldValueKey = "Modifier Choice Price";
        }

        // Set only when a change flag is on; the price written is the builder constructor's
        // currencyPrice, not the new value from a with* call.
        if (fieldValueKey != null) {
            putAttribute(fieldValueKey, builder.currencyPrice.getCurrencyString());
        }

        // Exact double comparison: a zero from an unchanged price, or from no price comparison at
        // all, is omitted, while any non-zero difference is written.
        if (builder.percentageChange != 0.00) {
            putAttribute("Percentage Change", String.valueOf(builder.percentageChange));
        }
        if (!TextUtils.isEmpty(builder.failureReason)) {
            putAttribute("Failure Reason", builder.failureReason);
        }
    }

    /**
     * with* methods overwrite earlier values and return this for chaining, and each build call
     * makes a new event from the current state.
     */
    public static class MenuEditEventBuilder {

        private String source;

        // Conditional fields
        private boolean isItemChange;
        private boolean isModifierChange;

        // basic shared attributes
        private String oldValue;
        private String newValue;

        // basic product attributes
        private String productName;
        private String productUuid;

        // choice related
        private String modifierChoiceName;
        private String modifierChoiceUuid;

        // Shared object attributes
        private CurrencyPrice currencyPrice;
        /**
         * Stays 0.0 unless a price comparison sets it, which keeps Percentage Change out of the
         * event.
         */
        private double percentageChange = 0.0d;

        private String updatedField;
        private String failureReason;

        /**
         * Seeds an item price change from an issue: the issue's price becomes the new value, the
         * item's current price both the old value and the reported price, and percentDifference
         * gets the new raw value first.
         */
        public MenuEditEventBuilder(ItemIssue issue) {
            this.source = "Manifest v2";
            this.updatedField = "Item Price";

            // item fields
            CurrencyPrice priceIssue = issue.getIssue().getCurrencyPrice();
            CurrencyPrice priceItem = issue.getItem().getCurrencyPrice();
            this.productUuid = issue.getKnapsackProductUuid();
            this.productName = issue.getItem().name;
            this.currencyPrice = issue.getItem().getCurrencyPrice();
            this.newValue = priceIssue.getCurrencyString();
            this.oldValue = priceItem.getCurrencyString();
            this.percentageChange = DecimalUtils.percentDifference(priceIssue.getRawCurrencyValue(),
                    priceItem.getRawCurrencyValue());
            this.isItemChange = true;
        }

        public MenuEditEvent build() {
            return new MenuEditEvent(this);
        }

        /**
         * Leaves percentageChange as it was, so a percentage from the item-issue constructor or an
         * earlier price call is still reported with the availability change.
         */
        public MenuEditEvent.MenuEditEventBuilder withItemAvailability(String newValue, String oldValue) {
            this.updatedField = "Item Availability";
            this.newValue = newValue;
            this.oldValue = oldValue;
            this.isItemChange = true;
            return this;
        }

        public MenuEditEvent.MenuEditEventBuilder withFailureReason(String failureReason) {
            this.failureReason = failureReason;
            return this;
        }

        /**
         * Like the item-issue constructor's price step but from two given prices, the new one
         * passed first to percentDifference.
         */
        public MenuEditEvent.MenuEditEventBuilder withItemPrice(CurrencyPrice newValue, CurrencyPrice oldValue) {
            this.updatedField = "Item Price";
            this.newValue = newValue.getCurrencyString();
            this.oldValue = oldValue.getCurrencyString();
            this.percentageChange = DecimalUtils.percentDifference(newValue.getRawCurrencyValue(),
                    oldValue.getRawCurrencyValue());
            this.isItemChange = true;
            return this;
        }

        public MenuEditEvent.MenuEditEventBuilder withModifierAvailability(String newValue, String oldValue) {
            this.updatedField = "Modifier Availability";
            this.newValue = newValue;
            this.oldValue = oldValue;
            this.isModifierChange = true;
            return this;
        }

        public MenuEditEvent.MenuEditEventBuilder withModifierPrice(CurrencyPrice newValue, CurrencyPrice oldValue) {
            this.updatedField = "Modifier Price";
            this.newValue = newValue.getCurrencyString();
            this.oldValue = oldValue.getCurrencyString();
            this.percentageChange = DecimalUtils.percentDifference(newValue.getRawCurrencyValue(),
                    oldValue.getRawCurrencyValue());
            this.isModifierChange = true;
            return this;
        }

        /**
         * Constructor for a modifier option issue.
         */
        public MenuEditEventBuilder(OptionIssueItem issue) {
            // Product name and UUID come from the order item, the choice name and price from the
            // option, and the choice UUID from the option's productUuid; updated field and values
            // stay null unless a with* call sets them.
            this.source = "Manifest v2";

            // choice, with its product data
            this.productName = issue.getItem().name;
            this.productUuid = issue.getItem().knapsackProductUuid;
            this.modifierChoiceName = issue.getOption().name;
            this.modifierChoiceUuid = issue.getProductUuid();
            this.currencyPrice = issue.getOption().getCurrencyPrice();
            this.isModifierChange = true;
        }

        /**
         * Constructor.
         */
        public MenuEditEventBuilder(String name, String uuid, CurrencyPrice price, boolean isModifierChoice) {

            // The flag picks whether name and UUID fill the choice or the product fields; no
            // change flag is set here, so without a with* call build writes no field, values or
            // price.
            if (isModifierChoice) {
                this.modifierChoiceName = name;
                this.modifierChoiceUuid = uuid;
            } else {
                this.productName = name;
                this.productUuid = uuid;
            }
            this.currencyPrice = price;
            this.source = "Catalog";
        }
    }
}
