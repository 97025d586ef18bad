/*
 * Models one ordered item as a Serializable tree that Gson maps from JSON. The item holds option
 * groups, each group holds options, and each option can hold its own nested option groups to any
 * depth. The copy constructors walk that tree recursively, so a copy gets new lists all the way
 * down. Option lookup, UUID collection and child counting share one depth-first walk: each option
 * is visited before its nested groups, and those before the option's later siblings. Currency
 * prices are built on first request and cached in transient fields.
 */
package com.jalnolin.android.merchant.service.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice;
import com.jalnolin.android.merchant.service.util.NullSafeStrings;

import shared.common.android.util.collection.CollectionUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderItem implements Serializable {

    public String uuid;
    public String name;
    /**
     * Defaults to 1 for items built by the no-argument constructor; the copy constructor carries
     * the source's quantity across.
     */
    public int quantity = 1;
    public BigDecimal basePrice;
    public String currencyType;
    public String specialInstructions;
    public BigDecimal specialInstructionsPrice;
    public String categoryName;
    public String knapsackProductUuid;
    public String knapsackSkuUuid;
    /**
     * Starts as an empty list so a freshly built item can be walked; getOrderChildCount and the
     * copy constructor iterate it without a null check.
     */
    public List<OptionGroup> optionGroups = new ArrayList<>();

    /**
     * Compares another item field by field, treating two nulls as equal. Quantity is not compared,
     * and prices use compareTo, so 2.0 and 2.00 count as equal. Option groups are checked last,
     * only after every scalar field matches, and rely on OptionGroup.equals.
     */
    public boolean baseEquals(OrderItem other) {
        if (NullSafeStrings.equalsNullSafe(uuid, other.uuid)
                && NullSafeStrings.equalsNullSafe(name, other.name)
                && (basePrice != null ? basePrice.compareTo(other.basePrice) == 0 : other.basePrice == null)
                && NullSafeStrings.equalsNullSafe(currencyType, other.currencyType)
                && NullSafeStrings.equalsNullSafe(specialInstructions, other.specialInstructions)
                && (specialInstructionsPrice != null ? specialInstructionsPrice.compareTo(other.specialInstructionsPrice) == 0 : other.specialInstructionsPrice == null)
                && NullSafeStrings.equalsNullSafe(categoryName, other.categoryName)
                && NullSafeStrings.equalsNullSafe(knapsackProductUuid, other.knapsackProductUuid)
                && NullSafeStrings.equalsNullSafe(knapsackSkuUuid, other.knapsackSkuUuid)) {
            return optionGroups != null ? optionGroups.equals(other.optionGroups) : other.optionGroups == null;
        }
        return false;
    }

    /**
     * Mixes the fields with the usual 31-multiplier scheme, a null field adding 0; quantity and
     * specialInstructionsPrice are left out, so items differing only in those get the same value.
     */
    public int baseHashCode() {
        int result = (uuid != null ? uuid.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (basePrice != null ? basePrice.hashCode() : 0);
        result = 31 * result + (currencyType != null ? currencyType.hashCode() : 0);
        result = 31 * result + (specialInstructions != null ? specialInstructions.hashCode() : 0);
        result = 31 * result + (categoryName != null ? categoryName.hashCode() : 0);
        result = 31 * result + (knapsackProductUuid != null ? knapsackProductUuid.hashCode() : 0);
        result = 31 * result + (knapsackSkuUuid != null ? knapsackSkuUuid.hashCode() : 0);
        result = 31 * result + (optionGroups != null ? optionGroups.hashCode() : 0);
        return result;
    }

    /**
     * A named set of options; knapsackModifierGroupUuid takes no part in equality or hashing.
     */
    public static class OptionGroup implements Serializable {

        public String knapsackModifierGroupUuid;
        public String name;
        public List<Option> options = new ArrayList<>();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }

            if (!(other instanceof OptionGroup)) {
                return false;
            }

            OptionGroup otherOptionGroup = (OptionGroup) other;
            if (NullSafeStrings.equalsNullSafe(name, otherOptionGroup.name) && options != null) {
                return options.equals(otherOptionGroup.options);
            }
            return otherOptionGroup.options == null;
        }

        @Override
        public int hashCode() {
            int result = (name != null ? name.hashCode() : 0);
            result = 31 * result + (options != null ? options.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "OptionGroup{" +
                    "name='" + name + '\'' +
                    ", options=" + options +
                    '}';
        }

        public OptionGroup() {}

        /**
         * Builds a new Option for each source option, and each of those copies its own nested
         * groups, so the whole subtree is duplicated; the source's options list must be non-null.
         */
        public OptionGroup(OptionGroup optionGroup) {
            this.knapsackModifierGroupUuid = optionGroup.knapsackModifierGroupUuid;
            this.name = optionGroup.name;
            for (Option option : optionGroup.options) {
                options.add(new Option(option));
            }
        }

        public static class Option implements Serializable {

            /**
             * Gson maps these fields from the JSON keys in the annotations rather than from the
             * field names.
             */
            @SerializedName("product_option_uuid")
            public String productUuid;
            public String name;
            public BigDecimal price;
            public String currencyType;
            /**
             * Cached result of getCurrencyPrice; being transient, both Java serialization and Gson
             * skip it, so it is rebuilt after deserialization.
             */
            private transient CurrencyPrice mOptionPrice;
            @SerializedName("knapsack_modifier_sku_uuid")
            public String knapsackSkuUuid;
            @SerializedName("option_groups")
            public List<OptionGroup> nestedOptionGroups = new ArrayList<>();

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }

                if (!(other instanceof Option)) {
                    return false;
                }

                Option otherOption = (Option) other;
                // Equality uses only productUuid, name and price; currencyType, knapsackSkuUuid
                // and nested groups are ignored, and price uses compareTo so values differing only
                // in scale match.
                if (NullSafeStrings.equalsNullSafe(productUuid, otherOption.productUuid)
                        && NullSafeStrings.equalsNullSafe(name, otherOption.name)) {
                    return price != null ? price.compareTo(otherOption.price) == 0 : otherOption.price == null;
                }
                return false;
            }

            @Override
            public int hashCode() {
                int result = (productUuid != null ? productUuid.hashCode() : 0);
                result = 31 * result + (name != null ? name.hashCode() : 0);
                result = 31 * result + (price != null ? price.hashCode() : 0);
                return result;
            }

            @Override
            public String toString() {
                return "Option{" +
                        "uuid='" + productUuid + '\'' +
                        ", name='" + name + '\'' +
                        ", price=" + price +
                        '}';
            }

            public Option() {}

            public Option(Option option) {
                this.productUuid = option.productUuid;
                this.name = option.name;
                this.price = option.price;
                this.currencyType = option.currencyType;
                this.mOptionPrice = option.mOptionPrice;
                this.knapsackSkuUuid = option.knapsackSkuUuid;
                for (OptionGroup optionGroup : option.nestedOptionGroups) {
                    this.nestedOptionGroups.add(new OptionGroup(optionGroup));
                }
            }

            /**
             * Built once from price and currencyType; later changes to either field do not reach
             * the cached value.
             */
            public CurrencyPrice getCurrencyPrice() {
                if (mOptionPrice == null) {
                    mOptionPrice = new CurrencyPrice(price, currencyType);
                }
                return mOptionPrice;
            }

            /**
             * Counts the rows beneath selectedOption, not beneath this option, starting from 0; a
             * null selection yields 0. Rows are counted as in getChildCountRecursive.
             */
            public int getOptionChildCount(Option selectedOption, boolean isModifierSplitEnabled) {
                if (selectedOption != null) {
                    return getChildCountRecursive(0, selectedOption.nestedOptionGroups, isModifierSplitEnabled);
                }
                return 0;
            }
        }
    }

    /**
     * Depth-first search returning the first option whose productUuid matches, compared with
     * TextUtils.equals; an option is checked before its nested groups, and those before its later
     * siblings. Returns null when nothing matches.
     */
    private OptionGroup.Option findOptionByIdRecursive(String optionId, List<OptionGroup> optionGroups) {
        for (OptionGroup optionGroupItr : optionGroups) {
            for (OptionGroup.Option menuOptionItr : optionGroupItr.options) {
                if (TextUtils.equals(menuOptionItr.productUuid, optionId)) {
                    return menuOptionItr;
                }

                //check children options for the optionId since not found on top level
                if (!menuOptionItr.nestedOptionGroups.isEmpty()) {
                    OptionGroup.Option nestedOption = findOptionByIdRecursive(optionId, menuOptionItr.nestedOptionGroups);
                    if (nestedOption != null) {
                        return nestedOption;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Appends every option UUID in depth-first order to the given list and returns that same list;
     * null UUIDs and duplicates are kept.
     */
    private List<String> getAllOptionUuidsRecursive(List<String> optionUuids, List<OptionGroup> optionGroups) {
        for (OptionGroup optionGroup : optionGroups) {
            for (OptionGroup.Option option : optionGroup.options) {
                optionUuids.add(option.productUuid);
                if (!option.nestedOptionGroups.isEmpty()) {
                    getAllOptionUuidsRecursive(optionUuids, option.nestedOptionGroups);
                }
            }
        }
        return optionUuids;
    }

    public CurrencyPrice getCurrencyPrice() {
        if (mCurrencyPrice == null) {
            mCurrencyPrice = new CurrencyPrice(basePrice, currencyType);
        }
        return mCurrencyPrice;
    }

    /**
     * Cache for getCurrencyPrice; the copy constructor leaves it null, so a copy builds its price
     * with the new currency type on its first call.
     */
    private transient CurrencyPrice mCurrencyPrice;

    /**
     * Copies the item under a different currency type while keeping basePrice unchanged. Option
     * groups are deep-copied through the OptionGroup copy constructor, and the options keep the
     * source's own currencyType values.
     */
    public OrderItem(OrderItem orderItem, String newCurrencyType) {
        this.uuid = orderItem.uuid;
        this.name = orderItem.name;
        this.quantity = orderItem.quantity;
        this.basePrice = orderItem.basePrice;
        this.currencyType = newCurrencyType;
        this.specialInstructions = orderItem.specialInstructions;
        this.specialInstructionsPrice = orderItem.specialInstructionsPrice;
        this.categoryName = orderItem.categoryName;
        this.knapsackSkuUuid = orderItem.knapsackSkuUuid;
        this.knapsackProductUuid = orderItem.knapsackProductUuid;
        for (OptionGroup optionGroup : orderItem.optionGroups) {
            this.optionGroups.add(new OptionGroup(optionGroup));
        }
    }

    public OrderItem() {}

    /**
     * Returns null for an empty id or an item with no option groups, otherwise the first
     * depth-first match.
     */
    public OptionGroup.Option findOptionById(String optionId) {
        if (TextUtils.isEmpty(optionId) || CollectionUtils.isNullOrEmpty(optionGroups)) {
            return null;
        }
        return findOptionByIdRecursive(optionId, optionGroups);
    }

    /**
     * Returns null, not an empty list, when the item has no uuid or no option groups.
     */
    public List<String> getAllOptionUuids() {
        if (TextUtils.isEmpty(uuid) || CollectionUtils.isNullOrEmpty(optionGroups)) {
            return null;
        }
        return getAllOptionUuidsRecursive(new ArrayList<String>(), optionGroups);
    }

    // special instructions, when present, count as one child
    public int getOrderChildCount(boolean isModifierSplitEnabled) {
        return getChildCountRecursive(TextUtils.isEmpty(specialInstructions) ? 0 : 1, optionGroups, isModifierSplitEnabled);
    }

    /**
     * Adds one per option at every depth, plus one per group when modifier split is on. Example
     * with split on: special instructions present, and one group holding options A and B, where A
     * has one nested group with one option. The count goes 1, group 2, A 3, nested group 4, nested
     * option 5, B 6. With split off it goes 1, A 2, nested option 3, B 4.
     */
    private static int getChildCountRecursive(int startCount, List<OptionGroup> optionGroups, boolean isModifierSplitEnabled) {
        int count = startCount;
        for (OptionGroup optionGroup : optionGroups) {
            if (isModifierSplitEnabled) {
                count++;
            }
            for (OptionGroup.Option item : optionGroup.options) {
                ++count;
                if (!item.nestedOptionGroups.isEmpty()) {
                    count = getChildCountRecursive(count, item.nestedOptionGroups, isModifierSplitEnabled);
                }
            }
        }
        return count;
    }

    @Override
    public String toString() {
        return "OrderItem{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", quantity=" + quantity +
                ", basePrice=" + basePrice +
                ", currencyType=" + currencyType +
                ", specialInstructions='" + specialInstructions + '\'' +
                ", specialInstructionsPrice='" + specialInstructionsPrice + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", knapsackProductUuid='" + knapsackProductUuid + '\'' +
                ", knapsackSkuUuid='" + knapsackSkuUuid + '\'' +
                ", optionGroups=" + optionGroups +
                '}';
    }
}
