/*
 * Builds an analytics parameter set for issue events: a caller creates an IssueManifestBuilder
 * from a Job, chains setters to fill string fields, then calls build(), whose private constructor
 * copies the fields into EventParams under fixed attribute names. Text fields are passed to
 * putAttribute as they stand, null included, while the three counts are written only when above
 * zero. Several setters write the same field, issueType above all, so the last one called wins.
 */
package com.jalnolin.android.merchant.jobs.manifest;

import com.jalnolin.android.merchant.analytics.EventParams;
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice;
import com.jalnolin.android.merchant.service.model.Job;
import com.jalnolin.android.merchant.service.model.Order;
import com.jalnolin.android.merchant.service.model.OrderItem;
import com.jalnolin.android.merchant.service.model.issue.Issue;
import com.jalnolin.android.merchant.service.model.issue.IssueType;

public class IssueManifest extends EventParams {
    private IssueManifest(IssueManifestBuilder issueManifestBuilder) {
        putAttribute("Job UUID", issueManifestBuilder.jobUuid);
        putAttribute("Order State", issueManifestBuilder.orderState);
        putAttribute("Enter Source", issueManifestBuilder.enterSource);
        putAttribute("Exit Source", issueManifestBuilder.exitSource);
        putAttribute("Issues Group Type", issueManifestBuilder.issuesGroupType);
        putAttribute("Issue Type", issueManifestBuilder.issueType);
        putAttribute("Charge Type", issueManifestBuilder.chargeType);
        putAttribute("Currency Value", issueManifestBuilder.currencyValue);
        putAttribute("Failure Reason", issueManifestBuilder.failureReason);
        putAttribute("Order Item Name", issueManifestBuilder.itemName);
        putAttribute("Order Item UUID", issueManifestBuilder.itemUuid);
        putAttribute("Product UUID", issueManifestBuilder.productUuid);
        putAttribute("Current Value", issueManifestBuilder.currentValue);
        putAttribute("New Value", issueManifestBuilder.newValue);
        putAttribute("Modifier Choice UUID", issueManifestBuilder.modifierChoiceUuid);
        putAttribute("Special Instruction Text", issueManifestBuilder.specialInstructionText);
        putAttribute("Special Instruction Charge", issueManifestBuilder.specialInstructionCharge);
        putAttribute("Action", issueManifestBuilder.action);
        putAttribute("Item Removed", issueManifestBuilder.itemRemoved);
        putAttribute("Order Update Type", issueManifestBuilder.orderUpdateType);
        putAttribute("Order Canceled", issueManifestBuilder.orderCanceled);
        // A count of 0 adds no attribute, just like an unset one; a count of 3 is written as the
        // string "3".
        if(issueManifestBuilder.issueChoiceCount > 0) {
            putAttribute("Number of Issue Choices", String.valueOf(issueManifestBuilder.issueChoiceCount));
        }
        if(issueManifestBuilder.issuesSubmittedCount > 0) {
            putAttribute("Number of Issues Submitted", String.valueOf(issueManifestBuilder.issuesSubmittedCount));
        }
        if(issueManifestBuilder.orderItemsUpdatedCount > 0) {
            putAttribute("Number of Order Items Updated", String.valueOf(issueManifestBuilder.orderItemsUpdatedCount));
        }
    }

    public static class IssueManifestBuilder {
        private String action;
        private String chargeType;
        private String currencyValue;
        private String enterSource;
        private String exitSource;
        private String failureReason;
        private String issueType;
        private String issuesGroupType;
        private String itemName;
        private String itemRemoved;
        private String itemUuid;
        private String modifierChoiceUuid;
        private String orderState;
        private String orderUpdateType;
        private String jobUuid;
        private String productUuid;
        private String specialInstructionCharge;
        private String specialInstructionText;

        /**
         * Counts start at -1 so that a count that is never set stays out of the event.
         */
        private int issueChoiceCount = -1;
        private int issuesSubmittedCount = -1;
        private int orderItemsUpdatedCount = -1;

        private String currentValue;
        private String newValue;
        private String orderCanceled;

        /**
         * jobUuid and orderState are set only when both job and job.order are non-null, and
         * otherwise stay null. In that case order.state must be non-null, since toString() is
         * called on it.
         */
        public IssueManifestBuilder(Job job) {
            if(job != null) {
                Order order = job.order;
                if(order != null) {
                    jobUuid = job.uuid;
                    orderState = order.state.toString();
                }
            }
        }

        /**
         * Gives the value before the change from the issue's type key: both out-of-stock types
         * give "Available", a wrong menu price gives the item's current price string, and any
         * other type gives null.
         */
        private String resolveCurrentValue(OrderItem item, Issue issue) {
            switch(IssueType.getIssueTypeFromKey(issue.type)) {
                case OUT_OF_STOCK_TEMP:
                case OUT_OF_STOCK_PERM:
                    return "Available";
                case MENU_PRICE_WRONG:
                    return item.getCurrencyPrice().getCurrencyString();
            }
            return null;
        }

        /**
         * Gives the value after the change: a temporary out-of-stock becomes "Unavailable Today",
         * a permanent one "Unavailable Indefinitely", a wrong menu price the issue's own price
         * string, and any other type null.
         */
        private String resolveNewValue(Issue issue) {
            switch(IssueType.getIssueTypeFromKey(issue.type)) {
                case OUT_OF_STOCK_TEMP:
                    return "Unavailable Today";
                case OUT_OF_STOCK_PERM:
                    return "Unavailable Indefinitely";
                case MENU_PRICE_WRONG:
                    return issue.getCurrencyPrice().getCurrencyString();
            }
            return null;
        }

        /**
         * Shared by the three issue setters. It overwrites item name, item UUID and product UUID
         * with this item's values, so the last issue setter called decides them.
         */
        private IssueManifestBuilder copyItemFields(OrderItem orderItem) {
            itemName = orderItem.name;
            itemUuid = orderItem.uuid;
            productUuid = orderItem.knapsackProductUuid;
            return this;
        }

        public IssueManifestBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * chargeType is derived from the key: a special-instruction key gives "Special Instruction
         * Charge", and any other key, out-of-stock ones included, gives "Menu Price Change".
         */
        public IssueManifestBuilder setIssueType(String s) {
            issueType = s;
            chargeType = IssueType.isSpecialInstructionIssueType(s) ? "Special Instruction Charge" : "Menu Price Change";
            return this;
        }

        public IssueManifestBuilder setEnterSource(String src) {
            enterSource = src;
            return this;
        }

        public IssueManifestBuilder setExitSource(String src) {
            exitSource = src;
            return this;
        }

        /**
         * Sets issueType without touching chargeType, so chargeType keeps whatever an earlier
         * setIssueType call gave it. A null price leaves any earlier currencyValue in place rather
         * than clearing it.
         */
        public IssueManifestBuilder setIssueWithCurrency(String s, CurrencyPrice priceInput) {
            issueType = s;
            if(priceInput != null) {
                currencyValue = priceInput.getCurrencyString();
            }
            return this;
        }

        /**
         * Boolean flags are stored as the strings "true" or "false"; setOrderCanceled does the
         * same.
         */
        public IssueManifestBuilder setItemRemoved(boolean isRemoved) {
            itemRemoved = String.valueOf(isRemoved);
            return this;
        }

        /**
         * Records the issue's secondaryUuid as the modifier choice UUID. Unlike setPriceIssue, it
         * sets no current or new value.
         */
        public IssueManifestBuilder setModifiedItemIssue(OrderItem orderItem, Issue issue) {
            issueType = issue.type;
            modifierChoiceUuid = issue.secondaryUuid;

            copyItemFields(orderItem);
            return this;
        }

        public IssueManifestBuilder setOrderItemsUpdated(int count) {
            orderItemsUpdatedCount = count;
            return this;
        }

        public IssueManifestBuilder setOrderCanceled(boolean isCanceled) {
            orderCanceled = String.valueOf(isCanceled);
            return this;
        }

        public IssueManifestBuilder setOrderUpdateType(String orderType) {
            orderUpdateType = orderType;
            return this;
        }

        /**
         * A choiceCount of 0 or below keeps Number of Issue Choices out of the event, though the
         * group type is still stored.
         */
        public IssueManifestBuilder setIssuesGroup(String issueGroupType, int choiceCount) {
            issuesGroupType = issueGroupType;
            issueChoiceCount = choiceCount;
            return this;
        }

        /**
         * Both values follow the issue's type. For MENU_PRICE_WRONG the current value is the
         * item's price and the new value the issue's price, and for OUT_OF_STOCK_PERM they are
         * "Available" and "Unavailable Indefinitely". It replaces any issueType set earlier.
         */
        public IssueManifestBuilder setPriceIssue(OrderItem orderItem, Issue issue) {
            issueType = issue.type;
            newValue = resolveNewValue(issue);
            currentValue = resolveCurrentValue(orderItem, issue);

            copyItemFields(orderItem);
            return this;
        }

        public IssueManifestBuilder setFailureReason(String specificFailureReason) {
            failureReason = specificFailureReason;
            return this;
        }

        public IssueManifestBuilder setIssuesSubmitted(int count) {
            issuesSubmittedCount = count;
            return this;
        }

        /**
         * The charge is copied only when the issue has a price, so a null price leaves any earlier
         * charge in place. The text is the item's specialInstructions as stored.
         */
        public IssueManifestBuilder setSpecialInstructionIssue(OrderItem orderItem, Issue issue) {
            issueType = issue.type;
            specialInstructionText = orderItem.specialInstructions;
            if(issue.getCurrencyPrice() != null) {
                specialInstructionCharge = issue.getCurrencyPrice().getCurrencyString();
            }

            copyItemFields(orderItem);
            return this;
        }

        /**
         * Each call makes a new manifest from the builder's current fields.
         */
        public IssueManifest build() {
            return new IssueManifest(this);
        }
    }
}
