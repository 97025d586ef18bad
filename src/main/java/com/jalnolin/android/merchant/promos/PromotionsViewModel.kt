/*
 * Backs the promotions screens: it loads the active, upcoming and completed promotion lists, loads
 * menu categories for product picking, and launches, deletes, stops or re-fetches single
 * promotions, publishing every outcome as a Result on its own LiveData. Each server call starts
 * from PlaceAuth.createWithAuth, passes a map step that checks the place's Knapsack catalog and
 * the request's preconditions, then goes through a repository call into subscribeWith with a
 * ResponseObserver. One PromoDraft is shared: the setters fill it, launchPromotion builds the
 * request from it, and reviewDiscounts reads it. After a successful launch, delete or stop,
 * refreshListFor reloads only the lists the change touches.
 */
package com.jalnolin.android.merchant.promos

import android.app.Application
import android.util.Log

import androidx.lifecycle.MutableLiveData

import androidx.collection.SimpleArrayMap
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.base.models.menu.Sku
import com.jalnolin.android.merchant.base.models.promos.Discount
import com.jalnolin.android.merchant.base.models.promos.DiscountType
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.base.models.promos.PromotionState
import com.jalnolin.android.merchant.base.models.promos.StopPromotionRequest
import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.network.api.AuthRepository
import com.jalnolin.android.merchant.network2.PlaceAuth
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.network2.ApiHelper.subscribeWith
import com.jalnolin.android.merchant.promos.menu.PromoCategoryData
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.util.ApiErrors
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.base.DashboardViewModel

import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Function3

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date

import javax.inject.Inject

class PromotionsViewModel(application: Application) : DashboardViewModel(application) {
    companion object {
        private val TAG = PromotionsViewModel::class.java.name
    }

    /**
     * Fills the lateinit promotionsManager and authService below; lateinit properties have no
     * initializer, so declaring them after this block does not overwrite what the injection sets.
     */
    init {
        (application as MerchantApplication).appComponent.inject(this)
    }

    @Inject
    lateinit var promotionsManager: PromotionRepository

    @Inject
    lateinit var authService: AuthRepository

    /**
     * The only draft for this ViewModel; it lives until onCleared or resetDraftToState resets it.
     */
    private val promotionDraft = PromoDraft()

    /**
     * Each list LiveData is written by the load paths in loadPromotions; on a network error it
     * receives an error Result carrying an empty list.
     */
    private val activePromotions: MutableLiveData<Result<List<Promotion>>> = MutableLiveData()
    private val upcomingPromotions: MutableLiveData<Result<List<Promotion>>> = MutableLiveData()
    private val completedPromotions: MutableLiveData<Result<List<Promotion>>> = MutableLiveData()

    private val categories: MutableLiveData<Result<List<PromoCategoryData>>> = MutableLiveData()

    /**
     * Set to loading(false) when a load starts, success(true) once the load's lists are published,
     * and error or networkError with false on failure.
     */
    private val loadingState: MutableLiveData<Result<Boolean>> = MutableLiveData()
    private val createPromoState: MutableLiveData<PromoState> = MutableLiveData()
    private val launchResult: MutableLiveData<Result<Promotion>> = MutableLiveData()
    private val deleteResult: MutableLiveData<Result<Promotion>> = MutableLiveData()
    private val stopResult: MutableLiveData<Result<Promotion>> = MutableLiveData()
    private val fetchResult: MutableLiveData<Result<Promotion>> = MutableLiveData()

    /**
     * With both promotionState and stateLiveData given, only that one state is fetched into that
     * LiveData; if either is null, all three states are fetched together. For example,
     * refreshListFor(UPCOMING) calls loadPromotions(false, UPCOMING, upcomingPromotions), and the
     * loading indicator still shows because showLoading defaults to true.
     */
    fun loadPromotions(
        forceRefresh: Boolean = true,
        promotionState: PromotionState? = null,
        stateLiveData: MutableLiveData<Result<List<Promotion>>>? = null,
        showLoading: Boolean = true
    ) {
        if (showLoading) {
            loadingState.setOrPostValue(Result.loading(false))
        }

        // The map step fails the stream for a place without a Knapsack catalog, and it posts the
        // error to loadingState before throwing so the UI is told of the failure here.
        val source = PlaceAuth.createWithAuth(authService, placeManager)
                .map { input: PlaceAuth ->
                    if (!input.place.hasKnapsackCatalog()) {
                        val e = IllegalArgumentException("No Knapsack catalog for place")
                        loadingState.setOrPostValue(Result.error(e, false))
                        throw e
                    }
                    input
                }

        if (promotionState != null && stateLiveData != null) {
            val promoLoadSource: Observable<Boolean> = source.flatMap { place: PlaceAuth ->
                promotionsManager.fetchPromotions(place, promotionState, forceRefresh)
                        .map { result ->
                            stateLiveData.setOrPostValue(result)
                            true
                        }
            }

            subscribeWith(promoLoadSource, sharedPrefs, createRefreshCallback(listOf(stateLiveData)))
        } else {
            // zip emits only after all three fetches return; each fetch goes through
            // fetchPromotions, which turns its failure into an error Result, so the combiner sees
            // all three outcomes together.
            val promoLoadSource =
                source.flatMap { place: PlaceAuth ->
                    Observable.zip(fetchPromotions(place, PromotionState.ACTIVE, forceRefresh),
                            fetchPromotions(place, PromotionState.UPCOMING, forceRefresh),
                            fetchPromotions(place, PromotionState.COMPLETED, forceRefresh),
                            buildPromotionsCombiner())
                }

            subscribeWith(promoLoadSource, sharedPrefs, createRefreshCallback(listOf(activePromotions, completedPromotions, upcomingPromotions)))
        }
    }

    // Fails on the first error among the three results, otherwise publishes each list
    private fun buildPromotionsCombiner() = object : Function3< Result<List<Promotion>>, Result<List<Promotion>>, Result<List<Promotion>>, Boolean> {
        override fun apply(active: Result<List<Promotion>>, upcoming: Result<List<Promotion>>, completed: Result<List<Promotion>>): Boolean {
            // Throwing here makes zip fail before any list is written, so the three lists are
            // never updated from a partly failed load.
            ApiErrors.getFirstError(active, upcoming, completed)?.also{
                throw it
            }
            activePromotions.setOrPostValue(active)
            upcomingPromotions.setOrPostValue(upcoming)
            completedPromotions.setOrPostValue(completed)
            return true
        }
    }

    /**
     * Each of the three requests is subscribed on the io scheduler, and any thrown error becomes a
     * Result through PromotionErrorMapper instead of ending the stream.
     */
    private fun fetchPromotions(
            preData: PlaceAuth,
            state: PromotionState,
            forceRefresh: Boolean) = promotionsManager.fetchPromotions(preData, state, forceRefresh)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .onErrorReturn(PromotionErrorMapper)

    /**
     * Converts a throwable into a list Result with ApiErrors.toApiResult, so
     * buildPromotionsCombiner can pick the first error itself.
     */
    private object PromotionErrorMapper: Function<Throwable, Result<List<Promotion>>> {
        override fun apply(t: Throwable): Result<List<Promotion>> {
            return ApiErrors.toApiResult(t)
        }
    }

    /**
     * liveDataSourceList holds the lists this load was meant to fill; on success the lists were
     * already published upstream, so only loadingState changes.
     */
    private fun createRefreshCallback(liveDataSourceList:List<MutableLiveData<Result<List<Promotion>>>>) = object : ResponseObserver<Boolean>() {
        override fun onResponse(data: Boolean) {
            loadingState.setOrPostValue(Result.success(true))
        }

        override fun onNetworkError(error: NetworkError) {
            Log.e(TAG, "promoList onFailure: $error")
            // Each expected list gets an empty networkError Result, so its observers receive a
            // terminal value.
            for (liveData in liveDataSourceList) {
                liveData.setOrPostValue(Result.networkError(error, emptyList()))
            }
            loadingState.setOrPostValue(Result.networkError(error, false))
        }
    }

    fun clearPromotionsCache() {
        promotionsManager.clearCache()
    }

    /**
     * Without forceRefresh, a cached non-empty category list is published and no request is made;
     * a null or empty cache falls through to a menu load. forceRefresh also makes loadMenu skip
     * its cache.
     */
    fun loadCategories(forceRefresh: Boolean = false) {
        if (!forceRefresh) {
            // check for catalog cache
            val storedProducts = promotionsManager.getPromoCategories()
            if (storedProducts != null && storedProducts.isNotEmpty()) {
                // send whatever was previously saved
                Log.d(TAG, "returning cached products list: ${storedProducts.size}")
                // Publishes a new ArrayList, so the published list is a different list object from
                // the one the repository holds.
                categories.setOrPostValue(Result.success(ArrayList(storedProducts)))
                return
            } else {
                Log.d(TAG, "Catalog cache is invalid, requesting a sync")
            }
        }

        // The menu load only has to finish first; its output is discarded and the categories are
        // read afterwards from storeMenuRepository.
        storeMenuRepository.loadMenu(useCache = !forceRefresh)
                .flatMap { storeMenuRepository.categoriesWithoutModifierGroups.toObservable() }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(object : ResponseObserver<List<CategoryEntity>>() {
                    override fun onResponse(data: List<CategoryEntity>) {
                        val liveDataValue = mutableListOf<PromoCategoryData>()
                        for (category in data) {
                            val products = storeMenuRepository.getProductsForCategory(category.uuid)
                            // A category whose product lookup returns null is left out, while one
                            // with an empty product list is still added.
                            if (products != null) {
                                liveDataValue.add(PromoCategoryData(
                                        category.uuid,
                                        category.name,
                                        ArrayList(products)))
                            }
                        }

                        // Stored so the next non-forced loadCategories call can return it without
                        // a request.
                        promotionsManager.setPromoCategories(liveDataValue)
                        categories.setOrPostValue(Result.success(liveDataValue))
                    }

                    override fun onError(t: Throwable) {
                        Log.e(TAG, "promoList onFailure: ${t.message}")

                        // The throwable is wrapped in an Exception and an empty list is sent, so
                        // observers always get a list.
                        categories.setOrPostValue(Result.error(Exception(t), mutableListOf()))
                    }
                })
    }

    /**
     * Maps a state to its LiveData and reloads just that list with forceRefresh false; UNKNOWN has
     * no list, so nothing is loaded.
     */
    private fun refreshListFor(state: PromotionState) {
        val stateList: MutableLiveData<Result<List<Promotion>>> = when (state) {
            PromotionState.ACTIVE -> {
                activePromotions
            }
            PromotionState.UPCOMING -> {
                upcomingPromotions
            }
            PromotionState.COMPLETED -> {
                completedPromotions
            }
            PromotionState.UNKNOWN -> return
        }

        loadPromotions(false, state, stateList)
    }

    /**
     * Marks the draft as reviewed and builds the create request from the current SKU map; a null
     * request means the draft cannot be turned into a promotion.
     */
    fun launchPromotion() {
        promotionDraft.reviewed = true

        val catalogGetter: SimpleArrayMap<String, List<Sku>> = storeMenuRepository.getProductSkusMap()
        val createPromoRequest = promotionDraft.buildRequest(catalogGetter)

        val promoSource = PlaceAuth.createWithAuth(authService, placeManager)
                .map { input: PlaceAuth ->
                    if (!input.place.hasKnapsackCatalog()
                            || createPromoRequest == null) {
                        val e = IllegalArgumentException("Incorrect input for create promo")
                        launchResult.setOrPostValue(Result.error(e, null))
                        throw e
                    }
                    input
                }

        // With no request, the error is published and createPromotion is never called.
        if (createPromoRequest == null) {
            launchResult.setOrPostValue(Result.error(IllegalArgumentException("Incorrect input for create promo"), null))
            return
        }

        subscribeWith<Promotion>(promotionsManager.createPromotion(promoSource, createPromoRequest!!), sharedPrefs, object : ResponseObserver<Promotion>() {
            override fun onResponse(launchedPromo: Promotion) {
                Log.d(TAG, "Launch promo successful $launchedPromo")
                launchResult.setOrPostValue(Result.success(launchedPromo))
                // Reloads the list that matches the state reported by the promotion the server
                // returned.
                refreshListFor(launchedPromo.getPromoState())
            }

            override fun onNetworkError(error: NetworkError) {
                Log.e(TAG, "Launch promo failed:\n$error")
                launchResult.setOrPostValue(Result.networkError(error, null))
            }
        })
    }

    /**
     * Only UPCOMING promotions may be deleted; the state check and the catalog check both run in
     * the source's map step and post their errors to deleteResult.
     */
    fun deletePromotion(promoToDelete: Promotion) {
        val source = PlaceAuth.createWithAuth(authService, placeManager)
                .map { input: PlaceAuth ->
                    val place = input.place
                    // A null place and a place without a catalog both fail this check, because the
                    // safe call yields null and null is not true.
                    if (place?.hasKnapsackCatalog() != true) {
                        val e = java.lang.IllegalArgumentException("Place or Knapsack details invalid")
                        deleteResult.setOrPostValue(Result.error(e, null))
                        throw e
                    }

                    val state = promoToDelete.getPromoState()
                    if (state != PromotionState.UPCOMING) {
                        val e = java.lang.IllegalArgumentException("Only upcoming promos can be deleted!")
                        deleteResult.setOrPostValue(Result.error(e, null))
                        throw e
                    }

                    input
                }

        // The state is captured before the call, so the refresh after success targets the list the
        // promotion was removed from.
        val promoState = promoToDelete.getPromoState()
        val deleteSource = promotionsManager.deletePromotion(source, promoToDelete)

        subscribeWith<Promotion>(deleteSource, sharedPrefs, object : ResponseObserver<Promotion>() {
            override fun onResponse(deletedPromo: Promotion) {
                Log.d(TAG, "Delete promo success\n$deletedPromo")
                deleteResult.setOrPostValue(Result.success(deletedPromo))
                refreshListFor(promoState)
            }

            override fun onNetworkError(error: NetworkError) {
                Log.e(TAG, "Delete promo failed:\n$error")
                // The failure carries the promotion the caller passed in, so the UI can tell which
                // delete failed.
                deleteResult.setOrPostValue(Result.networkError(error, promoToDelete))
            }
        })
    }

    /**
     * Only ACTIVE promotions may be stopped; the checks run in the source's map step and post
     * their errors to stopResult.
     */
    fun stopPromotion(promoToStop: Promotion) {
        val source = PlaceAuth.createWithAuth(authService, placeManager)
                .map { input: PlaceAuth ->
                    val place = input.place
                    if (!place.hasKnapsackCatalog()) {
                        val e = IllegalArgumentException("Place or Knapsack details invalid")
                        stopResult.setOrPostValue(Result.error(e, null))
                        throw e
                    }

                    val state = promoToStop.getPromoState()
                    if (state != PromotionState.ACTIVE) {
                        val e = IllegalArgumentException("Only active promos can be stopped!")
                        stopResult.setOrPostValue(Result.error(e, null))
                        throw e
                    }

                    input
                }

        // The stop request is built from the promotion before any of the source's checks run.
        val stopPromoRequest = StopPromotionRequest.createFromPromotion(promoToStop)
        val stopSource = promotionsManager.stopPromotion(source, promoToStop, stopPromoRequest)

        subscribeWith<Promotion>(stopSource, sharedPrefs, object : ResponseObserver<Promotion>() {
            override fun onResponse(stoppedPromo: Promotion) {
                Log.d(TAG, "Stop promo success\n$stoppedPromo")
                stopResult.setOrPostValue(Result.success(stoppedPromo))
                // Reloads both the list the promotion left and the list its new state belongs to,
                // for example ACTIVE and then COMPLETED; when both states are the same, that list
                // is loaded twice.
                refreshListFor(promoToStop.getPromoState())
                refreshListFor(stoppedPromo.getPromoState())
            }

            override fun onNetworkError(error: NetworkError) {
                Log.e(TAG, "Stop promo failed:\n$error")
                stopResult.setOrPostValue(Result.networkError(error, promoToStop))
            }
        })
    }

    /**
     * Resetting the draft to CANCEL also clears the stored promo categories, and the promotions
     * cache is then cleared as well.
     */
    override fun onCleared() {
        super.onCleared()

        resetDraftToState(PromoState.CANCEL)
        promotionsManager.clearCache()
    }

    val currencyCode: String
        get() = placeManager.getPlaceCurrencyCode()

    val draft: PromoDraft
        get() = promotionDraft

    /**
     * Replaces the draft's items in place and then publishes the draft's resulting state.
     */
    fun setSelectedProducts(selectedProductsList: List<ProductEntity>) {
        val currentItems = promotionDraft.items
        currentItems.clear()
        currentItems.addAll(selectedProductsList)
        publishCreateState()
    }

    fun setDraftDates(title: String, startDate: Date, endDate: Date) {
        promotionDraft.name = title
        promotionDraft.startDate = startDate
        promotionDraft.endDate = endDate
        publishCreateState()
    }

    fun setDiscount(type: DiscountType, value: BigDecimal) {
        promotionDraft.discountType = type
        promotionDraft.discountValue = value
        publishCreateState()
    }

    /**
     * The published state is whatever PromoDraft computes from its fields after each setter runs.
     */
    private fun publishCreateState() {
        createPromoState.setOrPostValue(promotionDraft.state)
    }

    /**
     * Only CANCEL clears the cached categories; other reset states keep them so loadCategories can
     * reuse them.
     */
    fun resetDraftToState(createPromoState: PromoState) {
        promotionDraft.resetToState(createPromoState)
        if (createPromoState == PromoState.CANCEL) {
            promotionsManager.clearPromoCategories()
        }
    }

    /**
     * Re-fetches one promotion; when the result is ACTIVE, the active list is also reloaded with
     * forceRefresh true and no loading indicator.
     */
    fun fetchPromotion(promotion: Promotion) {
        val placeSource = PlaceAuth.createWithAuth(authService, placeManager)
        val promotionSource = promotionsManager.refreshPromotion(placeSource, promotion)
        val responseObserver = object : ResponseObserver<Promotion>() {
            override fun onError(t: Throwable) {
                super.onError(t)
                fetchResult.setOrPostValue(Result.error(t as Exception, null))
            }

            override fun onResponse(data: Promotion) {
                super.onResponse(data)
                data.getPromoState().also {
                    if (it == PromotionState.ACTIVE) {
                        loadPromotions(true, it, activePromotions, false)
                    }
                }
                fetchResult.setOrPostValue(Result.success(data))
            }
        }

        subscribeWith<Promotion>(promotionSource, sharedPrefs, responseObserver)
    }

    /**
     * Empty unless the draft is in REVIEW; in REVIEW it reads both draft dates with !!, so it
     * needs both dates to be set. For each promotion the repository reports between those dates,
     * it collects, for each draft product, the first discount that matches that product by
     * productId or by the inventoryId of the product's first SKU's first inventory. For example,
     * with draft items A and B and a promotion whose discounts are d1 (productId A) and d2
     * (inventory of B), the result is that promotion paired with [d1, d2].
     */
    val reviewDiscounts: List<Pair<Promotion, List<Discount>>>
        get() {
            if (promotionDraft.state != PromoState.REVIEW) {
                return emptyList()
            }

            val start = promotionDraft.startDate!!
            val end = promotionDraft.endDate!!
            val activePromos = promotionsManager.getPromotionsBetween(start, end)

            val returnList = mutableListOf<Pair<Promotion, List<Discount>>>()

            for (promotion in activePromos) {
                val validDiscounts = mutableListOf<Discount>()
                for (product in promotionDraft.items) {
                    for (discount in promotion.discounts) {
                        // The SKU lookup depends only on the product, yet it runs once for each
                        // discount of the promotion.
                        val productSkuList = storeMenuRepository.getProductSkus(product.productUuid)
                        val sku = productSkuList?.firstOrNull()
                        val inventoryModel = sku?.inventories?.firstOrNull()

                        if (discount.productId == product.productUuid
                                || discount.inventoryId == inventoryModel?.inventoryId) {
                            validDiscounts.add(discount)
                            // Stops at the first matching discount, so each product adds at most
                            // one discount per promotion.
                            break
                        }
                    }
                }

                // Promotions that share no discount with the draft's products are left out of the
                // result.
                if (validDiscounts.isNotEmpty()) {
                    returnList.add(Pair(promotion, validDiscounts))
                }
            }

            return returnList
        }

    /**
     * These getters hand out the MutableLiveData objects themselves rather than read-only LiveData
     * views.
     */
    fun getActivePromotions() = activePromotions
    fun getUpcomingPromotions() = upcomingPromotions
    fun getCompletedPromotions() = completedPromotions
    fun getCategories() = categories
    fun getCreatePromoStateFlow() = createPromoState
    fun getLaunchResultFlow() = launchResult
    fun getLoadingState() = loadingState
    fun getStopResult() = stopResult
    fun getDeleteResult() = deleteResult
    /**
     * Returns fetchResult, which fetchPromotion writes; launchResult is exposed by
     * getLaunchResultFlow.
     */
    fun getLaunchResult() = fetchResult

}
