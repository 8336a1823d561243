/*
 * Robolectric UI tests for the staff lead and lead-document screens, driven through AppHarness.
 * Each test signs in as a role, walks to a lead or its documents, acts, then checks the stub
 * backend store, the latest toast or the intents the app started. The staff forms keep labels
 * outside their fields, so text goes in by field index through field, and tapLast picks the last
 * of several nodes with the same text. Store writes land asynchronously, so waitStore polls a
 * condition and, on timeout, reports the toast and screen text.
 */
package com.solbenor.android

import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.s

@RunWith(RobolectricTestRunner::class)
class StaffLeadsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)
    /**
     * A getter, so each use reads app.backend.store afresh instead of holding one reference from
     * construction.
     */
    private val store get() = app.backend.store

    @After fun tearDown() = app.close()

    /**
     * Computed once per test instance, zero-padded as dd-MM-yyyy, the format the date fields
     * accept; used wherever a future date is needed.
     */
    private val inThreeDays = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))

    /** Types into the [i]th text field on screen (negative counts from the end); the staff forms' labels sit outside their fields. */
    private fun field(i: Int, value: String) {
        val nodes = compose.onAllNodes(hasSetTextAction())
        // A negative index counts back from the end: with five text fields, -1 becomes 4.
        val n = if (i < 0) nodes.fetchSemanticsNodes().size + i else i
        // Scrolling fails for a node outside a scrollable container; the failure is ignored and
        // the text is still replaced.
        runCatching { nodes[n].performScrollTo() }
        nodes[n].performTextReplacement(value)
        compose.waitForIdle()
    }

    /** Taps the last node showing [text] (a dialog's button over a list that shows the same word). */
    private fun tapLast(text: String) {
        val nodes = compose.onAllNodesWithText(text)
        // The last match is a dialog's button drawn over a list row with the same word; with no
        // matches the index is -1 and the call fails.
        val node = nodes[nodes.fetchSemanticsNodes().size - 1]
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    /**
     * Each poll first waits for idle so recomposition and store writes settle. After 8 seconds, or
     * if cond throws, the failure becomes an AssertionError carrying the latest toast and the
     * screen text.
     */
    private fun waitStore(what: String, cond: () -> Boolean) =
        runCatching { compose.waitUntil(8_000) { compose.waitForIdle(); cond() } }.onFailure { throw AssertionError("$what; toast: ${ShadowToast.getTextOfLatestToast()}; screen: ${app.screenText()}") }

    /**
     * FOLLOW-UP only appears once the lead detail screen has opened.
     */
    private fun openLead(user: String, name: String) = app.signInStaff(user).tap("Leads").waitFor(name).tap(name).waitFor("FOLLOW-UP")

    private fun openL1Docs(user: String = "sales") {
        // The row is matched by code and mobile; the documents screen counts as loaded once the
        // Aadhaar card entry shows.
        app.signInStaff(user).tap("Leads").waitFor("LD-0001 · 9876543210").tap("LD-0001 · 9876543210").waitFor("FOLLOW-UP")
        app.tap("Open documents").waitFor("Lead documents").waitFor("Aadhaar card")
    }

    // J65
    @Test fun listsLeads() {
        app.signInStaff("sales").tap("Leads").waitFor("LD-0002 · 9876501234")
        assertTrue(app.sees("Anita Desai"))
    }

    // J66
    @Test fun deletesLead() {
        app.signInStaff("sales").tap("Leads").waitFor("Anita Desai")
        val before = store.col("leads").size
        app.tap("Delete").waitFor("Delete lead?")
        // The confirm dialog's Delete comes after the row's Delete, hence the last match.
        tapLast("Delete")
        waitStore("lead deleted") { store.col("leads").size == before - 1 }
        assertFalse(app.sees("Delete lead?"))
    }

    // J66 rule: an executive gets no Delete
    @Test fun executiveCannotDeleteLeads() {
        app.signInStaff("dealer").tap("Leads").waitFor("Anita Desai")
        assertFalse(app.sees("Delete"))
    }

    // J67
    @Test fun createsLead() {
        app.signInStaff("sales").tap("Leads").waitFor("Anita Desai")
        app.tap("Add")
        app.waitFor("Create Lead")
        // Fields in order are name, mobile and city; the new lead is expected to be numbered
        // LD-0006.
        field(0, "Nikhil Rao"); field(1, "9812345670"); field(2, "Surat")
        app.tap("Create Lead").waitFor("FOLLOW-UP")
        assertTrue(app.sees("Nikhil Rao"))
        assertTrue(app.sees("LD-0006 · Surat"))
    }

    // J67 rules
    @Test fun newLeadNeedsNameAndMobile() {
        app.signInStaff("sales").tap("Leads").waitFor("Anita Desai")
        app.tap("Add")
        app.waitFor("Create Lead").tap("Create Lead")
        // The toast is read straight after the tap, so validation must show it without a store
        // round trip.
        assertEquals("Enter the customer's name.", ShadowToast.getTextOfLatestToast())
        field(0, "Nikhil Rao"); field(1, "98123")
        app.tap("Create Lead")
        assertEquals("Enter a valid 10-digit mobile number.", ShadowToast.getTextOfLatestToast())
    }

    // J68: header, timeline, dialer
    @Test fun opensLead() {
        openLead("sales", "Anita Desai")
        assertTrue(app.sees("LD-0002"))
        assertTrue(app.sees("Timeline"))
        app.tap("📞 9876501234")
        val dial = app.startedIntents().last()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9876501234", dial.dataString)
    }

    // J69
    @Test fun logsFollowUp() {
        openLead("sales", "Anita Desai")
        val before = store.col("followUps").size
        // Field 0 is the follow-up note and field 1 the next follow-up date.
        field(0, "Asked for a quote"); field(1, inThreeDays)
        app.tap("Log Follow-up")
        waitStore("follow-up saved") { store.col("followUps").size == before + 1 }
        // L2 is the id of Anita Desai's lead, so the follow-up is tied to the opened lead.
        assertEquals("L2", store.col("followUps").last().s("leadId"))
    }

    // J69 rule: the next date must be a date
    @Test fun followUpNeedsDate() {
        openLead("sales", "Anita Desai")
        app.tap("Log Follow-up")
        assertEquals("Enter the date as dd-mm-yyyy.", ShadowToast.getTextOfLatestToast())
    }

    // J70
    @Test fun schedulesTestDrive() {
        openLead("sales", "Anita Desai")
        // Index 2 is the test-drive date on the lead detail form.
        field(2, inThreeDays)
        app.tap("Schedule Test Drive").waitFor("Scheduled for")
        assertTrue(store.col("testDrives").any { it.s("leadId") == "L2" })
    }

    // J71 (and its rule: a positive amount)
    @Test fun recordsBooking() {
        openLead("sales", "Anita Desai")
        // Zero is refused as a booking amount; 25000 then passes.
        field(3, "0"); app.tap("Record Booking")
        assertEquals("Enter a valid booking amount.", ShadowToast.getTextOfLatestToast())
        field(3, "25000"); app.tap("Record Booking").waitFor("Booked · ₹25000")
    }

    // J72
    @Test fun allotsVehicle() {
        openLead("sales", "Anita Desai")
        field(3, "25000"); app.tap("Record Booking").waitFor("Allot Vehicle")
        // Once the booking is recorded, index 3 takes the engine number and 4 the chassis number.
        field(3, "ENG123"); field(4, "CHS456")
        app.tap("Allot Vehicle").waitFor("Engine ENG123 · Chassis CHS456")
    }

    // J73
    @Test fun schedulesDelivery() {
        openLead("sales", "Anita Desai")
        // The delivery date field is the last text field on the form.
        field(-1, inThreeDays)
        app.tap("Schedule Delivery").waitFor("Mark Delivered")
        assertTrue(store.col("deliveries").any { it.s("leadId") == "L2" })
    }

    // J74
    @Test fun marksDelivered() {
        openLead("sales", "Anita Desai")
        field(-1, inThreeDays)
        app.tap("Schedule Delivery").waitFor("Mark Delivered")
        // After scheduling, the last field is the registration number; lower-case input is
        // expected to be stored upper-cased.
        field(-1, "gj05ab1234")
        app.tap("Mark Delivered").waitFor("Delivered ")
        assertEquals("GJ05AB1234", store.col("deliveries").last { it.s("leadId") == "L2" }.s("registrationNumber"))
    }

    // J75
    @Test fun followUpsBoard() {
        app.signInStaff("sales").tap("Follow-ups").waitFor("needing attention.")
        assertTrue(app.sees("Overdue"))
        app.tap("Ramesh Kumar").waitFor("FOLLOW-UP")
    }

    // J76
    @Test fun dealBoard() {
        app.signInStaff("sales").tap("Deal Board").waitFor("in progress right now.")
        app.tap("Anita Desai").waitFor("FOLLOW-UP")
    }

    // J77
    @Test fun documentChecklist() {
        openL1Docs()
        assertTrue(app.sees("VERIFIED"))
        assertTrue(app.sees("Karan Shah · Dealer"))
    }

    // J78
    @Test fun viewsDocument() {
        openL1Docs()
        app.tap("View")
        val seen = mutableListOf<Intent>()
        // Intents are gathered across polls, so one seen earlier still counts. A chooser is
        // unwrapped through EXTRA_INTENT; otherwise the intent itself is checked for ACTION_SEND.
        compose.waitUntil(20_000) { compose.waitForIdle(); seen += app.startedIntents(); seen.any { (it.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: it).action == Intent.ACTION_SEND } }
    }

    // J79
    @Test fun uploadsDocument() {
        openL1Docs()
        val before = store.col("leadDocs").size
        app.tap("Upload").tap("Take photo")
        val file = File.createTempFile("pan", ".png").apply {
            // A real 4×4 PNG is written, so the upload has decodable image bytes.
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The answer goes to the camera capture intent, not to whichever intent was started last.
        app.answerPicker(app.startedIntents().last { it.action == MediaStore.ACTION_IMAGE_CAPTURE }, file)
        waitStore("document uploaded") { store.col("leadDocs").size == before + 1 }
    }

    // J80
    @Test fun verifiesDocument() {
        openL1Docs()
        app.tap("Verify")
        waitStore("verified") { store.find("leadDocs", "ld2")!!.s("status") == "VERIFIED" }
    }

    // J81 (internal reason required)
    @Test fun rejectsDocument() {
        openL1Docs()
        app.tap("Reject").waitFor("Confirm reject").tap("Confirm reject")
        // The first confirm has an empty internal reason, so nothing may be rejected yet.
        assertFalse(store.col("leadDocs").any { it.s("status") == "REJECTED" })
        app.type("Internal reason", "Blurred scan").type("Message for the customer", "Please upload a clear copy")
        app.tap("Confirm reject")
        waitStore("rejected") { store.col("leadDocs").any { it.s("status") == "REJECTED" && it.s("rejectionReason") == "Blurred scan" } }
        app.waitFor("Rejected (internal): Blurred scan")
    }

    // J82
    @Test fun asksCustomer() {
        openL1Docs()
        val before = store.col("docRequests").size
        app.tap("Ask customer")
        waitStore("request added") { store.col("docRequests").size == before + 1 }
        app.waitFor("requested from customer")
    }

    // J83
    @Test fun addsPerson() {
        openL1Docs()
        app.waitFor("Add Person").type("Name", "Suresh Patel").tap("Add Person")
        waitStore("person added") { store.col("leadPersons").any { it.s("personName") == "Suresh Patel" } }
        app.waitFor("Suresh Patel")
    }

    // J84 + J85: ask the dealer, then cancel the request
    @Test fun asksDealerAndCancels() {
        openL1Docs("finance")
        // The node is waited for before clicking, since the documents list can still be loading.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Delivery note").fetchSemanticsNodes().isNotEmpty() }
        // The click goes through the OnClick semantics action on the first match instead of
        // performClick.
        compose.onAllNodesWithText("Delivery note")[0].performSemanticsAction(SemanticsActions.OnClick)
        app.type("Reason", "Needed for the loan file")
        compose.onAllNodesWithText("Ask Dealer")[0].performSemanticsAction(SemanticsActions.OnClick)
        waitStore("dealer request") { store.col("docRequests").any { it.s("kind") == "DEALER" } }
        app.waitFor("PENDING · Needed for the loan file").tap("Cancel")
        // The first DEALER request is the one created above; cancelling must set its status to
        // CANCELLED.
        waitStore("cancelled") { store.col("docRequests").first { it.s("kind") == "DEALER" }.s("status") == "CANCELLED" }
    }

    // J86
    @Test fun deletesDocument() {
        openL1Docs("finance")
        tapLast("Delete")
        // Two lead documents are expected before the last Delete, leaving one.
        waitStore("deleted") { store.col("leadDocs").size == 1 }
    }

    // J87
    @Test fun myTasks() {
        app.signInStaff("insurance").tap("My Tasks").waitFor("Compliance Dates Due Soon")
        assertTrue(app.sees("Remind on WhatsApp"))
    }

    // J88
    @Test fun remindsOnWhatsApp() {
        app.signInStaff("insurance").tap("My Tasks").waitFor("Remind on WhatsApp")
        // The result is discarded before the tap, so the intent read after it is the one the tap
        // started.
        app.startedIntents()
        app.tap("Remind on WhatsApp")
        val wa = app.startedIntents().last()
        // Either a wa.me link or a WhatsApp package counts as a WhatsApp reminder; the intent text
        // is the failure message.
        assertTrue(wa.toString(), (wa.dataString ?: "").contains("wa.me") || wa.`package`?.contains("whatsapp") == true)
    }
}
