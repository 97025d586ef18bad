/*
 * Converts store-menu wrappers into OrderItem models by mutual recursion. A product's modifier
 * groups become option groups, and each modifier choice becomes an option. Each choice's nested
 * modifiers become that option's nested option groups, and list order is kept at every level.
 * Recursion stops at choices with no nested modifiers.
 */
package com.jalnolin.android.merchant.jobs

import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.storemenu.ModifierChoiceEntityWrapper
import com.jalnolin.android.merchant.storemenu.ModifierGroupEntityWrapper

fun ModifierGroupEntityWrapper.toOptionGroup(): OrderItem.OptionGroup {
    val group = OrderItem.OptionGroup()
    group.knapsackModifierGroupUuid = modifierGroupEntity.modifierGroupUuid
    group.name = modifierGroupEntity.name
    val options: MutableList<OrderItem.OptionGroup.Option> = mutableListOf()
    modifierChoices.forEach {
        val option = it.toOptionItem()
        options.add(option)
    }
    group.options = options
    return group
}

fun ModifierChoiceEntityWrapper.toOptionItem(): OrderItem.OptionGroup.Option {
    val option = OrderItem.OptionGroup.Option()
    // The choice uuid fills both productUuid and knapsackSkuUuid; productUuid is the field
    // findOptionGroup matches against.
    option.productUuid = modifierChoiceEntity.modifierChoiceUuid
    option.knapsackSkuUuid = modifierChoiceEntity.modifierChoiceUuid
    option.price = modifierChoiceEntity.basePrice.currencyValue
    // Options take their currency from the price's currencySymbol, whereas the item below uses the
    // product's priceUnit.
    option.currencyType = modifierChoiceEntity.basePrice.currencySymbol
    option.name = modifierChoiceEntity.name
    val groups: MutableList<OrderItem.OptionGroup> = mutableListOf()
    nestedModifiers.forEach {
        val modifierGroup = it.toOptionGroup()
        groups.add(modifierGroup)
    }
    option.nestedOptionGroups = groups
    return option
}

fun OrderItemTemplate.toOrderItem(orderItemUuid: String): OrderItem {
    val item = OrderItem()
    // The item uuid comes from the caller; everything else is copied from the template.
    item.uuid = orderItemUuid
    item.knapsackProductUuid = productEntity.productEntity.productUuid
    item.name = productEntity.productEntity.name
    item.basePrice = productEntity.productEntity.basePrice.currencyValue
    item.currencyType = productEntity.productEntity.priceUnit
    val groups: MutableList<OrderItem.OptionGroup> = mutableListOf()
    productModifierGroupList.forEach {
        val modifierGroup = it.toOptionGroup()
        groups.add(modifierGroup)
    }
    item.optionGroups = groups
    return item
}
