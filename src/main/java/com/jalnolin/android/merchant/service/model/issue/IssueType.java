/*
 * Maps each issue and sub-issue kind to the string key the server uses, and offers lookups and
 * category checks over those keys. getIssueTypeFromKey turns a raw key into a constant by linear
 * search and returns null for unknown keys. Most string-based checks instead compare keys
 * directly, so null or unknown input simply yields false.
 */
package com.jalnolin.android.merchant.service.model.issue;

/**
 * Known issue types and their server keys.
 */
public enum IssueType {
    OUT_OF_STOCK_TEMP("merchant_issue_item_unavailable"),
    OUT_OF_STOCK_PERM("merchant_issue_item_unavailable_permanent"),
    MENU_PRICE_WRONG("merchant_issue_item_price_outdated"),
    SPECIAL_INSTRUCTIONS("merchant_issue_item_special_instructions"),
    OTHER_ISSUE("merchant_issue_item_other"),

    MODIFIER_CHOICE_PRICE_WRONG("merchant_issue_modifier_choice_price_outdated"),
    MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP("merchant_issue_modifier_choice_unavailable"),
    MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM("merchant_issue_modifier_choice_unavailable_permanent"),
    MODIFIER_CHOICE_ISSUE_OTHER("merchant_issue_modifier_choice_other"),

    SUBISSUE_MODIFIER_UNAVAILABLE_LEGACY_CATALOG("merchant_subissue_modifier_unavailable_legacy_catalog"),
    SUBISSUE_MODIFIER_UNAVAILABLE_KNAPSACK_CATALOG("merchant_subissue_modifier_unavailable_knapsack_catalog"),

    SPECIAL_INST_PRICE_CHANGE("merchant_issue_special_instructions_price_change"),
    SPECIAL_INST_CANNOT_HONOR("merchant_issue_special_instructions_cannot_honor"),

    ITEM_MISSING("item_missing"),
    SUBISSUE_ITEM_NOT_RECEIVED("item_not_received"),

    MODIFIER_GROUP_ISSUE("modifier_group_issue"),
    SUBISSUE_MODIFIER_NOT_RECEIVED("modifier_missing_item"),
    SUBISSUE_MISSING_CONDIMENT("missing_condiment"),
    SUBISSUE_MISSING_SIDE("missing_side_item"),
    SUBISSUE_MISSING_UTENSILS("missing_utensils"),
    SUBISSUE_NON_ORDER_ITEM("received_non_order_item"),

    ROVER_ORDER_TOO_LARGE("merchant_issue_serve_order_too_large"),
    ROVER_TOO_BUSY("merchant_issue_serve_too_busy"),
    ROVER_TALK_TO_AGENT("merchant_issue_serve_talk_to_agent"),

    MERCHANT_BUYER_ORDER_ITEM_REMOVE("merchant_buyer_order_item_remove"),
    MERCHANT_BUYER_ITEM_MODIFIED("merchant_buyer_order_item_modified"),
    MERCHANT_BUYER_ITEM_REPLACED("merchant_buyer_order_item_replaced"),
    MERCHANT_BUYER_MODIFIER_REMOVE("merchant_buyer_modifier_remove"),

    //Special instructions
    MERCHANT_BUYER_SPECIAL_INSTRUCTIONS_REMOVE("merchant_buyer_special_instructions_remove"),
    MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTIONS_PRICE("merchant_buyer_update_special_instructions_price");




    /**
     * Set for every constant, so getIssueTypeFromKey can call equals on it without a null check.
     */
    private String mKey;
    IssueType(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * @return true if you shouldn't modify the issue.
     */
    public static boolean isUnmodifiableIssue(IssueType issueType) {
        // True for every value other than MERCHANT_BUYER_ITEM_MODIFIED, null included, so only
        // item-modified issues count as editable.
        return issueType != MERCHANT_BUYER_ITEM_MODIFIED;
    }

    /**
     * A null key matches nothing and returns null, as does a key that differs in case or spacing.
     * Callers comparing the result with == against a constant therefore get false rather than an
     * exception.
     */
    public static IssueType getIssueTypeFromKey(String key) {
        for (IssueType type : IssueType.values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Takes a constant rather than a key; convert a server key with getIssueTypeFromKey first.
     */
    public static boolean isModifierChoiceIssue(IssueType issueType) {
        return issueType == MODIFIER_CHOICE_PRICE_WRONG
                || issueType == MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP
                || issueType == MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM
                || issueType == MODIFIER_CHOICE_ISSUE_OTHER;
    }

    /**
     * Checks against the three serve-prefixed keys. A null argument returns false because equals
     * is called on each constant's key.
     */
    public static boolean isRoverIssue(String issueType) {
        return ROVER_TALK_TO_AGENT.getKey().equals(issueType)
                || ROVER_ORDER_TOO_LARGE.getKey().equals(issueType)
                || ROVER_TOO_BUSY.getKey().equals(issueType);
    }

    public static boolean isItemModifiedIssue(String issueType) {
        return getIssueTypeFromKey(issueType) == MERCHANT_BUYER_ITEM_MODIFIED;
    }
    public static boolean isOrderItemOutOfStockIssue(String issueType) {
        return OUT_OF_STOCK_TEMP.getKey().equals(issueType) || OUT_OF_STOCK_PERM.getKey().equals(issueType);
    }

    /**
     * Covers both special-instruction sub-kinds and the general special-instructions item issue,
     * but not the MERCHANT_BUYER special-instruction types.
     */
    public static boolean isSpecialInstructionIssueType(String issueType) {
        return SPECIAL_INST_CANNOT_HONOR.getKey().equals(issueType) ||
                SPECIAL_INST_PRICE_CHANGE.getKey().equals(issueType) ||
                SPECIAL_INSTRUCTIONS.getKey().equals(issueType);
    }
}
