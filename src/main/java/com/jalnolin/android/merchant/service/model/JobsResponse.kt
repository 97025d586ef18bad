package com.jalnolin.android.merchant.service.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Used when returning orders to app
 */
data class JobsResponse(
    @SerializedName("jobs")
    private var _jobs: ArrayList<Job>? = null,

    @SerializedName("is_open")
    var isOpen: Boolean? = null,

    @SerializedName("opens_next_at_dt")
    var nextOpenDate: Date? = null
) {
    /**
     * Transient, so Gson neither reads nor writes it; only the secondary constructor sets it.
     */
    @Transient
    var isFake = false
        private set

    constructor(isFake: Boolean) : this() {
        this.isFake = isFake
    }

    // Creates the backing list on first access so callers always get a non-null list
    val jobs: ArrayList<Job>
        get() {
            if (_jobs == null) {
                _jobs = ArrayList()
            }
            return _jobs!!
        }

    /**
     * Null isOpen means no hours were sent; false still counts.
     */
    fun hasStoreHours() = isOpen != null
}
