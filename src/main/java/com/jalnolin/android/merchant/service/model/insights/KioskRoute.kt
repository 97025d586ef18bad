package com.jalnolin.android.merchant.service.model.insights

/**
 * KioskRoute represents all locations that
 * can be reached via the Kiosk Tablet Routing System
 *
 * This enum should contain one entry for each [ButtonInfo.route] string
 * that may be received over the wire.
 */
enum class KioskRoute(val routeIdentifier: String = "") {
    /**
     * Identifiers must be unique. If two entries share one, that string resolves to NONE instead
     * of either entry.
     */
    AUTO_CONFIRM("auto_confirm"),
    CATALOG("catalog"),
    COMPLETED_JOBS("completed_orders"),
    HCS("hcs"),
    HOURS("hours"),
    PRINTER("printer"),
    PROMOTIONS("promotions"),
    SETTINGS_INTERNET("settings_internet"),
    /**
     * A valid route meaning the button is hidden, so ButtonInfo accepts it without text.
     */
    NO_BUTTON("no_button"),
    UBER_MIGRATION("uber_migration"),

    /**
     * Fallback for route identifier strings that match no other entry (or more than one).
     */
    NONE;

    /**
     * Determines if a route is supported based on whether or not it is contained in the given
     * restrictions.
     * @param restrictions The set of restrictions to compare against
     * @return true if the route is not in the restrictions
     */
    fun isKioskRouteSupported(restrictions: Set<KioskRoute>): Boolean = !restrictions.contains(this)

    companion object {

        /**
         * The strategy for transforming route strings such as `settings_internet` that
         * arrive over the wire in an Insights response into a corresponding type, in this case the
         * enum element: [KioskRoute.SETTINGS_INTERNET]
         * @return The single enum element whose identifier matches, or [NONE] if none or several match
         */
        @JvmStatic
        fun getKioskRouteFromString(serverKey: String?): KioskRoute {
            var matching: KioskRoute? = null
            var matchesKey = false
            // NONE is scanned too, and its identifier is empty, so an empty key matches NONE. A
            // null key matches nothing and also falls back to NONE.
            KioskRoute.values().forEach { route: KioskRoute ->
                if (route.routeIdentifier == serverKey) {
                    // matchesKey stays true after a duplicate, so any later match also keeps the
                    // result at NONE.
                    if (matchesKey) {
                        // If a key is ever matched twice this is a duplicate so force it to NONE
                        matching = NONE
                        // Skip to the next route
                        return@forEach
                    }
                    matchesKey = true
                    matching = route
                }
            }
            // If we didn't match a key match none
            return matching ?: NONE
        }

        /**
         * Returns a set of [KioskRoute]s that should be disabled for the device.
         * [AUTO_CONFIRM] is disabled when auto-confirm is not allowed; otherwise the set is empty.
         * @param allowsAutoConfirm whether auto-confirm is allowed
         * @return a set containing all disabled [KioskRoute]s associated with the device
         */
        @JvmStatic
        fun getKioskRouteRestrictions(allowsAutoConfirm: Boolean): Set<KioskRoute> {
            // LinkedHashSet keeps insertion order. An empty set means every route is supported.
            val disabledRoutes = LinkedHashSet<KioskRoute>()
            if (allowsAutoConfirm.not()) {
                disabledRoutes.add(AUTO_CONFIRM)
            }
            return disabledRoutes
        }
    }
}
