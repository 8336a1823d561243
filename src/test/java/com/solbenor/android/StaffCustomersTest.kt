package com.solbenor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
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
import stubs.backend.s

@RunWith(RobolectricTestRunner::class)
class StaffCustomersTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    private fun customers() = app.signInStaff("insurance").tap("Insurance CRM").tap("Customers").waitFor("9876501234 · Surat")
    private fun ramesh(tab: String? = null) = customers().tap("Ramesh Kumar").waitFor("PROFILE COMPLETENESS").also { a -> tab?.let { a.tap(it) } }

    private fun fill(label: String, value: String) = app.fill(label, value)

    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun pickLatest(file: File) = app.answerPicker(app.startedIntents().last(), file)
    private val png = File.createTempFile("dot", ".png").apply {
        writeBytes(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
    }

    // J89: the list shows name, mobile · area and status; search narrows it.
    @Test fun listsAndSearchesCustomers() {
        customers()
        assertTrue(app.sees("Anita Desai") && app.sees("ACTIVE") && app.sees("Imran Shaikh"))
        app.type("Search name, mobile, city...", "Surat")
        compose.onNodeWithContentDescription("Search").performClick()
        app.waitFor("9876501234 · Surat")
        compose.waitUntil(5_000) { !app.sees("Imran Shaikh") }
    }

    // J90: create a customer from the FAB; the new customer's detail opens.
    @Test fun createsCustomer() {
        customers()
        app.tap("Add")
        app.waitFor("New Customer").tap("Create Customer")
        app.waitFor("Name and mobile are required.")
        fill("Name *", "Kiran Patel"); fill("Mobile *", "9000011111"); fill("City", "Surat")
        app.tap("Create Customer").waitFor("PROFILE COMPLETENESS")
        assertTrue(app.sees("Kiran Patel") && app.sees("9000011111"))
    }

    // J91: completeness score, edit and save the profile.
    @Test fun editsCustomerProfile() {
        ramesh()
        assertTrue(app.sees("91%") && app.sees("Still missing: Anniversary"))
        fill("Anniversary", "01022010")
        app.waitFor("100%")
        fill("Occupation", "Trader")
        app.tap("Save Changes")
        compose.waitUntil(30_000) { app.backend.store.find("customers", "c1").toString().contains("Trader") }
    }

    // J91: a date of birth that is no real day stops the save, and the stored date stays.
    @Test fun refusesInvalidDateOfBirth() {
        ramesh()
        fill("Date of Birth", "31021984")
        app.tap("Save Changes").waitFor("Please enter valid dates.")
        assertEquals("1984-06-12", app.backend.store.find("customers", "c1")!!.s("dateOfBirth"))
    }

    // J92: the renewal book groups policies by vehicle; tapping one opens the policy.
    @Test fun opensPolicyFromRenewalBook() {
        ramesh()
        assertTrue(app.sees("INSURANCE RENEWAL BOOK") && app.sees("GJ01AB1234"))
        app.tap("Ramesh Kumar · HDFC ERGO · HDFC/PC/2024/001234").waitFor("POLICY COPY")
        assertTrue(app.sees("HDFC/PC/2024/001234"))
    }

    // J93: a card counts its vehicle's dates; add a vehicle; the card appears.
    @Test fun addsVehicle() {
        ramesh("Vehicles").waitFor("2 compliance dates tracked").tap("⊕  Add Vehicle").tap("Add Vehicle")
        app.waitFor("Registration number, make and model are required.")
        app.type("e.g. GJ15AB1234", "GJ01ZZ4321").type("Make (e.g. Maruti)", "Honda").type("Model (e.g. Swift)", "Amaze")
        app.tap("Add Vehicle").waitFor("Honda Amaze", 30_000)
        assertTrue(app.sees("GJ01ZZ4321"))
    }

    // J94: buy insurance for a vehicle; the form closes and the policy joins the renewal book; an older expiry leaves the later one tracked.
    @Test fun recordsBoughtPolicy() {
        ramesh("Vehicles").tap("⊕  Buy Insurance").tap("Save Policy")
        app.waitFor("Insurer, policy number and a valid expiry date are required.")
        fill("Insurer name *", "Tata AIG"); fill("Policy number *", "TA/2026/777"); fill("Policy expiry date * (dd-mm-yyyy)", "28122025")
        app.tap("Save Policy")
        compose.waitUntil(30_000) { !app.sees("Save Policy") && app.sees("TA/2026/777") }
        assertTrue(app.backend.store.find("importantDates", "dt1").toString().contains(java.time.LocalDate.now().plusDays(12).toString()))
    }

    // J95: add a compliance date; a bad date is refused, an overdue one is listed.
    @Test fun addsImportantDate() {
        ramesh("Dates")
        app.type("dd-mm-yyyy", "3102"); app.tapLast("Add Date")
        app.waitFor("Date must be in dd-mm-yyyy format.")
        app.type("31-02", "15082029"); app.tapLast("Add Date")
        compose.waitUntil(30_000) { app.backend.store.where("importantDates", "customerId", "c1").size == 3 }
        app.waitFor("2029")
    }

    // J96: a new quote opens expanded, ready for options.
    @Test fun createsQuote() {
        ramesh("Quotes").waitFor("⊕  New Quote")
        assertFalse(app.sees("Add Option"))
        app.tap("⊕  New Quote").waitFor("Add Option")
        assertEquals(2, app.backend.store.where("quotes", "customerId", "c1").size)
    }

    // J97: add an insurer option; the header shows the cheapest premium.
    @Test fun addsInsurerOptionAndShowsCheapest() {
        ramesh("Quotes").waitFor("₹13,250").tap("Quote").waitFor("Add Option")
        fill("Insurer", "Bajaj Allianz"); fill("Premium", "12100"); fill("IDV", "475000")
        app.tap("Add Option").waitFor("Bajaj Allianz: ₹12,100")
        assertTrue(app.sees("₹12,100") && app.sees("ICICI Lombard"))
    }

    // J98: a document uploaded under the chosen type is listed.
    @Test fun uploadsDocument() {
        ramesh("Documents").waitFor("AADHAAR_CARD").tap("PAN").tap("⊕  Choose File")
        pickLatest(png)
        compose.waitUntil(10_000) { compose.onAllNodesWithText("PAN").fetchSemanticsNodes().size == 2 }
        assertEquals("PAN", app.backend.store.where("customerDocs", "customerId", "c1").last()["documentType"].toString().trim('"'))
    }

    // J99: upload a photo, then remove it.
    @Test fun uploadsAndRemovesPhoto() {
        ramesh("Photos").waitFor("No photos yet.").tap("⊕  Upload Photo")
        pickLatest(png)
        compose.waitUntil(10_000) { !app.sees("No photos yet.") }
        compose.onAllNodesWithContentDescription("Remove photo")[0].performClick()
        app.waitFor("No photos yet.")
        assertEquals("false", app.backend.store.where("photos", "customerId", "c1").last()["isActive"].toString())
    }

    // J100: social handles and consents are saved.
    @Test fun savesSocialProfile() {
        ramesh("Social").type("@ramesh.k", "ramesh.drives").tap("Save links")
        compose.waitUntil(5_000) { app.backend.store.find("customers", "c1").toString().contains("ramesh.drives") }
    }
}
