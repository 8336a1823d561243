package com.solbenor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    // J1: the intro clip gives way to the app lock, which asks for a new PIN on first use.
    @Test fun startsAtTheLockScreen() {
        app.launch().waitFor("Set a PIN")
        assertTrue(app.screenText().toString(), app.sees("Set a PIN"))
    }
}
