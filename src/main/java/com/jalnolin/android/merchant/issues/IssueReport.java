/*
 * Describes one reported problem with an order item. The constructor copies type, subtype and
 * display text from an IssueTypeResponse and keeps the item id and price the caller passes in. A
 * resolution can be set afterwards. The type string becomes an IssueType only when asked for.
 * Equality and hashing cover price, comment, item id, resolution, type and subtype, but not text.
 */
package com.jalnolin.android.merchant.issues;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice;
import com.jalnolin.android.merchant.service.model.issue.IssueType;
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse;

public class IssueReport extends IssueBase {

    public String type;

    @SerializedName("sub_type")
    public String subtype;

    private CurrencyPrice currencyPrice;
    private String comment;
    private String orderItemUuid;
    private String resolution;

    public IssueReport(IssueTypeResponse issueTypeResponse, String orderItemUuid, CurrencyPrice currencyPrice) {
        this.type = issueTypeResponse.type;
        this.subtype = issueTypeResponse.subtype;
        this.text = issueTypeResponse.text;
        String description = issueTypeResponse.description;

        this.orderItemUuid = orderItemUuid;
        this.currencyPrice = currencyPrice;
    }

    public CurrencyPrice getCurrencyPrice() {
        return currencyPrice;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Looks the key up on every call rather than caching it, so the result follows any later
     * change to type.
     */
    public IssueType getIssueType() {
        return IssueType.getIssueTypeFromKey(type);
    }

    public String getOrderItemUuid() {
        return orderItemUuid;
    }

    public String getResolution() {
        return resolution;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IssueReport)) {
            return false;
        }

        final IssueReport other = (IssueReport) o;

        // The price is compared by reference, not with equals. The strings use TextUtils.equals,
        // so two nulls count as equal.
        return
            other.currencyPrice == currencyPrice &&
            TextUtils.equals(other.comment, comment) &&
            TextUtils.equals(other.orderItemUuid, orderItemUuid) &&
            TextUtils.equals(other.resolution, resolution) &&
            TextUtils.equals(other.type, type) &&
            TextUtils.equals(other.subtype, subtype);
    }

    public void setResolution(final String resolution) {
        this.resolution = resolution;
    }

    @Override
    public int hashCode() {
        // Each null field adds 0. For example, with only subtype set to "a" (hash 97), every
        // earlier step yields 0, so the result is 31*0+97 = 97.
        int result = currencyPrice != null ? currencyPrice.hashCode() : 0;
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        result = 31 * result + (orderItemUuid != null ? orderItemUuid.hashCode() : 0);
        result = 31 * result + (resolution != null ? resolution.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (subtype != null ? subtype.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out subtype and resolution, and a null price prints as empty text rather than
        // "null".
        return IssueReport.class.getSimpleName() + "{" +
            "type=" + type +
            ", text=" + text +
            ", currencyPrice=" + (currencyPrice == null ? "" : currencyPrice.toString()) +
            ", comment='" + comment + '\'' +
            ", orderItemUuid='" + orderItemUuid + '\'' +
            '}';
    }
}
