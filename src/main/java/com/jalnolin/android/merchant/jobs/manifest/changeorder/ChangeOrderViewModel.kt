/*
 * Loads store-menu data through StoreMenuRepository and turns it into ChangeOrderAdapterItemData
 * lists for the change-order screen. loadChangeOrderList builds a category-and-product list,
 * onProductSelected builds a product header followed by its modifier groups and choices, and
 * loadCategories computes per-product choice counts. Each result is wrapped in Event and Result
 * and set on one of three private MutableLiveData fields, exposed read-only. The two load methods
 * reload the menu, then read categories without modifier groups, and turn any error into a
 * Result.error with a fixed message; product selection reads the repository synchronously and
 * posts nothing when the product is unknown.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.base.BaseViewModel
import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.jobs.OrderItemTemplate
import com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder.ChangeOrderAdapterItemData
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.storemenu.ModifierChoiceEntityWrapper
import com.jalnolin.android.merchant.storemenu.ModifierGroupEntityWrapper
import com.jalnolin.android.merchant.storemenu.ProductEntityWrapper
import com.jalnolin.android.merchant.storemenu.StoreMenuRepository
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import io.reactivex.schedulers.Schedulers

class ChangeOrderViewModel(
    private val storeMenuRepository: StoreMenuRepository
) : BaseViewModel() {

    /**
     * Shared by loadChangeOrderList and publishProductState, so the category list and a product's
     * modifier list reach the same observer.
     */
    private val changeOrderLiveData = MutableLiveData<Event<Result<OrderViewTypeChangeDataRequest>>>()
    private val orderItemTemplateLiveData = MutableLiveData<Event<OrderItemTemplate>>()
    /**
     * Holds choice counts keyed by product uuid, even though they are loaded by walking
     * categories.
     */
    private val itemCountLiveData = MutableLiveData<Event<Result<Map<String,Int>>>>()

    val changeOrderData: LiveData<Event<Result<OrderViewTypeChangeDataRequest>>>
        get() = changeOrderLiveData

    val orderItemTemplate: LiveData<Event<OrderItemTemplate>>
        get() = orderItemTemplateLiveData

    val itemCounts: LiveData<Event<Result<Map<String, Int>>>>
        get() = itemCountLiveData

    fun loadCategories() {
        // Each emission of loadMenu triggers a new categories read through flatMap; subscribeOn
        // moves the subscription onto the io scheduler.
        storeMenuRepository.loadMenu(true)
            .flatMap {
                storeMenuRepository.categoriesWithoutModifierGroups.toObservable()
            }
            .subscribeOn(Schedulers.io())
            .subscribe(object : ResponseObserver<List<CategoryEntity>>() {
                // Any failure becomes the same MerchantApiException; the original throwable is not
                // passed on.
                override fun onError(e: Throwable) {
                    itemCountLiveData.setOrPostValue(Event(Result.error(MerchantApiException("Could not request categories data"))))
                }

                override fun onNext(categories: List<CategoryEntity>) {
                    itemCountLiveData.setOrPostValue(Event(Result.success(countItemsByCategoryMap(categories))))
                }
            })
    }

    fun loadChangeOrderList(viewState: ChangeOrderViewState, title: String?) {
        // Same chain as loadCategories; only the shape of the result and the LiveData it lands on
        // differ.
        storeMenuRepository.loadMenu(true)
            .flatMap {
                storeMenuRepository.categoriesWithoutModifierGroups.toObservable()
            }
            .subscribeOn(Schedulers.io())
            .subscribe(object : ResponseObserver<List<CategoryEntity>>() {
                override fun onError(e: Throwable) {
                    changeOrderLiveData.setOrPostValue(Event(Result.error(MerchantApiException("Could not request categories data"))))
                }

                override fun onNext(categories: List<CategoryEntity>) {
                    // viewState and title decide whether a header row leads the list; see
                    // createProductItem.
                    val items = buildChangeOrderItems(categories, viewState, title)
                    changeOrderLiveData.setOrPostValue(
                        Event(Result.success(OrderViewTypeChangeDataRequest(items, viewState)))
                    )
                }
            })
    }

    fun postOrderItemTemplate(orderItemTemplate: OrderItemTemplate) {
        orderItemTemplateLiveData.setOrPostValue(Event(orderItemTemplate))
    }

    /**
     * Evaluates to null when the product is unknown, and in that case no event is posted.
     */
    fun onProductSelected(productUuid: String, viewState: ChangeOrderViewState, selectedItemIds: Set<String>?, title: String?) =
        findProduct(productUuid)?.let {
            publishProductState(it, viewState, selectedItemIds, title)
        }

    private fun publishProductState(product: ProductEntity, viewState: ChangeOrderViewState, selectedItemIds: Set<String>?, title: String?) {
        // Nothing is posted if productViews lacks the product, even when getProduct found it.
        storeMenuRepository.productViews[product.productUuid]?.let {
            val items = buildSelectionList(it, viewState, title, selectedItemIds)
            // Runs after buildSelectionList, so it sees the rows just built and marks matching
            // ones checked again while collecting their wrappers.
            val selectedModifierSet = collectSelectedItems(items, selectedItemIds)
            val productChoiceMappings = buildProductMappings(product)
            changeOrderLiveData.setOrPostValue(
                Event(
                    Result.success(
                        OrderViewTypeChangeDataRequest(items, viewState, it, selectedModifierSet, productChoiceMappings)
                    )
                )
            )
        }
    }

    private fun findProduct(productUuid: String): ProductEntity? {
        return storeMenuRepository.getProduct(productUuid)
    }

    /**
     * Maps each modifier choice to the group it belongs to; a product with no group uuids yields
     * an empty map.
     */
    private fun buildProductMappings(product: ProductEntity): MutableMap<ModifierChoiceEntity, ModifierGroupEntity> {
        val modifiers = mutableMapOf<ModifierChoiceEntity, ModifierGroupEntity>()
        product.productModifierGroupUuids?.let {
            fillModifierMap(modifiers, it)
        }
        return modifiers
    }

    private fun fillModifierMap(
        modifiers: MutableMap<ModifierChoiceEntity, ModifierGroupEntity>,
        uuids: List<String>
    ) {
        // Groups or choice lists the repository returns null for are skipped. If an equal choice
        // appears under two groups, the group visited later replaces the earlier one in the map.
        uuids.forEach { uuid ->
            storeMenuRepository.getModifierGroup(uuid)?.let { modifierGroup ->
                storeMenuRepository.getModifierChoices(uuid)?.let { choices ->
                    choices.forEach { choice ->
                        modifiers[choice] = modifierGroup
                        val nestedModifierGroupUuids = storeMenuRepository.getNestedModifierChoices(choice.modifierChoiceUuid).map { result ->
                            result.modifierGroupUuid
                        }
                        // Nested modifier groups are looked up but not added to the map
                        nestedModifierGroupUuids.isNotEmpty()
                    }
                }
            }
        }
    }

    /**
     * The header row comes first when createProductItem yields one, then the groups and their
     * choices at nesting level 0.
     */
    private fun buildSelectionList(product: ProductEntityWrapper, viewState: ChangeOrderViewState, title: String?, selectedItemIds: Set<String>?) : List<ChangeOrderAdapterItemData> {
        return mutableListOf<ChangeOrderAdapterItemData>().apply {
            createProductItem(product.productEntity, viewState, title)?.let {
                add(it)
            }
            appendItems(this, product.modifierGroups, selectedItemIds, 0)
        }
    }

    private fun buildChangeOrderItems(categories: List<CategoryEntity>, viewState: ChangeOrderViewState, title: String?): List<ChangeOrderAdapterItemData> {
        val items = mutableListOf<ChangeOrderAdapterItemData>()

        // product is null here, so only SELECTION_ADD_ITEM and SELECTION_REPLACE_ITEM get a header
        // row; the other states get none.
        createProductItem(null, viewState, title)?.let { productItem ->
            items.add(productItem)
        }
        // Each category row is followed by its products; only the last product in a category is
        // created with isChecked true, so with three products only index 2 is.
        categories.forEach { category ->
            items.add(ChangeOrderAdapterItemData(category = category))
            storeMenuRepository.getProductsForCategory(category.uuid)?.let { products ->
                products.forEachIndexed { index, product ->
                    items.add(
                        ChangeOrderAdapterItemData(
                            product = ProductEntityWrapper(product),
                            isChecked = index == (products.size - 1)
                        )
                    )
                }
            }
        }

        return items
    }

    private fun createProductItem(
        product: ProductEntity?,
        viewState: ChangeOrderViewState,
        title: String?
    ): ChangeOrderAdapterItemData? {
        // Add and replace selection states show the caller's title; the confirm and modifier
        // states show the product's name and markup price, or no row when product is null; any
        // other state gets no row.
        return when (viewState) {
            ChangeOrderViewState.SELECTION_ADD_ITEM,
            ChangeOrderViewState.SELECTION_REPLACE_ITEM -> ChangeOrderAdapterItemData(
                headerTitle = title
            )
            ChangeOrderViewState.CONFIRM_REPLACE_ITEM,
            ChangeOrderViewState.CONFIRM_ADD_ITEM,
            ChangeOrderViewState.SELECTION_MODIFY_ITEM,
            ChangeOrderViewState.SELECTION_REPLACE_MODIFIERS,
            ChangeOrderViewState.SELECTION_ADD_MODIFIERS ->
                product?.let {
                    ChangeOrderAdapterItemData(
                    headerTitle = it.name,
                    headerSubtitle = it.markupPrice.currencyString
                    )
                }
            else -> null
        }
    }

    /**
     * Each group row is followed by its choices. Choices in selectedItemIds start checked, and only
     * the last choice of each group keeps its divider.
     */
    private fun appendItems(items: MutableList<ChangeOrderAdapterItemData>, modifierGroups: MutableList<ModifierGroupEntityWrapper>, selectedItemIds: Set<String>?, nestingLevel: Int) {
        modifierGroups.forEach { group ->
            items.add(ChangeOrderAdapterItemData(modifierGroup = group, nestingLevel = nestingLevel))
            group.modifierChoices.forEachIndexed { index, choice ->
                val shouldCheck = selectedItemIds?.contains(choice.modifierChoiceEntity.modifierChoiceUuid) ?: false
                // For a group of 3 choices, indices 0 and 1 hide the divider and index 2 shows it.
                val shouldShowDivider = index == group.modifierChoices.size - 1
                items.add(
                    ChangeOrderAdapterItemData(
                        modifierChoice = choice,
                        isChecked = shouldCheck,
                        shouldHideDivider = !shouldShowDivider,
                        nestingLevel = nestingLevel
                    )
                )
            }
        }
    }

    /**
     * Returns the wrappers of choice rows whose uuid is in selectedItemIds; a null set returns an
     * empty set and leaves the rows untouched.
     */
    private fun collectSelectedItems(
        changeOrderItems: List<ChangeOrderAdapterItemData>,
        selectedItemIds: Set<String>?
    ): MutableSet<ModifierChoiceEntityWrapper> {
        val result = mutableSetOf<ModifierChoiceEntityWrapper>()
        selectedItemIds?.let { itemIds ->
            changeOrderItems.forEach {
                it.modifierChoice?.let { modifierChoice ->
                    if (itemIds.contains(modifierChoice.modifierChoiceEntity.modifierChoiceUuid)) {
                        it.isChecked = true
                        result.add(modifierChoice)
                    }
                }
            }
        }
        return result
    }

    /**
     * Counts, for every product of every category, the choices across all its modifier groups:
     * groups with 3 and 2 choices give 5. Missing group uuids or null choice lists add 0, and a
     * product listed in two categories is written twice, the later write replacing the earlier.
     */
    private fun countItemsByCategoryMap(categories: List<CategoryEntity>): Map<String, Int> {
        val itemCounts = mutableMapOf<String, Int>()
        categories.forEach {
            storeMenuRepository.getProductsForCategory(it.uuid)?.forEach { product ->
                var count = 0
                product.productModifierGroupUuids?.forEach { modifierUuid ->
                 count += storeMenuRepository.getModifierChoices(modifierUuid)?.size ?: 0
                }
                itemCounts[product.productUuid] = count
            }
        }
        return itemCounts
    }
}
