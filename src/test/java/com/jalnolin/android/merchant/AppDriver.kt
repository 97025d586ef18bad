package com.jalnolin.android.merchant

import android.animation.AnimationHandler
import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobWorkItem
import android.app.job.JobScheduler
import android.app.job.JobService
import android.os.PersistableBundle
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Picture
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.JobIntentService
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowJobScheduler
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
    /** The activity each one was started from, to hear its result. */
    private val callers = mutableMapOf<ActivityController<out Activity>, ActivityController<out Activity>>()
    /** Every sound player the app made. */
    val players = mutableListOf<MediaPlayer>()
    private val announced = mutableSetOf<ConnectivityManager.NetworkCallback>()
    /** The page each web view last fetched. */
    private val pages = java.util.WeakHashMap<WebView, String>()
    private var lastTick = 0L

    init {
        // An earlier test's animator that never ended holds the frames of a host that is gone; animations start afresh.
        (AnimationHandler::class.java.getDeclaredField("sAnimatorHandler").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()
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
            val started = Robolectric.buildActivity(cls, intent)
            current?.takeIf { startedForResult(intent) }?.let { callers[started] = it }
            controllers += started.setup()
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
            deliverLostVsync()
            runStartedServices()
            val next = shadowOf(app).nextStartedActivity
            if (next != null && next.component != null) start(next)
            loadWebPages()
            endFinished()
            drawScreen()
            Thread.sleep(50)
        } while (realNow() < end)
        tick(0)
    }

    /**
     * The tablet turns: the top activity and its fragments are made anew from their saved state.
     * Frames run freely meanwhile (once the one already asked for is drawn), as the host's recreate
     * needs the new window laid out at once.
     */
    fun turnTablet() {
        ShadowChoreographer.setPaused(false)
        settle(0.5)
        top().recreate()
        settle(0.5)
        ShadowChoreographer.setPaused(true)
    }

    /** Something covers the screen for a moment (a system dialog, say): the top activity pauses and resumes. */
    fun pauseAndResume() {
        controllers.last { it.get() === top() }.pause().resume()
    }

    /**
     * The display's vsync for the main thread's frames. The host keeps one next-vsync time for all
     * of its vsync receivers, and the first to see it come due takes it; a frame the main thread's
     * Choreographer asked for can so be lost, and its animations never run again. A display
     * answers each receiver: a frame still waiting after the clock has moved on gets its vsync.
     */
    private fun deliverLostVsync() {
        val choreographer = android.view.Choreographer.getInstance()
        fun <T> field(owner: Class<*>, name: String, of: Any?) = owner.getDeclaredField(name).apply { isAccessible = true }.get(of) as T
        val lastFrame = field<Long>(android.view.Choreographer::class.java, "mLastFrameTimeNanos", choreographer)
        if (!field<Boolean>(android.view.Choreographer::class.java, "mFrameScheduled", choreographer) || SystemClock.uptimeMillis() - lastFrame / 1_000_000 < 200) return
        val receiver = field<Any>(android.view.Choreographer::class.java, "mDisplayEventReceiver", choreographer)
        val pointer = field<Long>(android.view.DisplayEventReceiver::class.java, "mReceiverPtr", receiver)
        val registry = field<org.robolectric.res.android.NativeObjRegistry<*>>(org.robolectric.shadows.ShadowDisplayEventReceiver::class.java, "nativeObjRegistry", null)
        val native = registry.getNativeObject(pointer)
        native.javaClass.getDeclaredMethod("doVsync").apply { isAccessible = true }.invoke(native)
    }

    // The app's classes, this one too, read the app's clock from System.currentTimeMillis.
    private fun realNow() = Instant.now().toEpochMilli()

    /** The screen draws what changed, as a device does each frame; scrolling views move on when drawn. */
    private fun drawScreen() {
        if (controllers.isEmpty()) return
        // The front activity's window and its dialogs and popups over it; animators that run on the render thread start as they are drawn.
        rootViews().filter { it.isDirty && it.width > 0 }.forEach { stampDrawingTime(it); it.draw(Picture().beginRecording(it.width, it.height)) }
    }

    /** The frame's time, as a window's frame gives it: view animations (a row's slide-in) advance by it. */
    private fun stampDrawingTime(root: View) {
        val info = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(root) ?: return
        info.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }.setLong(info, SystemClock.uptimeMillis())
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
        // finishAffinity finishes, with the activity, those below it in its task that share its affinity.
        controllers.forEachIndexed { i, top ->
            if (HostActivity.affinityFinished.remove(top.get())) controllers.take(i).filter { affinity(it) == affinity(top) }.forEach { it.get().finish() }
        }
        val finished = controllers.filter { it.get().isFinishing && !it.get().isDestroyed }
        finished.forEach { if (stopped.remove(it)) it.destroy() else it.pause().stop().destroy() }
        val top = controllers.lastOrNull { !it.get().isDestroyed }?.takeIf { resumeTop && stopped.remove(it) }
        top?.restart()
        // An activity started for a result hands it to the one it was started from, before that one resumes.
        finished.forEach { done ->
            val caller = callers.remove(done)?.get()?.takeIf { !it.isDestroyed } ?: return@forEach
            val result = shadowOf(done.get())
            shadowOf(caller).receiveResult(done.get().intent, result.resultCode, result.resultIntent)
        }
        top?.resume()
    }

    private fun affinity(controller: ActivityController<out Activity>) =
            app.packageManager.getActivityInfo(ComponentName(app, controller.get().javaClass), 0).taskAffinity

    /** Whether the app asked for this intent's result (a request code of 0 or more). */
    private fun startedForResult(intent: Intent): Boolean = runCatching {
        val instrumentation = Shadow.extract<Any>(ActivityThread.currentActivityThread().instrumentation)
        val found = instrumentation.javaClass.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent::class.java)
                .apply { isAccessible = true }.invoke(instrumentation, intent)
        found.javaClass.getDeclaredField("requestCode").apply { isAccessible = true }.getInt(found) >= 0
    }.getOrDefault(false)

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
        val at = windows.indexOf(decor).coerceAtLeast(0)
        // A dialog made anew with its activity (the tablet turned) was added before the activity's own
        // window, yet shows over it, as every other window of the activity does.
        val own = windows.take(at).filter { (it.layoutParams as? WindowManager.LayoutParams)?.token == top().window.attributes.token }
        return (windows.drop(at).take(1) + own + windows.drop(at + 1)).filter { it.visibility == View.VISIBLE }.ifEmpty { listOf(decor) }
    }

    /** The view with this id name in the topmost window that has one; a shown one before a hidden one. */
    fun find(idName: String): View? {
        // "row/field": the field inside the first view with the id "row" (rows that share their fields' ids).
        if ('/' in idName) return find(idName.substringBefore('/'))?.findViewById(app.resources.getIdentifier(idName.substringAfter('/'), "id", app.packageName))
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        fun all(view: View): List<View> = (if (view.id == id) listOf(view) else emptyList()) +
                ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())
        return rootViews().asReversed().map { all(it) }.firstOrNull { it.isNotEmpty() }?.let { found -> found.firstOrNull { it.onScreen() } ?: found[0] }
    }

    /** Touches the view as a finger does once it is on screen (a user waits up to 5 s for it): down and up at its centre. */
    fun click(idName: String): Boolean = touchSteady { find(idName)?.takeIf { it.onScreen() } }

    /** Waits (up to 5 s) until the view is on screen and has stopped moving, then touches it. */
    private fun touchSteady(hold: Boolean = false, target: () -> View?): Boolean {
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
        return steady && touch(target()!!, hold)
    }

    /** Presses the view as a finger does and holds it down past the long-press timeout before lifting. */
    fun longPress(idName: String): Boolean = touchSteady(hold = true) { find(idName)?.takeIf { it.onScreen() } }

    /** Drags a finger up the view, from near its bottom to near its top, and stops before lifting it (no fling). */
    fun swipeUp(idName: String): Boolean {
        val view = find(idName)?.takeIf { it.onScreen() } ?: return false
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        (0..12).forEach { step ->
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 12 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val y = at[1] + view.height * (0.9f - 0.8f * minOf(step, 10) / 10)
            val event = MotionEvent.obtain(down, down + step * 50L + (if (step > 10) (step - 10) * 200L else 0L), action, at[0] + view.width / 2f, y, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        settle(0.5)
        return true
    }

    /** The system's back key, sent to the front activity's front window (its dialog or popup before it). */
    fun back() {
        val activity = top()
        val root = rootViews().lastOrNull { view -> generateSequence(view.context) { (it as? android.content.ContextWrapper)?.baseContext }.any { it === activity } }
                ?: activity.window.decorView
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { root.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        settle(0.5)
    }

    /** Shown and laid out, so a finger can find it. */
    private fun View.onScreen() = isShown && isLaidOut && width > 0 && height > 0

    private fun touch(view: View, hold: Boolean = false): Boolean {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val down = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            // A held finger lets the long-press timeout pass on the clock before it lifts.
            if (hold && action == MotionEvent.ACTION_UP) settle(0.2, ViewConfiguration.getLongPressTimeout() + 300L)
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
            // On screen, the touch lands at the view's centre, so a sliver of a pager's next page doesn't count.
            if (view is TextView && view.isLaidOut && view.text.toString().equals(text, ignoreCase = true)
                && (!onScreen || Rect().also { view.getGlobalVisibleRect(it) }.width() * 2 > view.width)) return view
            // Touches go to the child drawn last (on top) first.
            if (view is ViewGroup) (view.childCount - 1 downTo 0).forEach { i -> search(view.getChildAt(i), onScreen)?.let { return it } }
            return null
        }
        // A view on screen first (a pager's next page is laid out beside it), else one scrolled out of sight.
        fun target() = listOf(true, false).firstNotNullOfOrNull { on -> rootViews().asReversed().firstNotNullOfOrNull { search(it, on) } }
        return touchSteady(target = ::target)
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
            stampDrawingTime(window)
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

    /** A system broadcast, such as the device finishing its boot, delivered as the system does. */
    fun broadcast(action: String) {
        app.sendBroadcast(Intent(action).setPackage(app.packageName))
        settle(1.0)
    }

    /**
     * The system runs the app's scheduled jobs of this service class (simple name) now, as it does
     * once they come due: a one-off job leaves the schedule as it starts, a periodic one stays.
     */
    fun runJobs(service: String): Int {
        val scheduler = app.getSystemService(JobScheduler::class.java)
        val due = scheduler.allPendingJobs.filter { it.service.className.substringAfterLast('.') == service }
        due.forEach { job ->
            if (!job.isPeriodic) scheduler.cancel(job.id)
            val cls = Class.forName(job.service.className).asSubclass(JobService::class.java)
            val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
            var ids = 0
            val args = constructor.parameterTypes.map { type ->
                when (type) {
                    Int::class.javaPrimitiveType -> if (ids++ == 0) job.id else 0
                    Boolean::class.javaPrimitiveType -> false
                    PersistableBundle::class.java -> job.extras
                    else -> null
                }
            }
            Robolectric.buildService(cls).create().get().onStartJob(constructor.newInstance(*args.toTypedArray()) as JobParameters)
        }
        settle(1.0)
        return due.size
    }

    /**
     * The web engine's part: a web view on screen fetches the page it was asked to load, with the
     * headers it was given and its user agent, through the tablet's network, whose proxy is the
     * stub server.
     */
    private fun loadWebPages() {
        fun all(view: View): List<WebView> = (view as? WebView)?.let { listOf(it) }
                ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList()
        if (controllers.isEmpty()) return
        rootViews().flatMap { all(it) }.forEach { web ->
            val url = shadowOf(web).lastLoadedUrl ?: return@forEach
            if (pages.put(web, url) == url) return@forEach
            val proxy = java.net.Proxy(java.net.Proxy.Type.HTTP, java.net.InetSocketAddress("127.0.0.1", server.port))
            // An address without a path asks for the site's root page ("/"), as a browser does.
            val address = url.replaceFirst("https://", "http://").let { if (java.net.URL(it).path.isEmpty()) it.replaceFirst(Regex("^(http://[^/?#]+)"), "$1/") else it }
            val connection = java.net.URL(address).openConnection(proxy) as java.net.HttpURLConnection
            connection.setRequestProperty("User-Agent", web.settings.userAgentString)
            shadowOf(web).lastAdditionalHttpHeaders?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            // A page the server does not have still loads, as its error page.
            runCatching { connection.inputStream.use { it.readBytes() } }
            shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        }
    }

    /**
     * The tablet's do-not-disturb setting: on, notifications are silenced (interruption filter
     * none, ringer silent, the notification volume muted); off, they sound again. Audio settings
     * observers hear of the change, as the system's settings store tells them.
     */
    fun doNotDisturb(on: Boolean) {
        val notifications = app.getSystemService(NotificationManager::class.java)
        val granted = notifications.isNotificationPolicyAccessGranted
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        notifications.setInterruptionFilter(if (on) NotificationManager.INTERRUPTION_FILTER_NONE else NotificationManager.INTERRUPTION_FILTER_ALL)
        shadowOf(notifications).setNotificationPolicyAccessGranted(granted)
        val audio = app.getSystemService(AudioManager::class.java)
        audio.ringerMode = if (on) AudioManager.RINGER_MODE_SILENT else AudioManager.RINGER_MODE_NORMAL
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, if (on) 0 else audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0)
        app.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
    }

    /** The tablet's home launcher (a device management kiosk's, for one). */
    fun homeLauncher(packageName: String) {
        val home = ComponentName(packageName, "$packageName.Home")
        shadowOf(app.packageManager).addActivityIfNotPresent(home)
        shadowOf(app.packageManager).addIntentFilterForActivity(home, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
            addCategory(Intent.CATEGORY_DEFAULT)
        })
    }

    /**
     * The system runs the work enqueued for this JobIntentService (simple name) now, as its job
     * comes due: each intent is handed to the service's work handler in the order it was enqueued.
     */
    fun runWork(service: String): Int {
        val due = WorkQueueJobScheduler.work.filter { it.first.service.className.substringAfterLast('.') == service }
        WorkQueueJobScheduler.work.removeAll(due)
        due.forEach { (job, intent) ->
            app.getSystemService(JobScheduler::class.java).cancel(job.id)
            val cls = Class.forName(job.service.className).asSubclass(JobIntentService::class.java)
            val service = Robolectric.buildService(cls).create().get()
            JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }.invoke(service, intent)
        }
        settle(1.0)
        return due.size
    }

    fun stop() = server.stop()
}

/** The system's job scheduler, which also keeps the work enqueued for each job until it runs. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class WorkQueueJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        WorkQueueJobScheduler.work += job to work.intent
        return super.enqueue(job, work)
    }

    companion object {
        val work = mutableListOf<Pair<JobInfo, Intent>>()

        @Resetter
        @JvmStatic
        fun reset() = work.clear()
    }
}

/**
 * The device's finishAffinity: Robolectric finishes only the activity itself; the driver finishes
 * the activities below it in its task with the same affinity as well, as the system does.
 */
@Implements(Activity::class)
class HostActivity : ShadowActivity() {
    @RealObject
    private lateinit var activity: Activity

    @Implementation
    override fun finishAffinity() {
        super.finishAffinity()
        affinityFinished += activity
    }

    companion object {
        val affinityFinished: MutableSet<Activity> = java.util.Collections.newSetFromMap(java.util.WeakHashMap())
    }
}
