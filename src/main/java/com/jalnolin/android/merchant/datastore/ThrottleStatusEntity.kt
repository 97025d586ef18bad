/*
 * Stores the throttle state for one id: minutes remaining, whether orders are accepted, and the
 * reason.
 */
package com.jalnolin.android.merchant.datastore

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jalnolin.android.merchant.service.model.ThrottleReason

@Entity(
    tableName = "ThrottleStatus"
)
data class ThrottleStatusEntity(
    @PrimaryKey
    var id: String,
    var minutesRemaining: Int,
    var isAccepting: Boolean,
    var throttleReason: ThrottleReason
) {
    /**
     * Derived on each read and not a separate stored value.
     */
    val isNotAccepting: Boolean
        get() = !isAccepting
}
