/*
 * Seeds the variants table with default rows, mirrors each row into VariantStore, and keeps the
 * store current as rows change. Construction starts a job on an io thread that inserts the
 * defaults and pushes each default into the store. When that job completes, it subscribes to every
 * default row. Because the insert ignores conflicts, existing rows keep their values. All
 * subscriptions share one CompositeDisposable, which dispose and resetVariants both clear.
 */
package com.jalnolin.android.merchant.variant

import android.util.Log
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class VariantRepository(private val variantDao: VariantDao) {
    companion object {
        private var instance: VariantRepository? = null
        private val TAG = VariantRepository::class.java.name ?: ""

        /**
         * The first call creates the single instance; later calls return it and ignore the dao
         * they pass.
         */
        @JvmStatic
        @Synchronized
        fun obtain(dao: VariantDao): VariantRepository {
            return instance ?: VariantRepository(dao).also { instance = it }
        }
    }

    private val disposables = CompositeDisposable()

    init {
        Log.d(TAG, "Initializing the Variants")

        disposables.add(
                Observable.create<VariantEntity> { emitter ->
                    loadVariantIds()
                    // The store gets the default values first, so it has them before any query
                    // runs; the database values replace them once reloadVariants' observers emit.
                    VariantDefaults.getVariants().forEach { emitter.onNext(it) }
                    emitter.onComplete()
                }
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                {
                                    it.intValue?.run {
                                        Log.d(TAG, "initialized ${it.name} to $this")
                                    } ?: Log.d(TAG, "initialized ${it.name} to ${it.boolValue}")
                                    storeVariant(it)
                                },
                                { Log.e(TAG, "Failed to initialize variants", it) },
                                {
                                    Log.d(TAG, "completed initialization")
                                    // Observers start only after the insert has run, so each query
                                    // finds a row for its name.
                                    reloadVariants()
                                }
                        )
        )
    }

    private fun loadVariantIds(): List<Long?> = variantDao.getVariantIds()

    private fun getVariant(name: String) = variantDao.observeVariant(name)

    /**
     * Opens one observer per default name, so rows outside the defaults are never mirrored. The
     * DAO's distinctUntilChanged means the store is rewritten only when that row's content
     * changes.
     */
    private fun reloadVariants() {
        VariantDefaults.getVariants().forEach {
            disposables.add(
                    getVariant(it.name)
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    { storeVariant(it) },
                                    { e -> Log.e(TAG, "Failed to update variant: $it", e) }
                            )
            )
        }
    }

    fun dispose() {
        disposables.clear()
    }

    /**
     * Clears every subscription, including the row observers. Then, on an io thread, it empties
     * the table, reinserts the defaults and reopens the observers, which push the fresh default
     * rows into the store.
     */
    fun resetVariants(): CompositeDisposable {
        disposables.clear()
        disposables.add(
                Observable.create<VariantEntity> { emitter ->
                    variantDao.clear()
                    loadVariantIds()
                    reloadVariants()
                    emitter.onComplete()
                }
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { },
                                { Log.e(TAG, "error occurred resetting variants", it) },
                                { Log.d(TAG, "Completed resetting variants") }
                        )
        )
        return disposables
    }

    /**
     * Writes one row by primary key and returns the number of rows changed; that name's observer
     * then pushes the new value into VariantStore.
     */
    fun updateVariant(variantEntity: VariantEntity) = variantDao.updateVariant(variantEntity)

    private fun storeVariant(variant: VariantEntity) {
        variant.intValue?.also {
            Log.d(TAG, "updated ${variant.name} to $it")
        } ?: Log.d(TAG, "updated ${variant.name} to ${variant.boolValue}")
        VariantStore.putStored(variant)
    }
}
