package com.jalnolin.android.merchant.jobs

import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.storemenu.ModifierChoiceEntityWrapper
import com.jalnolin.android.merchant.storemenu.ModifierGroupEntityWrapper

fun ModifierGroupEntityWrapper.toOptionGroup(): OrderItem.OptionGroup {
    val group = OrderItem.OptionGroup()
    // Group keeps the modifier group's uuid and name. Options are built in the same order as the
    // modifier choices.
    group.knapsackModifierGroupUuid = modifierGroupEntity.uuid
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
    // The choice uuid is stored as both productUuid and knapsackSkuUuid. This lets findOptionGroup
    // locate options built here by that uuid.
    option.productUuid = modifierChoiceEntity.uuid
    option.knapsackSkuUuid = modifierChoiceEntity.uuid
    option.price = modifierChoiceEntity.price.currencyValue
    option.currencyType = modifierChoiceEntity.price.currencySymbol
    option.name = modifierChoiceEntity.name
    val groups: MutableList<OrderItem.OptionGroup> = mutableListOf()
    // Recursion follows nestedModifiers, so the option tree mirrors the modifier tree at every
    // depth.
    nestedModifiers.forEach {
        val modifierGroup = it.toOptionGroup()
        groups.add(modifierGroup)
    }
    option.nestedOptionGroups = groups
    return option
}

fun OrderItemTemplate.toOrderItem(orderItemUuid: String): OrderItem {
    val item = OrderItem()
    // The item uuid comes from the caller and is not generated here. Other fields come from the
    // template's product entity.
    item.uuid = orderItemUuid
    item.knapsackProductUuid = productEntity.productEntity.uuid
    item.name = productEntity.productEntity.name
    item.basePrice = productEntity.productEntity.price.currencyValue
    item.currencyType = productEntity.productEntity.currencyType
    val groups: MutableList<OrderItem.OptionGroup> = mutableListOf()
    productModifierGroupList.forEach {
        val modifierGroup = it.toOptionGroup()
        groups.add(modifierGroup)
    }
    item.optionGroups = groups
    return item
}
