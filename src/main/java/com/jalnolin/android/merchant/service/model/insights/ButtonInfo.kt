package com.jalnolin.android.merchant.service.model.insights

import android.text.TextUtils

/**
 * ButtonInfo represents data for kiosk insights buttons objects.
 */
class ButtonInfo(
        /**
         * The "text" of the Button, to show on screen.
         */
        var text: String? = null,

        /**
         * The route identifier of the destination, where an
         * element of [KioskRoute.values] determines which
         * corresponding module/item to show on-screen in response to a
         * call-to-action button push. For example "settings_internet"
         */
        var route: String? = null,

        var link: String? = null
) {

    /**
     * Sets only the route and leaves text null, so validateButtonInfo passes only when the route
     * is NO_BUTTON.
     */
    constructor(kioskRoute: KioskRoute) : this(route = kioskRoute.routeIdentifier)

    /**
     * A null route is looked up as the empty string, which resolves to NONE.
     */
    fun getKioskRoute(): KioskRoute = KioskRoute.getKioskRouteFromString(this.route ?: "")

    /**
     * Returns a true if the button corresponding to this object should be hidden
     */
    fun shouldHideButton(): Boolean = (KioskRoute.NO_BUTTON == this.getKioskRoute())

    /**
     * Simple validation for the button info object itself, where:
     * Success (true): the button should be hidden, or "text" is non-empty and "route" is a known route
     * Failure (false): otherwise
     */
    fun validateButtonInfo(): Boolean =
            shouldHideButton() || !TextUtils.isEmpty(text) && (KioskRoute.NONE != this.getKioskRoute())
}
