package com.jalnolin.android.merchant

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): plays the host's part. It starts the stub backend with a data file,
 * points the app's base-URL settings at it, launches the launcher activity named in the manifest,
 * then follows the steps given in -Dsteps, printing the visible texts and writing a screenshot
 * after each one.
 *
 *   mvn -q test -Dtest=LaunchApp -Dsteps="type:emailInput=ana@tacoloco.example;click:loginButton;wait:3"
 *
 * Steps (separated by ';'): click:<view id name>, type:<view id name>=<text>, nav:<menu text>,
 * wait:<seconds>, order:<place uuid>=<customer name> (adds an order at the server),
 * cancel:<job uuid> (cancels an order at the server), activate:<email> (activates the PIN shown).
 * Properties: -Ddata=<json file> (default stubs/server-data.json), -Dport=<port> (default: any).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class LaunchApp {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private lateinit var server: StubServer
    private var shot = 0

    @Test
    fun launch() {
        server = StubServer.start(System.getProperty("port", "0").toInt(), File(System.getProperty("data", "stubs/server-data.json")))
        println("stub server: ${server.rootUrl}")
        LaunchSupport.pointAppAt(app, server)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(launcher)
        settle(3)
        report("start")
        System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            perform(step)
            settle(2)
            report(step)
        }
        server.stop()
    }

    private fun perform(step: String) {
        val verb = step.substringBefore(':')
        val arg = step.substringAfter(':')
        when (verb) {
            "click" -> find(arg)!!.performClick()
            "type" -> (find(arg.substringBefore('=')) as EditText).setText(arg.substringAfter('='))
            "nav" -> LaunchSupport.clickable(LaunchSupport.findText(rootViews(), arg)!!).performClick()
            "wait" -> settle(arg.toInt())
            "order" -> server.addOrder(LaunchSupport.newOrder(arg.substringBefore('='), arg.substringAfter('=')))
            "cancel" -> server.cancelOrder(arg, "customer")
            "activate" -> server.activatePin(LaunchSupport.latestPin(server), arg)
            else -> throw IllegalArgumentException("Unknown step $step")
        }
    }

    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        controllers += Robolectric.buildActivity(cls, intent).setup()
    }

    /** Lets real time pass for the background calls to the server, running the main looper meanwhile. */
    private fun settle(seconds: Int) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(app.mainLooper).idle()
            LaunchSupport.runStartedServices(app)
            val next = shadowOf(app).nextStartedActivity
            if (next != null && next.component != null) start(next)
            Thread.sleep(50)
        }
        shadowOf(app.mainLooper).idle()
    }

    private fun top(): Activity = controllers.last { !it.get().isFinishing && !it.get().isDestroyed }.get()

    private fun rootViews(): List<View> {
        val roots = mutableListOf(top().window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { roots += it }
        return roots
    }

    private fun find(idName: String): View? {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        return rootViews().asReversed().mapNotNull { it.findViewById<View>(id) }.firstOrNull()
    }

    private fun report(step: String) {
        val activity = top()
        println("== after '$step': ${activity.javaClass.simpleName}")
        rootViews().forEach { printTexts(it) }
        val root = activity.window.decorView
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/launch/screen-${shot++}.png")
            file.parentFile.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: ${file.path}")
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) {
            val name = if (view.id != View.NO_ID) runCatching { app.resources.getResourceEntryName(view.id) }.getOrDefault("?") else "-"
            println("   [$name] ${view.text.toString().replace('\n', ' ')}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
