/*
 * Passes timestamp reads and writes straight through to SyncDelegateTimestampDao.
 */
package com.jalnolin.android.merchant.datastore

import androidx.lifecycle.LiveData

class SyncDelegateTimestampRepository(private val syncDelegateTimestampDao: SyncDelegateTimestampDao) {

    fun observeTimestamp(delegateId: String): LiveData<SyncDelegateTimestamp> =
        syncDelegateTimestampDao.getByDelegateId(delegateId)

    /**
     * Returns the rowid from the DAO insert. Call it off the main thread, since the DAO method is
     * synchronous.
     */
    fun insertTimestamp(syncDelegateTimestamp: SyncDelegateTimestamp): Long =
        syncDelegateTimestampDao.insert(syncDelegateTimestamp)
}
