package com.solbenor.android

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.s

@RunWith(RobolectricTestRunner::class)
class StaffInsuranceOpsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    private fun openClaims() {
        app.signInStaff("admin").waitFor("Gmail Links"); app.openTile("Insurance CRM", "Registered claims and their status"); app.openTile("Registered claims and their status", "CLM-2025-0001")
    }

    private fun count(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size
    private fun request(id: String) = app.backend.store.find("insuranceRequests", id)!!

    // J118: an incoming request shows customer, vehicle, documents and a Call Customer that opens the dialer.
    @Test fun reviewsInsuranceRequestAndCallsCustomer() {
        app.signInStaff("admin").waitFor("Gmail Links"); app.openTile("Insurance Requests", "Start Processing").waitFor("Anita Desai · 9876501234")
        app.tap("Anita Desai · 9876501234").waitFor("Call Customer")
        assertTrue(app.screenText().toString(), app.sees("Wants zero-dep") && app.sees("1 document"))
        app.startedIntents(); app.tap("Call Customer")
        val dial = app.startedIntents().last()
        assertEquals(Intent.ACTION_DIAL, dial.action); assertEquals("tel:9876501234", dial.data.toString())
    }

    // J119: Start Processing, then Mark Completed, moves the request through IN_PROGRESS to COMPLETED.
    @Test fun startsAndCompletesRequest() {
        app.signInStaff("admin").waitFor("Gmail Links"); app.openTile("Insurance Requests", "Start Processing").waitFor("Start Processing")
        app.tap("Start Processing")
        compose.waitUntil(10_000) { request("ir1").s("status") == "IN_PROGRESS" && !app.sees("Start Processing") }
        app.tapLast("Mark Completed")
        compose.waitUntil(10_000) { request("ir1").s("status") == "COMPLETED" && count("COMPLETED") == 2 }
    }

    // J119: Reject asks for a reason and stores it with the REJECTED status.
    @Test fun rejectsRequestWithNotes() {
        app.signInStaff("admin").waitFor("Gmail Links"); app.openTile("Insurance Requests", "Start Processing").waitFor("Anita Desai")
        app.tapLast("Reject"); app.type("Reason (optional)", "Vehicle sold").tap("Confirm Reject")
        compose.waitUntil(10_000) { request("ir1").s("status") == "REJECTED" }
        assertEquals("Vehicle sold", request("ir1").s("reviewNotes"))
        compose.waitUntil(10_000) { count("REJECTED") == 2 }
    }

    // J120: the claims list shows each claim's number, customer and amount.
    @Test fun listsClaims() {
        openClaims()
        assertTrue(app.screenText().toString(), app.sees("CLM-2025-0002") && app.sees("₹45,000"))
    }

    // J121: a new claim for a searched customer opens as its own claim.
    @Test fun registersNewClaim() {
        openClaims()
        app.tap("Add")
        app.waitFor("New Claim").type("Search", "Ramesh").waitFor("9876543210")
        app.tapLast("Ramesh Kumar")
        app.tap("THEFT").type("dd-mm-yyyy", "05-12-2026").tap("Register Claim")
        app.waitFor("CLAIM DETAILS")
        val claim = app.backend.store.col("claims").last()
        assertEquals("THEFT", claim.s("claimType")); assertEquals("2026-12-05", claim.s("incidentDate"))
        assertTrue(app.sees(claim.s("claimNumber")!!))
    }

    // J121: the form checks the customer first, then the date format.
    @Test fun newClaimValidatesCustomerAndDate() {
        openClaims()
        app.tap("Add")
        app.waitFor("New Claim").tap("Register Claim").waitFor("Pick a customer.")
        app.type("Search", "Ramesh").waitFor("9876543210"); app.tapLast("Ramesh Kumar")
        app.type("dd-mm-yyyy", "2026/12/05").tap("Register Claim").waitFor("Incident date must be in dd-mm-yyyy format.")
        assertEquals(2, app.backend.store.col("claims").size)
    }

    // J122: a claim shows its status and history; Change status saves the new status.
    @Test fun changesClaimStatus() {
        openClaims(); app.tap("CLM-2025-0001").waitFor("HISTORY")
        app.tap("Change status").waitFor("Update Status").tap("APPROVED"); app.tapLast("Update Status")
        compose.waitUntil(10_000) { app.backend.store.find("claims", "cl1")!!.s("status") == "APPROVED" }
        compose.waitUntil(10_000) { !app.sees("Update Status") }; app.waitFor("Approved")
    }

    // J123: the business report shows the period totals and the grouping tabs.
    @Test fun showsBusinessReport() {
        app.signInStaff("admin").waitFor("Gmail Links"); app.openTile("Business Report", "By Company")
        assertTrue(app.screenText().toString(), app.sees(" policies") && app.sees("By DP Name") && app.sees("By Agency"))
    }
}
