package com.jalnolin.android.merchant

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Picture
import android.graphics.Rect
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalnolin.android.merchant.firebase.FirebaseNotificationService
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.util.AppPreferences
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.time.Instant

/**
 * Plays the host's part for the start command and the tests: runs the stub backend, points the
 * app's base-URL settings at it, answers as the device would (network on Wi-Fi, permissions
 * allowed, time passing, alarms, services and started activities run), and acts as the user
 * (touches and typing by view id name, touches by text).
 */
class AppDriver(dataFile: File = File("stubs/server-data.json"), port: Int = 0) {

    val app: Application = RuntimeEnvironment.getApplication()
    val server: StubServer = StubServer.start(port, dataFile)
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private val stopped = mutableSetOf<ActivityController<out Activity>>()
    /** Every sound player the app made. */
    val players = mutableListOf<MediaPlayer>()
    private val announced = mutableSetOf<ConnectivityManager.NetworkCallback>()
    private var lastTick = 0L

    init {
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
        // The device user allows the runtime permissions the app asks for.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE)
        ShadowAlarmManager.setAutoSchedule(true)
        // Frames come with the clock, four a second, so endless animations (progress bars) neither
        // move time on by themselves nor cost much when it is moved on.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(250))
        // A tablet with a speaker: every sound plays, for ten minutes (Robolectric's player doubles
        // its pending events each time a looping sound starts over, so a short one would swamp the looper).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    }

    /** Starts the launcher activity the manifest names. */
    fun launch(): AppDriver {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return this
    }

    /**
     * Starts an activity as the system does: a new task clears the old one, clear-top finishes what
     * lies over an instance of the class, and a singleTop activity already on top gets the intent.
     */
    fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val launchMode = app.packageManager.getActivityInfo(intent.component!!, 0).launchMode
        val singleTop = launchMode != ActivityInfo.LAUNCH_MULTIPLE || intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0
        val live = controllers.filter { !it.get().isFinishing && !it.get().isDestroyed }
        val existing = live.lastOrNull { it.get().javaClass == cls }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            live.forEach { it.get().finish() }
        } else if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && existing != null) {
            live.drop(live.indexOf(existing) + (if (singleTop) 1 else 0)).forEach { it.get().finish() }
        }
        endFinished(resumeTop = false)
        val current = controllers.lastOrNull { !it.get().isDestroyed }
        if (singleTop && current != null && current.get().javaClass == cls) {
            if (stopped.remove(current)) current.restart().resume()
            current.newIntent(intent)
            return
        }
        // The activity it covers stops, as on a device.
        current?.takeIf { stopped.add(it) }?.pause()?.stop()
        try {
            controllers += Robolectric.buildActivity(cls, intent).setup()
        } catch (e: Exception) {
            println("   ! ${cls.simpleName} failed to start: $e")
            e.printStackTrace(System.out)
        }
    }

    /**
     * Lets [seconds] of real time pass for the background calls to the server. The app's clock
     * moves on as far (plus [skipMillis] at once), so delayed messages and alarms come due; started
     * services and activities are run as the system would.
     */
    fun settle(seconds: Double = 1.0, skipMillis: Long = 0) {
        val end = realNow() + (seconds * 1000).toLong()
        var skip = skipMillis
        do {
            announceNetwork()
            tick(skip)
            skip = 0
            runStartedServices()
            val next = shadowOf(app).nextStartedActivity
            if (next != null && next.component != null) start(next)
            endFinished()
            drawScreen()
            Thread.sleep(50)
        } while (realNow() < end)
        tick(0)
    }

    // The app's classes, this one too, read the app's clock from System.currentTimeMillis.
    private fun realNow() = Instant.now().toEpochMilli()

    /** The screen draws what changed, as a device does each frame; scrolling views move on when drawn. */
    private fun drawScreen() {
        val root = controllers.lastOrNull()?.get()?.window?.decorView ?: return
        if (root.isDirty && root.width > 0) root.draw(Picture().beginRecording(root.width, root.height))
    }

    private fun tick(extra: Long) {
        val now = realNow()
        // At most 200 ms a step, so that running animations, whose frames take longer to draw
        // than the time they cover, cannot fall ever further behind.
        val elapsed = if (lastTick == 0L) 0L else minOf(now - lastTick, 200L)
        lastTick = now
        shadowOf(app.mainLooper).idleFor(Duration.ofMillis(elapsed + extra))
    }

    /** A tablet on Wi-Fi: each network callback the app registers hears that the network is there. */
    private fun announceNetwork() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetwork ?: return
        if (manager.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) != true) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(manager).setNetworkCapabilities(network, capabilities)
        }
        shadowOf(manager).networkCallbacks.filter { announced.add(it) }.forEach { it.onAvailable(network) }
    }

    /** Finished activities are destroyed; the one they uncover comes back to the front. */
    private fun endFinished(resumeTop: Boolean = true) {
        controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach {
            if (stopped.remove(it)) it.destroy() else it.pause().stop().destroy()
        }
        if (resumeTop) controllers.lastOrNull { !it.get().isDestroyed }?.takeIf { stopped.remove(it) }?.restart()?.resume()
    }

    private fun runStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            Robolectric.buildService(cls, intent).create().startCommand(0, 1)
        }
    }

    fun top(): Activity = (controllers.lastOrNull { !it.get().isFinishing && !it.get().isDestroyed } ?: controllers.last()).get()

    /** The top activity's window and the windows over it (dialogs, popups), bottom first. */
    fun rootViews(): List<View> {
        val decor = top().window.decorView
        @Suppress("UNCHECKED_CAST")
        val windows = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
                .get(WindowManagerGlobal.getInstance()) as List<View>
        return windows.drop(windows.indexOf(decor).coerceAtLeast(0)).filter { it.visibility == View.VISIBLE }.ifEmpty { listOf(decor) }
    }

    /** The view with this id name in the topmost window that has one; a shown one before a hidden one. */
    fun find(idName: String): View? {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        fun all(view: View): List<View> = (if (view.id == id) listOf(view) else emptyList()) +
                ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())
        return rootViews().asReversed().map { all(it) }.firstOrNull { it.isNotEmpty() }?.let { found -> found.firstOrNull { it.onScreen() } ?: found[0] }
    }

    /** Touches the view as a finger does once it is on screen (a user waits up to 5 s for it): down and up at its centre. */
    fun click(idName: String): Boolean = touchSteady { find(idName)?.takeIf { it.onScreen() } }

    /** Waits (up to 5 s) until the view is on screen and has stopped moving, then touches it. */
    private fun touchSteady(target: () -> View?): Boolean {
        var seen: List<Int>? = null
        var since = 0L
        val steady = settleUntil(5.0) {
            val at = target()?.let { view -> IntArray(2).also { view.getLocationOnScreen(it) }.toList() + view.width + view.height }
            if (at != seen) {
                seen = at
                since = SystemClock.uptimeMillis()
            }
            at != null && SystemClock.uptimeMillis() - since >= 300
        }
        return steady && touch(target()!!)
    }

    /** Shown and laid out, so a finger can find it. */
    private fun View.onScreen() = isShown && isLaidOut && width > 0 && height > 0

    private fun touch(view: View): Boolean {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val down = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        // The click the touch posts runs as the finger lifts.
        settle(0.3)
        return true
    }

    fun type(idName: String, text: String): Boolean = (find(idName) as? EditText)?.apply { setText(text) } != null

    /** Touches the topmost visible view showing this text; the touch goes to what lies there, as a finger's would. */
    fun tap(text: String): Boolean {
        fun search(view: View, onScreen: Boolean): View? {
            if (view.visibility != View.VISIBLE || onScreen && !view.getGlobalVisibleRect(Rect())) return null
            if (view is TextView && view.isLaidOut && view.text.toString().equals(text, ignoreCase = true)) return view
            // Touches go to the child drawn last (on top) first.
            if (view is ViewGroup) (view.childCount - 1 downTo 0).forEach { i -> search(view.getChildAt(i), onScreen)?.let { return it } }
            return null
        }
        // A view on screen first (a pager's next page is laid out beside it), else one scrolled out of sight.
        fun target() = listOf(true, false).firstNotNullOfOrNull { on -> rootViews().asReversed().firstNotNullOfOrNull { search(it, on) } }
        return touchSteady(::target)
    }

    /** The visible texts on screen, each with the id name to reach it. */
    fun texts(): List<Pair<String, String>> {
        val found = mutableListOf<Pair<String, String>>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) found += label(view) to view.text.toString().replace('\n', ' ')
            if (view is android.webkit.WebView) view.url?.let { found += label(view) to it } // the host draws no web page: its address
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        rootViews().forEach { walk(it) }
        return found
    }

    fun textOf(idName: String): String? = (find(idName) as? TextView)?.takeIf { it.isShown }?.text?.toString()

    /** The id name to click a text by: its own, or for a button's inner text, the button's. */
    private fun label(view: View): String {
        var current: View? = view
        while (current != null) {
            val id = current.id
            if (id != View.NO_ID) {
                val name = runCatching { app.resources.getResourceEntryName(id) }.getOrNull()
                if (name != null && name != "buttonText") return if (current === view) name else "$name>"
            }
            current = current.parent as? View
        }
        return "-"
    }

    fun screenshot(file: File) {
        val root = top().window.decorView
        if (root.width <= 0 || root.height <= 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Each window where the screen shows it: dialogs and popups over the activity.
        rootViews().forEach { window ->
            val at = IntArray(2).also { window.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Lets time pass until [done] holds, for at most [seconds] of real time. */
    fun settleUntil(seconds: Double = 60.0, done: () -> Boolean): Boolean {
        val end = realNow() + (seconds * 1000).toLong()
        while (realNow() < end) {
            if (done()) return true
            settle(0.2)
        }
        return done()
    }

    fun shown(idName: String): Boolean = find(idName)?.onScreen() == true

    fun shows(text: String): Boolean = texts().any { it.second == text }

    /** Launches the app and signs in by email, as the README's first example does, up to the places. */
    fun logIn(email: String = "ana@tacoloco.example", password: String = "taco-tuesday") {
        launch()
        settleUntil { shown("firstPlayStoreLoginButton") }
        click("firstPlayStoreLoginButton")
        settleUntil { shown("emailInput") }
        type("emailInput", email)
        type("passwordInput", password)
        click("loginButton")
        settleUntil { shown("loginErrorTitleTv") || shown("placeName") }
    }

    /** Signs in and confirms a place; the orders screen opens. */
    fun signIn(place: String = "Taco Loco Mission") {
        logIn()
        pick(place)
    }

    /** Picks a place from the list and confirms it. */
    fun pick(place: String) {
        tap(place)
        settleUntil { shown("alertDialogPositiveButton") || shown("confirmButton") }
        if (shown("alertDialogPositiveButton")) click("alertDialogPositiveButton")
        settleUntil { shown("confirmButton") }
        click("confirmButton")
        settleUntil { top() is JobListActivity && shown("leftRecyclerView") }
        settle(1.0)
    }

    /** A new order for the stub server: one item, for pickup. */
    fun newOrder(placeUuid: String, customer: String): JsonObject = JsonParser.parseString("""
        {"place_uuid": "$placeUuid", "currency_type": "USD", "customer_name": "$customer", "fulfillment_type": "pickup",
         "order": {"currency_type": "USD", "items": [{"uuid": "item-${System.nanoTime()}", "name": "Al Pastor Tacos", "quantity": 2,
           "base_price": 3.95, "currency_type": "USD", "category_name": "Tacos", "knapsack_product_uuid": "prod-taco-pastor"}]},
         "pricing_line_items": [{"name": "Total", "value": 8.57, "is_total": true}]}""").asJsonObject

    /** Opens the nav menu and waits until it has slid open, as a user does before choosing an entry. */
    fun openNavMenu(): Boolean {
        click("custom_action_bar_nav_icon")
        return settleUntil(10.0) { (find("drawer_layout") as? DrawerLayout)?.isDrawerOpen(GravityCompat.START) == true }
    }

    /** A push message as the device receives it: delivered to the app's messaging service. */
    fun push(type: String, payload: String) {
        app.startService(Intent(app, FirebaseNotificationService::class.java)
                .putExtra("notification_type", type).putExtra("payload", payload))
    }

    fun stop() = server.stop()
}
