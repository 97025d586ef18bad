/*
 * Common shape of server store hours: time strings plus an id.
 */
package com.jalnolin.android.merchant.base.models.hours

interface BaseStoreHours {

    var startTime: String?

    var endTime: String?

    var hourId: Int?
}
