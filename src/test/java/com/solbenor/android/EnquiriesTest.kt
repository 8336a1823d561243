package com.solbenor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.n
import stubs.backend.s

@RunWith(RobolectricTestRunner::class)
class EnquiriesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    private fun leadOf(mobile: String) = app.backend.store.col("leads").last { it.s("customerMobile") == mobile }

    /** Fills name and mobile, sends the OTP and submits it as read off the dev banner. */
    private fun verifyBy(name: String, mobile: String) {
        app.type("Your Name", name).type("Mobile Number", mobile).tap("Send OTP →")
        app.type("••••", app.shownOtp()).tap("Verify & Submit →").waitFor("Thank You!")
    }

    private fun tapAny(text: String) {
        compose.onAllNodesWithText(text, substring = true)[0].performClick()
        compose.waitForIdle()
    }

    /** Signs Ramesh in and opens his booked Nexon EV enquiry (L1), which has an open PAN request. */
    private fun openCase(): AppHarness {
        app.launch().unlock().signInCustomer().waitFor("ACTIVE")
        tapAny("LD-0001")
        return app.waitFor("TIMELINE")
    }

    // J24: Get Quote on a model, OTP check, lead created, thank-you page leads to My Enquiries.
    @Test fun quoteWithOtpCheck() {
        app.launch().unlock().waitFor("Swift").tap("Swift").waitFor("Get Quote").tap("Get Quote").waitFor("Interested in: Maruti Suzuki Swift")
        verifyBy("Test Buyer", "9000000011")
        assertTrue(app.sees("Our team will contact you within 24 hours."))
        val lead = leadOf("9000000011")
        assertEquals("m1", lead.s("modelId"))
        app.tap("Track My Enquiry").waitFor("My Enquiries").waitFor(lead.s("leadCode")!!)
    }

    // J25: Apply for Vehicle Loan from a used-car listing; loan amount and deal answer go with the lead; Back to Browsing shows Home.
    @Test fun usedVehicleLoanEnquiry() {
        app.launch().unlock().tap("Used Car").waitFor("Baleno")
        tapAny("Baleno")
        app.waitFor("Apply for Vehicle Loan")
        app.tap("Apply for Vehicle Loan").waitFor("Has the deal with the seller been confirmed?")
        assertTrue(app.sees("Apply for Vehicle Loan") && app.sees("we'll only arrange your loan"))
        app.tap("Yes").type("e.g. 545000", "585000").type("e.g. 400000", "400000")
        verifyBy("Loan Seeker", "9000000012")
        val lead = leadOf("9000000012")
        assertEquals("USED_VEHICLE", lead.s("enquiryType"))
        assertEquals(400000.0, lead.n("budget"))
        assertTrue(lead.s("customerNotes")!!, lead.s("customerNotes")!!.contains("Listing ID: uc1") && lead.s("customerNotes")!!.contains("Deal confirmed with seller: YES"))
        app.tap("Back to Browsing").waitFor("Categories")
        assertFalse(app.sees("Thank You!"))
    }

    // J26: signing in lands on My Enquiries with the active and past cases.
    @Test fun myEnquiriesListsActiveAndPast() {
        app.launch().unlock().signInCustomer().waitFor("ACTIVE")
        val text = app.screenText()
        assertTrue(text.toString(), text.indexOf("ACTIVE") < text.indexOf("HISTORY") && app.sees("LD-0001") && app.sees("LD-0005"))
        assertTrue(app.sees("1 action(s) pending"))
    }

    // J27: one case shows its streams, timeline and the dealer's pending request.
    @Test fun caseDetailShowsStreamsTimelineAndActions() {
        openCase()
        assertTrue(app.screenText().toString(), app.sees("Loan approved") && app.sees("ACTION NEEDED") && app.sees("Please upload:"))
    }

    // J28: replying to the dealer's request reloads the case with the reply in the timeline.
    @Test fun replyToAction() {
        openCase().type("Type your reply", "Will send PAN tomorrow").tap("Send Reply").waitFor("Your reply")
        assertEquals("Will send PAN tomorrow", app.backend.store.find("docRequests", "dr1")!!.s("responseText"))
    }

    // J29: uploading a document for the request closes it; the case reloads without it.
    @Test fun uploadForAction() {
        openCase().tap("Upload Document")
        val file = File.createTempFile("pan", ".png").apply { writeBytes(PNG) }
        app.answerPicker(app.startedIntents().last(), file)
        app.waitFor("Document received")
        assertFalse(app.sees("ACTION NEEDED"))
        assertEquals("FULFILLED", app.backend.store.find("docRequests", "dr1")!!.s("status"))
    }

    // J30: the full details page of an enquiry.
    @Test fun enquiryDetails() {
        openCase().tap("Finance, insurance, booking and delivery details →").waitFor("FINANCE")
        assertTrue(app.screenText().toString(), app.sees("HDFC Bank") && app.sees("BOOKING") && app.sees("DELIVERY"))
    }

    // J31: Account → Enquiry History shows only the past enquiries.
    @Test fun enquiryHistory() {
        app.launch().unlock().signInCustomer().waitFor("ACTIVE").back().tap("Account").waitFor("Enquiry History").tap("Enquiry History")
        app.waitFor("LD-0005")
        assertFalse(app.sees("LD-0001"))
    }

    // Rules: a short mobile and a wrong OTP are refused; a new customer sees the empty state, and Browse Vehicles shows Home.
    @Test fun enquiryValidationAndEmptyList() {
        app.launch().unlock().waitFor("Swift").tap("Swift").waitFor("Get Quote").tap("Get Quote").waitFor("Send OTP →")
        app.type("Your Name", "Test Buyer").type("Mobile Number", "98765").tap("Send OTP →")
        assertTrue(app.sees("Please enter your name and a valid 10-digit mobile number."))
        app.type("98765", "9000000013").tap("Send OTP →").waitFor("Dev mode").type("••••", "000000").tap("Verify & Submit →")
        app.waitFor("Invalid or expired OTP.")
        assertTrue(app.backend.store.col("leads").none { it.s("customerMobile") == "9000000013" })
        app.back().back().signInCustomer("9000000014").waitFor("No enquiries yet").tap("Browse Vehicles").waitFor("Categories")
        assertFalse(app.sees("No enquiries yet"))
    }

    // Rules: a failed reply toasts; an expired session sends the customer back to the OTP login.
    @Test fun replyFailureAndExpiredSession() {
        openCase()
        app.backend.store.find("docRequests", "dr1")!!["status"] = kotlinx.serialization.json.JsonPrimitive("CLOSED")
        app.type("Type your reply", "Hello").tap("Send Reply")
        compose.waitUntil(5_000) { app.sees("Send Reply") && ShadowToast.getTextOfLatestToast() != null }
        assertEquals("This request is already closed.", ShadowToast.getTextOfLatestToast())
        app.backend.store.sessions.clear()
        app.back().waitFor("Login with Mobile OTP")
    }

    companion object {
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
    }
}
