package com.solbenor.android

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class CatalogueTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    private fun home() = app.launch().unlock().waitFor("9 vehicles")

    /** Scrolls a lazy row/list until [text] is composed, then taps it. */
    private fun scrollTap(text: String) {
        compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach { i ->
            runCatching { compose.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(hasText(text)) }
        }
        app.tap(text)
    }

    /** The bottom tab comes last among equal texts. */
    private fun tapLast(text: String) {
        compose.onAllNodesWithText(text, useUnmergedTree = true).run { get(fetchSemanticsNodes().size - 1) }.performClick()
        compose.waitForIdle()
    }

    private fun search(text: String) {
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(text)
        compose.waitForIdle()
    }

    private fun count(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size

    // J17: the catalogue lists on Home; search text and the quick chips narrow it.
    @Test fun browsesAndSearchesTheCatalogue() {
        home()
        search("creta")
        app.waitFor("1 vehicle")
        assertTrue(app.sees("Creta"))
        search("")
        app.waitFor("9 vehicles").tap("Upcoming").waitFor("1 vehicle")
        assertTrue(app.sees("Curvv"))
    }

    // J17: with the backend down Home shows the error and Try Again.
    @Test fun showsTryAgainWhenTheCatalogueCannotLoad() {
        app.launch()
        app.backend.stop()
        app.unlock().waitFor("Try Again")
        assertTrue(app.sees("Something went wrong"))
    }

    // J18: New Car narrows to cars; Used Car, Sell Your Car open their pages; WhatsApp opens wa.me.
    @Test fun quickMenuOpensItsPages() {
        home().tap("New Car").waitFor("7 vehicles")
        app.tap("Used Car").waitFor("vehicles available").back()
        app.tap("Sell Your Car").waitFor("Submit for Review").back()
        scrollTap("WhatsApp Us")
        assertTrue(app.startedIntents().any { it.dataString.orEmpty().startsWith("https://wa.me/") })
    }

    // J19: the Categories rail narrows the grid and a tile opens the model.
    @Test fun browsesByCategory() {
        home().tap("Categories").waitFor("Category").tap("LCV").waitFor("Bolero Pik-Up")
        assertTrue(!app.sees("Swift"))
        app.tap("Ace Gold").waitFor("Get Quote")
        assertTrue(app.sees("₹4.99 L"))
    }

    // J20: brand, fuel and max-price filters narrow Home; rows without a price drop out under a max price.
    @Test fun filtersNarrowTheHomeList() {
        home()
        compose.onNodeWithContentDescription("Filters").performClick()
        app.waitFor("Tata Motors").tap("Tata Motors").tap("EV").tap("Apply Filters").waitFor("2 vehicles")
        compose.onNodeWithContentDescription("Filters").performClick()
        app.waitFor("Apply Filters").tap("Under ₹15L").tap("Apply Filters").waitFor("1 vehicle")
        assertTrue(app.sees("Nexon EV") && !app.sees("Curvv"))
    }

    // J21: a model shows price, variants and specs; a variant chip changes the price; Get Quote opens the enquiry.
    @Test fun showsAModelWithVariantsAndSpecs() {
        home().tap("Swift").waitFor("Get Quote")
        assertTrue(app.sees("₹6.49 L") && app.sees("Engine Displacement") && app.sees("1197"))
        app.tap("ZXi AMT").waitFor("₹8.29 L").tap("Get Quote").waitFor("Get a Quote")
    }

    // J21: a model the backend no longer has shows "Vehicle not found." and Retry.
    @Test fun showsVehicleNotFound() {
        home()
        app.backend.store.remove("models", "m1")
        app.tap("Swift").waitFor("Vehicle not found.")
        assertTrue(app.sees("Retry"))
    }

    // J22: "+ Compare" marks the model and badges the Compare tab; a 4th add is ignored.
    @Test fun addsToCompareUpToThree() {
        home().tap("Swift").waitFor("Get Quote").tap("+ Compare").waitFor("✓ In Compare").back().waitFor("Added")
        repeat(3) { app.tap("Compare") }
        assertEquals(3, count("Added"))
        assertEquals(1, count("3"))
    }

    // J23: Compare shows the chosen models side by side; Remove and Clear empty it.
    @Test fun comparesModelsSideBySide() {
        home().tap("Compare").tap("Compare").waitFor("Added")
        tapLast("Compare")
        app.waitFor("Clear Compare List")
        assertTrue(app.sees("Swift") && app.sees("Grand Vitara") && app.sees("Engine Displacement"))
        app.tap("Remove").waitFor("Clear Compare List")
        assertTrue(!app.sees("Swift"))
        app.tap("Clear Compare List").waitFor("Nothing to compare yet")
    }
}
