package com.solbenor.android

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.s

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    private fun signedIn(mobile: String = "9876543210") = app.launch().unlock().signInCustomer(mobile).waitFor("My Enquiries").back().waitFor("Account").tap("Account").waitFor("MY ACCOUNT")

    private fun check(vararg texts: String) = texts.forEach { assertTrue("$it in ${app.screenText()}", app.sees(it)) }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun png() = File.createTempFile("pick", ".png").apply {
        writeBytes(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
    }

    // J42: the Account tab shows the guest state, then the signed-in name, mobile and shortcut cards.
    @Test fun accountTabShowsIdentityAndCards() {
        app.launch().unlock().tap("Account").waitFor("Guest")
        check("Login to track your enquiries", "Enquiry History")
        app.back().signInCustomer().waitFor("My Enquiries").back().waitFor("Account").tap("Account").waitFor("Ramesh Kumar")
        check("9876543210", "Enquirers", "Vehicle", "Documents", "Payments", "Settings", "Sign out")
    }

    // J43: edit the name and the photo; the photo draws, the profile is saved and the Account header shows the new name.
    @Test fun editProfileAndPhoto() {
        signedIn().tap("Ramesh Kumar").waitFor("Save Changes")
        app.tap("R").tap("Choose from gallery")
        app.answerPicker(app.startedIntents().last(), png())
        compose.waitUntil(10_000) { app.sees("Save Changes") && app.backend.store.col("photos").isNotEmpty() }
        // The uploaded photo comes back as a data: URI; the avatar draws it through the app's image loader.
        val images = coil.Coil.imageLoader(ApplicationProvider.getApplicationContext())
        compose.waitUntil(10_000) { compose.waitForIdle(); images.memoryCache!!.keys.any { it.key.startsWith("data:image/png") } }
        app.type("Ramesh Kumar", "Ramesh K Patel").tap("Save Changes").waitFor("MY ACCOUNT")
        assertEquals("Your profile has been updated.", toast())
        check("Ramesh K Patel")
        assertEquals("Ramesh K Patel", app.backend.store.customerByMobile("9876543210")!!.s("name"))
    }

    // J44: the KYC documents list with type and verification status.
    @Test fun kycDocumentsList() {
        signedIn().tap("Documents").waitFor("UPLOADED DOCUMENTS")
        check("Aadhaar Card", "RC Book", "Verified")
    }

    // J45: upload a PAN card from a file; the list reloads with it pending review.
    @Test fun uploadKycDocument() {
        signedIn().tap("Documents").waitFor("UPLOADED DOCUMENTS").tap("PAN Card").tap("Choose a file")
        app.answerPicker(app.startedIntents().last(), png())
        app.waitFor("Pending Review")
        assertEquals(2, app.screenText().count { it == "PAN Card" })
    }

    // J46: my vehicles with registration, make/model and chassis.
    @Test fun myVehicles() {
        signedIn().tap("Vehicle").waitFor("Maruti Suzuki Swift VXi")
        check("Reg: GJ01AB1234", "Chassis: MA3EZB11S00123456")
    }

    // J47: my payments with mode, status and amount.
    @Test fun myPayments() {
        signedIn().tap("Payments").waitFor("pp1")
        check("UPI", "Paid", "₹14,868")
    }

    // J48: Enable Notifications tells a signed-in customer that push is not configured in this build.
    @Test fun enableNotifications() {
        signedIn().tap("Settings").tap("Enable Notifications")
        assertEquals("Push notifications are not configured in this build yet.", toast())
    }

    // J49: Clear Cached Data deletes the catalogue cache; Settings shows the version and footer.
    @Test fun clearCacheAndVersion() {
        app.launch().unlock().tap("Account").tap("Settings").waitFor("Clear Cached Data")
        val cache = File(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "catalogue_full.json")
        compose.waitUntil(10_000) { cache.exists() }
        app.tap("Clear Cached Data")
        assertEquals("Cached data cleared. The vehicle list will refresh next time you open it.", toast())
        assertTrue(!cache.exists())
        check(BuildConfig.VERSION_NAME, "© Example Motors – Example City")
    }

    // J50: the loan calculator from Home's quick menu computes the EMI and opens WhatsApp.
    @Test fun loanEmiCalculator() {
        app.launch().unlock()
        val rows = compose.onAllNodes(hasScrollToNodeAction())
        repeat(rows.fetchSemanticsNodes().size) { runCatching { rows[it].performScrollToNode(hasText("Used Car Loan")) } }
        app.tap("Used Car Loan").waitFor("Monthly EMI")
        check("₹16,801", "Principal · ₹8,00,000", "Total Payment")
        app.type("800000", "500000").tap("3 yr")
        check("₹16,016")
        app.tap("💬  Discuss on WhatsApp")
        assertTrue(app.startedIntents().any { it.dataString == "https://wa.me/919000012345" })
    }

    // J51: Help rows open the dialer and WhatsApp.
    @Test fun callOrWhatsAppDealer() {
        app.launch().unlock().tap("Account").tap("Call us").tap("WhatsApp")
        assertEquals(listOf("tel:9000012345", "https://wa.me/919000012345"), app.startedIntents().map { it.dataString })
    }

    // J52–J55 have no page: their cards leave the user on the Account tab.
    @Test fun cardsWithoutPagesDoNothing() {
        signedIn()
        listOf("Delete Account", "Supported banks", "FAQ / How it works", "Rate our app").forEach {
            app.tap(it)
            check("MY ACCOUNT", "HELP & SUPPORT")
        }
    }

    // Rules: profile validation messages, and a guest asking for notifications is told to log in first.
    @Test fun profileValidationAndGuestNotifications() {
        signedIn().tap("Ramesh Kumar").waitFor("Save Changes")
        app.type("Ramesh Kumar", "").tap("Save Changes").waitFor("Name cannot be empty.")
        app.type("Enter your name", "Ramesh").type("12-06-1984", "1984/06/12").tap("Save Changes")
            .waitFor("Date of birth must be in dd-mm-yyyy format.")
        assertEquals("Ramesh Kumar", app.backend.store.customerByMobile("9876543210")!!.s("name"))
        app.back().tap("Sign out").tap("Settings").tap("Enable Notifications")
        assertEquals("Login under Track My Enquiry to enable notifications.", toast())
    }

    // Empty states for a new customer.
    @Test fun emptyLists() {
        signedIn("9123456780").tap("Vehicle").waitFor("No vehicles found for this mobile number.")
        app.back().tap("Payments").waitFor("No payments found for this mobile number.")
        app.back().tap("Documents").waitFor("No documents uploaded yet.")
    }

    // A 401 on a portal list signs the customer out and opens the login screen.
    @Test fun expiredSessionGoesToLogin() {
        signedIn()
        app.backend.store.sessions.clear()
        app.tap("Documents").waitFor("Login with Mobile OTP")
        app.back().tap("Account").waitFor("Guest")
    }
}
