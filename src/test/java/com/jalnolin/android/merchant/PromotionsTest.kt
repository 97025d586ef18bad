/*
 * Robolectric tests that drive the promotions screen through AppDriver and then check two things:
 * what the screen shows and what the stub server's JSON data holds afterwards. Setup signs in and
 * opens the promotions list, so every test starts there with three seeded promotions: one active,
 * one upcoming and one completed. Tests act on views by id name or by visible text, wait with
 * settleUntil, and then assert on texts gathered by textsIn and on entries read back by promotion.
 * Some tests edit the stub data before acting, so the app meets the changed data on its next
 * request. The draft and keypad helpers chain the creation wizard's steps in the order the wizard
 * presents them.
 */
package com.jalnolin.android.merchant

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.jalnolin.android.merchant.promos.PromotionsActivity
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.util.Calendar

/** Promotions of Taco Loco Mission (the data file's Lunch Week, Horchata Days, Burrito Launch) against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class PromotionsTest {

    /**
     * JUnit builds a new instance of the class for every test, so each test gets its own driver,
     * and stop tears it down afterwards.
     */
    private val driver = AppDriver()

    @Before
    fun openPromotions() {
        driver.signIn()
        driver.openNavMenu()
        driver.click("storePromosItem")
        // Setup fails unless, within the wait, PromotionsActivity is on top and the active
        // promotion's name is visible, so every test begins with the list already loaded.
        assertTrue(driver.settleUntil(30.0) { driver.top() is PromotionsActivity && driver.shown("activePromoName") })
    }

    @After
    fun stop() = driver.stop()

    /** The texts shown inside the view with this id name. */
    private fun textsIn(idName: String): List<String> {
        // Only shown TextViews are collected. Because isShown also requires every ancestor to be
        // visible, texts inside hidden sections drop out even though the walk enters every group.
        // Texts come out depth-first in child order, which is why take(2) below yields a section's
        // header followed by its first promotion.
        val found = mutableListOf<String>()
        fun walk(view: View) {
            if (view.isShown && view is TextView) found += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        // An id that matches no view yields an empty list rather than an exception.
        driver.find(idName)?.let { walk(it) }
        return found
    }

    /**
     * Reads the stub server's live data, so it sees whatever the app's requests changed. It
     * returns null when no promotion has that name, which tests use to show that nothing was
     * created or that a delete took effect.
     */
    private fun promotion(name: String): JsonObject? =
            driver.server.data.getAsJsonArray("promotions").map { it.asJsonObject }.firstOrNull { it.get("name").asString == name }

    /** Ticks the item's select button in the items step. */
    private fun select(item: String) {
        // Matches a shown TextView whose text equals the item name exactly, searching each root
        // view depth-first in child order.
        fun find(view: View): View? = if (view is TextView && view.isShown && view.text.toString() == item) view
                else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        (driver.rootViews().firstNotNullOf { find(it) }.parent as View).findViewById<View>(R.id.selectButtonIv).performClick()
    }

    /** The discount step's keypad: opens the card's dialog and types the keys (button ids without "button_"). */
    private fun keypad(card: String, vararg keys: String) {
        // Clicking the card opens the keypad dialog, and keys are typed only after its submit
        // button shows.
        driver.click(card)
        driver.settleUntil(10.0) { driver.shown("submit_button") }
        // Each key name is appended to "button_", so the keys two and five press those buttons and
        // give 25 percent.
        keys.forEach { driver.click("button_$it") }
    }

    /** Runs the wizard up to the review: items, a discount, a name and one day so many days from today. */
    private fun draft(items: List<String>, card: String, keys: List<String>, name: String, inDays: Int) {
        driver.click("createPromoToolbarBtn")
        assertTrue(driver.settleUntil(30.0) { driver.shows(items.first()) })
        // Items are ticked in list order, and the launch test shows the server's discounts come
        // out in that same order.
        items.forEach { select(it) }
        driver.tap("Next")
        driver.settleUntil(10.0) { driver.shown(card) }
        keypad(card, *keys.toTypedArray())
        driver.click("submit_button")
        driver.settle(1.0)
        driver.tap("Next")
        driver.settleUntil(10.0) { driver.shown("promotionTitleContentEt") }
        driver.type("promotionTitleContentEt", name)
        driver.click("dateRangeContainer")
        driver.settleUntil(10.0) { driver.shown("calendarView") }
        driver.settle(1.0)
        // The promotion's day is today plus inDays, measured on the device clock.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, inDays) }
        val calendar = driver.find("calendarView") as MaterialCalendarView
        // The calendar only steps forward one month, so inDays must keep the day no later than
        // next month. For example, from the 27th with inDays 8 the day falls in the next month and
        // the calendar moves once.
        if (calendar.currentDate.month != day.get(Calendar.MONTH)) calendar.goToNext()
        // The calendar takes a day tapped twice as the promotion's one day.
        repeat(2) { driver.tap(day.get(Calendar.DAY_OF_MONTH).toString()); driver.settle(1.0) }
        // The wizard moves on only after the calendar has closed.
        driver.settleUntil(10.0) { !driver.shown("calendarView") }
        driver.tap("Next")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Launch promotion") })
    }

    @Test
    fun listsLiveUpcomingAndCompletedPromotions() {
        // Each section lists its header text before its promotions, so the first two texts are the
        // header and the first promotion's name.
        assertEquals(listOf("Active", "Lunch Week"), textsIn("activePromosContainer").take(2))
        // An active row shows its order count and revenue together in a single text.
        assertTrue(textsIn("activePromosContainer").contains("18 orders generated $142.20"))
        assertEquals(listOf("Upcoming", "Horchata Days"), textsIn("upcomingPromosContainer").take(2))
        assertEquals(listOf("Completed", "Burrito Launch"), textsIn("completedPromosContainer").take(2))
        assertFalse(driver.shown("noPromosLayout"))
        // With promotions listed, the toolbar offers the create button in place of its indicator.
        assertTrue(driver.shown("createPromoToolbarBtn"))
    }

    @Test
    fun aPromotionsDetailsOpenWithItsMetricsAndItems() {
        // View report opens the active promotion. The completed promotion opened next has no Stop
        // button.
        driver.tap("View report")
        assertTrue(driver.settleUntil(20.0) { driver.textOf("promoDetailTitle") == "Active promotion" })
        assertTrue(driver.settleUntil(10.0) {
            textsIn("promoDetailRv").containsAll(listOf("Lunch Week", "Stop promotion", "18 orders", "$142.20", "Al Pastor Tacos", "$3.95", "$3.16"))
        })
        driver.click("doneButton")
        driver.settleUntil(10.0) { !driver.shown("promoDetailTitle") }
        driver.tap("Burrito Launch")
        assertTrue(driver.settleUntil(20.0) { driver.textOf("promoDetailTitle") == "Completed promotion" })
        assertTrue(driver.settleUntil(10.0) { textsIn("promoDetailRv").containsAll(listOf("41 orders", "Carne Asada Burrito", "$11.50", "$9.50")) })
        // A completed promotion's details offer no Stop promotion text.
        assertFalse(textsIn("promoDetailRv").contains("Stop promotion"))
    }

    @Test
    fun aDiscountWithoutAnOriginalPriceStillListsInTheDetails() {
        // The field is removed from the stub data before the details are requested, so the first
        // discount reaches the app without an original_price, yet the items and prices still list.
        promotion("Lunch Week")!!.getAsJsonArray("discounts")[0].asJsonObject.remove("original_price")
        driver.tap("View report")
        assertTrue(driver.settleUntil(20.0) { driver.textOf("promoDetailTitle") == "Active promotion" })
        assertTrue(driver.settleUntil(10.0) { textsIn("promoDetailRv").containsAll(listOf("Carne Asada Burrito", "Al Pastor Tacos", "$3.95", "$3.16")) })
    }

    @Test
    fun theWizardLaunchesAPromotionAtTheServerAndItJoinsTheList() {
        // Two drinks at 25 percent off. Horchata at $3.75 less 25 percent is 2.8125, which the
        // review shows as $2.81.
        draft(listOf("Horchata", "Agua de Jamaica"), "percentCard", listOf("two", "five"), "Drinks Deal", 1)
        assertTrue(driver.settleUntil(10.0) { textsIn("includedItemsRv").containsAll(listOf("Horchata", "$2.81", "Agua de Jamaica")) })
        driver.tap("Launch promotion")
        assertTrue(driver.settleUntil(20.0) { textsIn("upcomingPromosContainer").contains("Drinks Deal") })
        val created = promotion("Drinks Deal")!!
        // A promotion starting tomorrow is stored as ready and listed under Upcoming.
        assertEquals("ready", created.get("state").asString)
        assertEquals(listOf("prod-horchata", "prod-agua-jamaica"), created.getAsJsonArray("discounts").map { it.asJsonObject.get("product_uuid").asString })
        // The keys two and five become discount_value 25 with discount_type percentage_off on
        // every discount.
        assertTrue(created.getAsJsonArray("discounts").all { it.asJsonObject.get("discount_type").asString == "percentage_off" && it.asJsonObject.get("discount_value").asInt == 25 })
    }

    @Test
    fun aDraftOverlappingALivePromotionShowsTheConflictsBeforeItLaunches() {
        // The draft shares Carne Asada Burrito with the live Lunch Week on tomorrow's date.
        draft(listOf("Carne Asada Burrito", "Fish Tacos"), "amountCard", listOf("one", "zeros"), "Burrito Rush", 1)
        driver.tap("Launch promotion")
        assertTrue(driver.settleUntil(20.0) { driver.shows("This promotion overlaps with promotions already set up") })
        assertTrue(driver.settleUntil(10.0) { textsIn("promoDetailRv").containsAll(listOf("Conflicts with one promotion", "Lunch Week", "Carne Asada Burrito")) })
        // The conflict list names only the shared item, not Fish Tacos, and the server stores
        // nothing until Launch anyway is tapped.
        assertFalse(textsIn("promoDetailRv").contains("Fish Tacos"))
        assertNull(promotion("Burrito Rush"))
        driver.tap("Launch anyway")
        assertTrue(driver.settleUntil(20.0) { textsIn("upcomingPromosContainer").contains("Burrito Rush") })
        // The amount card stores its discount as fixed_value_off.
        assertEquals("fixed_value_off", promotion("Burrito Rush")!!.getAsJsonArray("discounts")[0].asJsonObject.get("discount_type").asString)
        // A draft for other items on the same day meets Lunch Week through its tacos, not Burrito Rush.
        draft(listOf("Al Pastor Tacos"), "percentCard", listOf("one", "zero"), "Taco Day", 1)
        driver.tap("Launch promotion")
        assertTrue(driver.settleUntil(20.0) { textsIn("promoDetailRv").containsAll(listOf("Conflicts with one promotion", "Lunch Week", "Al Pastor Tacos")) })
        assertFalse(textsIn("promoDetailRv").contains("Burrito Rush"))
    }

    @Test
    fun stoppingALivePromotionEndsItAtTheServerAndMovesItToCompleted() {
        driver.tap("View report")
        // The Stop button here and the Delete button for an upcoming promotion share the
        // deletePromotionButton id, and the dialog title tells them apart.
        driver.settleUntil(20.0) { driver.shown("deletePromotionButton") }
        driver.click("deletePromotionButton")
        assertTrue(driver.settleUntil(10.0) { driver.textOf("alertDialogTitle") == "Stop promotion?" })
        driver.click("alertDialogPositiveButton")
        assertTrue(driver.settleUntil(20.0) { textsIn("completedPromosContainer").contains("Lunch Week") && !driver.shown("activePromosContainer") })
        assertFalse(driver.shown("promoDetailTitle"))
        // Stopping keeps the promotion at the server as archived and inactive, whereas deleting an
        // upcoming promotion removes it entirely.
        assertEquals("archived", promotion("Lunch Week")!!.get("state").asString)
        assertFalse(promotion("Lunch Week")!!.get("active").asBoolean)
    }

    @Test
    fun deletingAnUpcomingPromotionRemovesItAtTheServerAndFromTheList() {
        driver.tap("View details")
        assertTrue(driver.settleUntil(20.0) { driver.textOf("promoDetailTitle") == "Upcoming promotion" && driver.shown("deletePromotionButton") })
        driver.click("deletePromotionButton")
        assertTrue(driver.settleUntil(10.0) { driver.textOf("alertDialogTitle") == "Delete promotion?" })
        driver.click("alertDialogPositiveButton")
        // With its only promotion gone the Upcoming section hides, while Active still shows.
        assertTrue(driver.settleUntil(20.0) { !driver.shown("upcomingPromosContainer") && driver.shown("activePromosContainer") })
        assertNull(promotion("Horchata Days"))
    }

    @Test
    fun withNoLiveOrUpcomingPromotionLeftTheEmptyStateShowsAgain() {
        /** Opens a listed promotion by its button and ends it through the details' delete button and the confirm dialog. */
        fun end(button: String) {
            // The same button and dialog both delete an upcoming promotion and stop a live one, so
            // one helper serves both.
            driver.tap(button)
            driver.settleUntil(20.0) { driver.shown("deletePromotionButton") }
            driver.click("deletePromotionButton")
            driver.settleUntil(10.0) { driver.shown("alertDialogPositiveButton") }
            driver.click("alertDialogPositiveButton")
        }
        end("View details")
        assertTrue(driver.settleUntil(20.0) { !driver.shown("upcomingPromosContainer") && !driver.shown("promoDetailTitle") })
        end("View report")
        assertTrue(driver.settleUntil(20.0) { textsIn("completedPromosContainer").contains("Lunch Week") })
        // The empty state returns even though Lunch Week remains under Completed, so completed
        // promotions alone do not keep it away.
        assertTrue(driver.settleUntil(10.0) { driver.shown("noPromosLayout") && driver.shown("createPromoButton") })
    }

    @Test
    fun anAmountOffAboveTheItemsPriceIsRefusedWithTheCreateErrorMessage() {
        // $20 off tacos of $3.95 and $4.25: the review shows them free, the server refuses the discount.
        draft(listOf("Al Pastor Tacos", "Fish Tacos"), "amountCard", listOf("two", "zero", "zeros"), "Taco Giveaway", 8)
        // Counts exactly two FREE texts, one for each selected taco.
        assertTrue(driver.settleUntil(10.0) { textsIn("includedItemsRv").count { it == "FREE" } == 2 })
        driver.tap("Launch promotion")
        assertTrue(driver.settleUntil(20.0) { driver.shown("alertDialogMessage") })
        // The server's refusal appears as the generic create-error dialog, and no promotion with
        // that name is stored.
        assertEquals("The promotion could not be created. Please try again.", driver.textOf("alertDialogMessage"))
        assertNull(promotion("Taco Giveaway"))
    }

    @Test
    fun theDiscountKeypadTakesNoPercentOverAHundredAndNoZero() {
        driver.click("createPromoToolbarBtn")
        driver.settleUntil(30.0) { driver.shows("Horchata") }
        select("Horchata")
        driver.tap("Next")
        driver.settleUntil(10.0) { driver.shown("percentCard") }
        assertEquals("Take a percentage off the selected items", driver.textOf("percentSubtitle"))
        keypad("percentCard", "zero")
        // A lone zero shows as 00% and cannot be submitted.
        assertEquals("00%", driver.textOf("currency_input_view"))
        assertFalse(driver.find("submit_button")!!.isEnabled)
        // The keys one, zero, zero reach 100%. The five that follows is not taken, so the display
        // stays at 100% and submitting becomes possible.
        listOf("one", "zero", "zero", "five").forEach { driver.click("button_$it") }
        assertEquals("100%", driver.textOf("currency_input_view"))
        assertTrue(driver.find("submit_button")!!.isEnabled)
    }
}
