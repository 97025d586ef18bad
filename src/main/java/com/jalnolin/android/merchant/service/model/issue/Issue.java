/*
 * Models one order issue, used both as a Gson body and as a Serializable value. The Builder
 * gathers optional inputs and the private constructor filters them: state defaults to OPEN, empty
 * text is dropped, and a currency is kept only when it is in range. Query methods map the raw type
 * and subtype keys through IssueType to classify the issue as missing-item, missing-modifier,
 * halting or rover. A CurrencyPrice is built lazily from the currency fields and held in a
 * transient field, so neither Gson nor Java serialization writes it.
 */
package com.jalnolin.android.merchant.service.model.issue;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Represent a single order issue
 */
public class Issue implements Serializable{

    @SerializedName("state")
    public State state;
    /**
     * Reading accepts either "type" or "issue_type"; writing uses "type".
     */
    @SerializedName(value = "type",alternate = "issue_type")
    public String type;
    @SerializedName(value = "sub_type",alternate = "sub_issue_type")
    public String subType;
    @SerializedName("comment")
    public String comment;
    /**
     * Stays null when no currency was given or it failed the range check, which also leaves
     * currencyType null.
     */
    @SerializedName("currency")
    public BigDecimal currencyValue;
    @SerializedName("currency_type")
    public String currencyType;
    @SerializedName("order_item_uuid")
    public String orderItemUuid;
    @SerializedName("secondary_uuid")
    public String secondaryUuid;
    @SerializedName("uuid")
    public String uuid;

    private transient CurrencyPrice mCurrencyPrice;


    public enum State {
        @SerializedName("open")
        OPEN,

        @SerializedName("closed")
        CLOSED;
    }

    public final static BigDecimal MAX_PRICE_RANGE = BigDecimal.valueOf(5000.0);

    /**
     * Called only by createStubbedOpenIssue; every field other than state starts null.
     */
    private Issue(State state) {
        this.state = state;
    }

    private Issue(Builder builder) {
        type = builder.mIssueType;
        if (builder.mState != null) {
            state = builder.mState;
        } else {
            state = State.OPEN;
        }

        // Empty strings are treated like absent ones and leave the field null.
        if (!TextUtils.isEmpty(builder.mIssueItemUuid)) {
            orderItemUuid = builder.mIssueItemUuid;
        }

        if (!TextUtils.isEmpty(builder.mIssueSecondaryUuid)) {
            secondaryUuid = builder.mIssueSecondaryUuid;
        }

        if (!TextUtils.isEmpty(builder.mIssueDescription)) {
            comment = builder.mIssueDescription;
        }

        // Validate and check if the currency value is in range and then only assign
        // also need to know the currency type affiliated with this value and hence assigned
        if (null != builder.mCurrency && isInRange(builder.mCurrency)) {
            // Example: 12.50 is kept together with its symbol. 5000 or -1 are dropped, and the
            // currency type is dropped with them even if it was set.
            currencyValue = builder.mCurrency;
            currencyType = builder.mCurrencyType;
        }

        // Unlike the text fields, an empty subtype string is kept; only null is skipped.
        if (builder.mSubIssueType!= null)
        {
            subType = builder.mSubIssueType;
        }
    }

    public static class Builder {

        private String mIssueType;
        private String mSubIssueType;
        private BigDecimal mCurrency;
        private String mCurrencyType;
        private String mIssueDescription;
        private String mIssueItemUuid;
        private String mIssueSecondaryUuid;
        private State mState;

        public Builder(String issueType) {
           mIssueType = issueType;
        }

        public Builder (String issueType, String subIssueType) {
            mIssueType = issueType;
            mSubIssueType = subIssueType;
        }

        /**
         * Each call builds a new Issue from the builder's current values, so one builder can
         * produce several issues.
         */
        public Issue createIssueRequest() {
            Issue JsonRequest = new Issue(this);
            return JsonRequest;
        }

        /**
         * A null price leaves any currency set by an earlier call in place.
         */
        public Builder withCurrency(CurrencyPrice currencyPrice) {
            if(null != currencyPrice) {
                mCurrency = currencyPrice.getCurrencyValue();
                mCurrencyType = currencyPrice.getCurrencySymbol();
            }
            return this;
        }

        public Builder withIssueComment(String comment) {
            mIssueDescription = comment;
            return this;
        }

        public Builder withItemUuid(String orderItemUuid) {
            mIssueItemUuid = orderItemUuid;
            return this;
        }

        public Builder withSecondaryUuid(String secondaryUuid) {
            mIssueSecondaryUuid = secondaryUuid;
            return this;
        }

        public Builder withState(Issue.State state) {
            mState = state;
            return this;
        }
    }

    /**
     * Copies only currency, comment and item uuid into a new OPEN issue; type, subtype, secondary
     * uuid and uuid stay null.
     */
    public static Issue createStubbedOpenIssue(Issue oldIssue) {
        Issue newIssue = new Issue(State.OPEN);

        newIssue.currencyValue = oldIssue.currencyValue;
        newIssue.currencyType = oldIssue.currencyType;
        newIssue.comment = oldIssue.comment;

        newIssue.orderItemUuid = oldIssue.orderItemUuid;

        return newIssue;
    }

    /**
     * Check if the mCurrency value is in range
     *
     * @param currency is the mCurrency value
     * @return true if the mCurrency value is in range else false
     */
    private boolean isInRange(BigDecimal currency) {
        // The lower bound is inclusive and the upper exclusive: 0 and 4999.99 pass, while 5000 and
        // -0.01 fail.
        return currency.compareTo(BigDecimal.ZERO) >= 0 && currency.compareTo(MAX_PRICE_RANGE) < 0;
    }

    /**
     * Returns null until both currencyValue and a non-empty currencyType exist. Once built, the
     * result is cached, so later changes to those public fields are not reflected.
     */
    public CurrencyPrice getCurrencyPrice() {
        if (mCurrencyPrice == null && currencyValue != null && !TextUtils.isEmpty(currencyType)) {
            mCurrencyPrice = new CurrencyPrice(currencyValue, currencyType);
        }
        return mCurrencyPrice;
    }

    public boolean isBuyerMissingItemIssue() {
        return IssueType.getIssueTypeFromKey(type) == IssueType.ITEM_MISSING;
    }

    public boolean isBuyerMissingModifierIssue() {
        // Both keys must resolve: an unknown subtype maps to null and fails the match.
        return IssueType.getIssueTypeFromKey(type) == IssueType.MODIFIER_GROUP_ISSUE
                && IssueType.getIssueTypeFromKey(subType) == IssueType.SUBISSUE_MODIFIER_NOT_RECEIVED;
    }

    /**
     * Example: an open MENU_PRICE_WRONG issue with currency 3.50 does not halt, the same issue
     * without a currency does, and a closed issue never does.
     */
    public boolean isHaltingIssue() {
        // Open non-rover issues halt, unless they are price issues that carry a currency value
        return State.OPEN == state
                && ((!IssueType.MENU_PRICE_WRONG.getKey().equals(type) && !IssueType.MODIFIER_CHOICE_PRICE_WRONG.getKey().equals(type)) || currencyValue == null)
                && !IssueType.isRoverIssue(type);
    }

    public boolean isRoverIssue() {
        return State.OPEN == state
                && IssueType.isRoverIssue(type);
    }
}
