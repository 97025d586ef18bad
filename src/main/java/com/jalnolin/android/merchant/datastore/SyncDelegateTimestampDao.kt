/*
 * Reads and writes sync timestamps by delegate id.
 */
package com.jalnolin.android.merchant.datastore

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SyncDelegateTimestampDao {
    @Query("SELECT * FROM SyncDelegateTimestamps WHERE delegateId = :delegateId")
    fun getByDelegateId(delegateId: String): LiveData<SyncDelegateTimestamp>

    /**
     * REPLACE overwrites the row with the same delegateId, so each delegate keeps only its latest
     * timestamp.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(syncDelegateTimestamp: SyncDelegateTimestamp): Long
}
