/*
 * An issue on a whole order item, whose SKU, product and own UUIDs are read straight from the
 * OrderItem held by the base class.
 */
package com.jalnolin.android.merchant.storemenu;

import com.jalnolin.android.merchant.service.model.OrderItem;
import com.jalnolin.android.merchant.service.model.issue.Issue;

public class ItemIssue extends StoreMenuItemIssue {

    public ItemIssue(OrderItem item, Issue issue) {
        super(item, issue);
    }

    public String getKnapsackSkuUuid() {
        return getItem().knapsackSkuUuid;
    }

    public String getUuid() {
        return getItem().uuid;
    }

    public String getKnapsackProductUuid() {
        return getItem().knapsackProductUuid;
    }
}
