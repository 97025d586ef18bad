/*
 * Lists the statuses the orders screen can show, with two checks on them. UNKNOWN counts as
 * neither open nor closed, so isOpen(UNKNOWN) and isClosed(UNKNOWN) are both false.
 */
package com.jalnolin.android.merchant.jobs

/**
 * What the orders screen shows for the store: closed (the insights), or open and waiting for,
 * holding or paused with orders. UNKNOWN until the first update.
 */
enum class StoreStatus {
    UNKNOWN,
    THROTTLED_NO_PENDING_ORDERS,
    THROTTLED_PENDING_ORDERS,
    HAS_PENDING_ORDERS,
    WAITING_FOR_ORDERS,
    STORE_CLOSED;

    companion object {
        /** Open covers every state in which the store takes or holds orders, paused or not. */
        @JvmStatic
        fun isOpen(status: StoreStatus): Boolean = status != UNKNOWN && status != STORE_CLOSED

        @JvmStatic
        fun isClosed(status: StoreStatus): Boolean = status == STORE_CLOSED
    }
}
