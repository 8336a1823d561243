// Stand-in for the device: starts the backend stand-in, runs the real app under Robolectric from SolbeNorApplication
// and MainActivity, performs the UI steps it is given, and after each prints the screen's text, the intents the app
// started and its latest toast, and writes a PNG of the screen. Run by the README's start command.
package stubs.launcher

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.solbenor.android.AppHarness
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.host.GoogleAccountStandIn

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val steps = System.getProperty("stepsFile")?.let { File(it).readLines() }
            ?: System.getProperty("steps").orEmpty().split(";")
        val out = File(System.getProperty("shots", "target/start"))
        // The phone starts with no Google account; an `account:` step adds one.
        GoogleAccountStandIn.install(ApplicationProvider.getApplicationContext(), null)
        val app = AppHarness(compose).launch()
        println("BACKEND ${app.backend.baseUrl}")
        report(app, 0, "start", out)
        steps.map { it.trim() }.filter { it.isNotEmpty() }.forEachIndexed { i, step ->
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "tap" -> app.tap(arg)
                "type" -> arg.split("=", limit = 2).let { app.type(it[0], it[1]) }
                "otp" -> app.type(arg, app.shownOtp())
                "tapnear" -> arg.split("=", limit = 2).let { app.tapNear(it[0], it[1]) }
                "switch" -> app.flip(arg)
                "account" -> arg.split("=", limit = 2).let {
                    GoogleAccountStandIn.install(ApplicationProvider.getApplicationContext(), it[0], it.getOrElse(1) { "Google User" })
                }
                "away" -> app.awayFor(arg.toLong())
                "reopen" -> app.reopen()
                "back" -> app.back()
                "wait" -> app.waitFor(arg)
                // The app runs while the time passes, so calls a tap started land before the screen is printed.
                "sleep" -> repeat(((arg.toLong() + 49) / 50).toInt()) { Thread.sleep(50); compose.mainClock.advanceTimeBy(50); compose.waitForIdle() }
                "pick" -> (pending ?: error("no pending picker request")).let { request ->
                    // The app's own picker activity runs for real and is tapped; system pickers get the file.
                    if (request.component?.packageName == "com.solbenor.android") app.runForResult(request) { tap(arg) }
                    else app.answerPicker(request, File(arg))
                }
                else -> error("unknown step: $step")
            }
            report(app, i + 1, step, out)
        }
        app.close()
    }

    private var pending: android.content.Intent? = null
    private var toast: android.widget.Toast? = null

    private fun report(app: AppHarness, n: Int, step: String, out: File) {
        println("== step $n: $step")
        app.screenText().forEach { println("  | $it") }
        app.startedIntents().forEach {
            pending = it
            println("  > intent ${it.action ?: it.component?.className} ${it.dataString.orEmpty()} ${it.extras?.keySet().orEmpty().joinToString()}")
        }
        if (ShadowToast.getLatestToast() !== toast) println("  ! toast ${ShadowToast.getTextOfLatestToast()}")
        toast = ShadowToast.getLatestToast()
        app.screenshot(File(out, "step-$n.png"))
    }
}
