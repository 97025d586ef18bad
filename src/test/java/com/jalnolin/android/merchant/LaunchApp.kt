/*
 * Launches the app for manual exploration through AppDriver, as a single Robolectric test driven
 * by system properties. It optionally starts a second stub server. It then runs each step from
 * -Dsteps in order, lets the app settle for two seconds after each one and reports the result.
 * Each report prints the top activity and its visible texts, writes a numbered screenshot and
 * prints any new printer tickets. The screenshot and ticket counters and the map of tickets
 * already seen are held across steps, so files and tickets are never reported twice.
 */
package com.jalnolin.android.merchant

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.NetworkPrinters
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): starts the stub backend with a data file, points the app's
 * base-URL settings at it, launches the launcher activity named in the manifest, then follows the
 * steps given in -Dsteps, printing the visible texts (with the view id names to reach them) and
 * writing a screenshot under target/launch/ after each one.
 *
 *   mvn -q test -Dtest=LaunchApp -Dsteps="click:firstPlayStoreLoginButton;type:emailInput=ana@tacoloco.example"
 *
 * Steps (separated by ';'): click:<view id name>, type:<view id name>=<text>, tap:<text shown>
 * (a list row, a nav-menu entry, a dialog button), wait:<seconds> (the app's clock moves on as far at once), order:<place uuid>=<customer>
 * (adds an order at the server), cancel:<job uuid> (cancels it at the server), activate:<email>
 * (the server activates the PIN shown, for that account), printer:<name>=<online|offline|paper|cover>
 * (a network printer changes state), push:<type>=<payload json> (a push message reaches the app),
 * broadcast:<action> (a system broadcast), job:<service class> (the system runs the app's scheduled jobs of that service),
 * dnd:<on|off> (the tablet's do-not-disturb), home:<package> (the tablet's home launcher), longpress:<view id name>
 * (a finger held on the view), swipe:<view id name> (a finger dragged up a list), back (the system's back key), model:<model> (the tablet's model). Tickets the printers take are printed too (images under target/launch/).
 * Properties: -Ddata=<json file> (default stubs/server-data.json), -Dport=<port> (default: any free one),
 * -Dport2=<port> (a second stub server with the same data on that port).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class LaunchApp {

    /**
     * This counts up with every report, so screenshots are numbered in step order starting from 0.
     */
    private var shot = 0
    private var tickets = 0
    /**
     * Maps each printer name to the number of its tickets already reported.
     */
    private val seen = mutableMapOf<String, Int>()

    @Test
    fun launch() {
        if (System.getProperty("logcat") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        // Port 0 lets the system pick any free port.
        val driver = AppDriver(File(System.getProperty("data", "stubs/server-data.json")), System.getProperty("port", "0").toInt())
        println("stub server: ${driver.server.rootUrl}")
        // A second backend with the same data, for internal tools' server switch.
        val second = System.getProperty("port2")?.let { stubserver.StubServer.start(it.toInt(), File(System.getProperty("data", "stubs/server-data.json"))) }
        second?.let { println("second stub server: ${it.rootUrl}") }
        driver.launch()
        driver.settle(3.0)
        report(driver, "start")
        // Steps are split on ';', trimmed, and blanks are dropped, so an empty -Dsteps or a
        // trailing ';' adds no step.
        System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            perform(driver, step)
            driver.settle(2.0)
            report(driver, step)
        }
        driver.stop()
        second?.stop()
    }

    private fun perform(driver: AppDriver, step: String) {
        // A step without ':' gets the whole step as its argument; for back it goes unused.
        val arg = step.substringAfter(':')
        // Each branch gives whether the step found something to act on, and actions that always
        // take effect give true. For wait, the app's clock moves ahead by the given seconds × 1000
        // ms, so wait:2.5 moves it 2500 ms.
        val done = when (step.substringBefore(':')) {
            "click" -> driver.click(arg)
            "type" -> driver.type(arg.substringBefore('='), arg.substringAfter('='))
            "tap", "nav" -> driver.tap(arg)
            "wait" -> { driver.settle(1.0, (arg.toDouble() * 1000).toLong()); true }
            "order" -> { driver.server.addOrder(driver.newOrder(arg.substringBefore('='), arg.substringAfter('='))); true }
            "cancel" -> { driver.server.cancelOrder(arg, "customer"); true }
            "activate" -> { driver.server.activatePin(driver.server.latestPin, arg); true }
            "push" -> { driver.push(arg.substringBefore('='), arg.substringAfter('=')); true }
            "broadcast" -> { driver.broadcast(arg); true }
            "job" -> driver.runJobs(arg) > 0
            "printer" -> { NetworkPrinters.setState(arg.substringBefore('='), arg.substringAfter('=')); true }
            "dnd" -> { driver.doNotDisturb(arg == "on"); true }
            "home" -> { driver.homeLauncher(arg); true }
            "longpress" -> driver.longPress(arg)
            "swipe" -> driver.swipeUp(arg)
            "back" -> { driver.back(); true }
            "model" -> { org.robolectric.shadows.ShadowBuild.setModel(arg); true }
            else -> throw IllegalArgumentException("Unknown step $step")
        }
        // A step that found nothing is reported rather than failing the run, so later steps still
        // run.
        if (!done) println("   ! nothing on screen for '$step'")
    }

    private fun report(driver: AppDriver, step: String) {
        println("== after '$step': ${driver.top().javaClass.simpleName}")
        driver.texts().forEach { (name, text) -> println("   [$name] $text") }
        // The file name uses the counter before it is increased, so the start report writes
        // screen-0.png.
        val file = File("target/launch/screen-${shot++}.png")
        driver.screenshot(file)
        println("   screenshot: ${file.path}")
        // seen.put records the current ticket count and returns the previous one, or null, taken
        // as 0, on the first report. drop then skips the tickets already shown; with 2 seen and 3
        // printed, only the third is printed.
        NetworkPrinters.all().forEach { printer ->
            printer.printed.drop(seen.put(printer.name, printer.printed.size) ?: 0).forEach { ticket ->
                println("   printed on ${printer.name}: ${ticket.commands.filterNot { it.startsWith("text:") }.distinct()}")
                // Only non-blank lines of the ticket text are printed, each prefixed so it stands
                // apart from the screen texts.
                ticket.text.lines().filter { it.isNotBlank() }.forEach { println("   | $it") }
                ticket.images.forEach { image ->
                    val png = File("target/launch/ticket-${tickets++}.png")
                    // Each ticket image is written as a PNG with its own running number, separate
                    // from the screenshot numbering.
                    FileOutputStream(png).use { image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
                    println("   ticket image: ${png.path}")
                }
            }
        }
    }
}
