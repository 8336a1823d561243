package com.solbenor.android

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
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
class CustomerInsuranceTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    /** Home's quick menu → Insurance (the menu row scrolls sideways). */
    private fun openGetInsurance(): AppHarness {
        return app.launch().unlock().tap("Insurance").waitFor("YOUR DETAILS")
    }

    /** Signs [mobile] in and opens the Account card [card]. */
    private fun accountCard(mobile: String, card: String): AppHarness =
        app.launch().unlock().signInCustomer(mobile).back().waitFor("Account").tap("Account").waitFor(card).tap(card)

    // J32: a renewal request with the RC front attached from the file picker.
    @Test fun requestInsuranceWithDocument() {
        openGetInsurance().type("Your name *", "Insure Me").type("Mobile number *", "9000000021").type("Vehicle registration number", "GJ01XY9999")
        app.tap("RC Book — Front").tap("🖼 Choose from library")
        val file = File.createTempFile("rcfront", ".png").apply { writeBytes(EnquiriesTest.PNG) }
        app.answerPicker(app.startedIntents().last(), file)
        app.waitFor("Tap to change").tap("Submit Request").waitFor("Request Submitted")
        assertTrue(app.sees("will call you on 9000000021"))
        val req = app.backend.store.col("insuranceRequests").last()
        assertEquals("GJ01XY9999", req.s("vehicleNumber"))
        assertTrue(req.s("rcFrontUrl")!!.startsWith("data:image/png;base64,"))
    }

    // J33: the two-step request; a blank city stops step one; the request is saved and its file goes to the insurer picked in the app's picker.
    @Test fun twoStepRequestSharedWithInsurer() {
        openGetInsurance().tap("Send to an insurer of my choice →").waitFor("YOUR DETAILS")
        app.type("e.g. Ravi Kumar", "Insure Me").type("10-digit mobile", "9000000023").tap("Continue to documents")
        assertEquals("Please enter your city or pincode.", ShadowToast.getTextOfLatestToast())
        app.type("Your city", "Surat").tap("e.g. TN01AB1234").type("e.g. TN01AB1234", "GJ05ZZ4321").tap("Continue to documents").waitFor("UPLOAD PICTURES")
        app.tap("RC (VEHICLE REGISTRATION)").tap("Choose from gallery")
        app.answerPicker(app.startedIntents().last(), File.createTempFile("rcbook", ".png").apply { writeBytes(EnquiriesTest.PNG) })
        app.waitFor("Attached").tapLast("Submit & choose insurer")
        app.runForResult(app.startedIntents().last()) { tap("ICICI Lombard") }
        assertTrue(ShadowToast.showedToast("ICICI Lombard selected"))
        val share = app.startedIntents().last()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val uri = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        val text = ApplicationProvider.getApplicationContext<Application>().contentResolver.openInputStream(uri)!!.reader().readText()
        assertTrue(text, text.contains("customerName: Insure Me") && text.contains("vehicleNumber: GJ05ZZ4321") && text.contains("rcUrl: data:image/png;base64,"))
        val req = app.backend.store.col("insuranceRequests").last()
        assertEquals("9000000023/Surat/GJ05ZZ4321", "${req.s("customerMobile")}/${req.s("city")}/${req.s("vehicleNumber")}")
        assertTrue(req.s("rcUrl")!!.startsWith("data:image/png;base64,"))
    }

    // J33: the footer's Submit on the documents step saves the request as the list's button does.
    @Test fun footerSubmitSavesRequest() {
        openGetInsurance().tap("Send to an insurer of my choice →").waitFor("YOUR DETAILS")
        app.type("e.g. Ravi Kumar", "Insure Me").type("10-digit mobile", "9000000024").type("Your city", "Surat").tap("Continue to documents").waitFor("UPLOAD PICTURES")
        app.tap("Submit")
        compose.waitUntil(10_000) { app.backend.store.col("insuranceRequests").any { it.s("customerMobile") == "9000000024" } }
    }

    // J34: Account → Insurance lists my requests with their status.
    @Test fun myInsuranceRequests() {
        accountCard("9876501234", "Insurance").waitFor("My Insurance Requests").waitFor("Hyundai i20")
        assertTrue(app.screenText().toString(), app.sees("GJ05CD5678"))
    }

    // J35: Account → Insurance Renewals shows the countdown; Save Policy Copy opens the share sheet.
    @Test fun myPoliciesWithCountdownAndCopy() {
        accountCard("9876543210", "Insurance Renewals").waitFor("GJ01AB1234")
        assertTrue(app.screenText().toString(), app.sees("days left") && app.sees("HDFC/PC/2024/001234"))
        app.startedIntents()
        app.tap("Save Policy Copy")
        val started = mutableListOf<Intent>()
        compose.waitUntil(10_000) { started += app.startedIntents(); app.sees("Save Policy Copy") && started.isNotEmpty() }
        val share = started.single()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
    }

    // J36: Account → Claim lists my claims.
    @Test fun myClaims() {
        accountCard("9876543210", "Claim").waitFor("My Claims").waitFor("CLM-2025-0001")
        assertTrue(app.screenText().toString(), app.sees("45,000") && app.sees("GJ01AB1234"))
    }

    // Rules: name and mobile are required; no request yet → the empty state offers Get Insurance.
    @Test fun requestValidationAndEmptyList() {
        openGetInsurance().type("Mobile number *", "9000000022").tap("Submit Request")
        assertTrue(app.sees("Your name and mobile number are required."))
        assertTrue(app.backend.store.col("insuranceRequests").none { it.s("customerMobile") == "9000000022" })
        app.back()
        app.signInCustomer().back().tap("Account").waitFor("Insurance").tap("Insurance").waitFor("No insurance requests yet.")
        app.tap("Get Insurance").waitFor("YOUR DETAILS")
    }

    // Rules: a lapsed policy reads Expired and a single policy gets no search box; with more, the search narrows the list.
    @Test fun expiredPolicy() {
        accountCard("9898989898", "Insurance Renewals").waitFor("GJ03JK7788")
        assertTrue(app.sees("Expired"))
        assertFalse(app.sees("Search by vehicle number"))
    }

    @Test fun policySearch() {
        accountCard("9812345678", "Insurance Renewals").waitFor("GJ06GH3456")
        app.type("Search by vehicle number", "taig")
        app.waitFor("GJ06EF9012")
        assertFalse(app.sees("GJ06GH3456"))
    }
}
