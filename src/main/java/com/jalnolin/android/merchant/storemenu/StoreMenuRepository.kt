/*
 * Holds the store menu in in-memory uuid indexes and StoreMenuDao tables, and sends stock and
 * price changes to the server. loadMenu chooses a backend with VariantStore.placeOnCatalogApi().
 * fetchCatalogMenu passes one GraphQL catalog to storeKnapsackMenu, while fetchKnapsackMenu zips
 * three REST lists into a KnapsackInfo for storeCatalogMenu. Both store methods call resetCache,
 * refill the indexes, build productViews, then zip four table inserts on the single scheduler.
 * Update methods dispatch on the same flag and write successes to the database and cache. Batch
 * updates track requests in pendingUpdatesByUuid and report failures as Issues.
 */
package com.jalnolin.android.merchant.storemenu

import android.app.Application
import android.util.Log
import androidx.collection.SimpleArrayMap
import com.apollographql.apollo.api.Input
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.base.models.menu.Availability
import com.jalnolin.android.merchant.base.models.menu.AvailabilityUpdate
import com.jalnolin.android.merchant.base.models.menu.Category
import com.jalnolin.android.merchant.base.models.menu.InventoryUpdate
import com.jalnolin.android.merchant.base.models.menu.ModifierChoiceSku
import com.jalnolin.android.merchant.base.models.menu.ModifierGroup
import com.jalnolin.android.merchant.base.models.menu.Product
import com.jalnolin.android.merchant.base.models.menu.Sku
import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.datastore.StoreMenuDao
import com.jalnolin.android.merchant.catalog.CatalogQuery
import com.jalnolin.android.merchant.catalog.CatalogQuery.Catalog
import com.jalnolin.android.merchant.graphql.input.CurrencyInput
import com.jalnolin.android.merchant.graphql.input.UpdateModifierChoiceInput
import com.jalnolin.android.merchant.graphql.input.UpdateProductInput
import com.jalnolin.android.merchant.network.api.AuthRepository
import com.jalnolin.android.merchant.network.api.GraphqlApi
import com.jalnolin.android.merchant.network.api.MenuRepository
import com.jalnolin.android.merchant.network2.NetworkPreData
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.service.model.PhotoResizeRequest
import com.jalnolin.android.merchant.service.model.exception.InvalidKnapsackProductException
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.service.util.ApiErrors
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.storemenu.mapper.AvailabilityMapper as CatalogAvailabilityMapper
import com.jalnolin.android.merchant.storemenu.mapper.CatalogMapper
import com.jalnolin.android.merchant.storemenu.mapper2.AvailabilityMapper
import com.jalnolin.android.merchant.storemenu.mapper2.KnapsackInfo
import com.jalnolin.android.merchant.storemenu.mapper2.MenuMapper
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.util.ValidationUtil
import com.jalnolin.android.merchant.variant.VariantStore
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The repository to persist, sync and manage the store products/modifiers catalog
 */
class StoreMenuRepository
constructor(
        private val authService: AuthRepository,
        appContext: Application,
        private val catalogService: GraphqlApi,
        private val placeManager: PlaceRepository,
        private val productsService: MenuRepository,
        private val storeMenuDao: StoreMenuDao) {

    // Category uuid to its products, filled by addProduct; whether it is empty also decides
    // isCacheValid and which categories categoriesWithoutModifierGroups keeps.
    private val productsByCategory: SimpleArrayMap<String, MutableList<ProductEntity>>
    // Held by addProduct and by getProductsForCategory while it sorts a list in place; other reads
    // of the product maps do not take it.
    private val productLock: ReentrantLock
    // Taken only inside addModifierChoiceToGroup.
    private val modifierLock: ReentrantLock
    // Gathers the table-wipe subscriptions that resetCache starts.
    private val compositeDisposable: CompositeDisposable

    // Product uuid to entity; buildProductViews walks its values, and updateCatalogProducts looks
    // requests up here.
    private val productsByUuid: HashMap<String, ProductEntity>
    // Choice uuid to entity; the batch choice updates look requests up here by their productUuid.
    private val modifierChoicesByUuid: SimpleArrayMap<String, ModifierChoiceEntity>
    private val modifierGroupsByUuid: SimpleArrayMap<String, ModifierGroupEntity>
    // Group uuid to its choices, with no repeated choice uuid in one list; replaceModifierChoice
    // swaps entries in place.
    private val modifierChoicesByGroup: SimpleArrayMap<String, MutableList<ModifierChoiceEntity>>
    // Group uuid to the categories whose products use that group.
    private val categoriesByModifierGroup: SimpleArrayMap<String, MutableList<CategoryEntity>>
    // Parent choice uuid to the modifier groups nested under that choice, built from each group's
    // parentChoiceUuids.
    private val nestedModifierChoicesByUuid: SimpleArrayMap<String, MutableList<ModifierGroupEntity>>

    // Filled only by storeCatalogMenu, which passes SKUs; after storeKnapsackMenu this map and
    // modifierChoiceSkusMap stay empty.
    private val productSkusMap: SimpleArrayMap<String, List<Sku>>
    private val modifierChoiceSkusMap: SimpleArrayMap<String, List<ModifierChoiceSku>>
    // Keyed by product uuid, modifier choice uuid or SKU uuid, depending on which batch update
    // added the entry. Each response removes its own entry. resetCache leaves this map alone; only
    // clearPendingUpdates empties it all.
    private val pendingUpdatesByUuid: HashMap<String, StoreMenuItemIssue>

    // Product uuid to the product's wrapper tree. Insertion order follows productsByUuid's
    // iteration, which HashMap does not tie to menu order.
    val productViews: MutableMap<String, ProductEntityWrapper>

    // When true, fetchKnapsackMenu skips the three requests and stores an empty menu.
    private var menuSynced: Boolean = false
    // Wall-clock millis of the last fetched catalog; -1 means none, and then now minus -1 is far
    // past the 8 h window, so isCacheValid fails.
    private var lastSyncTime = -1L

    init {
        this.compositeDisposable = CompositeDisposable()
        this.productLock = ReentrantLock()
        this.modifierLock = ReentrantLock()
        this.productViews = LinkedHashMap()

        this.productsByCategory = SimpleArrayMap()
        this.productSkusMap = SimpleArrayMap()
        this.modifierChoiceSkusMap = SimpleArrayMap()
        this.pendingUpdatesByUuid = HashMap()

        this.productsByUuid = HashMap()
        this.modifierGroupsByUuid = SimpleArrayMap()
        this.modifierChoicesByUuid = SimpleArrayMap()
        this.modifierChoicesByGroup = SimpleArrayMap()
        this.categoriesByModifierGroup = SimpleArrayMap()
        this.nestedModifierChoicesByUuid = SimpleArrayMap()
    }

    // Indexes a choice by uuid and appends it to its group's list. A repeated uuid replaces the
    // by-uuid entry, but the group list keeps the first copy.
    private fun addModifierChoiceToGroup(modifierGroupUuid: String, modifierChoice: ModifierChoiceEntity, skus: List<ModifierChoiceSku>? = null) {
        modifierLock.withLock {
            modifierChoicesByUuid.put(modifierChoice.modifierChoiceUuid, modifierChoice)

            // An existing list is appended to in place, and a missing group gets a new one-element
            // list; the put below stores either one.
            val modifierChoices = modifierChoicesByGroup[modifierGroupUuid]?.apply {
                if (none { it.modifierChoiceUuid == modifierChoice.modifierChoiceUuid }) {
                    add(modifierChoice)
                }
            } ?: mutableListOf(modifierChoice)
            modifierChoicesByGroup.put(modifierGroupUuid, modifierChoices)

            // A null skus leaves any SKUs already stored for the choice in place.
            skus?.let {
                modifierChoiceSkusMap.put(modifierChoice.modifierChoiceUuid, skus)
            }
        }
    }

    // Swaps the cached copy in the choice's group list for the given entity. It returns the index,
    // -1 if the choice is not in that list, or null if the group is unknown. Only
    // modifierChoicesByGroup changes.
    private fun replaceModifierChoice(modifierChoice: ModifierChoiceEntity): Int? {
        return modifierChoicesByGroup[modifierChoice.modifierGroupUuid]?.let {
            val index = it.indexOfFirst { it.modifierChoiceUuid == modifierChoice.modifierChoiceUuid }
            if (index >= 0) {
                it[index] = modifierChoice
            }
            index
        }
    }

    // Adds the group under each of its parent choice uuids, skipping a parent list that already
    // holds that group uuid. For example, a group with parents c1 and c2 appears in both lists,
    // and a null parentChoiceUuids adds nothing.
    private fun addNestedModifierChoices(group: ModifierGroupEntity) =
        group.parentChoiceUuids?.forEach {
            nestedModifierChoicesByUuid[it]?.apply {
                if (none { nested -> nested.modifierGroupUuid == group.modifierGroupUuid }) {
                    add(group)
                }
            } ?: mutableListOf(group).also { parent ->
                nestedModifierChoicesByUuid.put(it, parent)
            }
        }

    // Used on the REST path; it gathers the categories of the group's products, matched by uuid
    // against the given list. The result replaces any earlier entry for the group rather than
    // merging with it.
    private fun linkCategoriesToModifierGroup(
            group: ModifierGroup,
            categories: MutableList<CategoryEntity>
    ): MutableList<CategoryEntity>? {
        group.uuid?.let { groupId ->
            val groupCategories = mutableListOf<CategoryEntity>().also { list ->
                group.products?.forEach { product ->
                    product.category?.categoryUuid?.let { categoryUuid ->
                        val category = categories.firstOrNull { category -> category.uuid == categoryUuid }
                        if (category != null) {
                            list.add(category)
                        } else {
                            // Products whose category uuid matches nothing are logged and left
                            // out; products with no category are skipped silently.
                            Log.i(TAG, "product has no match: $product")
                        }
                    }
                }
            }
            // distinct drops a category reached through several products. SimpleArrayMap.put
            // returns the list it replaced, or null, not the new list, and callers ignore it.
            return categoriesByModifierGroup.put(groupId, groupCategories.distinct().toMutableList())
        }
        return null
    }

    // Used on the GraphQL path; it merges each product's category into the group's entry, adding a
    // category only once. Two products in one category yield one entry. Products whose category is
    // not in the list add nothing, and map is used only for its side effects.
    private fun linkProductCategories(
            group: CatalogQuery.ModifierGroup1,
            categories: MutableList<CategoryEntity>
    ) =
            group.productModifiers.map { productModifier ->
                val category = categories.firstOrNull { category ->
                    category.uuid == productModifier.product.category.id
                }
                if (category != null) {
                    val productGroups = categoriesByModifierGroup[group.id]
                    if (productGroups != null) {
                        if (!productGroups.contains(category)) {
                            productGroups.add(category)
                        }
                    } else {
                        categoriesByModifierGroup.put(group.id, mutableListOf(category))
                    }
                }
            }

    // Needs every product, group, choice and nesting link indexed first, so both store methods
    // call it last. Each call builds fresh wrappers and replaces any view with the same product
    // uuid.
    private fun buildProductViews() {
        productsByUuid.values.forEach { product ->
            ProductEntityWrapper(product).apply {
                // Group uuids missing from modifierGroupsByUuid are dropped, and a null uuid list
                // gives the product no groups.
                product.productModifierGroupUuids?.mapNotNull {
                    modifierGroupsByUuid[it]
                }?.forEach { group ->
                    ModifierGroupEntityWrapper(group).apply {
                        attachModifierChoices(this)
                    }.also { modifierGroup ->
                        modifierGroups.add(modifierGroup)
                    }
                }
            }.also { productView ->
                productViews.put(product.productUuid, productView)
            }
        }
    }

    // Indexes a product by uuid and by category under productLock. A repeated uuid replaces the
    // by-uuid entry, but the category list keeps the first copy.
    private fun addProduct(product: ProductEntity, skus: List<Sku>? = null) {
        productLock.withLock {
            productsByUuid.put(product.productUuid, product)

            // Unlike addModifierChoiceToGroup, the map is written only when a new category list is
            // made.
            productsByCategory[product.categoryUuid]?.apply {
                if (none { it.productUuid == product.productUuid }) {
                    add(product)
                }
            } ?: mutableListOf(product)
                    .also { productsByCategory.put(product.categoryUuid, it) }

            skus?.let {
                productSkusMap.put(product.productUuid, it)
            }
        }
    }

    // The in-memory indexes are cleared at once, while the table wipe runs later on the single
    // scheduler, before the inserts that follow it there; its subscription is held by
    // compositeDisposable. pendingUpdatesByUuid is not cleared here.
    private fun resetCache() {
        categoriesByModifierGroup.clear()
        modifierChoicesByGroup.clear()

        productSkusMap.clear()
        modifierChoiceSkusMap.clear()

        productsByUuid.clear()
        productsByCategory.clear()

        modifierGroupsByUuid.clear()
        modifierChoicesByUuid.clear()
        nestedModifierChoicesByUuid.clear()

        productViews.clear()

        compositeDisposable.add(
                storeMenuDao.clearAllTables()
                        .subscribeOn(Schedulers.single())
                        .subscribe(OnDeleteSuccessAction, OnDeleteErrorConsumer)
        )
    }

    // Both the reset stamp and the cleared product map make the next loadMenu(true) fetch again.
    fun invalidateCache() {
        lastSyncTime = -1L
        resetCache()
    }

    fun refreshMenu(): Observable<Boolean> {
        return loadMenu(false)
    }

    /**
     * Stored categories that have at least one product, sorted.
     */
    val categoriesWithoutModifierGroups: Single<List<CategoryEntity>>
        get() = storeMenuDao.getCategories()
                .map { categoryList ->
                    categoryList.filter { category ->
                        val products = productsByCategory[category.uuid]
                        // Reads the in-memory map, so before a load, or right after a reset, every
                        // stored category is filtered out.
                        !products.isNullOrEmpty()
                    }
                }
                .map(CategorySorter)

    // Only the two modifier-choice out-of-stock issue types change the result; a null, unknown or
    // other key gives AVAILABLE.
    private fun getAvailabilityForIssueKey(key: String?): Availability {
        var availability = Availability.AVAILABLE
        val issueType = IssueType.getIssueTypeFromKey(key)
        if (issueType != null) {
            availability = when (issueType) {
                IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM -> Availability.PERMANENTLY_UNAVAILABLE
                IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP -> Availability.SOLD_OUT_TODAY
                else -> Availability.AVAILABLE
            }
        }
        return availability
    }

    // Wraps availability and price for one SKU at one place. A null isAvailable throws, and inside
    // a flatMap that ends the surrounding stream with the error.
    private fun createAvailabilityInventoryUpdate(placeUuid: String, skuUuid: String, availability: Availability, price: BigDecimal): InventoryUpdate {
        val availabilityUpdate = AvailabilityUpdate(availability, placeUuid)
        val available = availabilityUpdate.isAvailable

        if (available == null) {
            throw Exception("Invalid Available")
        }

        return InventoryUpdate.create(price, null, skuUuid, placeUuid, available, availabilityUpdate.nixedUntil)
    }

    // A getter, so each read makes a new, empty KnapsackInfo.
    private val emptyMenu: KnapsackInfo
        get() = KnapsackInfo(emptyList(), emptyList(), emptyList())

    fun getModifierChoice(modifierChoiceUuid: String): ModifierChoiceEntity? {
        return modifierChoicesByUuid[modifierChoiceUuid]
    }

    // Turns an option issue into a GraphQL choice update. The two out-of-stock types set stock
    // status; a wrong price sends ValidationUtil.removePercentage of the requested price and the
    // choice's totalPrice as the base price, in the choice's own unit. Any other type returns
    // null, which the caller logs and skips.
    private fun buildModifierUpdateRequest(updateRequest: OptionIssueItem, modifierChoice: ModifierChoiceEntity): UpdateModifierChoiceInput? {
        return when (IssueType.getIssueTypeFromKey(updateRequest.issue.type)) {
            IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM -> {
                CatalogAvailabilityMapper.toModifierChoiceInput(
                        updateRequest.productUuid, StockStatus.OUT_OF_STOCK_PERMANENTLY
                )
            }
            IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP -> {
                CatalogAvailabilityMapper.toModifierChoiceInput(
                        updateRequest.productUuid, StockStatus.OUT_OF_STOCK_TODAY
                )
            }
            IssueType.MODIFIER_CHOICE_PRICE_WRONG -> {
                val price = ValidationUtil.removePercentage(updateRequest.priceValue, modifierChoice.totalPrice)
                val currency = Input.optional<Any>(modifierChoice.priceUnit)
                val basePrice = Input.optional(CurrencyInput(currency, price))

                UpdateModifierChoiceInput(
                        basePrice = basePrice,
                        id = updateRequest.productUuid
                )
            }
            else -> null
        }
    }

    // Returns the live cached list, so changes by the caller change the cache.
    fun getModifierChoices(modifierGroupUuid: String): List<ModifierChoiceEntity>? {
        return modifierChoicesByGroup[modifierGroupUuid]
    }

    fun getModifierGroup(modifierGroupUuid: String): ModifierGroupEntity? {
        return modifierGroupsByUuid[modifierGroupUuid]
    }

    fun getCategoriesForModifierGroup(modifierGroupUuid: String) =
            categoriesByModifierGroup[modifierGroupUuid]

    fun getModifierGroups(): Single<List<ModifierGroupEntity>> {
        return storeMenuDao.getModifierGroups()
    }

    // A choice with no nested groups gets a new empty list, so adding to it stores nothing.
    fun getNestedModifierChoices(modifierChoiceUuid: String): MutableList<ModifierGroupEntity> {
        return nestedModifierChoicesByUuid[modifierChoiceUuid] ?: mutableListOf()
    }

    fun getProduct(productUuid: String): ProductEntity? {
        return productsByUuid[productUuid]
    }

    fun getProductSkus(productUuid: String): List<Sku>? {
        return productSkusMap[productUuid]
    }

    // Returns the live map, not a copy.
    fun getProductSkusMap() : SimpleArrayMap<String, List<Sku>> {
        return productSkusMap
    }

    // Sorts the stored list in place with ProductComparator under productLock, so every holder of
    // that list sees the new order; lists of 0 or 1 items are left alone.
    fun getProductsForCategory(categoryUuid: String): MutableList<ProductEntity>? {
        return productLock.withLock {
            val products = productsByCategory[categoryUuid]
            if (products != null && products.size > 1) {
                products.sortWith(ProductComparator)
            }
            products
        }
    }

    /**
     * Builds the choice views of a modifier group, recursing into nested modifier groups.
     */
    private fun attachModifierChoices(group: ModifierGroupEntityWrapper): Unit? =
        modifierChoicesByGroup[group.modifierGroupEntity.modifierGroupUuid]?.forEach { modifierChoice ->
            val choiceView = ModifierChoiceEntityWrapper(modifierChoice)
            // The nesting must be acyclic: a group reachable from one of its own choices would
            // recurse until the stack overflows.
            nestedModifierChoicesByUuid[modifierChoice.modifierChoiceUuid]?.forEach { nestedGroup ->
                val nestedGroupView = ModifierGroupEntityWrapper(nestedGroup)
                attachModifierChoices(nestedGroupView)
                choiceView.nestedModifiers.add(nestedGroupView)
            }
            group.modifierChoices.add(choiceView)
        }

    // Stores a GraphQL catalog. resetCache runs first so its table wipe is queued on the single
    // scheduler before the inserts below. Categories are built before modifier groups because
    // linkProductCategories matches against that list.
    private fun storeKnapsackMenu(catalog: Catalog): Observable<Boolean> {
        resetCache()

        val categoryEntities = ArrayList<CategoryEntity>()
        val productEntities = ArrayList<ProductEntity>()
        val modifierGroupEntities = ArrayList<ModifierGroupEntity>()
        val modifierChoiceEntities = ArrayList<ModifierChoiceEntity>()

        catalog.categories.forEach { category ->
            CatalogMapper.toCategoryRecord(category).also {
                categoryEntities.add(it)
            }

            category.products.forEach { product ->
                product?.let {
                    CatalogMapper.toProductRecord(product, category.id).apply {
                        addProduct(this)
                        productEntities.add(this)
                    }
                }
            }
        }

        catalog.modifierGroups.forEach { group ->
            linkProductCategories(group, categoryEntities)
            CatalogMapper.toModifierGroupRecord(group).also {
                modifierGroupsByUuid.put(it.modifierGroupUuid, it)
                modifierGroupEntities.add(it)
                addNestedModifierChoices(it)
            }

            group.modifierChoices.forEach { modifierChoice ->
                CatalogMapper.toModifierChoiceRecord(modifierChoice, group.id).apply {
                    // No SKUs are passed here, so this path leaves both SKU maps empty.
                    addModifierChoiceToGroup(group.id, this)
                    modifierChoiceEntities.add(this)
                }
            }
        }
        // Runs after all four indexes are filled, so every wrapper sees its groups and nested
        // choices.
        buildProductViews()

        // The four inserts run only when the caller subscribes. Schedulers.single() is one thread,
        // so they run one after another after the wipe. zip emits a single true once each insert
        // has emitted, and any insert error fails the whole result.
        return Observable.zip(
                storeMenuDao.insertCategories(categoryEntities).toObservable().subscribeOn(Schedulers.single()),
                storeMenuDao.insertProducts(productEntities).toObservable().subscribeOn(Schedulers.single()),
                storeMenuDao.insertModifierGroups(modifierGroupEntities).toObservable().subscribeOn(Schedulers.single()),
                storeMenuDao.insertModifierChoices(modifierChoiceEntities).toObservable().subscribeOn(Schedulers.single()),
                Function4 { _, _, _, _ -> true }
        )
    }


    // Stores the three REST lists in the same steps as storeKnapsackMenu, and also records each
    // product's and choice's SKUs for the later availability and price patches.
    private fun storeCatalogMenu(menuRecord: KnapsackInfo): Observable<Boolean> {
        resetCache()

        val categories = ArrayList<CategoryEntity>()
        menuRecord.categories.forEach { category ->
            MenuMapper.toStoreCategory(category).also { categories.add(it) }
        }

        val products = ArrayList<ProductEntity>()
        menuRecord.products.forEach { product ->
            MenuMapper.toProductItem(product).apply {
                addProduct(this, product.skus)
                products.add(this)
            }
        }

        // Modifier Groups
        val choices = ArrayList<ModifierChoiceEntity>()
        val groups = ArrayList<ModifierGroupEntity>()
        menuRecord.modifierGroups
                .forEach { modifierGroup ->
                    linkCategoriesToModifierGroup(modifierGroup, categories)

                    MenuMapper.toModifierGroupItem(modifierGroup).also { modifierGroupEntity ->
                        modifierGroupsByUuid.put(modifierGroupEntity.modifierGroupUuid, modifierGroupEntity)
                        groups.add(modifierGroupEntity)
                        addNestedModifierChoices(modifierGroupEntity)
                    }

                    modifierGroup.modifierChoices?.forEach { modifierChoice ->
                        modifierGroup.uuid?.let {
                            val modifierChoiceEntity = MenuMapper.toModifierChoiceItem(it, modifierChoice)
                            choices.add(modifierChoiceEntity)
                            addModifierChoiceToGroup(it, modifierChoiceEntity, modifierChoice.skus)
                        }
                    }
                }

        buildProductViews()

        return Observable.zip(
                storeMenuDao.insertCategories(categories).toObservable().subscribeOn(Schedulers.single()),
                storeMenuDao.insertProducts(products).toObservable().subscribeOn(Schedulers.single()),
                storeMenuDao.insertModifierGroups(groups).toObservable().subscribeOn(Schedulers.single()),
                storeMenuDao.insertModifierChoices(choices).toObservable().subscribeOn(Schedulers.single()),
                Function4 { _, _, _, _ -> true }
        )
    }

    // True only within 8 h of the last stamp and while some product is indexed. For example, a
    // sync at T is still valid at T+7h and not at T+8h, and a menu with no products is fetched
    // again on every call.
    private fun isCacheValid() = System.currentTimeMillis() - lastSyncTime < CACHE_DURATION_MILLIS && !productsByCategory.isEmpty

    // Both backends need the option's product uuid; only the REST backend also needs its SKU uuid.
    // For example, an option with a product uuid but no SKU uuid passes on the GraphQL backend and
    // fails on REST.
    fun isOptionValid(option: OrderItem.OptionGroup.Option): Boolean {
        if (VariantStore.placeOnCatalogApi()) {
            if (option.productUuid.isNullOrEmpty()) {
                return false
            }
        } else {
            if (option.productUuid.isNullOrEmpty()) {
                return false
            }
            // Knapsack options also need a SKU uuid
            if (option.knapsackSkuUuid.isNullOrEmpty()) {
                return false
            }
        }
        return true
    }

    // Same rule as isOptionValid, applied to an order item's product and SKU uuids.
    fun isOrderItemValid(orderItem: OrderItem): Boolean {
        if (VariantStore.placeOnCatalogApi()) {
            if (orderItem.knapsackProductUuid.isNullOrEmpty()) {
                return false
            }
        } else {
            if (orderItem.knapsackProductUuid.isNullOrEmpty()) {
                return false
            }
            // Knapsack items also need a SKU uuid
            if (orderItem.knapsackSkuUuid.isNullOrEmpty()) {
                return false
            }
        }
        return true
    }

    // Patches one choice on the REST backend. It uses the first stored SKU of the choice and the
    // markup price, then writes the entity to the database and group list once the response
    // succeeds.
    private fun updateKnapsackModifierChoice(modifierChoice: ModifierChoiceEntity): Single<ModifierChoiceEntity> {
        return NetworkPreData.createWithAuth(authService, placeManager)
                .flatMap { result ->
                    val modifierChoiceSku = modifierChoiceSkusMap[modifierChoice.modifierChoiceUuid]
                    // A choice with no stored SKUs throws inside flatMap, so the Single fails with
                    // that error.
                    val skuUuid = modifierChoiceSku?.firstOrNull()?.skuUuid
                            ?: throw Exception("Invalid SkuUuid")
                    val availability = AvailabilityMapper.toAvailability(modifierChoice.availability)
                    val request = createAvailabilityInventoryUpdate(
                            result.place.knapsackPlaceUuid,
                            skuUuid,
                            availability,
                            modifierChoice.markupPrice.currencyValue
                    )

                    productsService.patchModifierChoice(result.authHeader, result.place, request)
                }
                .map { response ->
                    Log.d(TAG, "Update successfully for Modifier Choice: ${modifierChoice.modifierChoiceUuid}")
                    if (response.isSuccess) {
                        storeMenuDao.updateModifierChoice(modifierChoice)
                        replaceModifierChoice(modifierChoice)
                        modifierChoice
                    } else {
                        throw Exception("Update failed for Modifier Choice:${modifierChoice.modifierChoiceUuid}")
                    }
                }
                .singleOrError()
    }

    @Synchronized
    private fun fetchCatalogMenu(): Observable<Boolean> {
        return NetworkPreData.createWithAuth(authService, placeManager)
            .flatMap { result ->
                catalogService.queryResizedPhoto(result.place.uuid, PhotoResizeRequest(160, 160))
            }
            .flatMap { response ->
                val catalog = response.data()?.catalog
                if (catalog != null) {
                    // The stamp comes before the inserts run, so once storeKnapsackMenu has
                    // refilled the indexes, a failed insert still leaves the cache counted as
                    // fresh.
                    lastSyncTime = System.currentTimeMillis()
                    Log.d(TAG, "categories size = [${catalog.categories.size}]\n" +
                            "modifier groups size = [${catalog.modifierGroups.size}]")
                    storeKnapsackMenu(catalog)
                } else {
                    // A response with no catalog data fails the stream with the GraphQL errors in
                    // the message.
                    throw MerchantApiException("Failed to sync menu via Catalog API${response.errors()}")
                }
            }
    }

    @Synchronized
    private fun fetchKnapsackMenu(): Observable<Boolean> {
        return NetworkPreData.createWithAuth(authService, placeManager)
            .flatMap { result ->
                val menuRequestData = if (menuSynced) {
                    Observable.just(emptyMenu)
                } else {
                    // Each request's error is turned into a Result instead of being thrown.
                    // MenuDataCombiner then fails the zip with the first failed list's error, so no
                    // partial menu is stored and the sync time is not stamped.
                    val catListResponse = productsService.getCategories(result.authHeader, result.place)
                            .subscribeOn(Schedulers.io())
                            .onErrorReturn(ApiErrors::toApiResult)

                    val prodListResponse = productsService.getProducts(result.authHeader, result.place)
                            .subscribeOn(Schedulers.io())
                            .onErrorReturn(ApiErrors::toApiResult)

                    val modGroupsListResponse = productsService.getModifierGroups(result.authHeader, result.place)
                            .subscribeOn(Schedulers.io())
                            .onErrorReturn(ApiErrors::toApiResult)

                    Observable.zip(
                            catListResponse, prodListResponse, modGroupsListResponse,
                            resultMapper
                    )
                }
                menuRequestData
            }
            .flatMap { menu ->
                lastSyncTime = System.currentTimeMillis()
                Log.d(TAG, "categories size = [${menu.categories.size}]\n" +
                        "products size = [${menu.products.size}]\n" +
                        "modifier groups size = [${menu.modifierGroups.size}]")
                storeCatalogMenu(menu)
            }
    }

    fun loadMenuFromCache(): Observable<Boolean> {
        return loadMenu(true)
    }

    // With useCache true and a valid cache, it emits true at once without touching the network;
    // otherwise it fetches from the backend the flag picks when this is called.
    fun loadMenu(useCache: Boolean): Observable<Boolean> {
        if (useCache && isCacheValid()) {
            Log.d(TAG, "Return store menu data from cache")
            return Observable.just(true)
        }

        return if (VariantStore.placeOnCatalogApi()) {
            fetchCatalogMenu()
        } else {
            fetchKnapsackMenu()
        }
    }

    // Success means the response carries updateModifierChoice data. The given entity is written to
    // the database and put into the group list; otherwise the Single fails with
    // MerchantApiException listing the errors.
    private fun updateCatalogModifierChoice(updateModifierChoiceInput: UpdateModifierChoiceInput, modifierChoice: ModifierChoiceEntity): Single<ModifierChoiceEntity> {
        return catalogService.updateModifierChoice(updateModifierChoiceInput)
                .map { response ->
                    val choice = response.data()?.updateModifierChoice
                    if (choice != null) {
                        storeMenuDao.updateModifierChoice(modifierChoice)
                        replaceModifierChoice(modifierChoice)
                        modifierChoice
                    } else {
                        throw MerchantApiException(response.errors().toString())
                    }
                }
    }

    // Works on a copy, so the cached choice changes only when updateCatalogModifierChoice swaps
    // the copy into its group list after success.
    private fun updateCatalogModifierChoiceAvailability(modifierChoice: ModifierChoiceEntity, newAvailability: StockStatus) : Single<ModifierChoiceEntity> {
        val request = CatalogAvailabilityMapper.toModifierChoiceInput(modifierChoice.modifierChoiceUuid, newAvailability)
        return request.let { input ->
            modifierChoice.copy().let { updatedModifierChoice ->
                updatedModifierChoice.availability = newAvailability
                updateCatalogModifierChoice(input, updatedModifierChoice)
            }
        }
    }

    private fun updateCatalogModifierChoicePrice(modifierChoice: ModifierChoiceEntity, newPrice: CurrencyPrice) : Single<ModifierChoiceEntity> {
        // The base price is what ValidationUtil.removePercentage gives for the new price and the
        // current totalPrice; the new price itself becomes the markup value. The unit comes from
        // newPrice.currencySymbol.
        val price = ValidationUtil.removePercentage(newPrice.currencyValue, modifierChoice.totalPrice)
        val currencyInput = CurrencyInput(
                unit = Input.optional<Any>(newPrice.currencySymbol),
                value = price
        )
        val input = UpdateModifierChoiceInput(
                id = modifierChoice.modifierChoiceUuid,
                basePrice = Input.optional(currencyInput)
        )
        return input.let { request ->
            modifierChoice.copy().let { updatedModifierChoice ->
                updatedModifierChoice.basePriceValue = price.toString()
                updatedModifierChoice.markupPriceValue = newPrice.currencyValue.toString()
                updateCatalogModifierChoice(request, updatedModifierChoice)
            }
        }
    }

    // Unlike the choice path, success copies availability and both prices back onto the original
    // product object. Every index and wrapper holding that object therefore sees the change
    // without being rebuilt.
    private fun updateCatalogProduct(updateProductInput: UpdateProductInput, product: ProductEntity, updatedProduct: ProductEntity): Single<ProductEntity> {
        return catalogService.updateProduct(updateProductInput)
                .map { response ->
                    val item = response.data()?.updateProduct
                    if (item != null) {
                        storeMenuDao.updateProduct(updatedProduct)
                        product.availability = updatedProduct.availability
                        product.basePriceValue = updatedProduct.basePriceValue
                        product.markupPriceValue = updatedProduct.markupPriceValue
                        product
                    } else {
                        throw MerchantApiException(response.errors().toString())
                    }
                }
    }

    // The copy carries the new status to the database; the cached product gets it only after
    // success.
    private fun updateCatalogProductAvailability(product: ProductEntity, newAvailability: StockStatus): Single<ProductEntity> {
        val request = CatalogAvailabilityMapper.toProductInput(product.productUuid, newAvailability)
        return request.let { input ->
            product.copy().let { updatedProduct ->
                updatedProduct.availability = newAvailability
                updateCatalogProduct(input, product, updatedProduct)
            }
        }
    }

    // Same price split as updateCatalogModifierChoicePrice, applied to a product.
    private fun updateCatalogProductPrice(product: ProductEntity, newPrice: CurrencyPrice): Single<ProductEntity> {
        val price = ValidationUtil.removePercentage(newPrice.currencyValue, product.totalPrice)
        val currencyInput = CurrencyInput(
                unit = Input.optional<Any>(newPrice.currencySymbol),
                value = price
        )
        val input = UpdateProductInput(
                id = product.productUuid,
                basePrice = Input.optional(currencyInput)
        )
        return input.let { request ->
            product.copy().let { updatedProduct ->
                updatedProduct.basePriceValue = price.toString()
                updatedProduct.markupPriceValue = newPrice.currencyValue.toString()
                updateCatalogProduct(request, product, updatedProduct)
            }
        }
    }

    private val resultMapper: Function3<Result<List<Category>>, Result<List<Product>>, Result<List<ModifierGroup>>, KnapsackInfo>
        get() = MenuDataCombiner

    fun clearPendingUpdates() =
            pendingUpdatesByUuid.clear()


    // Sends one GraphQL update per request and emits a single list of the Issues whose update came
    // back with errors. Requests for products not in productsByUuid are skipped and report
    // nothing. flatMap lets responses finish in any order. A transport error, unlike GraphQL
    // errors, fails the whole stream.
    private fun updateCatalogProducts(updateRequests: List<ItemIssue>): Observable<List<Issue>> {
        return Observable.fromIterable(updateRequests)
                .flatMap { request ->
                    val product = productsByUuid[request.knapsackProductUuid]

                    if (product != null) {
                        // If the same product uuid appears twice in a batch, the second entry
                        // overwrites the first. The first response then removes it, so the second
                        // response finds no issue to report.
                        pendingUpdatesByUuid[request.knapsackProductUuid] = request

                        // The base price is derived from the requested price and the product's
                        // totalPrice, in the product's own unit.
                        val priceWithoutMarkup = ValidationUtil.removePercentage(request.priceValue, product.totalPrice)
                        val currency = Input.optional<Any>(product.priceUnit)
                        val basePrice = Input.optional(CurrencyInput(currency, priceWithoutMarkup))

                        val updateProductInput = UpdateProductInput(
                                basePrice = basePrice,
                                id = request.knapsackProductUuid
                        )
                        catalogService.updateProduct(updateProductInput).toObservable().map { request.knapsackProductUuid to it }
                    } else {
                        Observable.empty()
                    }
                }
                .flatMapMaybe { (productUuid, response) ->
                    // The pending entry is found again by the request's own product uuid, as a
                    // refused update echoes no id.
                    val item = pendingUpdatesByUuid[productUuid]
                    val issue = item?.issue
                    Log.d(TAG, "Catalog update for productUuid: $productUuid, status:${response.hasErrors()}")
                    Log.d(TAG, "removing product $productUuid from map")
                    pendingUpdatesByUuid.remove(productUuid)

                    if (response.hasErrors()) {
                        issue?.let { Maybe.just(it) } ?: Maybe.empty()
                    } else {
                        // Each success reloads the whole menu; ignoreElements and onErrorComplete
                        // keep a failed reload from failing the batch, and the empty Maybe adds
                        // nothing to the list. For example, three requests with one unknown
                        // product and one failed response give a list of one Issue.
                        loadMenu(false).ignoreElements().onErrorComplete().andThen(Maybe.empty())
                    }
                }
                .toList()
                .toObservable()
    }


    private fun updateKnapsackModifierChoiceAvailability(modifierChoice: ModifierChoiceEntity, newAvailability: StockStatus): Single<ModifierChoiceEntity> {
        Log.d(TAG, "Start update availability for Modifier Choice: ${modifierChoice.modifierChoiceUuid}")

        // The copy, not the cached choice, goes out and is stored once the patch succeeds.
        val updatedModifier = modifierChoice.copy().apply {
            availability = newAvailability
        }
        return updateKnapsackModifierChoice(updatedModifier)
    }

    private fun updateKnapsackModifierChoicePrice(modifierChoice: ModifierChoiceEntity, newPrice: CurrencyPrice): Single<ModifierChoiceEntity> {
        Log.d(TAG, "Start update price for Modifier Choice: ${modifierChoice.modifierChoiceUuid}")

        val updatedModifierChoice = modifierChoice.copy().apply {
            basePriceValue = ValidationUtil.removePercentage(newPrice.currencyValue, modifierChoice.totalPrice).toString()
            markupPriceValue = newPrice.currencyValue.toString()
        }
        return updateKnapsackModifierChoice(updatedModifierChoice)
    }

    // Same flow as updateCatalogProducts, keyed by the request's productUuid looked up as a
    // modifier choice uuid.
    private fun updateCatalogModifierChoices(updateRequests: List<OptionIssueItem>): Observable<List<Issue>> {
        return Observable.fromIterable(updateRequests)
                .flatMapMaybe { request ->
                    val modifierChoice = modifierChoicesByUuid[request.productUuid]

                    if (modifierChoice != null) {
                        // The entry is added before the input is built, so an issue type with no
                        // input leaves its entry until clearPendingUpdates.
                        pendingUpdatesByUuid[request.productUuid] = request

                        buildModifierUpdateRequest(request, modifierChoice)?.let { updateRequest ->
                            catalogService.updateModifierChoice(updateRequest).toMaybe().map { request.productUuid to it }
                        } ?: run {
                            Log.e(TAG, "Invalid updateModifierChoiceInput")
                            Maybe.empty()
                        }
                    } else {
                        Maybe.empty()
                    }
                }
                .flatMapMaybe { (modifierChoiceUuid, response) ->
                    val issue = pendingUpdatesByUuid[modifierChoiceUuid]?.issue
                    Log.d(TAG, "Catalog update for modifierChoiceUuid: $modifierChoiceUuid, status:${response.hasErrors()}")
                    Log.d(TAG, "removing modifierChoice $modifierChoiceUuid from map")
                    pendingUpdatesByUuid.remove(modifierChoiceUuid)

                    if (response.hasErrors()) {
                        issue?.let { Maybe.just(it) } ?: Maybe.empty()
                    } else {
                        loadMenu(false).ignoreElements().onErrorComplete().andThen(Maybe.empty())
                    }
                }
                .toList()
                .toObservable()
    }

    // Sends one REST price update per request, keyed by SKU uuid, without checking the caches
    // first. The response is matched back by the SKU uuid in its data. An error Result without
    // data matches no entry, so it adds no Issue.
    private fun updateKnapsackProducts(updateRequests: List<ItemIssue>): Observable<List<Issue>> {
        return NetworkPreData.createWithAuth(authService, placeManager)
                .flatMap { result ->
                    Observable.fromIterable(updateRequests)
                            .flatMap { request ->
                                pendingUpdatesByUuid[request.knapsackSkuUuid] = request
                                productsService.updatePrice(result.authHeader, result.place, request.knapsackSkuUuid, request.priceValue)
                            }
                            .flatMapMaybe { resource ->
                                val skuUuid = resource.data?.skuUuid
                                val issue = pendingUpdatesByUuid[skuUuid]?.issue
                                Log.d(TAG, "Knapsack update for SKU uuid: $skuUuid, status:${resource.status}")
                                Log.d(TAG, "removing SKU $skuUuid from map")
                                pendingUpdatesByUuid.remove(skuUuid)

                                if (resource.status == Result.Status.ERROR) {
                                    issue?.let { Maybe.just(it) } ?: Maybe.empty()
                                } else {
                                    // As in the GraphQL batches, each success triggers a full
                                    // reload whose own failure is swallowed.
                                    loadMenu(false).ignoreElements().onErrorComplete().andThen(Maybe.empty())
                                }
                            }
                            .toList()
                            .toObservable()
                }
    }

    // Sends one REST availability patch per known choice. Availability comes from the issue type,
    // and the price is the requested value or, if that is null, the choice's markupPriceValue
    // parsed as a BigDecimal.
    private fun updateKnapsackModifierChoices(updateRequests: List<OptionIssueItem>): Observable<List<Issue>> {
        return NetworkPreData.createWithAuth(authService, placeManager)
                .flatMap { result ->
                    Observable.fromIterable(updateRequests)
                            .flatMap { request ->
                                val modifierChoice = modifierChoicesByUuid[request.productUuid]

                                if (modifierChoice != null) {
                                    pendingUpdatesByUuid[request.knapsackSkuUuid] = request

                                    val availability = getAvailabilityForIssueKey(request.issue.type)
                                    val inventoryUpdate = createAvailabilityInventoryUpdate(
                                            result.place.knapsackPlaceUuid,
                                            request.knapsackSkuUuid,
                                            availability,
                                            request.priceValue ?: BigDecimal(modifierChoice.markupPriceValue)
                                    )
                                    productsService.patchModifierChoice(result.authHeader, result.place, inventoryUpdate)
                                } else {
                                    // An unknown choice becomes an error Result without SKU
                                    // data, so it removes nothing and yields no issue.
                                    Observable.just(Result.error<InventoryUpdate>(IllegalArgumentException("Invalid knapsackSkuUuid")))
                                }
                            }
                            .flatMapMaybe { resource ->
                                val skuUuid = resource.data?.skuUuid
                                val issue = pendingUpdatesByUuid[skuUuid]?.issue
                                Log.d(TAG, "Knapsack update for SKU uuid: $skuUuid, status:${resource.status}")
                                Log.d(TAG, "removing SKU $skuUuid from map")
                                pendingUpdatesByUuid.remove(skuUuid)

                                if (resource.status == Result.Status.ERROR) {
                                    issue?.let { Maybe.just(it) } ?: Maybe.empty()
                                } else {
                                    loadMenu(false).ignoreElements().onErrorComplete().andThen(Maybe.empty())
                                }
                            }
                            .toList()
                            .toObservable()
                }
    }

    // The SKU checks below throw when this method is called, before any Single exists, so callers
    // see them as thrown exceptions rather than as Single errors. Exactly one stored SKU is
    // allowed; 0 or 2 or more throw IllegalArgumentException.
    private fun updateKnapsackProductPrice(product: ProductEntity, newPrice: CurrencyPrice): Single<ProductEntity> {
        val productSkus = productSkusMap[product.productUuid] ?: throw InvalidKnapsackProductException()
        if (productSkus.isEmpty()) {
            Log.e(TAG, "updateItemPrice: \"No SKUs for the product\"")
            throw IllegalArgumentException("No SKUs for the product")
        }

        if (productSkus.size > 1) {
            Log.e(TAG, "updateItemPrice: \"Too many SKUs for the product\"")
            throw IllegalArgumentException("Too many SKUs for the product")
        }

        val skuId = productSkus[0].skuId ?: throw Exception("Invalid SkuUuid")

        return NetworkPreData.createWithAuth(authService, placeManager)
                .flatMap { result ->
                    productsService.updatePrice(result.authHeader, result.place, skuId, newPrice.currencyValue)
                }
                .map { response ->
                    ApiErrors.getFirstError(response)?.let {
                        throw it
                    }
                    if (response.isSuccess) {
                        Log.d(TAG, "updated product price: ${response.data?.price}")

                        // The cached product is changed in place only after success, so every
                        // index and wrapper holding it sees the new prices.
                        product.basePriceValue = ValidationUtil.removePercentage(newPrice.currencyValue, product.totalPrice).toString()
                        product.markupPriceValue = newPrice.currencyValue.toString()
                        storeMenuDao.updateProduct(product)
                        product
                    } else {
                        Log.e(TAG, "Price update failed for sk id:$skuId")
                        throw Throwable(response.error)
                    }
                }
                .singleOrError()
    }

    private fun updateKnapsackProductAvailability(product: ProductEntity, newAvailability: StockStatus): Single<ProductEntity> {
        // Uses the product uuid, not a SKU, so no SKU checks are needed here.
        val availability = AvailabilityMapper.toAvailability(newAvailability)
        return NetworkPreData.createWithAuth(authService, placeManager)
                .flatMap { result ->
                    productsService.updateAvailability(result.authHeader, result.place, product.productUuid, availability)
                }
                .map { response ->
                    ApiErrors.getFirstError(response)?.let { throw it }
                    if (response.isSuccess) {
                        Log.d(TAG, "Update product availability successfully ${response.data?.isAvailable}")
                        // As with the price, the cached product itself is changed, then written to
                        // the database.
                        product.availability = newAvailability
                        storeMenuDao.updateProduct(product)
                        product
                    } else {
                        throw Exception("Availability update failed")
                    }
                }
                .singleOrError()
    }

    // The backend flag is read on each call, so a change of flag takes effect on the next update.
    fun updateProductAvailability(product: ProductEntity, newAvailability: StockStatus): Single<ProductEntity> {
        return if (VariantStore.placeOnCatalogApi()) {
            updateCatalogProductAvailability(product, newAvailability)
        } else {
            updateKnapsackProductAvailability(product, newAvailability)
        }
    }

    fun updateProductPrice(product: ProductEntity, newPrice: CurrencyPrice): Single<ProductEntity> {
        return if (VariantStore.placeOnCatalogApi()) {
            updateCatalogProductPrice(product, newPrice)
        } else {
            updateKnapsackProductPrice(product, newPrice)
        }
    }

    // Builds an unindexed choice from an order option, using the option's price for both base and
    // markup, an empty group uuid and AVAILABLE status; nothing is cached or stored.
    fun createModifierChoiceFromOption(option: OrderItem.OptionGroup.Option, currencyType: String): ModifierChoiceEntity {
        return ModifierChoiceEntity(
                modifierChoiceUuid = option.productUuid,
                name = option.name,
                basePriceValue = option.currencyPrice.currencyValue.toString(),
                markupPriceValue = option.currencyPrice.currencyValue.toString(),
                priceUnit = currencyType,
                availability = StockStatus.AVAILABLE,
                modifierGroupUuid = "",
                priority = null
        )
    }

    // Builds an unindexed product from an order item, with the same price for base and markup, an
    // empty category uuid and AVAILABLE status; nothing is cached or stored.
    fun createProductFromOrderItem(orderItem: OrderItem, currencyType: String): ProductEntity {
        return ProductEntity(
                productUuid = orderItem.knapsackProductUuid,
                name = orderItem.name,
                basePriceValue = orderItem.currencyPrice.currencyValue.toString(),
                markupPriceValue = orderItem.currencyPrice.currencyValue.toString(),
                priceUnit = currencyType,
                availability = StockStatus.AVAILABLE,
                categoryUuid = ""
        )
    }

    // The result lists only the failed requests' Issues, so an empty list means no failure was
    // reported.
    fun updateProducts(productUpdateRequestList: List<ItemIssue>): Observable<List<Issue>> {
        return if (VariantStore.placeOnCatalogApi()) {
            updateCatalogProducts(productUpdateRequestList)
        } else {
            updateKnapsackProducts(productUpdateRequestList)
        }
    }

    fun updateModifierChoices(modifierChoiceUpdateRequestList: List<OptionIssueItem>): Observable<List<Issue>> {
        return if (VariantStore.placeOnCatalogApi()) {
            updateCatalogModifierChoices(modifierChoiceUpdateRequestList)
        } else {
            updateKnapsackModifierChoices(modifierChoiceUpdateRequestList)
        }
    }

    fun updateModifierChoiceAvailability(modifierChoice: ModifierChoiceEntity, newAvailability: StockStatus): Single<ModifierChoiceEntity> {
        return if (VariantStore.placeOnCatalogApi()) {
            updateCatalogModifierChoiceAvailability(modifierChoice, newAvailability)
        } else {
            updateKnapsackModifierChoiceAvailability(modifierChoice, newAvailability)
        }
    }

    fun updateModifierChoicePrice(modifierChoice: ModifierChoiceEntity, newPrice: CurrencyPrice): Single<ModifierChoiceEntity> {
        return if (VariantStore.placeOnCatalogApi()) {
            updateCatalogModifierChoicePrice(modifierChoice, newPrice)
        } else {
            updateKnapsackModifierChoicePrice(modifierChoice, newPrice)
        }
    }

    /**
     * Logs that the store menu tables were cleared
     */
    private object OnDeleteSuccessAction : Action {
        override fun run() {
            Log.i(TAG, "onDeleteAllItemsSuccess")
        }
    }

    /**
     * Consumer for error on clearing the store menu tables
     */
    private object OnDeleteErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.e(TAG, "onDeleteAllItemsError", throwable)
        }
    }

    /**
     * Combines the knapsack categories, products and modifier groups into one menu
     */
    private object MenuDataCombiner : Function3<Result<List<Category>>, Result<List<Product>>, Result<List<ModifierGroup>>, KnapsackInfo> {
        /**
         * A failed Result throws its error; a successful Result without data becomes an empty list.
         */
        override fun apply(
                categories: Result<List<Category>>,
                products: Result<List<Product>>,
                modifierGroups: Result<List<ModifierGroup>>
        ): KnapsackInfo {
            // Throwing here makes the zip in fetchKnapsackMenu end with that error.
            ApiErrors.getFirstError(categories, products, modifierGroups)?.let { throw it }
            return KnapsackInfo(
                    categories.data ?: emptyList(),
                    products.data ?: emptyList(),
                    modifierGroups.data ?: emptyList()
            )
        }
    }

    // An Rx Function so Single.map can take it; it returns a new sorted list and leaves the input
    // as it was.
    private object CategorySorter : Function<List<CategoryEntity>, List<CategoryEntity>> {
        override fun apply(categories: List<CategoryEntity>): List<CategoryEntity> {
            return categories.sortedWith(CategoryComparator)
        }
    }

    companion object {
        private val TAG = StoreMenuRepository::class.java.name
        /**
         * 8 hours, that is 28,800,000 ms, measured from lastSyncTime.
         */
        private val CACHE_DURATION_MILLIS = TimeUnit.HOURS.toMillis(8)
    }

}

/**
 * Lower priority comes first (a missing one before all), and equal priorities fall back to
 * case-sensitive name order. Priorities 1 and 2 sort by rank; with equal rank, "Zebra" precedes "apple" because uppercase letters sort
 * first.
 */
private object CategoryComparator : Comparator<CategoryEntity> {
    override fun compare(o1: CategoryEntity, o2: CategoryEntity): Int {
        return when {
            // Two null priorities count as equal here, so they also fall back to name order.
            o1.priority == o2.priority -> {
                // Alphabetical order for the same order value.
                o1.name.compareTo(o2.name)
            }
            compareValues(o1.priority, o2.priority) < 0 -> -1
            else -> 1
        }
    }
}

/**
 * Same ordering as CategoryComparator: priority first, then case-sensitive name.
 */
private object ProductComparator : Comparator<ProductEntity> {

    override fun compare(o1: ProductEntity, o2: ProductEntity): Int {
        return when {
            o1.priority == o2.priority -> {
                // Alphabetical order for the same order value.
                o1.name.compareTo(o2.name)
            }
            // compareValues puts null below any priority, so a product with no priority sorts
            // first; priorities 2 and 5 give -1.
            compareValues(o1.priority, o2.priority) < 0 -> -1
            else -> 1
        }
    }
}
