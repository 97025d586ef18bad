/*
 * Reads the ThrottleStatus row for one id in three forms, LiveData, Single and Observable. All
 * three run the same query.
 */
package com.jalnolin.android.merchant.datastore

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ThrottleStatusDao {

    @Query("DELETE FROM ThrottleStatus")
    fun clearThrottleStatus()

    @Query("SELECT * FROM ThrottleStatus WHERE id = :id LIMIT 1")
    fun observeThrottleStatus(id: String): LiveData<ThrottleStatusEntity>

    /**
     * The Single delivers one result and completes. It does not emit again when the table changes.
     */
    @Query("SELECT * FROM ThrottleStatus WHERE id = :id LIMIT 1")
    fun streamThrottleStatus(id: String): io.reactivex.Single<ThrottleStatusEntity>

    /**
     * The Observable emits again after writes to the table.
     */
    @Query("SELECT * FROM ThrottleStatus WHERE id = :id LIMIT 1")
    fun findThrottleStatus(id: String): io.reactivex.Observable<ThrottleStatusEntity>

    /**
     * REPLACE makes the insert an upsert keyed by id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertThrottleStatus(throttleStatus: ThrottleStatusEntity)
}
