/*
 * Turns catalog query results into local entity records for categories, modifier choices, modifier
 * groups and products. Prices are stored as strings, with the unit taken from the base price.
 * Availability is derived through AvailabilityMapper, and links between records are kept as lists
 * of uuids rather than nested objects.
 */
package com.jalnolin.android.merchant.storemenu.mapper

import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.catalog.CatalogQuery

object CatalogMapper {

        fun toCategoryRecord(category: CatalogQuery.Category): CategoryEntity {
            return CategoryEntity(
                uuid = category.id,
                name = category.name,
                priority = category.priority
            )
        }


    /**
     * modifierGroupUuid comes from the caller and links the choice to its group record.
     */
    fun toModifierChoiceRecord(
            modifierChoice: CatalogQuery.ModifierChoice,
            modifierGroupUuid: String
    ): ModifierChoiceEntity {

        // markupPriceValue is read from price and basePriceValue from basePrice; only basePrice
        // supplies the unit.
        return ModifierChoiceEntity(
            modifierChoiceUuid = modifierChoice.id,
            name = modifierChoice.name,
            description = modifierChoice.description,
            basePriceValue = modifierChoice.basePrice.value.toString(),
            markupPriceValue = modifierChoice.price.value.toString(),
            priceUnit = modifierChoice.basePrice.unit.toString(),
            availability = AvailabilityMapper.availabilityOfChoice(modifierChoice),
            priority = modifierChoice.priority,
            modifierGroupUuid = modifierGroupUuid
        )
    }

    fun toModifierGroupRecord(modifierGroup: CatalogQuery.ModifierGroup1): ModifierGroupEntity {


        val productUuids: MutableList<String> = arrayListOf()

        modifierGroup.productModifiers.forEach {
            productUuids.add(it.product.id)
        }

        // Null when there is no parent choice, otherwise a one-element list.
        val parentIds = modifierGroup.parentChoice?.let {
            listOf(it.id)
        }

        val choiceIds = modifierGroup.modifierChoices.map {
            it.id
        }

        // A missing maxAllowed falls back to the number of choices, so a group with 4 choices and
        // no limit allows 4.
        return ModifierGroupEntity(
            modifierGroupUuid = modifierGroup.id,
            name = modifierGroup.name,
            description = modifierGroup.description,
            minAllowed = modifierGroup.minAllowed,
            maxAllowed = modifierGroup.maxAllowed ?: choiceIds.size,
            parentChoiceUuids = parentIds,
            modifierChoiceUuids = choiceIds,
            associatedProductUuids = productUuids
        )
    }

    fun toProductRecord(product: CatalogQuery.Product, categoryUuid: String): ProductEntity {

        val modGroups: MutableList<String> = arrayListOf()

        // Collects the uuid of each attached modifier group, in query order.
        product.productModifiers.forEach {
            modGroups.add(it.modifierGroup.id)
        }

        // Image and thumbnail are null when there is no photo, and null tags are dropped.
        return ProductEntity(
            productUuid = product.id,
            name = product.name,
            description = product.description,
            basePriceValue = product.basePrice.value.toString(),
            markupPriceValue = product.price.value.toString(),
            priceUnit = product.basePrice.unit.toString(),
            imageUrl = product.photo?.imageUrl,
            thumbnailImageUrl =  product.photo?.variant,
            deliveryTags = product.tags.filterNotNull(),
            availability = AvailabilityMapper.availabilityOfProduct(product),
            categoryUuid = categoryUuid,
            productModifierGroupUuids = modGroups
            )
    }
}
