/*
 * Mutable toolbar state built up in steps. It counts as ready once place and throttle status are
 * set, while prep time details stay optional.
 */
package com.jalnolin.android.merchant.jobs.list

import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails
import com.jalnolin.android.merchant.service.model.ThrottleStatus
import com.jalnolin.android.merchant.service.model.place.Place

data class PrepTimeToolbarInfo(
    var place: Place? = null,
    var throttleStatus: ThrottleStatus? = null,
    var prepTimeDetails: PrepTimeDetails? = null
) {
    fun hasPlaceAndThrottleStatus() = place != null && throttleStatus != null
}
