/*
 * Backs the store menu screens: it loads categories, products and modifier groups from the store
 * menu repository and sends price and availability edits back through it. Each load or update
 * publishes its outcome as a one-shot Event on a private MutableLiveData, which is exposed
 * read-only through a matching getter. Menu loads and edits run as RxJava streams subscribed on
 * the io scheduler and added to the shared disposables. Single-item lookups run synchronously on
 * the caller's thread. Every edit also reports success or failure to the analytics logger.
 */
package com.jalnolin.android.merchant.storemenu

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.Event
import io.reactivex.schedulers.Schedulers

class StoreMenuViewModel(app: Application) :
    DashboardViewModel(app) {
    companion object {
        /**
         * Kotlin treats Java's Class.getName() as a platform type, so the elvis gives the tag a
         * non-null String type.
         */
        private val TAG = StoreMenuViewModel::class.java.name ?: ""
    }

    /**
     * The cast throws ClassCastException unless the application object is a MerchantApplication;
     * injection runs at construction, before any load or update method can be called.
     */
    init {
        (app as MerchantApplication).appComponent.inject(this)
    }

    /**
     * Receives a loading state first, then one success or error per emission of loadProducts.
     */
    private val categoriesResult = MutableLiveData<Event<Result<List<CategoryEntity>>>>()

    /**
     * Carries a bare product list with no Result wrapper, so a failed lookup sends observers
     * nothing at all.
     */
    private val categoryProductsResult = MutableLiveData<Event<List<ProductEntity>>>()

    private val productUpdateResult = MutableLiveData<Event<Result<ProductEntity>>>()

    /**
     * Each item pairs a group with its categories, built by buildModifierGroups.
     */
    private val modifierGroupsResult = MutableLiveData<Event<Result<List<ModifierGroupAdapterItem>>>>()

    /**
     * Both modifier choice update methods post here, and on success they post the group passed in
     * by the caller, not an entity read back from the repository.
     */
    private val modifierGroupUpdateResult = MutableLiveData<Event<Result<ModifierGroupEntity>>>()

    /**
     * Shared by loadProduct and loadOrderItemProduct, so an observer cannot tell which call
     * produced a given event.
     */
    private val productResult = MutableLiveData<Event<Result<ProductEntity>>>()

    /**
     * Shared by loadModifierChoice and loadModifierChoiceFromOption.
     */
    private val modifierChoiceResult = MutableLiveData<Event<Result<ModifierChoiceEntity>>>()

    // Pairs each modifier group with the categories it belongs to
    private fun buildModifierGroups(modifierGroups: List<ModifierGroupEntity>): List<ModifierGroupAdapterItem> {

        // Output order matches the input order, and every group produces exactly one item; an
        // empty input gives an empty list.
        val items = mutableListOf<ModifierGroupAdapterItem>()

        for (modifierGroup in modifierGroups) {
            // One repository lookup per group; it runs inside the load's success callback, so it
            // runs on whatever thread delivers that result.
            val categories =
                storeMenuRepository.getCategoriesForModifierGroup(modifierGroup.modifierGroupUuid)
            items.add(
                ModifierGroupAdapterItem(
                    modifierGroup = modifierGroup,
                    modifierUsageCategories = categories ?: emptyList()
                )
            )

        }
        return items
    }

    fun loadOrderItemProduct(orderItem: OrderItem, currencyType: String) {
        // No null check or lookup here: the product is built from the order item and always posted
        // as a success.
        val product = storeMenuRepository.createProductFromOrderItem(orderItem, currencyType)
        productResult.setOrPostValue(Event(Result.success(product)))
    }

    fun loadProducts(onlyActiveItems: Boolean) {
        // The loading state is posted before the request starts, so observers can show progress
        // right away.
        categoriesResult.setOrPostValue(Event(Result.loading()))
        Log.d(TAG, "Loading Products")
        disposables.add(
            storeMenuRepository.loadMenu(onlyActiveItems)
                .flatMap {
                    // Each emission of loadMenu is replaced by a fresh read of the categories, so
                    // observers get the categories only after the menu load has emitted.
                    storeMenuRepository.categoriesWithoutModifierGroups.toObservable()
                }
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    categoriesResult.setOrPostValue(Event(Result.success(result)))
                    // An empty category list is still posted as a success; it is only reported to
                    // analytics as a failed catalog load.
                    if (result.isEmpty()) {
                        analyticsLogger.trackCatalogLoadFailed("Empty categories")
                    }
                }, { error ->
                    Log.e(TAG, "failed to load store products: ${error.message}")
                    // A null error message is passed through to MerchantApiException unchanged.
                    categoriesResult.setOrPostValue(
                        Event(
                            Result.error(
                                MerchantApiException(
                                    error.message
                                )
                            )
                        )
                    )
                    // When the error has no message, analytics gets the exception class name
                    // instead, for example "java.io.IOException: Unknown load categories error:".
                    analyticsLogger.trackCatalogLoadFailed(
                        error.message
                            ?: "${error::class.java.name}: Unknown load categories error:"
                    )
                })
        )
    }

    fun loadProductsByCategory(categoryUuid: String) {
        // Synchronous lookup on the caller's thread.
        val products = storeMenuRepository.getProductsForCategory(categoryUuid)
        products?.let {
            categoryProductsResult.setOrPostValue(Event(it))
        } ?: kotlin.run {
            // A null result is only logged; no event reaches categoryProductsResult, so observers
            // keep their last list.
            Log.e(
                TAG,
                "Failed to request products by category"
            )
        }
    }

    fun updateModifierChoiceAvailability(
        modifierGroup: ModifierGroupEntity,
        modifierChoice: ModifierChoiceEntity,
        newAvailability: StockStatus
    ) {
        // The builder is created before the request, so it records the choice's current
        // availability as the old value next to the new one.
        val eventBuilder = MenuEditEvent.MenuEditEventBuilder(
            modifierChoice.name,
            modifierChoice.modifierChoiceUuid,
            modifierChoice.markupPrice, true
        ).apply { withModifierAvailability(newAvailability.name, modifierChoice.availability.name) }
        disposables.add(
            storeMenuRepository.updateModifierChoiceAvailability(modifierChoice, newAvailability)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Log.i(TAG, "Modifier Choice availability update complete!")
                    // build() is called only in the callbacks, after the outcome is known.
                    analyticsLogger.trackModifierUpdateSuccess(eventBuilder.build())
                    modifierGroupUpdateResult.setOrPostValue(
                        Event(Result.success(modifierGroup))
                    )
                }, {
                    Log.i(
                        TAG,
                        "Modifier Choice availability update failed: ${it.message}"
                    )
                    // The failure reason is set before build(), so the failure event carries the
                    // error message.
                    eventBuilder.withFailureReason(it.message)
                    analyticsLogger.trackModifierUpdateFailure(eventBuilder.build())
                    modifierGroupUpdateResult.setOrPostValue(
                        Event(
                            Result.error(
                                MerchantApiException(
                                    it.message
                                )
                            )
                        )
                    )
                })
        )
    }

    fun updateModifierChoicePrice(
        modifierGroup: ModifierGroupEntity,
        modifierChoice: ModifierChoiceEntity,
        newPrice: CurrencyPrice
    ) {
        // Captures the pre-edit markupPrice as the old price, because the builder is made before
        // the update runs.
        val eventBuilder =
            MenuEditEvent.MenuEditEventBuilder(
                modifierChoice.name,
                modifierChoice.modifierChoiceUuid,
                modifierChoice.markupPrice, true)
                .apply { withModifierPrice(newPrice, modifierChoice.markupPrice) }
        disposables.add(
            storeMenuRepository.updateModifierChoicePrice(modifierChoice, newPrice)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Log.i(TAG, "Modifier Choice price update complete!")
                    modifierGroupUpdateResult.setOrPostValue(
                        Event(Result.success(modifierGroup))
                    )
                    analyticsLogger.trackModifierUpdateSuccess(eventBuilder.build())
                }, {
                    Log.e(
                        TAG,
                        "Failed to update the price:${it.message}"
                    )
                    // On failure the error is posted before the analytics event is built; the
                    // availability method does these two steps in the opposite order.
                    modifierGroupUpdateResult.setOrPostValue(
                        Event(
                            Result.error(
                                MerchantApiException(
                                    it.message
                                )
                            )
                        )
                    )
                    eventBuilder.withFailureReason(it.message)
                    analyticsLogger.trackModifierUpdateFailure(eventBuilder.build())
                })
        )
    }

    /**
     * Reads directly from the repository on the caller's thread; it publishes nothing and may
     * return null.
     */
    fun getModifierChoices(modifierGroupUuid: String): List<ModifierChoiceEntity>? {
        return storeMenuRepository.getModifierChoices(modifierGroupUuid)
    }

    fun loadModifierGroups() {
        // Same loading-then-result sequence as loadProducts, but for modifierGroupsResult.
        modifierGroupsResult.setOrPostValue(Event(Result.loading()))
        Log.d(TAG, "Loading Modifiers")
        disposables.add(
            storeMenuRepository.loadMenu(true)
                .flatMap {
                    // The menu is always loaded with true here, whatever filter the last
                    // loadProducts call used.
                    storeMenuRepository.getModifierGroups().toObservable()
                }
                .subscribeOn(Schedulers.io())
                .subscribe({ modifierGroups ->
                    modifierGroupsResult
                        .setOrPostValue(Event(Result.success(buildModifierGroups(modifierGroups))))
                    // As with categories, an empty list is posted as a success and only flagged to
                    // analytics.
                    if (modifierGroups.isEmpty()){
                        analyticsLogger.trackCatalogLoadFailed("Empty modifier groups")
                    }
                }, { error ->
                    Log.e(TAG, "Failed to load store modifiers: ${error.message}")
                    modifierGroupsResult.setOrPostValue(
                        Event(
                            Result.error(
                                MerchantApiException(
                                    error.message
                                )
                            )
                        )
                    )
                    // Falls back to the exception class name when the error has no message.
                    analyticsLogger.trackCatalogLoadFailed(
                        error.message
                            ?: "${error::class.java.name}: Unknown load modifier groups error: "
                    )
                })
        )
    }

    fun updateProductAvailability(product: ProductEntity, newAvailability: StockStatus) {
        // Product edits pass false as the builder's fourth argument, while modifier choice edits
        // pass true.
        val eventBuilder =
            MenuEditEvent.MenuEditEventBuilder(product.name, product.productUuid, product.markupPrice, false)
                .apply { withItemAvailability(newAvailability.name, product.availability.name) }
        disposables.add(
            storeMenuRepository.updateProductAvailability(product, newAvailability)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Log.i(TAG, "Item availability update complete!")
                    analyticsLogger.trackProductUpdateSuccess(eventBuilder.build())
                    // Posts the entity emitted by the repository, so observers see the product as
                    // the update returned it.
                    productUpdateResult.setOrPostValue(Event(Result.success(it)))
                }, {
                    Log.i(TAG, "Item availability update failed: ${it.message}")
                    eventBuilder.withFailureReason(it.message)
                    analyticsLogger.trackProductUpdateFailure(eventBuilder.build())
                    productUpdateResult.setOrPostValue(
                        Event(
                            Result.error(
                                MerchantApiException(
                                    it.message
                                )
                            )
                        )
                    )
                })
        )
    }

    fun updateProductPrice(product: ProductEntity, newPrice: CurrencyPrice) {
        // The old price comes from the product before the update, and the new price from the
        // argument.
        val eventBuilder =
            MenuEditEvent.MenuEditEventBuilder(product.name, product.productUuid, product.markupPrice, false)
                .apply { withItemPrice(newPrice, product.markupPrice) }
        disposables.add(
            storeMenuRepository.updateProductPrice(product, newPrice)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Log.i(TAG, "Item price update complete!")
                    analyticsLogger.trackProductUpdateSuccess(eventBuilder.build())
                    // Shares productUpdateResult with updateProductAvailability, so one observer
                    // handles both kinds of edit.
                    productUpdateResult.setOrPostValue(Event(Result.success(it)))
                }, {
                    Log.i(TAG, "Item price update failed: ${it.message}")
                    eventBuilder.withFailureReason(it.message)
                    analyticsLogger.trackProductUpdateFailure(eventBuilder.build())
                    productUpdateResult.setOrPostValue(
                        Event(
                            Result.error(
                                MerchantApiException(
                                    it.message
                                )
                            )
                        )
                    )
                })
        )
    }

    fun getCategoriesLiveData(): LiveData<Event<Result<List<CategoryEntity>>>> {
        return categoriesResult
    }

    fun getModifierGroupUpdateLiveData(): LiveData<Event<Result<ModifierGroupEntity>>> =
        modifierGroupUpdateResult

    fun loadModifierChoice(modifierChoiceUuid: String) {
        // Synchronous lookup; a missing choice becomes an error event instead of being dropped.
        val modifierChoice = storeMenuRepository.getModifierChoice(modifierChoiceUuid)
        modifierChoice?.let {
            modifierChoiceResult.setOrPostValue(Event(Result.success(it)))
        } ?: kotlin.run {
            // The message includes the requested id, for example "Could not fetch
            // modifierChoiceUuid: abc" for the id "abc".
            modifierChoiceResult.setOrPostValue(
                Event(
                    Result.error(
                        MerchantApiException("Could not fetch modifierChoiceUuid: $modifierChoiceUuid")
                    )
                )
            )
        }
    }

    fun getModifierChoiceLiveData(): LiveData<Event<Result<ModifierChoiceEntity>>> =
        modifierChoiceResult

    fun getModifierGroupsLiveData(): LiveData<Event<Result<List<ModifierGroupAdapterItem>>>> =
        modifierGroupsResult

    fun loadProduct(productUuid: String) {
        // A missing product posts an error naming the productUuid, unlike loadProductsByCategory,
        // which only logs.
        val product = storeMenuRepository.getProduct(productUuid)
        product?.let {
            productResult.setOrPostValue(Event(Result.success(it)))
        } ?: kotlin.run {
            productResult.setOrPostValue(
                Event(
                    Result.error(
                        MerchantApiException("Could not fetch productUuid: $productUuid")
                    )
                )
            )
        }
    }

    fun getProductLiveData(): LiveData<Event<Result<ProductEntity>>> {
        return productResult
    }

    fun getProductUpdateLiveData(): LiveData<Event<Result<ProductEntity>>> {
        return productUpdateResult
    }

    fun getCategoryProductsLiveData(): LiveData<Event<List<ProductEntity>>> {
        return categoryProductsResult
    }

    fun loadModifierChoiceFromOption(
        option: OrderItem.OptionGroup.Option,
        currencyType: String
    ) {
        // Like loadOrderItemProduct, this builds the choice from order data and always posts a
        // success, with no repository lookup for an existing entity.
        val modifierChoice =
            storeMenuRepository.createModifierChoiceFromOption(option, currencyType)
        modifierChoiceResult.setOrPostValue(Event(Result.success(modifierChoice)))
    }
}
