package com.solbenor.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.host.AndroidKeyStoreStandIn

/** Drives the real app under Robolectric as a person would; the job tests and the start command share it. */
class AppHarness(val compose: ComposeTestRule) {
    private companion object { val OTP = Regex("(?:.* is )?(\\d{4,8})") }

    lateinit var backend: BackendServer
    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch(): AppHarness {
        backend = BackendServer.start()
        System.setProperty("solbenor.baseUrl", backend.baseUrl)
        AndroidKeyStoreStandIn.install()
        // FileProvider keeps each authority's roots in a static map; every test has a new data directory.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Coil keeps its ImageLoader in a static too; a new one per test, not one still busy with the last test's backend.
        coil.Coil.reset()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        return this
    }

    /** Sets the app-lock PIN on first use (J2), which opens Home. */
    fun unlock(pin: String = "123456"): AppHarness {
        waitFor("Set a PIN")
        repeat(2) { pin.forEach { tap(it.toString()) } }
        return waitFor("Categories")
    }

    /** Signs a customer in by mobile OTP (J11) from Home, reading the test-mode OTP off the screen. */
    fun signInCustomer(mobile: String = "9876543210"): AppHarness {
        tap("Track My Enquiry →").tap("Login with Mobile OTP").type("Mobile Number", mobile).tap("Send OTP →")
        type("••••", shownOtp()).tap("Verify & Continue →")
        compose.waitUntil(10_000) { !sees("Verify & Continue →") }
        return this
    }

    fun tapLast(text: String): AppHarness {
        val nodes = compose.onAllNodesWithText(text, useUnmergedTree = true)
        val node = nodes[nodes.fetchSemanticsNodes().size - 1]
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
        return this
    }

    /** Taps a tile (the last node with [tile]) until [expect] shows; taps during a screen transition are dropped. */
    fun openTile(tile: String, expect: String): AppHarness {
        repeat(8) { if (!sees(expect)) { tapLast(tile); runCatching { waitFor(expect, 2_000) } } }
        return waitFor(expect)
    }

    fun close() {
        scenario.close()
        backend.stop()
    }

    /** Every text on screen, dialogs included, in layout order. */
    fun screenText(): List<String> =
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }) +
            node.children.flatMap { texts(it) }

    fun sees(text: String) = compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true)
        .fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String, millis: Long = 10_000): AppHarness {
        compose.waitUntil(millis) { sees(text) }
        return this
    }

    /** Lazy rows and columns compose only what shows: scrolls each one until [text] comes into view. */
    private fun scrollIntoView(text: String) {
        if (!sees(text) && compose.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isEmpty()) compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().indices.forEach { i ->
            runCatching { compose.onAllNodes(hasScrollToIndexAction())[i].performScrollToNode(hasText(text)) }
        }
    }

    /** Nodes showing [text], or else, for icon-only buttons, nodes whose content description is [text]. */
    private fun nodesFor(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true)
        .takeIf { it.fetchSemanticsNodes().isNotEmpty() } ?: compose.onAllNodesWithContentDescription(text, useUnmergedTree = true)

    fun tap(text: String): AppHarness {
        scrollIntoView(text)
        // Else wait a little for a screen that is still coming in.
        if (!sees(text)) runCatching { compose.waitUntil(5_000) { nodesFor(text).fetchSemanticsNodes().isNotEmpty() } }
        // A person taps what is on top: with a dialog or sheet showing, the text in that window.
        val nodes = nodesFor(text)
        val found = nodes.fetchSemanticsNodes()
        val node = nodes[found.indexOfFirst { it.root == found.last().root }]
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
        return this
    }

    /** Taps the node with exact [text] nearest below (or level with) the first node showing [anchor], e.g. a row's button. */
    fun tapNear(anchor: String, text: String): AppHarness {
        scrollIntoView(anchor)
        val a = compose.onAllNodesWithText(anchor, useUnmergedTree = true)[0].fetchSemanticsNode().boundsInRoot
        val all = compose.onAllNodesWithText(text, useUnmergedTree = true)
        val i = all.fetchSemanticsNodes().withIndex().filter { it.value.boundsInRoot.top >= a.top - 1 }.minBy { it.value.boundsInRoot.top }.index
        all[i].apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
        return this
    }

    /** Types into the field showing [label]; where the label stands above the field instead, into the field after it. */
    fun type(label: String, value: String): AppHarness {
        val fields = compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true))
        if (fields.fetchSemanticsNodes().isEmpty()) return apply { fill(label, value) }
        val field = fields[0]
        runCatching { field.performScrollTo() }
        field.performTextReplacement(value)
        compose.waitForIdle()
        return this
    }

    /** The first node after the text [label] in the semantics tree that [has] the given property (form labels sit outside their control). */
    private fun after(label: String, has: SemanticsPropertyKey<*>): SemanticsNodeInteraction {
        val nodes = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { nodes += n; n.children.forEach(::walk) }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        val i = nodes.indexOfLast { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true }
        val f = nodes.drop(i + 1).first { it.config.contains(has) }
        return compose.onNode(SemanticsMatcher("node ${f.id}") { it.id == f.id }, useUnmergedTree = true).apply { runCatching { performScrollTo() } }
    }

    /** Types into the first text field after the text [label]. */
    fun fill(label: String, value: String) {
        after(label, SemanticsActions.SetText).performTextReplacement(value)
        compose.waitForIdle()
    }

    /** Flips the switch beside the text [label]. */
    fun flip(label: String): AppHarness {
        after(label, SemanticsProperties.ToggleableState).performClick()
        compose.waitForIdle()
        return this
    }

    /** The one-time code the screen shows in test mode, read as a person would. */
    fun shownOtp(): String {
        compose.waitUntil(10_000) { shownCodes().isNotEmpty() }
        return shownCodes().first()
    }

    /** Codes in the screen's own texts, not in what was typed into its fields. */
    private fun shownCodes() = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text) and !hasSetTextAction(), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.mapNotNull { OTP.matchEntire(it.text)?.groupValues?.get(1) }

    /** Closes the app's screen and opens it again, as a person swiping it away would. */
    fun reopen(): AppHarness {
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        return this
    }

    /** Leaves the app in the background for [seconds], then returns. Robolectric never runs androidx.startup, so the
     *  process lifecycle the lock watches is moved by hand, as the device would move it. */
    fun awayFor(seconds: Long): AppHarness {
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.currentState = Lifecycle.State.RESUMED
        scenario.moveToState(Lifecycle.State.CREATED)
        process.currentState = Lifecycle.State.CREATED
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        process.currentState = Lifecycle.State.RESUMED
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
        return this
    }

    /** Presses Back in the window on top, as the phone does: a dialog, sheet or menu closes first. */
    fun back(): AppHarness {
        scenario.onActivity { activity ->
            val top = windows().last { it.isShown }
            if (top === activity.window.decorView) activity.onBackPressedDispatcher.onBackPressed()
            else listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { top.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        }
        compose.waitForIdle()
        return this
    }

    /** Intents the app started (dialer, share, WhatsApp, install, pickers), oldest first; each is taken once. */
    fun startedIntents(): List<Intent> {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        return generateSequence { app.nextStartedActivity }.toList().reversed()
    }

    /** Answers the newest pending camera or file-picker request with [file]. */
    fun answerPicker(request: Intent, file: File) {
        scenario.onActivity { activity ->
            val output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)
            val data = if (output != null) {
                activity.contentResolver.openOutputStream(output)!!.use { it.write(file.readBytes()) }
                null
            } else {
                Intent().setData(Uri.fromFile(file))
            }
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
        }
        compose.waitForIdle()
    }

    /** Runs the app's own activity that [request] starts (the insurer picker); [steps] act on it, and its result goes back. */
    fun runForResult(request: Intent, steps: AppHarness.() -> Unit) {
        val picker = ActivityScenario.launchActivityForResult<Activity>(request)
        compose.waitForIdle()
        steps()
        val result = picker.result
        picker.close()
        scenario.onActivity { shadowOf(it).receiveResult(request, result.resultCode, result.resultData) }
        compose.waitForIdle()
    }

    /** The root view of every window, the activity's first, then dialogs, sheets and menus in the order they opened. */
    private fun windows() = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }

    /** Writes a PNG of every window showing, the activity's first, then dialogs and sheets with their dim (needs @GraphicsMode(NATIVE)). */
    fun screenshot(file: File) {
        scenario.onActivity { activity ->
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            windows().filter { it.isShown }.forEach { view ->
                val params = view.layoutParams as? WindowManager.LayoutParams
                if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
                // Robolectric leaves every window at the top left: place each by its gravity, as the window manager would.
                val at = Rect().also { Gravity.apply(params?.gravity ?: 0, view.width, view.height, Rect(0, 0, screen.width, screen.height), it) }
                canvas.save(); canvas.translate(at.left.toFloat(), at.top.toFloat()); view.draw(canvas); canvas.restore()
            }
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
