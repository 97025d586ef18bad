/*
 * Gives Room access to the four store-menu tables. Inserts return their row ids through an RxJava
 * Single, and reads come back as a Single snapshot. clearAllTables groups the four delete queries
 * into a single Completable.
 */
package com.jalnolin.android.merchant.datastore

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Completable

@Dao
@Suppress("TooManyFunctions")
abstract class StoreMenuDao {

    @Query("DELETE FROM Categories")
    abstract fun clearCategoryTable()

    @Query("DELETE FROM Products")
    abstract fun clearProductTable()

    @Query("DELETE FROM ModifierGroups")
    abstract fun clearModifierGroupTable()

    @Query("DELETE FROM ModifierChoices")
    abstract fun clearModifierChoiceTable()

    @Insert
    abstract fun insertCategories(categories: List<CategoryEntity>): io.reactivex.Single<List<Long>>

    @Insert
    abstract fun insertProducts(products: List<ProductEntity>): io.reactivex.Single<List<Long>>

    @Insert
    abstract fun insertModifierGroups(modifierGroups: List<ModifierGroupEntity>): io.reactivex.Single<List<Long>>

    @Insert
    abstract fun insertModifierChoices(modifierChoices: List<ModifierChoiceEntity>): io.reactivex.Single<List<Long>>

    @Update
    abstract fun updateModifierChoice(modifierChoice: ModifierChoiceEntity)

    @Update
    abstract fun updateProduct(product: ProductEntity)

    /**
     * Categories are sorted by priority in ascending order.
     */
    @Query("SELECT * FROM Categories ORDER BY priority")
    abstract fun getCategories(): io.reactivex.Single<List<CategoryEntity>>

    @Query("SELECT * FROM ModifierGroups")
    abstract fun getModifierGroups(): io.reactivex.Single<List<ModifierGroupEntity>>

    /**
     * Completable.fromAction defers the deletes until something subscribes. They then run in the
     * order shown, and if one throws, the later ones are skipped and the Completable emits the
     * error.
     */
    open fun clearAllTables(): Completable =
        Completable.fromAction {
            clearCategoryTable()
            clearProductTable()
            clearModifierGroupTable()
            clearModifierChoiceTable()
        }
}
