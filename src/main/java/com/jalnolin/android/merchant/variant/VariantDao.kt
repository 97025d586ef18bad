package com.jalnolin.android.merchant.variant

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Observable

@Dao
abstract class VariantDao {
    @Query("DELETE FROM variants")
    abstract fun clear()

    /**
     * Existing rows win: a name already present is skipped, its stored value kept, and its slot in
     * the result is -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertVariants(variants: List<VariantEntity>): List<Long?>

    @Update(onConflict = REPLACE)
    abstract fun updateVariant(variant: VariantEntity): Int

    @Update(onConflict = REPLACE)
    abstract fun updateVariants(variants: List<VariantEntity>): Int

    @Query("SELECT * FROM variants WHERE name = :name LIMIT 1")
    abstract fun getVariant(name: String): Observable<VariantEntity>

    /*
    * first attempt to create entries with default values
    * if the provided value triggers a conflict, it will not be updated
    * with the provided default value
    */
    fun getVariantIds(): List<Long?> = insertVariants(VariantDefaults.getVariants())

    /**
     * Room re-emits after any write to the table; data class equality drops repeats of an
     * unchanged row.
     */
    fun observeVariant(name: String): Observable<VariantEntity> =
            getVariant(name).distinctUntilChanged()
}
