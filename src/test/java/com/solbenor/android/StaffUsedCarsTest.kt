/*
 * These Robolectric tests sign in as the staff admin and drive the Used Cars and My Tasks screens
 * through AppHarness. Each test taps on the card it sees, such as the Honda Jazz card, and then
 * reads the stub backend's record, usually "uc3", so that card and that record must stay in step.
 * Every test starts a fresh harness, and tearDown closes it.
 */
package com.solbenor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.s

@RunWith(RobolectricTestRunner::class)
class StaffUsedCarsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    /**
     * Waiting for "Gmail Links" makes sure the staff dashboard is drawn before the tile is tapped.
     */
    private fun openUsedCars() { app.signInStaff("admin").waitFor("Gmail Links"); app.openTile("Used Cars", "Used Car Listings") }
    /**
     * The !! makes the test fail at once if the seeded listing is not in the store.
     */
    private fun car(id: String) = app.backend.store.find("usedCars", id)!!

    // J143: pending listings show car, seller, price and fee state.
    @Test fun reviewsPendingListings() {
        openUsedCars(); app.waitFor("Honda Jazz")
        assertTrue(app.screenText().toString(), app.sees("Pooja Trivedi") && app.sees("Listing fee ₹499 unverified"))
    }

    // J144: Mark Paid verifies the listing fee.
    @Test fun marksFeePaid() {
        openUsedCars(); app.waitFor("Honda Jazz").tap("Mark Paid").waitFor("Listing fee ₹499 verified")
        assertEquals(JsonPrimitive(true), car("uc3")["listingFeePaid"])
    }

    // J145: Approve moves a pending listing to APPROVED.
    @Test fun approvesListing() {
        // The empty message shows that the approved card left the list on screen, so "uc3" must be
        // the only listing in that view.
        openUsedCars(); app.waitFor("Honda Jazz").tap("Approve").waitFor("No listings here.")
        assertEquals("APPROVED", car("uc3").s("status"))
    }

    // J145: Reject keeps the reviewer's notes.
    @Test fun rejectsListingWithNotes() {
        openUsedCars(); app.waitFor("Honda Jazz").tap("Reject").type("Reason (optional)", "Photos unclear").tap("Confirm Reject")
        // The test polls the store because the reject request can finish after the tap returns,
        // and it checks reviewNotes only once the status has changed.
        compose.waitUntil(10_000) { car("uc3").s("status") == "REJECTED" }
        assertEquals("Photos unclear", car("uc3").s("reviewNotes"))
    }

    // J146: an approved listing is marked sold.
    @Test fun marksApprovedListingSold() {
        openUsedCars(); app.tap("Approved").waitFor("Mark Sold"); app.tap("Mark Sold")
        // The count runs over every listing and must be exactly one, so the tap may turn only a
        // single approved listing into SOLD.
        compose.waitUntil(10_000) { app.backend.store.col("usedCars").count { it.s("status") == "SOLD" } == 1 }
    }

    // J147: My Tasks shows one workload row per staff member.
    @Test fun showsTeamWorkload() {
        app.signInStaff("admin").waitFor("Gmail Links"); app.openTile("My Tasks", "Team Workload")
        assertTrue(app.screenText().toString(), app.sees("Sneha Kapoor") && app.sees(" open"))
    }
}
