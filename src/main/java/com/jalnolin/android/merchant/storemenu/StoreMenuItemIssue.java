/*
 * Base for menu issues, holding an order item and the issue on it, both set once by the
 * constructor. getPriceValue reads the price on the issue, not on the item, returning null when
 * the issue carries none.
 */
package com.jalnolin.android.merchant.storemenu;

import com.jalnolin.android.merchant.base.models.common.CurrencyPrice;
import com.jalnolin.android.merchant.service.model.OrderItem;
import com.jalnolin.android.merchant.service.model.issue.Issue;

import java.math.BigDecimal;

public abstract class StoreMenuItemIssue {

    private OrderItem item;
    private Issue issue;

    public StoreMenuItemIssue(OrderItem item, Issue issue) {
        this.item = item;
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }

    public BigDecimal getPriceValue() {
        CurrencyPrice priceIssue = issue.getCurrencyPrice();
        return priceIssue != null ? priceIssue.getCurrencyValue() : null;
    }

    public OrderItem getItem() {
        return item;
    }
}
