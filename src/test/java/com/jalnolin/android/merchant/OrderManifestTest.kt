/*
 * Tests an order's manifest screen end to end under Robolectric: most tests sign in through the
 * shared driver, open an order by tapping its text on the orders screen, act on the manifest, then
 * poll the stub server's JSON data until it records the change. serverJob and serverOrder look a
 * job up by uuid in that data on each call, so polls see later writes. The helpers open,
 * reportIssueOn, callCustomer and issueModeAfterTheCall chain into one another to reach deeper
 * screens. Two tests skip the screens: one binds a totals view holder twice directly, the other
 * gives IssueRepository a stub IssuesRepository to see which job uuids reach the service.
 */
package com.jalnolin.android.merchant

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jalnolin.android.merchant.issues.IssueRepository
import com.jalnolin.android.merchant.jobs.manifest.adapter.TotalsViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.network.api.IssuesRepository
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.issue.IssueTypesResponseWrapper
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import java.math.BigDecimal
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/** An order's manifest, opened from the orders screen, and what staff do on it, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class OrderManifestTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /**
     * first throws NoSuchElementException if no job in the server's jobs array has this uuid.
     */
    private fun serverJob(uuid: String): JsonObject =
        driver.server.data.getAsJsonArray("jobs").map { it.asJsonObject }.first { it.get("uuid").asString == uuid }

    /**
     * The nested order object, where the tests read state, prep_time_minutes, items and
     * complete_dt; issues, updated_dt and the flags sit on the job itself.
     */
    private fun serverOrder(uuid: String) = serverJob(uuid).getAsJsonObject("order")

    /** Signs in (to Taco Loco Mission unless told otherwise) and opens the manifest of the order shown under this text. */
    private fun open(text: String, signIn: () -> Unit = { driver.signIn() }) {
        signIn()
        // This wait's result is not asserted, so if the text never shows, the failure comes from
        // the manifest check below.
        driver.settleUntil(20.0) { driver.shows(text) }
        driver.tap(text)
        assertTrue(driver.settleUntil(20.0) { driver.shown("manifestCustomerName") })
        // Its buttons answer once the manifest has opened out.
        driver.settle(1.0)
    }

    @Test
    fun aNewOrderShowsItsItemsCustomerAndTotals() {
        open("1001")
        assertEquals("Maria G", driver.textOf("manifestCustomerName"))
        assertEquals("Order #1001", driver.textOf("manifestHeaderOrderNumber"))
        assertTrue(driver.shows("Carne Asada Burrito") && driver.shows("Horchata") && driver.shows("\"No ice\""))
        val list = driver.find("manifestRecyclerView") as RecyclerView
        // RecyclerView lays out only rows near the screen, so scrolling to the last adapter row is
        // what gets the totals row bound and its total shown.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertTrue(driver.settleUntil(5.0) { driver.shows("$29.02") })
        assertTrue(driver.shows("Accept"))
    }

    @Test
    fun aReusedTotalsRowShowsOnlyTheNextOrdersLines() {
        val context = RuntimeEnvironment.getApplication()
        // A parent is passed for layout params but attachToRoot is false, so the row stays
        // detached and the holder is bound without any RecyclerView.
        val row = LayoutInflater.from(context).inflate(R.layout.layout_manifest_job_total_item, FrameLayout(context), false)
        val holder = TotalsViewHolder(row)
        // Each item carries a single line flagged as the total, in USD.
        fun total(value: String) = SharedJobDetailAdapterItem(currencyType = "USD",
            pricingLineItems = listOf(Job.PricingLineItem().apply { name = "Total"; this.value = BigDecimal(value); isTotal = true }))
        holder.bindItem(total("29.02"))
        // Binding the same holder twice acts like recycling: the second order's lines must replace
        // the first's, so the container ends with 1 child showing $13.83.
        holder.bindItem(total("13.83"))
        val lines = row.findViewById<LinearLayout>(ViewIds.totalItemContainer)
        assertEquals(1, lines.childCount)
        assertEquals("$13.83", lines.getChildAt(0).findViewById<TextView>(ViewIds.pricingLineItemValue).text.toString())
    }

    @Test
    fun aRealOrderFetchesItsIssueTypesAfterATrainingOrder() {
        val context = RuntimeEnvironment.getApplication()
        val fetched = mutableListOf<String>()
        // The stub records each job uuid it is asked about and answers with an empty successful
        // response.
        val service = object : IssuesRepository(null) {
            override fun getIssueTypes(placeUuid: String?, jobUuid: String, appVersionName: String?): Response<IssueTypesResponseWrapper> {
                fetched.add(jobUuid)
                return Response.success(IssueTypesResponseWrapper())
            }
        }
        val repository = IssueRepository(service, AppPreferences.from(context))
        // blockingFirst waits for the first emission, so both lookups finish, in this order,
        // before the assertion.
        repository.getIssueTypes(Job().apply { uuid = Job.TEST_JOB_UUID }, context).blockingFirst()
        repository.getIssueTypes(Job().apply { uuid = "job-1002" }, context).blockingFirst()
        // Only the real job's uuid reaches the service: the lookup for the job with
        // Job.TEST_JOB_UUID is answered without calling it.
        assertEquals(listOf("job-1002"), fetched)
    }

    @Test
    fun acceptingWithALongerPrepTimeConfirmsTheOrder() {
        open("1001")
        assertEquals("Ready in 20", driver.textOf("adjustTimeSection"))
        driver.click("adjustTimePositiveButton")
        driver.click("adjustTimePositiveButton")
        driver.click("adjustTimeNegativeButton")
        // Two presses up and one down take 20 to 25, so each press moves the prep time by 5
        // minutes.
        assertEquals("Ready in 25", driver.textOf("adjustTimeSection"))
        driver.click("orderActionButton")
        assertTrue(driver.settleUntil(20.0) { serverOrder("job-1001").get("state").asString == "confirmed" })
        // The server stores the adjusted prep time as whole minutes.
        assertEquals(25, serverOrder("job-1001").get("prep_time_minutes").asInt)
        // The manifest now counts down to the ready time.
        assertTrue(driver.settleUntil(10.0) { driver.shown("confirmedCountdownButton") })
        // Right after accepting, the countdown reads 24 or 25 minutes and some seconds, since some
        // time may already have passed.
        assertTrue(driver.textOf("manifestHeaderCountdown")!!.matches(Regex("2[45]:\\d\\d")))
        // The screen pauses and comes back: two minutes on, the countdown has gone on.
        driver.pauseAndResume()
        driver.settle(1.0, 120_000)
        // The second argument to settle moved the clock 120 000 ms, two minutes, so the 24 to 25
        // minute countdown must now read 22 or 23.
        assertTrue(driver.settleUntil(5.0) { driver.textOf("manifestHeaderCountdown")!!.matches(Regex("2[23]:\\d\\d")) })
    }

    @Test
    fun anOrderWhoseSubstitutionNeedsReconfirmingIsAcceptedWithItsPrepTime() {
        // newOrder returns a job object holding a nested order; the reconfirm flag goes on the
        // job, and the test opens it by the order number the server's copy carries.
        val order = driver.newOrder("place-taco-mission", "Zed Q").apply { addProperty("needs_substitution_reconfirm", true) }
        val job = driver.server.addOrder(order)
        open(job.getAsJsonObject("order").get("order_number").asString)
        driver.click("orderActionButton")
        val uuid = job.get("uuid").asString
        assertTrue(driver.settleUntil(20.0) { serverOrder(uuid).get("state").asString == "confirmed" })
        // Accepting also clears the reconfirm flag on the server's job.
        assertFalse(serverJob(uuid).get("needs_substitution_reconfirm").asBoolean)
    }

    @Test
    fun aPreparedOrderIsMarkedReadyThenPickedUp() {
        open("998")
        driver.click("confirmedCountdownButton")
        // On this order the countdown button is the mark-ready action; the server's order state
        // becomes ready.
        assertTrue(driver.settleUntil(20.0) { serverOrder("job-0998").get("state").asString == "ready" })
        // Once ready, the manifest closes and the orders screen lists the order by its customer's
        // name.
        assertTrue(driver.settleUntil(10.0) { !driver.shown("manifestCustomerName") && driver.shows("Lee P") })
        driver.tap("Lee P")
        assertTrue(driver.settleUntil(20.0) { driver.shows("Picked up") })
        driver.click("orderActionButton")
        // Pickup is stored as complete_dt on the order, after which the order leaves the list
        // entirely, number included.
        assertTrue(driver.settleUntil(20.0) { serverOrder("job-0998").has("complete_dt") })
        assertTrue(driver.settleUntil(10.0) { !driver.shows("Lee P") })
        assertFalse(driver.shows("998"))
    }

    @Test
    fun aPickupTheServerMissesKeepsTheManifestAndSaysSo() {
        // The order is created already in the ready state, so its manifest opens straight on the
        // picked-up action.
        driver.server.addOrder(driver.newOrder("place-taco-mission", "Kim T").apply { getAsJsonObject("order").addProperty("state", "ready") })
        open("Kim T")
        assertTrue(driver.settleUntil(20.0) { driver.shows("Picked up") })
        driver.server.stop()
        driver.click("orderActionButton")
        assertTrue(driver.settleUntil(20.0) { driver.shows("Connection problem") })
        // With the stub server stopped the pickup call fails: the app shows a connection message
        // and the manifest stays open.
        assertTrue(driver.shown("manifestCustomerName"))
    }

    /** Opens an order's issue list (order 1002's unless told otherwise) from its report-issue dialog ("Let us notify the customer"). */
    private fun reportIssueOn(order: String = "1002", signIn: () -> Unit = { driver.signIn() }) {
        open(order, signIn)
        driver.click("raiseIssueButton")
        assertTrue(driver.settleUntil(10.0) { driver.shown("dialogNegativeButton") })
        // The dialog's negative button leads to issue mode here; callCustomer takes the positive
        // one instead.
        driver.click("dialogNegativeButton")
        assertTrue(driver.settleUntil(10.0) { driver.shown("issueModeTitle") })
    }

    @Test
    fun anUnavailableItemIsReportedToTheServer() {
        reportIssueOn()
        // Submitting with nothing picked is refused: the disabled button takes the touch without acting.
        assertFalse(driver.find("issueModeSubmitButton")!!.isEnabled)
        driver.click("issueModeSubmitButton")
        // isLoading staying false shows that the refused click started no request.
        assertFalse((driver.find("issueModeSubmitButton") as ProgressIndicatorButton).isLoading)
        driver.tap("Fish Tacos")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Unavailable today") })
        driver.tap("Unavailable today")
        // A short settle lets the chosen reason take effect before submitting.
        driver.settle(1.0)
        driver.click("issueModeSubmitButton")
        assertTrue(driver.settleUntil(20.0) { serverJob("job-1002").has("issues") })
        val issue = serverJob("job-1002").getAsJsonArray("issues")[0].asJsonObject.toString()
        // The issue is checked as its serialized JSON text for the reason code and the item uuid;
        // the same text is the failure message.
        assertTrue(issue, issue.contains("merchant_issue_item_unavailable") && issue.contains("item-1002-1"))
        // After the report the manifest shows the order as on hold.
        assertTrue(driver.settleUntil(10.0) { driver.shows("Order on hold") })
    }

    @Test
    fun aWrongPriceIsReportedWithTheNewPrice() {
        reportIssueOn()
        driver.tap("Fish Tacos")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Adjust price") })
        driver.tap("Adjust price")
        assertTrue(driver.settleUntil(10.0) { driver.shown("button_four") })
        listOf("button_four", "button_nine", "button_nine").forEach { driver.click(it) }
        // The keypad fills the amount from the cents up: 4, 9, 9 give $4.99.
        assertEquals("$4.99", driver.textOf("currency_input_view"))
        driver.click("submit_button")
        // Submitting the keypad closes it, back to the issue list.
        assertTrue(driver.settleUntil(10.0) { !driver.shown("currency_input_view") })
        driver.click("issueModeSubmitButton")
        assertTrue(driver.settleUntil(20.0) { serverJob("job-1002").has("issues") })
        val issue = serverJob("job-1002").getAsJsonArray("issues")[0].asJsonObject.toString()
        assertTrue(issue, issue.contains("merchant_issue_item_price_outdated") && issue.contains("4.99"))
    }

    @Test
    fun aWrongPriceTheCatalogRefusesToTakeIsStillReported() {
        // Overrides the default sign-in with another account and place, whose order 2001 is
        // opened.
        reportIssueOn("2001") { driver.logIn("ben@pizzapalace.example", "extra-cheese"); driver.pick("Pizza Palace Sunset") }
        driver.tap("Margherita Pizza")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Adjust price") })
        driver.tap("Adjust price")
        assertTrue(driver.settleUntil(10.0) { driver.shown("button_one") })
        // 1, 7, 5, 0 give 17.50; the check below looks for 17.5, which is also a substring of
        // 17.50.
        listOf("button_one", "button_seven", "button_five", "button_zero").forEach { driver.click(it) }
        driver.click("submit_button")
        assertTrue(driver.settleUntil(10.0) { !driver.shown("currency_input_view") })
        // The product is gone from the catalog by the time the new price is sent, so the update is refused.
        val products = driver.server.data.getAsJsonObject("menus").getAsJsonObject("ks-merchant-pizza").getAsJsonArray("products")
        // Removed after the price was entered but before submitting, so only the submit step meets
        // the missing product.
        products.remove(products.first { it.asJsonObject.get("product_uuid").asString == "prod-pizza-margherita" })
        driver.click("issueModeSubmitButton")
        assertTrue(driver.settleUntil(20.0) { serverJob("job-2001").has("issues") })
        val issue = serverJob("job-2001").getAsJsonArray("issues")[0].asJsonObject.toString()
        assertTrue(issue, issue.contains("merchant_issue_item_price_outdated") && issue.contains("17.5"))
    }

    @Test
    fun aTrainingOrderRunsToItsEnd() {
        // Signs in without open: the training order starts from its own button on this place's
        // orders screen.
        driver.logIn()
        driver.pick("Taco Loco Oakland")
        assertTrue(driver.settleUntil(20.0) { driver.shown("startTrainingOrderButton") })
        driver.click("startTrainingOrderButton")
        assertTrue(driver.settleUntil(10.0) { driver.shows("TRAINING") })
        driver.tap("TRAINING")
        assertTrue(driver.settleUntil(20.0) { driver.shows("Training Customer") && driver.shows("Accept") })
        // As in open, the buttons answer only after the manifest has opened out.
        driver.settle(1.0)
        driver.click("orderActionButton")
        assertTrue(driver.settleUntil(10.0) { driver.shown("confirmedCountdownButton") })
        driver.click("confirmedCountdownButton")
        // As with a real order, the countdown button marks the training order ready and closes the
        // manifest.
        assertTrue(driver.settleUntil(10.0) { !driver.shown("manifestCustomerName") })
        driver.tap("Training Customer")
        assertTrue(driver.settleUntil(20.0) { driver.shows("Complete training order") })
        driver.settle(1.0)
        driver.click("orderActionButton")
        // Completing closes the manifest and takes the TRAINING entry off the list.
        assertTrue(driver.settleUntil(10.0) { !driver.shown("manifestCustomerName") && !driver.shows("TRAINING") })
    }

    /** Opens the call-customer view of order 1001 from its report-issue dialog. */
    private fun callCustomer() {
        open("1001")
        driver.click("raiseIssueButton")
        assertTrue(driver.settleUntil(10.0) { driver.shown("dialogPositiveButton") })
        driver.click("dialogPositiveButton")
        // The positive button opens the call-customer view, ready once the phone number shows.
        assertTrue(driver.settleUntil(20.0) { driver.shown("phoneNumberTextView") })
    }

    /** Calls order 1001's customer and goes on to issue mode once continue answers (the call has had time to happen). */
    private fun issueModeAfterTheCall() {
        callCustomer()
        // The poll checks isClickable rather than visibility; find must return the button, or the
        // !! throws.
        assertTrue(driver.settleUntil(20.0) { driver.find("continueButton")!!.isClickable })
        driver.click("continueButton")
        assertTrue(driver.settleUntil(10.0) { driver.shown("issueModeTitle") })
    }

    @Test
    fun callingTheCustomerShowsTheMaskedNumberAndPin() {
        callCustomer()
        assertEquals("(415) 555-0100", driver.textOf("phoneNumberTextView"))
        assertTrue(serverJob("job-1001").has("buyer_phone_mask"))
        val pin = serverJob("job-1001").getAsJsonObject("buyer_phone_mask").get("buyer_extension").asString
        // texts() yields pairs; those whose first part is horizontalWidgetContainer> must give the
        // server's stored extension one digit per view, in order.
        assertEquals(pin.map { it.toString() }, driver.texts().filter { it.first == "horizontalWidgetContainer>" }.map { it.second })
        // The call button names the order's customer.
        assertTrue(driver.shows("Call Maria G"))
        // The screen pauses during the countdown and comes back: continue still answers in time.
        driver.pauseAndResume()
        assertTrue(driver.settleUntil(20.0) { driver.find("continueButton")!!.isClickable })
    }

    @Test
    fun anItemReplacedOnTheCallIsSentAndShown() {
        issueModeAfterTheCall()
        driver.tap("Horchata")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Replace") })
        driver.tap("Replace")
        assertTrue(driver.settleUntil(20.0) { driver.shows("Select a replacement item") })
        // The drinks are at the end of the menu.
        val menu = driver.find("changeOrderRecyclerView") as RecyclerView
        menu.scrollToPosition(menu.adapter!!.itemCount - 1)
        assertTrue(driver.settleUntil(10.0) { driver.shows("Agua de Jamaica") })
        driver.tap("Agua de Jamaica")
        assertTrue(driver.settleUntil(10.0) { driver.shown("changeOrderButton") })
        driver.click("changeOrderButton")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Replace Horchata") })
        driver.click("issueModeSubmitButton")
        // updated_dt on the job shows the server took the change; the order's items then hold the
        // replacement and no longer the original.
        assertTrue(driver.settleUntil(20.0) { serverJob("job-1001").has("updated_dt") })
        val items = serverOrder("job-1001").getAsJsonArray("items").map { it.asJsonObject.get("name").asString }
        assertTrue(items.toString(), items.contains("Agua de Jamaica") && !items.contains("Horchata"))
        // The next poll brings the changed order to the manifest.
        driver.settle(1.0, 35_000)
        // 35 000 ms of clock advance lets that poll run before the manifest is checked again.
        assertTrue(driver.settleUntil(20.0) { driver.shows("Agua de Jamaica") })
    }

    @Test
    fun theOrderChangeChoicesCloseWhenTheTabletTurnsAndComeBackOnSubmit() {
        issueModeAfterTheCall()
        // Nothing changed on the call: submitting asks what happened instead.
        driver.click("issueModeSubmitButton")
        assertTrue(driver.settleUntil(10.0) { driver.shown("noChangesButton") })
        driver.turnTablet()
        // The choices lost their answers with the old screen, so they close; submitting asks again.
        assertTrue(driver.settleUntil(10.0) { driver.shown("issueModeTitle") && !driver.shown("noChangesButton") })
        driver.click("issueModeSubmitButton")
        assertTrue(driver.settleUntil(10.0) { driver.shown("noChangesButton") })
        driver.click("noChangesButton")
        // Choosing no changes closes issue mode and returns to the order's manifest.
        assertTrue(driver.settleUntil(10.0) { !driver.shown("issueModeTitle") && driver.shown("manifestCustomerName") })
    }

    @Test
    fun aCourierIssueIsSent() {
        open("1002")
        driver.click("courierItemButton")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Too busy") })
        driver.tap("Too busy")
        // Tapping a courier reason sends it at once, with no submit step, and the server marks the
        // job redispatched.
        assertTrue(driver.settleUntil(20.0) { serverJob("job-1002").has("redispatched") })
    }
}
