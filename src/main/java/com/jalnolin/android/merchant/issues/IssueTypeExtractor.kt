/*
 * Pulls the choice lists out of each issue category of an IssueTypesResponseWrapper, and converts
 * a UI-side IssueReport into the service Issue model. Every getter passes its category to
 * extractIssueCategories. That method reads only the first IssueTypeResponse and returns its
 * choices. Null or empty input, or a first entry with no choices, is reported to CrashReporter and
 * returns null, so callers must handle null. Only the product, special-instruction and
 * modifier-group getters and toIssue carry @JvmStatic for Java callers.
 */
package com.jalnolin.android.merchant.issues

import android.util.Log
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import com.jalnolin.android.merchant.service.model.issue.IssueTypesResponseWrapper

object IssueTypeExtractor {
    private val TAG = IssueTypeExtractor::class.java.name

    @JvmStatic
    fun getProductIssues(issueTypesWrapper: IssueTypesResponseWrapper?): List<IssueTypeResponse>? {

        return extractIssueCategories(issueTypesWrapper?.productIssues)

    }

    @JvmStatic
    fun getSpecialInstructionIssues(issueTypesWrapper: IssueTypesResponseWrapper?): List<IssueTypeResponse>? {
        return extractIssueCategories(issueTypesWrapper?.specialInstructionIssues)
    }

    @JvmStatic
    fun getModifierGroupIssues(issueTypesWrapper: IssueTypesResponseWrapper?): List<IssueTypeResponse>? {

        return extractIssueCategories(issueTypesWrapper?.modifierGroupIssues)

    }

    fun getRoverIssues(issueTypesWrapper: IssueTypesResponseWrapper?): List<IssueTypeResponse>? {
        return extractIssueCategories(issueTypesWrapper?.roverIssues)
    }

    fun getMerchantBuyerProductIssues(issueTypesWrapper: IssueTypesResponseWrapper?): List<IssueTypeResponse>? {
        return extractIssueCategories(issueTypesWrapper?.merchantBuyerProductIssues)
    }

    fun getMerchantBuyerModifierIssues(issueTypesWrapper: IssueTypesResponseWrapper?): List<IssueTypeResponse>? {
        return extractIssueCategories(issueTypesWrapper?.merchantBuyerModifierIssues)
    }

    fun getMerchantBuyerSpecialInstructionsIssues(issueTypesWrapper: IssueTypesResponseWrapper?): List<IssueTypeResponse>? {
        return extractIssueCategories(issueTypesWrapper?.merchantBuyerSpecialInstructionsIssues)
    }

    /**
     * Example: for [A(choices=[x, y]), B(choices=[z])] it returns [x, y], and B is never looked
     * at.
     */
    private fun extractIssueCategories(issueTypesList: List<IssueTypeResponse>?): List<IssueTypeResponse>? {
        if (issueTypesList == null || issueTypesList.isEmpty()) {
            CrashReporter.recordException(IllegalArgumentException("issueList was null or empty"))
            return null
        }
        // choices is dereferenced directly, so it is taken to be non-null; an empty list is the
        // only bad case handled.
        val categories = issueTypesList[0]
        if (categories.choices.isEmpty()) {
            CrashReporter.recordException(IllegalArgumentException("Invalid value for choices in issueTypeList"))
            return null
        }
        Log.d(TAG, "extractIssueCategories: $categories")
        return categories.choices
    }


    /**
     * Maps a locally constructed model used for UI interaction to the service model used for the issue requests
     */
    @JvmStatic
    fun toIssue(issueChoice: IssueReport): Issue {
        // Inside with, the IssueReport's properties are in scope. resolution becomes the secondary
        // UUID and currencyPrice the currency before the builder creates the Issue.
        return with(issueChoice) {
            Issue.Builder(type, subtype)
                    .withItemUuid(orderItemUuid)
                    .withSecondaryUuid(resolution)
                    .withCurrency(currencyPrice)
                    .withIssueComment(comment)
                    .createIssueRequest()
        }
    }


}
