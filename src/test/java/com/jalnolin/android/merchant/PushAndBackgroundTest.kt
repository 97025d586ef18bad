/*
 * Checks how the app reacts to push messages and how it runs its background jobs. Pushes are fed
 * in through AppDriver.push, and jobs and work are run by service name through runJobs and
 * runWork. WorkQueueJobScheduler is registered as a Robolectric shadow for the whole class, and
 * pendingJobs reads that scheduler's pending list. Results are read from the stub server's
 * recorded requests and received bodies, from the shadowed NotificationManager and from the
 * TextToSpeech shadow. Most tests sign in first; the signed-out, scheduling and battery tests only
 * launch the app.
 */
package com.jalnolin.android.merchant

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.os.BatteryManager
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import java.util.Locale
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.jalnolin.android.merchant.firebase.FirebaseNotificationService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowTextToSpeech

/** Push messages and the app's background work, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = [WorkQueueJobScheduler::class])
class PushAndBackgroundTest {

    /**
     * Each test instance gets its own driver, and stop runs after every test.
     */
    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /**
     * Every notification posted so far, read through Robolectric's NotificationManager shadow.
     */
    private fun notifications() = shadowOf(driver.app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Reduces pending jobs to their service's simple class name, such as StoreSyncService, so
     * tests can compare names without the package.
     */
    private fun pendingJobs() = driver.app.getSystemService(JobScheduler::class.java).allPendingJobs.map { it.service.className.substringAfterLast('.') }

    @Test
    fun aJobEventPushSyncsAtOnceAndShowsTheNewOrder() {
        driver.signIn()
        // A sync within 25 s of the last one is refused: the push comes 27 s after the last poll.
        driver.settle(1.0, 26_000)
        // The order is added straight to the server's data, so only a sync can bring its order
        // number onto the screen.
        val number = driver.server.addOrder(driver.newOrder("place-taco-mission", "Kim T")).getAsJsonObject("order").get("order_number").asString
        // The placeholder job_uuid still triggers the sync; the next test shows that dropping the
        // uuid prevents it.
        driver.push("JOB_EVENT", """{"event_type": "CREATED", "job_uuid": "any"}""")
        // Well before the next poll (35 s).
        assertTrue(driver.texts().toString(), driver.settleUntil(5.0) { driver.shows(number) })
    }

    @Test
    fun aJobEventWithoutAJobOrOfAnUnknownTypeDoesNotSync() {
        driver.signIn()
        // The same 26 s settle as above, so a sync would not be refused for timing; an unchanged
        // request count therefore shows the pushes were ignored.
        driver.settle(1.0, 26_000)
        // Counts requests to the jobs endpoint before the pushes.
        val before = driver.server.requests.count { it.endsWith("/jobs") }
        driver.push("JOB_EVENT", """{"event_type": "CREATED"}""")
        // Lowercase created counts as an unknown type, so the event type is matched
        // case-sensitively.
        driver.push("JOB_EVENT", """{"event_type": "created", "job_uuid": "any"}""")
        driver.settle(5.0)
        assertEquals(before, driver.server.requests.count { it.endsWith("/jobs") })
    }

    @Test
    fun aCourierArrivalPushShowsItsArrivalNotice() {
        driver.signIn()
        // Waits for order 1002 to be listed, so job-1002 names a job the screen already shows.
        assertTrue(driver.settleUntil(20.0) { driver.shows("1002") })
        driver.push("JOB_EVENT", """{"event_type": "COURIER_ARRIVED", "job_uuid": "job-1002"}""")
        // The arrival push changes that order's label text.
        assertTrue(driver.settleUntil(10.0) { driver.textOf("orderLabelTextView") == "Robot courier has arrived" })
    }

    @Test
    fun aMerchantMessageShowsItsNotification() {
        driver.signIn()
        // While signed in, a merchant message becomes a system notification whose title is the
        // headline.
        driver.push("MERCHANT_MESSAGE", """{"remote_id": "note-1", "event_type": "PUSH_MESSAGE", "created_dt": 0, "expiry_dt": 0,
            "headline": "Menu check", "message": "Please check your menu today"}""")
        assertTrue(driver.settleUntil(15.0) { notifications().any { shadowOf(it).contentTitle == "Menu check" } })
    }

    @Test
    fun aMerchantMessageShowsAtOnceInTheClosedStoresList() {
        driver.logIn("cy@noodlebar.example", "hand-pulled")
        driver.pick("Noodle Bar Marina")
        // Waits for an already listed notification so the closed store's list is up before the
        // push arrives.
        assertTrue(driver.settleUntil(40.0) { driver.shows("Your weekly summary is ready") })
        driver.push("MERCHANT_MESSAGE", """{"remote_id": "note-2", "event_type": "PUSH_MESSAGE", "created_dt": 0, "expiry_dt": 0,
            "headline": "Menu check", "message": "Please check your menu today"}""")
        // On that screen the message appears in the list itself within a short limit, and the
        // failure message dumps the screen's texts.
        assertTrue(driver.texts().toString(), driver.settleUntil(5.0) { driver.shows("Please check your menu today") })
    }

    @Test
    fun aMerchantMessageIsNotShownWhenSignedOut() {
        // Launches the app without signing in.
        driver.launch()
        driver.settle(3.0)
        driver.push("MERCHANT_MESSAGE", """{"remote_id": "note-1", "event_type": "PUSH_MESSAGE", "created_dt": 0, "expiry_dt": 0,
            "headline": "Menu check", "message": "Please check your menu today"}""")
        driver.settle(3.0)
        // No notification with the headline is posted while signed out.
        assertTrue(notifications().none { shadowOf(it).contentTitle == "Menu check" })
    }

    @Test
    fun aNewPushTokenReachesTheServer() {
        driver.signIn()
        // At sign-in the orders screen registers the tablet's own token.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        // push_tokens collects every token the server received, so the check only needs the token
        // to be among them.
        assertTrue(driver.settleUntil(10.0) { driver.server.getReceived("push_tokens").any { it.asString == token } })
        // Delivers a token the way the messaging service receives one: as a started-service intent
        // with the new-token action and a token extra.
        driver.app.startService(Intent(driver.app, FirebaseNotificationService::class.java)
                .setAction(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-abc"))
        assertTrue(driver.settleUntil(10.0) { driver.server.getReceived("push_tokens").any { it.asString == "token-abc" } })
    }

    @Test
    fun bootAndAppUpgradeScheduleTheJobsAgain() {
        driver.launch()
        driver.settle(2.0)
        val scheduler = driver.app.getSystemService(JobScheduler::class.java)
        // A snapshot of what launch scheduled, compared by simple name.
        val scheduled = pendingJobs().toSet()
        assertTrue(scheduled.contains("StoreSyncService"))
        // Jobs are cleared before each broadcast, so only the broadcast can reschedule them. The
        // resulting set must equal the launch's set exactly, and the action string labels any
        // failure.
        listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED).forEach { action ->
            scheduler.cancelAll()
            driver.broadcast(action)
            assertEquals(action, scheduled, pendingJobs().toSet())
        }
    }

    @Test
    fun theStoreSyncSendsPrepTimeDeviceInfoAndOpenStatus() {
        driver.signIn()
        // Each run finds exactly one StoreSyncService job pending, so the job is pending again
        // after its first run.
        assertEquals(1, driver.runJobs("StoreSyncService"))
        assertEquals(1, driver.runJobs("StoreSyncService"))
        // The three sends may come from either run; the failure message lists every request.
        assertTrue(driver.server.requests.toString(), driver.settleUntil(10.0) {
            driver.server.getReceived("devices").size() > 0 &&
                    driver.server.requests.any { it.endsWith("/prep_time_details") } &&
                    driver.server.requests.any { it.endsWith("/open_status") }
        })
    }

    @Test
    fun theEventUploadReachesTheServer() {
        driver.signIn()
        // Runs the sync services in this order, with a settle after each, before checking that the
        // merchant events endpoint received a body.
        listOf("StoreSyncService", "StoreSyncService", "JobSyncStarterService", "KinesisJobSyncJobService").forEach {
            driver.runJobs(it)
            driver.settle(2.0)
        }
        assertTrue(driver.server.requests.toString(), driver.settleUntil(10.0) { driver.server.getReceived("events/merchant").size() > 0 })
    }

    @Test
    fun theHourlyBatteryCheckAnnouncesALowBattery() {
        // A tablet with an English speech engine, off power at 10 %.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        // Adds a voice for the same locale, so the engine has one to speak with.
        ShadowTextToSpeech.addVoice(Voice("en-us-x-sfg-local", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        // A sticky battery broadcast, so later reads of the battery state see a level of 10 out of
        // 100 and no power source.
        driver.app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0))
        driver.launch()
        driver.settle(2.0)
        // One battery job runs, and it queues exactly one speech work item, which is then run by
        // name.
        assertEquals(1, driver.runJobs("BatteryCheckService"))
        assertEquals(1, driver.runWork("TextToSpeechService"))
        // The engine finishes starting.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Fires the init callback by hand with success; the spoken text is checked only after
        // that.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        // The spoken text is the app's low-battery string.
        assertEquals(driver.app.getString(R.string.tts_low_battery), shadowOf(tts).lastSpokenText)
    }
}
