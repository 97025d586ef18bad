/*
 * Keeps promotion lists fetched through PromosRepo in in-memory caches, one per promotion state,
 * and returns Rx observables that create, delete, stop and refresh promotions for the place
 * carried by a PlaceAuth. Each cache entry is a Pair of a Long built by ExpiringCache.withExpiry
 * and the list, and ExpiringCache.isValidAt decides whether an entry may still be served. After
 * each successful list fetch, the still-valid active and upcoming lists are merged into a TreeSet
 * ordered by start date, which getPromotionsBetween scans for promotions overlapping a date range.
 * That set is read and written only inside synchronized(this).
 */
package com.jalnolin.android.merchant.promos

import android.util.Log
import android.util.Pair
import com.jalnolin.android.merchant.base.models.promos.CreatePromotionRequest
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.base.models.promos.PromotionState
import com.jalnolin.android.merchant.base.models.promos.StopPromotionRequest
import com.jalnolin.android.merchant.network.api.PromosRepo
import com.jalnolin.android.merchant.network2.PlaceAuth
import com.jalnolin.android.merchant.promos.menu.PromoCategoryData
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.util.ApiErrors
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.ExpiringCache
import io.reactivex.Observable
import java.util.ArrayList
import java.util.Date
import java.util.TreeSet
import java.util.concurrent.TimeUnit

class PromotionRepository(private val promosService: PromosRepo) {

    /**
     * Active lists are kept for SHORT_CACHE_MILLIS (10 minutes), upcoming and completed ones for
     * LONG_CACHE_MILLIS (2 hours); null means nothing is cached for that state.
     */
    private var activePromos: Pair<Long, MutableList<Promotion>>? = null
    private var upcomingPromos: Pair<Long, MutableList<Promotion>>? = null
    private var completedPromos: Pair<Long, MutableList<Promotion>>? = null
    /**
     * Filled only by setPromoCategories; nothing in this class fetches categories.
     */
    private var promoCategories: Pair<Long, List<PromoCategoryData>>? = null

    /**
     * Holds the union of the valid active and upcoming lists; the comparator treats equal start
     * date plus equal promoId as one element, so a promotion present in both lists appears once.
     */
    private val sortedPromos: TreeSet<Promotion> = TreeSet(StartDateComparator())


    /**
     * After this, the next fetchPromotions call goes to the server even when useCache is true.
     */
    fun clearCache() {
        activePromos = null
        upcomingPromos = null
        completedPromos = null
        promoCategories = null
        synchronized(this) {
            sortedPromos.clear()
        }
    }

    /**
     * Empties each category's selected product ids in place but keeps the categories; does nothing
     * when the categories have expired or were never set.
     */
    fun clearPromoCategories() {
        getPromoCategories()?.forEach { category ->
            category.selectedProductIds.clear()
        }
    }

    /**
     * States other than the three listed are only logged, and nothing is cached for them.
     */
    private fun cachePromos(promoState: PromotionState, promos: MutableList<Promotion>) {
        when (promoState) {
            PromotionState.ACTIVE -> activePromos = ExpiringCache.withExpiry(SHORT_CACHE_MILLIS, promos)
            PromotionState.UPCOMING -> upcomingPromos = ExpiringCache.withExpiry(LONG_CACHE_MILLIS, promos)
            PromotionState.COMPLETED -> completedPromos = ExpiringCache.withExpiry(LONG_CACHE_MILLIS, promos)
            else -> Log.w(TAG, "Unknown promo state was passed")
        }
    }

    /**
     * Sends one create request per PlaceAuth emitted by preDataObs; an unsuccessful response is
     * thrown as MerchantApiException and so reaches subscribers as an error, and the caches are
     * left untouched.
     */
    fun createPromotion(preDataObs: Observable<PlaceAuth>, request: CreatePromotionRequest): Observable<Promotion?> {
        return preDataObs.map {
            Log.i(TAG, "Creating promotion request $request")
            val response = promosService.createPromotion(it.authHeader, it.place.uuid,
                    it.place.knapsackMerchantUuid, it.place.knapsackPlaceUuid, request)
            if (response.isSuccessful) {
                response.body()?.payload
            } else {
                throw MerchantApiException(response.message(), response.code())
            }
        }
    }

    /**
     * Returns the stored list itself, expired or not, so callers that modify it modify the cache;
     * a missing entry yields a new empty list that is not stored.
     */
    private fun getCachedPromos(promoState: PromotionState): MutableList<Promotion> {
        return when (promoState) {
            PromotionState.ACTIVE -> activePromos?.second ?: mutableListOf()
            PromotionState.UPCOMING -> upcomingPromos?.second ?: mutableListOf()
            PromotionState.COMPLETED -> completedPromos?.second ?: mutableListOf()
            else -> mutableListOf()
        }
    }

    /**
     * Null both when no categories were set and when the stored ones have expired.
     */
    fun getPromoCategories(): List<PromoCategoryData>? {
        val rawData = promoCategories
        return if (ExpiringCache.isValidAt(rawData)) {
            rawData?.second
        } else {
            null
        }
    }

    /**
     * With useCache false the cache is skipped for reading but still overwritten with the server
     * result; failures come back as Result.error values, not as Rx errors.
     */
    fun fetchPromotions(preData: PlaceAuth, promoState: PromotionState, useCache: Boolean): Observable<Result<List<Promotion>>> {
        val isCacheFresh = isCacheFresh(promoState)
        if (useCache && isCacheFresh) {
            Log.i(TAG, "Returning cached promo list for $promoState promos")
            return Observable.just(Result.success(getCachedPromos(promoState)))
        }

        // fromCallable defers the request until subscription, so it runs on whatever scheduler the
        // caller subscribes on.
        return Observable.fromCallable {
            Log.i(TAG, "Requesting promo list for $promoState promos")
            val response = promosService.listPromotions(preData.authHeader, preData.place.uuid,
                    preData.place.knapsackMerchantUuid, preData.place.knapsackPlaceUuid,
                    promoState.serverState)
            if (response.isSuccessful) {
                val promos = response.body()?.payload as ArrayList<Promotion>
                cachePromos(promoState, promos)
                // Rebuilding after caching keeps the sorted set in step with the new list;
                // completed promotions are never put into it.
                rebuildSortedPromos()
                return@fromCallable Result.success(promos)
            }
            return@fromCallable Result.error(ApiErrors.toApiException(response), null)
        }
    }

    private fun isCacheFresh(promoState: PromotionState): Boolean {
        return when (promoState) {
            PromotionState.ACTIVE -> ExpiringCache.isValidAt(activePromos)
            PromotionState.UPCOMING -> ExpiringCache.isValidAt(upcomingPromos)
            PromotionState.COMPLETED -> ExpiringCache.isValidAt(completedPromos)
            else -> false
        }
    }

    /**
     * Same request and error pattern as createPromotion; the cached lists keep the deleted
     * promotion until they expire or are fetched again.
     */
    fun deletePromotion(preDataObs: Observable<PlaceAuth>, promotion: Promotion): Observable<Promotion?> {
        return preDataObs.map {
            Log.i(TAG, "Deleting promotion $promotion")
            val response = promosService.deletePromotion(it.authHeader, it.place.uuid,
                    it.place.knapsackMerchantUuid, it.place.knapsackPlaceUuid, promotion.promoId)
            if (response.isSuccessful) {
                response.body()?.payload
            } else {
                throw MerchantApiException(response.message(), response.code())
            }
        }
    }

    fun getPromotionsBetween(startDate: Date, endDate: Date): List<Promotion> {
        val promotions = mutableListOf<Promotion>()
        // The set is copied under the lock, so a concurrent rebuildSortedPromos cannot change it
        // during the loop.
        for (promo in synchronized(this) { sortedPromos.toList() }) {
            // Promotions whose dates cannot be read are left out.
            val promoStart = promo.startDate ?: continue
            val promoEnd = promo.endDate ?: continue
            // The set is ordered by start date, so once one promotion starts after endDate every
            // later one does too; null start dates sort first and are skipped above.
            if (promoStart > endDate) {
                break
            }
            // For a range of Jan 10 to Jan 20: Jan 5 to 15 matches the first test, Jan 15 to 25
            // the second, Jan 12 to 18 the third, while Jan 5 to 10 matches none because it ends
            // exactly at startDate.
            if ((promoStart <= startDate && promoEnd > startDate)
                || (promoStart < endDate && promoEnd >= endDate)
                || (promoStart > startDate && promoEnd < endDate)) {
                promotions.add(promo)
            }
        }
        return promotions
    }

    /**
     * Returns the given promotion as is, unless it is active or is missing its stats; then it is
     * fetched again and the cached copy is updated.
     */
    fun refreshPromotion(preDataObs: Observable<PlaceAuth>, promotion: Promotion): Observable<Promotion?> {
        val promoState = promotion.getPromoState()
        // && binds tighter than ||, so this reads (hasStats() and validStats is null) or ACTIVE:
        // an active promotion is always fetched again, while a non-active one that already has
        // validStats is returned unchanged.
        if (promoState.hasStats() && promotion.validStats == null || promoState == PromotionState.ACTIVE) {
            return preDataObs.map {
                val response = promosService.getPromotion(it.authHeader, it.place.uuid,
                        promotion.promoId, it.place.knapsackMerchantUuid, it.place.knapsackPlaceUuid)
                if (response.isSuccessful) {
                    val updatedPromo = response.body()?.payload
                    // Only a non-null payload updates the cache; the sorted set is not rebuilt
                    // here.
                    updatedPromo?.let {
                        replaceOrAddPromo(updatedPromo)
                    }
                    updatedPromo
                } else {
                    throw MerchantApiException(response.message(), response.code())
                }
            }
        } else {
            return Observable.just(promotion)
        }
    }

    /**
     * Only lists that are still valid are added, so an expired active list drops out of the set
     * even though it stays in its field.
     */
    fun rebuildSortedPromos() {
        synchronized(this) {
            sortedPromos.clear()
            if (ExpiringCache.isValidAt(activePromos)) {
                sortedPromos.addAll(getCachedPromos(PromotionState.ACTIVE))
            }
            if (ExpiringCache.isValidAt(upcomingPromos)) {
                sortedPromos.addAll(getCachedPromos(PromotionState.UPCOMING))
            }
        }
    }

    /**
     * Replaces the cached promotion with the same id; if nothing is cached for its state,
     * caches it on its own.
     */
    private fun replaceOrAddPromo(promotion: Promotion) {
        // getCachedPromos returns the stored list, so the assignment below edits the cache in
        // place; if no cached promoId matches, the list stays as it is.
        val cachedPromos = getCachedPromos(promotion.getPromoState())
        if (cachedPromos.isEmpty()) {
            cachePromos(promotion.getPromoState(), mutableListOf(promotion))
        } else {
            var idx = 0
            for (cachedPromotion in cachedPromos) {
                if (cachedPromotion.promoId == promotion.promoId) {
                    cachedPromos[idx] = promotion
                    return
                } else {
                    idx++
                }
            }
        }
    }

    /**
     * Replaces any earlier categories and restarts their two-hour validity.
     */
    fun setPromoCategories(promoCategoriesList: List<PromoCategoryData>) {
        promoCategories = ExpiringCache.withExpiry(LONG_CACHE_MILLIS, promoCategoriesList)
    }

    /**
     * One stop request per PlaceAuth emission; unsuccessful responses are thrown as
     * MerchantApiException, and the caches are not updated.
     */
    fun stopPromotion(preDataObs: Observable<PlaceAuth>, promotion: Promotion, request: StopPromotionRequest): Observable<Promotion?> {
        return preDataObs.map {
            Log.i(TAG, "Stopping promotion $promotion")
            val response = promosService.stopPromotion(it.authHeader, it.place.uuid, promotion.promoId,
                    it.place.knapsackMerchantUuid, it.place.knapsackPlaceUuid, request)
            if (response.isSuccessful) {
                response.body()?.payload
            } else {
                throw MerchantApiException(response.message(), response.code())
            }
        }
    }

    companion object {
        private val TAG = PromotionRepository::class.java.name ?: ""
        private val LONG_CACHE_MILLIS = TimeUnit.HOURS.toMillis(2)
        private val SHORT_CACHE_MILLIS = TimeUnit.MINUTES.toMillis(10)
    }

    /**
     * compareValues puts a null start date before any date; equal start dates fall back to
     * promoId, so distinct promotions that start together are both kept in the TreeSet.
     */
    private class StartDateComparator: Comparator<Promotion> {
        override fun compare(p1: Promotion, p2: Promotion): Int {
            val dateComparison = compareValues(p1.startDate, p2.startDate)
            if (dateComparison == 0) {
                return p1.promoId.compareTo(p2.promoId)
            } else {
                return dateComparison
            }
        }

    }
}
