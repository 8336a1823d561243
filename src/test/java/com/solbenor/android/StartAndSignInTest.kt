/*
 * These Compose tests cover start-up, the app lock, language, the update prompt, session expiry
 * and customer and staff sign-in. They drive a freshly launched app through AppHarness, using
 * taps, typing and simulated time away. They check what is on screen, the intents the app started,
 * or records in the stub backend store. Backend settings for the update prompt are written after
 * launch() but before unlock(), because the prompt appears when the app is unlocked.
 */
package com.solbenor.android

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.s
import stubs.backend.upd
import stubs.host.GoogleAccountStandIn

/** Issue 6: start, app lock, language, update, session expiry and customer sign-in (J1–J15). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class StartAndSignInTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    /**
     * Any Throwable from waitFor, whether a timeout or an assertion, is rethrown with the whole
     * screen text, so a failure shows what was on screen instead.
     */
    private fun AppHarness.w(text: String) =
        try { waitFor(text) } catch (e: Throwable) { throw AssertionError("'$text' not seen in ${screenText()}", e) }

    /** Replaces what a field holds ([old]) with [new]. */
    private fun retype(old: String, new: String) {
        // The first node that both accepts text and currently shows [old] is replaced. If none
        // matches, indexing throws and the test fails. waitForIdle lets the screen recompose
        // before the next step.
        compose.onAllNodes(hasSetTextAction() and hasText(old))[0].performTextReplacement(new)
        compose.waitForIdle()
    }

    /**
     * Each character is tapped as its own keypad button, so "123456" makes six taps.
     */
    private fun pin(p: String) = p.forEach { app.tap(it.toString()) }


    /** From the sign-in screen: mobile OTP with the test-mode code. */
    private fun mobileOtp(mobile: String = "9876543210") {
        app.tap("Login with Mobile OTP").type("Mobile Number", mobile).tap("Send OTP →")
        // shownOtp reads the test-mode code the screen shows after Send OTP, and "••••" finds the
        // code field.
        app.type("••••", app.shownOtp()).tap("Verify & Continue →")
    }

    private fun google(email: String?, name: String = "Google User") {
        GoogleAccountStandIn.install(ApplicationProvider.getApplicationContext(), email, name)
        app.tap("Track My Enquiry →").tap("G  Sign in with Google")
    }

    /**
     * The first call throws if no setting with that key is seeded. upd changes the stored record
     * in place, so the app's next read sees the new value.
     */
    private fun setting(key: String, value: String) =
        app.backend.store.col("siteSettings").first { it.s("key") == key }.upd("value" to value)

    // J1
    @Test fun opensThroughTheLockGateToHome() {
        app.launch().w("Set a PIN").unlock()
        assertTrue(app.sees("Track My Enquiry →"))
    }

    // J2
    @Test fun setsAPinAfterAMismatch() {
        app.launch().w("Set a PIN")
        // Two different six-digit entries, 123456 then 654321, must give the mismatch message and
        // send the user back to "Set a PIN".
        pin("123456"); app.w("Confirm your PIN"); pin("654321")
        app.w("PINs didn't match — start again")
        assertTrue(app.sees("Set a PIN"))
        app.unlock("111111")
    }

    // J3
    @Test fun relocksAfter20sAwayAndUnlocksWithThePin() {
        app.launch().unlock()
        // Twenty-one seconds is just past the 20-second relock limit. The short-trip test uses 5
        // seconds to stay under it.
        app.awayFor(21)
        app.w("Enter your PIN"); pin("000000"); app.w("Wrong PIN — try again")
        // The PIN unlock() set with no argument is 123456, which is why these digits open the app
        // after a wrong try.
        pin("123456"); app.w("Categories")
    }

    // J4
    @Test fun forgottenPinIsResetToSetAPin() {
        // back() and then reopen() bring the app back through the lock gate, which now asks for
        // the existing PIN.
        app.launch().unlock().signInCustomer().w("My Enquiries").back(); app.reopen()
        app.w("Enter your PIN").tap("Forgot PIN?").w("Reset PIN?").tap("Reset")
        app.unlock("222222").tap("Account").w("Guest")  // the reset signed the customer out
    }

    // J5
    @Test fun changesThePinFromAccount() {
        app.launch().unlock().signInCustomer().w("My Enquiries").back().tap("Account").tap("Change PIN")
        // On the Change PIN screen, unlock sets the new PIN, and the reopen that follows must
        // accept 654321.
        app.unlock("654321"); app.reopen()
        app.w("Enter your PIN"); pin("654321"); app.w("Categories")
    }

    // J6
    @Test fun switchesLanguageAcrossTheApp() {
        // The labels are checked on Settings, Account and Home, so the language change has to
        // reach every screen and not only the one where it was picked.
        app.launch().unlock().tap("Account").tap("Settings").tap("हिंदी").w("सेटिंग्स")
        app.back().w("अतिथि").tap("होम").w("नई कार").w("लोकप्रिय")
        app.tap("खाता").tap("सेटिंग्स").tap("ગુજરાતી").back().w("મહેમાન")
    }

    // J7
    @Test fun offersDownloadsAndInstallsAnUpdate() {
        // Setting the advertised version code to 10 makes the prompt appear on unlock, and the
        // version name is the text the prompt shows.
        app.launch(); setting("app_customer_version_code", "10"); setting("app_customer_version_name", "1.0.0")
        app.unlock().w("Update available").w("Version 1.0.0").tap("Update")
        app.w("Downloaded. Follow the installer to finish.")
        // The last intent started is the installer handoff, so it must be a VIEW intent with the
        // APK MIME type.
        val install = app.startedIntents().last()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    // J8
    @Test fun expiredCustomerSessionLandsOnSignIn() {
        app.launch().unlock().signInCustomer().w("My Enquiries").back()
        // Clearing the stub's sessions makes the server forget the token while the app still holds
        // it. The next guarded page must then send the user to sign-in, and Account must fall back
        // to Guest.
        app.backend.store.sessions.clear()
        app.tap("Account").tap("Enquiry History").w("Sign in to MK Finance")
        app.back().tap("Account").w("Guest")
    }

    // J9
    @Test fun customerSignsOut() {
        app.launch().unlock().signInCustomer().w("My Enquiries").back().tap("Account").w("Ramesh Kumar")
        app.tap("Sign out").w("Guest")
        assertFalse(app.sees("Ramesh Kumar"))
    }

    // J10
    @Test fun staffSignsOut() {
        // Five taps on the company name open the hidden staff login.
        app.launch().unlock().tap("Account"); repeat(5) { app.tap("Acme Lending") }
        app.w("Staff Login").type("Username", "sales").type("Password", "test1234").tap("Sign In →").w("Log Out")
        app.tap("Log Out").w("Staff Login")
        assertTrue(app.sees("Username"))
    }

    // J11
    @Test fun signsInWithMobileOtp() {
        app.launch().unlock().tap("Track My Enquiry →").tap("Login with Mobile OTP").type("Mobile Number", "9876501234").tap("Send OTP →")
        app.w("OTP sent to 9876501234.")
        app.type("••••", app.shownOtp()).tap("Verify & Continue →").w("My Enquiries")
        app.back().tap("Account").w("Anita Desai")
    }

    // J12
    @Test fun signsInWithEmailOtp() {
        app.launch().unlock().tap("Track My Enquiry →").tap("Login with Email OTP").type("Email Address", "anita@example.com").tap("Send OTP →")
        app.w("OTP sent to anita@example.com.")
        val code = app.shownOtp()
        // The wrong code is chosen so it can never equal the real one: if the real code is 000000
        // the test types 111111, otherwise 000000.
        app.type("••••", if (code == "000000") "111111" else "000000").tap("Verify & Continue →").w("Invalid or expired OTP.")
        // The wrong code typed above is swapped for the real one in the same field, so a retry
        // after an error also works.
        retype(if (code == "000000") "111111" else "000000", code); app.tap("Verify & Continue →").w("My Enquiries")
        app.back().tap("Account").w("Anita Desai")
    }

    // J13
    @Test fun signsInWithGoogle() {
        app.launch().unlock(); google("anita@example.com", "Anita D")
        // The account shows the stored customer name, "Anita Desai", and not the Google name
        // "Anita D", so the email is matched to the existing customer.
        app.w("My Enquiries").back().tap("Account").w("Anita Desai")
    }

    // J14
    @Test fun linksAMobileAfterGoogleSignIn() {
        app.launch().unlock(); google("new.buyer@gmail.example", "New Buyer")
        app.w("Add your mobile number").type("Mobile Number", "9000011111").tap("Save →").w("My Enquiries")
        // The mobile typed on the link screen must be saved on the customer record that the Google
        // email created.
        assertEquals("9000011111", app.backend.store.col("customers").first { it.s("email") == "new.buyer@gmail.example" }.s("mobile"))
    }

    // J15
    @Test fun guardedPageSendsGuestToSignInThenMyEnquiries() {
        // The guarded page sends a guest to sign-in, and after the OTP the app goes to My
        // Enquiries rather than back to Enquiry History.
        app.launch().unlock().tap("Account").tap("Enquiry History").w("Sign in to MK Finance")
        mobileOtp(); app.w("My Enquiries")
        assertFalse(app.sees("Enquiry History"))
    }

    // Rules and error paths

    @Test fun shortTripAwayDoesNotRelock() {
        app.launch().unlock()
        app.awayFor(5)
        assertTrue(app.sees("Categories")); assertFalse(app.sees("Enter your PIN"))
    }

    @Test fun otpFormsCheckTheirInput() {
        // A five-digit mobile must be refused before any OTP is shown.
        app.launch().unlock().tap("Track My Enquiry →").tap("Login with Mobile OTP").type("Mobile Number", "98765").tap("Send OTP →")
        app.w("Enter a valid 10-digit mobile number.")
        retype("98765", "9876543210"); app.tap("Send OTP →").w("Your OTP (test mode):")
        // A three-digit code must be refused with the six-digit message.
        app.type("••••", "123").tap("Verify & Continue →").w("Enter the 6-digit code.")
    }

    @Test fun googleWithoutAnAccountOnThePhoneSaysSo() {
        app.launch().unlock(); google(null)
        app.w("No Google account found on this phone")
    }

    @Test fun linkingAnotherCustomersMobileWaitsForConfirmationAndSkipFinishes() {
        app.launch().unlock(); google("ramesh.k@gmail.example", "Ramesh K")
        // This number has ten digits yet is refused, so the check is stricter than length alone.
        app.w("Add your mobile number").type("Mobile Number", "5876543210").tap("Save →").w("Enter a valid 10-digit mobile number.")
        // 9876543210 is the mobile used for the signed-in customer in the other tests, so linking
        // it to this Google account waits for staff confirmation instead of linking at once.
        retype("5876543210", "9876543210"); app.tap("Save →").w("will confirm your number shortly").tap("Continue →").w("My Enquiries")
        val store = app.backend.store  // the request is sent to the roles whose dashboard has Gmail Links
        // Each user who got the request is mapped to their role, and that set must be exactly
        // these three roles.
        assertEquals(setOf("SUPER_ADMIN", "FINANCE_ADMIN", "INSURANCE_EXECUTIVE"), store.col("notifications").filter { it.s("title") == "Gmail link request" }.map { store.user(it.s("userId"))!!.s("role") }.toSet())
        app.back(); google("another.new@gmail.example")
        // A second new Google account can skip adding a mobile and still reach My Enquiries.
        app.w("Add your mobile number").tap("Skip for now").w("My Enquiries")
    }

    @Test fun mandatoryUpdateOffersNoLater() {
        app.launch(); setting("app_customer_version_code", "10"); setting("app_customer_mandatory", "true")
        app.unlock().w("Update available")
        // A mandatory update must show Update but no Later.
        assertTrue(app.sees("Update")); assertFalse(app.sees("Later"))
    }

    @Test fun failedUpdateDownloadSaysSoAndOffersRetry() {
        // This path is pointed at the stub backend but names no file, so the download must fail
        // and offer Retry.
        app.launch(); setting("app_customer_version_code", "10"); setting("app_customer_apk_url", app.backend.baseUrl + "app/missing")
        app.unlock().w("Update available").tap("Update").w("Download failed.")
        assertTrue(app.sees("Retry"))
    }

    @Test fun stalledUpdateDownloadTimesOutAndOffersRetry() {
        // The socket is bound to a free loopback port with a backlog of 1. It is closed when the
        // block ends.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { stalled ->  // takes the connection, never answers
            app.launch(); setting("app_customer_version_code", "10"); setting("app_customer_apk_url", "http://127.0.0.1:${stalled.localPort}/app.apk")
            app.unlock().w("Update available").tap("Update")
            // The wait allows up to 45 seconds, so the app must time out the stalled download and
            // show Retry within that time.
            app.waitFor("Retry", 45_000)
        }
    }
}
