package com.solbenor.android

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.s
import stubs.host.GoogleAccountStandIn

/** Opens staff sign-in as a user does (J59): Account tab, five taps on the footer. */
fun AppHarness.openStaffLogin(): AppHarness {
    launch().unlock().tap("Account")
    repeat(5) { tap("Acme Lending") }
    return waitFor("Sales · Finance · Insurance")
}

/** Signs [username] in with the password (J56) and waits for the dashboard. */
fun AppHarness.signInStaff(username: String): AppHarness =
    openStaffLogin().type("Username", username).type("Password", "test1234").tap("Sign In →").waitFor("Hi, ").waitFor("Deal Board")

@RunWith(RobolectricTestRunner::class)
class StaffHomeTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()


    // J56
    @Test fun signsInWithPassword() {
        app.signInStaff("sales")
        assertTrue(app.sees("Hi, Sneha"))
    }

    // J56 rules: empty form, wrong password
    @Test fun passwordSignInRejectsBadInput() {
        app.openStaffLogin().tap("Sign In →").waitFor("Enter your username and password.")
        app.type("Username", "sales").type("Password", "wrong").tap("Sign In →").waitFor("Invalid credentials.")
        assertFalse(app.sees("Hi, "))
    }

    // J57
    @Test fun signsInWithEmailOtp() {
        app.openStaffLogin().tap("Use email OTP instead").type("Email Address", "dealer@dealer.test").tap("Send OTP →")
            .waitFor("OTP sent to dealer@dealer.test.")
        app.type("••••", app.shownOtp()).tap("Verify & Continue →").waitFor("Hi, Karan")
    }

    // J57 rules: bad email, wrong code
    @Test fun emailOtpRejectsBadInput() {
        app.openStaffLogin().tap("Use email OTP instead").type("Email Address", "dealer").tap("Send OTP →")
            .waitFor("Enter a valid email address.")
        app.type("dealer", "dealer@dealer.test").tap("Send OTP →").waitFor("Test OTP")
        val wrong = if (app.shownOtp() == "000000") "111111" else "000000"
        app.type("••••", wrong).tap("Verify & Continue →").waitFor("Invalid or expired OTP.")
    }

    // J58
    @Test fun signsInWithGoogle() {
        app.openStaffLogin()
        GoogleAccountStandIn.install(ApplicationProvider.getApplicationContext<Application>(), "manager@dealer.test", "Rohit Verma")
        app.tap("Continue with Google").waitFor("Hi, Rohit")
    }

    // J58 rules: no Google account on the phone; an account that is not staff
    @Test fun googleSignInFailures() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        app.openStaffLogin()
        GoogleAccountStandIn.install(ctx, null)
        app.tap("Continue with Google").waitFor("No Google account found")
        GoogleAccountStandIn.install(ctx, "stranger@gmail.example")
        app.tap("Continue with Google").waitFor("No staff account uses stranger@gmail.example.")
        assertFalse(app.sees("Hi, "))
    }

    // J59: once signed in, the Account tab's Staff Panel reopens the staff area
    @Test fun reachesStaffAreaFromAccount() {
        app.signInStaff("sales").back().waitFor("STAFF")
        app.tap("Staff Panel").waitFor("Hi, Sneha")
    }

    // J60: a 401 signs staff out, and the guarded route sends them to sign-in
    @Test fun signedOutStaffAreSentToLogin() {
        app.signInStaff("sales").waitFor("LD-0001")
        app.backend.store.sessions.clear()
        app.tap("Leads").waitFor("Sales · Finance · Insurance")
        assertFalse(app.sees("Hi, "))
    }

    // J61: role pill, chips by role, leads scoped to the executive
    @Test fun dashboardFollowsRole() {
        app.signInStaff("dealer")
        assertTrue(app.sees("Sales Executive"))
        assertTrue(app.sees("Deal Board"))
        assertFalse(app.sees("Admin"))
        app.waitFor("LD-0002")
        assertFalse("leads of another executive", app.sees("LD-0003"))
    }

    @Test fun adminDashboardShowsAdminChips() {
        app.signInStaff("admin").waitFor("LD-0003")
        listOf("Search", "Insurance CRM", "Gmail Links", "Admin").forEach { assertTrue(it, app.sees(it)) }
    }

    // J62: list, and tapping an unread one marks it read
    @Test fun readsNotifications() {
        app.signInStaff("dealer").tap("Notifications")
        app.waitFor("New lead LD-0002")
        assertTrue(app.sees("Follow-up overdue"))
        app.tap("New lead LD-0002")
        compose.waitUntil(5_000) { compose.waitForIdle(); app.backend.store.find("notifications", "n1")!!.s("read") == "true" }
    }

    // J63
    @Test fun searchesCustomers() {
        app.signInStaff("admin").tap("Search").waitFor("Type at least 2 letters or digits.")
        app.type("Name, mobile", "Ramesh").waitFor("Ramesh Kumar")
        app.type("Ramesh", "zzqq").waitFor("Nothing found for \"zzqq\".")
    }

    // J64: approve, then reverse it with Reject.
    @Test fun approvesGmailLink() {
        app.signInStaff("admin").tap("Gmail Links").waitFor("ramesh.k@gmail.example")
        app.tap("Approve")
        compose.waitUntil(5_000) { compose.waitForIdle(); app.backend.store.find("googleLinks", "gl1")!!.s("status") == "approved" }
        app.waitFor("Reject").tap("Reject")
        compose.waitUntil(5_000) { compose.waitForIdle(); app.backend.store.find("googleLinks", "gl1")!!.s("status") == "rejected" }
    }
}
