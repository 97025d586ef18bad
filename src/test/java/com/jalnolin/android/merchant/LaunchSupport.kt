package com.jalnolin.android.merchant

import android.app.Application
import android.app.Service
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalnolin.android.merchant.util.AppPreferences
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The host's part shared by the start command and the tests. */
object LaunchSupport {

    /** Writes the app's seven base-URL settings to point at the stub server and rebuilds its clients. */
    fun pointAppAt(app: Application, server: StubServer) {
        val root = server.rootUrl
        AppPreferences.from(app).apply {
            setBaseUrl("$root/v1")
            setWristbandBaseUrl("$root/auth")
            setKnapsackBaseUrl("$root/inventory/v1")
            setCatalogBaseUrl("$root/inventory/v2/graphql")
            setBazaarBaseUrl("$root/bazaar/v1")
            setExtEventsBaseUrl("$root/extevents/v2")
            setIllumeBaseUrl("$root/illume/v1")
        }
        (app as MerchantApplication).rebuildNetworkClients()
    }

    /** Runs the services the app started since the last call, as the system would. */
    fun runStartedServices(app: Application) {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            Robolectric.buildService(cls, intent).create().startCommand(0, 1)
        }
    }

    /** A new order for the stub server: one item, for pickup. */
    fun newOrder(placeUuid: String, customer: String): JsonObject = JsonParser.parseString("""
        {"place_uuid": "$placeUuid", "currency_type": "USD", "customer_name": "$customer", "fulfillment_type": "pickup",
         "order": {"currency_type": "USD", "items": [{"uuid": "item-${System.nanoTime()}", "name": "Al Pastor Tacos", "quantity": 2,
           "base_price": 3.95, "currency_type": "USD", "category_name": "Tacos", "knapsack_product_uuid": "prod-taco-pastor"}]},
         "pricing_line_items": [{"name": "Total", "value": 8.57, "is_total": true}]}""").asJsonObject

    fun latestPin(server: StubServer): String = server.latestPin ?: error("No PIN was asked for")

    /** The view itself when it takes clicks, else its nearest ancestor that does. */
    fun clickable(view: View): View {
        var current: View = view
        while (!current.isClickable && current.parent is View) current = current.parent as View
        return if (current.isClickable) current else view
    }

    /** The first visible view showing exactly this text, searching the given roots. */
    fun findText(roots: List<View>, text: String): View? {
        fun search(view: View): View? {
            if (view.visibility != View.VISIBLE) return null
            if (view is TextView && view.text.toString().equals(text, ignoreCase = true)) return view
            if (view is ViewGroup) (0 until view.childCount).forEach { i -> search(view.getChildAt(i))?.let { return it } }
            return null
        }
        return roots.asReversed().mapNotNull { search(it) }.firstOrNull()
    }
}
