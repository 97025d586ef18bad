/*
 * Lists a store's order-taking states along with static predicates over them. Each predicate
 * compares by identity, so a null argument gives false rather than throwing.
 */
package com.jalnolin.android.merchant.jobs;

public enum PlaceState {
    STORE_CLOSED,
    WAITING_FOR_ORDERS,
    HAS_PENDING_ORDERS,
    THROTTLED_PENDING_ORDERS,
    THROTTLED_NO_PENDING_ORDERS,
    UNKNOWN;

    public static boolean hasPendingOrders(PlaceState placeState) {
        return placeState == THROTTLED_PENDING_ORDERS || placeState == HAS_PENDING_ORDERS;
    }

    /**
     * True only for WAITING_FOR_ORDERS and HAS_PENDING_ORDERS, the states that are open but not
     * one of the two throttled states.
     */
    public static boolean isAcceptingOrders(PlaceState placeState) {
        return isOpen(placeState) && !isThrottled(placeState);
    }

    /**
     * UNKNOWN counts neither as closed here nor as open in isOpen.
     */
    public static boolean isClosed(PlaceState placeState) {
        return placeState == STORE_CLOSED;
    }

    public static boolean isOpen(PlaceState placeState) {
        return placeState == WAITING_FOR_ORDERS
            || placeState == HAS_PENDING_ORDERS
            || placeState == THROTTLED_PENDING_ORDERS
            || placeState == THROTTLED_NO_PENDING_ORDERS;
    }

    public static boolean isThrottled(PlaceState placeState) {
        return placeState == THROTTLED_PENDING_ORDERS || placeState == THROTTLED_NO_PENDING_ORDERS;
    }
}
