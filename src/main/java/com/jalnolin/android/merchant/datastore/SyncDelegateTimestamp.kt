/*
 * Stores one row per delegateId holding its last sync time.
 */
package com.jalnolin.android.merchant.datastore

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "SyncDelegateTimestamps")
data class SyncDelegateTimestamp (
    @PrimaryKey
    val delegateId: String,
    val syncTimestamp: Long
)
