/*
 * Keeps the modifier option beside the item and issue held by the base class. SKU and product UUID
 * are read from the option, not from the item.
 */
package com.jalnolin.android.merchant.storemenu;

import com.jalnolin.android.merchant.service.model.OrderItem;
import com.jalnolin.android.merchant.service.model.issue.Issue;

/**
 * An issue on a modifier option of an order item.
 */

public class OptionIssueItem extends StoreMenuItemIssue {

    private OrderItem.OptionGroup.Option option;

    public OptionIssueItem(OrderItem.OptionGroup.Option option, OrderItem item, Issue issue) {
        super(item, issue);
        this.option = option;
    }

    public String getKnapsackSkuUuid() {
        return option.knapsackSkuUuid;
    }

    public OrderItem.OptionGroup.Option getOption() {
        return option;
    }

    public String getProductUuid() {
        return option.productUuid;
    }
}
