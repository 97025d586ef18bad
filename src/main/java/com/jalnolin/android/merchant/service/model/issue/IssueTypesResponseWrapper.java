/*
 * Holds the server's issue option lists, one per category, each mapped from a snake_case JSON key.
 * Gson leaves a list null when its key is absent, so any of them may be null.
 */
package com.jalnolin.android.merchant.service.model.issue;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response format holding the issue types by category
 */
public class IssueTypesResponseWrapper {

    @SerializedName("item_issues")
    public List<IssueTypeResponse> itemIssues;
    @SerializedName("place_issues")
    public List<IssueTypeResponse> placeIssues;
    @SerializedName("product_issues")
    public List<IssueTypeResponse> productIssues;
    @SerializedName("special_instruction_issues")
    public List<IssueTypeResponse> specialInstructionIssues;
    /**
     * The JSON key says modifier choice while the field says modifier group; both name the same
     * list.
     */
    @SerializedName("modifier_choice_issues")
    public List<IssueTypeResponse> modifierGroupIssues;
    /**
     * The server key uses "serve" and the field calls it rover, matching IssueType's rover checks
     * on serve-prefixed keys.
     */
    @SerializedName("serve_issues")
    public List<IssueTypeResponse> roverIssues;

    @SerializedName("merchant_buyer_product_issues")
    public List<IssueTypeResponse> merchantBuyerProductIssues;

    @SerializedName("merchant_buyer_special_instruction_issues")
    public List<IssueTypeResponse> merchantBuyerSpecialInstructionsIssues;

    @SerializedName("merchant_buyer_modifier_choice_issues")
    public List<IssueTypeResponse> merchantBuyerModifierIssues;

    @Override
    public String toString() {
        // Includes the item, place, product, special-instruction and modifier lists, but not the
        // serve or merchant-buyer lists.
        return "IssueTypesResponseWrapper{" +
                ", itemIssues=" + itemIssues +
                ", placeIssues=" + placeIssues +
                ", productIssues=" + productIssues +
                ", specialInstructionIssues=" + specialInstructionIssues +
                ", modifierGroupIssues=" + modifierGroupIssues +
                '}';
    }
}
