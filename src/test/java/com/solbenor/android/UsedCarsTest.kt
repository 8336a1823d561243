package com.solbenor.android

import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import stubs.backend.a
import stubs.backend.s
import stubs.backend.upd

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class UsedCarsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppHarness(compose)

    @After fun tearDown() = app.close()

    private fun usedCars() = app.launch().unlock().tap("Used Car").waitFor("2 vehicles available")

    private fun fillSellForm() = app.type("Your name", "Ravi Patel").type("Mobile number", "9123456780").type("City", "Vadodara")
        .type("Brand", "Honda").type("Model", "City").type("Year", "2018").type("Km driven", "52000")
        .type("Fuel type", "PETROL").type("Transmission", "MANUAL").type("Expected price", "650000")

    // J37: approved listings show as cards with price, year/km and badges; Buy Now says "Coming soon".
    @Test fun browsesUsedCars() {
        usedCars()
        assertTrue(app.sees("Baleno") && app.sees("Verna") && app.sees("42,000 km") && app.sees("No Accident"))
        assertTrue(!app.sees("Jazz"))
        app.tap("Buy Now - Coming Soon")
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast())
    }

    // J37: with nothing approved the page invites the user to sell.
    @Test fun showsEmptyStateWithSell() {
        app.launch().unlock()
        app.backend.store.col("usedCars").forEach { it["status"] = kotlinx.serialization.json.JsonPrimitive("SOLD") }
        app.tap("Used Car").waitFor("No vehicles listed yet").tap("Sell Your Car").waitFor("Submit for Review")
    }

    // J38: a listing shows its details; Call Seller opens the dialer; the finance button opens the loan enquiry.
    @Test fun opensAListingAndCallsTheSeller() {
        usedCars().tap("Maruti Suzuki Baleno").waitFor("Call Seller")
        assertTrue(app.sees("Ahmedabad") && app.sees("service records available"))
        app.tap("Call Seller · Ramesh Kumar")
        assertTrue(app.startedIntents().any { it.action == Intent.ACTION_DIAL && it.dataString == "tel:9876543210" })
        app.tap("Apply for Vehicle Loan").waitFor("Send OTP")
    }

    // J38: a listing withdrawn meanwhile shows "Listing not found.".
    @Test fun showsListingNotFound() {
        usedCars()
        app.backend.store.remove("usedCars", "uc1")
        app.tap("Maruti Suzuki Baleno").waitFor("Listing not found.")
    }

    // J39: the sell form posts the listing and shows the review message; it lands as PENDING.
    @Test fun listsMyCarForSale() {
        app.launch().unlock().tap("Sell Your Car").waitFor("Submit for Review")
        fillSellForm().tap("Submit for Review").waitFor("Submitted for review")
        assertTrue(app.sees("call you on 9123456780"))
        val car = app.backend.store.col("usedCars").last()
        assertEquals("Honda/City/PENDING", "${car.s("brand")}/${car.s("model")}/${car.s("status")}")
    }

    // J39: missing required fields are refused on the form.
    @Test fun sellFormNeedsTheRequiredFields() {
        app.launch().unlock().tap("Sell Your Car").waitFor("Submit for Review")
        app.type("Your name", "Ravi Patel").tap("Submit for Review").waitFor("Please fill in all the required fields.")
    }

    // J40: the guide speaks the shot, takes each photo through the camera, and Save & Next counts it and goes with the listing.
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, as the start command draws them
    @Test fun takesGuidedPhotos() {
        app.launch().unlock().tap("Sell Your Car").waitFor("Submit for Review").tap("Take Photos (0)").waitFor("0 of 12 photos captured")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        app.scenario.onActivity { tts.onInitListener.onInit(TextToSpeech.SUCCESS) }
        compose.waitForIdle()
        assertTrue(tts.spokenTextList.isNotEmpty())
        val png = File.createTempFile("shot", ".png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Every shot, the long "RC Book (Registration Certificate)" label last, leaves Save & Next a place to tap.
        repeat(12) { i ->
            app.tap("Open camera")
            app.answerPicker(app.startedIntents().last { it.action == MediaStore.ACTION_IMAGE_CAPTURE }, png)
            app.waitFor("Save & Next").compose.onAllNodesWithText("Save & Next", useUnmergedTree = true)[0].performScrollTo().assertIsDisplayed()
            app.tap("Save & Next").waitFor("${i + 1} of 12 photos captured")
        }
        app.back().waitFor("Take Photos (12)")
        fillSellForm().tap("Submit for Review").waitFor("Submitted for review")
        assertEquals(12, app.backend.store.col("usedCars").last().a("images").size)
    }

    // J41: my listings show their review status; an approved one opens its page.
    @Test fun showsMyListings() {
        app.launch().unlock().signInCustomer().back().waitFor("Account").tap("Account").tap("Sell Vehicle").waitFor("My Sell Car Listings").waitFor("Baleno")
        app.tap("Maruti Suzuki Baleno Zeta").waitFor("Call Seller")
    }

    // J41: a rejected listing shows the review notes.
    @Test fun myRejectedListingShowsNotes() {
        app.launch().unlock().signInCustomer().back().waitFor("Account")
        app.backend.store.find("usedCars", "uc1")!!.upd("status" to "REJECTED", "reviewNotes" to "Photos unclear; please re-list.")
        app.tap("Account").tap("Sell Vehicle").waitFor("Photos unclear; please re-list.")
        assertTrue(app.sees("Rejected"))
    }

    // J41: a customer with no listings is offered Sell Your Car.
    @Test fun myListingsEmpty() {
        app.launch().unlock().signInCustomer("9876501234").back().waitFor("Account").tap("Account").tap("Sell Vehicle").waitFor("You haven't listed any vehicles yet.")
        assertTrue(app.sees("Sell Your Car"))
    }
}
