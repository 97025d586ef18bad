package com.jalnolin.android.merchant.storemenu.mapper

import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.catalog.CatalogQuery

object CatalogMapper {

        /**
         * Copies the category id, name and priority.
         */
        fun toCategoryRecord(category: CatalogQuery.Category2): CategoryEntity {
            return CategoryEntity(
                uuid = category.categoryId,
                name = category.name,
                priority = category.priority
            )
        }


    /**
     * Prices are stored as amount strings. The currency code comes from basePrice only, and the
     * markup price is assumed to use the same currency.
     */
    fun toModifierChoiceRecord(
            modifierChoice: CatalogQuery.ModifierChoice2,
            modifierGroupUuid: String
    ): ModifierChoiceEntity {

        return ModifierChoiceEntity(
            uuid = modifierChoice.modifierChoiceId,
            name = modifierChoice.name,
            description = modifierChoice.description,
            currencyFormatted = modifierChoice.basePrice.amount.toString(),
            markupPriceCurrencyFormatted = modifierChoice.price.amount.toString(),
            currencyCode = modifierChoice.basePrice.currencyCode.toString(),
            availability = AvailabilityMapper.availabilityOfChoice(modifierChoice),
            priority = modifierChoice.priority,
            modifierGroupUuid = modifierGroupUuid
        )
    }

    fun toModifierGroupRecord(modifierGroup: CatalogQuery.ModifierGroupDetail): ModifierGroupEntity {


        val productUuids: MutableList<String> = arrayListOf()

        // Product ids keep the order of productModifiers. Duplicates are not removed.
        modifierGroup.productModifiers.forEach {
            productUuids.add(it.product.productId)
        }

        // Null when the group has no parent choice, otherwise a list with one id.
        val parentIds = modifierGroup.parentChoice?.let {
            listOf(it.parentChoiceId)
        }

        val choiceIds = modifierGroup.modifierChoices.map {
            it.modifierChoiceId
        }

        return ModifierGroupEntity(
            uuid = modifierGroup.modifierGroupId,
            name = modifierGroup.name,
            description = modifierGroup.description,
            minChoices = modifierGroup.minAllowed,
            maxChoices = modifierGroup.maxAllowed ?: choiceIds.size,
            parentChoiceIds = parentIds,
            modifierChoices = choiceIds,
            productUuids = productUuids
        )
    }

    fun toProductRecord(product: CatalogQuery.Product2, categoryUuid: String): ProductEntity {

        val modGroups: MutableList<String> = arrayListOf()

        // Modifier group ids keep the order of productModifiers.
        product.productModifiers.forEach {
            modGroups.add(it.modifierGroup.modifierGroupId)
        }

        return ProductEntity(
            uuid = product.productId,
            productName = product.name,
            description = product.description,
            currencyFormatted = product.basePrice.amount.toString(),
            markupPriceCurrencyFormatted = product.price.amount.toString(),
            currencyCode = product.basePrice.currencyCode.toString(),
            imageUrl = product.photo?.imageUrl,
            imageVariants =  product.photo?.variant,
            tags = product.tags,
            availability = AvailabilityMapper.availabilityOfProduct(product),
            categoryUuid = categoryUuid,
            modifierGroupIds = modGroups
            )
    }
}
