package com.solbenor.android

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StaffPoliciesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    private fun signInStaff(username: String = "insurance") = app.signInStaff(username)
    private fun hub() = signInStaff().tap("Insurance CRM").waitFor("All policies; add a new one")
    private fun policies() = hub().tap("Policies").waitFor("HDFC/PC/2024/001234")
    private fun policy(number: String = "HDFC/PC/2024/001234") = policies().tap(number).waitFor("POLICY COPY")
    private fun renewals() = signInStaff().tap("Renewals").waitFor("3d overdue")

    private fun tapNear(anchor: String, text: String) = app.tapNear(anchor, text)

    private fun fill(label: String, value: String) = app.fill(label, value)

    private fun tapLast(text: String) = app.tapLast(text)

    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun waitToast(text: String) = runCatching { compose.waitUntil(10_000) { compose.waitForIdle(); toast() == text } }.getOrElse { throw AssertionError("toast: ${toast()} screen: ${app.screenText()}") }
    private fun policyRec(id: String) = app.backend.store.find("policies", id).toString()
    private fun copyFile(number: String) = File.createTempFile("policy", ".txt").apply {
        writeText("TATA AIG\nPolicy Schedule - Motor\nPolicy Number: $number\nInsured Name: Ramesh Kumar\nInsurer: Tata AIG\n" +
            "Registration Number: GJ01AB1234\nMake: Maruti Suzuki\nModel: Swift\nPeriod From: 2026-12-29\nPeriod To: 2027-12-28\nNet Premium: 11800\nGross Premium: 13924\n")
    }

    // J101: the hub links to customers, policies, renewals, requests, claims and the report.
    @Test fun opensInsuranceHub() {
        hub()
        listOf("Customers", "Policies", "Renewals", "Insurance Requests", "Claims", "Business Report").forEach { assertTrue(it, app.sees(it)) }
        app.tap("Customers")
        app.waitFor("9876501234 · Surat")
    }

    // J102: policy rows; tapping one opens it.
    @Test fun listsPolicies() {
        policies()
        assertTrue(app.sees("GJ01AB1234 · Ramesh Kumar") && app.sees("HDFC ERGO"))
        app.tap("HDFC/PC/2024/001234").waitFor("POLICY COPY")
    }

    // J103: create a policy; required fields are checked, then the new policy opens.
    @Test fun createsPolicy() {
        policies()
        compose.onNodeWithContentDescription("Add").performClick()
        app.waitFor("New Policy").tap("Create Policy")
        app.waitFor("Customer name, mobile, insurer and policy number are required.")
        fill("Customer Name *", "Pooja Trivedi"); fill("Customer Mobile *", "9898989898")
        fill("Insurer Name *", "Bajaj Allianz"); fill("Policy Number *", "BA/2027/42"); fill("Policy Expiry Date *", "31122027")
        app.tap("Create Policy").waitFor("POLICY COPY")
        assertTrue(app.sees("BA/2027/42"))
        assertTrue(app.backend.store.col("policies").any { it.toString().contains("BA/2027/42") })
    }

    // J104: edit a policy; payout is worked out from the percentage, and the save lands.
    @Test fun editsPolicyWithAutoCalc() {
        policy()
        fill("Payout %", "20")
        app.waitFor("2520")
        fill("Policy Number", "")
        app.tap("Save Changes").waitFor("Customer name, mobile, insurer and policy number are required.")
        fill("Policy Number", "HDFC/PC/2024/001234"); fill("Policy Expiry Date", "3112")
        app.tap("Save Changes").waitFor("Policy expiry date must be in dd-mm-yyyy format.")
        fill("Policy Expiry Date", "31122027")
        app.tap("Save Changes")
        compose.waitUntil(30_000) { policyRec("p1").contains("payoutPercent=20") }
        assertTrue(policyRec("p1"), policyRec("p1").contains("payoutPercent=20") && policyRec("p1").contains("2027-12-31"))
    }

    // J105: upload a policy copy; blank fields are filled from it; Download / Share opens the share sheet.
    @Test fun uploadsPolicyCopyAndPrefills() {
        policies()
        compose.onNodeWithContentDescription("Add").performClick()
        app.waitFor("New Policy")
        fill("Customer Name *", "Ramesh Kumar"); fill("Customer Mobile *", "9876543210")
        fill("Insurer Name *", "Tata AIG"); fill("Policy Number *", "TA/2027/555"); fill("Policy Expiry Date *", "28122027")
        app.tap("Create Policy").waitFor("No policy copy uploaded yet.").tap("⭱  Upload")
        app.answerPicker(app.startedIntents().last(), copyFile("TA/2027/555"))
        waitToast("Policy copy uploaded.")
        runCatching { app.waitFor("Maruti Suzuki") }.onFailure { throw AssertionError(app.screenText().toString()) }
        app.waitFor("⭳  Download / Share").tap("⭳  Download / Share")
        assertTrue(app.startedIntents().isNotEmpty())
        assertTrue(app.backend.store.col("policies").last().toString().contains("policyCopyUrl=\"data:"))
    }

    // J106: record a premium payment; an empty amount is refused.
    @Test fun recordsPayment() {
        policy().tap("Record Payment").waitFor("Enter a valid payment amount.")
        app.type("Amount ₹", "5000").tap("Record Payment")
        compose.waitUntil(10_000) { app.backend.store.where("policyPayments", "policyId", "p1").size == 2 }
        app.waitFor("5,000")
    }

    // J107: add an add-on; a blank name is refused; Remove takes one off.
    @Test fun addsAddon() {
        policy().tap("Add Add-on").waitFor("Add-on name is required.")
        app.type("Add-on name", "Engine Protect").tap("Add Add-on")
        // The typed name shows in its field at once, so wait for the save before looking at the list.
        compose.waitUntil(10_000) { app.backend.store.where("policyAddons", "policyId", "p1").size == 2 }
        app.waitFor("Engine Protect")
        tapNear("Zero Depreciation", "Remove")
        compose.waitUntil(10_000) { !app.sees("Zero Depreciation") }
        assertEquals(listOf("Engine Protect"), app.backend.store.where("policyAddons", "policyId", "p1").map { it["addonName"].toString().trim('"') })
    }

    // J108: propose an endorsement; it is listed as PENDING.
    @Test fun proposesEndorsement() {
        policy().tap("Propose Endorsement").waitFor("Endorsement type is required.")
        app.type("Endorsement type (e.g. Address Change)", "Name Change").tap("Propose Endorsement")
        app.waitFor("PENDING")
        assertTrue(app.backend.store.where("endorsements", "policyId", "p1").single().toString().contains("PENDING"))
    }

    // J109: approve a pending endorsement.
    @Test fun approvesEndorsement() {
        signInStaff("admin").tap("Insurance CRM").tap("Policies").waitFor("HDFC/PC/2024/001234")
        app.tap("GJ05CD5678 · Anita Desai").waitFor("POLICY COPY")
        app.tap("Approve")
        compose.waitUntil(10_000) { app.backend.store.find("endorsements", "e1").toString().contains("APPROVED") }
        app.waitFor("APPROVED")
    }

    // J110: renew: upload the new policy, it is read, enter the term, save.
    @Test fun renewsPolicy() {
        policy().tap("🔁  Renew Policy").waitFor("Renew policy")
        fill("End (expiry) date *", "")
        app.tap("Update — save policy & details")
        waitToast("Enter the new end (expiry) date as dd-mm-yyyy.")
        app.tap("📎  Upload PDF / image")
        app.answerPicker(app.startedIntents().last(), copyFile("TA/2027/555"))
        app.waitFor("Filled from the policy:")
        app.tap("Update — save policy & details")
        compose.waitUntil(30_000) { app.backend.store.col("policies").any { it.toString().contains("TA/2027/555") } }
        app.waitFor("RENEWED", 30_000)
        // The payout is left for re-entry, as the form leaves it.
        assertFalse(app.backend.store.col("policies").last().keys.any { it in setOf("payoutPercent", "payoutAmount") })
    }

    // J111: mark renewed elsewhere after confirming.
    @Test fun marksRenewedElsewhere() {
        policy().tap("Mark Renewed Elsewhere").waitFor("Continue?")
        app.tap("Confirm")
        compose.waitUntil(20_000) { policyRec("p1").contains("RENEWED_ELSEWHERE") }
        waitToast("Policy marked as renewed elsewhere.")
    }

    // J112: remove a policy; the Remove action goes away.
    @Test fun removesPolicy() {
        policy("GJ05CD5678 · Anita Desai")
        app.tap("Remove")
        app.waitFor("REMOVED")
        assertFalse(app.sees("Remove"))
        assertTrue(policyRec("p2").contains("REMOVED"))
    }

    // J113: the renewals list; Call dials and WhatsApp opens wa.me.
    @Test fun worksRenewalsList() {
        renewals()
        assertTrue(app.sees("5d left") && app.sees("10d overdue") && app.sees("Puc · GJ01AB1234"))
        tapNear("Puc · GJ01AB1234", "Call")
        assertTrue(app.startedIntents().last().data.toString().contains("9876543210"))
        tapNear("Puc · GJ01AB1234", "WhatsApp")
        assertTrue(app.startedIntents().last().data.toString().contains("wa.me"))
    }

    // J114: Renew on an insurance date opens its policy in renewal mode; on a date with no policy, the date form shows.
    @Test fun opensPolicyFromDueDate() {
        renewals()
        tapNear("Puc · GJ01AB1234", "Renew")
        app.waitFor("Confirm")
        tapNear("Insurance · GJ06GH3456", "Renew")
        app.waitFor("Renew policy")
        assertTrue(app.sees("NIA/CV/778812"))
    }

    // J115/J116: a wrong password is refused and nothing changes.
    @Config(qualifiers = "w400dp-h1000dp")
    @Test fun refusesWrongPassword() {
        renewals()
        tapNear("Puc · GJ01AB1234", "Complete")
        fill("Re-enter your password", "nope"); tapLast("Confirm")
        waitToast("Wrong password — please try again.")
        assertTrue(app.backend.store.find("importantDates", "dt2").toString().contains("ACTIVE"))
    }

    // J115: renew a compliance date to a new date after the password; the row leaves the 60-day list.
    @Config(qualifiers = "w400dp-h1000dp")
    @Test fun renewsDateWithPassword() {
        renewals()
        val toasts = ShadowToast.shownToastCount()
        tapNear("Puc · GJ01AB1234", "Renew")
        app.waitFor("Confirm").type("dd-mm-yyyy", "15082027"); tapNear("Puc · GJ01AB1234", "Confirm")
        // A date with no policy behind it opens its own renew form, with no error shown.
        assertEquals(toasts, ShadowToast.shownToastCount())
        fill("Re-enter your password", "test1234"); app.tap("Confirm")
        compose.waitUntil(10_000) { !app.sees("Puc · GJ01AB1234") }
        assertTrue(app.backend.store.find("importantDates", "dt2").toString().contains("2027-08-15"))
    }

    // J117: Quote on an insurance date: the ticked documents go to WhatsApp with the message, which is also copied.
    @Test fun sendsRenewalQuoteOnWhatsApp() {
        renewals()
        tapNear("Insurance · GJ01AB1234", "Quote")
        app.waitFor("Documents they need for the quote").tap("RC book").tap("Send from my WhatsApp").waitFor("WhatsApp opened.")
        val sent = app.startedIntents().last()
        assertEquals("com.whatsapp", sent.`package`)
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!.size)
        val clip = ApplicationProvider.getApplicationContext<Application>().getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertTrue(clip.getItemAt(0).text.toString().contains("Attached: Policy copy, RC book."))
    }

    // J117: a number pasted with its +91 country code reaches the chat as the ten digits after it.
    @Test fun sendsRenewalQuoteToPastedNumber() {
        renewals()
        tapNear("Insurance · GJ01AB1234", "Quote")
        app.waitFor("Documents they need for the quote").tap("Another number…").type("10-digit mobile number", "+91 98765 43210")
        app.tap("Send from my WhatsApp").waitFor("Check the chat with +91 9876543210")
        assertEquals("919876543210@s.whatsapp.net", app.startedIntents().last().getStringExtra("jid"))
    }

    // J116: mark a compliance date complete after the password; the row clears.
    @Config(qualifiers = "w400dp-h1000dp")
    @Test fun completesDateWithPassword() {
        renewals()
        tapNear("Puc · GJ01AB1234", "Complete")
        fill("Re-enter your password", "test1234"); tapLast("Confirm")
        compose.waitUntil(10_000) { !app.sees("Puc · GJ01AB1234") }
        assertTrue(app.backend.store.find("importantDates", "dt2").toString().contains("COMPLETED"))
    }


}
