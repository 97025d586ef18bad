/*
 * Covers printing to the simulated network printers from NetworkPrinters: searching by brand and
 * choosing a printer, order tickets on accept and reprint, cancellation receipts, auto-confirm,
 * and a printer going offline. The helpers build on each other. navigate opens a nav menu entry,
 * searchPrinters lists one brand's printers, and choose saves a printer on 3-inch paper and waits
 * for its connection ticket. Two setup helpers then prepare a whole place on top of these. Each
 * printer's printed list is kept in print order, so tests count prints and read them by index,
 * with index 0 being the connection ticket.
 */
package com.jalnolin.android.merchant

import android.view.View
import com.google.gson.JsonObject
import com.jalnolin.android.merchant.blocker.BlockerActivity
import com.jalnolin.android.merchant.printer.PrinterPreferences
import com.jalnolin.android.merchant.storesettings.StoreSettingsActivity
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
import stubserver.NetworkPrinters

/** Printing to the network printers of the data file: choosing one, tickets, auto-confirm and printer errors. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class PrintingTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /**
     * Returns the jobs printed so far by the named printer, in order, each carrying its text or
     * its images.
     */
    private fun printed(name: String) = NetworkPrinters.named(name).printed

    /**
     * Looks the job up in the server's live data, so each call sees the current order state.
     */
    private fun serverOrder(uuid: String): JsonObject = driver.server.data.getAsJsonArray("jobs").map { it.asJsonObject }
        .first { it.get("uuid").asString == uuid }.getAsJsonObject("order")

    private fun navigate(item: String) {
        assertTrue(driver.openNavMenu())
        driver.click(item)
    }

    /** Store settings, "+ Add a printer", the brand; the printers found are listed. */
    private fun searchPrinters(brand: String) {
        navigate("storePrinterItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is StoreSettingsActivity && driver.shown("addPrinterCell") })
        driver.click("addPrinterCell")
        assertTrue(driver.settleUntil(10.0) { driver.shown(brand) })
        driver.click(brand)
        assertTrue(driver.settleUntil(20.0) { driver.shown("printerItemLabel") })
    }

    /** Picks a printer found, on 3-inch paper; it prints its connection ticket. */
    private fun choose(printer: String, device: String) {
        // A touch on the row sometimes goes unanswered on the host; a user taps again.
        assertTrue((1..3).any { driver.tap(printer) && driver.settleUntil(5.0) { driver.shown("paperSizeSaveButton") } })
        driver.click("threeInchLabel")
        driver.click("paperSizeSaveButton")
        // One print is the connection ticket, and the default printer row shows the choice was
        // saved. The shown texts are the failure message.
        assertTrue(driver.texts().toString(), driver.settleUntil(20.0) { printed(device).size == 1 && driver.shown("defaultPrinterItemValue") })
    }

    /** Signs in at Mission with the Epson text printer, and accepts order 1001. */
    private fun acceptWithEpson() {
        driver.signIn()
        searchPrinters("epsonPrinterText")
        choose("Epson TM-U220", "TM-U220")
        navigate("openOrdersItem")
        // Waits for the orders list with order 1001 in it before tapping it.
        assertTrue(driver.settleUntil(20.0) { driver.shown("leftRecyclerView") && driver.shows("1001") })
        driver.tap("1001")
        assertTrue(driver.settleUntil(20.0) { driver.shown("orderActionButton") })
        // The accept button answers only once the manifest has opened out.
        driver.settle(1.0)
        driver.click("orderActionButton")
        // Two prints are the connection ticket and the accepted order's ticket.
        assertTrue(driver.settleUntil(20.0) { printed("TM-U220").size == 2 })
    }

    /** Signs in at Oakland with a Star printer and turns auto-confirm on with a 15-minute prep time. */
    private fun autoConfirmWithStar() {
        driver.signIn("Taco Loco Oakland")
        searchPrinters("starReceiptPrinterText")
        choose("Star TSP143IIILAN", "TSP143IIILAN")
        assertTrue(driver.settleUntil(10.0) { driver.shown("autoConfirmSwitch") })
        driver.click("autoConfirmSwitch")
        assertTrue(driver.settleUntil(10.0) { driver.shows("15 minutes") })
        driver.tap("15 minutes")
        driver.click("defaultPrepTimeSaveButton")
        val place = driver.server.data.getAsJsonArray("places").map { it.asJsonObject }.first { it.get("uuid").asString == "place-taco-oakland" }
        // place is the server's live object, so its flag shows the saved setting. ?. covers the
        // flag being absent before the save.
        assertTrue(driver.settleUntil(20.0) { place.get("kiosk_auto_confirm")?.asBoolean == true && driver.shown("alertDialogPositiveButton") })
        // The "auto-confirm is on" ticket.
        assertTrue(driver.settleUntil(10.0) { printed("TSP143IIILAN").size == 2 })
        driver.click("alertDialogPositiveButton")
        navigate("openOrdersItem")
        // The empty place shows the training button, which tells the test the orders screen has
        // loaded.
        assertTrue(driver.settleUntil(20.0) { driver.shown("startTrainingOrderButton") })
    }

    /** A new order at Oakland, which the heartbeat brings in once the idle store polls again. */
    private fun newOakOrder(customer: String): String {
        val uuid = driver.server.addOrder(driver.newOrder("place-taco-oakland", customer)).get("uuid").asString
        // Settles long enough for the idle store's next poll to bring the order in.
        driver.settle(1.0, 210_000)
        return uuid
    }

    @Test
    fun addingAPrinterListsTheNetworkPrintersAndSavesTheOneChosen() {
        driver.signIn()
        searchPrinters("starReceiptPrinterText")
        // The search must finish before the list is checked, so a printer found late is not
        // missed.
        assertTrue(driver.settleUntil(10.0) { !driver.shows("Searching for printers…") })
        assertTrue(driver.shows("Star TSP143IIILAN") && driver.shows("Star TSP654II"))
        // Only printers of the brand searched are listed.
        assertFalse(driver.shows("Epson TM-U220"))
        choose("Star TSP654II", "TSP654II")
        assertEquals("Star TSP654II", driver.textOf("defaultPrinterItemValue"))
        assertEquals("3 inch", driver.textOf("paperSizeItemValue"))
        // This brand prints images, so the connection ticket is a single image with a height.
        assertTrue(printed("TSP654II")[0].images.single().height > 0)
        // The other printer that was found has not been printed to.
        assertTrue(printed("TSP143IIILAN").isEmpty())
        // The choice is also kept in PrinterPreferences as the printer to reconnect to.
        assertEquals("Star TSP654II", PrinterPreferences.create(driver.app).reconnectPrinter.displayName)
    }

    @Test
    fun acceptingAnOrderPrintsItsTicket() {
        acceptWithEpson()
        // Index 1 is the order's ticket, after the connection ticket.
        val ticket = printed("TM-U220")[1].text
        listOf("#1001", "Maria G", "Carne Asada Burrito", "Salsa Verde", "Horchata", "\"No ice\"").forEach {
            assertTrue("$it on $ticket", ticket.contains(it))
        }
        // The summary line gives the item count and a 12-hour pickup time. The time depends on the
        // clock, so only its form is matched.
        assertTrue(ticket, Regex("3 items \\| Pickup \\d{1,2}:\\d\\d [AP]M").containsMatchIn(ticket))
        assertEquals("confirmed", serverOrder("job-1001").get("state").asString)
    }

    @Test
    fun reprintPrintsTheTicketAgain() {
        acceptWithEpson()
        assertTrue(driver.settleUntil(10.0) { driver.shown("confirmedOverflowButton") })
        driver.click("confirmedOverflowButton")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Reprint ticket") })
        driver.tap("Reprint ticket")
        assertTrue(driver.settleUntil(20.0) { printed("TM-U220").size == 3 })
        // The reprint has the same text as the first order ticket.
        assertEquals(printed("TM-U220")[1].text, printed("TM-U220")[2].text)
    }

    @Test
    fun aCancelledOrderPrintsItsReceipt() {
        driver.signIn()
        searchPrinters("epsonPrinterText")
        choose("Epson TM-U220", "TM-U220")
        navigate("openOrdersItem")
        assertTrue(driver.settleUntil(20.0) { driver.shows("1001") })
        driver.server.cancelOrder("job-1001", "customer")
        // The cancellation is pushed as a job event, so the app learns of it without waiting for a
        // poll.
        driver.push("JOB_EVENT", """{"event_type": "CANCELLED", "job_uuid": "job-1001"}""")
        // ">= 2" allows later prints, and index 1 is read as the receipt.
        assertTrue(driver.settleUntil(20.0) { printed("TM-U220").size >= 2 })
        val receipt = printed("TM-U220")[1].text
        assertTrue(receipt, receipt.contains("Maria G") && receipt.contains("Order 1001 was cancelled"))
    }

    @Test
    fun autoConfirmConfirmsAndPrintsANewOrderWithoutATap() {
        autoConfirmWithStar()
        val uuid = newOakOrder("Sam O")
        // Three prints are the connection ticket, the auto-confirm notice and this order's ticket,
        // all without a tap on the order.
        assertTrue(driver.settleUntil(30.0) { serverOrder(uuid).get("state").asString == "confirmed" && printed("TSP143IIILAN").size == 3 })
        // The 15-minute default saved in the setup is used as the prep time.
        assertEquals(15, serverOrder(uuid).get("prep_time_minutes").asInt)
        driver.settle(3.0)
        // One ticket for the order, a long one.
        assertEquals(3, printed("TSP143IIILAN").size)
        // The order's ticket image is taller than the auto-confirm notice at index 1.
        assertTrue(printed("TSP143IIILAN")[2].images.single().height > printed("TSP143IIILAN")[1].images.single().height)
    }

    @Test
    fun anOfflinePrinterStopsAutoConfirmWithItsBlocker() {
        autoConfirmWithStar()
        // A good ticket first; the printer goes off the network after it.
        val first = newOakOrder("Sam O")
        assertTrue(driver.settleUntil(30.0) { serverOrder(first).get("state").asString == "confirmed" && printed("TSP143IIILAN").size == 3 })
        // From here on, print jobs sent to this printer fail.
        NetworkPrinters.setState("TSP143IIILAN", "offline")
        val uuid = newOakOrder("Kim O")
        assertTrue(driver.settleUntil(30.0) { driver.textOf("orderLabelTextView") == "Printer error" })
        // The first order's wait does not escalate this one as a new order at once.
        driver.settle(2.0)
        assertEquals("Printer error", driver.textOf("orderLabelTextView"))
        // Without a ticket, auto-confirm leaves the second order new.
        assertEquals("new", serverOrder(uuid).get("state").asString)
        // The count is still three, so nothing more reached the printer.
        assertEquals(3, printed("TSP143IIILAN").size)
        // The error's details: the printer blocker; trying again while the printer is away fails twice.
        driver.click("ordersScreenActionButton")
        assertTrue(driver.settleUntil(20.0) { driver.top() is BlockerActivity && driver.shown("tryAgainButton") })
        driver.click("tryAgainButton")
        // Two failed tries in a row lead to the still-not-working state.
        driver.click("tryAgainButton")
        assertTrue(driver.settleUntil(20.0) { driver.shows("Printer still not working") })
        // The new state slides in before it can be answered.
        driver.settle(2.0)
        driver.click("confirmOrdersManuallyButton")
        // Falling back to confirming by hand closes the blocker.
        assertTrue(driver.settleUntil(20.0) { driver.top() !is BlockerActivity })
        // Back on the orders, the nav menu marks its printer row.
        assertTrue(driver.settleUntil(10.0) { driver.find("printerErrorIcon")?.visibility == View.VISIBLE })
    }
}
