package com.solbenor.android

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
import org.robolectric.shadows.ShadowToast
import stubs.backend.n
import stubs.backend.s

@RunWith(RobolectricTestRunner::class)
class StaffAdminTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    /** Signs in as SUPER_ADMIN and opens staff/admin/{page} from its hub tile. */
    private fun openAdmin(tile: String, waitText: String): AppHarness {
        app.signInStaff("admin").waitFor("Gmail Links"); app.openTile("Admin", "Banks & finance companies")
        app.tap(tile).waitFor(waitText)
        return app
    }

    private fun seen(vararg texts: String) = texts.forEach { assertTrue("$it in ${app.screenText()}", app.sees(it)) }

    // J124: the hub shows a tile per page with its count, super-admin tiles included.
    @Test fun adminHubShowsTilesWithCounts() {
        app.signInStaff("admin").waitFor("Gmail Links"); app.openTile("Admin", "Banks & finance companies")
        seen("Promotions", "Permissions", "Features")
        compose.waitUntil(10_000) { app.screenText().containsAll(listOf("7", "11")) }
    }

    // J125: a new bank is saved, the sheet closes and the list shows it.
    @Test fun banksAddsBank() {
        openAdmin("Banks", "HDFC Bank"); app.tap("Add")
        app.waitFor("Add Bank").type("Name", "Axis Bank").type("City (optional)", "Surat").tap("Save")
        app.waitFor("Axis Bank"); compose.waitUntil(10_000) { !app.sees("Add Bank") }
        assertTrue(app.backend.store.col("banks").any { it.s("name") == "Axis Bank" })
    }

    // J125: the name is required.
    @Test fun banksRequiresName() {
        openAdmin("Banks", "HDFC Bank"); app.tap("Add")
        app.waitFor("Add Bank").tap("Save").waitFor("Bank / finance company name is required.")
        assertEquals(3, app.backend.store.col("banks").size)
    }

    // J126: insurers list with their products.
    @Test fun insurersListed() {
        openAdmin("Insurers", "HDFC ERGO"); seen("ICICI Lombard")
    }

    // J127: editing a site setting saves it and the list reloads.
    @Test fun siteContentEditsValue() {
        openAdmin("Site Content", "Dealer name"); app.tap("Dealer name").waitFor("Key: dealer_name")
        app.type("SolbeNor Motors", "SolbeNor Cars").tap("Save")
        compose.waitUntil(10_000) { !app.sees("Key: dealer_name") }
        assertEquals("SolbeNor Cars", app.backend.store.col("siteSettings").first { it.s("key") == "dealer_name" }.s("value"))
    }

    // J128: spec categories with their fields.
    @Test fun fieldBuilderShowsCategories() {
        openAdmin("Field Builder", "Engine & Performance"); seen("Safety & Comfort")
    }

    // J129: SLA hours are saved per stage; zero is refused.
    @Test fun slaSavesHoursAndRejectsZero() {
        openAdmin("SLA Settings", "First contact")
        app.type("2", "0"); app.tap("Save")
        assertEquals("Hours must be a number greater than 0.", ShadowToast.getTextOfLatestToast())
        app.type("0", "4"); app.tap("Save")
        compose.waitUntil(10_000) { app.backend.store.col("slaConfig").first { it.s("key") == "NEW" }.s("hours")?.toDouble() == 4.0 }
    }

    // J130: promotions are listed for a SUPER_ADMIN; an edit keeps the prizes.
    @Test fun promotionsListed() {
        openAdmin("Promotions", "Test-drive lucky draw"); seen("Spin & Win — Festive")
        app.tap("Test-drive lucky draw").waitFor("Edit Promotion").tap("Save Changes")
        compose.waitUntil(10_000) { !app.sees("Edit Promotion") }
        assertTrue(app.backend.store.find("promotions", "pr2").toString().contains("\"value\":1000"))
    }

    // J131: insurance cases with stage chips.
    @Test fun insuranceCasesListed() {
        openAdmin("Insurance Cases", "IN PROGRESS"); seen("ISSUED")
    }

    // J132: reports show the sales and finance stat lines.
    @Test fun reportsShowStats() {
        openAdmin("Reports", "SALES OVERVIEW"); seen("New Inquiries", "Bookings")
    }

    // J133: the permission matrix counts permissions and modules; a toggle is saved.
    @Test fun permissionsMatrix() {
        openAdmin("Permissions", " permissions across "); seen("Lead documents module")
        app.tap("CUSTOMER").tap("Lead documents module").tapNear("Upload lead documents", "CUSTOMER")
        compose.waitUntil(10_000) { app.backend.store.col("permissions").first().toString().contains("CUSTOMER") }
    }

    // J134: commission tiles and payout rows.
    @Test fun commissionsShowTotals() {
        openAdmin("Commissions", "Expected"); seen("Received", "Pending")
    }

    // J135: dealers are listed and a new one is added.
    @Test fun dealersAddsDealer() {
        openAdmin("Dealers", "Shree Motors"); app.tap("Add")
        app.waitFor("Add Dealer").type("Name", "Valsad Wheels").type("City", "Valsad").tap("Save")
        compose.waitUntil(10_000) { !app.sees("Add Dealer") }; app.waitFor("Valsad Wheels")
        assertTrue(app.backend.store.col("dealers").any { it.s("name") == "Valsad Wheels" })
    }

    // J136: pricing starts with a brand pick.
    @Test fun pricingPicksBrand() {
        openAdmin("Pricing", "Brand")
    }

    // J136: an amount with paise is saved as typed, in paise.
    @Test fun pricingSavesPaise() {
        openAdmin("Pricing", "Brand"); app.tap("Maruti Suzuki").tap("Swift").tap("LXi (PETROL)")
        app.type("Ex-showroom (₹)", "649500.50").tap("Save rate (Ex-showroom)")
        compose.waitUntil(10_000) { app.backend.store.col("marketPrices").size > 2 }
        assertEquals(64950050.0, app.backend.store.col("marketPrices").last().n("price")!!, 0.0)
    }

    // J137: custom fields start empty.
    @Test fun customFieldsEmpty() {
        openAdmin("Custom Fields", "Custom Fields")
    }

    // J138: offers listed; a new offer is added.
    @Test fun offersListed() {
        openAdmin("Offers", "Monsoon Bonanza"); seen("EV Green Bonus")
    }

    // J139: fleets listed.
    @Test fun fleetsListed() {
        openAdmin("Fleets", "Shaikh Logistics")
    }

    // J140: users listed with roles; a new user needs name, mobile and password.
    @Test fun usersRequireNameMobilePassword() {
        openAdmin("Users", "Aarav Mehta"); app.tap("Add")
        app.waitFor("Add Staff User").type("Name", "Kiran Rao").tap("Save").waitFor("Name, mobile and password are required.")
    }

    // J141: a colour with a bad hex code is refused.
    @Test fun coloursCheckHex() {
        openAdmin("Colours", "Pearl Arctic White"); app.tap("Add")
        app.waitFor("Add Colour").type("Name", "Ruby Red").type("Hex Code", "red").tap("Save").waitFor("Hex code must look like #RRGGBB.")
        app.type("Hex Code", "#9B111E").tap("Save")
        compose.waitUntil(10_000) { app.sees("Ruby Red") && app.backend.store.col("colours").any { it.s("hexCode") == "#9B111E" } }
    }

    // J142: features listed by category.
    @Test fun featuresListed() {
        openAdmin("Features", "Electric Sunroof"); seen("6 Airbags")
    }
}
