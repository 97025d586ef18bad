package com.jalnolin.android.merchant.jobs

/**
 * Kinds of arrival that an [ArrivalTypeWrapper] can carry.
 */
enum class ArrivalType {
    /**
     * Names and order fix name() and ordinal(); reordering changes ordinals.
     */
    ROVER_ARRIVAL,
    POSTMATE_HANDOFF,
    CUSTOMER_HANDOFF,
    NONE
}
