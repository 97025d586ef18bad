/*
 * Robolectric tests of the store menu screen on two server paths. The default sign-in reads and
 * changes the menu through REST inventory data, and signInToPizzaPalace switches to a place on the
 * catalog path. List rows are read by walking the visible views, and after each change the tests
 * look up the stub server's JSON data directly. The tests then leave and reopen the menu so that
 * the change has to survive a fresh load from the server. Some tests edit or break the stub data
 * first, so that requests fail. The last test exercises a Gson adapter factory on its own, with no
 * UI involved.
 */
package com.jalnolin.android.merchant

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.storemenu.StoreMenuActivity
import com.jalnolin.android.merchant.variant.VariantStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/**
 * The store menu on both of its paths: Taco Loco Mission reads and changes its menu through the
 * inventory service (REST), Pizza Palace Sunset (`is_catalog_api`) through the catalog (GraphQL).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class StoreMenuTest {

    /**
     * JUnit creates a new instance for every test, so each test has its own driver, which stop
     * tears down.
     */
    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    private fun signInToPizzaPalace() {
        // Signs in with the catalog-path merchant's credentials and then picks its place.
        driver.logIn("ben@pizzapalace.example", "extra-cheese")
        driver.pick("Pizza Palace Sunset")
        // Waits until VariantStore reports the chosen place as on the catalog API, so the steps
        // that follow take the catalog path.
        assertTrue(driver.settleUntil(10.0) { VariantStore.placeOnCatalogApi() })
    }

    private fun nav(item: String) {
        driver.openNavMenu()
        driver.click(item)
    }

    private fun openMenu() {
        nav("storeMenuItem")
        // The menu counts as loaded only once StoreMenuActivity is on top and a product name is
        // visible.
        assertTrue(driver.settleUntil(30.0) { driver.top() is StoreMenuActivity && driver.shown("productNameTv") })
    }

    /** Leaves the menu for the orders and comes back: the menu loads again from the server. */
    private fun reopenMenu() {
        nav("openOrdersItem")
        driver.settleUntil(20.0) { driver.top() is JobListActivity && driver.shown("leftRecyclerView") }
        driver.settle(1.0)
        openMenu()
    }

    /**
     * A hidden view drops out together with its whole subtree. Texts come out depth-first in child
     * order, so a product row reads name then price.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of the list row (or the top window, outside a list) that shows [text]. */
    private fun row(text: String): List<String> {
        // Children are searched last first, and root views top window first through asReversed, so
        // a match in the topmost window wins over one beneath it.
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (view.childCount - 1 downTo 0).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // When nothing visible matches, the row is empty, and waitFor keeps retrying.
        var view = driver.rootViews().asReversed().firstNotNullOfOrNull { find(it) } ?: return emptyList()
        // Climbs to the RecyclerView's direct child that holds the match, which is the whole list
        // row. Outside a list it climbs to the window's root and returns every text there.
        while (view.parent is View && view.parent !is RecyclerView) view = view.parent as View
        return texts(view)
    }

    /**
     * Retries the row lookup until the text appears or the wait ends. The failure message is built
     * from the row as it was before the wait began.
     */
    private fun waitFor(text: String, inRowOf: String) = assertTrue("$text in ${row(inRowOf)}", driver.settleUntil(20.0) { row(inRowOf).contains(text) })

    /** Opens a product's availability editor, picks a state and submits it. */
    private fun setAvailability(product: String, state: String) {
        driver.tap(product)
        driver.settleUntil(10.0) { driver.shown("item_availability_container") }
        driver.click("item_availability_container")
        driver.settleUntil(10.0) { driver.shown(state) }
        driver.click(state)
        // Submit is clicked right after picking, with no wait, so callers check the result with
        // waitFor.
        driver.click("submit_button")
    }

    /** Types a price on the keypad, digit by digit (cents last). */
    private fun typePrice(digits: String) = digits.forEach {
        // Subtracting '0' turns a digit character into its index, so "1025" presses one, zero,
        // two, five and the keypad reads $10.25. Any non-digit character throws.
        driver.click("button_" + listOf("zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine")[it - '0'])
    }

    private fun openPriceEditor(product: String) {
        driver.tap(product)
        driver.settleUntil(10.0) { driver.shown("item_price_update_container") }
        driver.click("item_price_update_container")
        driver.settleUntil(10.0) { driver.shown("submit_button") }
    }

    /** Opens the modifiers tab, a modifier group and one of its choices' menu entries. */
    private fun openChoice(group: String, choice: String, entry: String) {
        // switchItem1 opens the modifiers tab, and each later tap waits for its text to show
        // first.
        driver.click("switchItem1")
        driver.settleUntil(20.0) { driver.shows(group) }
        driver.tap(group)
        driver.settleUntil(10.0) { driver.shows(choice) }
        driver.tap(choice)
        driver.settleUntil(10.0) { driver.shows(entry) }
        driver.tap(entry)
    }

    /**
     * Menus in the stub data are keyed by merchant id. These helpers read live server state, and
     * first throws if the product or choice is missing.
     */
    private fun menu(merchant: String): JsonObject = driver.server.data.getAsJsonObject("menus").getAsJsonObject(merchant)

    private fun product(merchant: String, uuid: String): JsonObject =
            menu(merchant).getAsJsonArray("products").map { it.asJsonObject }.first { it.get("product_uuid").asString == uuid }

    private fun choice(merchant: String, uuid: String): JsonObject = menu(merchant).getAsJsonArray("modifier_groups")
            .flatMap { it.asJsonObject.getAsJsonArray("modifier_choices") }.map { it.asJsonObject }.first { it.get("modifier_choice_uuid").asString == uuid }

    /** The entry of a per-place list kept for Taco Loco Mission. */
    private fun atMission(owner: JsonObject, list: String): JsonObject? = owner.getAsJsonArray(list)
            ?.map { it.asJsonObject }?.firstOrNull { it.get("place_uuid")?.asString == "ks-place-taco-mission" }

    @Test
    fun selectingACategoryListsItsProductsWithPrices() {
        driver.signIn()
        openMenu()
        // Categories list in this order, and the first category's products show without a tap, so
        // the burrito's price is visible right away.
        assertEquals(listOf("Burritos", "Drinks", "Tacos"), texts(driver.find("categoriesRecyclerView")!!))
        assertTrue(row("Carne Asada Burrito").contains("$11.50"))
        driver.tap("Drinks")
        waitFor("$3.75", inRowOf = "Horchata")
        assertTrue(row("Agua de Jamaica").contains("$3.50"))
        // After Drinks is tapped, the burritos leave the product list.
        assertFalse(driver.shows("Carne Asada Burrito"))
    }

    @Test
    fun aProductShowsItsDetailAndTheModifierGroupsTheirChoices() {
        driver.signIn()
        openMenu()
        driver.tap("Carne Asada Burrito")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Grilled steak, rice, beans and pico de gallo") })
        assertEquals("$11.50", driver.textOf("category_update_price_value"))
        assertEquals("Available", driver.textOf("category_availability_value"))
        driver.click("dialogCloseBack")
        driver.settle(1.0)
        driver.click("switchItem1")
        // A modifier group's row names the categories that use it.
        waitFor("Used in Burritos and Tacos", inRowOf = "Extras")
        assertTrue(row("Salsa").contains("Used in Burritos"))
        driver.tap("Extras")
        waitFor("$2.00", inRowOf = "Guacamole")
        // A choice row reads name, availability and price, and nothing else.
        assertEquals(listOf("Sour Cream", "Available", "$0.75"), row("Sour Cream"))
    }

    @Test
    fun aProductMarkedUnavailableTodayOrIndefinitelyAndBackKeepsItAfterReload() {
        driver.signIn()
        openMenu()
        setAvailability("Carne Asada Burrito", "item_out_today_container")
        waitFor("Unavailable today", inRowOf = "Carne Asada Burrito")
        // This is the stub's own per-place entry. The later is_available check reads this same
        // object again, so it sees the change only if the server edits the entry in place.
        val stocking = atMission(product("ks-merchant-tacoloco", "prod-burrito-asada"), "product_places")!!
        // Out today keeps is_available true and sets nixed_until to a value.
        assertTrue(stocking.get("is_available").asBoolean && !stocking.get("nixed_until").isJsonNull)
        reopenMenu()
        waitFor("Unavailable today", inRowOf = "Carne Asada Burrito")
        setAvailability("Carne Asada Burrito", "item_out_permanently_container")
        waitFor("Unavailable indefinitely", inRowOf = "Carne Asada Burrito")
        // Out indefinitely turns is_available false.
        assertFalse(stocking.get("is_available").asBoolean)
        setAvailability("Carne Asada Burrito", "item_available_container")
        waitFor("$11.50", inRowOf = "Carne Asada Burrito")
        reopenMenu()
        // Once available again, the row after reload is exactly name and price, with no
        // unavailable text.
        assertEquals(listOf("Carne Asada Burrito", "$11.50"), row("Carne Asada Burrito"))
    }

    @Test
    fun aNewProductPriceReachesTheServerAndShowsAfterReload() {
        driver.signIn()
        openMenu()
        openPriceEditor("Veggie Burrito")
        typePrice("1025")
        driver.click("submit_button")
        waitFor("$10.25", inRowOf = "Veggie Burrito")
        // On the REST path the new price lands in the first SKU's inventory entry for the place.
        val inventory = atMission(product("ks-merchant-tacoloco", "prod-burrito-veggie").getAsJsonArray("skus")[0].asJsonObject, "inventories")!!
        assertEquals(10.25, inventory.get("price").asDouble, 0.001)
        reopenMenu()
        assertTrue(row("Veggie Burrito").contains("$10.25"))
    }

    @Test
    fun aPriceTheEditorRefusesIsNotSent() {
        driver.signIn()
        openMenu()
        openPriceEditor("Carne Asada Burrito")
        // Nothing typed yet: the current price is shown and there is nothing to submit.
        assertEquals("Customers pay $11.50 now: $11.50 plus a 0% markup", driver.textOf("currency_adjustment_confirmation_view"))
        assertFalse(driver.find("submit_button")!!.isEnabled)
        // Six digits fill the field to $5,000.00. The extra 1 would pass the cap, so the display
        // holds, the message names the limit and submit stays off.
        typePrice("500000")
        typePrice("1")
        assertEquals("The price cannot be more than 5000", driver.textOf("currency_adjustment_confirmation_view"))
        assertFalse(driver.find("submit_button")!!.isEnabled)
        assertEquals("$5,000.00", driver.textOf("currency_input_view"))
        // No inventory entry for the place was written to this SKU, so nothing was sent.
        assertEquals(null, atMission(product("ks-merchant-tacoloco", "prod-burrito-asada").getAsJsonArray("skus")[0].asJsonObject, "inventories"))
    }

    @Test
    fun aModifierChoiceMarkedUnavailableReachesTheServerAndShowsAfterReload() {
        driver.signIn()
        openMenu()
        openChoice("Salsa", "Salsa Verde", "Change availability")
        driver.settleUntil(10.0) { driver.shown("item_out_permanently_container") }
        driver.click("item_out_permanently_container")
        driver.click("submit_button")
        val sku = choice("ks-merchant-tacoloco", "opt-salsa-verde").getAsJsonArray("skus_choices")[0].asJsonObject
        // On the REST path a choice's availability lives in the per-place inventories_choices of
        // its first skus_choices entry. The test waits until is_available there is false.
        assertTrue(driver.settleUntil(20.0) { atMission(sku, "inventories_choices")?.get("is_available")?.asBoolean == false })
        reopenMenu()
        driver.click("switchItem1")
        driver.settleUntil(20.0) { driver.shows("Salsa") }
        driver.tap("Salsa")
        waitFor("Unavailable", inRowOf = "Salsa Verde")
        // Only the changed choice turns unavailable.
        assertTrue(row("Salsa Roja").contains("Available"))
    }

    @Test
    fun onTheCatalogPathACategoryListsItsProductsAndAGroupItsChoices() {
        signInToPizzaPalace()
        openMenu()
        assertTrue(row("Pepperoni Pizza").contains("$18.00"))
        driver.tap("Sides")
        waitFor("$6.50", inRowOf = "Garlic Knots")
        driver.tap("Garlic Knots")
        // On the catalog path the product's detail dialog shows its availability too.
        assertTrue(driver.settleUntil(10.0) { driver.textOf("category_availability_value") == "Available" })
        driver.click("dialogCloseBack")
        driver.settle(1.0)
        driver.click("switchItem1")
        waitFor("Used in Pizza", inRowOf = "Toppings")
        driver.tap("Toppings")
        waitFor("$1.50", inRowOf = "Mushrooms")
        assertEquals(listOf("Extra Cheese", "Available", "$2.00"), row("Extra Cheese"))
    }

    @Test
    fun onTheCatalogPathAProductMarkedUnavailableAndBackKeepsItAfterReload() {
        signInToPizzaPalace()
        openMenu()
        setAvailability("Margherita Pizza", "item_out_today_container")
        waitFor("Unavailable today", inRowOf = "Margherita Pizza")
        reopenMenu()
        waitFor("Unavailable today", inRowOf = "Margherita Pizza")
        setAvailability("Margherita Pizza", "item_out_permanently_container")
        waitFor("Unavailable indefinitely", inRowOf = "Margherita Pizza")
        reopenMenu()
        waitFor("Unavailable indefinitely", inRowOf = "Margherita Pizza")
        setAvailability("Margherita Pizza", "item_available_container")
        waitFor("$16.00", inRowOf = "Margherita Pizza")
        reopenMenu()
        assertEquals(listOf("Margherita Pizza", "$16.00"), row("Margherita Pizza"))
    }

    @Test
    fun onTheCatalogPathANewProductPriceShowsAfterReload() {
        signInToPizzaPalace()
        openMenu()
        openPriceEditor("Pepperoni Pizza")
        typePrice("1950")
        driver.click("submit_button")
        waitFor("$19.50", inRowOf = "Pepperoni Pizza")
        // The catalog path stores the new price as the product's base_price rather than in a
        // per-place inventory.
        assertEquals(19.5, product("ks-merchant-pizza", "prod-pizza-pepperoni").get("base_price").asDouble, 0.001)
        reopenMenu()
        assertTrue(row("Pepperoni Pizza").contains("$19.50"))
    }

    @Test
    fun onTheCatalogPathAModifierChoiceMarkedUnavailableShowsAfterReload() {
        signInToPizzaPalace()
        openMenu()
        openChoice("Toppings", "Olives", "Change availability")
        driver.settleUntil(10.0) { driver.shown("item_out_permanently_container") }
        driver.click("item_out_permanently_container")
        driver.click("submit_button")
        // On the catalog path the choice is marked by adding nixed_until to it. The check only
        // tests that the key is present.
        assertTrue(driver.settleUntil(20.0) { choice("ks-merchant-pizza", "opt-topping-olives").has("nixed_until") })
        reopenMenu()
        driver.click("switchItem1")
        driver.settleUntil(20.0) { driver.shows("Toppings") }
        driver.tap("Toppings")
        waitFor("Unavailable", inRowOf = "Olives")
        assertTrue(row("Mushrooms").contains("Available"))
    }

    @Test
    fun anUpdateTheServerRefusesKeepsTheEditorOpenToSendAgain() {
        signInToPizzaPalace()
        openMenu()
        // The product is gone at the server by the time the change is sent.
        menu("ks-merchant-pizza").getAsJsonArray("products").remove(product("ks-merchant-pizza", "prod-pizza-pepperoni"))
        setAvailability("Pepperoni Pizza", "item_out_today_container")
        // After the refusal, submit becomes usable again and the editor stays open on the picked
        // option, while the list row keeps the old price and shows no unavailable text.
        assertTrue(driver.settleUntil(20.0) { driver.find("submit_button")?.isEnabled == true })
        assertTrue(driver.shown("item_out_today_container"))
        assertEquals(listOf("Pepperoni Pizza", "$18.00"), row("Pepperoni Pizza"))
    }

    @Test
    fun aReloadWhoseProductsRequestFailsAsksToRetryAndTheRetryShowsTheMenu() {
        driver.signIn()
        openMenu()
        // The products cannot be read at the server: their requests (and the modifier groups') fail
        // while categories load.
        val products = menu("ks-merchant-tacoloco").remove("products")
        // The removed array is kept for later, and a string takes its place so that reading the
        // products fails.
        menu("ks-merchant-tacoloco").addProperty("products", "unreadable")
        nav("openOrdersItem")
        driver.settleUntil(20.0) { driver.top() is JobListActivity && driver.shown("leftRecyclerView") }
        // Leaving for the orders list and coming back forces the menu to load again and meet the
        // broken data.
        nav("storeMenuItem")
        // The failed load shows a dialog whose positive button retries.
        assertTrue(driver.settleUntil(30.0) { driver.shown("alertDialogPositiveButton") })
        // The products are restored before the retry, so the retried load succeeds and lists the
        // same categories as at first.
        menu("ks-merchant-tacoloco").add("products", products)
        driver.click("alertDialogPositiveButton")
        assertTrue(driver.settleUntil(30.0) { driver.shown("productNameTv") })
        assertEquals(listOf("Burritos", "Drinks", "Tacos"), texts(driver.find("categoriesRecyclerView")!!))
    }

    @Test
    fun aResponseWhosePayloadKeyIsPayloadKeepsItsData() {
        // Builds a Gson with only the response adapter factory registered, then parses a body
        // whose data field is named payload. The string must come through as the payload.
        val gson = com.google.gson.GsonBuilder()
                .registerTypeAdapterFactory(com.jalnolin.android.merchant.service.util.GenericResponseTypeAdapterFactory()).create()
        val type = object : com.google.gson.reflect.TypeToken<com.jalnolin.android.merchant.service.model.GenericResponse<String>>() {}.type
        val response: com.jalnolin.android.merchant.service.model.GenericResponse<String> =
                gson.fromJson("""{"status": 200, "payload": "token-ana"}""", type)
        assertEquals("token-ana", response.payload)
    }
}
