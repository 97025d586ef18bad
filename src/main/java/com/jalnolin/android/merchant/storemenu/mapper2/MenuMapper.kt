/*
 * Converts base menu models into datastore entities, one model per call, keeping no state. Null
 * ids and names become empty strings and prices become strings. Stock state comes from
 * AvailabilityMapper.toStockStatus, fed either by the model's own fields or by its first inventory
 * or product-place entry.
 */
package com.jalnolin.android.merchant.storemenu.mapper2

import com.jalnolin.android.merchant.base.models.menu.Category
import com.jalnolin.android.merchant.base.models.menu.ModifierChoice
import com.jalnolin.android.merchant.base.models.menu.ModifierGroup
import com.jalnolin.android.merchant.base.models.menu.Product
import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.storemenu.StockStatus
import java.math.BigDecimal

object MenuMapper {
    fun toStoreCategory(category: Category) = CategoryEntity(
        uuid = category.categoryUuid ?: "",
        name = category.name ?: "",
        priority = category.priority,
        parentCategoryUuid = category.parentCategoryUuid
    )

    /**
     * Base and markup prices are always the same string. With inventory it is the first inventory
     * entry's price; without it, the choice's own price, where a missing price becomes "0".
     * priceUnit falls back to "USD" when there is no inventory or the entry has no currency.
     */
    fun toModifierChoiceItem(modifierGroupUuid: String, modifierChoice: ModifierChoice) = ModifierChoiceEntity(
        modifierChoiceUuid = modifierChoice.uuid ?: "",
        name = modifierChoice.name ?: "",
        basePriceValue = if (modifierChoice.hasInventory()) modifierChoice.getFirstInventory()?.price.toString() else (modifierChoice.price ?: BigDecimal.ZERO).toString(),
        markupPriceValue = if (modifierChoice.hasInventory()) modifierChoice.getFirstInventory()?.price.toString() else (modifierChoice.price ?: BigDecimal.ZERO).toString(),
        priceUnit = (if (modifierChoice.hasInventory()) modifierChoice.getFirstInventory()?.priceCurrency else null) ?: "USD",
        availability = modifierChoice.toStockStatus(),
        priority = modifierChoice.priority,
        modifierGroupUuid = modifierGroupUuid
    )

    /**
     * modifierChoiceUuids skips choices with a null uuid and is empty when there are no choices.
     * associatedProductUuids stays null when products is null.
     */
    fun toModifierGroupItem(modifierGroup: ModifierGroup) = ModifierGroupEntity(
        modifierGroupUuid = modifierGroup.uuid ?: "",
        description = modifierGroup.description ?: "",
        name = modifierGroup.name ?: "",
        maxAllowed = modifierGroup.maxAllowed,
        minAllowed = modifierGroup.minAllowed,
        parentChoiceUuids = modifierGroup.parentModifierChoiceUuids,
        modifierChoiceUuids = modifierGroup.modifierChoices?.mapNotNull { it.uuid } ?: emptyList(),
        associatedProductUuids = modifierGroup.products?.mapNotNull { it.productUuid }
    )

    /**
     * Both price fields prefer skuBasePrice over basePrice. Availability looks only at the first
     * productPlaces entry, and with none it is UNKNOWN, which toAvailability would map to
     * NOT_IN_SYSTEM. Inside that lambda, the name product shadows the parameter and means the
     * place entry.
     */
    fun toProductItem(product: Product) = ProductEntity(
        productUuid = product.productUuid ?: "",
        name = product.name ?: "",
        description = product.description,
        priority = product.priority,
        basePriceValue = product.skuBasePrice?.toString() ?: product.basePrice.toString(),
        markupPriceValue = product.skuBasePrice?.toString() ?: product.basePrice.toString(),
        priceUnit = product.currencySymbol.toString(),
        availability = product.productPlaces?.firstOrNull()?.let { product ->
            AvailabilityMapper.toStockStatus(product.isAvailable, product.nixedUntil)
        } ?: StockStatus.UNKNOWN,
        deliveryTags = product.privateDeliveryTags,
        imageUrl = product.imageUrl,
        thumbnailImageUrl = product.thumbnailUrl,
        productModifierGroupUuids = product.productModifierGroups.map { it.modifierGroupId },
        categoryUuid = product.categoryUuid ?: ""
    )

    /**
     * With inventory, both the flag and the date come from the first inventory entry; otherwise
     * they come from the choice itself. A null flag ends as OUT_OF_STOCK_PERMANENTLY.
     */
    private fun ModifierChoice.toStockStatus(): StockStatus {
        val (isInStock, nixedUntil) = if (hasInventory()) {
            getFirstInventory()?.isAvailable to getFirstInventory()?.nixedUntil
        } else isAvailable to nixedUntil

        return AvailabilityMapper.toStockStatus(isInStock, nixedUntil)
    }
}
